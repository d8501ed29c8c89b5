/*
 * Fetches preset headers from the server on a worker thread while a non-cancelable progress dialog
 * is shown, then reports the result on the UI thread. On success the headers go to onPresetsFound.
 * A DaoException is instead shown in an OK dialog with its message, and the listener is not
 * called.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class TaskGetPresetList extends AsyncTask<Void, Void, List<SchematyProto.NaglowekSchematu>> {

    private Activity mContext;
    private BaseServerApi mApi;

    private TaskGetPresetListListener mListener;
    private DaoException mDaoException;

    MaterialDialog mProgressDialog;

    public interface TaskGetPresetListListener{
        void onPresetsFound(List<SchematyProto.NaglowekSchematu> presets);
    }

    public TaskGetPresetList(Activity activity, TaskGetPresetListListener listener, BaseServerApi baseServerApi) {
        mContext = activity;
        mListener = listener;
        mApi = baseServerApi;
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
    public List<SchematyProto.NaglowekSchematu> doInBackground(Void... voids) {
        // The list starts as the empty header list of the protobuf default instance. A failed call
        // therefore still returns an empty list rather than null, though onPostExecute ignores
        // that list on error.
        List<SchematyProto.NaglowekSchematu> list = SchematyProto.NaglowkiSchematow.getDefaultInstance().getNaglowkiList();

        try {
            list = mApi.getPresetHeaders();
        } catch (DaoException e) {
            mDaoException = e;
        }

        return list;
    }

    @Override
    public void onPostExecute(List<SchematyProto.NaglowekSchematu> list) {
        //process callback
        if (mDaoException == null)
            mListener.onPresetsFound(list);
        else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            // Cleared once it has been shown. The progress dialog is cancelled below on both
            // paths.
            mDaoException = null;
        }

        mProgressDialog.cancel();
    }


}
