/*
 * Database settings screen offering import, export, full synchronization and clearing of the local
 * database. Import and export go through DbImport and DbExport, whose requests are answered
 * through onActivityResult, and they need no open database. The other two actions require an open
 * DbHelperSingleton. Synchronization runs TaskSynchronizeAllData on the socket executor and
 * records the result. Clearing asks for confirmation, deletes the database and its entity record,
 * then leaves the screen. Listeners, the entity DAO and the selection dialog are set up in
 * onActivityCreated and used by later clicks.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.DbExport;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbImport;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSynchronizeAllData;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.dialog.DialogSelectEntity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

public class PrefsFragmentDatabase extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    private DialogSelectEntity mDialogSelectEntity;
    private EntitiesDao mEntitiesDao;
    private DbExport mDbExport = new DbExport();
    private DbImport mDbImport = new DbImport();
    private ParametersDao mParamDao = new ParametersDao();

    public PrefsFragmentDatabase() {}

    /**
     * Returns the shared server connection, which is passed to the synchronization task.
     */
    public BaseServerApi getApi() {
        return SocketSingleton.getConnection();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Import and export are checked before the login test, so both work with no database open.
        if (  preference.getKey().equals("import_database")) {
            mDbImport.sendDbSourcePathRequest(this);
            return true;

        } else if (preference.getKey().equals("export_database")) {
            // Only locally stored entities can be exported; the chosen entity's database path is
            // resolved from its name.
            List<Podmiot> entities = mEntitiesDao.getLocal(getActivity());
            if (entities.isEmpty()) {
                Toast.makeText(getActivity(), R.string.no_local_database, Toast.LENGTH_SHORT).show();
            } else {
                mDialogSelectEntity.show(entities, components -> {
                    // The first element of the selection callback's list is the chosen entity.
                    Podmiot podmiot = components.get(0);
                    String dbPath = getActivity().getDatabasePath(podmiot.getDbName()).toString();
                    mDbExport.sendDbTargetDirectoryRequest(this, dbPath, podmiot);
                } );
            }
            return true;

        } else if (!DbHelperSingleton.hasInstance()) {
            Toast.makeText(getActivity(), R.string.login_needed, Toast.LENGTH_SHORT).show();
            return false;

        } else {
             switch (preference.getKey()) {
                case "key_pref_perform_full_synchronization": // synchronize all
                    // Entity details come from the parameters of the currently open database.
                    Podmiot podmiot = new ParametersDao().getEntityData(DbHelperSingleton.getInstance());
                    TaskSynchronizeAllData task = new TaskSynchronizeAllData(getActivity(),
                        podmiot, (data, success) -> {
                    // The socket is closed when the task reports back, whether or not it
                    // succeeded.
                    SocketSingleton.closeSocket();
                    if (success && data != null) {
                        // The flag is written only once. The db_synchronized parameter and the
                        // entity record are updated when a successful run returns data not yet
                        // marked as synchronized.
                        if (!data.isDataSynchronized()) {
                            data.setDataSynchronized(true);
                            mParamDao.setBoolean(DbHelperSingleton.getInstance().getWritableDatabase(),
                                    "db_synchronized", true);
                            mEntitiesDao.insertOrUpdate(data);
                        }
                    }
                    }, new DbSettingsProvider(getActivity(), DbHelperSingleton.getCurrentDbName()),
                            getApi(), DbHelperSingleton.getInstance().getWritableDatabase());

                    // Executed on the executor shared with other socket work.
                    task.executeOnExecutor(SocketSingleton.sExecutor);
                    return true;

                case "key_pref_perform_clear_database": // clear database
                    final String dbName = DbHelperSingleton.getCurrentDbName();
                    // An empty current database name is treated as not logged in.
                    if (!dbName.isEmpty()) {
                        DialogYesNo dialogYesNo = new DialogYesNo(getActivity(), (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The database and its entity record are deleted only after the
                                // user confirms with the positive button.
                                boolean status = DbHelperSingleton.getInstance().deleteDb();
                                if (status) {
                                    mEntitiesDao.delete(dbName);
                                    Toast.makeText(getActivity(), R.string.db_cleaned, Toast.LENGTH_SHORT).show();
                                    // Leaves the settings screen, which belonged to the database
                                    // that was just deleted.
                                    getActivity().onBackPressed();
                                } else {
                                    Toast.makeText(getActivity(), R.string.failed_to_delete_db,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialogYesNo.Show(getString(R.string.database_clearing),
                                getString(R.string.ask_clear_database),
                                getString(R.string.yes), getString(R.string.no));

                    } else {
                        Toast.makeText(getActivity(), R.string.login_needed, Toast.LENGTH_SHORT).show();
                    }

                    return true;
            }

        }

        // Reached for unknown keys while logged in; returning false leaves the click unhandled.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The import handler gets the result first; export sees it only when import reports that
        // the result was not its request.
        if (!mDbImport.onActivityResult(requestCode, resultCode, data, getActivity())) {
           mDbExport.onActivityResult(requestCode, resultCode, data, getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing()) {
            return;
        }

        // Here the preferences file is named after the open database rather than an intent extra.
        getPreferenceManager().setSharedPreferencesName(DbHelperSingleton.getCurrentDbName());
        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0) {
            addPreferencesFromResource(R.xml.preference_fragment_database);
        }

        findPreference("key_pref_perform_full_synchronization").setOnPreferenceClickListener(this);
        findPreference("key_pref_perform_clear_database").setOnPreferenceClickListener(this);
        findPreference("import_database").setOnPreferenceClickListener(this);
        findPreference("export_database").setOnPreferenceClickListener(this);

        mDialogSelectEntity = new DialogSelectEntity(getActivity(), R.string.select_entity);
        // The entity DAO is opened through CommonDbHelper rather than DbHelperSingleton.
        mEntitiesDao = new EntitiesDao(CommonDbHelper.getInstance(getActivity()).getWritableDatabase());
    }

}
