/*
 * Downloads the batch list of one article in one warehouse from the server in the background,
 * behind a progress dialog that cannot be cancelled, and passes it to a
 * BatchSplitDownloadListener. onPreExecute shows the dialog and doInBackground fills the list.
 * onPostExecute either delivers the list or shows the stored DaoException, and closes the dialog
 * last.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindBatchListTask extends AsyncTask<Void, Void, List<PozycjaPartia>> {

    private final Context mContext;
    private BatchSplitDownloadListener mListener;
    private final int mWarehouseId;
    private final int mArticleId;
    private BaseServerApi mApi;
    MaterialDialog mProgressDialog;

    private DaoException mDaoException;

    public FindBatchListTask(int warehouseId, int articleId, BatchSplitDownloadListener listener,
                             BaseServerApi api, Context context) {
        super();
        mWarehouseId = warehouseId;
        mArticleId = articleId;
        mContext = context;
        mListener = listener;
        mApi = api;
    }

    @Override
    public List<PozycjaPartia> doInBackground(Void... voids) {
        // Starts empty, so when the server is not connected the listener gets an empty list rather
        // than null.
        List<PozycjaPartia> batchList = new ArrayList<>();
        try {
            if (mApi.isConnected()) {
                batchList = PozycjaPartia.fromProtoList(mApi.getBatchList(mArticleId, mWarehouseId, ""));
            }
        } catch (DaoException e) {
            // On failure the list stays empty, and onPostExecute shows the error instead of
            // calling the listener.
            mDaoException = e;
        }
        return batchList;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.downloading_batch_list)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(List<PozycjaPartia> batchList) {
        if (mDaoException == null) {
            mListener.onBatchListDownloaded(batchList);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // Closing after the listener call keeps the dialog up while the listener runs.
        mProgressDialog.cancel();
    }
}
