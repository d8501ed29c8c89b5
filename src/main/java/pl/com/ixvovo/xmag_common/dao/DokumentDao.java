/*
 * Stores warehouse documents in the SQLite table dokumenty and reads them back as AbsDocument
 * objects, leaving positions to PozycjaDao and extra fields to the inherited extra-field helpers.
 * Reads go through getInstance, which maps a row selected in S_COLUMNS order from dokumenty joined
 * with kontrahenci into an AbsDocument. A local save either updates an existing non-deleted row,
 * inserts a new row under a fresh negative id, or replaces a row under the id the document already
 * has. Positions and extra fields are written after the document row. Documents downloaded as
 * protobuf messages are written with one reused REPLACE statement, and the Conv methods with
 * S_COLUMNS_OLD serve the older column layout.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class DokumentDao extends BaseDocumentDao {
    /**
     * Used only to load the localized message for a date parse error in the protobuf save.
     */
    private Context mContext;
    private PozycjaDao mPozycjaDao;
    /**
     * ERP variant passed to ErpConfig to map downloaded document types and to decide whether they
     * are read-only.
     */
    private final int mErpType;
    /**
     * LEFT JOIN keeps documents without a matching partner, and their kon_ columns then read as
     * null.
     */
    private static final String DOKUMENT_JOIN_KONTRAHENT = "dokumenty LEFT JOIN kontrahenci ON dok_kontrahent_id=kon_id";
    private static final String JOIN_DOC_POSITION = " INNER JOIN pozycje " +
            "ON dok_typ=dokpoz_dokument_typ AND dok_id=dokpoz_dokument_id";
    private static final String WHERE_ID_SGT = "dok_typ=? AND dok_id=?";

    public DokumentDao(Context context, int erpType) {
        super();
        // Holding the application context rather than the given one means this DAO does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();
        mPozycjaDao = new PozycjaDao();
        mErpType = erpType;
    }

    /**
     * The order matters: getInstance reads these columns by index, so a new column must be
     * appended at the end and read there.
     */
    private String[] S_COLUMNS = new String[]{"dok_id", "dok_typ", "dok_kontrahent_id",
            "dok_odbiorca_id", "dok_mag_id", "dok_mag_docelowy_id", "dok_status", "dok_nazwa",
            "dok_data_wystawienia", "dok_data1", "dok_referencja", "kon_nazwa", "kon_nip",
            "dok_uwagi", "dok_uzytkownik", "dok_data_zmiany", "kon_symbol",
            "dok_typ_dokumentu_powiazanego", "dok_id_dokumentu_powiazanego", "dok_kompletacja",
            "dok_tylko_do_odczytu", "dok_kategoria", "dok_usuniety", "dok_odbiorca"};

    //Stara wersja, do konwersji
    private String[] S_COLUMNS_OLD = new String[]{"dok_id", "dok_typ", "dok_kontrahent_id",
            "dok_odbiorca_id", "dok_mag_id", "dok_mag_docelowy_id", "dok_status", "dok_nazwa",
            "dok_data_wystawienia", "dok_data1", "dok_referencja", "kon_nazwa", "kon_nip",
            "dok_uwagi", "dok_uzytkownik", "dok_data_zmiany", "kon_symbol",
            "dok_typ_dokumentu_powiazanego", "dok_id_dokumentu_powiazanego", "dok_kompletacja",
            "dok_tylko_do_odczytu", "dok_kategoria"};

    /**
     * Builds the full row for dokumenty, with idWDokumentu as dok_id so the caller decides whether
     * the document's own id or a newly generated one is stored.
     */
    private ContentValues GetAllContentValues(AbsDocument doc, int idWDokumentu) {
        ContentValues v = new ContentValues();

        // A missing date is stored as 0, so getInstance later returns new Date(0) for it rather
        // than null.
        v.put("dok_data_wystawienia", doc.mDataWystawienia == null ? 0 : doc.mDataWystawienia.getTime());
        v.put("dok_data1", doc.mData1 != null ? doc.mData1.getTime() : 0);
        v.put("dok_kontrahent_id", doc.mKontrahent);
        v.put("dok_mag_docelowy_id", doc.mMagDocelowy);
        v.put("dok_mag_id", doc.mMag);
        v.put("dok_odbiorca_id", doc.mOdbiorcaId);
        v.put("dok_id", idWDokumentu);
        v.put("dok_status", doc.mStatus);
        v.put("dok_nazwa", doc.mNazwa);
        v.put("dok_typ", doc.mTypDok);
        v.put("dok_referencja", doc.mReferencja);
        v.put("dok_uwagi", doc.mUwagi);
        v.put("dok_uzytkownik", doc.mUzytkownik);
        // Precondition: mDataZmiany must be non-null, because it is dereferenced without a check.
        v.put("dok_data_zmiany", doc.mDataZmiany.getTime());
        v.put("dok_typ_dokumentu_powiazanego", doc.mTypDokumentuPowiazanego == 0 ? 0 : doc.mTypDokumentuPowiazanego);
        v.put("dok_id_dokumentu_powiazanego", doc.mIdDokumentuPowiazanego == 0 ? 0 : doc.mIdDokumentuPowiazanego);
        v.put("dok_kompletacja", doc.mKompletacja ? 1 : 0);
        v.put("dok_tylko_do_odczytu", doc.isReadOnly() ? 1 : 0);
        v.put("dok_kategoria", doc.mKategoria);
        // The boolean deletion flag is stored by SQLite as 1 or 0, which is what documentExists
        // and getCount compare against.
        v.put("dok_usuniety", doc.hasDeletionFlag());
        v.put("dok_odbiorca", doc.mOdbiorca);

        return v;
    }


    /**
     * Deletes the document's positions and extra fields first, then the document row itself, and
     * returns how many dokumenty rows were removed, so 0 means nothing matched.
     */
    public int delete(int typDokumentu, int idSgt, SQLiteDatabase db) {
        String[] whereArgs = new String[]{String.valueOf(typDokumentu), String.valueOf(idSgt)};
        db.delete("pozycje", "dokpoz_dokument_typ=? AND dokpoz_dokument_id=?", whereArgs);
        db.delete("pola_dodatkowe_dokumentu", "pdd_typ_dok=? AND pdd_id_dok=?", whereArgs);
        return db.delete("dokumenty", WHERE_ID_SGT, whereArgs);
    }

    /**
     * Maps the current cursor row by position, so the query must select columns in S_COLUMNS
     * order. With S_COLUMNS_OLD the cursor has only 22 columns, so indexes 22 and 23 fail the
     * column-count checks and fall back to false and an empty string.
     */
    private AbsDocument getInstance(Cursor c) {
        final int DOK_KATEGORIA_COLUMN_NUMBER = 21;
        // Index 22 is dok_usuniety in S_COLUMNS, and it is passed to the constructor as a boolean.
        final int DOK_PICK_BY_SERVICE = 22;
        final int DOK_ODBIORCA = 23;

        return new AbsDocument(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                c.getInt(5), c.getInt(6), c.getString(7), new Date(c.getLong(8)),
                new Date(c.getLong(9)), c.getString(10), c.getString(11), c.getString(12),
                c.getString(13), c.getString(14), new Date(c.getLong(15)),
                (c.getString(16)), c.isNull(17) ? 0 : c.getInt(17),
                c.isNull(18) ? 0 : c.getInt(18), c.getInt(19) != 0,
                c.getInt(20) != 0, c.getInt(DOK_KATEGORIA_COLUMN_NUMBER),
                c.getColumnCount() > DOK_PICK_BY_SERVICE ? c.getInt(DOK_PICK_BY_SERVICE) != 0 : false,
                c.getColumnCount() > DOK_ODBIORCA ? c.getString(DOK_ODBIORCA) : "");
    }

    /**
     * Returns only the first matching document, or null when there is none. Positions and extra
     * fields are not loaded, and without ORDER BY the query does not fix which row comes first.
     */
    public AbsDocument findByPartner(int idSgtKontrahenta, SQLiteDatabase db) {
        Cursor c = db.query(true, DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS, "dok_kontrahent_id=?",
                new String[]{String.valueOf(idSgtKontrahenta)}, null, null, null, null);
        AbsDocument doc = null;
        if (c.moveToFirst()) {
            doc = getInstance(c);
        }
        c.close();
        return doc;
    }

    /**
     * Unlike the other finders, this one also loads the document's positions and extra fields. The
     * document must be built first, because both lookups take its type and id from it.
     */
    public AbsDocument findByIdSgtRecursive(int typDokumentu, int idSgt, SQLiteDatabase db) {
        Cursor c = db.query(true, DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS, WHERE_ID_SGT,
                new String[]{String.valueOf(typDokumentu), String.valueOf(idSgt)}, null, null, null, null);
        AbsDocument doc = null;
        if (c.moveToFirst()) {
            doc = getInstance(c);
            doc.SetPozycje(mPozycjaDao.findByDocument(doc, db));
            doc.setPolaDodatkowe(getExtraFieldsValues(doc.mTypDok, doc.mIdSgt, db));
        }
        c.close();
        return doc;
    }

    /**
     * The join with pozycje matches documents that contain the given article. Only the first one
     * is returned, without positions.
     */
    public AbsDocument findByArticle(int idSgtArtykulu, SQLiteDatabase db) {
        Cursor c = db.query(true, DOKUMENT_JOIN_KONTRAHENT + JOIN_DOC_POSITION, S_COLUMNS, "dokpoz_towar_id=?",
                new String[]{String.valueOf(idSgtArtykulu)}, null, null, null, null);
        AbsDocument doc = null;
        if (c.moveToFirst()) {
            doc = getInstance(c);
        }
        c.close();
        return doc;
    }

    /**
     * Lists documents of one type and user, sorted by name, each with its position count, extra
     * fields and unit and quantity summary filled in. dok_usuniety is not filtered here, unlike
     * getCount.
     */
    public List<AbsDocument> findByTypeAndUser(int typDok, String uzytkownik, SQLiteDatabase db) {
        Cursor c = db.query(DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS, "dok_typ=? AND dok_uzytkownik=?",
                new String[]{Integer.toString(typDok), uzytkownik}, null, null, "dok_nazwa");

        List<AbsDocument> result = new ArrayList<>();
        while (c.moveToNext()) {
            AbsDocument doc = getInstance(c);
            doc.setPositionCount(mPozycjaDao.getPositionCount(doc.mTypDok, doc.mIdSgt, db));

            doc.setPolaDodatkowe(getExtraFieldsValues(doc.mTypDok, doc.mIdSgt, db));

            mPozycjaDao.setOnliestUomAndQuantitySum(doc, db);

            result.add(doc);
        }

        c.close();
        return result;
    }

    /**
     * Returns true only when a new id had to be generated. On that path doc.mIdSgt is changed to
     * the new negative id, so the caller sees the stored id. While picking (mKompletacja), the
     * status is recomputed from the document before it is written.
     */
    public boolean save(AbsDocument doc, SQLiteDatabase db) {
        boolean ret = false;

        if (doc == null) {
            return ret;
        }
        if (doc.mKompletacja) {
            doc.mStatus = doc.getPickingStatus();
        }

        boolean idOverriden = false;

        // documentExists ignores rows flagged as deleted, so a known id whose row is missing or
        // soft-deleted goes to the REPLACE branch below instead of being updated.
        if (doc.mIdSgt != 0 && documentExists(doc.mIdSgt, doc.mTypDok, db)) {
            // update istniejącego dokumentu
            doc.mDataZmiany = Utilities.getCurrentDate();

            db.update("dokumenty", GetAllContentValues(doc, doc.mIdSgt), "dok_id=? AND dok_typ=?",
                    new String[]{String.valueOf(doc.mIdSgt), String.valueOf(doc.mTypDok)});
        } else if (doc.mIdSgt == 0) {
            // insert nowego dokumentu, który nie ma przypisanego id
            ret = true;

            doc.mDataZmiany = Utilities.getCurrentDate();
            // Example: if dokumenty holds ids 5 and 12, this yields -2; if it already holds -2 and
            // 5, it yields -3.
            long lastIdNoneSent = getIdForNewDocument(db);
            db.insertWithOnConflict("dokumenty", null, GetAllContentValues(doc, (int) lastIdNoneSent), SQLiteDatabase.CONFLICT_NONE);
            // The id is assigned to the document only after the insert, and before savePositions,
            // so its positions are linked to the new row.
            doc.mIdSgt = (int) lastIdNoneSent;
        } else {
            // insert nowego dokumentu, który ma przypisane id (nadpisuje istniejący dokument)
            idOverriden = true;

            // On this path mDataZmiany is not refreshed, so the document must already carry a
            // change date.
            db.insertWithOnConflict("dokumenty", null, GetAllContentValues(doc, doc.mIdSgt), SQLiteDatabase.CONFLICT_REPLACE);
        }

        // Positions and extra fields are saved on every path, once the document row exists.
        mPozycjaDao.savePositions(doc, db);

        saveExtraFields(doc.mTypDok, doc.mIdSgt, db, doc.getPolaDodatkowe());
        // Target quantities are initialized only when a document with a given id was written over,
        // and only if it is editable.
        if (idOverriden && !doc.isReadOnly())
            mPozycjaDao.initializeTargetQuanityOnServices(doc.mTypDok, doc.mIdSgt, db);

        return ret;
    }

    /** Zapisz listę nowych dokumentów lub istniejących dokumentów i ich pozycji. */
    public void save(List<AbsDocument> list, SQLiteDatabase db) {
        for (AbsDocument absDocument : list) {
            save(absDocument, db);
        }
    }

    //Stara wersja, do konwersji
    @Deprecated
    private ContentValues GetAllContentValuesConv(AbsDocument doc, int idWDokumentu) {
        ContentValues v = new ContentValues();

        v.put("dok_data_wystawienia", doc.mDataWystawienia == null ? 0 : doc.mDataWystawienia.getTime());
        v.put("dok_data1", doc.mData1 != null ? doc.mData1.getTime() : 0);
        v.put("dok_kontrahent_id", doc.mKontrahent);
        v.put("dok_mag_docelowy_id", doc.mMagDocelowy);
        v.put("dok_mag_id", doc.mMag);
        v.put("dok_odbiorca_id", doc.mOdbiorcaId);
        v.put("dok_id", idWDokumentu);
        v.put("dok_status", doc.mStatus);
        v.put("dok_nazwa", doc.mNazwa);
        v.put("dok_typ", doc.mTypDok);
        v.put("dok_referencja", doc.mReferencja);
        v.put("dok_uwagi", doc.mUwagi);
        v.put("dok_uzytkownik", doc.mUzytkownik);
        v.put("dok_data_zmiany", doc.mDataZmiany.getTime());
        v.put("dok_typ_dokumentu_powiazanego", doc.mTypDokumentuPowiazanego == 0 ? 0 : doc.mTypDokumentuPowiazanego);
        v.put("dok_id_dokumentu_powiazanego", doc.mIdDokumentuPowiazanego == 0 ? 0 : doc.mIdDokumentuPowiazanego);
        v.put("dok_kompletacja", doc.mKompletacja ? 1 : 0);
        v.put("dok_tylko_do_odczytu", doc.isReadOnly() ? 1 : 0);
        v.put("dok_kategoria", doc.mKategoria);

        return v;
    }

    //Stara wersja, do konwersji
    @Deprecated
    private boolean saveConv(AbsDocument doc, SQLiteDatabase db) {
        boolean ret = false;

        if (doc == null) {
            return ret;
        }

        if (doc.mKompletacja) {
            doc.mStatus = doc.getPickingStatus();
        }

        // nowy dokument
        if (doc.mIdSgt == 0 || !documentExists(doc.mIdSgt, doc.mTypDok, db)) {
            // insert nowego dokumentu, który nie ma przypisanego id
            if (doc.mIdSgt == 0) {
                ret = true;

                doc.mDataZmiany = Utilities.getCurrentDate();
                long lastIdNoneSent = getIdForNewDocument(db);
                db.insertWithOnConflict("dokumenty", null,
                        GetAllContentValuesConv(doc, (int) lastIdNoneSent), SQLiteDatabase.CONFLICT_NONE);
                doc.mIdSgt = (int) lastIdNoneSent;
            } else {
                db.insertWithOnConflict("dokumenty", null,
                        GetAllContentValuesConv(doc, doc.mIdSgt), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } else {
            // update istniejącego dokumentu
            doc.mDataZmiany = Utilities.getCurrentDate();

            db.update("dokumenty", GetAllContentValuesConv(doc, doc.mIdSgt),
                    "dok_id=? AND dok_typ=?", new String[]{String.valueOf(doc.mIdSgt), String.valueOf(doc.mTypDok)});
        }

        mPozycjaDao.savePositionsConv(doc, db);

        saveExtraFields(doc.mTypDok, doc.mIdSgt, db, doc.getPolaDodatkowe());

        return ret;
    }


    /** Zapisz listę nowych dokumentów lub istniejących dokumentów i ich pozycji. */
    @Deprecated
    public void saveConv(List<AbsDocument> list, SQLiteDatabase db) {
        for (AbsDocument absDocument : list) {
            saveConv(absDocument, db);
        }
    }


    /**
     * True only for a row with this id and type that is not flagged as deleted.
     */
    private boolean documentExists(int idSgt, int typDok, SQLiteDatabase db) {
        Cursor c = db.query("dokumenty", new String[]{"dok_id"},
                "dok_id=? AND dok_typ=? AND dok_usuniety=0",
                new String[]{String.valueOf(idSgt), String.valueOf(typDok)}, null, null, null);
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * New documents that have not been sent get ids below every stored id, counting down from -2.
     * The query yields -2 when the table is empty or every id is positive, and otherwise the
     * smallest id minus one.
     */
    private long getIdForNewDocument(SQLiteDatabase db) {
        final String MIN_UNSENT_DOC_ID_QUERY =
                "SELECT (CASE WHEN MIN(dok_id) > 0 OR COUNT(*) == 0 THEN -2 ELSE MIN(dok_id) - 1 END) FROM dokumenty";

        SQLiteStatement st = db.compileStatement(MIN_UNSENT_DOC_ID_QUERY);
        long NoneMinId = (int) st.simpleQueryForLong();
        st.close();

        return NoneMinId;
    }

    /**
     * Counts only documents that are not flagged as deleted, for one type and user.
     */
    public int getCount(int typDokumentu, String uzytkownik, SQLiteDatabase db) {
        SQLiteStatement st = db.compileStatement("SELECT COUNT(*) FROM dokumenty WHERE dok_typ=? AND dok_uzytkownik=? AND dok_usuniety=0");
        st.bindLong(1, typDokumentu);
        st.bindString(2, uzytkownik);
        int result = (int) st.simpleQueryForLong();
        st.close();
        return result;
    }


    /**
     * Writes downloaded documents with one compiled statement that is rebound for each document.
     * Every document is stored as picking (dok_kompletacja 1) and not deleted, and its positions
     * and extra fields are saved right after its row. A bad issue date closes the statement and
     * throws DaoException, and documents written before it stay in the table.
     */
    public void save(List<DokumentyProto.Dokumenty.Dokument> dokumentyList, String uzytkownik, SQLiteDatabase db)
            throws DaoException {
        // REPLACE removes any existing row that clashes on a unique constraint and inserts a new
        // one, so columns not listed here, such as dok_status, are not carried over from the old
        // row.
        SQLiteStatement st = db.compileStatement(
                "REPLACE INTO dokumenty (" +
                        "dok_id" +
                        ",dok_typ" +
                        ",dok_mag_id" +
                        ",dok_mag_docelowy_id" +
                        ",dok_kontrahent_id" +
                        ",dok_nazwa" +
                        ",dok_uwagi" +
                        ",dok_data_wystawienia" +
                        ",dok_referencja" +
                        ",dok_uzytkownik" +
                        ",dok_kompletacja" +
                        ",dok_tylko_do_odczytu" +
                        ",dok_kategoria" +
                        ",dok_data1" +
                        ",dok_usuniety" +
                        ",dok_odbiorca" +
                        ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0',?);");

        for (DokumentyProto.Dokumenty.Dokument d : dokumentyList) {
            int typDokumentuInt = d.getTypDokumentu();

            // Read-only status is decided from the type as received, before fixDocumentType maps
            // it to the local type that is stored.
            boolean isReadOnly = ErpConfig.isDownloadedDocumentReadOnly(mErpType, typDokumentuInt);
            int typDokInt = ErpConfig.fixDocumentType(mErpType, typDokumentuInt);

            st.bindLong(1, d.getIdDokumentu());
            st.bindLong(2, typDokInt);
            st.bindLong(3, d.getIdMag());
            st.bindLong(4, d.getIdMagDocel());
            st.bindLong(5, d.getIdKontrahenta());
            st.bindString(6, d.getNumerDokumentu());
            // Windows line breaks in remarks are normalized to a single newline.
            st.bindString(7, d.getUwagi().replace("\r\n", "\n"));
            try {
                st.bindLong(8, ConversionUtils.getDateFromString(d.getData()).getTime());
            } catch (ParseException e) {
                st.close();
                throw new DaoException(DaoException.ErrorType.PARSE_ERROR, mContext
                        .getString(R.string.incorrect_date_format, d.getData()), 0, "");
            }
            st.bindString(9, d.getNrPowiazany());
            st.bindString(10, uzytkownik);

            st.bindLong(11, 1);
            st.bindLong(12, isReadOnly ? 1 : 0);
            st.bindLong(13, d.getIdKategorii());
            // The secondary date is optional: an empty or unparseable value is stored as 0 instead
            // of aborting the batch.
            try {
                String data1 = d.getData1();
                if (data1.isEmpty()) {
                    st.bindLong(14, 0);
                } else {
                    st.bindLong(14, ConversionUtils.getDateFromString(data1).getTime());
                }
            } catch (ParseException e) {
                st.bindLong(14, 0);
            }
            // This is placeholder 15 even though the column is the 16th, because dok_usuniety is
            // filled with the literal '0'.
            st.bindString(15, d.getOdbiorca());

            st.executeInsert();

            mPozycjaDao.Save(typDokInt, d.getIdDokumentu(), d.getPozycjeList(), db);
            saveExtraFields(typDokInt, d.getIdDokumentu(), d.getPolaWlasneList(), db);
            if (!isReadOnly)
                mPozycjaDao.initializeTargetQuanityOnServices(typDokInt, d.getIdDokumentu(), db);
        }

        st.close();
    }

    /**
     * @return listę nazw unikalnych pól dodatkowych z pobranych dokumentów
     */
    public ArrayList<String> getExtraFieldList(int docType, String currentUser, SQLiteDatabase db) {
        // Sorted distinct extra-field names across all documents of one type and user, deleted
        // ones included.
        Cursor cursor = db.query("dokumenty JOIN pola_dodatkowe_dokumentu " +
                        "ON pdd_id_dok=dok_id AND pdd_typ_dok=dok_typ",
                new String[]{"DISTINCT pdd_nazwa"},
                "dok_uzytkownik=? AND dok_typ=?",
                new String[]{currentUser, String.valueOf(docType)},
                null, null, "pdd_nazwa");
        ArrayList<String> result = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();

        return result;
    }

    @Deprecated
    public List<AbsDocument> findAll_conv1(SQLiteDatabase db) {
        List<AbsDocument> list = new ArrayList<>();
        Cursor c = db.query(DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS_OLD, null,
                null, null, null, null, null);
        while (c.moveToNext()) {
            AbsDocument doc = getInstance(c);
            doc.SetPozycje(mPozycjaDao.findByDocumentOld(doc, db));

            doc.setPolaDodatkowe(getExtraFieldsValues(doc.mTypDok, doc.mIdSgt, db));

            list.add(doc);
        }
        c.close();
        return list;
    }

    @Deprecated
    public List<AbsDocument> findAll_conv2(SQLiteDatabase db) {
        List<AbsDocument> list = new ArrayList<>();
        Cursor c = db.query(DOKUMENT_JOIN_KONTRAHENT, S_COLUMNS_OLD, null,
                null, null, null, null, null);
        while (c.moveToNext()) {
            AbsDocument doc = getInstance(c);
            doc.SetPozycje(mPozycjaDao.findByDocument(doc, db));

            doc.setPolaDodatkowe(getExtraFieldsValues(doc.mTypDok, doc.mIdSgt, db));

            list.add(doc);
        }
        c.close();
        return list;
    }

    /**
     * Soft delete: only the flag is changed, and the row, positions and extra fields stay. A
     * flagged row then counts as absent for documentExists and getCount.
     */
    public void setAsDeleted(SQLiteDatabase DB, int docType, int docIdSgt, boolean deleted) {
        String query = "UPDATE dokumenty SET dok_usuniety=? WHERE dok_typ=? AND dok_id=?";
        final int usuniety = deleted ? 1 : 0;
        DB.execSQL(query, new String[]{String.valueOf(usuniety), String.valueOf(docType),
                String.valueOf(docIdSgt)});
    }
}
