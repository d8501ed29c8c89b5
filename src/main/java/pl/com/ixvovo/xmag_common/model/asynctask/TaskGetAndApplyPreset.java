/*
 * Downloads a settings preset by id and applies it first to the common settings and then to the
 * database settings, while a non-cancelable progress dialog is shown. doInBackground keeps any
 * DaoException in a field. onPostExecute then either notifies the listener or shows the error, and
 * closes the progress dialog last.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class TaskGetAndApplyPreset extends AsyncTask<Void, Void, Void> {
    private PresetApplyListener mListener;
    MaterialDialog mProgressDialog;
    private Activity mContext;
    private DaoException mDaoException;
    private int mPresetId;
    private CommonSettingsProvider mCommonSettingsProvider;
    private DbSettingsProvider mDbSettingsProvider;
    private BaseServerApi mApi;

    public interface PresetApplyListener {
        void onPresetApplied();
    }

    public TaskGetAndApplyPreset(int presetId, Activity context, PresetApplyListener listener,
                                 CommonSettingsProvider commonSettingsProvider, DbSettingsProvider dbSettingsProvider,
                                 BaseServerApi api) {
        mPresetId = presetId;
        mContext = context;
        mListener = listener;
        mCommonSettingsProvider = commonSettingsProvider;
        mDbSettingsProvider = dbSettingsProvider;
        mApi = api;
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
        try {
            // If the download throws, neither provider is touched.
            SchematyProto.Ustawienia preset = mApi.getPreset(mPresetId);
            mCommonSettingsProvider.applyPreset(preset);
            // Runs after the common settings were applied; if it throws DaoException, the change
            // to the common settings is not undone.
            mDbSettingsProvider.applyPreset(preset);
        } catch (DaoException e) {
            mDaoException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (mDaoException == null) {
            // The listener runs while the progress dialog is still open, since the dialog is
            // cancelled only after this branch.
            mListener.onPresetApplied();
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            // Reset after being shown, so the field does not carry an error already reported.
            mDaoException = null;
        }

        mProgressDialog.cancel();
    }
}
