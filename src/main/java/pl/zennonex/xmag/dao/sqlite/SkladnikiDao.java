/*
 * Reads and writes product ingredients in skladniki, where each row links a product
 * (skl_id_towaru) to a component product (skl_id_skladnika) with a quantity. The readers join the
 * component's product and price data, either for one product or for all positions of a document,
 * scaling quantities by the scanned amount in the latter case. The writers follow SerialNumberDao:
 * a per-product rewrite, bulk REPLACE inserts, a change-only save and deleteHoles, each batch loop
 * optionally yielding the caller's transaction.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.SkladnikExt;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto.Towary.Towar.Skladnik;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class SkladnikiDao {

	public static final String TAG = SkladnikiDao.class.getSimpleName();

	private Context mContext;

	public SkladnikiDao(Context aContext) {
		this.mContext = aContext;
	}

	/**
	 * The INNER JOIN drops ingredients whose component is missing from towary; the LEFT JOIN keeps
	 * components without a ceny row.
	 */
	public ArrayList<SkladnikExt> findSkladnikiRozsz(int aPidTowaru) {
		SQLiteDatabase lDb = DbHelper.getInstance(mContext)
				.getWritableDatabase();

		Cursor cursor = lDb
				.rawQuery(
						"SELECT skladniki._id, skl_id, skl_id_towaru, skl_id_skladnika, skl_ilosc, "
								+ "tow_symbol, tow_nazwa, tow_ean, cen_cena1, cen_cena2, cen_cena3, "
								+ "tow_vat_id, tow_jm_podst FROM skladniki INNER JOIN towary ON "
								+ "skl_id_skladnika = tow_id LEFT JOIN ceny ON tow_id = cen_towar_id "
								+ "WHERE skl_id_towaru=?",
						new String[] { String.valueOf(aPidTowaru) });

		ArrayList<SkladnikExt> lSkladniki = new ArrayList<SkladnikExt>(
				cursor.getCount());

		while (cursor.moveToNext()) {
			lSkladniki.add(new SkladnikExt(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getDouble(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getDouble(8),
					cursor.getDouble(9), cursor.getDouble(10),
					cursor.getInt(11), cursor.getString(12)));

		}
		cursor.close();
		return lSkladniki;
	}

	public ArrayList<SkladnikExt> findSkladnikiRozsz(Dokument aDok) {
		SQLiteDatabase lDb = DbHelper.getInstance(mContext)
				.getWritableDatabase();

		String lSql;
		Cursor cursor;
		// Type -25 reads positions from inwentury_pozycje, any other type from pozycje.
		if (aDok.mTypDok != -25) { // dla dok. innych niż Inw. spis
			// Joining positions on product id gives one row per ingredient per position, so a
			// product on two positions yields its ingredients twice, each scaled by its own
			// position.
			lSql = "SELECT skladniki._id, skl_id, skl_id_towaru"
					+ ", skl_id_skladnika, skl_ilosc, "
					+ "tow_symbol, tow_nazwa, tow_ean, "
					+ "cen_cena1, cen_cena2, cen_cena3, "
					+ "tow_vat_id, tow_jm_podst, dokpoz_ilosc_skan"
					+ " FROM skladniki INNER JOIN towary"
					+ " ON skl_id_skladnika = tow_id"
					+ " INNER JOIN pozycje ON dokpoz_towar_id = skl_id_towaru"
					+ " LEFT JOIN ceny ON tow_id = "
					+ "cen_towar_id WHERE dokpoz_dokument_id=?";

			cursor = lDb.rawQuery(lSql,
					new String[] { String.valueOf(aDok.mIdSgt) });

		} else { // dla Inw. spis
			lSql = "SELECT skladniki._id, skl_id, skl_id_towaru"
					+ ", skl_id_skladnika, skl_ilosc, "
					+ "tow_symbol, tow_nazwa, tow_ean, "
					+ "cen_cena1, cen_cena2, cen_cena3, "
					+ "tow_vat_id, tow_jm_podst, inwpoz_ilosc_skan FROM "
					+ "skladniki INNER JOIN towary ON "
					+ "skl_id_skladnika = tow_id INNER JOIN "
					+ "inwentury_pozycje ON inwpoz_towar_id = skl_id_towaru" 
					+ " LEFT JOIN "
					+ "ceny ON tow_id = cen_towar_id"
					+ " WHERE inwpoz_dokument_id=?";
			cursor = lDb.rawQuery(lSql,
					new String[] { String.valueOf(aDok.mIdSgt) });

		}

		ArrayList<SkladnikExt> lSkladniki = new ArrayList<SkladnikExt>(
				cursor.getCount());

		while (cursor.moveToNext()) {
			// Example: skl_ilosc 2 on a position scanned 3 times gives 6.
			lSkladniki.add(new SkladnikExt(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getDouble(4)*cursor.getDouble(13), //ilosc skladnika jest mnożona przez ilosc skan jego otoczki 
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getDouble(8),
					cursor.getDouble(9), cursor.getDouble(10),
					cursor.getInt(11), cursor.getString(12)));

		}
		cursor.close();
		return lSkladniki;
	}

	/**
	 * Plain array sized from the cursor count and filled in query order, with no product or price
	 * data.
	 */
	public Skladnik[] findByTowar(Towar aTowar) {
		SQLiteDatabase lDb = DbHelper.getInstance(mContext)
				.getWritableDatabase();

		Cursor cursor = lDb
				.rawQuery(
						"SELECT skl_id, skl_id_towaru, "
								+ "skl_id_skladnika, skl_ilosc"
								+ " FROM skladniki WHERE "
								+ "skl_id_towaru=?",
						new String[] { String.valueOf(aTowar.mIdTowaru) });

		Skladnik[] lSkladniki = new Skladnik[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			Skladnik lSkladnik = new Skladnik();

			lSkladnik.id = cursor.getInt(0);
			lSkladnik.idTowaru = cursor.getInt(1);
			lSkladnik.idSkladnika = cursor.getInt(2);
			lSkladnik.ilosc = cursor.getDouble(3);

			lSkladniki[i] = lSkladnik;
			i++;
		}
		cursor.close();
		return lSkladniki;
	}

	private static final String QUERY_REPLACE = "REPLACE INTO skladniki"
			+ " (skl_id, skl_id_towaru, skl_id_skladnika"
			+ ", skl_ilosc) VALUES (?,?,?,?);";

	/**
	 * With a nonzero product id, existing rows are deleted first, so a null mSkladniki leaves the
	 * product with no ingredients; each inserted ingredient is stamped with the product id.
	 */
	public void saveIngredients(Towar aTowar, SQLiteDatabase db) {
		if (aTowar.mIdTowaru != 0)
			db.delete("skladniki", "skl_id_towaru=?",
					new String[] { String.valueOf(aTowar.mIdTowaru) });

		if (aTowar.mSkladniki != null) {
			SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
			for (Skladnik skladnik : aTowar.mSkladniki) {
				skladnik.idTowaru = aTowar.mIdTowaru;
				// An id of 0 is bound as NULL instead of being stored as 0.
				if (skladnik.id == 0)
					stmt.bindNull(1);
				else
					stmt.bindLong(1, skladnik.id);
				stmt.bindLong(2, skladnik.idTowaru);
				stmt.bindLong(3, skladnik.idSkladnika);
				stmt.bindDouble(4, skladnik.ilosc);
				stmt.executeInsert();
			}
			stmt.close();
		}
	}

	/**
	 * Usuń ewentualne dziury w skladnikach. Opcjonalnie usuwa też wpisy
	 * o identyfikatorach większych od ostatniego w tablicy.
	 */
	public int deleteHoles(Skladnik aTab[], int leftBound, SQLiteDatabase aDb,
			boolean aAllowInterrupting, boolean aDeleteRest,
			boolean aCheckFirstId, int aFirstId) {
		// Same gap walk as SerialNumberDao.deleteHoles. With aFirstId 10, aCheckFirstId true and
		// ids 11, 14, rows 12..13 are deleted and rows above 14 only if aDeleteRest; prev_id ends
		// at the last id, which bounds the tail delete.
		int prev_id = aCheckFirstId ? aFirstId : 0;
		int cnt = 0, deleted = 0;
		SQLiteStatement delStmt = aDb
				.compileStatement("DELETE FROM skladniki WHERE "
						+ "skl_id BETWEEN ? AND ?");
		for (int i = 0; i < leftBound; i++) {
			Skladnik sn = aTab[i];
			prev_id++;
			if (prev_id < sn.id) {
				int end_id = sn.id - 1;
				delStmt.bindLong(1, prev_id);
				delStmt.bindLong(2, end_id);
				deleted += delStmt.executeUpdateDelete();
			}
			prev_id = sn.id;

			if (aAllowInterrupting && cnt++ > 200) {
				aDb.yieldIfContendedSafely(); // oddaje transakcję innym
												// wątkom, jeśli na nią czekają
				cnt = 0;
			}
		}

		if (!aCheckFirstId || aDeleteRest) {
			aDb.execSQL("DELETE FROM skladniki WHERE "
					+ "skl_id > ?", new String[] { String.valueOf(prev_id) });
		}
		delStmt.close();
		return deleted;
	}

	/**
	 * Unlike saveIngredients, binds id as is, even 0; the order fits both QUERY_REPLACE and the
	 * COUNT query.
	 */
	private void bind(SQLiteStatement st, Skladnik aSkladnik) {
		st.bindLong(1, aSkladnik.id);
		st.bindLong(2, aSkladnik.idTowaru);
		st.bindLong(3, aSkladnik.idSkladnika);
		st.bindDouble(4, aSkladnik.ilosc);
	}

	/**
	 * Writes the first aCnt entries with one compiled REPLACE, yielding every 202 rows like the
	 * other batch loops.
	 */
	public void insert(Skladnik[] aTab, int aCnt, SQLiteDatabase aDb,
			boolean aAllowInterrupting) {
		SQLiteStatement stmt = aDb.compileStatement(QUERY_REPLACE);
		int cnt = 0;
		for (int i = 0; i < aCnt; i++) {
			bind(stmt, aTab[i]);
			stmt.executeInsert();

			if (aAllowInterrupting && cnt++ > 200) {
				aDb.yieldIfContendedSafely(); // oddaje transakcję innym
												// wątkom, jeśli na nią czekają
				cnt = 0;
			}
		}

		stmt.close();

	}

	/**
	 * skl_ilosc is compared as a floating value, so any quantity difference makes the entry count
	 * as changed and REPLACE rewrites that id.
	 */
	public void saveIfChanged(Skladnik[] aTab, int aCnt, SQLiteDatabase aDb,
			boolean aAllowInterrupting) {
		SQLiteStatement ins = aDb.compileStatement(QUERY_REPLACE);
		SQLiteStatement count = aDb
				.compileStatement("SELECT COUNT(*) FROM skladniki WHERE "
						+ "skl_id=? AND skl_id_towaru=? AND "
						+ "skl_id_skladnika=? AND skl_ilosc=?");
		int cnt = 0;
		for (int i = 0; i < aCnt; i++) {
			Skladnik sn = aTab[i];
			bind(count, sn);
			long exist = count.simpleQueryForLong();
			if (exist == 0) {
				bind(ins, sn);
				ins.executeInsert();
			}

			if (aAllowInterrupting && cnt++ > 200) {
				aDb.yieldIfContendedSafely(); // oddaje transakcję innym
												// wątkom, jeśli na nią czekają
				cnt = 0;
			}
		}

		ins.close();
		count.close();
	}

}
