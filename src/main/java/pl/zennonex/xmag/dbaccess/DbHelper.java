/*
 * Keeps one SQLite database per entity open through a shared singleton and defines how that
 * database is built and brought up to the current layout. openInstance swaps the singleton's
 * helper whenever the requested entity differs from the open one. onCreate runs the table, view
 * and index scripts for a fresh file. onUpgrade either empties and rebuilds files older than
 * version 142 or walks a chain of one-version steps inside one transaction, some of which read
 * documents into memory, recreate tables and write the documents back. A fresh build and deleteDb
 * both mark the entity as not synchronized in the separate common database, and deleteDb also
 * resets the singleton, the socket connection and the per-database preferences.
 */
package pl.zennonex.xmag.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.EntityDbHelper;
import pl.com.ixvovo.xmag_common.dao.ExtraFieldsDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dao.UserSelectionDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;

/**
 * Baza danych
 */
public class DbHelper extends EntityDbHelper {
    /**
     * Log tag shared by the Log and LogUtils calls below.
     */
    private static final String TAG = "DbHelper";
    /**
     * Version handed to the base helper. It must equal the version the last onUpgrade step
     * reaches, because the version is only written when dbVersion arrives at 167. Raising it means
     * adding a step for 167 and moving the final check to the new number.
     */
    private static final int DB_VERSION = 167;
    /**
     * onCreate runs these statements in array order for a new file, before the UserSelectionDao
     * and ExtraFieldsDao scripts. Foreign key clauses may name tables declared later in the array,
     * because SQLite checks them only when rows are written, but each CREATE INDEX has to follow
     * its table. A new file gets its layout only from here, while an existing file reaches its
     * layout only through the onUpgrade steps, so a layout change has to be made in both places.
     * The view turns a NULL tow_ean into an empty string, so rows read through it carry '' instead
     * of NULL.
     */
    private static final String[] DDL_SCRIPT = {
            "CREATE TABLE dokumenty (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "dok_typ INTEGER NOT NULL,"
                    + "dok_id INTEGER NOT NULL,"
                    + "dok_nazwa TEXT NOT NULL,"
                    + "dok_status INTEGER NOT NULL DEFAULT (0),"
                    + "dok_mag_docelowy_id INTEGER REFERENCES magazyny (mag_id) ON DELETE RESTRICT "
                    + "DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_mag_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE RESTRICT "
                    + "DEFERRABLE INITIALLY DEFERRED,"
                    + "dok_kontrahent_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT "
                    + "DEFERRABLE INITIALLY DEFERRED,"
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
                    + "dok_data1 INTEGER NOT NULL DEFAULT '0',"
                    + "dok_usuniety INTEGER NOT NULL DEFAULT '0');",
            "CREATE TABLE kontrahenci (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "kon_id INTEGER NOT NULL UNIQUE,"
                    + "kon_symbol TEXT UNIQUE NOT NULL,"
                    + "kon_nazwa TEXT NOT NULL,"
                    + "kon_typ INTEGER NOT NULL,"
                    + "kon_nip TEXT, "
                    + "kon_miejscowosc TEXT,"
                    + "kon_kod_pocztowy TEXT,"
                    + "kon_ulica TEXT);",
            "CREATE TABLE magazyny (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "mag_id INTEGER UNIQUE NOT NULL,"
                    + "mag_nazwa TEXT NOT NULL UNIQUE,"
                    + "mag_symbol TEXT NOT NULL UNIQUE);",
            "CREATE TABLE ceny (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "cen_towar_id INTEGER NOT NULL UNIQUE REFERENCES towary (tow_id) "
                    + "ON DELETE RESTRICT ON UPDATE CASCADE "
                    + "DEFERRABLE INITIALLY DEFERRED,"
                    + "cen_cena1 REAL DEFAULT (0),"
                    + "cen_cena2 REAL DEFAULT (0),"
                    + "cen_cena3 REAL DEFAULT (0));",
            "CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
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
                    + "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id)"
                    + " REFERENCES dokumenty (dok_typ, dok_id)"
                    + " ON DELETE CASCADE"
                    + " ON UPDATE CASCADE"
                    + ");",
            "CREATE TABLE towary (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tow_id INTEGER UNIQUE NOT NULL,"
                    + "tow_symbol TEXT UNIQUE NOT NULL,"
                    + "tow_ean TEXT UNIQUE,"
                    + "tow_nazwa TEXT NOT NULL,"
                    + "tow_vat_id INTEGER NOT NULL,"
                    + "tow_grupa_id INTEGER NOT NULL,"
                    + "tow_pole1 TEXT NOT NULL DEFAULT '',"
                    + "tow_pole2 TEXT NOT NULL DEFAULT '',"
                    + "tow_pole3 TEXT NOT NULL DEFAULT '',"
                    + "tow_pole4 TEXT NOT NULL DEFAULT '',"
                    + "tow_jm_podst TEXT NOT NULL, "
                    + "tow_status INTEGER DEFAULT (0),"
                    + "tow_rodzaj INTEGER DEFAULT (0),"
                    + "tow_jm_zak TEXT NOT NULL DEFAULT '',"
                    + "tow_jm_sprz TEXT NOT NULL DEFAULT '');",
            "CREATE TABLE wielokody (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "wie_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE "
                    + "ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "wie_id INTEGER UNIQUE DEFAULT NULL,"
                    + "wie_ean TEXT NOT NULL UNIQUE,"
                    + "wie_przelicznik REAL NOT NULL DEFAULT (1),"
                    + "wie_jm TEXT);",
            "CREATE TABLE towary_parametry (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "twp_cena1 TEXT NOT NULL DEFAULT '',"
                    + "twp_cena2 TEXT NOT NULL DEFAULT '',"
                    + "twp_cena3 TEXT NOT NULL DEFAULT '',"
                    + "twp_pole1 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pole2 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pole3 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pole4 INTEGER NOT NULL DEFAULT '0',"
                    + "twp_pozycja_pole1 INTEGER NOT NULL DEFAULT '0');",
            "CREATE TABLE stawki_vat (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "vat_id INTEGER UNIQUE NOT NULL,"
                    + "vat_symbol TEXT UNIQUE NOT NULL,"
                    + "vat_nazwa TEXT NOT NULL,"
                    + "vat_stawka REAL NOT NULL,"
                    + "vat_kolejnosc INTEGER DEFAULT (0),"
                    + "vat_aktywna INTEGER NOT NULL DEFAULT (1));",
            "CREATE TABLE grupy_towarowe (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "grp_id INTEGER UNIQUE NOT NULL,"
                    + "grp_nazwa TEXT);",
            "CREATE TABLE stany (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "sta_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE "
                    + "ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "sta_magazyn_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE "
                    + "CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "sta_stan REAL DEFAULT (0),"
                    + "sta_rezerwa REAL DEFAULT (0),"
                    + "sta_data_aktualizacji INTEGER NOT NULL DEFAULT (0),"
                    + "UNIQUE (sta_towar_id, sta_magazyn_id));",
            "CREATE TABLE jednostki_miary (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "jmi_nazwa STRING UNIQUE NOT NULL);",
            "CREATE TABLE jm_dodatkowe (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "jmd_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE "
                    + "ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "jmd_id INTEGER UNIQUE DEFAULT NULL,"
                    + "jmd_nazwa TEXT NOT NULL,"
                    + "jmd_przelicznik REAL NOT NULL "
                    + "DEFAULT (1),"
                    + "UNIQUE (jmd_towar_id, jmd_nazwa));",
            "CREATE TABLE numery_seryjne (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "snr_id INTEGER NOT NULL UNIQUE,"
                    + "snr_towar_id INTEGER NOT NULL REFERENCES towary (tow_id) "
                    + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "snr_magazyn_id INTEGER NOT NULL,"
                    + "snr_serial_nr TEXT NOT NULL);",
            "CREATE TABLE uzytkownicy (_id INTEGER PRIMARY KEY NOT NULL,"
                    + "uzt_nazwa STRING NOT NULL UNIQUE,"
                    + "uzt_magazyn INTEGER NOT NULL,"
                    + "uzt_hash STRING,"
                    + "uzt_id INTEGER,"
                    + "uzt_magazyn1 INTEGER,"
                    + "uzt_magazyn2 INTEGER);",
            "CREATE TABLE cechy_towaru (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ctw_id INTEGER NOT NULL UNIQUE,"
                    + "ctw_nazwa TEXT NOT NULL);",
            "CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "twc_id INTEGER UNIQUE DEFAULT NULL,"
                    + "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) "
                    + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) "
                    + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "UNIQUE (twc_id_towaru, twc_id_cechy));",
            "CREATE TABLE skladniki (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "skl_id INTEGER UNIQUE DEFAULT NULL,"
                    + "skl_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE CASCADE "
                    + "ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "skl_id_skladnika INTEGER NOT NULL REFERENCES towary (tow_id) ON DELETE "
                    + "CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                    + "skl_ilosc REAL DEFAULT (0),"
                    + "UNIQUE (skl_id_towaru, skl_id_skladnika));",
            "CREATE TABLE pola_dodatkowe_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "pdd_typ_dok INTEGER NOT NULL,"
                    + "pdd_id_dok INTEGER NOT NULL,"
                    + "pdd_typ_pola INTEGER NOT NULL,"
                    + "pdd_nazwa TEXT NOT NULL,"
                    + "pdd_wartosc TEXT NOT NULL);",
            "CREATE VIEW v_towary_null AS "
                    + " SELECT CASE WHEN tow_ean IS NULL THEN '' ELSE tow_ean END AS tow_ean, "
                    + "tow_nazwa, "
                    + "tow_vat_id, "
                    + "tow_id, "
                    + "tow_symbol, "
                    + "tow_pole1, "
                    + "tow_pole2, "
                    + "tow_pole3, "
                    + "tow_pole4, "
                    + "tow_grupa_id, "
                    + "tow_jm_podst,"
                    + "tow_rodzaj,"
                    + "tow_jm_zak,"
                    + "tow_jm_sprz FROM towary",
            "CREATE TABLE kategorie_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "katd_id INTEGER NOT NULL,"
                    + "katd_typ_dok INTEGER NOT NULL,"
                    + "katd_nazwa TEXT NOT NULL);",
            "CREATE TABLE authorizations (au_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "au_user TEXT NOT NULL,"
                    + "au_create_partner INTEGER NOT NULL,"
                    + "au_view_partner INTEGER NOT NULL,"
                    + "au_create_article INTEGER NOT NULL,"
                    + "au_edit_article INTEGER NOT NULL);",
            "CREATE TABLE document_type_authorizations (dta_auth_id INTEGER NOT NULL,"
                    + "dta_document_type INTEGER NOT NULL,"
                    + "dta_create INTEGER NOT NULL,"
                    + "dta_picking INTEGER NOT NULL,"
                    + "dta_picking_add_position INTEGER NOT NULL,"
                    + "dta_picking_exceed_quantity INTEGER NOT NULL,"
                    + "dta_view_availability INTEGER NOT NULL,"
                    + "CONSTRAINT fk_authorization FOREIGN KEY (dta_auth_id)"
                    + " REFERENCES authorizations (dta_auth_id)"
                    + " ON DELETE CASCADE"
                    + " ON UPDATE CASCADE"
                    + ");",
            "CREATE TABLE stock_authorizations (sa_auth_id INTEGER NOT NULL,"
                    + "sa_stock_id INTEGER NOT NULL,"
                    + "CONSTRAINT fk_authorization FOREIGN KEY (sa_auth_id)"
                    + " REFERENCES authorizations (dta_auth_id)"
                    + " ON DELETE CASCADE"
                    + " ON UPDATE CASCADE"
                    + ");",
            "CREATE INDEX ind_sta_tow_id_sgt ON stany(sta_towar_id);",
            "CREATE INDEX ind_sta_mag_id ON stany(sta_magazyn_id);",
            "CREATE INDEX ind_wie_fid_sgt_towar ON wielokody (wie_towar_id);",
            "CREATE UNIQUE INDEX ind_uq_sn ON numery_seryjne "
                    + "(snr_towar_id, snr_magazyn_id, snr_serial_nr);",
            "CREATE UNIQUE INDEX ind_uq_kat_id ON kategorie_dokumentu (katd_id);",
            "CREATE UNIQUE INDEX ind_uq_doc_id ON dokumenty (dok_typ, dok_id);",
            "CREATE UNIQUE INDEX ind_uq_doc_name ON dokumenty (dok_nazwa);",
            "CREATE UNIQUE INDEX ind_uq_doc_pos ON pozycje (dokpoz_dokument_typ, dokpoz_dokument_id, dokpoz_id);",
            "CREATE UNIQUE INDEX ind_uq_auth_user ON authorizations (au_user);",
            "CREATE UNIQUE INDEX ind_uq_doc_type_auth ON document_type_authorizations (dta_auth_id, dta_document_type);",
            "CREATE UNIQUE INDEX ind_uq_stock_auth ON stock_authorizations (sa_auth_id,sa_stock_id);"
    };
    /**
     * Set to true by onCreate, which also runs for files older than version 142 after their tables
     * are dropped; nothing in this class sets it back to false.
     */
    protected boolean mDbWasCreated;

    /**
     * Reuses the singleton's helper when its entity name equals entityName; otherwise the current
     * helper is closed and replaced by a new one for this entity. Only the entity name is
     * compared, so a call with the same entity and a different dbFileName keeps the helper that is
     * already open. Because the method is static synchronized, two callers of openInstance cannot
     * interleave the check and the replacement. The application context is stored instead of the
     * caller's context, so the helper does not hold on to an activity.
     */
    public static synchronized void openInstance(String entityName, String dbFileName, Context context) {
        DbHelper instance = (DbHelper) DbHelperSingleton.getInstance();
        if ((instance == null) || (!instance.mEntityName.equals(entityName))) {
            DbHelperSingleton.closeInstance();
            DbHelperSingleton.setInstance(
                    new DbHelper(entityName, dbFileName, context.getApplicationContext()));
        }
    }

    /**
     * Private, so a helper can only be obtained through openInstance, which registers it in
     * DbHelperSingleton.
     */
    private DbHelper(String entityName, String dbFileName, Context context) {
        super(context, entityName, dbFileName, DB_VERSION);
    }

    /**
     * Builds a new file: DDL_SCRIPT first, then the scripts supplied by UserSelectionDao and
     * ExtraFieldsDao, which the upgrade chain runs in its steps for 162 and 163. A statement that
     * fails throws out of its loop, so the remaining statements do not run and neither the entity
     * state nor mDbWasCreated is updated.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The message is read from string resources, so its language follows the device settings.
        Log.d(TAG, mContext.getString(R.string.db_creating));

        for (String script : DDL_SCRIPT) {
            db.execSQL(script);
        }
        for (String script : UserSelectionDao.getDDL()) {
            db.execSQL(script);
        }
        for (String script : ExtraFieldsDao.getDDL()) {
            db.execSQL(script);
        }
        // Runs only after every script has succeeded, so the entity is marked unsynchronized only
        // once the tables exist. An entity that is not found in the common database is left
        // unchanged.
        setDbSynchronizationState(mEntityName, false);
        mDbWasCreated = true;
    }

    /**
     * Follows one of two paths. Files older than version 142 are emptied and rebuilt by onCreate,
     * and all their data is lost. Files at 142 or later run the steps below in order inside one
     * transaction. Each step handles exactly one version and advances dbVersion by one, so the
     * next step continues from there. For example, oldVersion 160 runs the steps for 160 through
     * 166, reaches 167 and then stores the version. A version above 167 matches no step, and the
     * transaction commits with no change. newVersion is never read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Working copy of the version, advanced by each step; oldVersion itself is only used to
        // choose between the two paths.
        int dbVersion = oldVersion;
        // Flag passed from the step for 146 to the step for 147; it is 0 at the start of every
        // run.
        int towarCechaCreated = 0;

        // 142 is the oldest layout the step chain can change in place; any older file is rebuilt,
        // not migrated.
        if (oldVersion < 142) {
            // The old tables and views are dropped first, as onCreate creates each of them anew.
            Cursor old = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view')"
                    + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            // The type column holds either 'table' or 'view', so each statement reads as DROP
            // TABLE or DROP VIEW, with the name in double quotes. In SQLite, dropping a table also
            // drops its indexes and triggers, so onCreate can recreate them without name clashes.
            while (old.moveToNext()) {
                db.execSQL("DROP " + old.getString(0) + " IF EXISTS \"" + old.getString(1) + "\"");
            }
            old.close();
            // onCreate also sets mDbWasCreated and marks the entity unsynchronized, the same as
            // for a new file.
            onCreate(db);
        } else {
            // Begins the transaction that the finally block ends. setTransactionSuccessful is
            // reached only if every applicable step completes; without it, endTransaction rolls
            // back every change made in this run, so a failed upgrade leaves the file in its old
            // layout.
            db.beginTransaction();
            try {

            // Columns added this way hold NULL for existing rows. They are the same three columns
            // that DDL_SCRIPT declares for kontrahenci.
            if (dbVersion == 142) {
                db.execSQL("ALTER TABLE kontrahenci ADD COLUMN kon_miejscowosc TEXT");
                db.execSQL("ALTER TABLE kontrahenci ADD COLUMN kon_kod_pocztowy TEXT");
                db.execSQL("ALTER TABLE kontrahenci ADD COLUMN kon_ulica TEXT");
                dbVersion = 143;
            }

            //pole twp_ean_numeryczny zostalo usuniete z tabeli towary_parametry, jego wartosc
            //trafia do preferencji pref_ean_numeric_only
            if (dbVersion == 143) {
                // The DAO works on the db handle that is being upgraded.
                TowaryParametryDao dao = new TowaryParametryDao(db, new DbSettingsProvider(mContext,
                        getDatabaseName()));
                // Read before the DROP below, because only the old layout still holds the
                // numeric-EAN flag. Once the table is recreated, the flag survives only in the
                // preference written next.
                SchematyProto.TowaryParametry towaryParametry = dao.getParametersDeprecated(db);
                DbSettingsProvider dbSettingsProvider =
                        new DbSettingsProvider(mContext, getDatabaseName());
                // Stored in the settings kept per database file name, which are the same settings
                // that deleteDb clears.
                dbSettingsProvider
                        .setBoolean("pref_ean_numeric_only",
                                towaryParametry.getEanNumeryczny()
                        );
                db.execSQL("DROP TABLE towary_parametry");
                // The recreated layout has no twp_pozycja_pole1 column; the step for 154 adds it
                // later.
                db.execSQL("CREATE TABLE towary_parametry (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "twp_cena1 TEXT NOT NULL DEFAULT '',"
                        + "twp_cena2 TEXT NOT NULL DEFAULT '',"
                        + "twp_cena3 TEXT NOT NULL DEFAULT '',"
                        + "twp_pole1 INTEGER NOT NULL DEFAULT '0',"
                        + "twp_pole2 INTEGER NOT NULL DEFAULT '0',"
                        + "twp_pole3 INTEGER NOT NULL DEFAULT '0',"
                        + "twp_pole4 INTEGER NOT NULL DEFAULT '0');");

                // Writes the values read above into the new table, so the remaining parameters
                // survive the rebuild.
                dao.setParameters(towaryParametry);
                dbVersion = 144;
            }

            if (dbVersion == 144) {
                //o ile istnieja pozycje inwentaryzacji
                Cursor cur = db.rawQuery("SELECT COUNT(*) FROM inwentury_pozycje", null);
                if (cur.moveToFirst()) {
                    db.execSQL("DROP TABLE inwentury_pozycje");
                    // The new table has no inwpoz_opis column; the step for 155 adds it. Rows from
                    // the old table are not copied over.
                    db.execSQL("CREATE TABLE inwentury_pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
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
                cur.close();
                dbVersion = 145;
            }

            //dodanie data_zmiany dla dokumentow i inwentury
            if (dbVersion == 145) {
                // SQLite requires a default when a NOT NULL column is added with ALTER TABLE;
                // existing rows get 0.
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_data_zmiany INTEGER NOT NULL DEFAULT '0'");
                db.execSQL("ALTER TABLE inwentury ADD COLUMN inw_data_zmiany INTEGER NOT NULL DEFAULT '0'");
                dbVersion = 146;
            }

            //Cechy towarow
            if (dbVersion == 146) {
                // Both tables match their DDL_SCRIPT definitions. towar_cecha links towary to
                // cechy_towaru and allows each pair only once.
                db.execSQL("CREATE TABLE cechy_towaru (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "ctw_id INTEGER NOT NULL UNIQUE,"
                        + "ctw_nazwa TEXT NOT NULL);");

                //towar_cecha
                db.execSQL("CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "twc_id INTEGER UNIQUE DEFAULT NULL,"
                        + "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) "
                        + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                        + "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) "
                        + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                        + "UNIQUE (twc_id_towaru, twc_id_cechy));");
                dbVersion = 147;
                // This records that towar_cecha was created a few lines above in this same run, so
                // the step for 147 does not drop and recreate it. Starting at 146 sets
                // towarCechaCreated to 1 and keeps the new table. Starting at 147 leaves it at 0, and
                // the existing table is replaced.
                towarCechaCreated = 1;
            }

            //towar_cecha
            if (dbVersion == 147) {
                //tabela towar_cecha nie zostala utworzona powyzej - zakladana od nowa
                if (towarCechaCreated == 0) {
                    // Replaces any towar_cecha that a file at 147 already has, together with its
                    // rows, so the result matches the table created at 146.
                    db.execSQL("DROP TABLE towar_cecha");
                    db.execSQL("CREATE TABLE towar_cecha (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "twc_id INTEGER UNIQUE DEFAULT NULL,"
                            + "twc_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) "
                            + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                            + "twc_id_cechy INTEGER NOT NULL REFERENCES cechy_towaru (ctw_id) "
                            + "ON DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                            + "UNIQUE (twc_id_towaru, twc_id_cechy));");
                }

                //Skladniki
                db.execSQL("CREATE TABLE skladniki (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "skl_id INTEGER UNIQUE DEFAULT NULL,"
                        + "skl_id_towaru INTEGER NOT NULL REFERENCES towary (tow_id) ON "
                        + "DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                        + "skl_id_skladnika INTEGER NOT NULL REFERENCES towary (tow_id) ON "
                        + "DELETE CASCADE ON UPDATE CASCADE DEFERRABLE INITIALLY DEFERRED,"
                        + "skl_ilosc REAL DEFAULT (0),"
                        + "UNIQUE (skl_id_towaru, skl_id_skladnika));");

                // The new column defaults to 0, but the UPDATE below sets every product present at
                // upgrade time to 1. Products inserted later without a value still get 0.
                db.execSQL("ALTER TABLE towary ADD COLUMN tow_rodzaj INTEGER DEFAULT (0);");
                // Added without NOT NULL, so existing documents get NULL here. The step for 161
                // recreates the column as NOT NULL DEFAULT 0.
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_id_dokumentu_powiazanego INTEGER REFERENCES dokumenty DEFERRABLE INITIALLY DEFERRED;");
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_montaz_kompletu INTEGER NOT NULL DEFAULT '0';");
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_kompletacja INTEGER NOT NULL DEFAULT '0';");
                db.execSQL("UPDATE towary SET tow_rodzaj = '1'");
                dbVersion = 148;
            }

            // Only documents with a positive dok_id are flagged; the others keep the default 0
            // added at 147.
            if (dbVersion == 148) {
                //domysnie wszystkie dokumenty sa dokumentami kompletacji
                db.execSQL("UPDATE dokumenty SET dok_kompletacja = 1 WHERE dok_id > 0");
                dbVersion = 149;
            }

            if (dbVersion == 149) {
                // SQLite cannot change a view's column list, so the view is dropped and recreated
                // to expose tow_rodzaj, which was added at 147.
                db.execSQL("DROP VIEW v_towary_null");

                db.execSQL("CREATE VIEW v_towary_null AS "
                        + " SELECT CASE WHEN tow_ean IS NULL THEN '' ELSE tow_ean END AS tow_ean, "
                        + "tow_nazwa, "
                        + "tow_vat_id, "
                        + "tow_id, "
                        + "tow_symbol, "
                        + "tow_pole1, "
                        + "tow_pole2, "
                        + "tow_pole3, "
                        + "tow_pole4, "
                        + "tow_grupa_id, "
                        + "tow_jm_podst,"
                        + "tow_rodzaj FROM towary");
                dbVersion = 150;
            }

            if (dbVersion == 150) {
                // Existing users get NULL in uzt_id.
                db.execSQL("ALTER TABLE uzytkownicy ADD COLUMN uzt_id INTEGER;");
                dbVersion = 151;
            }

            // Remaps old document type codes to new ones. Every old code is positive and every new
            // code is negative, so no row changed by one call matches the WHERE of a later call,
            // and no row is remapped twice. For example, a row with type 9 becomes -27 and no
            // later call touches it.
            if (dbVersion == 151) {
                updateDocumentType(db, 2, -2);
                updateDocumentType(db, 9, -27);
                updateDocumentType(db, 10, -3);
                updateDocumentType(db, 11, -4);
                updateDocumentType(db, 12, -5);
                updateDocumentType(db, 13, -6);
                updateDocumentType(db, 15, -7);
                updateDocumentType(db, 16, -8);
                // No WHERE clause, so every existing inventory gets the same type, whatever it had
                // before.
                db.execSQL("UPDATE inwentury SET inw_typ=?", new String[]{
                        String.valueOf(-25)
                }
                );
                dbVersion = 152;
            }

            if (dbVersion == 152) {
                // Existing products get '' in both columns. The view is then rebuilt to match its
                // DDL_SCRIPT definition, which includes both columns.
                db.execSQL("ALTER TABLE towary ADD COLUMN tow_jm_zak TEXT NOT NULL DEFAULT '';");
                db.execSQL("ALTER TABLE towary ADD COLUMN tow_jm_sprz TEXT NOT NULL DEFAULT '';");
                db.execSQL("DROP VIEW v_towary_null");
                db.execSQL("CREATE VIEW v_towary_null AS "
                        + " SELECT CASE WHEN tow_ean IS NULL THEN '' ELSE tow_ean END AS tow_ean, "
                        + "tow_nazwa, "
                        + "tow_vat_id, "
                        + "tow_id, "
                        + "tow_symbol, "
                        + "tow_pole1, "
                        + "tow_pole2, "
                        + "tow_pole3, "
                        + "tow_pole4, "
                        + "tow_grupa_id, "
                        + "tow_jm_podst,"
                        + "tow_rodzaj,"
                        + "tow_jm_zak,"
                        + "tow_jm_sprz FROM towary");
                dbVersion = 153;
            }

            if (dbVersion == 153) {
                // Existing users get NULL in both columns.
                db.execSQL("ALTER TABLE uzytkownicy ADD COLUMN uzt_magazyn1 INTEGER;");
                db.execSQL("ALTER TABLE uzytkownicy ADD COLUMN uzt_magazyn2 INTEGER;");
                dbVersion = 154;
            }

            if (dbVersion == 154) {
                // Each added column has a NOT NULL default, so existing rows in stany, pozycje and
                // towary_parametry get 0 or ''.
                db.execSQL("ALTER TABLE stany ADD COLUMN sta_data_aktualizacji INTEGER NOT NULL DEFAULT '0';");
                db.execSQL("ALTER TABLE pozycje ADD COLUMN dokpoz_pole1 TEXT NOT NULL DEFAULT '';");
                db.execSQL("ALTER TABLE towary_parametry ADD COLUMN twp_pozycja_pole1 INTEGER NOT NULL DEFAULT '0';");
                dbVersion = 155;
            }

            if (dbVersion == 155) {
                db.execSQL("ALTER TABLE pozycje ADD COLUMN dokpoz_opis TEXT NOT NULL DEFAULT '';");
                // inwentury_pozycje is extended as well, because inventories stay in their own
                // tables until the step for 161.
                db.execSQL("ALTER TABLE inwentury_pozycje ADD COLUMN inwpoz_opis TEXT NOT NULL DEFAULT '';");
                dbVersion = 156;
            }

            if (dbVersion == 156) {
                // Existing documents get 0 in this column.
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_tylko_do_odczytu INTEGER NOT NULL DEFAULT '0';");
                dbVersion = 157;
            }

            if (dbVersion == 157) {
                // IF NOT EXISTS lets this step pass when the table is already there, and its rows
                // are kept.
                db.execSQL("CREATE TABLE IF NOT EXISTS pola_dodatkowe_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "pdd_typ_dok INTEGER NOT NULL,"
                        + "pdd_id_dok INTEGER NOT NULL,"
                        + "pdd_typ_pola INTEGER NOT NULL,"
                        + "pdd_nazwa TEXT NOT NULL,"
                        + "pdd_wartosc TEXT NOT NULL);");

                dbVersion = 158;
            }

            if (dbVersion == 158) {
                // The column is nullable, so existing wielokody rows get NULL.
                db.execSQL("ALTER TABLE wielokody ADD COLUMN wie_jm TEXT");

                dbVersion = 159;
            }

            if (dbVersion == 159) {
                // Adds the category column to both document tables. It then creates the category
                // table with a unique index on katd_id, so two categories cannot share an id.
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_kategoria INTEGER NOT NULL DEFAULT '0';");
                db.execSQL("ALTER TABLE inwentury ADD COLUMN inw_kategoria INTEGER NOT NULL DEFAULT '0';");
                db.execSQL("CREATE TABLE kategorie_dokumentu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "katd_id INTEGER NOT NULL,"
                        + "katd_typ_dok INTEGER NOT NULL,"
                        + "katd_nazwa TEXT NOT NULL);");
                db.execSQL("CREATE UNIQUE INDEX ind_uq_kat_id ON kategorie_dokumentu (katd_id);");

                dbVersion = 160;
            }

            if (dbVersion == 160) {
                // Existing documents get 0 in dok_data1.
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_data1 INTEGER NOT NULL DEFAULT (0)");

                dbVersion = 161;
            }

            if (dbVersion == 161) {
                //przeniesienie inwentur do dokumentow i odtworzenie tabel dokumentow
                DokumentDao dokumentDao = new DokumentDao(mContext, 0);
                InwenturyDao inwenturyDao = new InwenturyDao();

                //pobranie dokumentów oraz inwentur i przetworzenie
                List<AbsDocument> documents = new ArrayList<AbsDocument>();
                // All documents and inventories are loaded into one in-memory list before anything
                // is dropped. findAll_conv1 reads the documents in the layout they have before
                // this step. Between the drops and the save below, this list is the only copy of
                // the data outside the transaction.
                documents.addAll(dokumentDao.findAll_conv1(db));
                documents.addAll(inwenturyDao.findAll(db));

                // Position tables are dropped before their parent tables. The new dokumenty and
                // pozycje replace all four tables; inwentury is not recreated.
                db.execSQL("DROP TABLE pozycje");
                db.execSQL("DROP TABLE dokumenty");
                db.execSQL("DROP TABLE inwentury_pozycje");
                db.execSQL("DROP TABLE inwentury");

                //dokumenty
                db.execSQL("CREATE TABLE dokumenty (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "dok_typ INTEGER NOT NULL,"
                        + "dok_id INTEGER NOT NULL,"
                        + "dok_nazwa TEXT NOT NULL,"
                        + "dok_status INTEGER NOT NULL DEFAULT (0),"
                        + "dok_mag_docelowy_id INTEGER REFERENCES magazyny (mag_id) ON DELETE RESTRICT "
                        + "DEFERRABLE INITIALLY DEFERRED,"
                        +
                        "dok_mag_id INTEGER NOT NULL REFERENCES magazyny (mag_id) ON DELETE RESTRICT "
                        + "DEFERRABLE INITIALLY DEFERRED,"
                        +
                        "dok_kontrahent_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT "
                        + "DEFERRABLE INITIALLY DEFERRED,"
                        +
                        "dok_odbiorca_id INTEGER REFERENCES kontrahenci (kon_id) ON DELETE RESTRICT,"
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

                // Both unique indexes also apply to the documents saved below, including the
                // inventories merged into the list.
                db.execSQL("CREATE UNIQUE INDEX ind_uq_doc_id ON dokumenty (dok_typ, dok_id);");
                db.execSQL("CREATE UNIQUE INDEX ind_uq_doc_name ON dokumenty (dok_nazwa);");

                //pozycje
                db.execSQL("CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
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
                        + "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id)"
                        + " REFERENCES dokumenty (dok_typ, dok_id)"
                        + " ON DELETE CASCADE"
                        + " ON UPDATE CASCADE"
                        + ");");

                // Writes the in-memory list into the new tables. If this throws, the rollback
                // restores the tables dropped above.
                dokumentDao.save(documents, db);

                dbVersion = 162;
            }

            if (dbVersion == 162) {
                //user selection
                for (String sql : UserSelectionDao.getDDL()) {
                    // These are the statements onCreate runs, so upgraded files and new files get
                    // the same user-selection tables.
                    db.execSQL(sql);
                }
                dbVersion = 163;
            }

            if (dbVersion == 163) {
                //extra fields
                for (String sql : ExtraFieldsDao.getDDL()) {
                    // These are the same statements onCreate runs for extra fields.
                    db.execSQL(sql);
                }
                dbVersion = 164;
            }

            if (dbVersion == 164) {
                //kolumna typu dokumentu powiazanego i odtworzenie pozycji dokumentow
                db.execSQL(
                        "ALTER TABLE dokumenty ADD COLUMN dok_typ_dokumentu_powiazanego INTEGER NOT NULL DEFAULT '0'"
                );
                // Documents are read after the new column is added and before pozycje is dropped;
                // any positions the read loads survive only because it comes before the DROP.
                DokumentDao dokumentDao = new DokumentDao(mContext, 0);
                List<AbsDocument> documents = dokumentDao.findAll_conv2(db);

                db.execSQL("DROP TABLE pozycje;");

                //pozycje
                db.execSQL("CREATE TABLE pozycje (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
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
                        + "CONSTRAINT fk_position_document FOREIGN KEY (dokpoz_dokument_typ, dokpoz_dokument_id)"
                        + " REFERENCES dokumenty (dok_typ, dok_id)"
                        + " ON DELETE CASCADE"
                        + " ON UPDATE CASCADE"
                        + ");");

                // The step for 161 made dokpoz_id unique on its own. This index makes it unique
                // only within one document, so two documents may both have position 1.
                db.execSQL("CREATE UNIQUE INDEX ind_uq_doc_pos ON pozycje (dokpoz_dokument_typ, dokpoz_dokument_id, dokpoz_id);");


                // Documents flagged in dok_montaz_kompletu get type -999000001 and have the flag
                // cleared. This runs before the documents read above are saved back.
                db.execSQL(
                        "UPDATE dokumenty SET dok_montaz_kompletu='0',dok_typ='-999000001' WHERE dok_montaz_kompletu='1';"
                );

                // Writes the documents read before the drop back into the tables.
                dokumentDao.save(documents, db);

                dbVersion = 165;
            }

            // au_user has a unique index, so each user has at most one authorizations row. The two
            // child tables allow one row per authorization and document type, and one row per
            // authorization and stock.
            if (dbVersion == 165) {
                // Authorizations
                db.execSQL("CREATE TABLE authorizations (au_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "au_user TEXT NOT NULL," +
                        "au_create_partner INTEGER NOT NULL," +
                        "au_view_partner INTEGER NOT NULL," +
                        "au_create_article INTEGER NOT NULL," +
                        "au_edit_article INTEGER NOT NULL);");

                // Document type authorizations
                db.execSQL("CREATE TABLE document_type_authorizations (dta_auth_id INTEGER NOT NULL," +
                        "dta_document_type INTEGER NOT NULL," +
                        "dta_create INTEGER NOT NULL," +
                        "dta_picking INTEGER NOT NULL," +
                        "dta_picking_add_position INTEGER NOT NULL," +
                        "dta_picking_exceed_quantity INTEGER NOT NULL," +
                        "dta_view_availability INTEGER NOT NULL," +
                        "CONSTRAINT fk_authorization FOREIGN KEY (dta_auth_id)" +
                        " REFERENCES authorizations (dta_auth_id)" +
                        " ON DELETE CASCADE" +
                        " ON UPDATE CASCADE" +
                        ");");

                //Stock authorizations
                db.execSQL("CREATE TABLE stock_authorizations (sa_auth_id INTEGER NOT NULL," +
                        "sa_stock_id INTEGER NOT NULL," +
                        "CONSTRAINT fk_authorization FOREIGN KEY (sa_auth_id)" +
                        " REFERENCES authorizations (dta_auth_id)" +
                        " ON DELETE CASCADE" +
                        " ON UPDATE CASCADE" +
                        ");");

                // Indices
                db.execSQL("CREATE UNIQUE INDEX ind_uq_auth_user ON authorizations (au_user);");
                db.execSQL("CREATE UNIQUE INDEX ind_uq_doc_type_auth ON document_type_authorizations (dta_auth_id, dta_document_type);");
                db.execSQL("CREATE UNIQUE INDEX ind_uq_stock_auth ON stock_authorizations (sa_auth_id,sa_stock_id);");

                dbVersion = 166;
            }

            //kolumna dok_usuniety
            if (dbVersion == 166) {
                // Existing documents get 0 in dok_usuniety.
                db.execSQL("ALTER TABLE dokumenty ADD COLUMN dok_usuniety INTEGER NOT NULL DEFAULT '0'");
                dbVersion = 167;
            }

            if (dbVersion == 167) {
                // Written only after every step has run up to 167. The version is stored inside
                // the same transaction, so it rolls back together with the tables.
                db.setVersion(DB_VERSION);
            }

            // Reached only when no step threw, so the finally block commits the run instead of
            // rolling it back.
            db.setTransactionSuccessful();
            } finally {
                // The check keeps endTransaction from being called when no transaction is open. An
                // exception from a step still propagates after the rollback.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Changes dok_typ from oldDocType to newDocType in every matching document; if no row matches,
     * the table is unchanged. Both values are bound as strings, and the INTEGER affinity of
     * dok_typ makes SQLite compare them as numbers.
     */
    private void updateDocumentType(SQLiteDatabase db, int oldDocType, int newDocType) {
        db.execSQL("UPDATE dokumenty SET dok_typ=? WHERE dok_typ=?", new String[]{
                String.valueOf(newDocType), String.valueOf(oldDocType)
        }
        );
    }

    /**
     * Deletes the database file, and only if that succeeds resets everything that depends on the
     * file; on failure only a log entry is written. The file name is read before the singleton is
     * closed. An empty name counts as a failure, and no deletion is attempted.
     */
    @Override
    public boolean deleteDb() {
        boolean deleteOk = false;
        String dbFileName = getDatabaseName();
        // Context.deleteDatabase returns false when nothing was deleted, for example when the file
        // is already gone; that also counts as a failure here.
        if ((!dbFileName.isEmpty()) && (mContext.deleteDatabase(getDbPathString(dbFileName,
                mContext
        ))
        )) {
            deleteOk = true;
        }

        if (deleteOk) {
            // Clears the shared helper, the entity's synchronized flag and the socket connection,
            // so the next openInstance call creates a new helper.
            DbHelperSingleton.closeInstance();
            setDbSynchronizationState(getEntityName(), false);
            SocketSingleton.setConnection(null);
            //usun preferencje dla bazy
            DbSettingsProvider dbSettingsProvider = new DbSettingsProvider(mContext, dbFileName);
            dbSettingsProvider.clearPreferences();
            LogUtils.LOGD(TAG, mContext.getString(R.string.db_deleted));
        } else {
            LogUtils.LOGD(TAG, mContext.getString(R.string.failed_to_delete_db));
        }
        return deleteOk;
    }

    /**
     * Looks the entity up in the common database, which is separate from this helper's file. An
     * unknown entity name is ignored, and no row is created for it.
     */
    private void setDbSynchronizationState(String entityName, boolean synchronizationState) {
        EntitiesDao entitiesDao = new EntitiesDao(CommonDbHelper.getInstance(mContext));
        Podmiot podmiot = entitiesDao.get(entityName);
        if (podmiot != null) {
            podmiot.setDataSynchronized(synchronizationState);
            entitiesDao.update(podmiot);
        }
    }
}
