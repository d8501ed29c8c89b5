/*
 * Loads one partner by id, using the server when it is reachable and the local database when it is
 * not. With a connection, doInBackground fetches the list for the id, builds a Kontrahent from the
 * first entry and stores it through KontrahentDao.save. Without one, it reads the stored record
 * with findByIdSgt. A DaoException from either path is kept in a field, and onPostExecute then
 * shows an error dialog instead of calling the listener. The progress dialog opened in
 * onPreExecute is closed in both branches of onPostExecute.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindPartnerByIdTask extends AsyncTask<Void, Void, Kontrahent> {

    public interface TaskFindPartnerByIdListener {
        void onPartnerFound(Kontrahent kontrahent);
    }

    private Activity mContext;
    MaterialDialog mProgressDialog;
    private TaskFindPartnerByIdListener mListener;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask makes fields set in
     * doInBackground visible to its UI-thread callbacks.
     */
    private DaoException mDaoException;
    private int mPartnerId;
    private BaseServerApi mApi;
    private KontrahentDao mKontrahentDao;
    private SQLiteDatabase mDb;

    public FindPartnerByIdTask(int partnerId,
                               Activity context,
                               TaskFindPartnerByIdListener listener,
                               BaseServerApi api,
                               SQLiteDatabase db,
                               KontrahentDao kontrahentDao)
    {
        mContext = context;
        mListener = listener;
        mPartnerId = partnerId;
        mKontrahentDao = kontrahentDao;
        mApi = api;
        mDb = db;
    }

    @Override
    protected Kontrahent doInBackground(Void... params) {
        Kontrahent kontrahent = null;

        try {
            if (mApi.isConnected()) {
                List<KontrahenciProto.Kontrahenci.Kontrahent> kontrahentList = mApi.getKontrahenci2(mPartnerId);
                // Only the first server entry is used. An empty list leaves kontrahent null, so
                // the listener receives null.
                if (!kontrahentList.isEmpty())
                    kontrahent = new Kontrahent(kontrahentList.get(0));
                mKontrahentDao.save(kontrahent, mDb);
            } else {
                // Offline, the result depends only on what an earlier online run or sync stored
                // locally.
                kontrahent = mKontrahentDao.findByIdSgt(mPartnerId, mDb);
            }
        } catch (DaoException e) {
            mDaoException = e;
        }

        return kontrahent;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.partners_loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    protected void onPostExecute(Kontrahent kontrahent) {
        // Callers get either onPartnerFound or the error dialog, never both.
        if (mDaoException == null)
            mListener.onPartnerFound(kontrahent);
        else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
    }
}
