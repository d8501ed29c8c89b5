/*
 * Builds, upgrades and deletes the app's SQLite database, and keeps one process-wide helper in
 * DbHelperSingleton. openInstance reuses the stored helper while the requested database name stays
 * the same, and builds a new one when the name changes. A fresh database gets the full schema from
 * DDL_SCRIPT plus the DDL supplied by UserSelectionDao and ExtraFieldsDao. An existing database
 * goes through onUpgrade: versions below 169 first go to one of two deprecated chains chosen by
 * package name, then numbered steps run from 169 up to DB_VERSION, all inside one transaction.
 * deleteDb removes the file and clears the singleton helper, the socket connection and the
 * preferences stored under the same name.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.dbconvert.DokumentDaoOld;
import pl.com.ixvovo.xmag_common.dao.dbconvert.InwenturyDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;

/**
 * Uses mContext, getDatabaseName and getDbPathString from EntityDbHelper. Every schema change has
 * to be written twice: once in DDL_SCRIPT for new installs and once as an upgrade step for
 * existing files. Both paths must end with the same tables, views and indexes.
 */
public class DbHelper extends EntityDbHelper {
    @SuppressWarnings("unused")
    private static final String TAG = "DbHelper";

    /**
     * Target schema version handed to EntityDbHelper. The last upgrade step in onUpgrade moves
     * oldVersion from 177 to 178, which equals this value.
     */
    private static final int DB_VERSION = 178;

    /**
     * Executed by onCreate in array order, so every table exists before the view and the indexes
     * that name it. The definitions must match what the upgrade chain produces. For example,
     * pozycje_partie has six columns here: three are created by step 175 and three are added by
     * step 176. dokumenty ends with dok_odbiorca, which step 169 adds. Foreign keys declared
     * DEFERRABLE INITIALLY DEFERRED are checked at commit rather than per statement when SQLite
     * foreign key enforcement is on.
     */
    private static final String[] DDL_SCRIPT = {
            "CREATE TABLE dokumenty (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "dok_typ INTEGER NOT NULL," +
                    "dok_id INTEGER NOT NULL," +
                    "dok_nazwa TEXT NOT NULL," +
                    "dok_status INTEGER NOT NULL DEFAULT (0)," +
                    "dok_mag_docelowy_id INTEGER REFERENCES magazyny (mag_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED," +
                    "dok_mag_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED," +
                    "dok_kontrahent_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED," +
                    "dok_odbiorca_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT," +
                    "dok_data_wystawienia INTEGER NOT NULL," +
                    "dok_referencja TEXT," +
                    "dok_uwagi TEXT," +
                    "dok_uzytkownik TEXT NOT NULL CHECK(length(dok_uzytkownik) > 0)," +
                    "dok_data_zmiany INTEGER NOT NULL DEFAULT '0'," +
                    "dok_typ_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0'," +
                    "dok_id_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0'," +
                    "dok_montaz_kompletu INTEGER NOT NULL DEFAULT '0'," +
                    "dok_kompletacja INTEGER NOT NULL DEFAULT '0'," +
                    "dok_tylko_do_odczytu INTEGER NOT NULL DEFAULT '0'," +
                    "dok_kategoria INTEGER NOT NULL DEFAULT '0'," +
                    "dok_data1 INTEGER NOT NULL DEFAULT '0'," +
                    "dok_usuniety INTEGER NOT NULL DEFAULT '0'," +
                    "dok_odbiorca TEXT NOT NULL DEFAULT ''" +
                    ");",
            "CREATE TABLE kontrahenci (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "kon_id INTEGER NOT NULL UNIQUE," +
                    "kon_symbol TEXT UNIQUE NOT NULL," +
                    "kon_nazwa TEXT NOT NULL," +
                    "kon_typ INTEGER NOT NULL," +
                    "kon_nip TEXT, " +
                    "kon_miejscowosc TEXT," +
                    "kon_kod_pocztowy TEXT," +
                    "kon_ulica TEXT);",
            "CREATE TABLE magazyny (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "mag_id INTEGER UNIQUE NOT NULL," +
                    "mag_nazwa TEXT NOT NULL UNIQUE," +
                    "mag_symbol TEXT NOT NULL UNIQUE);",
            "CREATE TABLE ceny (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cen_towar_id INTEGER NOT NULL UNIQUE REFERENCES towary (tow_id) ON DELETE RESTRICT ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "cen_cena1 REAL DEFAULT (0)," +
                    "cen_cena2 REAL DEFAULT (0)," +
                    "cen_cena3 REAL DEFAULT (0));",
            "CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "dokpoz_dokument_typ INTEGER NOT NULL," +
                    "dokpoz_dokument_id INTEGER NOT NULL," +
                    "dokpoz_id INTEGER," +
                    "dokpoz_towar_id INTEGER," +
                    "dokpoz_cena REAL," +
                    "dokpoz_ilosc_sgt REAL," +
                    "dokpoz_ilosc_skan REAL," +
                    "dokpoz_nazwa TEXT," +
                    "dokpoz_vat_id INTEGER," +
                    "dokpoz_serial_nr TEXT," +
                    "dokpoz_jm_sgt TEXT NOT NULL," +
                    "dokpoz_jm_skan TEXT," +
                    "dokpoz_pole1 TEXT NOT NULL DEFAULT ''," +
                    "dokpoz_opis TEXT NOT NULL DEFAULT ''," +
                    "dokpoz_liczba_sn INTEGER NOT NULL DEFAULT (0)," +
                    "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id) REFERENCES dokumenty (dok_typ, dok_id) ON DELETE CASCADE ON UPDATE CASCADE" +
                    ");",
            "CREATE TABLE pozycje_partie (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pp_pozycja_pid INTEGER NOT NULL," +
                    "pp_partia TEXT NOT NULL," +
                    "pp_ilosc REAL NOT NULL DEFAULT (1)," +
                    "pp_nr_dokumentu TEXT NOT NULL DEFAULT ''," +
                    "pp_data INTEGER NOT NULL DEFAULT '0'," +
                    "pp_ilosc_dost REAL NOT NULL DEFAULT (0)" +
                    ");",
            "CREATE TABLE towary (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tow_id INTEGER UNIQUE NOT NULL," +
                    "tow_symbol TEXT UNIQUE NOT NULL," +
                    "tow_ean TEXT," +
                    "tow_nazwa TEXT NOT NULL," +
                    "tow_vat_id INTEGER NOT NULL," +
                    "tow_grupa_id INTEGER NOT NULL," +
                    "tow_pole1 TEXT NOT NULL DEFAULT ''," +
                    "tow_pole2 TEXT NOT NULL DEFAULT ''," +
                    "tow_pole3 TEXT NOT NULL DEFAULT ''," +
                    "tow_pole4 TEXT NOT NULL DEFAULT ''," +
                    "tow_jm_podst TEXT NOT NULL, " +
                    "tow_status INTEGER DEFAULT (0)," +
                    "tow_rodzaj INTEGER DEFAULT (0)," +
                    "tow_jm_zak TEXT NOT NULL DEFAULT ''," +
                    "tow_jm_sprz TEXT NOT NULL DEFAULT ''" +
                    ");",
            "CREATE TABLE wielokody (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "wie_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "wie_id INTEGER UNIQUE DEFAULT NULL," +
                    "wie_ean TEXT NOT NULL," +
                    "wie_przelicznik REAL NOT NULL DEFAULT (1)," +
                    "wie_jm TEXT" +
                    ");",
            "CREATE TABLE towary_parametry (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "twp_cena1 TEXT NOT NULL DEFAULT ''," +
                    "twp_cena2 TEXT NOT NULL DEFAULT ''," +
                    "twp_cena3 TEXT NOT NULL DEFAULT ''," +
                    "twp_pole1 INTEGER NOT NULL DEFAULT '0'," +
                    "twp_pole2 INTEGER NOT NULL DEFAULT '0'," +
                    "twp_pole3 INTEGER NOT NULL DEFAULT '0'," +
                    "twp_pole4 INTEGER NOT NULL DEFAULT '0'," +
                    "twp_pozycja_pole1 INTEGER NOT NULL DEFAULT '0'" +
                    ");",
            "CREATE TABLE stawki_vat (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "vat_id INTEGER UNIQUE NOT NULL," +
                    "vat_symbol TEXT UNIQUE NOT NULL," +
                    "vat_nazwa TEXT NOT NULL," +
                    "vat_stawka REAL NOT NULL," +
                    "vat_kolejnosc INTEGER DEFAULT (0)," +
                    "vat_aktywna INTEGER NOT NULL DEFAULT (1)" +
                    ");",
            "CREATE TABLE grupy_towarowe (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "grp_id INTEGER UNIQUE NOT NULL," +
                    "grp_nazwa TEXT" +
                    ");",
            "CREATE TABLE stany (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sta_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "sta_magazyn_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "sta_stan REAL DEFAULT (0)," +
                    "sta_rezerwa REAL DEFAULT (0)," +
                    "sta_data_aktualizacji INTEGER NOT NULL DEFAULT (0)," +
                    "UNIQUE (sta_towar_id, sta_magazyn_id)" +
                    ");",
            "CREATE TABLE jednostki_miary (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "jmi_nazwa STRING UNIQUE NOT NULL" +
                    ");",
            "CREATE TABLE jm_dodatkowe (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "jmd_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "jmd_id INTEGER UNIQUE DEFAULT NULL," +
                    "jmd_nazwa TEXT NOT NULL," +
                    "jmd_przelicznik REAL NOT NULL DEFAULT (1)," +
                    "UNIQUE (jmd_towar_id, jmd_nazwa)" +
                    ");",
            "CREATE TABLE numery_seryjne (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "snr_id INTEGER NOT NULL UNIQUE," +
                    "snr_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "snr_magazyn_id INTEGER NOT NULL," +
                    "snr_serial_nr TEXT NOT NULL" +
                    ");",
            "CREATE TABLE uzytkownicy (_id INTEGER PRIMARY KEY NOT NULL," +
                    "uzt_nazwa STRING NOT NULL UNIQUE," +
                    "uzt_magazyn INTEGER NOT NULL," +
                    "uzt_hash STRING," +
                    "uzt_id INTEGER," +
                    "uzt_magazyn1 INTEGER," +
                    "uzt_magazyn2 INTEGER);",
            "CREATE TABLE cechy_towaru (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ctw_id INTEGER NOT NULL UNIQUE," +
                    "ctw_nazwa TEXT NOT NULL);",
            "CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "twc_id INTEGER UNIQUE DEFAULT NULL," +
                    "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "UNIQUE (twc_id_towaru, twc_id_cechy));",
            "CREATE TABLE skladniki (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "skl_id INTEGER UNIQUE DEFAULT NULL," +
                    "skl_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "skl_id_skladnika INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "skl_ilosc REAL DEFAULT (0)," +
                    "UNIQUE (skl_id_towaru, skl_id_skladnika)" +
                    ");",
            "CREATE TABLE pola_dodatkowe_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pdd_typ_dok INTEGER NOT NULL," +
                    "pdd_id_dok INTEGER NOT NULL," +
                    "pdd_typ_pola INTEGER NOT NULL," +
                    "pdd_nazwa TEXT NOT NULL," +
                    "pdd_wartosc TEXT NOT NULL" +
                    ");",
            "CREATE VIEW v_towary_null AS  SELECT " +
                    "CASE WHEN tow_ean IS NULL THEN '' ELSE tow_ean END AS tow_ean, " +
                    "tow_nazwa, tow_vat_id, tow_id, tow_symbol, tow_pole1, tow_pole2, tow_pole3, tow_pole4, " +
                    "tow_grupa_id, tow_jm_podst," +
                    "tow_rodzaj," +
                    "tow_jm_zak," +
                    "tow_jm_sprz " +
                    "FROM towary",
            "CREATE TABLE kategorie_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "katd_id INTEGER NOT NULL," +
                    "katd_typ_dok INTEGER NOT NULL," +
                    "katd_nazwa TEXT NOT NULL);",
            "CREATE TABLE authorizations (au_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "au_user TEXT NOT NULL," +
                    "au_create_partner INTEGER NOT NULL," +
                    "au_view_partner INTEGER NOT NULL," +
                    "au_create_article INTEGER NOT NULL," +
                    "au_edit_article INTEGER NOT NULL," +
                    "au_price1 INTEGER NOT NULL DEFAULT (1)," +
                    "au_price2 INTEGER NOT NULL DEFAULT (1)," +
                    "au_price3 INTEGER NOT NULL DEFAULT (1)," +
                    "au_view_price1 INTEGER NOT NULL DEFAULT (0)," +
                    "au_view_price2 INTEGER NOT NULL DEFAULT (0)," +
                    "au_view_price3 INTEGER NOT NULL DEFAULT (0));",
            "CREATE TABLE document_type_authorizations (dta_auth_id INTEGER NOT NULL," +
                    "dta_document_type INTEGER NOT NULL," +
                    "dta_create INTEGER NOT NULL," +
                    "dta_picking INTEGER NOT NULL," +
                    "dta_picking_add_position INTEGER NOT NULL," +
                    "dta_picking_exceed_quantity INTEGER NOT NULL," +
                    "dta_view_availability INTEGER NOT NULL," +
                    "dta_pick_without_scanning INTEGER NOT NULL DEFAULT (1)," +
                    "dta_send_unfinished_picking INTEGER NOT NULL DEFAULT (1)," +
                    "CONSTRAINT fk_authorization FOREIGN KEY (dta_auth_id) REFERENCES authorizations (dta_auth_id) ON DELETE CASCADE ON UPDATE CASCADE);",
            "CREATE TABLE stock_authorizations (sa_auth_id INTEGER NOT NULL," +
                    "sa_stock_id INTEGER NOT NULL," +
                    "CONSTRAINT fk_authorization FOREIGN KEY (sa_auth_id) REFERENCES authorizations (dta_auth_id) ON DELETE CASCADE ON UPDATE CASCADE);",
            "CREATE TABLE document_types(dt_id INTEGER NOT NULL," +
                    "dt_price_name TEXT NOT NULL);",
            "CREATE TABLE parameters(pa_key TEXT NOT NULL," +
                    "pa_value TEXT NOT NULL);",
            "CREATE INDEX ind_sta_tow_id_sgt ON stany(sta_towar_id);",
            "CREATE INDEX ind_sta_mag_id ON stany(sta_magazyn_id);",
            "CREATE INDEX ind_wie_fid_sgt_towar ON wielokody (wie_towar_id);",
            "CREATE UNIQUE INDEX ind_uq_sn ON numery_seryjne (snr_towar_id, snr_magazyn_id, snr_serial_nr);",
            "CREATE UNIQUE INDEX ind_uq_kat_id ON kategorie_dokumentu (katd_id);",
            "CREATE UNIQUE INDEX ind_uq_doc_id ON dokumenty (dok_typ, dok_id);",
            "CREATE UNIQUE INDEX ind_uq_doc_name ON dokumenty (dok_nazwa);",
            "CREATE UNIQUE INDEX ind_uq_doc_pos ON pozycje (dokpoz_dokument_typ, dokpoz_dokument_id, dokpoz_id);",
            "CREATE UNIQUE INDEX ind_uq_auth_user ON authorizations (au_user);",
            "CREATE UNIQUE INDEX ind_uq_doc_type_auth ON document_type_authorizations (dta_auth_id, dta_document_type);",
            "CREATE UNIQUE INDEX ind_uq_stock_auth ON stock_authorizations (sa_auth_id,sa_stock_id);",
            "CREATE UNIQUE INDEX ind_uq_doc_type ON document_types (dt_id);",
            "CREATE UNIQUE INDEX ind_uq_param ON parameters(pa_key);",
            "CREATE UNIQUE INDEX ind_uq_poz_sn ON pozycje_partie (pp_pozycja_pid, pp_partia);"
    };

    /**
     * Set to true only in onCreate and never cleared in this class, so it stays false for a helper
     * that opened an existing file. Being protected, it lets subclasses and code in the same
     * package tell a freshly built schema from an existing one.
     */
    protected boolean mDbWasCreated;

    /**
     * Synchronized on the class, so two threads calling openInstance cannot both replace the
     * stored helper. Nothing is returned; callers fetch the helper from DbHelperSingleton
     * afterwards. When the name differs, the old helper is closed before the new one is stored.
     */
    public static synchronized void openInstance(String databaseName, Context context) {
        DbHelper instance = (DbHelper) DbHelperSingleton.getInstance();
        // Example: opening "a" with nothing stored builds a helper for "a"; opening "a" again
        // keeps it; opening "b" then closes the "a" helper and stores a new one for "b".
        if (instance == null || !instance.getDatabaseName().equals(databaseName)) {
            DbHelperSingleton.closeInstance();
            // The application context is used so that the long-lived singleton does not keep a
            // shorter-lived context such as an Activity.
            instance = new DbHelper(databaseName, context.getApplicationContext());
            DbHelperSingleton.setInstance(instance);
        }
    }

    /**
     * Only forwards the name and DB_VERSION to EntityDbHelper. openInstance is the path that also
     * registers the helper in DbHelperSingleton.
     */
    public DbHelper(String dbName, Context context) {
        super(context, dbName, DB_VERSION);
    }

    /**
     * The extra DDL from UserSelectionDao and ExtraFieldsDao is the same DDL that upgrade steps
     * 162 and 163, and steps 3 and "< 51" of the other chain, run for older files. Both install
     * paths therefore end with the same objects.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each statement runs separately through execSQL. A failing statement throws, so the
        // remaining statements and the flag below are not reached.
        for (String aDDL_SCRIPT : DDL_SCRIPT)
            database.execSQL(aDDL_SCRIPT);

        for (String ddl : UserSelectionDao.getDDL()) {
            database.execSQL(ddl);
        }

        for (String ddl : ExtraFieldsDao.getDDL()) {
            database.execSQL(ddl);
        }

        // Set last, after every statement has succeeded. An exception above leaves the flag false.
        mDbWasCreated = true;
    }

    /**
     * Walks oldVersion forward one step at a time. Each block tests the value the previous block
     * left, so blocks must stay in ascending order and each must end by setting the next version.
     * Example: a database at 171 skips the 169 and 170 blocks, adds the three au_view_price
     * columns, becomes 172, then runs 172 through 177 and ends at 178. newVersion is only passed
     * on to the deprecated chains.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every step runs in one transaction. If any statement throws, setTransactionSuccessful is
        // never reached, endTransaction rolls back all work done in this call, and the file keeps
        // its old schema.
        database.beginTransaction();
        try {

        // Versions below 169 go to one of two deprecated chains, chosen only by the package name.
        // Afterwards oldVersion is forced to 169 whichever chain ran. That includes the case where
        // the package matches neither name, so no step below 169 runs at all.
        if (oldVersion < 169) {
            if (mContext.getPackageName().equals("pl.zennonex.xmag")) {
                // Example: a database at 150 under the first package runs its steps 150 through
                // 168 there, then continues here from 169.
                onUpgradeXmagSubiekt(database, oldVersion, newVersion);
            } else if (mContext.getPackageName().equals("pl.com.ixvovo.xmag_optima")) {
                onUpgradeXmagOptima(database, oldVersion, newVersion);
            }
            oldVersion = 169;
        }

        if (oldVersion == 169) {
            // SQLite needs a non-null default when ADD COLUMN is NOT NULL. Existing documents
            // therefore get '' in dok_odbiorca.
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_odbiorca TEXT NOT NULL DEFAULT ''");
            oldVersion = 170;
        }

        if (oldVersion == 170) {
            // DEFAULT (1) gives every existing document-type authorization row the value 1 in
            // dta_pick_without_scanning. Step 173 does the same for dta_send_unfinished_picking.
            database.execSQL("ALTER TABLE document_type_authorizations ADD COLUMN dta_pick_without_scanning INTEGER NOT NULL DEFAULT (1)");
            oldVersion = 171;
        }

        if (oldVersion == 171) {
            // Existing authorization rows get 0 in the three au_view_price columns. The au_price
            // columns added by the older chains default to 1 instead.
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_view_price1 INTEGER NOT NULL DEFAULT (0)");
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_view_price2 INTEGER NOT NULL DEFAULT (0)");
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_view_price3 INTEGER NOT NULL DEFAULT (0)");
            oldVersion = 172;
        }

        if (oldVersion == 172) {
            // The order of the three updates matters. Old 1 goes to 5 first; then old 0 becomes 1;
            // then 2 becomes 3. If 0 were moved to 1 before the first update, those rows would
            // also be caught and end up as 5. Values 5 and 3 are never a WHERE value, so no row is
            // moved twice.
            database.execSQL("UPDATE pola_dodatkowe_dokumentu SET pdd_typ_pola=5 WHERE pdd_typ_pola=1");
            database.execSQL("UPDATE pola_dodatkowe_dokumentu SET pdd_typ_pola=1 WHERE pdd_typ_pola=0");
            database.execSQL("UPDATE pola_dodatkowe_dokumentu SET pdd_typ_pola=3 WHERE pdd_typ_pola=2");
            oldVersion = 173;
        }

        if (oldVersion == 173) {
            database.execSQL("ALTER TABLE document_type_authorizations ADD COLUMN dta_send_unfinished_picking INTEGER NOT NULL DEFAULT (1)");
            oldVersion = 174;
        }

        if (oldVersion == 174) {
            // Built before the old table is dropped. It reads the preference values copied at the
            // end of this step, using this database's name.
            DbSettingsProvider dsp = new DbSettingsProvider(mContext, getDatabaseName());

            // utworz tabele parametrow
            database.execSQL("CREATE TABLE parameters(pa_key TEXT NOT NULL," +
                    "pa_value TEXT NOT NULL);");
            // The unique index keeps one row per pa_key.
            database.execSQL("CREATE UNIQUE INDEX ind_uq_param ON parameters(pa_key);");

            // przenies dane z towary_parametry
            ParametersDao parametersDao = new ParametersDao();
            // Distinct query over the eight columns of towary_parametry. The getString and getInt
            // indexes 0 to 7 below follow this array order.
            Cursor cursor = database.query(true, "towary_parametry",
                    new String[]{
                            "twp_cena1",
                            "twp_cena2",
                            "twp_cena3",
                            "twp_pole1",
                            "twp_pole2",
                            "twp_pole3",
                            "twp_pole4",
                            "twp_pozycja_pole1",
                    }, null, null, null, null, null, null);

            // Only the first row is copied. If towary_parametry is empty, none of these eight
            // parameter keys is written.
            if (cursor.moveToFirst()) {
                parametersDao.setString(database, "price1_name", cursor.getString(0));
                parametersDao.setString(database, "price2_name", cursor.getString(1));
                parametersDao.setString(database, "price3_name", cursor.getString(2));
                // The field ids are read with getInt and stored through setLong, so they are
                // widened to long.
                parametersDao.setLong(database, "field1_id", cursor.getInt(3));
                parametersDao.setLong(database, "field2_id", cursor.getInt(4));
                parametersDao.setLong(database, "field3_id", cursor.getInt(5));
                parametersDao.setLong(database, "field4_id", cursor.getInt(6));
                parametersDao.setLong(database, "position_field1_id", cursor.getInt(7));
            }
            // Closed before the DROP below, so no cursor stays open on the table being removed.
            cursor.close();

            // usun stara tabele
            database.execSQL("DROP TABLE towary_parametry;");

            // przenies ustawienia
            parametersDao.setLong(database, "article_update_timestamp_local",
                    dsp.getSharedPref().getLong("key_pref_article_change_datetime", 0));

            // The two timestamps are read straight from the shared preferences object. Missing
            // entries fall back to 0 or "". This step never removes the old preference entries.
            parametersDao.setString(database, "partner_update_timestamp_remote",
                    dsp.getSharedPref().getString("partner_change_datetime_remote", ""));

            parametersDao.setString(database, "partner_update_timestamp_local",
                    dsp.getSharedPref().getString("partner_change_datetime", ""));

            // Boolean and string settings are read through DbSettingsProvider getters, with false
            // or "" when a preference is missing. Each value is stored under a new parameter key.
            parametersDao.setBoolean(database, "numeric_ean",
                    dsp.getBoolean("pref_ean_numeric_only", false));

            parametersDao.setString(database, "last_created_article_symbol",
                    dsp.getString("pref_last_created_article_symbol", ""));

            parametersDao.setString(database, "last_created_article_name",
                    dsp.getString("pref_last_created_article_name", ""));

            parametersDao.setBoolean(database, "disable_picking_quantity_excess",
                    dsp.getBoolean("pref_disable_picking_qty_excess", false));

            parametersDao.setBoolean(database, "show_stock_in_inventory",
                    dsp.getBoolean("pref_show_inv_balance_in_inventory", false));

            parametersDao.setBoolean(database, "new_positions_in_picking",
                    dsp.getBoolean("pref_completion_extending_enabled", false));

            oldVersion = 175;
        }

        if (oldVersion == 175) {
            // Created with three columns. Step 176 adds the other three, giving the same
            // six-column table that DDL_SCRIPT creates directly.
            database.execSQL("CREATE TABLE pozycje_partie (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "pp_pozycja_pid INTEGER NOT NULL,"
                    + "pp_partia TEXT NOT NULL,"
                    + "pp_ilosc REAL NOT NULL DEFAULT (1))");

            // Allows one row per (pp_pozycja_pid, pp_partia) pair. Inserting the same pp_partia
            // twice for one position fails.
            database.execSQL("CREATE UNIQUE INDEX ind_uq_poz_sn ON pozycje_partie (pp_pozycja_pid, pp_partia)");

            // Existing positions get 0 in dokpoz_liczba_sn.
            database.execSQL("ALTER TABLE pozycje ADD COLUMN dokpoz_liczba_sn INTEGER NOT NULL DEFAULT (0)");

            oldVersion = 176;
        }

        if (oldVersion == 176) {
            // Each column is NOT NULL with a default, so existing rows stay valid: '' for
            // pp_nr_dokumentu and 0 for pp_data and pp_ilosc_dost.
            database.execSQL("ALTER TABLE pozycje_partie ADD COLUMN pp_nr_dokumentu TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE pozycje_partie ADD COLUMN pp_data INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE pozycje_partie ADD COLUMN pp_ilosc_dost REAL NOT NULL DEFAULT (0)");

            oldVersion = 177;
        }

        if (oldVersion == 177) {
            // towary and wielokody are rebuilt by copy and rename. A _tmp table is created with
            // the target definition, the rows are copied, the original is dropped and the _tmp
            // table is renamed. The _tmp definitions are the same text as in DDL_SCRIPT, so
            // upgraded and new databases end with equal table definitions.
            database.execSQL("CREATE TABLE towary_tmp (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tow_id INTEGER UNIQUE NOT NULL," +
                    "tow_symbol TEXT UNIQUE NOT NULL," +
                    "tow_ean TEXT," +
                    "tow_nazwa TEXT NOT NULL," +
                    "tow_vat_id INTEGER NOT NULL," +
                    "tow_grupa_id INTEGER NOT NULL," +
                    "tow_pole1 TEXT NOT NULL DEFAULT ''," +
                    "tow_pole2 TEXT NOT NULL DEFAULT ''," +
                    "tow_pole3 TEXT NOT NULL DEFAULT ''," +
                    "tow_pole4 TEXT NOT NULL DEFAULT ''," +
                    "tow_jm_podst TEXT NOT NULL, " +
                    "tow_status INTEGER DEFAULT (0)," +
                    "tow_rodzaj INTEGER DEFAULT (0)," +
                    "tow_jm_zak TEXT NOT NULL DEFAULT ''," +
                    "tow_jm_sprz TEXT NOT NULL DEFAULT ''" +
                    ");");
            database.execSQL("CREATE TABLE wielokody_tmp (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "wie_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED," +
                    "wie_id INTEGER UNIQUE DEFAULT NULL," +
                    "wie_ean TEXT NOT NULL," +
                    "wie_przelicznik REAL NOT NULL DEFAULT (1)," +
                    "wie_jm TEXT" +
                    ");");

            // INSERT ... SELECT * maps columns by position, so each _tmp table must have the same
            // number of columns, in the same order, as the existing table. A count mismatch makes
            // the statement fail and rolls back the whole upgrade.
            database.execSQL("INSERT INTO towary_tmp SELECT * FROM towary");
            database.execSQL("INSERT INTO wielokody_tmp SELECT * FROM wielokody");
            // The originals are dropped before the renames because renaming to a name still in use
            // fails.
            database.execSQL("DROP TABLE towary");
            database.execSQL("DROP TABLE wielokody");
            database.execSQL("ALTER TABLE towary_tmp RENAME TO towary");
            database.execSQL("ALTER TABLE wielokody_tmp RENAME TO wielokody");

            oldVersion = 178;
        }

        // Only a database that reached DB_VERSION through the chain gets its version stored. When
        // DB_VERSION is raised, a step for 178 has to be added.
        if (oldVersion == DB_VERSION) {
            database.setVersion(DB_VERSION);
        }

        // Reached only when every step above ran without an exception. Without this call,
        // endTransaction rolls the work back.
        database.setTransactionSuccessful();
        } finally {
            // The check avoids calling endTransaction when no transaction is open.
            if (database.inTransaction())
                database.endTransaction();
        }
    }

    /**
     * Chain for versions below 169 under one package. The first three blocks test the exact
     * versions 1, 2 and 3; later blocks test with "<". Example: a database at 10 skips the first
     * three, runs the "< 50", "< 51" and "< 53" blocks, then 53, 54, 55 and 56. The 56 block does
     * not advance the local oldVersion; onUpgrade sets 169 after this returns.
     */
    @Deprecated
    private void onUpgradeXmagOptima(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Existing rows get 1 in wie_przelicznik. wie_jm has no default, so the UPDATE below
            // turns its NULLs into ''. requireSync then flags wielokody for a fresh sync.
            database.execSQL("ALTER TABLE wielokody ADD COLUMN wie_przelicznik REAL NOT NULL DEFAULT (1)");
            database.execSQL("ALTER TABLE wielokody ADD COLUMN wie_jm TEXT");

            // wypelnij jm
            database.execSQL("UPDATE wielokody SET wie_jm = '' WHERE wie_jm IS NULL");

            // wymus ponowna synchronizacje wielokodow
            new DbSettingsProvider(mContext, getDatabaseName()).requireSync("wielokody");

            oldVersion = 2;
        }

        if (oldVersion == 2) {
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_data1 INTEGER NOT NULL DEFAULT (0)");
            oldVersion = 3;
        }

        if (oldVersion == 3) {
            // Same UserSelectionDao DDL that onCreate runs after DDL_SCRIPT.
            for (String ddl : UserSelectionDao.getDDL()) {
                database.execSQL(ddl);
            }

            oldVersion = 4;
        }

        // Creates cechy_towaru, towar_cecha and skladniki with the same definitions as DDL_SCRIPT.
        // Any version from 4 to 49 enters here.
        if (oldVersion < 50) {
            database.execSQL("CREATE TABLE cechy_towaru (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ctw_id INTEGER NOT NULL UNIQUE,"
                    + "ctw_nazwa TEXT NOT NULL);");

            database.execSQL("CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "twc_id INTEGER UNIQUE DEFAULT NULL,"
                    + "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "UNIQUE (twc_id_towaru, twc_id_cechy));");

            database.execSQL("CREATE TABLE skladniki (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "skl_id INTEGER UNIQUE DEFAULT NULL,"
                    + "skl_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "skl_id_skladnika INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "skl_ilosc REAL DEFAULT (0),"
                    + "UNIQUE (skl_id_towaru, skl_id_skladnika));");

            oldVersion = 50;
        }

        // Same ExtraFieldsDao DDL that onCreate runs. Versions 50 and 51 converge here, so it runs
        // once per upgrade.
        if (oldVersion < 51) {
            for (String ddl : ExtraFieldsDao.getDDL()) {
                database.execSQL(ddl);
            }
            oldVersion = 51;
        }

        if (oldVersion < 53) {
            // Documents are loaded into memory with DokumentDaoOld before pozycje and dokumenty
            // are dropped. saveConv writes the list back only after the new tables and indexes
            // exist. Moving the read after the DROP statements would lose every document.
            DokumentDaoOld dao = new DokumentDaoOld();
            List<AbsDocument> list = dao.findAll(database);

            // utworz nowe dokumenty
            database.execSQL("DROP TABLE pozycje;");
            database.execSQL("DROP TABLE dokumenty;");

            // This dokumenty lacks dok_usuniety and dok_odbiorca. Step 54 below and step 169 in
            // onUpgrade add them.
            database.execSQL("CREATE TABLE dokumenty (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "dok_typ INTEGER NOT NULL,"
                    + "dok_id INTEGER NOT NULL,"
                    + "dok_nazwa TEXT NOT NULL,"
                    + "dok_status INTEGER NOT NULL DEFAULT (0),"
                    + "dok_mag_docelowy_id INTEGER REFERENCES magazyny (mag_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_mag_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_kontrahent_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_odbiorca_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT,"
                    + "dok_data_wystawienia INTEGER NOT NULL,"
                    + "dok_referencja TEXT,"
                    + "dok_uwagi TEXT,"
                    + "dok_uzytkownik TEXT NOT NULL CHECK(length(dok_uzytkownik) > 0),"
                    + "dok_data_zmiany INTEGER NOT NULL DEFAULT '0',"
                    + "dok_typ_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0',"
                    + "dok_id_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0',"
                    + "dok_montaz_kompletu INTEGER NOT NULL DEFAULT '0',"
                    + "dok_kompletacja INTEGER NOT NULL DEFAULT '0',"
                    + "dok_tylko_do_odczytu INTEGER NOT NULL DEFAULT '0',"
                    + "dok_kategoria INTEGER NOT NULL DEFAULT '0',"
                    + "dok_data1 INTEGER NOT NULL DEFAULT '0');");

            // This pozycje lacks dokpoz_liczba_sn, which step 175 in onUpgrade adds.
            database.execSQL("CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "dokpoz_dokument_typ INTEGER NOT NULL,"
                    + "dokpoz_dokument_id INTEGER NOT NULL,"
                    + "dokpoz_id INTEGER,"
                    + "dokpoz_towar_id INTEGER,"
                    + "dokpoz_cena REAL,"
                    + "dokpoz_ilosc_sgt REAL,"
                    + "dokpoz_ilosc_skan REAL,"
                    + "dokpoz_nazwa TEXT,"
                    + "dokpoz_vat_id INTEGER,"
                    + "dokpoz_serial_nr TEXT,"
                    + "dokpoz_jm_sgt TEXT NOT NULL,"
                    + "dokpoz_jm_skan TEXT,"
                    + "dokpoz_pole1 TEXT NOT NULL DEFAULT '',"
                    + "dokpoz_opis TEXT NOT NULL DEFAULT '',"
                    + "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id) REFERENCES dokumenty (dok_typ, dok_id) ON DELETE CASCADE ON UPDATE CASCADE);");

            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_id ON dokumenty (dok_typ, dok_id);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_name ON dokumenty (dok_nazwa);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_pos ON pozycje (dokpoz_dokument_typ, dokpoz_dokument_id, dokpoz_id);");

            // Its saveConv call needs every table created in this block, which is why that call
            // comes last. pola_dodatkowe_dokumentu uses IF NOT EXISTS, so a table that already
            // exists is kept.
            DokumentDao dokumentDao = new DokumentDao(mContext, 0);

            // utworz tabele pol dodatkowych
            database.execSQL("CREATE TABLE IF NOT EXISTS pola_dodatkowe_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "pdd_typ_dok INTEGER NOT NULL,"
                    + "pdd_id_dok INTEGER NOT NULL,"
                    + "pdd_typ_pola INTEGER NOT NULL,"
                    + "pdd_nazwa TEXT NOT NULL,"
                    + "pdd_wartosc TEXT NOT NULL);");

            // utworz nowe tablice: kategorii i numerow seryjnych
            database.execSQL("CREATE TABLE kategorie_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "katd_id INTEGER NOT NULL,"
                    + "katd_typ_dok INTEGER NOT NULL,"
                    + "katd_nazwa TEXT NOT NULL);");
            // Index names and definitions match DDL_SCRIPT, so upgraded and new databases share
            // them.
            database.execSQL("CREATE UNIQUE INDEX ind_uq_kat_id ON kategorie_dokumentu (katd_id);");
            database.execSQL("CREATE TABLE numery_seryjne (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "snr_id INTEGER NOT NULL UNIQUE,"
                    + "snr_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "snr_magazyn_id INTEGER NOT NULL,"
                    + "snr_serial_nr TEXT NOT NULL);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_sn ON numery_seryjne (snr_towar_id, snr_magazyn_id, snr_serial_nr);");

            // dodaj wczesniejsze dokumenty
            dokumentDao.saveConv(list, database);

            oldVersion = 53;
        }

        // dodaj autoryzacje uzytkownika
        if (oldVersion == 53) {
            // authorizations starts with only the four partner and article flags. The au_price
            // columns come in step 55, and the au_view_price columns come in step 171 of
            // onUpgrade.
            database.execSQL("CREATE TABLE authorizations (au_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "au_user TEXT NOT NULL,"
                    + "au_create_partner INTEGER NOT NULL,"
                    + "au_view_partner INTEGER NOT NULL,"
                    + "au_create_article INTEGER NOT NULL,"
                    + "au_edit_article INTEGER NOT NULL);");
            database.execSQL("CREATE TABLE document_type_authorizations (dta_auth_id INTEGER NOT NULL,"
                    + "dta_document_type INTEGER NOT NULL,"
                    + "dta_create INTEGER NOT NULL,"
                    + "dta_picking INTEGER NOT NULL,"
                    + "dta_picking_add_position INTEGER NOT NULL,"
                    + "dta_picking_exceed_quantity INTEGER NOT NULL,"
                    + "dta_view_availability INTEGER NOT NULL,"
                    + "CONSTRAINT fk_authorization FOREIGN KEY (dta_auth_id) REFERENCES authorizations (dta_auth_id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE stock_authorizations (sa_auth_id INTEGER NOT NULL,"
                    + "sa_stock_id INTEGER NOT NULL,"
                    + "CONSTRAINT fk_authorization FOREIGN KEY (sa_auth_id) REFERENCES authorizations (dta_auth_id) ON DELETE CASCADE ON UPDATE CASCADE);");

            // The unique indexes keep one authorization row per au_user, one row per (dta_auth_id,
            // dta_document_type) and one per (sa_auth_id, sa_stock_id).
            database.execSQL("CREATE UNIQUE INDEX ind_uq_auth_user ON authorizations (au_user);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_type_auth ON document_type_authorizations (dta_auth_id, dta_document_type);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_stock_auth ON stock_authorizations (sa_auth_id,sa_stock_id);");

            oldVersion = 54;
        }

        // dodaj kolumne oznaczenia dokumentu jako usunietego
        if (oldVersion == 54) {
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_usuniety INTEGER NOT NULL DEFAULT '0'");
            oldVersion = 55;
        }

        // dodaj pola autoryzacji cen
        if (oldVersion == 55) {
            // Existing authorization rows get 1 in each au_price column.
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_price1 INTEGER NOT NULL DEFAULT (1)");
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_price2 INTEGER NOT NULL DEFAULT (1)");
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_price3 INTEGER NOT NULL DEFAULT (1)");
            oldVersion = 56;
        }

        if (oldVersion == 56) {
            database.execSQL("CREATE TABLE document_types(dt_id INTEGER NOT NULL," +
                    "dt_price_name INTEGER NOT NULL);");
            // The unique index keeps one document_types row per dt_id.
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_type ON document_types (dt_id);");
        }
    }

    /**
     * Chain for versions below 169 under the other package. Every block tests an exact version, so
     * a database below 142 runs none of them. From 142, each block feeds the next up to 168. That
     * last block leaves the local oldVersion at 168, and onUpgrade replaces it with 169.
     */
    @Deprecated
    private void onUpgradeXmagSubiekt(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion == 142) {
            database.execSQL("ALTER TABLE kontrahenci ADD COLUMN kon_miejscowosc TEXT");
            database.execSQL("ALTER TABLE kontrahenci ADD COLUMN kon_kod_pocztowy TEXT");
            database.execSQL("ALTER TABLE kontrahenci ADD COLUMN kon_ulica TEXT");
            oldVersion = 143;
        }

        // Settings are read through the deprecated getter before the table is dropped, then
        // written back by setParameters after it is recreated. This definition lacks
        // twp_pozycja_pole1, which step 154 adds.
        if (oldVersion == 143) {
            // odczytaj ustawienia
            TowaryParametryDao dao = new TowaryParametryDao(database, new DbSettingsProvider(mContext, getDatabaseName()));
            SchematyProto.TowaryParametry tp = dao.getParametersDeprecated(database);

            // usun i utworz strukture
            database.execSQL("DROP TABLE towary_parametry");
            database.execSQL("CREATE TABLE towary_parametry (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "twp_cena1 TEXT NOT NULL DEFAULT '',"
                    + "twp_cena2 TEXT NOT NULL DEFAULT '',"
                    + "twp_cena3 TEXT NOT NULL DEFAULT '',"
                    + "twp_pole1 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pole2 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pole3 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pole4 INTEGER NOT NULL DEFAULT '0');");

            // zapisz odczytane parametry
            dao.setParameters(tp);

            oldVersion = 144;
        }

        if (oldVersion == 144) {
            // COUNT(*) always returns exactly one row, so moveToFirst is true whenever the query
            // succeeds. The table is then dropped and recreated empty, whatever the count.
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM inwentury_pozycje", null);
            if (cursor.moveToFirst()) {
                database.execSQL("DROP TABLE inwentury_pozycje");
                database.execSQL("CREATE TABLE inwentury_pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "inwpoz_lp INTEGER,"
                        + "inwpoz_dokument_id INTEGER REFERENCES inwentury (inw_id) ON DELETE CASCADE ON UPDATE CASCADE,"
                        + "inwpoz_towar_id INTEGER,"
                        + "inwpoz_cena REAL,"
                        + "inwpoz_ilosc_sgt REAL,"
                        + "inwpoz_ilosc_skan REAL,"
                        + "inwpoz_nazwa TEXT,"
                        + "inwpoz_serial_nr TEXT,"
                        + "inwpoz_jm_sgt TEXT NOT NULL,"
                        + "inwpoz_jm_skan TEXT NOT NULL);");
            }
            // Closed whether or not the table was rebuilt.
            cursor.close();
            oldVersion = 145;
        }

        if (oldVersion == 145) {
            // Both dokumenty and inwentury get a change timestamp that defaults to 0 for existing
            // rows.
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_data_zmiany INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE inwentury ADD COLUMN inw_data_zmiany INTEGER NOT NULL DEFAULT '0'");
            oldVersion = 146;
        }

        // Records whether towar_cecha was created in the 146 block during this same call. A
        // database starting at 147 must already have towar_cecha, because the DROP in the next
        // block has no IF EXISTS; that table is replaced with the current form.
        boolean createdNow = false;
        if (oldVersion == 146) {
            database.execSQL("CREATE TABLE cechy_towaru (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ctw_id INTEGER NOT NULL UNIQUE,"
                    + "ctw_nazwa TEXT NOT NULL);");

            database.execSQL("CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "twc_id INTEGER UNIQUE DEFAULT NULL,"
                    + "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "UNIQUE (twc_id_towaru, twc_id_cechy));");
            createdNow = true;
            oldVersion = 147;
        }

        if (oldVersion == 147) {
            if (!createdNow) {
                database.execSQL("DROP TABLE towar_cecha");

                database.execSQL("CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "twc_id INTEGER UNIQUE DEFAULT NULL,"
                        + "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                        + "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                        + "UNIQUE (twc_id_towaru, twc_id_cechy));");
            }

            database.execSQL("CREATE TABLE skladniki (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "skl_id INTEGER UNIQUE DEFAULT NULL,"
                    + "skl_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "skl_id_skladnika INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "skl_ilosc REAL DEFAULT (0),"
                    + "UNIQUE (skl_id_towaru, skl_id_skladnika));");

            // Existing towary rows get tow_rodzaj 0 by default, and the UPDATE below then sets
            // every row to 1.
            database.execSQL("ALTER TABLE towary ADD COLUMN tow_rodzaj INTEGER DEFAULT (0);");
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_id_dokumentu_powiazanego INTEGER REFERENCES dokumenty DEFERRABLE INITIALLY DEFERRED;");
            // Existing documents get 0 in both dok_montaz_kompletu and dok_kompletacja before step
            // 148 sets some of them.
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_montaz_kompletu INTEGER NOT NULL DEFAULT '0';");
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_kompletacja INTEGER NOT NULL DEFAULT '0';");

            // ustaw wszystkim towarom rodzaj 1
            database.execSQL("UPDATE towary SET tow_rodzaj = '1'");
            oldVersion = 148;
        }

        // Rows with a positive dok_id get dok_kompletacja 1. Rows with dok_id 0 or below keep 0.
        if (oldVersion == 148) {
            // oznacz dokumenty z dok_id > 0 jako kompletacje
            database.execSQL("UPDATE dokumenty SET dok_kompletacja = 1 WHERE dok_id > 0");
            oldVersion = 149;
        }

        if (oldVersion == 149) {
            // SQLite views cannot be altered, so v_towary_null is dropped and recreated to add
            // tow_rodzaj. Step 152 does the same again to add tow_jm_zak and tow_jm_sprz.
            database.execSQL("DROP VIEW v_towary_null");
            database.execSQL("CREATE VIEW v_towary_null AS  SELECT "
                    + "CASE WHEN tow_ean IS NULL THEN '' ELSE tow_ean END AS tow_ean, "
                    + "tow_nazwa, tow_vat_id, tow_id, tow_symbol, tow_pole1, tow_pole2, tow_pole3, tow_pole4, "
                    + "tow_grupa_id, tow_jm_podst,tow_rodzaj FROM towary");
            oldVersion = 150;
        }

        if (oldVersion == 150) {
            database.execSQL("ALTER TABLE uzytkownicy ADD COLUMN uzt_id INTEGER;");
            oldVersion = 151;
        }

        // Renumbers dokumenty types to negative codes; for example 9 becomes -27 and 10 becomes
        // -3. Every target is negative and every source is positive, so a row moved by one call
        // never matches a later call's WHERE. After that, every inwentury row is set to -25,
        // whatever its type was.
        if (oldVersion == 151) {
            // zmien numeracje typow dokumentow
            updateDocumentType(database, 2, -2);
            updateDocumentType(database, 9, -27);
            updateDocumentType(database, 10, -3);
            updateDocumentType(database, 11, -4);
            updateDocumentType(database, 12, -5);
            updateDocumentType(database, 13, -6);
            updateDocumentType(database, 15, -7);
            updateDocumentType(database, 16, -8);

            // inwentury
            database.execSQL("UPDATE inwentury SET inw_typ=?", new String[]{String.valueOf(-25)});

            oldVersion = 152;
        }

        if (oldVersion == 152) {
            database.execSQL("ALTER TABLE towary ADD COLUMN tow_jm_zak TEXT NOT NULL DEFAULT '';");
            database.execSQL("ALTER TABLE towary ADD COLUMN tow_jm_sprz TEXT NOT NULL DEFAULT '';");
            database.execSQL("DROP VIEW v_towary_null");
            database.execSQL("CREATE VIEW v_towary_null AS  SELECT "
                    + "CASE WHEN tow_ean IS NULL THEN '' ELSE tow_ean END AS tow_ean, "
                    + "tow_nazwa, tow_vat_id, tow_id, tow_symbol, tow_pole1, tow_pole2, tow_pole3, tow_pole4, "
                    + "tow_grupa_id, tow_jm_podst,tow_rodzaj,tow_jm_zak,tow_jm_sprz FROM towary");
            oldVersion = 153;
        }

        if (oldVersion == 153) {
            // Existing uzytkownicy rows get NULL in both new columns, since neither has a default.
            database.execSQL("ALTER TABLE uzytkownicy ADD COLUMN uzt_magazyn1 INTEGER;");
            database.execSQL("ALTER TABLE uzytkownicy ADD COLUMN uzt_magazyn2 INTEGER;");

            oldVersion = 154;
        }

        if (oldVersion == 154) {
            // Existing stany rows get 0 in sta_data_aktualizacji and positions get '' in
            // dokpoz_pole1. towary_parametry gains twp_pozycja_pole1 = 0, the column that step 174
            // of onUpgrade later copies into parameters.
            database.execSQL("ALTER TABLE stany ADD COLUMN sta_data_aktualizacji INTEGER NOT NULL DEFAULT '0';");
            database.execSQL("ALTER TABLE pozycje ADD COLUMN dokpoz_pole1 TEXT NOT NULL DEFAULT '';");
            database.execSQL("ALTER TABLE towary_parametry ADD COLUMN twp_pozycja_pole1 INTEGER NOT NULL DEFAULT '0';");

            oldVersion = 155;
        }

        if (oldVersion == 155) {
            // pozycje and inwentury_pozycje both get an opis column with a '' default.
            database.execSQL("ALTER TABLE pozycje ADD COLUMN dokpoz_opis TEXT NOT NULL DEFAULT '';");
            database.execSQL("ALTER TABLE inwentury_pozycje ADD COLUMN inwpoz_opis TEXT NOT NULL DEFAULT '';");
            oldVersion = 156;
        }

        if (oldVersion == 156) {
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_tylko_do_odczytu INTEGER NOT NULL DEFAULT '0';");
            oldVersion = 157;
        }

        if (oldVersion == 157) {
            // IF NOT EXISTS lets this step pass when pola_dodatkowe_dokumentu already exists.
            database.execSQL("CREATE TABLE IF NOT EXISTS pola_dodatkowe_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "pdd_typ_dok INTEGER NOT NULL,"
                    + "pdd_id_dok INTEGER NOT NULL,"
                    + "pdd_typ_pola INTEGER NOT NULL,"
                    + "pdd_nazwa TEXT NOT NULL,"
                    + "pdd_wartosc TEXT NOT NULL);");

            oldVersion = 158;
        }

        if (oldVersion == 158) {
            database.execSQL("ALTER TABLE wielokody ADD COLUMN wie_jm TEXT");
            oldVersion = 159;
        }

        if (oldVersion == 159) {
            // dokumenty and inwentury each get a category column defaulting to 0. Step 161 later
            // reads documents from both tables.
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_kategoria INTEGER NOT NULL DEFAULT '0';");
            database.execSQL("ALTER TABLE inwentury ADD COLUMN inw_kategoria INTEGER NOT NULL DEFAULT '0';");
            database.execSQL("CREATE TABLE kategorie_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "katd_id INTEGER NOT NULL,"
                    + "katd_typ_dok INTEGER NOT NULL,"
                    + "katd_nazwa TEXT NOT NULL);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_kat_id ON kategorie_dokumentu (katd_id);");
            oldVersion = 160;
        }

        if (oldVersion == 160) {
            // The same column that step 2 of the other chain adds.
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_data1 INTEGER NOT NULL DEFAULT (0)");
            oldVersion = 161;
        }

        // dokumentDao.findAll_conv1 and inwenturyDao.findAll fill one in-memory list before the
        // four tables are dropped. saveConv then writes the whole list into the new dokumenty and
        // pozycje. The reads must come first, because the DROP statements remove their source
        // tables.
        if (oldVersion == 161) {
            DokumentDao dokumentDao = new DokumentDao(mContext, 0);
            InwenturyDao inwenturyDao = new InwenturyDao();

            // pobierz dokumenty
            List<AbsDocument> list = new ArrayList<>();
            list.addAll(dokumentDao.findAll_conv1(database));
            list.addAll(inwenturyDao.findAll(database));

            // utworz nowe dokumenty
            database.execSQL("DROP TABLE pozycje");
            database.execSQL("DROP TABLE dokumenty");
            database.execSQL("DROP TABLE inwentury_pozycje");
            database.execSQL("DROP TABLE inwentury");

            // This dokumenty lacks dok_typ_dokumentu_powiazanego, dok_usuniety and dok_odbiorca.
            // Step 164, step 166 and step 169 of onUpgrade add them.
            database.execSQL("CREATE TABLE dokumenty (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "dok_typ INTEGER NOT NULL,"
                    + "dok_id INTEGER NOT NULL,"
                    + "dok_nazwa TEXT NOT NULL,"
                    + "dok_status INTEGER NOT NULL DEFAULT (0),"
                    + "dok_mag_docelowy_id INTEGER REFERENCES magazyny (mag_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_mag_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_kontrahent_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_odbiorca_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT,"
                    + "dok_data_wystawienia INTEGER NOT NULL,"
                    + "dok_referencja TEXT,"
                    + "dok_uwagi TEXT,"
                    + "dok_uzytkownik TEXT NOT NULL CHECK(length(dok_uzytkownik) > 0),"
                    + "dok_data_zmiany INTEGER NOT NULL DEFAULT '0',"
                    + "dok_id_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0',"
                    + "dok_montaz_kompletu INTEGER NOT NULL DEFAULT '0',"
                    + "dok_kompletacja INTEGER NOT NULL DEFAULT '0',"
                    + "dok_tylko_do_odczytu INTEGER NOT NULL DEFAULT '0',"
                    + "dok_kategoria INTEGER NOT NULL DEFAULT '0',"
                    + "dok_data1 INTEGER NOT NULL DEFAULT '0');");

            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_id ON dokumenty (dok_typ, dok_id);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_name ON dokumenty (dok_nazwa);");

            // Here dokpoz_id is UNIQUE across all positions. Step 164 rebuilds pozycje without
            // that constraint and puts a unique index on (dokpoz_dokument_typ, dokpoz_dokument_id,
            // dokpoz_id) instead.
            database.execSQL("CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "dokpoz_id INTEGER UNIQUE,"
                    + "dokpoz_dokument_typ INTEGER NOT NULL,"
                    + "dokpoz_dokument_id INTEGER NOT NULL,"
                    + "dokpoz_towar_id INTEGER,"
                    + "dokpoz_cena REAL,"
                    + "dokpoz_ilosc_sgt REAL,"
                    + "dokpoz_ilosc_skan REAL,"
                    + "dokpoz_nazwa TEXT,"
                    + "dokpoz_vat_id INTEGER,"
                    + "dokpoz_serial_nr TEXT,"
                    + "dokpoz_jm_sgt TEXT NOT NULL,"
                    + "dokpoz_jm_skan TEXT,"
                    + "dokpoz_pole1 TEXT NOT NULL DEFAULT '',"
                    + "dokpoz_opis TEXT NOT NULL DEFAULT '',"
                    + "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id) REFERENCES dokumenty (dok_typ, dok_id) ON DELETE CASCADE ON UPDATE CASCADE);");

            // dodaj wczesniejsze dokumenty
            dokumentDao.saveConv(list, database);

            oldVersion = 162;
        }

        // Same UserSelectionDao DDL that onCreate runs; step 163 does the same for ExtraFieldsDao.
        if (oldVersion == 162) {
            for (String ddl : UserSelectionDao.getDDL()) {
                database.execSQL(ddl);
            }

            oldVersion = 163;
        }

        if (oldVersion == 163) {
            for (String ddl : ExtraFieldsDao.getDDL()) {
                database.execSQL(ddl);
            }

            oldVersion = 164;
        }

        // The new column is added first so findAll_conv2 can read it. All documents are loaded
        // before pozycje is dropped and rebuilt, and saveConv writes the list back at the end of
        // the block.
        if (oldVersion == 164) {
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_typ_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0'");
            DokumentDao dokumentDao = new DokumentDao(mContext, 0);
            List<AbsDocument> list = dokumentDao.findAll_conv2(database);

            database.execSQL("DROP TABLE pozycje;");
            database.execSQL("CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "dokpoz_dokument_typ INTEGER NOT NULL,"
                    + "dokpoz_dokument_id INTEGER NOT NULL,"
                    + "dokpoz_id INTEGER,"
                    + "dokpoz_towar_id INTEGER,"
                    + "dokpoz_cena REAL,"
                    + "dokpoz_ilosc_sgt REAL,"
                    + "dokpoz_ilosc_skan REAL,"
                    + "dokpoz_nazwa TEXT,"
                    + "dokpoz_vat_id INTEGER,"
                    + "dokpoz_serial_nr TEXT,"
                    + "dokpoz_jm_sgt TEXT NOT NULL,"
                    + "dokpoz_jm_skan TEXT,"
                    + "dokpoz_pole1 TEXT NOT NULL DEFAULT '',"
                    + "dokpoz_opis TEXT NOT NULL DEFAULT '',"
                    + "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id) REFERENCES dokumenty (dok_typ, dok_id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_pos ON pozycje (dokpoz_dokument_typ, dokpoz_dokument_id, dokpoz_id);");

            // zastap typ montazu kompletu
            database.execSQL("UPDATE dokumenty SET dok_montaz_kompletu='0',dok_typ='-999000001' WHERE dok_montaz_kompletu='1';");

            // Before the saved list is written back, the UPDATE above gives dokumenty rows with
            // dok_montaz_kompletu 1 the dok_typ -999000001 and resets the flag to 0.
            dokumentDao.saveConv(list, database);

            oldVersion = 165;
        }

        // The same three tables and indexes as step 53 of the other chain.
        if (oldVersion == 165) {
            database.execSQL("CREATE TABLE authorizations (au_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "au_user TEXT NOT NULL,"
                    + "au_create_partner INTEGER NOT NULL,"
                    + "au_view_partner INTEGER NOT NULL,"
                    + "au_create_article INTEGER NOT NULL,"
                    + "au_edit_article INTEGER NOT NULL);");
            database.execSQL("CREATE TABLE document_type_authorizations (dta_auth_id INTEGER NOT NULL,"
                    + "dta_document_type INTEGER NOT NULL,"
                    + "dta_create INTEGER NOT NULL,"
                    + "dta_picking INTEGER NOT NULL,"
                    + "dta_picking_add_position INTEGER NOT NULL,"
                    + "dta_picking_exceed_quantity INTEGER NOT NULL,"
                    + "dta_view_availability INTEGER NOT NULL,"
                    + "CONSTRAINT fk_authorization FOREIGN KEY (dta_auth_id) REFERENCES authorizations (dta_auth_id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE stock_authorizations (sa_auth_id INTEGER NOT NULL,"
                    + "sa_stock_id INTEGER NOT NULL,"
                    + "CONSTRAINT fk_authorization FOREIGN KEY (sa_auth_id) REFERENCES authorizations (dta_auth_id) ON DELETE CASCADE ON UPDATE CASCADE);");

            database.execSQL("CREATE UNIQUE INDEX ind_uq_auth_user ON authorizations (au_user);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_type_auth ON document_type_authorizations (dta_auth_id, dta_document_type);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_stock_auth ON stock_authorizations (sa_auth_id,sa_stock_id);");

            oldVersion = 166;
        }

        // dodaj kolumne oznaczenia dokumentu jako usunietego
        if (oldVersion == 166) {
            // Existing documents get dok_usuniety 0.
            database.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_usuniety INTEGER NOT NULL DEFAULT '0'");
            oldVersion = 167;
        }

        // dodaj pola autoryzacji cen
        if (oldVersion == 167) {
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_price1 INTEGER NOT NULL DEFAULT (1)");
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_price2 INTEGER NOT NULL DEFAULT (1)");
            database.execSQL("ALTER TABLE authorizations ADD COLUMN au_price3 INTEGER NOT NULL DEFAULT (1)");


            oldVersion = 168;
        }

        // As in the other chain, this last block does not advance oldVersion; onUpgrade moves to
        // 169 itself.
        if (oldVersion == 168) {
            database.execSQL("CREATE TABLE document_types(dt_id INTEGER NOT NULL," +
                    "dt_price_name INTEGER NOT NULL);");
            database.execSQL("CREATE UNIQUE INDEX ind_uq_doc_type ON document_types (dt_id);");
        }
    }

    /**
     * Parameterized UPDATE that moves every dokumenty row of sourceDocType to destinationDoctype;
     * for example, (2, -2) changes dok_typ 2 to -2. The values are bound as strings, and SQLite
     * compares them as numbers because dok_typ has INTEGER affinity.
     */
    private void updateDocumentType(SQLiteDatabase database, int sourceDocType, int destinationDoctype) {
        database.execSQL("UPDATE dokumenty SET dok_typ=? WHERE dok_typ=?", new String[]{
                String.valueOf(destinationDoctype), String.valueOf(sourceDocType)});
    }

    /**
     * Returns false without touching anything when the name is empty or the file delete fails.
     * Only after a successful delete does it close the singleton helper, clear the socket
     * connection and wipe the preferences kept under this database name. A failed delete leaves
     * all three in place.
     */
    @Override
    public boolean deleteDb() {
        String dbName = getDatabaseName();
        boolean result = false;

        if (!dbName.isEmpty()) {
            // The path comes from getDbPathString for this name and context, and deleteDatabase
            // reports whether the file was removed.
            result = mContext.deleteDatabase(getDbPathString(dbName, mContext));

            if (result) {
                DbHelperSingleton.closeInstance();
                SocketSingleton.setConnection(null);
                DbSettingsProvider dsp = new DbSettingsProvider(mContext, dbName);
                dsp.clearPreferences();
            }
        }

        return result;
    }

}
