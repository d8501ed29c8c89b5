/*
 * Downloads the installer description from the server while a non-cancelable indeterminate
 * progress dialog is shown. A DaoException is kept in a field and shown in an error dialog by
 * onPostExecute on the UI thread. The listener is called on both paths, after the progress dialog
 * closes.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

/**
 * Async task downloading installer from server
 */

public class TaskDownloadInstaller extends AsyncTask<Void, Void, ControlProto.Installer> {
    private Activity mContext;
    private DaoException mDaoException;
    private BaseServerApi mApi;
    private TaskDownloadInstallerListener mListener;
    /**
     * Created in onPreExecute and cancelled in onPostExecute, so it exists only while the task
     * runs.
     */
    MaterialDialog mProgressDialog;

    public TaskDownloadInstaller(Activity context, TaskDownloadInstallerListener listener, BaseServerApi api) {
        mContext = context;
        mListener = listener;
        mApi = api;
    }

    public interface TaskDownloadInstallerListener {
        void onInstallerDownloaded(ControlProto.Installer installer);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.downloading_installer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public ControlProto.Installer doInBackground(Void... voids) {
        try {
            return mApi.getInstaller();
        } catch (DaoException e) {
            mDaoException = e;
            // Returns the default instance instead of null, so the listener always gets an object
            // and must tell an empty installer from a real one itself.
            return ControlProto.Installer.getDefaultInstance();
        }
    }

    @Override
    public void onPostExecute(ControlProto.Installer installer) {
        if (mDaoException != null) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
        // Called even after an error, in that case with the default instance.
        mListener.onInstallerDownloaded(installer);
    }
}
