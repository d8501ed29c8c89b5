/*
 * Reads and writes warehouse document rows in the SQLite "dokumenty" table, along with their
 * positions through PozycjaDao and their extra fields in "pola_dodatkowe_dokumentu". Reads join
 * the partner table, and getInstance turns each row into a Dokument, reading columns by their
 * index in S_COLUMNS. Locally created documents get negative ids counting down from -2. Documents
 * imported from protobuf messages keep the ids they arrive with and are written with REPLACE. Most
 * public methods take the database from the caller, so transactions are the caller's concern;
 * findByTypeAndUser opens the database itself through DbHelper.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.ConversionUtils;

public class DokumentDao extends BaseDocumentDao
{

    public static final String TAG = DokumentDao.class.getSimpleName();

	private static final String DOKUMENT_JOIN_KONTRAHENT = "dokumenty"
			+ " LEFT JOIN kontrahenci ON dok_kontrahent_id = kon_id";
	/**
	 * The order matches the indexes read in getInstance, so adding or moving a column means
	 * changing both. The kon_ columns come from the LEFT JOIN and are null for documents without a
	 * partner.
	 */
	private String[] S_COLUMNS = new String[] { "dok_id", "dok_typ",
			"dok_kontrahent_id", "dok_odbiorca_id", "dok_mag_id",
			"dok_mag_docelowy_id", "dok_status", "dok_nazwa",
			"dok_data_wystawienia", "dok_data_magazynowa", "dok_referencja",
			"kon_nazwa", "kon_nip", "dok_uwagi", "dok_uzytkownik",
			"dok_data_zmiany", "kon_symbol", "dok_montaz_kompletu",
			"dok_id_dokumentu_powiazanego", "dok_kompletacja", "dok_tylko_do_odczytu" };

	private Context mContext;
	private PozycjaDao mPozycjaDao;

	private static final String WHERE_ID_SGT = "dok_id=?";

	private static final String JOIN_DOC_POSITION = " INNER JOIN "
			+ "pozycje" + " ON dok_id = dokpoz_dokument_id";

	/**
	 * Builds the full row for an insert or an update, storing dates as epoch milliseconds and
	 * flags as 0 or 1. The id is passed separately so that a fresh id can be used before it is
	 * written back to the document. mDataZmiany must be non-null here.
	 */
	private ContentValues GetAllContentValues(Dokument doc, int id) {
		ContentValues cv = new ContentValues();
		cv.put("dok_data_wystawienia",
				(doc.mDataWystawienia == null) ? null : doc.mDataWystawienia
						.getTime());
		cv.put("dok_data_magazynowa",
				(doc.mDataMagazynowa == null) ? null : doc.mDataMagazynowa
						.getTime());
		cv.put("dok_kontrahent_id", doc.mKontrahent);
		cv.put("dok_mag_docelowy_id", doc.mMagDocelowy);
		cv.put("dok_mag_id", doc.mMag);
		cv.put("dok_odbiorca_id", doc.mOdbiorca);
		cv.put("dok_id", id);
		cv.put("dok_status", doc.mStatus);
		cv.put("dok_nazwa", doc.mNazwa);
		cv.put("dok_typ", doc.mTypDok);
		cv.put("dok_referencja", doc.mReferencja);
		cv.put("dok_uwagi", doc.mUwagi);
		cv.put("dok_uzytkownik", doc.mUzytkownik);
		cv.put("dok_data_zmiany",
				doc.mDataZmiany.getTime());
		cv.put("dok_montaz_kompletu", doc.mMontazZestawu ? 1 : 0);
		// A linked id of 0 is stored as NULL, and getInstance maps NULL back to 0, so 0 means no
		// linked document in both directions.
		cv.put("dok_id_dokumentu_powiazanego",
				doc.mIdDokumentuPowiazanego != 0 ? doc.mIdDokumentuPowiazanego
						: null);
        cv.put("dok_kompletacja", doc.mKompletacja ? 1 : 0);
        cv.put("dok_tylko_do_odczytu", doc.isReadOnly() ? 1 : 0);
		return cv;
	}

	public DokumentDao(Context context) {
		mContext = context.getApplicationContext();
		mPozycjaDao = new PozycjaDao(mContext);
	}

	/**
	 * Removes the document, its positions and its extra fields. For a kit assembly document with a
	 * linked document, the linked document and its positions are deleted first. The returned count
	 * covers only the rows deleted for this document's own id.
	 */
	public int delete(Dokument doc, SQLiteDatabase db) {
		String[] values = new String[] { String.valueOf(doc.mIdSgt) };
		// jesli dokument posiada pelna postac, to usuwamy rowniez dokument
		// zwiazany z postacia normalna
		if (doc.mMontazZestawu && doc.mIdDokumentuPowiazanego != 0) {
			String[] valuesPostaciNormalnej = new String[] { String
					.valueOf(doc.mIdDokumentuPowiazanego) };
			db.delete("pozycje", "dokpoz_dokument_id=?",
					valuesPostaciNormalnej);
			db.delete("dokumenty", WHERE_ID_SGT,
					valuesPostaciNormalnej);
		}
		db.delete("pozycje", "dokpoz_dokument_id=?", values);
		// Extra fields are keyed by document type and id together, so the type must match the one
		// they were saved with.
		db.delete("pola_dodatkowe_dokumentu", "pdd_typ_dok=? AND pdd_id_dok=?", 
				new String[]{String.valueOf(doc.mTypDok), String.valueOf(doc.mIdSgt)});
		return db.delete("dokumenty", WHERE_ID_SGT, values);
	}

	/**
	 * Reads the cursor by position in S_COLUMNS order. The three dates are built from epoch
	 * milliseconds, and columns 17, 19 and 20 are read as 0/1 flags.
	 */
	private Dokument getInstance(Cursor c) {
		return new Dokument(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3),
				c.getInt(4), c.getInt(5), c.getInt(6), c.getString(7), new Date(
						c.getLong(8)), new Date(c.getLong(9)), c.getString(10),
				c.getString(11), c.getString(12), c.getString(13),
				c.getString(14), new Date(c.getLong(15)), c.getString(16),
				c.getInt(17) != 0, c.isNull(18) ? 0 : c.getInt(18),          //isNull sprawdza czy polu jest podlaczone jakies ID dokumentu
				c.getInt(19) != 0, c.getInt(20) != 0);
	}

	/**
	 * Returns only the first matching document, or null when the partner has none. Positions and
	 * extra fields are not loaded.
	 */
	public Dokument findByPartner(int idKontrahenta, SQLiteDatabase db) {
		Cursor c = db.query(true, DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS,
				"dok_kontrahent_id =?",
				new String[] { String.valueOf(idKontrahenta) }, null, null,
				null, null);

		Dokument doc = c.moveToFirst() ? getInstance(c) : null;
		c.close();
		return doc;
	}

	/**
	 * Unlike the other finders, this one also fills in positions and extra fields, so the returned
	 * document is complete. It returns null when the id is absent.
	 */
	public Dokument findByIdSgtRecursive(int idSgt, SQLiteDatabase db) {
		Cursor c = db.query(true, DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS,
				WHERE_ID_SGT,
				new String[] { String.valueOf(idSgt) }, null, null, null, null);
		Dokument doc = null;
		if (c.moveToFirst()) {
			doc = getInstance(c);
			doc.SetPozycje(mPozycjaDao.findByDocument(doc));
			doc.setPolaDodatkowe(getExtraFieldsValues(doc, db));
		}
		c.close();
		return doc;
	}

	/**
	 * The inner join on positions yields one row per matching position. Only the first row is
	 * used, and with no ORDER BY, SQLite decides which document that is.
	 */
	public Dokument findByArticle(int idTowar, SQLiteDatabase db) {
		Cursor c = db.query(true, DOKUMENT_JOIN_KONTRAHENT
				+ JOIN_DOC_POSITION, S_COLUMNS, "dokpoz_towar_id =?",
				new String[] { String.valueOf(idTowar) }, null, null, null,
				null);
		Dokument doc = c.moveToFirst() ? getInstance(c) : null;
		c.close();
		return doc;
	}

	/**
	 * Lists a user's documents of one type, sorted by name, with isPostacHandlowa selecting rows
	 * by dok_montaz_kompletu. Each entry gets a position count instead of its positions.
	 */
	public LinkedList<Dokument> findByTypeAndUser(int nrTypu, String uzytkownik, 
			boolean isPostacHandlowa) {
		SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
		Cursor c = db.query(DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS,
				"dok_typ=? AND dok_uzytkownik=? AND dok_montaz_kompletu=?", 
				new String[] { Integer.toString(nrTypu), uzytkownik,
						Integer.toString(isPostacHandlowa ? 1 : 0) }, null, null,
				"dok_nazwa");
		LinkedList<Dokument> list = new LinkedList<Dokument>();

		while (c.moveToNext()) {
			Dokument dokument = getInstance(c);
			dokument.setPositionCount(mPozycjaDao.getPositionCount(dokument.mIdSgt));
			dokument.setPolaDodatkowe(getExtraFieldsValues(dokument, db));
			list.add(dokument);
		}
		c.close();
		return list;
	}

	/**
	 * Saves the header and then its positions along one of three paths. An id that already exists
	 * is updated with a fresh change date. Id 0 gets a new negative id, which is written back to
	 * the document. Any other id not yet in the table is inserted as given, keeping its current
	 * change date. Null documents and documents of type -25 are ignored.
	 */
	public void save(Dokument dokument, SQLiteDatabase db) {
		if (dokument == null || dokument.mTypDok == -25) {
			return;
		}

		
		if (dokument.mIdSgt != 0 && documentExists(dokument.mIdSgt, db)) {
			dokument.mDataZmiany = Utilities.getCurrentDate();
			db.update("dokumenty",
					GetAllContentValues(dokument, dokument.mIdSgt),
                    WHERE_ID_SGT, new String[] { String.valueOf(dokument.mIdSgt) });
		}
		else if (dokument.mIdSgt == 0) {
			dokument.mDataZmiany = Utilities.getCurrentDate();
			int newDocumentId = (int) getIdForNewDocument(db); 
			db.insertWithOnConflict("dokumenty", null,
					GetAllContentValues(dokument, newDocumentId),
					SQLiteDatabase.CONFLICT_NONE);
			dokument.mIdSgt = newDocumentId;
            SettingsProvider.incrementLastLocalDocumentNr(mContext);

            // For a new kit assembly document, this makes its linked document point back at the
            // new id, so the two rows reference each other.
            if (dokument.mIdDokumentuPowiazanego != 0 && dokument.mMontazZestawu) {
                //update foreign key in postac normalna document
                db.execSQL("UPDATE "
                		+ "dokumenty" + " SET dok_id_dokumentu_powiazanego=? WHERE dok_id=?", 
                			new String[]{String.valueOf(dokument.mIdSgt), String.valueOf(dokument.mIdDokumentuPowiazanego)});
            }
		} else {
			db.insertWithOnConflict("dokumenty", null,
					GetAllContentValues(dokument, dokument.mIdSgt),
					SQLiteDatabase.CONFLICT_NONE);
		}
		mPozycjaDao.savePositions(dokument, db);
	}

	/**
	 * Used by save to tell an update apart from the insert of a document that already carries an
	 * id.
	 */
	private boolean documentExists(int idDocument, SQLiteDatabase db) {
		Cursor c = db.query("dokumenty",
				new String[] { "dok_id" }, WHERE_ID_SGT,
				new String[] { String.valueOf(idDocument) }, null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

    /**
     * Method returns new id for object being saved. New Ids are created using the below query:<br/>
	 * <p/>SELECT (CASE<br/>
     * WHEN MIN(dok_id) > 0 OR COUNT(*) == 0 THEN -2<br/>
     * ELSE MIN(dok_id) - 1<br/>
     * END)<br/>
     * FROM dokumenty<br/>
     */
    private long getIdForNewDocument(SQLiteDatabase db) {
        // The CASE keeps new ids negative and descending. For example, a MIN of 5 or an empty
        // table gives -2, a MIN of -2 gives -3, and a MIN of 0 gives -1.
        final String query = "SELECT (CASE WHEN MIN(dok_id) > 0 OR COUNT(*) == 0 THEN -2 "
                + "ELSE MIN(dok_id) - 1 END) FROM " + "dokumenty";
        SQLiteStatement stm = db.compileStatement(query);
        long id = (int) stm.simpleQueryForLong();
        stm.close();
        return id;
    }

	/**
	 * Counts the same rows findByTypeAndUser returns, using the same three filters, without
	 * loading them.
	 */
	public int getCount(int typDok, String uzytkownik, boolean isPostaćHandlowa, SQLiteDatabase db) {
        SQLiteStatement stm = db
                .compileStatement("SELECT COUNT(*) FROM "
                        + "dokumenty"
                        + " WHERE dok_typ=?"
                        + " AND dok_uzytkownik=?"
                        + " AND dok_montaz_kompletu=?");
        stm.bindLong(1, typDok);
        stm.bindString(2, uzytkownik);
        stm.bindLong(3, isPostaćHandlowa ? 1 : 0);
        int count = (int) stm.simpleQueryForLong();
        stm.close();
        return count;
	}

	/**
	 * Imports documents from protobuf messages through one compiled REPLACE statement. A row with
	 * the same dok_id is replaced as a whole, and any column not listed takes its table default.
	 * Documents of type -25 are skipped, and dok_kompletacja is always set to 1.
	 */
	public void save(DokumentyProto.Dokumenty.Dokument[] dokumenty,
			String uzytkownik, SQLiteDatabase db) throws DaoException {
		String query = "REPLACE INTO "
				+ "dokumenty"
				+ " (dok_id, dok_typ, dok_mag_id, dok_mag_docelowy_id, dok_kontrahent_id, "
				+ "dok_nazwa, dok_uwagi, dok_data_wystawienia, dok_referencja, dok_uzytkownik, dok_kompletacja, dok_tylko_do_odczytu) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
		SQLiteStatement stm = db.compileStatement(query);
		for (DokumentyProto.Dokumenty.Dokument d : dokumenty) {
            if (d.typDokumentu == -25) {
                continue;
            }
            // The read-only flag is taken from the original type before -44 is rewritten to -4, so
            // the rewrite does not change it.
            int dokRo = DbContract.isDocumentTypeReadOnly(d.typDokumentu) ? 1 : 0;
            if (d.typDokumentu == -44) {
                d.typDokumentu = -4;
            }
			stm.bindLong(1, d.idDokumentu);
			stm.bindLong(2, d.typDokumentu);
			stm.bindLong(3, d.idMag);
			stm.bindLong(4, d.idMagDocel);
			stm.bindLong(5, d.idKontrahenta);
			stm.bindString(6, d.numerDokumentu);
			stm.bindString(7, d.uwagi);
			// A bad date closes the statement and throws. Documents already written in this loop
			// stay unless the caller rolls back its transaction.
			try {
				stm.bindLong(8, ConversionUtils.getDateFromString(d.data)
						.getTime());
			} catch (ParseException e) {
				stm.close();
				throw new DaoException(DaoException.ErrorType.PARSE_ERROR,
						mContext.getString(R.string.incorrect_date_format,
								d.data), 0);
			}
			stm.bindString(9, d.nrPowiazany);
			stm.bindString(10, uzytkownik);
			stm.bindLong(11, 1);
			stm.bindLong(12, dokRo);
            stm.executeInsert();
			// Positions and extra fields are saved after the header, and the extra fields use the
			// rewritten type.
			mPozycjaDao.Save(d.idDokumentu, d.pozycje, db);
            saveExtraFields(d.typDokumentu, d.idDokumentu, d.polaWlasne, db);
		}
		stm.close();
	}

    /**
     * Returns the distinct extra field names used by a user's documents of one type, sorted by
     * name. The join matches on both document id and type.
     */
    public ArrayList<String> getExtraFieldList(int nrTypu, String uzytkownik, SQLiteDatabase db) {
		Cursor cursor = db.query(
                "dokumenty" + " JOIN " + "pola_dodatkowe_dokumentu"
                    + " ON pdd_id_dok = dok_id AND pdd_typ_dok = dok_typ",
                new String[] { "DISTINCT pdd_nazwa" },
				"dok_uzytkownik=? AND dok_typ=?",
				new String[] { uzytkownik, String.valueOf(nrTypu) }, null, null, "pdd_nazwa");

		ArrayList<String> list = new ArrayList<String>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
    }
}
