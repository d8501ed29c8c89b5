/*
 * Imports an entity database chosen through the system open-document screen. The picked file is
 * first copied under a random temporary name into the database directory, then opened to read its
 * entity; a file without a named entity is rejected. If the registry already has that entity and a
 * database with the proposed file name exists, the user is asked before overwriting. Otherwise the
 * temporary file is renamed at once and the registry is updated. The current-database fields set
 * in onActivityResult are read later, possibly from the dialog callback, so the result must reach
 * the same instance.
 */
package pl.com.ixvovo.xmag_common.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.util.FileUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

public class DbImport {

	private static final int REQUEST_READ_DB_FILE = 8127;
	
	private String mCurrentDbFileName;
	private boolean mCurrentDbImported;
	private EntitiesDao mEntitiesDao;
	
	public void sendDbSourcePathRequest(Fragment fragment) {
				
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/x-sqlite3");
	    intent.putExtra(Intent.EXTRA_TITLE, "Wybierz bazę danych");
		fragment.startActivityForResult(intent, REQUEST_READ_DB_FILE);
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent, Activity activity) {
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_READ_DB_FILE) {
			Uri dbSrcPath = intent.getData();
			if (dbSrcPath != null) {
				String tmpDbPath = "";
				boolean tmpFileHandledByDialog = false;
				
				// current db values initialization
				mCurrentDbFileName = "";
				mCurrentDbImported = false;
				mEntitiesDao = new EntitiesDao(CommonDbHelper.getInstance(activity).getWritableDatabase());
					
				// Read before the temporary copy is written, so it lists only databases that were
				// already present.
				Set<String> existedDatabases = Utilities.getExistingDatabases(activity);
				
				try {
					// import database with temporary name
					Pair<String, String> nameAndPath = importDatabseUnderTemporaryName(dbSrcPath, activity);
					String tmpDbName = nameAndPath.first;					
					tmpDbPath = nameAndPath.second;
					// get entity name from new database
					Podmiot entity = getEntityDataFromFile(activity, tmpDbName);
					
					if (entity != null) {
						// check if database is new or rewritable
						String dbName = Utilities.proposeDbName(entity.getName());
						
						if (mEntitiesDao.get(entity.getName()) != null && existedDatabases.contains(dbName)) {
							if (DbHelperSingleton.hasInstance()) {
								// by name
								mCurrentDbFileName = DbHelperSingleton.getInstance().getDatabaseName();
								// The open database counts as overwritten when its file name
								// matches the target name or, failing that, when its stored entity
								// name matches the imported one. In that case it is closed and
								// reopened around the rename.
								mCurrentDbImported = mCurrentDbFileName.equals(dbName);
								// or by company name
								if (!mCurrentDbImported)
									mCurrentDbImported = mParamDao.getEntityData(DbHelperSingleton.getInstance()).getName().equals(entity.getName());
							}
							
							// The dialog callback runs after this method returns, so the temporary
							// file must survive the cleanup below. The callback deletes it
							// instead, after either answer.
							tmpFileHandledByDialog = true;
							// database with same name exists -> ask for overwriting the old one 
							new DialogYesNo(activity, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE)
										// set database name 
										importDatabaseFromTemporaryFile(activity, nameAndPath.second, dbName);
									// remove temporary file
									FileUtils.deleteFile(nameAndPath.second);
								}
							}).Show(activity.getString(R.string.database_import),
									activity.getString(R.string.ask_overwrite_database),
									activity.getString(R.string.yes),
									activity.getString(R.string.no));
						} else {
							// set database name 
							importDatabaseFromTemporaryFile(activity, tmpDbPath, dbName);
						}
					} else 
						Toast.makeText(activity, R.string.invalid_db_file, Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
					// Any failure ends in the same toast. If the copy itself failed, tmpDbPath is
					// still empty and importDatabseUnderTemporaryName has already removed its
					// partial file.
					Toast.makeText(activity, R.string.db_import_failed, Toast.LENGTH_SHORT).show();
				}
				
				// remove temporary file unless the dialog takes care of it
				if (!tmpDbPath.isEmpty() && !tmpFileHandledByDialog)
					FileUtils.deleteFile(tmpDbPath);				
			}
			// True means the result belonged to this request, whatever the outcome of the import.
			return true;
		} else
			return false;
	}
	
	private ParametersDao mParamDao = new ParametersDao();
		
	private Pair<String, String> importDatabseUnderTemporaryName(Uri dbSrcPath, Activity activity) throws Exception {
		
		// The temporary file sits in the database directory so that DbHelper can open it by the
		// bare name returned as the pair's first element.
		String tmpDbName = "tmp_db_" + Utilities.generateRandomString(20) + ".db";
		String tmpDbPath = Utilities.getDbDirectory(activity) + "/" + tmpDbName;

		// open source stream
		try (InputStream input = activity.getContentResolver().openInputStream(dbSrcPath);
				// open target stream
				OutputStream output = new FileOutputStream(tmpDbPath)) {
			FileUtils.copy(input, output);
		} catch (Exception e) {
			FileUtils.deleteFile(tmpDbPath);
			throw e;
		}
		return new Pair<>(tmpDbName, tmpDbPath);
	}
	
	private void importDatabaseFromTemporaryFile(Activity activity, String tmpDbPath, String dbName) {
		
		if (mCurrentDbImported)
			DbHelperSingleton.closeInstance();
		
		String dstDbPath = Utilities.getDbDirectory(activity) + "/" + dbName;
		// The old database is deleted first so the rename can take its name. A failed rename skips
		// the registry update, but the closed database is still reopened below.
		activity.deleteDatabase(dbName);
											
		if (!FileUtils.renameFile(tmpDbPath, dstDbPath)) {
			Toast.makeText(activity, R.string.db_import_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.database_imported, Toast.LENGTH_SHORT).show();			
			updateEntitiesRegistry(activity, dbName);
		}
									
		if (mCurrentDbImported)
			DbHelper.openInstance(mCurrentDbFileName, activity);
	}
			
	private Podmiot getEntityDataFromFile(Activity activity, String dbName) {
		DbHelper dbHelper = null;
		try {
			dbHelper = new DbHelper(dbName, activity);
			Podmiot ent = mParamDao.getEntityData(dbHelper);
			// Only an entity with a non-empty name is accepted. Any exception while reading counts
			// as an invalid file and yields null, and the helper is closed either way.
			if (ent.getName() != null && !ent.getName().isEmpty())
				return ent;
		} catch (Exception e) {
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}
		
		return null;
	}
	
	/**
	 * Reads the entity back from the renamed database, stamps it with its file name, and inserts
	 * or updates it in the registry held by mEntitiesDao.
	 */
	private void updateEntitiesRegistry(Activity activity, String dbName) {
		
		DbHelper dbHelper = new DbHelper(dbName, activity);
		Podmiot entityData = mParamDao.getEntityData(dbHelper);
		entityData.setDbName(dbName);				
		dbHelper.close();
		mEntitiesDao.insertOrUpdate(entityData);
	}
}
