/*
 * Reads and writes the skladniki table, where each row links a product (skl_id_towaru) to a
 * component product (skl_id_skladnika) with a quantity. The find methods map cursor rows to
 * Skladnik or SkladnikExt objects; the extended ones join towary for the component's data and ceny
 * for its prices. saveIngredients rewrites all components of one domain Towar. deleteHoles, insert
 * and saveIfChanged apply protobuf batches and share bind to fill the four REPLACE parameters.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Skladnik;
import pl.com.ixvovo.xmag_common.dataobject.db.SkladnikExt;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class SkladnikiDao {
	/**
	 * REPLACE deletes any row that conflicts with the new one on a unique or primary key before
	 * inserting, so the same statement serves both inserts and updates.
	 */
	private static final String QUERY_REPLACE = "REPLACE INTO skladniki(skl_id,skl_id_towaru,skl_id_skladnika,skl_ilosc)VALUES(?,?,?,?);";

	public static final String TAG = "SkladnikiDao";

	public List<Skladnik> findByTowar(Towar towar, SQLiteDatabase db)
	{
		Cursor c = db.rawQuery("SELECT skl_id,skl_id_towaru,skl_id_skladnika,skl_ilosc " +
						"FROM skladniki " +
						"WHERE skl_id_towaru=?",
				new String[]{String.valueOf(towar.mIdTowaru)});

		ArrayList<Skladnik> skladniki = new ArrayList<>(c.getCount());

		while (c.moveToNext()) {
			skladniki.add(new Skladnik(c.getInt(0), c.getInt(1), c.getInt(2), c.getDouble(3)));
		}

		c.close();
		return skladniki;
	}

	public ArrayList<SkladnikExt> findSkladnikiRozsz(int idTowaru, SQLiteDatabase db)
	{
		// The LEFT JOIN on ceny keeps components that have no price row. The INNER JOIN drops
		// components whose product is missing from towary.
		Cursor c = db.rawQuery("SELECT skladniki._id,skl_id,skl_id_towaru,skl_id_skladnika,skl_ilosc,tow_symbol,tow_nazwa,tow_ean,cen_cena1,cen_cena2,cen_cena3,tow_vat_id,tow_jm_podst " +
				"FROM skladniki " +
				"INNER JOIN towary " +
				"ON skl_id_skladnika=tow_id " +
				"LEFT JOIN ceny " +
				"ON tow_id=cen_towar_id " +
				"WHERE skl_id_towaru=?", new String[]{String.valueOf(idTowaru)});

		ArrayList<SkladnikExt> ret = new ArrayList<SkladnikExt>(c.getCount());

		while (c.moveToNext()) {
			ret.add(new SkladnikExt(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getDouble(4), c.getString(5),
					c.getString(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), c.getInt(11), c.getString(12)));
		}

		c.close();

		return ret;
	}

	public ArrayList<SkladnikExt> findSkladnikiRozsz(int dokumentTyp, int dokumentId, SQLiteDatabase db)
	{
		// Only components of products that appear as positions of the given document are returned,
		// with one set per matching position.
		Cursor c = db.rawQuery("SELECT skladniki._id,skl_id,skl_id_towaru,skl_id_skladnika,skl_ilosc,tow_symbol,tow_nazwa,tow_ean,cen_cena1,cen_cena2,cen_cena3,tow_vat_id,tow_jm_podst,dokpoz_ilosc_skan " +
				"FROM skladniki " +
				"INNER JOIN towary " +
				"ON skl_id_skladnika = tow_id " +
				"INNER JOIN pozycje " +
				"ON dokpoz_towar_id=skl_id_towaru " +
				"LEFT JOIN ceny " +
				"ON tow_id=cen_towar_id " +
				"WHERE dokpoz_dokument_typ=? AND dokpoz_dokument_id=?", new String[]{String.valueOf(dokumentTyp), String.valueOf(dokumentId)});

		ArrayList<SkladnikExt> ret = new ArrayList<SkladnikExt>(c.getCount());

		while (c.moveToNext()) {
			// The per-unit quantity is multiplied by the position's dokpoz_ilosc_skan. For
			// example, 2 units per product with 3 scanned gives 6.
			ret.add(new SkladnikExt(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getDouble(4) * c.getDouble(13), c.getString(5),
					c.getString(6), c.getString(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), c.getInt(11), c.getString(12)));
		}

		c.close();

		return ret;
	}

	public void saveIngredients(Towar towar, SQLiteDatabase db)
	{
		// With a zero product id nothing is deleted, yet the loop below still inserts the
		// components with skl_id_towaru 0.
		if (towar.mIdTowaru != 0) {
			db.delete("skladniki", "skl_id_towaru=?", new String[]{String.valueOf(towar.mIdTowaru)});
		}

		if (towar.mSkladniki != null) {
			SQLiteStatement st = db.compileStatement(QUERY_REPLACE);

			for (Skladnik skl : towar.mSkladniki) {
				// Writes the owning product id back into each in-memory Skladnik before binding
				// it.
				skl.setIdTowaru(towar.mIdTowaru);

				// A zero id is bound as NULL rather than 0, so the stored skl_id is not given the
				// value 0.
				if (skl.getId() == 0)
					st.bindNull(1);
				else
					st.bindLong(1, skl.getId());

				st.bindLong(2, skl.getIdTowaru());
				st.bindLong(3, skl.getIdSkladnika());
				st.bindDouble(4, skl.getIlosc().doubleValue());
				st.executeInsert();
			}

			st.close();
		}
	}

	public int deleteHoles(TowaryProto.Towary.Towar.Skladnik skl[], int count, SQLiteDatabase db, boolean checkYield,
	                       boolean deleteEnd, boolean deleteTail, int lastDeletedId)
	{
		int affected =0;

		SQLiteStatement stmt = db.compileStatement("DELETE FROM skladniki WHERE skl_id BETWEEN ? AND ?");

		// This is the same gap deletion as for serial numbers. skl must be ordered by ascending
		// id, each range between consecutive ids is deleted, and deleteEnd with lastDeletedId lets
		// the scan continue from an earlier id.
		int last_id = deleteEnd ? lastDeletedId : 0;
		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {

			TowaryProto.Towary.Towar.Skladnik dbsk = skl[index];
			last_id++;

			if (last_id < dbsk.getId())
			{
				int next_id = dbsk.getId() - 1;

				stmt.bindLong(1, last_id);
				stmt.bindLong(2, next_id);
				affected += stmt.executeUpdateDelete();
			}

			last_id = dbsk.getId();

			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		if (!deleteEnd || deleteTail)
			db.execSQL("DELETE FROM skladniki WHERE skl_id>?", new String[]{String.valueOf(last_id)});

		stmt.close();

		return affected;
	}

	private void bind(SQLiteStatement stmt, TowaryProto.Towary.Towar.Skladnik skladnik)
	{
		// Unlike saveIngredients, this binds a zero id as 0, not as NULL.
		stmt.bindLong(1, skladnik.getId());
		stmt.bindLong(2, skladnik.getIdTowaru());
		stmt.bindLong(3, skladnik.getIdSkladnika());
		stmt.bindDouble(4, skladnik.getIlosc());
	}

	public void insert(List<TowaryProto.Towary.Towar.Skladnik> skladnik, int count, SQLiteDatabase db, boolean checkYield)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);

		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {
			bind(stmt, skladnik.get(index));
			stmt.executeInsert();


			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		stmt.close();
	}


	public void saveIfChanged(TowaryProto.Towary.Towar.Skladnik[] skl, int count, SQLiteDatabase db, boolean checkYield)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		// skl_ilosc is compared for exact equality, so any difference in the stored double makes
		// the row count as changed, and it is rewritten.
		SQLiteStatement stmt_ex = db.compileStatement("SELECT COUNT(*) FROM skladniki WHERE skl_id=? AND skl_id_towaru=? AND skl_id_skladnika=? AND skl_ilosc=?");

		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {

			TowaryProto.Towary.Towar.Skladnik dbsk = skl[index];
			bind(stmt_ex, dbsk);

			if (stmt_ex.simpleQueryForLong() == 0) {
				bind(stmt, dbsk);
				stmt.executeInsert();
			}

			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		stmt.close();
		stmt_ex.close();
	}
}
