/*
 * Migrates a single "xmag.db" database and default preferences to a layout of one database per
 * entity, then records the new version code. handleAppUpgrade runs the conversion before storing
 * currentVer, so the version code is only updated once the conversion returns. When xmag.db exists
 * and an entity name is stored, the code reads settings and users from the old database and
 * inserts an entity row into the common database. It then renames the old prefs and database
 * files, copies the prefs, and seeds the user table with the inserted id. Without xmag.db, only
 * the default prefs file is renamed to common.xml.
 */
package pl.zennonex.xmag.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.UsersDao;
import pl.com.ixvovo.xmag_common.dao.UzytkownicyDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.Uzytkownik;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.util.FileUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class AppUpgrade {
    public static final int API_PROTOCOL_VERSION = 20;

    public void handleAppUpgrade(int currentVer, Context context) {
        convertToMultipleDatabases(context);
        CommonSettingsProvider commonSettingsProvider = new CommonSettingsProvider(context);
        commonSettingsProvider.setInt("app_version_code", currentVer);
    }

    private void convertToMultipleDatabases(Context context) {
        String prefsFileName = Utilities.getDefaultSharedPreferencesName(context);
        // Paths are built by hand under the data directory's shared_prefs folder, where Android
        // keeps each SharedPreferences file as name plus ".xml".
        File defaultPrefsFile = new File(ContextCompat.getDataDir(context).getAbsolutePath() + "/shared_prefs/" + prefsFileName + ".xml");
        File commonPrefsFile = new File(ContextCompat.getDataDir(context).getAbsolutePath() + "/shared_prefs/common.xml");

        boolean xmagDbExists = Utilities.getExistingDatabases(context).contains("xmag.db");
        boolean prefsFileExists = defaultPrefsFile.exists();

        if (xmagDbExists) {
            // These values must be read while the default prefs file still exists under its old
            // name, before the rename loop moves it to common.xml.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String sgt_podmiot = prefs.getString("pref_sgt_podmiot", "");
            int erp = prefs.getInt("pref_erp", 0);
            boolean key_pref_full_sync_performed = prefs.getBoolean("key_pref_full_sync_performed", false);
            String loggedUser = prefs.getString("pref_sgt_username", "");
            // The old database is opened only long enough to read the users, and it is closed
            // before its files are renamed below.
            DbHelper.openInstance("", "", context);
            List<Uzytkownik> systemUsers = new UzytkownicyDao().getAll(DbHelper.getInstance().getReadableDatabase());
            DbHelper.closeInstance();
            // With an empty entity name nothing is migrated: xmag.db keeps its name and the
            // default prefs file is not moved either.
            if (!sgt_podmiot.isEmpty()) {
                Podmiot podmiot = new Podmiot(0, sgt_podmiot, erp, key_pref_full_sync_performed, loggedUser, null);
                long insert = new EntitiesDao(CommonDbHelper.getInstance(context)).insert(podmiot);
                // The entity's database and its own prefs file share one derived name, the prefs
                // file adding ".xml".
                String newDbName = Utilities.composeDbName(podmiot.getInternalName());
                File newPrefsFile = new File(ContextCompat.getDataDir(context).getAbsolutePath() + "/shared_prefs/" + newDbName + ".xml");
                ArrayList<Pair<File, File>> prefsAndDbFiles = new ArrayList<>();
                prefsAndDbFiles.add(new Pair<>(defaultPrefsFile, commonPrefsFile));
                // The journal, shm and wal files move with the database so SQLite finds them
                // beside the renamed file; any that are absent are skipped by the exists check.
                prefsAndDbFiles.add(new Pair<>(new File(Utilities.getDbDirectory(context) + "/xmag.db"), new File(Utilities.getDbDirectory(context) + "/" + newDbName)));
                prefsAndDbFiles.add(new Pair<>(new File(Utilities.getDbDirectory(context) + "/xmag.db-journal"), new File(Utilities.getDbDirectory(context) + "/" + newDbName + "-journal")));
                prefsAndDbFiles.add(new Pair<>(new File(Utilities.getDbDirectory(context) + "/xmag.db-shm"), new File(Utilities.getDbDirectory(context) + "/" + newDbName + "-shm")));
                prefsAndDbFiles.add(new Pair<>(new File(Utilities.getDbDirectory(context) + "/xmag.db-wal"), new File(Utilities.getDbDirectory(context) + "/" + newDbName + "-wal")));
                for (Pair<File, File> p : prefsAndDbFiles) {
                    if (p.first.exists()) {
                        p.first.renameTo(p.second);
                    }
                }
                try {
                    if (commonPrefsFile.exists()) {
                        // The moved prefs also become the new entity's own prefs file. A failed
                        // copy is logged, and the users are still stored.
                        FileUtils.copy(commonPrefsFile, newPrefsFile);
                    }
                } catch (Exception e) {
                    Log.e("AppUpgrade", "Copying shared preferences to " + newPrefsFile.getName() + " failed", e);
                }

                UsersDao dao = new UsersDao();
                // The row id returned by the entity insert ties the user list read from xmag.db to
                // the new entity in the common database.
                dao.initializeTable(insert, systemUsers, CommonDbHelper.getInstance(context).getWritableDatabase());
            }
        } else {
            // This branch runs only when xmag.db is absent, and it moves the default prefs to
            // common.xml only if that file exists.
            if (prefsFileExists) {
                defaultPrefsFile.renameTo(commonPrefsFile);
            }
        }
    }
}
