/*
 * Writes product records received as protobuf messages into the towary table through one prepared
 * REPLACE statement. bind maps the fourteen message fields onto the statement's positional
 * parameters, and execute binds and then runs it, so every save path goes through them.
 * saveIfChanged binds the same fields to a COUNT query on v_towary_null and writes a product only
 * when no identical row is found there. The batch methods take an explicit count, so only the
 * first count list items are written.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class ProtoArticleDao {

	/**
	 * Parameter order here must match bind's positions one to fourteen and the column order of
	 * QUERY_EXISTS, since both statements are filled by the same bind call.
	 */
	private static final String QUERY_REPLACE = "REPLACE INTO towary(tow_ean,tow_nazwa,tow_vat_id,tow_id," +
			"tow_symbol,tow_pole1,tow_pole2,tow_pole3,tow_pole4," +
			"tow_grupa_id,tow_jm_podst,tow_rodzaj,tow_jm_zak,tow_jm_sprz)VALUES(?,?,?,?," +
			"?,?,?,?,?,?,?,?,?,?)";

	private static final String QUERY_EXISTS = "SELECT COUNT(*) FROM v_towary_null WHERE tow_ean=? AND tow_nazwa=? AND tow_vat_id=? AND tow_id=? " +
			"AND tow_symbol=? AND tow_pole1=? AND tow_pole2=? AND tow_pole3=? AND tow_pole4=? " +
			"AND tow_grupa_id=? AND tow_jm_podst=? AND tow_rodzaj=? AND tow_jm_zak=? AND tow_jm_sprz=?";


	private void bind(SQLiteStatement stmt, TowaryProto.Towary.Towar towar)
	{
		// An empty EAN is stored as NULL instead of an empty string.
		if (towar.getEan().isEmpty())
			stmt.bindNull(1);
		else
			stmt.bindString(1, towar.getEan());
		stmt.bindString(2, towar.getNazwa()); //tow_nazwa
		stmt.bindLong(3, towar.getIdVat());//tow_vat_id
		stmt.bindLong(4, towar.getId());//tow_id
		stmt.bindString(5, towar.getSymbol());//tow_symbol
		stmt.bindString(6, towar.getPole1());//tow_pole1
		stmt.bindString(7, towar.getPole2());//tow_pole2
		stmt.bindString(8, towar.getPole3());//tow_pole3
		stmt.bindString(9, towar.getPole4());//tow_pole4
		stmt.bindLong(10, towar.getIdGrupy());//tow_grupa_id
		stmt.bindString(11, towar.getJmPodst());//tow_jm_podst
		stmt.bindLong(12, towar.getRodzaj());//tow_rodzaj
		stmt.bindString(13, towar.getJmZak());//tow_jm_zak
		stmt.bindString(14, towar.getJmSprz());//tow_jm_sprz

	}

	private void execute(SQLiteStatement stmt, TowaryProto.Towary.Towar towar)
	{
		bind(stmt, towar);
		stmt.executeInsert();
	}

	public void Save(List<TowaryProto.Towary.Towar> towary, int count, SQLiteDatabase db, boolean checkYield)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {
			execute(stmt, towary.get(index));
			// cnt is compared before it is incremented, so the yield happens on every 202nd row:
			// the 202nd row compares 201 > 200, and then the counter restarts at 0.
			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		stmt.close();
	}

	public void Save(TowaryProto.Towary.Towar towar, SQLiteDatabase db){
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		execute(stmt, towar);
		stmt.close();
	}

	public void saveIfChanged(List<TowaryProto.Towary.Towar> towary, int count, SQLiteDatabase db, boolean checkYield)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		SQLiteStatement stmt_ex = db.compileStatement(QUERY_EXISTS);

		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {

			TowaryProto.Towary.Towar towar = towary.get(index);
			bind(stmt_ex, towar);

			if (stmt_ex.simpleQueryForLong() == 0)
				execute(stmt, towar);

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
