/*
 * Downloads a settings preset by id from the server and applies it through SettingsProvider,
 * behind a non-cancelable progress dialog. Both steps run in doInBackground. If getPreset throws,
 * applyPreset is skipped and the exception is kept for onPostExecute, which shows it in an OK
 * dialog instead of notifying the listener. The task returns no value, so success is signalled
 * only through onPresetApplied.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class TaskGetAndApplyPreset extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private PresetApplyListener mListener;
    private int mPresetId;

    public interface PresetApplyListener {
        void onPresetApplied();
    }

    public TaskGetAndApplyPreset(int presetId, Context context, PresetApplyListener listener) {
        mPresetId = presetId;
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.downloading_preset)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public Void doInBackground(Void... voids) {
        SchematyProto.Ustawienia preset = null;
        try {
            preset = SerwerGtCommands.getPreset(mContext, mPresetId, SocketSingleton.getForegroundSocket(mContext));
            // Runs only after getPreset returned normally; a DaoException from either call ends in
            // the catch below.
            SettingsProvider.applyPreset(mContext, preset);
        } catch (DaoException e) {
            mDaoException = e;
        }
        // No result is passed on; onPostExecute decides only by whether mDaoException is set.
        return null;
    }

    @Override
    public void onPostExecute(Void preset) {
        // The listener is told only on success; on failure the user sees the error dialog instead.
        if (null == mDaoException) {
            mListener.onPresetApplied();
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // The dialog is cancelled after either branch.
        mProgressDialog.cancel();
    }
}
