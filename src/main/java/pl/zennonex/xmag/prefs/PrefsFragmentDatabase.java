/*
 * Database settings screen with three actions. It runs a full data synchronization behind a
 * blocking progress dialog and clears the current database after a yes/no confirmation. It also
 * exports the database file to a location the user picks through the system document picker. The
 * export is two steps: sendDbTargetDirectoryRequest starts the picker, and onActivityResult copies
 * the file to the returned URI. During the copy a transaction is held open on a separate
 * connection.
 */
package pl.zennonex.xmag.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.FileInputStream;
import java.io.IOException;

import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSynchronizeAllData;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.FileUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class PrefsFragmentDatabase extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Request code that lets onActivityResult recognise the result of the export picker.
     */
    private static final int REQUEST_COPY_DB_FILE = 419;
    /**
     * Built in onCreate, then shown before the synchronization starts and cancelled by the task's
     * completion callback.
     */
    private MaterialDialog mProgressDialog;

    /**
     * The server connection that is passed to the synchronization task.
     */
    public BaseServerApi getApi() {
        return SocketSingleton.getConnection();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "key_pref_perform_full_synchronization": {
                // Shown before the task starts. The dialog cannot be cancelled, so it blocks the
                // screen until the callback cancels it.
                mProgressDialog.show();

                // This DAO is captured by the completion callback to save the updated
                // synchronization flag.
                EntitiesDao dao = new EntitiesDao(CommonDbHelper.getInstance(getActivity()));
                // Looks up the entity that matches the database currently open.
                Podmiot p = new EntitiesDao(CommonDbHelper.getInstance(getActivity())).get(DbHelper.getInstance().getEntityName());
                // On completion the callback cancels the dialog and closes the socket. On success
                // it marks the entity as synchronized, but only if it was not already marked.
                TaskSynchronizeAllData taskSynchronizeAllData = new TaskSynchronizeAllData(mProgressDialog, getActivity(), p,
                        (podmiot, result) -> {
                            mProgressDialog.cancel();
                            SocketSingleton.closeSocket();
                            if (result && podmiot != null && !podmiot.isDataSynchronized()) {
                                podmiot.setDataSynchronized(true);
                                dao.update(podmiot);
                            }
                        }, new DbSettingsProvider(getActivity(), DbHelper.getCurrentDbName()), getApi(),
                        DbHelper.getInstance().getWritableDatabase()
                );

                // Runs on the executor supplied by ActivitySettings.
                taskSynchronizeAllData.executeOnExecutor(ActivitySettings.getTaskExecutor());
                return true;
            }
            case "key_pref_perform_clear_database":
                // An empty database name means no entity is logged in, so there is nothing to
                // clear.
                if (!DbHelper.getCurrentDbName().isEmpty()) {
                    new DialogYesNo(getActivity(), (dialog, whichButton) -> {
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            if (DbHelper.getInstance().deleteDb()) {
                                Toast.makeText(getActivity(), R.string.db_cleaned,
                                        Toast.LENGTH_SHORT).show();

                                // After a successful delete the screen is left, because its
                                // settings belong to the database that was removed.
                                getActivity().onBackPressed();
                            } else {
                                Toast.makeText(getActivity(), R.string.failed_to_delete_db,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).Show(getString(R.string.database_clearing),
                            getString(R.string.ask_clear_database),
                            getString(R.string.yes), getString(R.string.no));
                } else {
                    Toast.makeText(getActivity(), R.string.login_needed, Toast.LENGTH_SHORT).show();
                }

                // The click counts as handled whether or not the user confirms.
                return true;
            case "copy_database":
                sendDbTargetDirectoryRequest();
                return true;
        }
        return false;
    }

    /**
     * The suggested file name comes from the entity's internal name, and the picker is limited to
     * creating an openable SQLite file.
     */
    private void sendDbTargetDirectoryRequest() {
        String fileName = Utilities.composeDbName(DbHelper.getInstance().getEntityInternalName());
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-sqlite3");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        startActivityForResult(intent, REQUEST_COPY_DB_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        // Any other result, including a cancelled picker, is ignored.
        if (result == Activity.RESULT_OK && requestCode == REQUEST_COPY_DB_FILE) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                DbHelper instance = DbHelper.getInstance();
                String dbName = instance.getDatabaseName();
                String dbFile = instance.getDbPathString(dbName, getActivity());

                // The lock is taken before the file is opened and released after both the
                // successful and the IOException paths.
                SQLiteDatabase db = lockDatabase(instance);
                try {
                    FileInputStream input = new FileInputStream(dbFile);
                    try {
                        FileUtils.copy(input, getActivity().getContentResolver().openOutputStream(treeUri));
                    } finally {
                        // Closing the input in finally releases the file even when the copy
                        // throws.
                        input.close();
                    }
                    DialogOk.show(getActivity(), R.string.database_copy, R.string.database_exported, null);
                } catch (IOException e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                unlockDatabase(db);
            }
        }
    }

    // Holds an open transaction so the file is not modified while it is copied
    private SQLiteDatabase lockDatabase(DbHelper instance) {
        String dbPathString = instance.getDbPathString(instance.getDatabaseName(), getActivity());
        // Opens a second connection to the same file, separate from the helper's own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPathString, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Android's beginTransaction starts an EXCLUSIVE transaction, so other connections cannot
        // write while the copy runs.
        db.beginTransaction();
        return db;
    }

    private void unlockDatabase(SQLiteDatabase db) {
        // Nothing was changed inside the transaction, so committing only releases the lock.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference file is named directly after the current database.
        getPreferenceManager().setSharedPreferencesName(DbHelper.getCurrentDbName());
        addPreferencesFromResource(R.xml.preference_fragment_database);

        // Indeterminate progress dialog that cannot be cancelled, reused for each synchronization
        // run.
        mProgressDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.downloading_data)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();

        findPreference("key_pref_perform_full_synchronization").setOnPreferenceClickListener(this);
        findPreference("key_pref_perform_clear_database").setOnPreferenceClickListener(this);
        findPreference("copy_database").setOnPreferenceClickListener(this);
    }

}
