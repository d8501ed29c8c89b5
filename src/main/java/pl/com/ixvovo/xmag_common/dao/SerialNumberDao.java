/*
 * Stores serial numbers from protobuf messages in the numery_seryjne table and removes rows whose
 * ids are missing from an incoming id sequence. save and saveIfChanged share bind, which fills the
 * four REPLACE parameters. saveIfChanged reuses bind on an exact-match COUNT query and writes only
 * the records it does not find. deleteHoles expects the list sorted by ascending snr_id.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.SnProto;

public class SerialNumberDao {

	private static final String QUERY_REPLACE = "REPLACE INTO numery_seryjne(snr_id,snr_towar_id,snr_magazyn_id,snr_serial_nr)VALUES(?,?,?,?)";

	private void bind(SQLiteStatement stmt, SnProto.SerialNumbers.SerialNumber sn)
	{
		stmt.bindLong(1, sn.getIdPozycji());
		stmt.bindLong(2, sn.getIdTowaru());
		stmt.bindLong(3, sn.getIdMagazynu());
		stmt.bindString(4, sn.getSn());
	}

	public void save(SnProto.SerialNumbers.SerialNumber sn, SQLiteDatabase db)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		bind(stmt, sn);
		stmt.executeInsert();
		stmt.close();
	}

	public void save(List<SnProto.SerialNumbers.SerialNumber> sn, int count, SQLiteDatabase db, boolean checkYield)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {
			bind(stmt, sn.get(index));
			stmt.executeInsert();

			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		stmt.close();
	}

	public int deleteHoles(List<SnProto.SerialNumbers.SerialNumber> sn, int count, SQLiteDatabase db, boolean checkYield,
	                        boolean deleteEnd, boolean deleteTail, int lastDeletedId)
	{
		int affected =0;

		SQLiteStatement stmt = db.compileStatement("DELETE FROM numery_seryjne WHERE snr_id BETWEEN ? AND ?");

		// With deleteEnd, the gap search resumes after lastDeletedId instead of starting from id
		// 1, and the trailing delete below is skipped unless deleteTail is also set.
		int last_id = deleteEnd ? lastDeletedId : 0;
		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {

			SnProto.SerialNumbers.SerialNumber sn_deq = sn.get(index);
			last_id++;

			// Any ids strictly between the previous item and this one are deleted. For example,
			// starting at 0 with ids 3, 4 and 7, the ranges 1..2 and 5..6 are removed.
			if (last_id < sn_deq.getIdPozycji())
			{
				int next_id = sn_deq.getIdPozycji() - 1;

				stmt.bindLong(1, last_id);
				stmt.bindLong(2, next_id);
				affected += stmt.executeUpdateDelete();
			}

			last_id = sn_deq.getIdPozycji();

			if (checkYield && cnt++ > 200)
			{
				db.yieldIfContendedSafely();
				cnt = 0;
			}
		}

		// Rows above the last id seen are removed here. This count is not added to affected, which
		// covers only the range deletes.
		if (!deleteEnd || deleteTail)
			db.execSQL("DELETE FROM numery_seryjne WHERE snr_id>?", new String[]{String.valueOf(last_id)});

		stmt.close();

		return affected;
	}

	public void saveIfChanged(List<SnProto.SerialNumbers.SerialNumber> sn, int count, SQLiteDatabase db, boolean checkYield)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		SQLiteStatement stmt_ex = db.compileStatement("SELECT COUNT(*) FROM numery_seryjne WHERE snr_id=? AND snr_towar_id=? AND snr_magazyn_id=? AND snr_serial_nr=?");

		int cnt = 0;
		for (int index  = 0; index < count; index++ ) {

			SnProto.SerialNumbers.SerialNumber sn_deq = sn.get(index);
			bind(stmt_ex, sn_deq);

			if (stmt_ex.simpleQueryForLong() == 0) {
				bind(stmt, sn_deq);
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
