/*
 * Keeps the link rows between products (twc_id_towaru) and their properties (twc_id_cechy) in the
 * towar_cecha table. One path saves and loads the properties of a single Towar object. The other
 * path applies batches of protobuf rows received from a sync: save or saveIfChanged writes them,
 * and deleteHoles removes ids that are absent from an ascending id list. The batch methods take an
 * explicit count, so only the first count list elements are processed. They can also periodically
 * yield the database lock to other threads during long runs.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.TowarCecha;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class TowarCechaDao {
	public static final String TAG = "TowarCechaDao";
	public static final String TABLE = "towar_cecha";
	private static final String QUERY_REPLACE = "REPLACE INTO "+TABLE+"(twc_id,twc_id_towaru,twc_id_cechy)VALUES(?,?,?);";
	private String[] S_COLUMNS = new String[] {
			"twc_id",
			"twc_id_towaru",
			"twc_id_cechy"
	};
	
	/**
	 * Loads every link row of the given product; the cursor indices follow S_COLUMNS.
	 */
	public List<TowarCecha> findByTowar(Towar towar, SQLiteDatabase db) {
		Cursor c = db.query(TABLE, S_COLUMNS, "twc_id_towaru=?", new String[] { Integer.toString(towar.mIdTowaru) }, null, null, null);
		ArrayList<TowarCecha> cechy = new ArrayList<>(c.getCount());
		while (c.moveToNext()) {
			TowarCecha tc = new TowarCecha(c.getInt(0), c.getInt(1), c.getInt(2));
			cechy.add(tc); 
		}
			
		c.close();
		return cechy;
	}

	/**
	 * Rewrites the product's links. Existing rows for a non-zero product id are deleted, then each
	 * entry in mCechy is stamped with the product id and inserted.
	 */
	public void saveProperties(Towar towar, SQLiteDatabase db) {
		if (towar.mIdTowaru != 0)
			db.delete(TABLE, "twc_id_towaru=?", new String[] { String.valueOf(towar.mIdTowaru) });
		
		if (towar.mCechy.isEmpty())
			return;
		
		SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
		for(TowarCecha tc : towar.mCechy) {
			tc.setIdTowaru(towar.mIdTowaru);
			// An id of 0 is written as NULL rather than as 0.
			if (tc.getId() == 0)
				st.bindNull(1);
			else
				st.bindLong(1, tc.getId());
			st.bindLong(2, tc.getIdTowaru());
			st.bindLong(3, tc.getIdCechy());
			st.executeInsert();
		}
		st.close();
	}

	/**
	 * Works like a gap-deleting pass over ids sorted ascending. With restart the scan continues
	 * from the passed lastId, so a later chunk picks up where the previous chunk ended; otherwise
	 * it starts from 0. Example: lastId 10 with restart and ids 11,14 deletes ids 12..13.
	 */
	public int deleteHoles(List<TowaryProto.Towary.Towar.TowarCecha> towarCechy, int count, SQLiteDatabase db, boolean yield, boolean restart, boolean markSynced, int lastId) {
		int deleted = 0;
		int a = 0;
		lastId = restart ? lastId : 0;
		TowaryProto.Towary.Towar.TowarCecha towarCecha;
		SQLiteStatement sqlDeleteHoles = db.compileStatement("DELETE FROM "+TABLE+" WHERE twc_id BETWEEN ? AND ?");
		for (int i=0; i<count; i++) {
			towarCecha = towarCechy.get(i);
			if (++lastId < towarCecha.getId()) {
				sqlDeleteHoles.bindLong(1, lastId);
				sqlDeleteHoles.bindLong(2, towarCecha.getId()-1);
				deleted += sqlDeleteHoles.executeUpdateDelete();
			}
			lastId = towarCecha.getId();
			
			// Post-increment compares the old value, so the yield fires when a was already 201,
			// that is once every 202 rows. yieldIfContendedSafely lets a waiting thread take the
			// lock inside a long transaction.
			if (yield && a++ > 200) {
				a = 0;
				db.yieldIfContendedSafely();
			}
		}
		// The tail delete is skipped for a continuing chunk unless markSynced is set, because
		// later chunks may still carry higher ids.
		if (!restart || markSynced) {
			// remove records past the last received id
			db.execSQL("DELETE FROM "+TABLE+" WHERE twc_id>?", new String[] { String.valueOf(lastId) });
		}
		sqlDeleteHoles.close();
		return deleted;
	}
	
	private void bind(SQLiteStatement st, TowaryProto.Towary.Towar.TowarCecha tc) {
		st.bindLong(1, tc.getId());
		st.bindLong(2, tc.getIdTowaru());
		st.bindLong(3, tc.getIdCechy());
	}
	
	private void deleteAll(SQLiteDatabase db) {
		db.delete(TABLE, null, null);
	}

	/**
	 * Writes the first count rows with REPLACE, so rows with an existing twc_id are overwritten;
	 * it yields the same way as deleteHoles.
	 */
	public void save(List<TowaryProto.Towary.Towar.TowarCecha> cechy, int count, SQLiteDatabase db, boolean yield) {
		SQLiteStatement sqlReplace = db.compileStatement(QUERY_REPLACE);
		for (int i = 0, a = 0; i < count; i++) {
			bind(sqlReplace, cechy.get(i));
			sqlReplace.executeInsert();
			
			if (yield && a++ > 200) {
				a = 0;
				db.yieldIfContendedSafely();
			}
		}
		sqlReplace.close();
	}
	
	/**
	 * Inserts a row only when no row with the same id, product and property already exists, which
	 * skips writes for unchanged rows.
	 */
	public void saveIfChanged(List<TowaryProto.Towary.Towar.TowarCecha> cechy, int count, SQLiteDatabase db, boolean yield) {
		SQLiteStatement sqlReplace = db.compileStatement(QUERY_REPLACE);
		SQLiteStatement sqlCount = db.compileStatement("SELECT COUNT(*) FROM "+TABLE+" WHERE twc_id =? AND twc_id_towaru =? AND twc_id_cechy =?");

		for (int i = 0, a = 0; i < count; i++) {
			TowaryProto.Towary.Towar.TowarCecha towarCecha = cechy.get(i);
			bind(sqlCount, towarCecha);
			if (sqlCount.simpleQueryForLong() == 0) {
				bind(sqlReplace, towarCecha);
				sqlReplace.executeInsert();
			}
			
			if (yield && a++ > 200) {
				a = 0;
				db.yieldIfContendedSafely();
			}
		}
		sqlReplace.close();
		sqlCount.close();
	}
}
