/*
 * Downloads preset headers from the server over the foreground socket behind a non-cancelable
 * progress dialog and passes them to the listener. On DaoException, doInBackground keeps the error
 * and returns null. onPostExecute then shows the message in an OK dialog and skips the listener,
 * so the listener only ever receives results from a successful call.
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

public class TaskGetPresetList extends AsyncTask<Void, Void, SchematyProto.NaglowekSchematu[]> {

    private Context mContext;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private TaskGetPresetListListener mListener;

    public interface TaskGetPresetListListener {
        /**
         * The parameter named users receives the preset headers.
         */
        void onPresetsFound(SchematyProto.NaglowekSchematu[] users);
    }

    public TaskGetPresetList(Context parContext, TaskGetPresetListListener presetListListener) {
        mContext = parContext;
        mListener = presetListListener;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.downloading_preset_list)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public SchematyProto.NaglowekSchematu[] doInBackground(Void... param) {
        // Returned as null only when getPresetHeaders throws, and in that case onPostExecute does
        // not forward it.
        SchematyProto.NaglowekSchematu[] presets = null;
        try {
            presets = SerwerGtCommands.getPresetHeaders(mContext, SocketSingleton.getForegroundSocket(mContext));
        } catch (DaoException e) {
            mDaoException = e;
        }

        return presets;
    }

    @Override
    public void onPostExecute(SchematyProto.NaglowekSchematu[] presets) {
        if (null == mDaoException) {
            mListener.onPresetsFound(presets);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            // Cleared once the error has been shown.
            mDaoException = null;
        }
        // Cancelled after either branch.
        mProgressDialog.cancel();
    }
}
