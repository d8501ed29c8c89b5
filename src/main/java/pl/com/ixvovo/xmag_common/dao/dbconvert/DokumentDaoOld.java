/*
 * Reads legacy documents from the dokumenty table and deletes a document together with its rows in
 * pozycje. A left join adds each document's contractor name, NIP and symbol. findAll builds each
 * AbsDocument from one cursor row in getInstance. It then asks PozycjaDaoOld for that document's
 * positions, so one extra query runs per document.
 */
package pl.com.ixvovo.xmag_common.dao.dbconvert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;

@Deprecated //dbconvert
public class DokumentDaoOld {

	private static final String DOKUMENT_JOIN_KONTRAHENT = "dokumenty LEFT JOIN kontrahenci ON dok_kontrahent_id = kon_id";

	private static final String WHERE_ID_SGT = "dok_id=?";

	private final PozycjaDaoOld mPozycjaDao;

	/**
	 * getInstance reads these columns by index, so kon_nazwa must stay at 11 and dok_kompletacja
	 * at 18.
	 */
	private final String S_COLUMNS[] = {
			"dok_id",
			"dok_typ",
			"dok_kontrahent_id",
			"dok_odbiorca_id",
			"dok_mag_id",
			"dok_mag_docelowy_id",
			"dok_status",
			"dok_nazwa",
			"dok_data_wystawienia",
			"dok_data1",
			"dok_referencja",
			"kon_nazwa",
			"kon_nip",
			"dok_uwagi",
			"dok_uzytkownik",
			"dok_data_zmiany",
			"kon_symbol",
			"dok_id_dokumentu_powiazanego",
			"dok_kompletacja",
	};

	public DokumentDaoOld() {
		super();
		mPozycjaDao = new PozycjaDaoOld();
	}

	public int delete(int idSgt, SQLiteDatabase db) {
		String[] whereArgs = new String[]{String.valueOf(idSgt)};

		// Positions are deleted first, using the same argument as the document delete. The
		// returned count covers only rows removed from dokumenty.
		db.delete("pozycje", "dokpoz_dokument_id=?", whereArgs);
		return db.delete("dokumenty", WHERE_ID_SGT, whereArgs);
	}

	private AbsDocument getInstance(Cursor cur) {
		// A NULL linked-document id at index 17 becomes 0. dok_kompletacja counts as true for any
		// non-zero value, e.g. 2.
		AbsDocument dokument = new AbsDocument(cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3), cur.getInt(4),
				cur.getInt(5), cur.getInt(6), cur.getString(7), new Date(cur.getLong(8)),
				new Date(cur.getLong(9)), cur.getString(10), cur.getString(11), cur.getString(12), cur.getString(13), cur.getString(14),
				new Date(cur.getLong(15)), cur.getString(16), 0, (cur.isNull(17)) ? 0 : cur.getInt(17), cur.getInt(18) != 0, false, 0, false, "");

		return dokument;
	}

	public List<AbsDocument> findAll(SQLiteDatabase db) {
		List<AbsDocument> dokuments = new ArrayList<>();

		Cursor cur = db.query(DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS, null, null, null, null, null, null);
		while (cur.moveToNext()) {
			AbsDocument dokument = getInstance(cur);
			dokument.SetPozycje(mPozycjaDao.findByDocument(dokument, db));
			dokuments.add(dokument);
		}

		cur.close();

		return dokuments;
	}

}
