/*
 * Reads and writes articles (the towary table) and the rows that other tables keep for them.
 * Lookups build SQL that joins prices and stock balances, either for one warehouse or summed over
 * all warehouses, and turn each result row into a Towar by fixed column positions. Articles made
 * on the device get negative ids, and a status value of 1 marks edited ones; the count and listing
 * methods use both to find local articles. updateIdSgt later moves such an article and every row
 * pointing at it to a positive id. Bulk writes from protocol-buffer rows go through one compiled
 * REPLACE statement, which can skip rows that already match exactly.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.dataobject.ArticleCriterion;
import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.CursorUtils;

/**
 * Helper DAOs are built once in the constructor. Save(Towar) hands them the article after the main
 * row is written, and the withDetails lookups read extra data from them.
 */
public class TowarDao {


    /**
     * Status 0 clears the edited flag, so the article stops counting as local unless its id is
     * negative.
     */
    private static final String SET_STATUS_TO_DEFAULT = "UPDATE towary SET tow_status = 0 WHERE tow_id =?";
    /**
     * Each UPDATE_ARTICLE_ID_IN_* statement takes the new id first and the old id second, which is
     * the argument order updateIdSgt passes.
     */
    private static final String UPDATE_ARTICLE_ID_IN_INW_POSITIONS = "UPDATE inwentury_pozycje SET inwpoz_towar_id =? WHERE inwpoz_towar_id =?";
    private static final String UPDATE_ARTICLE_ID_IN_EXTRA_CODES = "UPDATE wielokody SET wie_towar_id =? WHERE wie_towar_id =?";
    private static final String UPDATE_ARTICLE_ID_IN_EXTRA_UNITS = "UPDATE jm_dodatkowe SET jmd_towar_id =? WHERE jmd_towar_id =?";
    private static final String UPDATE_ARTICLE_ID_IN_PRICES = "UPDATE ceny SET cen_towar_id =? WHERE cen_towar_id =?";
    private static final String UPDATE_ARTICLE_ID_IN_BALANCES = "UPDATE stany SET sta_towar_id =? WHERE sta_towar_id =?";
    private static final String UPDATE_ARTICLE_ID_IN_POSITIONS = "UPDATE pozycje SET dokpoz_towar_id =? WHERE dokpoz_towar_id =?";
    private static final String UPDATE_ARTICLE_ID_IN_PROPERTIES = "UPDATE towar_cecha SET twc_id_towaru =? WHERE twc_id_towaru =?";
    private static final String UPDATE_ARTICLE_ID_IN_INGREDIENTS = "UPDATE skladniki SET skl_id_towaru =? WHERE skl_id_towaru =?";
    private static final String UPDATE_ARTICLE_ID_IN_SERIAL_NUMBERS = "UPDATE numery_seryjne SET snr_towar_id =? WHERE snr_towar_id =?";
    /**
     * Also resets tow_status, so an article that receives its positive id is no longer reported as
     * local.
     */
    private static final String UPDATE_ARTICLE_ID = "UPDATE towary SET tow_id =? , tow_status = 0 WHERE tow_id = ?";

    /**
     * Gives the id for the next locally created article: -2 when the table is empty or holds only
     * positive ids, otherwise one below the smallest id. Example: ids {4, 9} give -2, and ids {-5,
     * -2, 7} give -6. Local ids therefore run -2, -3, -4 and so on, apart from the positive range.
     */
    private static final String QUERY_GET_NEW_NEGATIVE_ID = "SELECT (CASE WHEN MIN(tow_id) > 0 OR COUNT(*) == 0 THEN -2 ELSE MIN(tow_id) - 1 END) FROM towary";

    private static final String TAG = TowarDao.class.getSimpleName();

    /**
     * Counts view rows equal to the given row in all fourteen columns. The placeholders follow the
     * same order as QUERY_REPLACE, so bind() can fill either statement.
     */
    private static final String QUERY_EXISTS = "SELECT COUNT(*) FROM v_towary_null WHERE tow_ean =? AND tow_nazwa =? AND tow_vat_id =? AND tow_id =? AND tow_symbol =? AND tow_pole1 =? AND tow_pole2 =? AND tow_pole3 =? AND tow_pole4 =? AND tow_grupa_id =? AND tow_jm_podst =? AND tow_rodzaj =? AND tow_jm_zak =? AND tow_jm_sprz =?";

    /**
     * SQLite REPLACE first deletes any row that conflicts on a unique or primary key and then
     * inserts, so an incoming row overwrites the stored article with the same key.
     */
    private static final String QUERY_REPLACE = "REPLACE INTO towary (tow_ean, tow_nazwa, tow_vat_id, tow_id, tow_symbol, tow_pole1, tow_pole2, tow_pole3, tow_pole4, tow_grupa_id, tow_jm_podst,tow_rodzaj,tow_jm_zak,tow_jm_sprz) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Column order that getInstance reads: status at 11, then rodzaj, tow_jm_zak and tow_jm_sprz
     * at 12 to 14. Prices and balance are not included.
     */
    private final String[] S_COLUMNS = {"tow_id", "tow_symbol", "tow_ean", "tow_nazwa", "tow_vat_id", "tow_pole1",
            "tow_pole2", "tow_pole3", "tow_pole4", "tow_grupa_id", "tow_jm_podst", "tow_status", "tow_rodzaj",
            "tow_jm_zak", "tow_jm_sprz"};

    /**
     * Counts articles with positive ids, that is, ones not created on the device.
     */
    private static final String QUERY_SGT_ARTICLES_COUNT = "SELECT COUNT(*) FROM towary WHERE tow_id > 0";
    /**
     * Counts articles created here (negative id) or edited (status 1), using the same condition as
     * WHERE.ARTICLE_IS_LOCAL.
     */
    private static final String QUERY_LOCALLY_CREATED_ARTICLE_COUNT = "SELECT COUNT(*) FROM towary WHERE tow_id < 0 OR tow_status = 1";

    private static final String QUERY_ALL_ARTICLES_COUNT = "SELECT COUNT(*) FROM towary";

    private static final String QUERY_DELETE_RANGE_WIELOKODY = "DELETE FROM wielokody WHERE wie_towar_id BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE_JM_DOD = "DELETE FROM jm_dodatkowe WHERE jmd_towar_id BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE_CENY = "DELETE FROM ceny WHERE cen_towar_id BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE_SN = "DELETE FROM numery_seryjne WHERE snr_towar_id BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE_STANY = "DELETE FROM stany WHERE sta_towar_id BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE_CECHY = "DELETE FROM towar_cecha WHERE twc_id_towaru BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE_SKLADNIKI = "DELETE FROM skladniki WHERE skl_id_towaru BETWEEN ? AND ?";
    private static final String QUERY_DELETE_RANGE = "DELETE FROM towary WHERE tow_id BETWEEN ? AND ?";

    private static final String QUERY_DELETE_GREATER_WIELOKODY = "DELETE FROM wielokody WHERE wie_towar_id > ?";
    private static final String QUERY_DELETE_GREATER_JM_DOD = "DELETE FROM jm_dodatkowe WHERE jmd_towar_id > ?";
    private static final String QUERY_DELETE_GREATER_CENY = "DELETE FROM ceny WHERE cen_towar_id > ?";
    private static final String QUERY_DELETE_GREATER_SN = "DELETE FROM numery_seryjne WHERE snr_towar_id > ?";
    private static final String QUERY_DELETE_GREATER_STANY = "DELETE FROM stany WHERE sta_towar_id > ?";
    private static final String QUERY_DELETE_GREATER_CECHY = "DELETE FROM towar_cecha WHERE twc_id_towaru > ?";
    private static final String QUERY_DELETE_GREATER_SKLADNIKI = "DELETE FROM skladniki WHERE skl_id_towaru > ?";
    private static final String QUERY_DELETE_GREATER = "DELETE FROM towary WHERE tow_id > ?";

    /**
     * Where-clause fragments. Every ? is bound by position, so callers must pass arguments in the
     * order the fragments appear in the final SQL.
     */
    private interface WHERE {
        String SN_EQ = "snr_serial_nr =? AND snr_magazyn_id =?";
        String WIELOKOD_EQ = "wie_ean = ?";
        String EAN_EQ = "tow_ean = ?";
        String ARTICLE_ID_EQ = "tow_id = ?";
        /**
         * Matches a different article with the same EAN or symbol. The third argument is the
         * article's own id, so it never matches itself.
         */
        String CONFLICT = "(tow_ean = ? OR tow_symbol = ?) AND tow_id <> ?";

        String ARTICLE_IS_LOCAL = "tow_id < 0 OR tow_status = 1";
    }

    /**
     * Join fragments appended after FROM towary. STANY carries a placeholder for the warehouse id,
     * and it sits before any WHERE placeholder in the SQL text, so that id must be the first
     * selection argument.
     */
    private interface FROM {
        String STANY = " LEFT JOIN stany ON tow_id = sta_towar_id AND sta_magazyn_id =?";
        /**
         * Without a warehouse filter one article can join many stany rows, so queries using this
         * add GROUP BY tow_id and SUM(sta_stan). Because the price and balance joins are LEFT
         * JOINs, articles with no such rows still appear, with NULL columns.
         */
        String STANY_SUM = " LEFT JOIN stany ON tow_id = sta_towar_id";
        String CENY = " LEFT JOIN ceny ON tow_id = cen_towar_id";
        /**
         * These two are INNER JOINs: only articles that have a matching extra-code or
         * serial-number row appear.
         */
        String WIELOKODY = " INNER JOIN wielokody ON tow_id = wie_towar_id";
        String NUMERY_SERYJNE = " INNER JOIN numery_seryjne ON tow_id = snr_towar_id";
    }

    /**
     * Result layout shared by the cursor readers: 0 tow_id, 1 symbol, 2 EAN, 3 name, 4 VAT id, 5
     * to 8 pole1 to pole4, 9 group, 10 base unit, 11 to 13 prices, 14 status, 15 rodzaj, 16
     * tow_jm_zak, 17 tow_jm_sprz.
     */
    private static final String ALL_COLUMNS_EXCEPT_BALANCE = "tow_id, tow_symbol, tow_ean, tow_nazwa, tow_vat_id, tow_pole1, tow_pole2, tow_pole3, tow_pole4, tow_grupa_id, tow_jm_podst, cen_cena1, cen_cena2, cen_cena3, tow_status, tow_rodzaj, tow_jm_zak, tow_jm_sprz";
    /**
     * Same layout plus the balance in one warehouse at index 18.
     */
    private static final String ALL_COLUMNS_WITH_BALANCE = "tow_id, tow_symbol, tow_ean, tow_nazwa, tow_vat_id, tow_pole1, tow_pole2, tow_pole3, tow_pole4, tow_grupa_id, tow_jm_podst, cen_cena1, cen_cena2, cen_cena3, tow_status, tow_rodzaj, tow_jm_zak, tow_jm_sprz, sta_stan";
    /**
     * Same layout plus, at index 18, the balance summed across warehouses. It is only valid
     * together with GROUP BY tow_id.
     */
    private static final String ALL_COLUMNS_WITH_BALANCE_SUM = "tow_id, tow_symbol, tow_ean, tow_nazwa, tow_vat_id, tow_pole1, tow_pole2, tow_pole3, tow_pole4, tow_grupa_id, tow_jm_podst, cen_cena1, cen_cena2, cen_cena3, tow_status, tow_rodzaj, tow_jm_zak, tow_jm_sprz, SUM(sta_stan)";

    private Context mContext;
    private WielokodyDao mWielokodyDao;
    private JednostkiDodatkoweDao mJednostkiDodatkoweDao;
    private CenyDao mCenyDao;
    private StawkiVatDao mStawkiDao;
    private GrupyDao mGrupyDao;
    private TowarCechaDao mCechy;
    private SkladnikiDao mSkladniki;

    /**
     * Keeps the application context, which lives as long as the process. It also creates the
     * helper DAOs that Save and the detail loaders share for this object's lifetime.
     */
    public TowarDao(Context context) {
        mContext = context.getApplicationContext();
        mWielokodyDao = new WielokodyDao(mContext);
        mJednostkiDodatkoweDao = new JednostkiDodatkoweDao(mContext);
        mCenyDao = new CenyDao();
        mStawkiDao = new StawkiVatDao(mContext);
        mGrupyDao = new GrupyDao(mContext);
        mCechy = new TowarCechaDao(mContext);
        mSkladniki = new SkladnikiDao(mContext);
    }

    /**
     * Builds an unsaved article with id 0 for a scanned code. The code becomes both EAN and
     * symbol, the name comes from the pref_default_article_name preference (empty if unset), and
     * it takes the first VAT rate and first group returned by their DAOs, unit "szt" and rodzaj 1.
     * An empty VAT or group list fails at get(0).
     */
    public Towar generatePrefilledArticle(String code) {
        List<StawkaVat> stawki = mStawkiDao.getStawki();
        int defaultVatIndex = 0;
        int id_vat = stawki.get(defaultVatIndex).mId;

        List<GrupaTowarowa> grupy = mGrupyDao.findAll();
        int defaultGroupIndex = 0;
        int id_grupa = grupy.get(defaultGroupIndex).mId;

        return new Towar(0, code, code, SettingsProvider.getString(mContext, "pref_default_article_name", ""), id_vat, "", "",
                "", "", id_grupa, "szt", 0, false, 0, 0, 0, 1,"","");
    }

    private Towar getInstance(Cursor cursor) {
        // Reads the S_COLUMNS layout, not ALL_COLUMNS_*, so status is at 11 here. Balance and
        // prices are passed as 0 because the query behind this cursor does not select them.
        boolean isModified = cursor.getInt(11) == 1;
        return new Towar(cursor.getInt(0), cursor.getString(1), CursorUtils.getNotNullString(cursor, 2),
                cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9),
               cursor.getString(10), 0, isModified, 0,
                0, 0,cursor.getInt(12),cursor.getString(13),cursor.getString(14));
    }

    /**
     * Builds the row values for insert or update. The id is a separate argument because a new
     * article's id is only chosen inside Save. An empty EAN is stored as NULL, and tow_status is 1
     * exactly when mZmodyfikowany is set.
     */
    private ContentValues GetAllContentValues(Towar towar, int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("tow_nazwa", towar.mNazwa);
        contentValues.put("tow_ean", towar.mEan.isEmpty() ? null : towar.mEan);
        contentValues.put("tow_vat_id", towar.mIdVat);
        contentValues.put("tow_symbol", towar.mSymbol);
        contentValues.put("tow_pole1", towar.mPole1);
        contentValues.put("tow_pole2", towar.mPole2);
        contentValues.put("tow_pole3", towar.mPole3);
        contentValues.put("tow_pole4", towar.mPole4);
        contentValues.put("tow_grupa_id", towar.mIdGrupy);
        contentValues.put("tow_id", id);
        contentValues.put("tow_jm_podst", towar.mJmPodst);
        contentValues.put("tow_status", towar.mZmodyfikowany ? 1 : 0);
        contentValues.put("tow_jm_zak",towar.mJmZak);
        contentValues.put("tow_jm_sprz",towar.mJmSprz);
        return contentValues;
    }

    /**
     * Finds the article that owns serial number SN in warehouse idMagazynu, with prices but no
     * balance. Returns null when there is no match, and the first row when there are several.
     */
    public Towar findBySn(String SN, int idMagazynu) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(ALL_COLUMNS_EXCEPT_BALANCE);
        query.append(" FROM ");
        query.append("towary");
        query.append(FROM.CENY);
        query.append(FROM.NUMERY_SERYJNE);
        query.append(" WHERE "+WHERE.SN_EQ);

        Cursor cursor = db.rawQuery(query.toString(), new String[]{SN,String.valueOf(idMagazynu)});
        Towar towar = null;
        if (cursor.moveToFirst()) {
            // ALL_COLUMNS_EXCEPT_BALANCE layout, so status is at 14 and the balance argument is 0.
            boolean isModified = cursor.getInt(14) == 1;
            towar = new Towar(cursor.getInt(0), cursor.getString(1), CursorUtils.getNotNullString(cursor, 2), cursor.getString(3),
                    cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getInt(9), cursor.getString(10), 0, isModified,
                    cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getInt(15),cursor.getString(16),cursor.getString(17));
        }
        cursor.close();
        return towar;
    }

    /**
     * Finds an article by its main EAN and falls back to extra codes; the Boolean in the pair is
     * true only when the fallback matched. With idMagazynu 0 the balance is summed over all
     * warehouses. Otherwise it is the balance in that warehouse, which the LEFT JOIN leaves NULL
     * when none exists. The Towar is null when neither search matches.
     */
    public Pair<Towar,Boolean> FindByEan(String ean,int idMagazynu) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(idMagazynu == 0 ? ALL_COLUMNS_WITH_BALANCE_SUM : ALL_COLUMNS_WITH_BALANCE);
        query.append(" FROM ");
        query.append("towary");
        query.append(FROM.CENY);
        // The warehouse id goes first because its placeholder is in the join. Example: idMagazynu
        // 3 and ean "590" give {"3", "590"}, while idMagazynu 0 gives just {"590"}.
        String[] selectionArgs = idMagazynu==0 ? new String[]{ean} : new String[]{String.valueOf(idMagazynu),ean};
        query.append(idMagazynu==0 ? FROM.STANY_SUM : FROM.STANY);
        query.append(" WHERE "+WHERE.EAN_EQ);
        if(idMagazynu==0)
            query.append(" GROUP BY tow_id");

        Cursor cursor = db.rawQuery(query.toString(), selectionArgs);
        Towar item = null;
        boolean isWielokod = false;
        if (cursor.moveToFirst()) {
            int towID = cursor.getInt(0);
            boolean isModified = cursor.getInt(14) == 1;
            item = new Towar(towID, cursor.getString(1), CursorUtils.getNotNullString(cursor, 2),
                    cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
                    cursor.getDouble(18), isModified, cursor.getDouble(11),
                    cursor.getDouble(12), cursor.getDouble(13), cursor.getInt(15),cursor.getString(16),cursor.getString(17));
        } else {
            // Closed here because the variable is reassigned to the second cursor just below.
            cursor.close();
            // not found by main EAN, try the additional codes
            query = new StringBuilder();
            query.append("SELECT ");
            query.append(idMagazynu == 0 ? ALL_COLUMNS_WITH_BALANCE_SUM : ALL_COLUMNS_WITH_BALANCE);
            query.append(" FROM ");
            query.append("towary");
            query.append(FROM.CENY);
            query.append(FROM.WIELOKODY);
            query.append(idMagazynu == 0 ? FROM.STANY_SUM : FROM.STANY);
            query.append(" WHERE " + WHERE.WIELOKOD_EQ);
            if(idMagazynu==0)
                query.append(" GROUP BY tow_id");
            // Reuses selectionArgs, which works because WIELOKOD_EQ also has one placeholder in
            // the same position as EAN_EQ.
            cursor = db.rawQuery(query.toString(), selectionArgs);
            if (cursor.moveToFirst()) {
                int towID = cursor.getInt(0);
                boolean isModified = cursor.getInt(14) == 1;
                item = new Towar(towID, cursor.getString(1),  CursorUtils.getNotNullString(cursor, 2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getInt(9), cursor.getString(10), cursor.getDouble(18), isModified,
                        cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getInt(15),cursor.getString(16),cursor.getString(17));
                // Lets the caller tell that the code matched an extra code, not the article's main
                // EAN.
                isWielokod = true;
            }
        }
        cursor.close();
        return new Pair<>(item,isWielokod);
    }

    /**
     * Inserts a new article (id 0) or updates an existing one in db; on success it writes the
     * article's extra codes, units, prices, properties and ingredients. A null article returns
     * false with nothing written.
     */
    public boolean Save(Towar towar, SQLiteDatabase db, boolean modified) {
        boolean success = false;
        if (towar == null)
            return success;
        long idTowaru;
        // Id 0 marks an article never stored. It receives the next negative id from
        // getIdForNewArticle.
        if (towar.mIdTowaru == 0) {
            idTowaru = getIdForNewArticle();
            // CONFLICT_ROLLBACK makes a constraint violation abort and roll back the transaction
            // open on db.
            long result = db.insertWithOnConflict("towary", null, GetAllContentValues(towar, (int) idTowaru), SQLiteDatabase.CONFLICT_ROLLBACK);
            success = result > 0;
            if (success)
                towar.mIdTowaru = (int) idTowaru;
        } else {
            // Only articles with positive ids get the edited flag, since local ones are already
            // found by their negative id. Example: id 12 with modified true stores status 1, while
            // id -3 stores 0.
            towar.mZmodyfikowany = towar.mIdTowaru > 0 && modified;
            idTowaru = towar.mIdTowaru;
            int rowsUpdated = db.update("towary", GetAllContentValues(towar, (int) idTowaru), WHERE.ARTICLE_ID_EQ, new String[]{String.valueOf(idTowaru)});
            success = rowsUpdated > 0;
        }
        // Dependent rows are written only after the main row succeeded, and for a new article only
        // after mIdTowaru holds its new id, so they point at the stored article.
        if (success) {
            mWielokodyDao.saveCodes(towar, db);
            mJednostkiDodatkoweDao.saveUnits(towar, db);
            mCenyDao.savePrices(towar, db);
            mCechy.saveProperties(towar, db);
            mSkladniki.saveIngredients(towar, db);
        }
        return success;
    }

    /**
     * Builds a prefilled article for the code and stores it through Save as a new article, with
     * modified set to true.
     */
    public Towar insert(String ean, SQLiteDatabase db) {
        Towar towar = generatePrefilledArticle(ean);
        boolean success = Save(towar, db, true);
        if (success)
            towar = null;
        return towar;
    }

    /**
     * Runs QUERY_GET_NEW_NEGATIVE_ID on DbHelper's writable database rather than on a database
     * handle passed in.
     */
    private long getIdForNewArticle() {
        SQLiteStatement statement = DbHelper.getInstance(mContext).getWritableDatabase().
                compileStatement(QUERY_GET_NEW_NEGATIVE_ID);
        long id = (int) statement.simpleQueryForLong();
        statement.close();
        return id;
    }
    /**
     * Deletes the article's rows from the dependent tables first and the article row last. Returns
     * how many towary rows were removed, which is 0 when no article had that id.
     */
    public int delete(int id, SQLiteDatabase db) {
        String[] whereArgs = new String[]{String.valueOf(id)};

        db.delete("wielokody", "wie_towar_id =?", whereArgs);
        db.delete("jm_dodatkowe", "jmd_towar_id =?", whereArgs);
        db.delete("ceny", "cen_towar_id =?", whereArgs);
        db.delete("stany", "sta_towar_id =?", whereArgs);
        db.delete("numery_seryjne", "snr_towar_id =?", whereArgs);
        db.delete("towar_cecha", "twc_id_towaru =?", whereArgs);
        db.delete("skladniki", "skl_id_towaru =?", whereArgs);
        return db.delete("towary", "tow_id =?", whereArgs);
    }

    /**
     * Looks up the id of the article whose main EAN equals ean; extra codes are not searched. The
     * value comes from CursorUtils.simpleQueryForInt on that cursor.
     */
    public int findArticleIdByEan(String ean, SQLiteDatabase db) {
        String[] columns = new String[]{"tow_id"};
        String where = "tow_ean =? ";
        String[] whereArgs = new String[]{ean};
        Cursor cursor = db.query("towary", columns, where, whereArgs, null, null, null);
        int idTowaru = CursorUtils.simpleQueryForInt(db, cursor);
        return idTowaru;
    }

    /**
     * Copies every row of the FindCursorByCriterions result into a list in cursor order, taking
     * the balance from index 18, and closes the cursor.
     */
    public ArrayList<Towar> FindByCriterions(ArticleCriterion criterion, int magazynID) {
        Cursor cursor = FindCursorByCriterions(criterion, magazynID);
        // Sized to the row count up front, so the list never has to grow.
        ArrayList<Towar> tmpList = new ArrayList<>(cursor.getCount());
        int position = 0;
        while (cursor.moveToNext()) {
            boolean isModified = cursor.getInt(14) == 1;
            Towar towar = new Towar(cursor.getInt(0), cursor.getString(1), CursorUtils.getNotNullString(cursor, 2),
                    cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getInt(9), cursor.getString(10), cursor.getDouble(18), isModified,
                    cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getInt(15),cursor.getString(16),cursor.getString(17));
            tmpList.add(position++, towar);
        }
        cursor.close();
        return tmpList;
    }

    /**
     * Refills an existing Towar from the current row of a FindCursorByCriterions cursor, using the
     * same layout as FindByCriterions. The cursor must already be positioned on a row; it is
     * neither moved nor closed.
     */
    public Towar fillArticleFromCriterionCursor(Cursor cursor,Towar towar){
        boolean isModified = cursor.getInt(14) == 1;
        towar.fill(cursor.getInt(0), cursor.getString(1), CursorUtils.getNotNullString(cursor, 2),
                cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getInt(9), cursor.getString(10), cursor.getDouble(18), isModified,
                cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13), cursor.getInt(15),cursor.getString(16),cursor.getString(17));
        return towar;
    }

    /**
     * Builds a query from the filters in criterion, joined with AND. Text filters match anywhere
     * through LIKE %value%, while group and rodzaj must match exactly; empty strings and zeros are
     * ignored. A non-zero magazynID limits balances to that warehouse, otherwise balances are
     * summed per article. The caller owns the returned cursor and must close it.
     */
    public Cursor FindCursorByCriterions(ArticleCriterion criterion, int magazynID) {
        ArrayList<String> criterions = new ArrayList<>();
        boolean canSearchSymbol = !criterion.proto.pSymbol.isEmpty();
        boolean canSearchCode = !criterion.proto.pEan.isEmpty();
        boolean canSearchNazwa = !criterion.proto.pNazwa.isEmpty();
        boolean canSearchGrupa = criterion.proto.pIdGrupy != 0;
        boolean canSearchMagazyn = magazynID != 0;
        boolean canSearchRodzaj = criterion.mRodzaj != 0;
        boolean canSearchPole1 = !criterion.mPole1.isEmpty();
        boolean canSearchPole2 = !criterion.mPole2.isEmpty();
        boolean canSearchPole3 = !criterion.mPole3.isEmpty();
        boolean canSearchPole4 = !criterion.mPole4.isEmpty();
        // criteriaCount always equals criterions.size() and is used to size selectionArgs.
        int criteriaCount = 0;
        if (canSearchSymbol) {
            criterions.add("tow_symbol LIKE ? ");
            ++criteriaCount;
        }
        if (canSearchCode) {
            criterions.add("tow_ean LIKE ? ");
            ++criteriaCount;
        }
        if (canSearchNazwa) {
            criterions.add("tow_nazwa LIKE ? ");
            ++criteriaCount;
        }
        if (canSearchGrupa) {
            criterions.add("tow_grupa_id =? ");
            ++criteriaCount;
        }
        if (canSearchRodzaj){
            criterions.add("tow_rodzaj =?");
            ++criteriaCount;
        }
        if(canSearchPole1){
            criterions.add("tow_pole1 LIKE ?");
            ++criteriaCount;
        }
        if(canSearchPole2){
            criterions.add("tow_pole2 LIKE ?");
            ++criteriaCount;
        }
        if(canSearchPole3){
            criterions.add("tow_pole3 LIKE ?");
            ++criteriaCount;
        }
        if(canSearchPole4){
            criterions.add("tow_pole4 LIKE ?");
            ++criteriaCount;
        }
        String[] selectionArgs = null;
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        String query;
        if (criteriaCount > 0 || canSearchMagazyn) {
            StringBuilder criteria = new StringBuilder();
            if (criteriaCount > 0) {
                criteria.append(" WHERE ");
                criteria.append(criterions.get(0));
                for (int i = 1; i < criterions.size(); ++i) {
                    criteria.append(" AND ");
                    criteria.append(criterions.get(i));
                }
            }
            int argsIndex = 0;
            // Example: symbol "AB", group 3 and warehouse 2 give the clauses tow_symbol LIKE ? AND
            // tow_grupa_id =? and the args {"2", "%AB%", "3"}.
            selectionArgs = new String[canSearchMagazyn ? criteriaCount + 1 : criteriaCount];
            if (canSearchMagazyn) {
                // the warehouse id binds to the join condition, so it goes first
                selectionArgs[argsIndex++] = String.valueOf(magazynID);
                criteria.insert(0, "SELECT " + ALL_COLUMNS_WITH_BALANCE + " FROM towary" + FROM.CENY + FROM.STANY);
            } else {
                criteria.insert(0, "SELECT " + ALL_COLUMNS_WITH_BALANCE_SUM + " FROM towary" + FROM.CENY + FROM.STANY_SUM);
                criteria.append(" GROUP BY tow_id");
            }
            // Arguments are filled in the same order the clauses were added above; the two
            // sequences must stay aligned, or values bind to the wrong columns.
            if (canSearchSymbol)
                selectionArgs[argsIndex++] = "%" + criterion.proto.pSymbol + "%";
            if (canSearchCode)
                selectionArgs[argsIndex++] = "%" + criterion.proto.pEan + "%";
            if (canSearchNazwa)
                selectionArgs[argsIndex++] = "%" + criterion.proto.pNazwa + "%";
            if (canSearchGrupa)
                selectionArgs[argsIndex++] = String.valueOf(criterion.proto.pIdGrupy);
            if (canSearchRodzaj)
                selectionArgs[argsIndex++] = String.valueOf(criterion.mRodzaj);
            if(canSearchPole1)
                selectionArgs[argsIndex++] = "%" + criterion.mPole1 + "%";
            if(canSearchPole2)
                selectionArgs[argsIndex++] = "%" + criterion.mPole2 + "%";
            if(canSearchPole3)
                selectionArgs[argsIndex++] = "%" + criterion.mPole3 + "%";
            if(canSearchPole4)
                selectionArgs[argsIndex++] = "%" + criterion.mPole4 + "%";
            query = criteria.toString();
        } else {
            // No filters at all: every article with its balance summed over all warehouses.
            query = "SELECT " + ALL_COLUMNS_WITH_BALANCE_SUM + " FROM towary" + FROM.CENY + FROM.STANY_SUM +
                    " GROUP BY tow_id";
        }
        return db.rawQuery(query, selectionArgs);
    }

    /**
     * Loads one article by tow_id with prices and balance (summed when magazynID is 0, otherwise
     * for that warehouse) and returns null when no row matches. withDetails also loads its extra
     * codes, extra units, properties and ingredients; prices already come from the join.
     */
    public Towar FindByIdSgt(final int id_sgt, boolean withDetails, int magazynID) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(magazynID == 0 ? ALL_COLUMNS_WITH_BALANCE_SUM : ALL_COLUMNS_WITH_BALANCE);
        query.append(" FROM ");
        query.append("towary");
        query.append(FROM.CENY);
        String[] selectionArgs = magazynID==0 ? new String[]{String.valueOf(id_sgt)} : new String[]{String.valueOf(magazynID), String.valueOf(id_sgt)};
        query.append(magazynID==0 ? FROM.STANY_SUM : FROM.STANY);
        query.append(" WHERE "+WHERE.ARTICLE_ID_EQ);
        if(magazynID==0)
            query.append(" GROUP BY tow_id");
        Cursor cursor = db.rawQuery(query.toString(), selectionArgs);
        Towar towar = null;
        if (cursor.moveToNext()) {
            boolean isModified = cursor.getInt(14) == 1;
            towar = new Towar(cursor.getInt(0), cursor.getString(1), CursorUtils.getNotNullString(cursor, 2),
                    cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9),
                    cursor.getString(10), cursor.getDouble(18), isModified, cursor.getDouble(11), cursor.getDouble(12),
                    cursor.getDouble(13),cursor.getInt(15),cursor.getString(16),cursor.getString(17));
            // The detail loaders run only once the Towar exists, because they take the article or
            // its id as input.
            if (withDetails) {
                towar.mKodyDodatkowe = mWielokodyDao.FindByTowar(towar);
                towar.mJednostkiDodatkowe = mJednostkiDodatkoweDao.FindByTowar(towar.mIdTowaru);
                towar.mCechy = mCechy.findByTowar(towar);
                towar.mSkladniki = mSkladniki.findByTowar(towar);
            }

        }
        cursor.close();
        return towar;
    }

    /**
     * Count of articles that still have to be reported as created or edited on the device.
     */
    public int getLocallyCreatedOrModifiedArticlesCount(){
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

        return CursorUtils.simpleQueryForInt(db,QUERY_LOCALLY_CREATED_ARTICLE_COUNT,null);
    }

    /**
     * Counts every article row, local or not.
     */
    public int getAllArticlesCount(){
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

        return CursorUtils.simpleQueryForInt(db,QUERY_ALL_ARTICLES_COUNT,null);
    }

    public int getSgtArticlesCount(){
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

        return CursorUtils.simpleQueryForInt(db,QUERY_SGT_ARTICLES_COUNT,null);
    }

    /**
     * Lists articles with negative ids or status 1, including prices but with balance 0. With
     * withDetails, each article triggers its own queries for extra codes, units, properties and
     * ingredients.
     */
    public ArrayList<Towar> findLocallyCreatedOrModifiedArticles(boolean withDetails) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(ALL_COLUMNS_EXCEPT_BALANCE);
        query.append(" FROM ");
        query.append("towary");
        query.append(FROM.CENY);
        query.append(" WHERE " + WHERE.ARTICLE_IS_LOCAL);

        Cursor cursor = db.rawQuery(query.toString(), null);
        ArrayList<Towar> alist = new ArrayList<>(cursor.getCount());
        Towar item;
        int arrayIndex = 0;
        while (cursor.moveToNext()) {

            //ustaw wszystkie kolumny
            boolean isModified = cursor.getInt(14) == 1;
            item = new Towar(cursor.getInt(0), cursor.getString(1), CursorUtils.getNotNullString(cursor, 2),
                    cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
                    0, isModified, cursor.getDouble(11), cursor.getDouble(12), cursor.getDouble(13),cursor.getInt(15),cursor.getString(16),cursor.getString(17));

            if (withDetails) {
                item.mKodyDodatkowe = mWielokodyDao.FindByTowar(item);
                item.mJednostkiDodatkowe = mJednostkiDodatkoweDao.FindByTowar(item.mIdTowaru);
                item.mCechy = mCechy.findByTowar(item);
                item.mSkladniki = mSkladniki.findByTowar(item);
            }
            alist.add(arrayIndex++, item);
        }
        cursor.close();
        return alist;
    }

    /**
     * Finds a different article that already uses this article's main EAN or symbol, or else one
     * whose extra codes contain its EAN. Returns the first match, read through getInstance, or
     * null.
     */
    public Towar findConflictingArticle(Towar towar) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        Cursor cursor = db.query("towary", S_COLUMNS, WHERE.CONFLICT, new String[]{towar.mEan, towar.mSymbol, String.valueOf(towar.mIdTowaru)}, null, null, null);
        Towar result = null;

        if (cursor.moveToFirst()) {
            result = getInstance(cursor);
        } else if (!towar.mEan.isEmpty()) {
            cursor.close();
            String query = "towary" + FROM.WIELOKODY;
            // The extra-code search also excludes the article's own id, so its own extra codes do
            // not count as a conflict.
            cursor = db.query(query, S_COLUMNS, WHERE.WIELOKOD_EQ + " AND tow_id <> ?", new String[]{String.valueOf(towar.mEan), String.valueOf(towar.mIdTowaru)}, null, null, null);
            if (cursor.moveToFirst()) {
                result = getInstance(cursor);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Binds one incoming row to positions 1 to 14 in the column order of QUERY_REPLACE and
     * QUERY_EXISTS. An empty EAN is bound as NULL, the same way GetAllContentValues stores it.
     */
    private void bind(SQLiteStatement st, TowaryProto.Towary.Towar row) {
        if (row.ean.isEmpty())
            st.bindNull(1);
        else
            st.bindString(1, row.ean);
        st.bindString(2, row.nazwa);
        st.bindLong(3, row.idVat);
        st.bindLong(4, row.id);
        st.bindString(5, row.symbol);
        st.bindString(6, row.pole1);
        st.bindString(7, row.pole2);
        st.bindString(8, row.pole3);
        st.bindString(9, row.pole4);
        st.bindLong(10, row.idGrupy);
        st.bindString(11, row.jmPodst);
        st.bindLong(12,row.rodzaj);
        st.bindString(13,row.jmZak);
        st.bindString(14,row.jmSprz);
    }

    /**
     * Writes the first size rows with one compiled REPLACE, rebound for each row; entries past
     * size are ignored. With isRange it calls yieldIfContendedSafely every 202 rows: count rises
     * from 0 to 201 over the first 201 rows, and row 202 yields and resets it. That call works on
     * the transaction the caller has open on db, letting waiting threads in.
     */
    public void Save(TowaryProto.Towary.Towar[] rows, int size, SQLiteDatabase db, boolean isRange) {
        SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
        int count = 0;
        for (int i = 0; i < size; ++i) {
            TowaryProto.Towary.Towar row = rows[i];
            bind(st, row);
            st.executeInsert();
            if(isRange) {
                if (count > 200) {
                    db.yieldIfContendedSafely();
                    count = 0;
                } else {
                    ++count;
                }
            }
        }
        st.close();
    }

    /**
     * Single-row form of the array Save.
     */
    public void Save(TowaryProto.Towary.Towar row, SQLiteDatabase db, boolean isRange) {
        Save(new TowaryProto.Towary.Towar[]{row}, 1, db, isRange);
    }

    /**
     * Like the array Save, but first counts stored rows equal to the incoming one with
     * QUERY_EXISTS and writes only when the count is 0, so identical articles are not rewritten.
     * Both statements are compiled once and rebound for each row, and the yield step is the same.
     */
    public void saveIfChanged(TowaryProto.Towary.Towar[] rows, int size, SQLiteDatabase db,boolean isRange) {
        SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
        SQLiteStatement stExists = db.compileStatement(QUERY_EXISTS);
        int count = 0;
        for (int i = 0; i < size; ++i) {
            TowaryProto.Towary.Towar row = rows[i];
            bind(stExists, row);
            long cnt = stExists.simpleQueryForLong();
            if (cnt == 0) {
                bind(st, row);
                st.executeInsert();
            }

            if(isRange) {
                if (count > 200) {
                    db.yieldIfContendedSafely();
                    count = 0;
                } else {
                    ++count;
                }
            }
        }
        st.close();
        stExists.close();
    }



    /**
     * Moves an article from oldId to newId in towary and in every table that references it,
     * including document and inventory positions, and clears its status. Nothing happens when
     * newId is 0 or negative. Example: oldId -3 and newId 1500 turn every reference to -3 into
     * 1500. The ten statements are not wrapped in a transaction here.
     */
    public void updateIdSgt(final int oldId, final int newId, SQLiteDatabase db) {
        if(newId > 0) {
            db.execSQL(UPDATE_ARTICLE_ID, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_PRICES, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_EXTRA_CODES, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_EXTRA_UNITS, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_BALANCES, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_POSITIONS, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_INW_POSITIONS, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_PROPERTIES, new String[]{String.valueOf(newId), String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_INGREDIENTS,new String[]{String.valueOf(newId),String.valueOf(oldId)});
            db.execSQL(UPDATE_ARTICLE_ID_IN_SERIAL_NUMBERS, new String[]{String.valueOf(newId), String.valueOf(oldId)});
        }
    }

    /**
     * Sets the article's status to 0 so it no longer counts as edited; a negative id still keeps
     * it local.
     */
    public void updateStatusToDefault(int id,SQLiteDatabase db){
        db.execSQL(SET_STATUS_TO_DEFAULT,new String[]{String.valueOf(id)});
    }

}
