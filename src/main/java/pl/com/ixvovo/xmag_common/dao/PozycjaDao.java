/*
 * Saves and loads the item rows of a document in the pozycje table, and passes their batch rows to
 * PozycjaPartiaDao. Rows are written from an in-memory document, where each new row id is written
 * back to the item and used as the parent key of its batches. They are also written from protobuf
 * items through a compiled REPLACE statement. Both ways of saving first delete the document's
 * existing rows, matched on document type and id, so each save replaces the whole set. Reads join
 * each row to towary, and twice to jm_dodatkowe, to get the product's code, its fields and the
 * conversion factors of both units.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.util.CursorUtils;

public class PozycjaDao {
	/**
	 * SQL join pieces that are appended to the table name in query calls. jmdod1 gives the
	 * conversion factor of the row's document unit (dokpoz_jm_sgt) and jmdod2 that of its scanned
	 * unit (dokpoz_jm_skan), each matched on product id and unit name.
	 */
	private interface FROM {
		String TOWARY = " LEFT JOIN towary ON dokpoz_towar_id = tow_id";
		String JM_DODATKOWE = " LEFT JOIN jm_dodatkowe AS jmdod1 ON dokpoz_towar_id = jmdod1.jmd_towar_id AND dokpoz_jm_sgt = jmdod1.jmd_nazwa" +
                " LEFT JOIN jm_dodatkowe AS jmdod2 ON dokpoz_towar_id = jmdod2.jmd_towar_id AND dokpoz_jm_skan = jmdod2.jmd_nazwa";
	}

	//tablice i kolumny


	private static final String S_TABL_JM_DOD_SGT = "jmdod1";
	/**
	 * The column names carry the alias because both joined copies of jm_dodatkowe have the same
	 * column names.
	 */
	private static final String S_COL_NAZWA_SGT = S_TABL_JM_DOD_SGT + ".jmd_nazwa";
	private static final String S_COL_PRZELICZNIK_SGT = S_TABL_JM_DOD_SGT + ".jmd_przelicznik";
	private static final String S_COL_TOWAR_ID_SGT = S_TABL_JM_DOD_SGT + ".jmd_towar_id";

	private static final String S_TABL_JM_DOD_SKAN = "jmdod2";
	private static final String S_COL_NAZWA_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_nazwa";
	private static final String S_COL_PRZELICZNIK_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_przelicznik";
	private static final String S_COL_TOWAR_ID_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_towar_id";

	/**
	 * Lists products with their stock in one warehouse. Because the WHERE tests a stany column,
	 * only products that have a stany row for that warehouse come back, even though the join is a
	 * LEFT JOIN.
	 */
	private static final String	QUERY_FIND_BY_STOCK =
			"SELECT tow_id,tow_ean,tow_nazwa,sta_stan,tow_jm_podst,tow_symbol,tow_pole1,tow_pole2,tow_pole3,tow_pole4,tow_rodzaj"
			+ " FROM towary LEFT JOIN stany ON tow_id=sta_towar_id WHERE sta_magazyn_id=?";

	private static final String QUERY_DELETE_BY_PID = "DELETE FROM pozycje WHERE _id = ?";

	/**
	 * Save binds the fifteen placeholders by position, so their order must match the bind indices
	 * there.
	 */
	private static final String QUERY_REPLACE =
			"REPLACE INTO pozycje(dokpoz_dokument_id,dokpoz_dokument_typ,dokpoz_id,dokpoz_towar_id,dokpoz_cena,dokpoz_ilosc_sgt,dokpoz_ilosc_skan,"
			+ "dokpoz_nazwa, dokpoz_vat_id,dokpoz_serial_nr,dokpoz_jm_sgt,dokpoz_jm_skan,dokpoz_pole1,dokpoz_opis,dokpoz_liczba_sn)"
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

	private PozycjaPartiaDao mPozycjaPartiaDao = new PozycjaPartiaDao();

	/**
	 * The column order is fixed, because findByDocument reads every value by index 0 to 25; adding
	 * or moving a column means changing those indices too. The _id column is qualified with the
	 * pozycje table name.
	 */
	private String[] getAllColumnsWithMasterEan() {
		return new String[] {
				"pozycje." + BaseColumns._ID, "dokpoz_dokument_typ", "dokpoz_dokument_id", "dokpoz_id", "dokpoz_towar_id",
				"dokpoz_cena", "dokpoz_ilosc_sgt", "dokpoz_ilosc_skan", "dokpoz_nazwa", "tow_ean",
				"dokpoz_vat_id", "dokpoz_serial_nr", "dokpoz_jm_sgt", "dokpoz_jm_skan", "dokpoz_pole1", "dokpoz_opis",
				S_COL_PRZELICZNIK_SGT, S_COL_PRZELICZNIK_SKAN, "tow_symbol",
				"tow_pole1", "tow_pole2", "tow_pole3", "tow_pole4", "tow_jm_podst", "tow_rodzaj", "dokpoz_liczba_sn" };
	}

	/** @deprecated wersja bez PARTIA */
	@Deprecated
	private String[] getAllColumnsWithMasterEanOld() {
		// Same as the current list but without dokpoz_dokument_typ, tow_rodzaj and
		// dokpoz_liczba_sn, so every index from 1 on is one lower, and findByDocumentOld reads it
		// by those shifted indices.
		return new String[] {
				"pozycje." + BaseColumns._ID, "dokpoz_dokument_id", "dokpoz_id", "dokpoz_towar_id",
				"dokpoz_cena", "dokpoz_ilosc_sgt", "dokpoz_ilosc_skan", "dokpoz_nazwa", "tow_ean",
				"dokpoz_vat_id", "dokpoz_serial_nr", "dokpoz_jm_sgt", "dokpoz_jm_skan", "dokpoz_pole1", "dokpoz_opis",
				S_COL_PRZELICZNIK_SGT, S_COL_PRZELICZNIK_SKAN,"tow_symbol",
				"tow_pole1","tow_pole2","tow_pole3","tow_pole4", "tow_jm_podst" };
	}

	private ContentValues GetAllContentValues(PozycjaDokumentu pd)
	{
		ContentValues values = new ContentValues();
		values.put("dokpoz_dokument_typ", pd.mDokTyp);
		values.put("dokpoz_dokument_id", pd.mDokIdSgt);
		// An id of zero or below is stored as NULL, not as the number.
		if (pd.mIdSgt > 0) {
			values.put("dokpoz_id", pd.mIdSgt);
		} else {
			values.putNull("dokpoz_id");
		}
		values.put("dokpoz_cena", pd.getCena().doubleValue());
		values.put("dokpoz_ilosc_sgt", pd.mIloscSgt.doubleValue());
		values.put("dokpoz_ilosc_skan", pd.getIloscSkan().doubleValue());
		values.put("dokpoz_towar_id", pd.mIdTowaru);
		values.put("dokpoz_nazwa", pd.mNazwa);
		values.put("dokpoz_vat_id", pd.mVatId);
		values.put("dokpoz_serial_nr", pd.mSerialNumber);
		values.put("dokpoz_jm_sgt", pd.mJm);
		values.put("dokpoz_jm_skan", pd.mJmSkan);
		values.put("dokpoz_pole1", pd.mPozycjaPole1);
		values.put("dokpoz_opis", pd.mDescription);
		// The batch count is stored so that findByDocument can skip the batch query for rows that
		// have none.
		values.put("dokpoz_liczba_sn", pd.getBatchList().size());
		return values;
	}

	public void savePositions(AbsDocument doc, SQLiteDatabase db)
	{
		// Batches are found through a subquery on pozycje, so they must be removed before the rows
		// below are deleted; after that they could no longer be matched.
		if (doc.mIdSgt != 0) {
			mPozycjaPartiaDao.deleteAll(doc.mTypDok, doc.mIdSgt, db);
		}
		db.delete("pozycje", "dokpoz_dokument_typ=? AND dokpoz_dokument_id=?", new String[] {
				String.valueOf(doc.mTypDok), String.valueOf(doc.mIdSgt) });
		for (PozycjaDokumentu pd : doc.GetPozycje()) {
			// Each item takes the document's id and type, so its row is stored under the document
			// it was saved with.
			pd.mDokIdSgt = doc.mIdSgt;
			pd.mDokTyp = doc.mTypDok;
			// The new row id becomes the item's pid and the key under which its batches are
			// stored.
			pd.mPid = (int) db.insertWithOnConflict("pozycje", null, GetAllContentValues(pd), SQLiteDatabase.CONFLICT_NONE);
			if (!pd.getBatchList().isEmpty()) {
				mPozycjaPartiaDao.insertAll(pd.mPid, pd.getBatchList(), db);
			}
		}
	}

	/** @deprecated wersja bez PARTIA */
	@Deprecated
	private ContentValues GetAllContentValuesConv(PozycjaDokumentu pd)
	{
		ContentValues values = new ContentValues();
		values.put("dokpoz_dokument_typ", pd.mDokTyp);
		values.put("dokpoz_dokument_id", pd.mDokIdSgt);
		if (pd.mIdSgt > 0) {
			values.put("dokpoz_id", pd.mIdSgt);
		} else {
			values.putNull("dokpoz_id");
		}
		values.put("dokpoz_cena", pd.getCena().doubleValue());
		values.put("dokpoz_ilosc_sgt", pd.mIloscSgt.doubleValue());
		values.put("dokpoz_ilosc_skan", pd.getIloscSkan().doubleValue());
		values.put("dokpoz_towar_id", pd.mIdTowaru);
		values.put("dokpoz_nazwa", pd.mNazwa);
		values.put("dokpoz_vat_id", pd.mVatId);
		values.put("dokpoz_serial_nr", pd.mSerialNumber);
		values.put("dokpoz_jm_sgt", pd.mJm);
		values.put("dokpoz_jm_skan", pd.mJmSkan);
		values.put("dokpoz_pole1", pd.mPozycjaPole1);
		values.put("dokpoz_opis", pd.mDescription);
		return values;
	}

	/** @deprecated wersja bez PARTIA */
	@Deprecated
	public void savePositionsConv(AbsDocument doc, SQLiteDatabase db) {
		if (doc.mIdSgt != 0) {
			mPozycjaPartiaDao.deleteAll(doc.mTypDok, doc.mIdSgt, db);
		}
		db.delete("pozycje", "dokpoz_dokument_typ=? AND dokpoz_dokument_id=?", new String[] {
				String.valueOf(doc.mTypDok), String.valueOf(doc.mIdSgt) });
		for (PozycjaDokumentu pd : doc.GetPozycje()) {
			// Unlike savePositions, each item keeps its own mDokTyp and no batches are written.
			pd.mDokIdSgt = doc.mIdSgt;
			pd.mPid = (int) db.insertWithOnConflict("pozycje", null, GetAllContentValuesConv(pd), SQLiteDatabase.CONFLICT_NONE);
		}
	}

	public ArrayList<PozycjaDokumentu> findByDocument(AbsDocument document, SQLiteDatabase db) {
		// Filters on both document type and id; the columns come back in the order of
		// getAllColumnsWithMasterEan.
		Cursor cursor = db.query("pozycje" + FROM.TOWARY + FROM.JM_DODATKOWE, getAllColumnsWithMasterEan(),
				"dokpoz_dokument_typ=? AND dokpoz_dokument_id=?", new String[] { String.valueOf(document.mTypDok), String.valueOf(document.mIdSgt) },
				null, null, null);                                                             // TODO orderby
		ArrayList<PozycjaDokumentu> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			int pid = cursor.getInt(0);
			int typ = cursor.getInt(1);
			int idDokumentu = cursor.getInt(2);
			int idPozycji = cursor.getInt(3);
			int idTowaru = cursor.getInt(4);
			double cena = cursor.getDouble(5);
			double iloscSgt = cursor.getDouble(6);
			double iloscSkan = cursor.getDouble(7);
			String nazwa = cursor.getString(8);
			String ean = cursor.getString(9);
			int idVat = cursor.getInt(10);
			String serialNumber = cursor.getString(11);
			String jmSgt = cursor.getString(12);
			String jmSkan = cursor.getString(13);
			String pozycjaPole1 = cursor.getString(14);
			String desc = cursor.getString(15);
			double przelicznikSgt = cursor.getDouble(16);
			double przelicznikSkan = cursor.getDouble(17);
			String symbol = cursor.getString(18);
			String pole1 = cursor.getString(19);
			String pole2 = cursor.getString(20);
			String pole3 = cursor.getString(21);
			String pole4 = cursor.getString(22);
			String jmTowaru = cursor.getString(23);
            int rodzaj = cursor.getInt(24);
            int partiaCount = cursor.getInt(25);
			// jm_dodatkowe.jmd_przelicznik moze byc nullem
			if (przelicznikSgt == 0) {
				przelicznikSgt = 1.0;
			}
			if (przelicznikSkan == 0) {
				przelicznikSkan = 1.0;
			}
			// Batches are queried only when the stored dokpoz_liczba_sn is positive; otherwise the
			// item gets an empty list.
			List<PozycjaPartia> list = partiaCount > 0 ? mPozycjaPartiaDao.get(pid, db) : new ArrayList<>();
			PozycjaDokumentu poz = new PozycjaDokumentu(pid, typ, idDokumentu, idPozycji, idTowaru, cena,
					iloscSgt, iloscSkan, nazwa, ean, idVat, serialNumber, jmSgt,
					jmSkan, pozycjaPole1, desc, przelicznikSgt, przelicznikSkan,
					symbol, pole1, pole2, pole3, pole4, jmTowaru, rodzaj, list);
			result.add(poz);
		}
		cursor.close();
		return result;
	}

	/** @deprecated wersja bez PARTIA */
	@Deprecated
	public ArrayList<PozycjaDokumentu> findByDocumentOld(AbsDocument document, SQLiteDatabase db) {
		// Matches on document id alone, so rows of other document types that share the id are
		// included. The type comes from the document passed in, the kind is set to 0 and the batch
		// list is left empty.
		Cursor cursor = db.query("pozycje" + FROM.TOWARY + FROM.JM_DODATKOWE, getAllColumnsWithMasterEanOld(),
				"dokpoz_dokument_id=?", new String[] { String.valueOf(document.mIdSgt) }, null, null, null);                                                             // TODO orderby
		ArrayList<PozycjaDokumentu> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			PozycjaDokumentu poz = new PozycjaDokumentu(cursor.getInt(0), document.mTypDok, cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6),
					cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
					cursor.getDouble(15) != 0 ? cursor.getDouble(15) : 1.0, cursor.getDouble(16) != 0 ? cursor.getDouble(16) : 1.0,
					cursor.getString(17),cursor.getString(18), cursor.getString(19), cursor.getString(20),
					cursor.getString(21), cursor.getString(22), 0, new ArrayList<PozycjaPartia>());
			result.add(poz);
		}
		cursor.close();
		return result;
	}

	/**
	 * Rewrites a document's items from protobuf data, reusing one compiled REPLACE statement for
	 * every row. Existing rows are deleted only when docId is non-zero. Each inserted row id is
	 * then used to store that item's batches.
	 */
	public void Save(int typDok, long docId, List<DokumentyProto.Dokumenty.Dokument.Pozycja> list, SQLiteDatabase db)
	{
		SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
		if (docId != 0) {
			db.delete("pozycje", "dokpoz_dokument_typ=? AND dokpoz_dokument_id=?", new String[] {
					String.valueOf(typDok), String.valueOf(docId) });
		}
		for (DokumentyProto.Dokumenty.Dokument.Pozycja pozycja : list) {
			stmt.bindLong(1, docId);
			stmt.bindLong(2, typDok);
			// As in GetAllContentValues, an id of zero or below is stored as NULL.
			if (pozycja.getIdPozycji() > 0) {
				stmt.bindLong(3, pozycja.getIdPozycji());
			} else {
				stmt.bindNull(3);
			}
			stmt.bindLong(4, pozycja.getIdTowaru());
			stmt.bindDouble(5, pozycja.getCena());
			stmt.bindDouble(6, pozycja.getIloscSu());
			stmt.bindDouble(7, pozycja.getIloscTerm());
			stmt.bindString(8, pozycja.getNazwa());
			stmt.bindLong(9, pozycja.getIdVat());
			stmt.bindString(10, pozycja.getSn());
			// The same unit is written to both the document unit column and the scanned unit
			// column.
			stmt.bindString(11, pozycja.getJm());
			stmt.bindString(12, pozycja.getJm());
			stmt.bindString(13, pozycja.getPole1());
			stmt.bindString(14, pozycja.getOpis().replace("\r\n", "\n"));		// TODO mozna by testowac tyle samo zakonczen linii
			// The batch count lets findByDocument decide whether to load batches for this row.
			stmt.bindLong(15, pozycja.getPartieCount());
			long pid = stmt.executeInsert();
			// saveProto first clears any batches already stored under this pid, then inserts the
			// protobuf ones.
			mPozycjaPartiaDao.saveProto(pid, pozycja.getPartieList(), db);
		}
		stmt.close();
	}

	public boolean positionExistsOnDocument(long docId, long idTowaru, SQLiteDatabase db)
	{
	    // Counts on document id and product id only, whatever the document type.
	    String query = "SELECT COUNT(*) FROM pozycje WHERE dokpoz_dokument_id=? AND dokpoz_towar_id=?";
	    return CursorUtils.simpleQueryForInt(db, query, new String[] { String.valueOf(docId), String.valueOf(idTowaru) }) > 0;
	}

	public ArrayList<PozycjaDokumentu> FindByStock(int idMagazynu, SQLiteDatabase db)
	{
		// Builds one template item per stocked product. The stock level goes into the document
		// quantity, and the base unit fills all three unit fields with factors of 1.0. Ids, price
		// and scanned quantity are zero.
		Cursor cursor = db.rawQuery(QUERY_FIND_BY_STOCK, new String[] { String.valueOf(idMagazynu) });
		ArrayList<PozycjaDokumentu> result = new ArrayList<>(cursor.getCount());
		int index = 0;
		while (cursor.moveToNext())
		{
			String jmTowaru = cursor.getString(4);		// JM towaru, reszta uz equalizowana
			PozycjaDokumentu doc = new PozycjaDokumentu(0, 0,
					0, 0, cursor.getInt(0),
					0, cursor.getDouble(3), 0,
					cursor.getString(2), cursor.getString(1),
					0, "", jmTowaru, jmTowaru, "", "", 1.0, 1.0,
					cursor.getString(5),cursor.getString(6),cursor.getString(7), cursor.getString(8),
					cursor.getString(9), jmTowaru, cursor.getInt(10), new ArrayList<PozycjaPartia>());
			// index always equals the list size here, so this appends.
			result.add(index, doc);
			index++;
		}
		cursor.close();
		return result;
	}

    public int getPositionCount(int typDokumentu, long idDokumentu, SQLiteDatabase db)
    {
        return CursorUtils.simpleQueryForInt(db, "SELECT COUNT(*) FROM pozycje WHERE dokpoz_dokument_typ=? AND dokpoz_dokument_id=?",
                new String[] { String.valueOf(typDokumentu), String.valueOf(idDokumentu)  });
    }

	public void deleteByPid(int pid, SQLiteDatabase db)
	{
		// The batches are deleted first, keyed by the item's pid, and then the item row.
		mPozycjaPartiaDao.deleteByPositionPid(pid, db);
		db.execSQL(QUERY_DELETE_BY_PID, new String[] { String.valueOf(pid) });
	}

	public void setOnliestUomAndQuantitySum(AbsDocument doc, SQLiteDatabase db)
	{
		// Sums the non-zero scanned quantities of one document, grouped by scanned unit.
		Cursor cur = db.rawQuery("SELECT dokpoz_jm_skan,SUM(dokpoz_ilosc_skan)"
				+ "FROM pozycje WHERE dokpoz_dokument_typ=?AND dokpoz_dokument_id=?"
				+ "AND dokpoz_ilosc_skan<>0 GROUP BY dokpoz_jm_skan", new String[] {
				String.valueOf(doc.mTypDok), String.valueOf(doc.mIdSgt)});
		// Example: rows (szt, 2) and (szt, 3) form one group, so the document gets "szt" and 5.
		// Adding a row (kg, 1) makes two groups, and nothing is set. With no non-zero rows,
		// moveToFirst fails and nothing is set either.
		if (cur.moveToFirst() && cur.isLast())											// isLast jest realizacja HAVING COUNT(*)=1
			doc.setOnliestUomAndQuantitySum(cur.getString(0), BigDecimal.valueOf(cur.getDouble(1)));
		cur.close();
	}

	public void initializeTargetQuanityOnServices(int typDok, int idDoc, SQLiteDatabase db)
	{
		// For rows with no product (id 0), or whose product has tow_rodzaj 2, copies the document
		// quantity and unit into the scanned quantity and unit, limited to one document.
		Cursor cur = db.rawQuery("UPDATE pozycje SET dokpoz_ilosc_skan=dokpoz_ilosc_sgt,dokpoz_jm_skan=dokpoz_jm_sgt"		// TODO ponizszy mechanizm powinien sie znajdowac w towarach
				+ " WHERE dokpoz_dokument_typ=?AND dokpoz_dokument_id=?AND(dokpoz_towar_id=0 OR dokpoz_towar_id"
				+ " IN(SELECT tow_id FROM towary WHERE tow_rodzaj=2))", new String[] {
				String.valueOf(typDok), String.valueOf(idDoc) });
		// rawQuery does not run the statement until the cursor is stepped, so this moveToNext is
		// what performs the UPDATE.
		cur.moveToNext();
		cur.close();
	}
}
