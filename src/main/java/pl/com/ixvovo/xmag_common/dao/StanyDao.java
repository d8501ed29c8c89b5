/*
 * Keeps stock levels in the stany table as rows holding a warehouse id, product id, stock,
 * reservation and update time. The batch saves and the single-row save stamp every written row
 * with the caller's czas. markOldRecordsAsZero then zeroes rows whose stamp is older. Calling it
 * after a full save with the same czas therefore clears stock for products that the save did not
 * refresh.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Stan;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;

public class StanyDao {
	private static final String QUERY_REPLACE = "REPLACE INTO stany(sta_magazyn_id,sta_towar_id,sta_stan,sta_rezerwa,sta_data_aktualizacji)VALUES(?,?,?,?,?);";
	public static final String TAG = MagazynDao.class.getSimpleName();

	private void bind(SQLiteStatement stmt, StanyProto.Stany.Stan stan, long czas)
	{
		stmt.bindLong(1, stan.getIdMagazynu()); //magazyn
		stmt.bindLong(2, stan.getIdTowaru());//towar
		stmt.bindDouble(3, stan.getStan()); //stan
		stmt.bindDouble(4, stan.getRezerwacja()); //rezerwa
		stmt.bindLong(5, czas);//sta_data_aktualizacji
	}

	/**
	 * Takes the warehouse from idMagazynu rather than from the message, so a whole per-document
	 * batch lands in one warehouse.
	 */
	private  void bind(SQLiteStatement stmt, int idMagazynu, StanyProto.StanyDok.StanDok stan, long czas)
	{
		stmt.bindLong(1, idMagazynu); //magazyn
		stmt.bindLong(2, stan.getIdTowaru());//towar
		stmt.bindDouble(3, stan.getStan()); //stan
		stmt.bindDouble(4, stan.getRezerwacja()); //rezerwa
		stmt.bindLong(5, czas);//sta_data_aktualizacji
	}

	public Stan getStanMagazynu(int idTowaru, int idMagazyn, SQLiteDatabase db)
	{
		Cursor c;
		// A warehouse id of 0 sums stock and reservation over all warehouses for the product.
		if (idMagazyn == 0)
			c = db.rawQuery("SELECT SUM(sta_stan),SUM(sta_rezerwa) FROM stany WHERE sta_towar_id=?", new String[]{String.valueOf(idTowaru)});
		else
			c = db.rawQuery("SELECT sta_stan,sta_rezerwa FROM stany WHERE sta_towar_id=? AND sta_magazyn_id=?",
					new String[]{String.valueOf(idTowaru), String.valueOf(idMagazyn)});

		Stan rt = null;

		if (c.moveToFirst())
			rt = new Stan(idTowaru, idMagazyn, c.getDouble(0), c.getDouble(1));
		else
			rt = new Stan(idTowaru, idMagazyn, 0, 0);

		c.close();
		return rt;
	}

	public void save(List<StanyProto.Stany.Stan> stany, int count, SQLiteDatabase db, boolean checkYield, long czas)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {
			bind(stmt, stany.get(index), czas);
			stmt.executeInsert();

			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		stmt.close();
	}

	public void save(int idMagazynu, List<StanyProto.StanyDok.StanDok> stany, int count, SQLiteDatabase db, boolean checkYield, long czas)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {
			bind(stmt, idMagazynu, stany.get(index), czas);
			stmt.executeInsert();

			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		stmt.close();
	}

	public void markOldRecordsAsZero(long czas, SQLiteDatabase db)
	{
		// Rows already at zero are excluded, so only stale nonzero rows are rewritten.
		db.execSQL("UPDATE stany SET sta_stan=0,sta_rezerwa=0 WHERE sta_data_aktualizacji<? AND (sta_stan<>0 OR sta_rezerwa<>0)", new String[]{String.valueOf(czas)});
	}

	public void save(int idTowaru, int idMagazynu, double stan, double rezerwa, SQLiteDatabase db, long czas)
	{
		// Compiles a fresh statement for this one row. The batch save methods compile once and
		// reuse the statement, so they are cheaper for many rows.
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		stmt.bindLong(1, idMagazynu); //magazyn
		stmt.bindLong(2, idTowaru);//towar
		stmt.bindDouble(3, stan); //stan
		stmt.bindDouble(4, rezerwa); //rezerwa
		stmt.bindLong(5, czas);//sta_data_aktualizacji

		stmt.executeInsert();

		stmt.close();
	}
}
