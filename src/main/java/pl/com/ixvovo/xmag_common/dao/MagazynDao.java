package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

/**
 * Dao for fetching from database and saving to database warehouses data.
 */
public class MagazynDao {
	/**
	 * The list passed to set is the same instance returned to this caller.
	 */
	public static final String TAG = "MagazynDao";
	private SimpleCache<ArrayList<Magazyn>> mCache;

	private String[] S_COLUMNS={
			"mag_id",
			"mag_symbol",
			"mag_nazwa"
	};

	public MagazynDao(){
		mCache=new SimpleCache<ArrayList<Magazyn>>(30);
	}

	private static final String QUERY_REPLACE=
			"REPLACE INTO magazyny(mag_id,mag_symbol,mag_nazwa)VALUES(?,?,?)"; //NON-NLS

	/**
	 * Bind all primitive values fields to given statement
	 * @param statement
	 * @param obj
	 */
	private void bind(SQLiteStatement statement,Magazyn obj){
		// All three parameters are rebound on every call, so one compiled statement can be reused
		// across rows. Android's bindString rejects null, so mSymbol and mNazwa must be non-null.
		statement.bindLong(1, obj.mId);
		statement.bindString(2, obj.mSymbol);
		statement.bindString(3, obj.mNazwa);
	}

	/**
	 * Execute query. A non-empty result is cached.
	 * @return List of warehouses
	 */
	public ArrayList<Magazyn> findAll(SQLiteDatabase db){
		ArrayList<Magazyn> array=mCache.get();
		// An empty table is never cached, so every call queries again until at least one row
		// exists.
		if(array==null){
			Cursor cursor=db.query("magazyny", S_COLUMNS, null, null, null, null,"mag_symbol"); //NON-NLS
			array=new ArrayList<Magazyn>(cursor.getCount());
			while(cursor.moveToNext()){
				Magazyn obj=new Magazyn(cursor.getInt(0),cursor.getString(1), cursor.getString(2));
				array.add(obj);
			}
			cursor.close();
			if(array.size()>0){
				mCache.set(array);
			}
		}
		return array;
	}

	/**
	 * Save to database all items from given list.
	 * @param array
	 * @param db
	 */
	public void save(ArrayList<Magazyn> array,SQLiteDatabase db){
		SQLiteStatement statement=db.compileStatement(QUERY_REPLACE);
		for(Magazyn obj:array){
			bind(statement,obj);
			statement.executeInsert();
		}
		statement.close();
	}

	public void saveIfChanged(ArrayList<Magazyn> array,SQLiteDatabase db){
		// A row is rewritten only when no row matches all three columns exactly.
		SQLiteStatement statement1=db.compileStatement("SELECT COUNT(*) FROM magazyny WHERE mag_id=? AND mag_symbol=? AND mag_nazwa=?");
		SQLiteStatement statement2=db.compileStatement(QUERY_REPLACE);
		for(Magazyn obj:array){
			bind(statement1, obj);
			long l=statement1.simpleQueryForLong();
			if(l==0){
				bind(statement2,obj);
				statement2.executeInsert();
			}
		}
		statement1.close();
		statement2.close();
	}

	/**
	 * Delete from database warehouses whose ids fall in the gaps between
	 * the ids of the given list or above its last id
	 * @param array List of warehouses
	 * @param db Database
	 * @return number of deleted warehouses
	 */
	public int deleteHoles(ArrayList<Magazyn> array,SQLiteDatabase db){
		// Expects the list sorted by ascending mId. For ids 2 and 5 it deletes ids 1..1 and 3..4,
		// then everything above 5.
		int deleted=0;
		int last_id=0;
		SQLiteStatement statement=db.compileStatement("DELETE FROM magazyny WHERE mag_id BETWEEN ? AND ?"); //NON-NLS
		for(Magazyn obj:array){
			// The gap starts one past the previous id. A repeated id leaves last_id above it, so
			// nothing is deleted for it.
			last_id++;
			if(last_id<obj.mId){
				long minId = last_id;
				long maxId = obj.mId-1;
				statement.bindLong(1, minId);
				statement.bindLong(2, maxId);
				deleted+=statement.executeUpdateDelete();
			}
			last_id=obj.mId;
		}
		// Rows removed here are not added to the returned count. For an empty list, every row with
		// mag_id above 0 is removed.
		db.execSQL("DELETE FROM magazyny WHERE mag_id>?",new String[]{String.valueOf(last_id)}); //NON-NLS
		statement.close();
		return deleted;
	}
}
