/*
 * Runs the one-time migration when the app is upgraded, then records the new version code in
 * settings. The migration moves the old single database xmag.db, its SQLite side files and its
 * preferences file into a per-entity layout. An entity built from the old default preferences is
 * inserted into the common database. The files are renamed to a name proposed from the entity's
 * trade symbol, and the old users are linked to the new entity id. When the old database is
 * absent, only the preferences file is renamed to common.xml.
 */
package pl.com.ixvovo.xmag_common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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

public class AppUpgrade {
	
	//region public methods
	
	public void handleAppUpgrade(int appVersionCode, Context context, CommonSettingsProvider settingsProvider)
	{
		// Conversion runs first, so if it throws, the version code below is never stored.
		convertToMultipleDatabases(context);
		
		settingsProvider.setInt("app_version_code", appVersionCode);
	}
	
	//endregion
	
	//region private methods
	
	/**
	 * Przenosi starą pojedynczą bazę i jej SharedPreferences do układu wielu baz
	 * albo, gdy bazy nie ma, tylko zmienia nazwę pliku SharedPreferences.
	 */
	private void convertToMultipleDatabases(Context context)
	{
		// Both preference files live in shared_prefs under the app's data directory, one XML file
		// per preferences name; the source file is named by Utilities and the target is
		// common.xml.
		String xmagTemplateSPName = Utilities.getDefaultSharedPreferencesName(context);
		File oldXmagPermanentSPFile = new File(ContextCompat.getDataDir(context).getAbsolutePath() +
				"/shared_prefs/" + xmagTemplateSPName + ".xml");
		File commonPermanentSPFile = new File(ContextCompat.getDataDir(context).getAbsolutePath() +
		                                      "/shared_prefs/common.xml");
		
		
		// The branch depends on what exists. If xmag.db is present, the full migration runs
		// whether or not the old preferences file exists. If only the preferences file exists, it
		// is renamed. If neither exists, nothing changes.
		boolean isDatabase = Utilities.getExistingDatabases(context).contains("xmag.db");
		boolean isSharedPrefs = oldXmagPermanentSPFile.exists();
		if(isDatabase) {
			// Default SP
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			
			// Entity settings are read from default preferences before any file is moved; a
			// missing key gives empty text, 0 or false.
			String tradeSymbol = sp.getString("pref_sgt_podmiot", "");
			int erp = sp.getInt("pref_erp", 0);
			boolean fullSyncPerformed = sp.getBoolean("key_pref_full_sync_performed", false);
			String username = sp.getString("pref_sgt_username", "");
			
			
			// Uzytkownicy
			SQLiteDatabase db = context.openOrCreateDatabase("xmag.db", Context.MODE_PRIVATE, null);
			// Users are loaded and the connection closed before the database files are renamed
			// below.
			List<Uzytkownik> uzytkownicy = new UzytkownicyDao().getAll(db);
			db.close();
			
			// An empty trade symbol skips the whole move, so xmag.db and the old preferences file
			// stay where they are.
			if(!tradeSymbol.isEmpty())
			{
				// Tworzenie nowej entity
				Podmiot oldEntity = new Podmiot(
						0, // id - not known yet
						tradeSymbol,
						erp,
						fullSyncPerformed,
						username,
						null,
						"",
						0
				);
				
				// Dodanie do xmag-common
				long newEntityId = new EntitiesDao(CommonDbHelper.getInstance(context).getWritableDatabase()).insertOrUpdate(oldEntity);
				
				// The proposed name serves both as the database file name and, with .xml, as the
				// per-database preferences file name.
				String multidbName = Utilities.proposeDbName(tradeSymbol);
				File permanentSPFile = new File(ContextCompat.getDataDir(context).getAbsolutePath() +
						"/shared_prefs/" + multidbName + ".xml");
				
				// Przeniesienie plików bazy i SharedPreferences
				
				ArrayList<Pair<File, File>> filesToStore = new ArrayList<>();
				// The old preferences file becomes common.xml and is then copied below to the
				// per-database file, so both start with the same settings.
				filesToStore.add(new Pair<>(oldXmagPermanentSPFile, commonPermanentSPFile));
				// The database moves together with its -journal, -shm and -wal side files so
				// SQLite finds them all under the new name.
				filesToStore.add(new Pair<>(
						new File(Utilities.getDbDirectory(context) + "/xmag.db"),
						new File(Utilities.getDbDirectory(context) + "/" + multidbName)));
				filesToStore.add(new Pair<>(
						new File(Utilities.getDbDirectory(context) + "/xmag.db-journal"),
						new File(Utilities.getDbDirectory(context) + "/" + multidbName + "-journal")));
				filesToStore.add(new Pair<>(
						new File(Utilities.getDbDirectory(context) + "/xmag.db-shm"),
						new File(Utilities.getDbDirectory(context) + "/" + multidbName + "-shm")));
				filesToStore.add(new Pair<>(
						new File(Utilities.getDbDirectory(context) + "/xmag.db-wal"),
						new File(Utilities.getDbDirectory(context) + "/" + multidbName + "-wal")));
				
				for(Pair<File, File> files : filesToStore)
				{
					// Absent source files are skipped, so a database without a -wal or -shm file
					// still migrates.
					if(files.first.exists()) {
						files.first.renameTo(files.second);
					}
				}
				
				// The copy runs only if common.xml now exists; a failure is logged and the upgrade
				// goes on to the users step.
				try { if(commonPermanentSPFile.exists()) FileUtils.copy(commonPermanentSPFile, permanentSPFile); }
				catch (Exception e) { Log.e("AppUpgrade", "Copying shared preferences to " + permanentSPFile.getName() + " failed", e); }
				
				// Dodanie id entiity posiadajacej uzytkownika i hasła
				
				new UsersDao().initializeTable(newEntityId, uzytkownicy, CommonDbHelper.getInstance(context).getWritableDatabase() );
			}
		}
		else if(isSharedPrefs)
		{
			// SP existing, db not existing -> just rename SP
			oldXmagPermanentSPFile.renameTo(commonPermanentSPFile);
		}
	}
	
	//endregion
	
}
