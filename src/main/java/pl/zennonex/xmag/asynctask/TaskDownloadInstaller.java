/*
 * Fetches the application installer from the server while a non-cancelable, indeterminate progress
 * dialog is shown. onPreExecute opens the dialog on the UI thread and doInBackground requests the
 * installer over the foreground socket. onPostExecute then shows any DaoException in an OK dialog,
 * cancels the progress dialog, calls the listener and closes the foreground socket, in that order.
 * The listener is called even after an error, and then receives the Installer built as a default.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class TaskDownloadInstaller extends AsyncTask<Void, Void, ControlProto.Installer> {

    private Context mContext;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private TaskDownloadInstallerListener mListener;

    public interface TaskDownloadInstallerListener {
        void onInstallerDownloaded(ControlProto.Installer installer);
    }

    public TaskDownloadInstaller(Context parContext, TaskDownloadInstallerListener installerListener) {
        mContext = parContext;
        mListener = installerListener;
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
    public ControlProto.Installer doInBackground(Void... param) {
        // Default kept when getInstaller throws, so the listener never gets null;
        // TaskGetEntityList's callback checks its file length and version for emptiness.
        ControlProto.Installer installer = new ControlProto.Installer();
        try {
            installer = SerwerGtCommands.getInstaller(mContext, SocketSingleton.getForegroundSocket(mContext));
        } catch (DaoException e) {
            mDaoException = e;
        }

        return installer;
    }

    @Override
    public void onPostExecute(ControlProto.Installer installer) {
        if (null != mDaoException) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }

        mProgressDialog.cancel();
        // Called on both the success and the error path.
        mListener.onInstallerDownloaded(installer);
        // Released only after the listener has returned.
        SocketSingleton.closeForegroundSocket();
    }
}
