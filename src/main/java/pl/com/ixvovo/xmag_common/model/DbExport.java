/*
 * Exports an entity's SQLite database file to a location the user picks through the system
 * create-document screen. sendDbTargetDirectoryRequest stores the file path and entity in fields,
 * then starts the picker. The host must pass its onActivityResult to this same instance, which
 * copies the file to the chosen URI. When the selected entity's database is the one held by
 * DbHelperSingleton, that helper is closed for the copy and reopened afterwards.
 */
package pl.com.ixvovo.xmag_common.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.util.FileUtils;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class DbExport {
	
	/**
	 * Request code matched in onActivityResult to recognize the picker's result.
	 */
	private final static int REQUEST_COPY_DB_FILE = 419;
	
	private String mDbPath;
	private Podmiot mSelectedEntity;
	
	public void sendDbTargetDirectoryRequest(Fragment fragment, String dbPath, Podmiot entity) {
		
		mDbPath = dbPath;
		mSelectedEntity = entity;
					
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/x-sqlite3");
	    intent.putExtra(Intent.EXTRA_TITLE, entity.getName() + ".db");
	    
		fragment.startActivityForResult(intent, REQUEST_COPY_DB_FILE);		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent, Activity activity) {
		
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_COPY_DB_FILE) {
			
			Uri targetPath = intent.getData();
						
			if (targetPath != null) {				
			
				String currentDbName = "";
				
				// The shared helper is closed so that no open connection holds the file while it
				// is copied. Its name is kept in currentDbName for reopening.
				if (DbHelperSingleton.hasInstance() && DbHelperSingleton.getInstance().getDatabaseName().equals(mSelectedEntity.getDbName())) {
					// exporting current db
					currentDbName = DbHelperSingleton.getInstance().getDatabaseName();
					DbHelperSingleton.closeInstance();
										
				} else {
					// exporting other database
					SQLiteOpenHelper dbHelper = new DbHelper(mSelectedEntity.getDbName(), activity);
					// Opening and then closing a helper on another database lets SQLiteOpenHelper
					// create or upgrade it before its raw file is read.
					dbHelper.getReadableDatabase();
					dbHelper.close();
				}
				
				// IOException is caught here, so the reopen below runs whether the copy succeeded
				// or not.
				try {
					// open source stream
					InputStream input = new FileInputStream(mDbPath);				
					try {
						// open target stream
						OutputStream output = activity.getContentResolver().openOutputStream(targetPath);				
						FileUtils.copy(input, output);	
					} finally {
						input.close();
					}
					
					Toast.makeText(activity, R.string.database_exported, Toast.LENGTH_SHORT).show();				
				} catch (IOException e) {
					DialogOk.show(activity, activity.getString(R.string.error), e.getMessage(), null);
				}
				
				// restore previous db instance
				if (!currentDbName.isEmpty()) 
					DbHelper.openInstance(currentDbName, activity);
			}
		}
	}
	
	private SQLiteDatabase lockDatabase(String dbName) {
		// open db for writing and hold it with an open transaction
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		db.beginTransaction();
		return db;
	}
	
	private void unlockDatabase(SQLiteDatabase db) {
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
