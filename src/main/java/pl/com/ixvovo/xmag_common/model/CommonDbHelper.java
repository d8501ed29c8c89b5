/*
 * Singleton SQLiteOpenHelper for common.db, whose entities table lists business entities with
 * their ERP type, database file name, and server host and port. onCreate builds the current schema
 * directly. onUpgrade moves an older database forward one version step at a time inside a
 * transaction. The step to version 4 opens each entity's own database through DbHelper and
 * DbHelperSingleton and copies that entity's users and parameters into it. Only afterwards does it
 * drop the users table here.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.UsersDao;
import pl.com.ixvovo.xmag_common.dao.UsersDaoV2;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class CommonDbHelper extends SQLiteOpenHelper {
    /**
     * The unique index on e_name makes an insert of a duplicate entity name fail.
     */
    private static final String[] DDL_SCRIPT = {
            "CREATE TABLE entities (" +
                    "e_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "e_name TYPE TEXT NOT NULL," +                      // name of the business entity
                    "e_erp_type TYPE INTEGER NOT NULL," +               // type of the ERP, number
                    "e_data_synchronized TYPE INTEGER NOT NULL DEFAULT 0," + // whether the data is synchronized, boolean
                    "e_default_user TYPE TEXT NOT NULL DEFAULT ''," +   // default logged user
                    "e_internal_name TYPE TEXT," +                      // Name (with extension) of the database file used by this entity
                    "e_host TYPE TEXT NOT NULL DEFAULT ''," +
                    "e_port TYPE INTEGER NOT NULL DEFAULT '0'" +
                ");",
            "CREATE UNIQUE INDEX ind_uq_entity ON entities (e_name);",
    };

    private static final int DB_VERSION = 4;
    private static volatile CommonDbHelper sDbHelper;
    private Context mContext;

    private CommonDbHelper(Context context){
        super(context, "common.db", null, DB_VERSION);
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field creates a single instance. Only the first
     * caller's application context is used, and contexts passed later are ignored.
     */
    public static CommonDbHelper getInstance(Context context){
        if (sDbHelper == null) {
            synchronized (CommonDbHelper.class) {
                if (sDbHelper == null) {
                    sDbHelper = new CommonDbHelper(context.getApplicationContext());
                }
            }
        }
        return sDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for(String statement : DDL_SCRIPT){
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        // Each block advances version, so one call can chain steps. For example, oldVersion 2 runs
        // 2→3 and then 3→4.
        int version = oldVersion;

        if (version == 1) {
            db.execSQL("ALTER TABLE entities ADD COLUMN e_internal_name TEXT");
            // Existing entities get their display name as the file name, which the version-4 step
            // may later rename.
            db.execSQL("UPDATE entities SET e_internal_name = e_name");
            version = 2;
        }
        if (version == 2) {
            db.execSQL("ALTER TABLE entities ADD COLUMN e_host TEXT NOT NULL DEFAULT ''");
            db.execSQL("ALTER TABLE entities ADD COLUMN e_port INTEGER NOT NULL DEFAULT '0'");
            version = 3;
        }
        if (version == 3) {
            EntitiesDao entitiesDao = new EntitiesDao(db);
            List<Podmiot> podmioty = entitiesDao.getAll();

            for (Podmiot podmiot : podmioty) {
                // Only non-empty names lacking ".db" are replaced with a proposed file name, and
                // empty names stay as they are.
                if (!podmiot.getDbName().endsWith(".db") && !podmiot.getDbName().isEmpty()) {
                    podmiot.setDbName(Utilities.proposeDbName(podmiot.getDbName())); // zmiana nazwy pliku bazy danych
                }
            }
            entitiesDao.insertOrUpdate(podmioty);

            UsersDao usersDao = new UsersDao();
            UsersDaoV2 usersDaoV2 = new UsersDaoV2();
            ParametersDao paramsDao = new ParametersDao();

            for (Podmiot podmiot : podmioty) {
                // openInstance must come before DbHelperSingleton.getInstance. Closing the
                // instance after each entity means every pass writes only to that entity's
                // database.
                DbHelper.openInstance(podmiot.getDbName(), mContext);
                SQLiteDatabase newDb = DbHelperSingleton.getInstance().getWritableDatabase();

                // Users are read from this common database by entity id, before the users table is
                // dropped below.
                usersDaoV2.initializeTable(usersDao.getUsers(podmiot.getId(), db), newDb);
                paramsDao.setBoolean(newDb, "db_synchronized", podmiot.isDataSynchronized());
                paramsDao.setLong(newDb, "erp_type", podmiot.getErpType());
                paramsDao.setString(newDb, "entity_name", podmiot.getName());
                paramsDao.setString(newDb, "default_user", podmiot.getDefaultUser());
                DbHelperSingleton.closeInstance();
            }

            db.execSQL("DROP TABLE users");
            version = 4;
        }
        // The stored version is set only when the chain actually reached DB_VERSION.
        if (version == DB_VERSION) {
            db.setVersion(DB_VERSION);
        }

        // Marking the transaction successful before ending it commits all the steps together.
        db.setTransactionSuccessful();
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }
}
