/*
 * Downloads the entity list from the server on a worker thread, stores each received entity in the
 * local DAO tagged with the current server address and port, and hands back the locally stored
 * entities whose names match a received one. A non-cancelable progress dialog is shown in
 * onPreExecute and cancelled in onPostExecute. A DaoException caught in the background is kept in
 * a field and read back on the UI thread to choose the success or error path. When that exception
 * carries code 19, the user is offered an installer download, which is checked and saved before
 * the user is asked to run it.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.XmagVersionManager;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

public class TaskGetEntityList extends AsyncTask<Void, Void, List<Podmiot>> {

    private CommonSettingsProvider mCommonSettingsProvider;
    private AppCompatActivity mContext;
    private TaskGetEntityListListener mListener;
    private EntitiesDao mDao;
    private BaseServerApi mApi;
    /**
     * Set by doInBackground when a DAO or server call fails. onPostExecute tests this field, not
     * the returned list, to decide between reporting entities and handling the error.
     */
    private DaoException mDaoException;
    private XmagVersionManager mVersion;

    private MaterialDialog mProgressDialog;

    /**
     * Used only to run the follow-up installer download task started from the code 19 dialog.
     */
    private final Executor mExecutor;

    /**
     * Both callbacks run on the UI thread. closeConnection is called at the end of every
     * onPostExecute, and once more inside the installer download callback.
     */
    public interface TaskGetEntityListListener{
        void onEntitiesFound(List<Podmiot> list, DaoException exc);
        void closeConnection();
    }

    public TaskGetEntityList(EntitiesDao dao,
                             AppCompatActivity activity,
                             TaskGetEntityListListener listener,
                             CommonSettingsProvider commonSettingsProvider,
                             BaseServerApi api,
                             XmagVersionManager xmagVersionManager,
                             Executor executor) {
        mExecutor = executor;
        mContext = activity;
        mDao = dao;
        mListener = listener;
        mCommonSettingsProvider = commonSettingsProvider;
        mApi = api;
        mVersion = xmagVersionManager;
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
    public List<Podmiot> doInBackground(Void... voids) {
        List<Podmiot> list = new ArrayList<>();

        try {
            // If this throws, nothing is saved to the local database and the empty list is
            // returned.
            List<ControlProto.Podmiot> remoteList = mApi.getPodmioty();
            saveToLocalDb(remoteList, mCommonSettingsProvider.getString("pref_api_ip", ""),
                    mCommonSettingsProvider.getPrefApiPort());
            // Matching is by name against the whole local table, so local entities absent from the
            // remote reply are left out. A name that appears twice in the remote list adds the
            // same local entity twice. The cost grows as local size times remote size.
            List<Podmiot> localList = mDao.getAll();
            for (Podmiot podmiotLocal: localList){
                for (ControlProto.Podmiot podmiotRemote: remoteList){
                    if (podmiotLocal.getName().equals(podmiotRemote.getPodmiot()))
                        list.add(podmiotLocal);
                }
            }
        } catch (DaoException e) {
            mDaoException = e;
        }
        return list;
    }

    /**
     * Each remote entry becomes a Podmiot carrying the server address and port it came from. An
     * empty address is used when pref_api_ip is unset.
     */
    private void saveToLocalDb(List<ControlProto.Podmiot> remoteList, String lastServerAdress, int prefApiPort) {
        List<Podmiot> list = new ArrayList<>();
        for (ControlProto.Podmiot p: remoteList)
            list.add(new Podmiot(p, lastServerAdress, prefApiPort));


        mDao.insertOrUpdate(list);
    }

    @Override
    public void onPostExecute(List<Podmiot> list) {
        //process callback
        if (mDaoException == null) {
            // The flag is stored as true only when at least one matching entity came back; an
            // empty or null list stores false.
            mCommonSettingsProvider.setBoolean("pref_skip_server_connectin_dialog",
                    list!= null && !list.isEmpty());
            mListener.onEntitiesFound(list, mDaoException);
        } else {
            mCommonSettingsProvider.setBoolean("pref_skip_server_connectin_dialog", false);
            // Code 19 shows a yes/no dialog that does not block. The onEntitiesFound(null, ...)
            // call below runs straight away, without waiting for the user's answer.
            if (mDaoException.getErrorCode() == 19)
                new DialogYesNo(mContext, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The download runs on mExecutor. Its callback first closes the
                        // connection, then goes on only if both the received file and the version
                        // string are non-empty.
                        new TaskDownloadInstaller(mContext, installer -> {
                            // it's time to close connection
                            mListener.closeConnection();

                            if (!installer.getFile().isEmpty() && !installer.getVersion().isEmpty()) {
                                if (!mVersion.isValidVersionString(installer.getVersion())) {
                                    DialogOk.show(mContext, R.string.error,
                                            R.string.invalid_app_filename_on_mc_server, null);
                                    return;
                                }
                                String newApkFileName = mVersion.getFileNameFromVersion(installer.getVersion());
                                // Only a positive comparison against the running app version goes
                                // on to save the installer. Zero or a negative result shows the
                                // no-new-version error instead.
                                if (mVersion.compareAppVersionFromFileName(newApkFileName) > 0) {
                                    try {
                                        // The installer bytes are written and the file name is
                                        // stored before the run prompt appears, so cancelling the
                                        // prompt still leaves the file saved.
                                        mVersion.saveInstaller(installer.getFile().toByteArray(), newApkFileName, mCommonSettingsProvider);
                                        mCommonSettingsProvider.setInstallerFileName(newApkFileName, "");

                                        new DialogYesNo(mContext, (dialog1, which1) -> {
                                            if (which1 == DialogInterface.BUTTON_POSITIVE)
                                                mVersion.promptInstaller(mContext, newApkFileName, null);
                                        }).Show(mContext.getString(R.string.app_upgrade),
                                                mContext.getString(R.string.ask_run_installer),
                                                mContext.getString(R.string.ok),
                                                mContext.getString(R.string.cancel));
                                    } catch (IOException exc) {
                                        DialogOk.show(mContext, R.string.error,
                                                R.string.failed_to_save_installer2, null);
                                    }
                                } else {
                                   DialogOk.show(mContext, R.string.error, R.string.no_new_app_version, null);
                                }
                            } else {
                                DialogOk.show(mContext, R.string.error, R.string.failed_to_save_installer1, null);
                            }
                        }, mApi).executeOnExecutor(mExecutor);
                    }
                }).Show(mContext.getString(R.string.error),
                        mContext.getString(R.string.sgt_err_19_too_old_communication_protocol) + " " + mContext.getString(R.string.ask_start_installer_download),
                        mContext.getString(R.string.ok),
                        mContext.getString(R.string.cancel));
            mListener.onEntitiesFound(null, mDaoException);
        }
        // Reached on both paths, after the listener has already been called.
        mProgressDialog.cancel();
        mListener.closeConnection();
    }


}
