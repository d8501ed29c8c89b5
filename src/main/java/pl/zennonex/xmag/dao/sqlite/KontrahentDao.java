/*
 * Reads and writes rows of the SQLite table kontrahenci and maps them to Kontrahent objects.
 * Lookups, searches and counts open the database themselves through DbHelper, while the write
 * methods run on the SQLiteDatabase the caller passes in, so the caller decides the transaction.
 * Bulk sync takes arrays of protobuf partners: save or saveIfChanged upsert them with REPLACE, and
 * deleteHoles removes positive ids absent from the sorted array. Partners created on the device
 * get negative ids, which updateIdSgt can swap for another id in both kontrahenci and dokumenty.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.protobuffers.KontrahenciProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.CursorUtils;

public class KontrahentDao {

    public static final String TAG = KontrahentDao.class.getSimpleName();

    /**
     * Must stay above WHERE_DOSTAWCY and WHERE_ODBIORCY, because their initialisers concatenate
     * it.
     */
    private String WHERE_UNIWERSALNI = "kon_typ = 0";
    /**
     * Type 1 or universal type 0 (and type 2 or 0 below); the OR is why getCursor wraps these
     * strings in parentheses before joining them with AND.
     */
    private String WHERE_DOSTAWCY = "kon_typ = 1"
            +" OR "+ WHERE_UNIWERSALNI;
    private String WHERE_ODBIORCY = "kon_typ = 2"
            +" OR "+ WHERE_UNIWERSALNI;

    /**
     * Column order fixes the indices read by getInstance and fillPartnerFromCriterionCursor (0 id
     * through 7 kod pocztowy), so they must be changed together.
     */
    private String[] S_COLUMNS = {
            "kon_id",
            "kon_symbol",
            "kon_nazwa",
            "kon_typ",
            "kon_nip",
            "kon_miejscowosc",
            "kon_ulica",
            "kon_kod_pocztowy"};

    private Context mContext;

    /**
     * Placeholder order 1 to 8 matches bind(), which fills both this statement and QUERY_EXISTS;
     * REPLACE overwrites a row whose key collides instead of failing.
     */
    private static final String QUERY_REPLACE =
            "REPLACE INTO kontrahenci ("+
                    "kon_id, "+
                    "kon_symbol, "+
                    "kon_nazwa, "+
                    "kon_typ, "+
                    "kon_nip, "+
                    "kon_miejscowosc, "+
                    "kon_ulica, "+
                    "kon_kod_pocztowy"+
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * Counts rows equal to the incoming partner in all eight columns; 0 means the partner is new
     * or differs, and only then does saveIfChanged rewrite it. A stored NULL never compares equal,
     * so such a row always counts as changed.
     */
    private static final String QUERY_EXISTS =
            "SELECT COUNT(*) FROM kontrahenci WHERE "+
                    "kon_id =? AND "+
                    "kon_symbol =? AND "+
                    "kon_nazwa =? AND "+
                    "kon_typ =? AND "+
                    "kon_nip =? AND "+
                    "kon_miejscowosc =? AND "+
                    "kon_ulica =? AND "+
                    "kon_kod_pocztowy =?";

    /**
     * Inclusive on both ends; deleteHoles binds the first and last missing id of one gap.
     */
    private static final String QUERY_DELETE_RANGE =
            "DELETE FROM kontrahenci WHERE kon_id"+
                    " BETWEEN ? AND ?";

    // Returns -2 when there are no local (negative) ids yet, otherwise one less than the smallest id
    private static final String QUERY_GET_NEW_NEGATIVE_ID =
            "SELECT (CASE WHEN MIN(kon_id) > 0 OR COUNT(*) == 0 "+
                    "THEN -2 "+
                    "ELSE MIN(kon_id) - 1 "+
                    "END) "+
                    "FROM kontrahenci";

    private static final String QUERY_LOCALLY_CREATED_PARTNER_COUNT =
            "SELECT COUNT(*) "+
                    "FROM kontrahenci "+
                    "WHERE "+ WHERE.PARTNER_IS_LOCAL;

    /**
     * Used together with UPDATE_PARTNER_ID_IN_DOCUMENTS by updateIdSgt, first arg new id, second
     * old id.
     */
    private static final String UPDATE_PARTNER_ID =
            "UPDATE kontrahenci "+
                    "SET kon_id =? "+
                    "WHERE "+ WHERE.PARTNER_ID_EQ;

    private static final String UPDATE_PARTNER_ID_IN_DOCUMENTS =
            "UPDATE dokumenty "+
                    "SET dok_kontrahent_id =? "+
                    "WHERE "+ WHERE.DOCUMENT_PARTNER_ID_EQ;


    /**
     * PARTNER_IS_LOCAL treats every negative kon_id as created on the device, matching the ids
     * produced by QUERY_GET_NEW_NEGATIVE_ID; CONFLICT finds the same symbol under a different id.
     */
    private interface WHERE {
        String PARTNER_ID_EQ = "kon_id =?";
        String PARTNER_IS_LOCAL = "kon_id < 0";
        String DOCUMENT_PARTNER_ID_EQ = "dok_kontrahent_id =?";
        String CONFLICT = "kon_symbol =? AND kon_id <> ?";
    }


    public KontrahentDao(Context context) {
        // Stores the application context rather than the one passed, so holding the DAO does not
        // keep an Activity alive; it serves DbHelper and string resources.
        mContext = context.getApplicationContext();
    }

    /**
     * Maps all eight columns, id included, so Update also writes kon_id back with its current
     * value.
     */
    private ContentValues GetAllContentValues(Kontrahent kontrahent){
        ContentValues contentValues = new ContentValues();
        contentValues.put("kon_id", Integer.valueOf(kontrahent.mIdSgt));
        contentValues.put("kon_symbol", kontrahent.mSymbol);
        contentValues.put("kon_nazwa", kontrahent.mNazwa);
        contentValues.put("kon_typ", Integer.valueOf(kontrahent.mTyp));
        contentValues.put("kon_nip", kontrahent.mNip);
        contentValues.put("kon_miejscowosc", kontrahent.mMiejscowosc);
        contentValues.put("kon_ulica", kontrahent.mUlica);
        contentValues.put("kon_kod_pocztowy", kontrahent.mKodPocztowy);
        return contentValues;
    }

    /**
     * Matches on the partner's current mIdSgt and returns the number of rows changed, 0 when no
     * row has that id.
     */
    public int Update(Kontrahent kontrahent, SQLiteDatabase db) {
        return db.update("kontrahenci", GetAllContentValues(kontrahent),
                KontrahentDao.WHERE.PARTNER_ID_EQ, new String[]{String.valueOf(kontrahent.mIdSgt)});
    }

    public long Insert(Kontrahent kontrahent, SQLiteDatabase db) {
        // Id 0 marks an unsaved partner; it gets the next free negative id, written back into the
        // object so the caller sees it after the insert.
        if (kontrahent.mIdSgt == 0){
            kontrahent.mIdSgt = (int)getIdForNewPartner();
        }
        return db.insertWithOnConflict("kontrahenci", null, GetAllContentValues(kontrahent), SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * Runs on DbHelper's own database, not on the caller's. Example: ids {5, 7} give -2, ids {-3,
     * 4} give -4; -1 is never handed out.
     */
    private long getIdForNewPartner(){
        DbHelper dbHelper = DbHelper.getInstance(mContext);
        SQLiteStatement statement = dbHelper.getWritableDatabase().compileStatement(QUERY_GET_NEW_NEGATIVE_ID);
        long newId = (int)statement.simpleQueryForLong();
        statement.close();
        return newId;
    }

    /**
     * Returns the first matching row, or null when no row has that id; save relies on the null to
     * pick Insert.
     */
    public Kontrahent findByIdSgt(int kontrahentId) {
        DbHelper dbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = KontrahentDao.WHERE.PARTNER_ID_EQ;
        String[] selectionArgs = new String[]{String.valueOf(kontrahentId)};
        Cursor c = db.query(true, "kontrahenci", S_COLUMNS, selection, selectionArgs,
                null, null, null, null);
        Kontrahent kon = null;
        if (c.moveToFirst()) {
            kon = getInstance(c);
        }
        c.close();
        return kon;
    }


    /**
     * Exact match on symbol; if several rows share it, whichever row the query returns first is
     * used.
     */
    public Kontrahent findBySymbol(String symbol) {
        DbHelper dbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "kon_symbol =? ";
        String[] selectionArgs = new String[]{symbol};
        Cursor c = db.query(true, "kontrahenci", S_COLUMNS,
                selection, selectionArgs, null, null, null, null);
        Kontrahent kon = null;
        if (c.moveToFirst()) {
            kon = getInstance(c);
        }
        c.close();
        return kon;
    }

    /**
     * True when at least one row was removed.
     */
    public boolean delete(int kontrahentIdSgt, SQLiteDatabase db) {
        String[] whereArgs = new String[]{String.valueOf(kontrahentIdSgt)};
        return db.delete("kontrahenci", WHERE.PARTNER_ID_EQ, whereArgs) > 0;
    }

    /**
     * Every partner with a negative id; the list is presized from the cursor's row count.
     */
    public ArrayList<Kontrahent> findLocallyCreatedOrModifiedPartners(){
        DbHelper dbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c =  db.query("kontrahenci", S_COLUMNS, WHERE.PARTNER_IS_LOCAL, null, null, null, null);
        ArrayList<Kontrahent> partners = new ArrayList<Kontrahent>(c.getCount());
        while (c.moveToNext()) {
            partners.add(getInstance(c));
        }
        c.close();
        return partners;
    }

    /**
     * Another row with the same symbol but a different id, e.g. local partner -3 whose symbol also
     * exists under id 12 returns the id 12 row; null if none.
     */
    public Kontrahent findConflictingPartner(Kontrahent modifiedPartner){
        DbHelper dbHelper = DbHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = KontrahentDao.WHERE.CONFLICT;
        String symbol = modifiedPartner.mSymbol;
        String partnerId = String.valueOf(modifiedPartner.mIdSgt);
        String[] selectionArgs = new String[]{symbol, partnerId};
        Cursor c = db.query("kontrahenci", S_COLUMNS, selection, selectionArgs, null, null, null);
        Kontrahent conflict = null;
        if (c.moveToFirst()){
            conflict = getInstance(c);
        }
        c.close();
        return conflict;
    }

    /**
     * Copies getCursor(phrase, type) into a list, keeping its kon_symbol order; an unknown type
     * throws from getCursor.
     */
    public ArrayList<Kontrahent> FindByPhraseAndType(String phrase, int type){
        ArrayList<Kontrahent> list = new ArrayList<>();
        Cursor c = getCursor(phrase, type);
        while (c.moveToNext()) {
            list.add(getInstance(c));
        }
        c.close();
        return list;
    }

    private Kontrahent getInstance(Cursor c) {
        return new Kontrahent(
                c.getInt(0), // id
                c.getString(1), // symbol
                c.getString(2), // nazwa
                c.getInt(3), // typ
                c.getString(4), // nip
                c.getString(5), // miejscowosc
                c.getString(6), // ulica
                c.getString(7)); // kod pocztowy
    }


    public ArrayList<Kontrahent> findAll() {
        ArrayList<Kontrahent> list = new ArrayList<>();
        Cursor c = getCursor();
        while (c.moveToNext()) {
            list.add(getInstance(c));
        }
        c.close();
        return list;
    }

    /**
     * Null is ignored. The existence check goes through findByIdSgt, and an id of 0 normally finds
     * nothing, so new partners go through Insert and get a negative id.
     */
    public void save(Kontrahent kon, SQLiteDatabase db) {
        if (kon != null) {
            if (findByIdSgt(kon.mIdSgt) == null) {
                Insert(kon, db);
            } else {
                Update(kon, db);
            }
        }
    }


    /**
     * Binds by position in QUERY_REPLACE and QUERY_EXISTS column order; SQLiteStatement.bindString
     * rejects null, so every string field of k has to be set.
     */
    private void bind(SQLiteStatement statement, KontrahenciProto.Kontrahenci.Kontrahent k){
        statement.bindLong(1, k.id);
        statement.bindString(2, k.symbol);
        statement.bindString(3, k.nazwa);
        statement.bindLong(4, k.typ);
        statement.bindString(5, k.nip);
        statement.bindString(6, k.miejscowosc);
        statement.bindString(7, k.ulica);
        statement.bindString(8, k.kodPocztowy);
    }

    /**
     * Writes only the first count entries, so the array may be longer. With yield set the counter
     * is compared before it is incremented, so the database is offered to other threads after
     * every 202 rows (counter 0 through 201).
     */
    public void save(KontrahenciProto.Kontrahenci.Kontrahent[] kontrahenci, int count, SQLiteDatabase db, boolean yield) {
        KontrahenciProto.Kontrahenci.Kontrahent k;
        int yieldCounter = 0;
        SQLiteStatement statement = db.compileStatement(QUERY_REPLACE);
        for (int i = 0; i < count; i++){
            k = kontrahenci[i];
            bind(statement, k);
            // The one compiled statement is rebound and reused for each row.
            statement.executeInsert();

            if (yield) {
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }
        statement.close();
    }

    public void saveIfChanged(KontrahenciProto.Kontrahenci.Kontrahent[] kontrahenci, int count, SQLiteDatabase db, boolean yield) {
        KontrahenciProto.Kontrahenci.Kontrahent k;
        int yieldCounter = 0;
        SQLiteStatement existsStatement = db.compileStatement(QUERY_EXISTS);
        SQLiteStatement replaceStatement = db.compileStatement(QUERY_REPLACE);
        for (int i = 0; i < count; i++ ){
            k = kontrahenci[i];
            bind(existsStatement, k);
            if (existsStatement.simpleQueryForLong() == 0) {
                bind(replaceStatement, k);
                replaceStatement.executeInsert();
            }

            if (yield) {
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }
        existsStatement.close();
        replaceStatement.close();
    }

    /**
     * Expects the first count entries sorted by ascending id. Each gap between consecutive ids is
     * deleted as one range, e.g. ids 1, 2, 5 remove 3 to 4, then everything above 5. Ids 0 and
     * below are never touched, so local partners survive; with count 0 every positive id is
     * deleted.
     */
    public int deleteHoles(KontrahenciProto.Kontrahenci.Kontrahent[] magazyny, int count, SQLiteDatabase db, boolean yield) {
        int lastIdSgt = 0;
        int deleted = 0;
        KontrahenciProto.Kontrahenci.Kontrahent k;
        int yieldCounter = 0;
        SQLiteStatement deleteRange = db.compileStatement(QUERY_DELETE_RANGE);
        for (int i = 0; i < count; i++ ){
            k = magazyny[i];
            // lastIdSgt now holds the id that would follow the previous one without a gap.
            lastIdSgt++;
            if (lastIdSgt < k.id) {
                deleteRange.bindLong(1, lastIdSgt);
                deleteRange.bindLong(2, k.id - 1);
                deleted += deleteRange.executeUpdateDelete();
            }
            lastIdSgt = k.id;

            if (yield) {
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }

        }
        // Removes rows past the last received id; they are not added to the returned count, since
        // execSQL reports nothing.
        db.execSQL("DELETE FROM kontrahenci WHERE kon_id > ?", new String[]{String.valueOf(lastIdSgt)});
        deleteRange.close();
        return deleted;
    }

    /**
     * Changes the partner's own id and then every dokumenty row pointing at it, so documents keep
     * their partner; both run on db and are atomic only inside a transaction the caller opens.
     */
    public void updateIdSgt(int oldIdSgt, int newIdSgt, SQLiteDatabase db){
        db.execSQL(UPDATE_PARTNER_ID, new String[]{String.valueOf(newIdSgt), String.valueOf(oldIdSgt)});
        db.execSQL(UPDATE_PARTNER_ID_IN_DOCUMENTS, new String[]{String.valueOf(newIdSgt), String.valueOf(oldIdSgt)});
    }

    public int getLocallyCreatedOrModifiedPartnersCount(){
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        return CursorUtils.simpleQueryForInt(db, QUERY_LOCALLY_CREATED_PARTNER_COUNT, null);
    }

    /**
     * Refills an existing object instead of allocating one, reading columns in S_COLUMNS order;
     * the cursor must already be positioned, e.g. one returned by getCursor.
     */
    public Kontrahent fillPartnerFromCriterionCursor(Cursor cursor, Kontrahent partner) {
            partner.fill(cursor.getInt(0), // id
                cursor.getString(1), // symbol
                cursor.getString(2), // nazwa
                cursor.getInt(3), // typ
                cursor.getString(4), // nip
                cursor.getString(5), // miejsowosc
                cursor.getString(6), // ulica
                cursor.getString(7)); // kod pocztowy
        return partner;
    }

    /**
     * Metoda zwraca kursor z partnerami spełniającymi kryterium: rodzaj partnera i fraza
     * szukana zawarta w nazwie lub symbolu. Fraza "%" (lub puska "") zwróci wszystkich
     * partnerów.
     */
    public Cursor getCursor(String searchPhrase, int partnerType) {
        String forPartnerType;
        // Types 2 and 1 also include universal partners (kon_typ 0); type 0 yields only universal
        // ones.
        switch (partnerType){
            case 2:
                forPartnerType = "(" + WHERE_ODBIORCY + ")";
                break;
            case 1:
                forPartnerType = "(" + WHERE_DOSTAWCY + ")";
                break;
            case 0:
                forPartnerType = "(" + WHERE_UNIWERSALNI + ")";
                break;
            default:
                throw new IllegalArgumentException(mContext.getString(R.string.incorrect_partner_type));
        }
        String selection = forPartnerType +" AND (kon_nazwa LIKE ? OR "
                + "kon_symbol LIKE ? )";

        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        // Wrapped in % on both sides for a substring match, e.g. ab becomes %ab%, and the same
        // value is bound for name and symbol.
        String searchString = "%"+searchPhrase+"%";
        String[] selectionArgs = new String[]{searchString, searchString};

        // The caller owns the returned cursor and must close it.
        return db.query("kontrahenci", S_COLUMNS, selection, selectionArgs,
                null, null, "kon_symbol");
    }

    /**
     * All partners ordered by symbol; the caller closes the cursor.
     */
    public Cursor getCursor() {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        return db.query("kontrahenci", S_COLUMNS, null, null, null, null, "kon_symbol");
    }
}
