/*
 * Fetches the list of entity names from the server and reports the outcome to the listener
 * together with any DaoException. On success it sets the preference that skips the server
 * connection dialog and passes the names; on failure it resets that preference and passes null.
 * Error code 19 also offers a chain of dialogs: a yes/no dialog starts TaskDownloadInstaller,
 * whose callback checks the installer's file and version, saves it when
 * compareAppVersionFromFileName reports it as greater, records the file name and asks whether to
 * run it. The progress dialog is cancelled and the foreground socket closed at the end on both
 * paths.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.dialog.DialogYesNo;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.AppVersion;

public class TaskGetEntityList extends AsyncTask<Void, Void, String[]> {

    private Context mContext;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private TaskGetEntityListListener mListener;

    public interface TaskGetEntityListListener {
        void onEntitiesFound(String[] entities, DaoException e);
    }

    public TaskGetEntityList(Context parContext, TaskGetEntityListListener entityListListener) {
        mContext = parContext;
        mListener = entityListListener;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.downloading_entity_list)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public String[] doInBackground(Void... param) {
        // Stays null until an array has been built, so the catch can tell whether it still has to
        // supply one.
        String[] entities = null;
        try {
            ControlProto.Podmiot[] podmioty = SerwerGtCommands.getPodmioty(mContext,
                    SocketSingleton.getForegroundSocket(mContext));
            //noinspection ConstantConditions
            entities = new String[podmioty.length];
            for (int i = 0; i < podmioty.length; i++) {
                // Only the podmiot string of each record is kept, index for index.
                entities[i] = podmioty[i].podmiot;
            }
        } catch (DaoException e) {
            mDaoException = e;
            // Guarantees a non-null return value, although onPostExecute passes null to the
            // listener on this path.
            if (null == entities) entities = new String[0];
        }

        return entities;
    }

    @Override
    public void onPostExecute(String[] entities) {
        if (null == mDaoException) {
            // Success marks the connection dialog as skippable; the error branch resets the same
            // key to false.
            SettingsProvider.setBoolean(mContext, "pref_skip_server_connectin_dialog", true);
            mListener.onEntitiesFound(entities, mDaoException);
        } else {
            SettingsProvider.setBoolean(mContext, "pref_skip_server_connectin_dialog", false);

            // server rejected the app's communication protocol as too old,
            // propose downloading a newer installer
            if (mDaoException.getErrorCode() == 19) {
                // Only a positive answer starts the installer download; any other button ends the
                // chain.
                new DialogYesNo(mContext, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        TaskDownloadInstaller taskDownloadInstaller = new TaskDownloadInstaller(mContext,
                                installer -> {
                                    // Trace: empty file bytes or an empty version string lead to
                                    // failed_to_save_installer1; a version that fails
                                    // isValidVersionString leads to
                                    // invalid_app_filename_on_mc_server; a valid version that does
                                    // not compare greater than zero leads to no_new_app_version.
                                    if (0 != installer.file.length && !installer.version.isEmpty()) {
                                        if (AppVersion.isValidVersionString(installer.version)) {
                                            String fileName = AppVersion.getFileNameFromVersion(installer.version);
                                            if (AppVersion.compareAppVersionFromFileName(fileName) > 0) {
                                                try {
                                                    AppVersion.saveInstaller(mContext, installer.file, fileName);
                                                    // save installer filename
                                                    SettingsProvider.setInstallerFileName(mContext, fileName, "");
                                                    // ask if installer should be run
                                                    new DialogYesNo(mContext, (appUpgradeDialog, appUpgradeWhich) -> {
                                                        // The installer prompt appears only on a positive
                                                        // answer; cancelling keeps the saved file and the
                                                        // recorded name.
                                                        if (appUpgradeWhich == DialogInterface.BUTTON_POSITIVE)
                                                            AppVersion.promptInstaller(mContext, fileName, null);
                                                    }).Show(mContext.getString(R.string.app_upgrade), mContext.getString(R.string.ask_run_installer),
                                                            mContext.getString(R.string.ok), mContext.getString(R.string.cancel));
                                                } catch (IOException e) {
                                                    DialogOk.show(mContext, R.string.error, R.string.failed_to_save_installer2, null);
                                                }
                                            } else {
                                                DialogOk.show(mContext, R.string.error, R.string.no_new_app_version, null);
                                            }
                                        } else {
                                            DialogOk.show(mContext, R.string.error, R.string.invalid_app_filename_on_mc_server, null);
                                        }
                                    } else {
                                        DialogOk.show(mContext, R.string.error, R.string.failed_to_save_installer1, null);
                                    }
                                });
                        // The download task opens its own progress dialog and closes the
                        // foreground socket once its listener returns.
                        taskDownloadInstaller.execute();
                    }
                }).Show(mContext.getString(R.string.error),
                        mContext.getString(R.string.sgt_err_19_too_old_communication_protocol) + " " +
                                mContext.getString(R.string.ask_start_installer_download),
                        mContext.getString(R.string.ok), mContext.getString(R.string.cancel));
            }

            // Called for every error, code 19 included, with null names and the exception.
            mListener.onEntitiesFound(null, mDaoException);
        }
        mProgressDialog.cancel();
        // Closed on both paths, after the listener has been called.
        SocketSingleton.closeForegroundSocket();
    }
}
