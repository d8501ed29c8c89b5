/*
 * Writes serial-number rows to numery_seryjne from protobuf SerialNumber arrays, every write going
 * through one REPLACE statement filled by bind. The batch methods take an explicit count so only
 * the leading entries of a larger array are used, and can yield the caller's transaction every 202
 * rows. deleteHoles removes rows whose ids lie between or after the ids in an array.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.zennonex.xmag.dataobject.protobuffers.SnProto.SerialNumbers.SerialNumber;

public class SerialNumberDao {

	/**
	 * Order matches QUERY_REPLACE and the COUNT query in saveIfChanged; idPozycji is stored as
	 * snr_id.
	 */
	private void bind(SQLiteStatement stmt, SerialNumber sn) {
		stmt.bindLong(1, sn.idPozycji);
		stmt.bindLong(2, sn.idTowaru);
		stmt.bindLong(3, sn.idMagazynu);
		stmt.bindString(4, sn.sn);
	}

	private static final String QUERY_REPLACE = "REPLACE INTO "
			+ "numery_seryjne (snr_id, snr_towar_id, "
			+ "snr_magazyn_id, snr_serial_nr) VALUES (?, ?, ?, ?)";

	public void save(SerialNumber aSN, SQLiteDatabase aDb) {
		SQLiteStatement stmt = aDb.compileStatement(QUERY_REPLACE);
		bind(stmt, aSN);
		stmt.executeInsert();
		stmt.close();
	}

	public void save(SerialNumber[] aSNTab, int aCurrentCount,
			SQLiteDatabase aDb, boolean aAllowInterrupting) {
		SQLiteStatement stmt = aDb.compileStatement(QUERY_REPLACE);
		int cnt = 0;
		for (int i = 0; i < aCurrentCount; i++) {
			bind(stmt, aSNTab[i]);
			stmt.executeInsert();

			// cnt++ compares the old value, so the yield happens when cnt is 201, every 202 rows.
			if (aAllowInterrupting && cnt++ > 200) {
				aDb.yieldIfContendedSafely(); // oddaje transakcję innym
												// wątkom, jeśli na nią czekają
				cnt = 0;
			}
		}
		stmt.close();
	}

	/**
	 * Assumes entries sorted by ascending id. From 0 with ids 1, 2, 5, the third step finds
	 * prev_id 3 below 5 and deletes 3..4; ids above 5 then go too unless aCheckFirstId is set
	 * without aDeleteRest. The return counts only gap deletes.
	 */
	public int deleteHoles(SerialNumber[] aTab, int leftBound, SQLiteDatabase aDb, boolean aAllowInterrupting, boolean aDeleteRest, boolean aCheckFirstId, int aFirstId) {
		int prev_id = aCheckFirstId ? aFirstId : 0;
		SQLiteStatement delStmt = aDb.compileStatement("DELETE FROM numery_seryjne WHERE snr_id BETWEEN ? AND ?");
		int cnt = 0, deleted = 0;
		for (int i = 0; i < leftBound; i++) {
			SerialNumber sn = aTab[i];
			prev_id++;
			if (prev_id < sn.idPozycji) {
				int end_id = sn.idPozycji - 1;
				delStmt.bindLong(1, prev_id);
				delStmt.bindLong(2, end_id);
				deleted += delStmt.executeUpdateDelete();
			}
			prev_id = sn.idPozycji;

			if (aAllowInterrupting && cnt++ > 200) {
				aDb.yieldIfContendedSafely(); // oddaje transakcję innym wątkom, jeśli na nią czekają
				cnt = 0;
			}
		}
		
		//Usuń brakujące wpisy
		if (!aCheckFirstId || aDeleteRest) {
			aDb.execSQL("DELETE FROM numery_seryjne WHERE snr_id > ?", new String[] { String.valueOf(prev_id) });
		}
		delStmt.close();
		return deleted;
	}

	public void saveIfChanged(SerialNumber[] snTab, int currentCount, SQLiteDatabase db,
			boolean allowInterrupting) {
		SQLiteStatement ins = db.compileStatement(QUERY_REPLACE);
		SQLiteStatement count = db.compileStatement("SELECT COUNT(*) FROM "
				+ "numery_seryjne WHERE snr_id =? AND "
				+ "snr_towar_id =? AND snr_magazyn_id =? AND "
				+ "snr_serial_nr =?");
		int cnt = 0;
		for (int i = 0; i < currentCount; i++) {
			SerialNumber sn = snTab[i];
			bind(count, sn);
			long exist = count.simpleQueryForLong();
			// A row identical in all four columns is left untouched; otherwise REPLACE overwrites
			// by id.
			if (exist == 0) {
				bind(ins, sn);
				ins.executeInsert();
			}
			if (allowInterrupting && cnt++ > 200) {
				db.yieldIfContendedSafely(); // oddaje transakcję innym
												// wątkom, jeśli na nią czekają
				cnt = 0;
			}
		}

		ins.close();
		count.close();
	}

}
