/*
 * Stores and reads document positions in the pozycje table. Positions come in two ways:
 * savePositions rewrites a Dokument's positions and writes the new row ids back into them, and
 * Save writes received protobuf Pozycja arrays through REPLACE. findByDocument reads positions
 * back joined with product data and with two aliases of jm_dodatkowe, so each position carries its
 * unit conversion ratios. The local _id assigned on insert is the pid that deleteByPid later
 * takes.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto.Dokumenty.Dokument.Pozycja;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.CursorUtils;

public class PozycjaDao {


	public static final String TAG = PozycjaDao.class.getSimpleName();


	/**
	 * Always the application context, so the DAO does not keep a shorter-lived context alive; used
	 * to reach the shared DbHelper.
	 */
	private Context mContext;

	/**
	 * Alias of jm_dodatkowe matched to the scanned unit (dokpoz_jm_skan); jmdod1 below is matched
	 * to the document unit (dokpoz_jm_sgt).
	 */
	private static final String S_TABL_JM_DOD_SKAN = "jmdod2";

	private static final String S_TABL_JM_DOD_SGT = "jmdod1";

	private static final String S_COL_NAZWA_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_nazwa";
	private static final String S_COL_TOWAR_ID_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_towar_id";
	private static final String S_COL_PRZELICZNIK_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_przelicznik";
	private static final String S_COL_NAZWA_SGT = S_TABL_JM_DOD_SGT + ".jmd_nazwa";
	private static final String S_COL_TOWAR_ID_SGT = S_TABL_JM_DOD_SGT + ".jmd_towar_id";
	private static final String S_COL_PRZELICZNIK_SGT = S_TABL_JM_DOD_SGT + ".jmd_przelicznik";

	/**
	 * Join fragments appended to the table name in findByDocument; being LEFT JOINs, they still
	 * return a position that has no product or extra-unit row, with those columns NULL.
	 */
	private interface FROM {
		String TOWARY = " LEFT JOIN towary ON dokpoz_towar_id = tow_id";
		
		/**
		 * jm_dodatkowe is joined twice because a position can use one unit in the document and
		 * another when scanned; each alias matches on both product id and unit name.
		 */
		String JM_DODATKOWE = " LEFT JOIN jm_dodatkowe AS " + S_TABL_JM_DOD_SGT + " ON dokpoz_towar_id = " + S_COL_TOWAR_ID_SGT + " AND dokpoz_jm_sgt = " + S_COL_NAZWA_SGT + " LEFT JOIN jm_dodatkowe AS " + S_TABL_JM_DOD_SKAN + " ON dokpoz_towar_id = " +S_COL_TOWAR_ID_SKAN + " AND dokpoz_jm_skan = " + S_COL_NAZWA_SKAN;	
	}

	public PozycjaDao(Context aContext) {
		this.mContext = aContext.getApplicationContext();
	}

	/**
	 * Used by Save; REPLACE deletes any row conflicting on a unique key and inserts the new one
	 * instead of failing.
	 */
	private static final String QUERY_REPLACE = "REPLACE INTO pozycje (dokpoz_dokument_id"
			+ ", dokpoz_id, dokpoz_towar_id, dokpoz_cena, "
			+ "dokpoz_ilosc_sgt, dokpoz_ilosc_skan, dokpoz_nazwa, "
			+ "dokpoz_vat_id, dokpoz_serial_nr, dokpoz_jm_sgt, "
			+ "dokpoz_jm_skan,dokpoz_pole1,dokpoz_opis) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	
	
	/**
	 * Pobiera wartości z obiektu PozycjaDokumentu, niezależnie od tego czy
	 * pozycja ma ustalone pid czy nie do wartości ContentValues
	 */
	private ContentValues GetAllContentValues(PozycjaDokumentu aPozycja){
		ContentValues cv = new ContentValues();
		
		cv.put("dokpoz_dokument_id", aPozycja.mDokIdSgt);
		// Ids of 0 or less mean none is assigned yet, so the column is stored as NULL.
		if (aPozycja.mIdSgt > 0){
			cv.put("dokpoz_id", aPozycja.mIdSgt);
		} else {
			cv.putNull("dokpoz_id");
		}
			
		cv.put("dokpoz_cena", aPozycja.getCena());
		cv.put("dokpoz_ilosc_sgt", aPozycja.mIloscSgt);
		cv.put("dokpoz_ilosc_skan", aPozycja.getIloscSkan());
		
		cv.put("dokpoz_towar_id", aPozycja.mIdTowaru);
		cv.put("dokpoz_nazwa", aPozycja.mNazwa);
		cv.put("dokpoz_vat_id", aPozycja.mVatId);
		cv.put("dokpoz_serial_nr", aPozycja.mSerialNumber);
		cv.put("dokpoz_jm_sgt", aPozycja.mJm);
		cv.put("dokpoz_jm_skan", aPozycja.mJmSkan);
		
		cv.put("dokpoz_pole1", aPozycja.mPozycjaPole1);
		cv.put("dokpoz_opis", aPozycja.mDescription);
		
		
		return cv;
	}

	/**
	 * Runs on the caller's handle, so the caller controls any transaction; existing rows are
	 * deleted first, then every position is inserted anew.
	 */
	public void savePositions(Dokument aDocument,SQLiteDatabase aDb) {
		// A document id of 0 skips the delete, but positions are still inserted with document id
		// 0.
		if (aDocument.mIdSgt != 0){
			aDb.delete("pozycje", "dokpoz_dokument_id=?", new String[]{String.valueOf(aDocument.mIdSgt)}); //usuń wszystkie pozycje aby zastąpic je nowymi
		}
		
		
		for (PozycjaDokumentu pozycjaDokumentu : aDocument.GetPozycje()){
			pozycjaDokumentu.mDokIdSgt = aDocument.mIdSgt;
			
			// The returned rowid, or -1 on failure, is narrowed to int and becomes the position's
			// pid.
			long lPid = aDb.insertWithOnConflict("pozycje", null, GetAllContentValues(pozycjaDokumentu), SQLiteDatabase.CONFLICT_NONE);
			pozycjaDokumentu.mPid = (int) lPid;
		}
		
	}

	
	/**
	 * Pobiera pozycje dokumentu wraz z danymi towaru i przelicznikami jednostek dodatkowych.
	 */
	public ArrayList<PozycjaDokumentu> findByDocument(Dokument aDokument) {
		SQLiteDatabase lDb = DbHelper.getInstance(mContext).getWritableDatabase();
		
		// The columns' order from getAllColumnsWithMasterEan fixes the indexes read below.
		Cursor cursor = lDb.query("pozycje" + FROM.TOWARY + FROM.JM_DODATKOWE, getAllColumnsWithMasterEan(), "dokpoz_dokument_id=?", new String[] { String.valueOf(aDokument.mIdSgt) }, null, null, null);
		PozycjaDokumentu p;
		ArrayList<PozycjaDokumentu> pozycje = new ArrayList<PozycjaDokumentu>();
		while (cursor.moveToNext()) {
			// Indexes 15 and 16 are the ratios from the two aliases; an unmatched join gives NULL,
			// which reads as 0 and is then treated like a stored 0.
			double przelicznikSgt = cursor.getDouble(15);
			double przelicznikSkan = cursor.getDouble(16);
			p = new PozycjaDokumentu(cursor.getInt(0),//pid
									 cursor.getInt(1),//idDokument
									 cursor.getInt(2),//idSgt
									 cursor.getInt(3),//idTowaru
									 cursor.getDouble(4),//cena
									 cursor.getDouble(5),//ilosc sgt
									 cursor.getDouble(6),//ilosc skan
									 cursor.getString(7),//nazwa
									 cursor.getString(8),//ean								 
									 cursor.getInt(9),//vat id
									 cursor.getString(10),//numer serial
									 cursor.getString(11),//jm sgt
									 cursor.getString(12),//jm skan
									 cursor.getString(13),//pole1 pozycji
									 cursor.getString(14),//opis pozycji
									 przelicznikSgt == 0 ? 1 : przelicznikSgt,//przelicznik sgt jm, jesli brak przelicznika, to ustawia na 1
									 przelicznikSkan == 0 ? 1 : przelicznikSkan,//przelicznik jm skaner
									 cursor.getString(17),//symbol towaru
									 cursor.getString(18),//pole1 pelne
									 cursor.getString(19),//pole2
									 cursor.getString(20),//pole3
									 cursor.getString(21));//pole4
									 
			pozycje.add(p);
		}
		cursor.close();
		
		return pozycje;
	}
	
	
	/**
	 * Order must match the indexes in findByDocument; _id is table-qualified and the ratios
	 * alias-qualified so each name resolves to one joined table.
	 */
	private String[] getAllColumnsWithMasterEan(){
		return new String[] {"pozycje._id",
				"dokpoz_dokument_id",
				"dokpoz_id",
				"dokpoz_towar_id",
				"dokpoz_cena",
				"dokpoz_ilosc_sgt",
				"dokpoz_ilosc_skan",
				"dokpoz_nazwa",
				"tow_ean",
				"dokpoz_vat_id",
				"dokpoz_serial_nr",
				"dokpoz_jm_sgt",
				"dokpoz_jm_skan",
				"dokpoz_pole1",
				"dokpoz_opis",
				S_COL_PRZELICZNIK_SGT,
				S_COL_PRZELICZNIK_SKAN,
				"tow_symbol",
				"tow_pole1",
				"tow_pole2",
				"tow_pole3",
				"tow_pole4"
				};
	}
	

	/**
	 * One compiled statement is reused for all rows, every parameter rebound before each
	 * executeInsert, and closed after the loop.
	 */
	public void Save(long aDocumentId,Pozycja[] aPozycje, SQLiteDatabase aDb) {
		SQLiteStatement stmt = aDb.compileStatement(QUERY_REPLACE);
		for (Pozycja pozycja : aPozycje) {
			stmt.bindLong(1, aDocumentId);
			// Same rule as GetAllContentValues: ids of 0 or less are stored as NULL.
			if (pozycja.idPozycji > 0){
				stmt.bindLong(2, pozycja.idPozycji);
			} else {
				stmt.bindNull(2);
			}
			
			stmt.bindLong(3, pozycja.idTowaru);
			stmt.bindDouble(4, pozycja.cena);
			stmt.bindDouble(5, pozycja.iloscSu);
			stmt.bindDouble(6, pozycja.iloscTerm);
			stmt.bindString(7, pozycja.nazwa);
			stmt.bindLong(8, pozycja.idVat);
			stmt.bindString(9, pozycja.sn);
			stmt.bindString(10, pozycja.jm);
			stmt.bindString(11, pozycja.jm);
			stmt.bindString(12, pozycja.pole1);
			stmt.bindString(13, pozycja.opis);

			stmt.executeInsert();
		}
		stmt.close();
	}

	public int getPositionCount(long aDocumentId) {
		SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
		
		return CursorUtils.simpleQueryForInt(db, "SELECT COUNT(*) FROM pozycje WHERE dokpoz_dokument_id=?",
				new String[] { String.valueOf(aDocumentId) });
	}

	private static final String QUERY_DELETE_BY_PID = "DELETE FROM pozycje WHERE _id = ?";

	/**
	 * pid is the local pozycje._id, the first value read in findByDocument, not dokpoz_id.
	 */
	public void deleteByPid(int pid,SQLiteDatabase aDB) {

		aDB.execSQL(QUERY_DELETE_BY_PID, new String[] { String.valueOf(pid) });
	}
	

}
