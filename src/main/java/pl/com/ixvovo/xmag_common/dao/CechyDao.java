/*
 * Stores product features, each an id and a name, in cechy_towaru and keeps the whole table in a
 * SimpleCache. findAll fills the cache when needed and findById scans that list. save,
 * saveIfChanged and deleteAll change the table and then clear the cache so the next read loads it
 * again.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.CechaTowaru;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

public class CechyDao {

	public static final String TAG = "CechyDao";
	public static final String TABLE = "cechy_towaru";
	
	private String[] S_COLUMNS = {"ctw_id", "ctw_nazwa"};
	private static final String QUERY_REPLACE = "REPLACE INTO cechy_towaru(ctw_id,ctw_nazwa)VALUES(?,?)";

	private SimpleCache<List<CechaTowaru>> mCache;
	
	public CechyDao(){
		mCache = new SimpleCache<List<CechaTowaru>>(45);		
	}
	
	public List<CechaTowaru> findAll(SQLiteDatabase db){
		List<CechaTowaru> cechy = mCache.get();
		if (cechy == null) {
			Cursor c = db.query(TABLE, S_COLUMNS, null, null, null, null, null);
			cechy = new ArrayList<CechaTowaru>(c.getCount());
			while(c.moveToNext()){
				cechy.add(new CechaTowaru(c.getInt(0), c.getString(1)));
			}
			c.close();
			// Only a non-empty list is cached, so an empty table is queried on every call.
			if (!cechy.isEmpty()) {
				mCache.set(cechy);
			}
		}
		return cechy;
	}
	
	public CechaTowaru findById(SQLiteDatabase db, int idCechy){
		List<CechaTowaru> cechy = findAll(db);
		// Scans the full list in order and returns the first match, or null when no feature has
		// that id.
		for(CechaTowaru c : cechy)
			if(c.getId() == idCechy) return c; 
		return null;
	}
	
	public void save(List<TowaryProto.Towary.Towar.Cecha> cechaList, SQLiteDatabase db){
		SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
		for (TowaryProto.Towary.Towar.Cecha cecha : cechaList) {
			bind(st, cecha);
			st.executeInsert();
		}
		st.close();
		mCache.clearCache();
	}

	public void saveIfChanged(List<TowaryProto.Towary.Towar.Cecha> cechaList, SQLiteDatabase db){
		SQLiteStatement stQ = db.compileStatement("SELECT COUNT(*) FROM " + TABLE 
				+ " WHERE " + "ctw_id" + "=? AND " + "ctw_nazwa" + "=?");
		SQLiteStatement stI = db.compileStatement(QUERY_REPLACE);
	
		for(TowaryProto.Towary.Towar.Cecha cecha : cechaList){
			bind(stQ, cecha);
			//check if present
			if(stQ.simpleQueryForLong() == 0){
				bind(stI, cecha);
				stI.executeInsert();
			}
		}
		
		stQ.close();
		stI.close();
		// The cache is cleared even when nothing was written.
		mCache.clearCache();
	}
	
	
	private void bind(SQLiteStatement st, TowaryProto.Towary.Towar.Cecha cecha){
		// The check query and the REPLACE both take id then name, so both statements can use this
		// binding.
		st.bindLong(1, cecha.getId());
		st.bindString(2, cecha.getNazwa());
	}
	
	public void deleteAll(SQLiteDatabase db) {
		db.delete(TABLE, null, null);		
		mCache.clearCache();
	}
}
