/*
 * Stores VAT rates in the stawki_vat table and reads back the active ones through a small
 * in-memory cache. Writes go through one compiled REPLACE statement, which the private bind method
 * fills in the same column order as QUERY_REPLACE. deleteHoles removes rows whose ids are not in a
 * received list. getStawki fills the cache only from a non-empty query result, so an empty table
 * is queried again on every call.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

public class StawkiVatDao {

	public static final String TABLE = "stawki_vat";
	/**
	 * Placeholder order (id, symbol, name, rate) must match the bind positions used in bind.
	 */
	private static final String QUERY_REPLACE = "REPLACE INTO stawki_vat(vat_id,vat_symbol,vat_nazwa,vat_stawka)VALUES(?,?,?,?);";
	
	/**
	 * The list returned by getStawki is the cached instance itself, so callers share it while it
	 * stays cached.
	 */
	private SimpleCache<ArrayList<StawkaVat>> mCache = new SimpleCache<>(60);
	
	/**
	 * Replaces the whole table with the given list: every row is deleted first, then each rate is
	 * written with one reused statement.
	 */
	public void save(ArrayList<StawkaVat> stawki, SQLiteDatabase db) {
		SQLiteStatement sqlReplace = db.compileStatement(QUERY_REPLACE);
		db.delete(TABLE, null, null);
		for (StawkaVat sv : stawki) {
			bind(sqlReplace, sv);
			sqlReplace.executeInsert();
		}
		sqlReplace.close();
	}
	
	/**
	 * For each rate, the COUNT query looks for a row equal on all four columns, and the rate is
	 * inserted only when that count is 0.
	 */
	public void saveIfChanged(ArrayList<StawkaVat> stawki, SQLiteDatabase db) {
		SQLiteStatement sqlCount = db.compileStatement("SELECT COUNT(*) FROM stawki_vat WHERE vat_id=? AND vat_symbol=? AND vat_nazwa=? AND vat_stawka=?");
		SQLiteStatement sqlReplace = db.compileStatement(QUERY_REPLACE);
		db.delete(TABLE, null, null);
		for (StawkaVat sv : stawki) {
			bind(sqlCount, sv);
			if (sqlCount.simpleQueryForLong() == 0) {
				bind(sqlReplace, sv);
				sqlReplace.executeInsert();
			}
		}
		sqlCount.close();
		sqlReplace.close();
	}

	/**
	 * Binds the four REPLACE/COUNT parameters in column order; the name column receives the rate's
	 * toString text, not a separate name field.
	 */
	private void bind(SQLiteStatement st, StawkaVat sv) {
		st.bindLong(1, sv.mId);
		st.bindString(2, sv.mSymbol);
		st.bindString(3, sv.toString());
		st.bindDouble(4, sv.mStawka);
	}
	
	/**
	 * Expects stawki sorted by ascending id and deletes every id missing between them, plus every
	 * id above the last one. Example: ids 1,2,5 leave lastNr at 1 and 2 with no delete, then 3 < 5
	 * deletes ids 3..4, and finally ids above 5 are removed.
	 */
	public int deleteHoles(ArrayList<StawkaVat> stawki, SQLiteDatabase db) {
		int deleted = 0;
		int lastNr = 0;
		SQLiteStatement sqlDeleteHoles = db.compileStatement("DELETE FROM stawki_vat WHERE vat_id BETWEEN ? AND ?");
		for (StawkaVat stawka : stawki) {
			// Pre-increment makes lastNr the first id expected after the previous one, so a gap
			// exists only when the current id is larger.
			if (++lastNr < stawka.mId) {
				sqlDeleteHoles.bindLong(1, lastNr);
				sqlDeleteHoles.bindLong(2, stawka.mId-1);
				deleted += sqlDeleteHoles.executeUpdateDelete();
			}
			lastNr = stawka.mId;
		}
		// The tail delete runs through execSQL, which returns no count, so the returned total
		// covers only the gaps. With an empty list lastNr stays 0 and every row with a positive id
		// is deleted.
		db.execSQL("DELETE FROM stawki_vat WHERE vat_id>?", new String[] { String.valueOf(lastNr) });
		sqlDeleteHoles.close();
		return deleted;
	}
	
	public ArrayList<StawkaVat> getStawki(SQLiteDatabase db) {
		ArrayList<StawkaVat> stawki = mCache.get();
		if (stawki == null) {
			// Only rows with vat_aktywna equal to '1' are returned. Column order from
			// getAllColumns matches the cursor indices 0..3 used below.
			Cursor c = db.query(TABLE, getAllColumns(), "vat_aktywna='1'", null, null, null, null);
			stawki = new ArrayList<StawkaVat>(c.getCount());
			while (c.moveToNext())
				stawki.add(new StawkaVat(c.getInt(0), c.getString(1), c.getString(2), c.getDouble(3)));
			c.close();
			
			// An empty result is not cached, so the next call hits the database again.
			if (stawki.size() > 0)
				mCache.set(stawki);
		}
		return stawki;
	}

	private String[] getAllColumns() {
		return new String[] {
			"vat_id",
			"vat_symbol",
			"vat_nazwa",
			"vat_stawka"
		};
	}
}
