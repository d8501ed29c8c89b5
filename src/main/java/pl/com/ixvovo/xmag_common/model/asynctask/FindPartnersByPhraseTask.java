/*
 * Fetches a Cursor of partners that match a search phrase and type from the local database on a
 * worker thread, while a spinner the user cannot dismiss is shown. The cursor goes to the listener
 * as it is on the UI thread. The listener therefore receives an open result set, and nothing in
 * this task closes it. No network access is involved. The phrase and type are forwarded to
 * KontrahentDao.getCursor without checks.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindPartnersByPhraseTask extends AsyncTask<Void, Void, Cursor> {

    public interface TaskFindPartnersByPhraseListener {
        void onPartnersFound(Cursor partnersCursor);
    }

    private Activity mContext;
    MaterialDialog mProgressDialog;
    private TaskFindPartnersByPhraseListener mListener;
    private DaoException mDaoException;
    private String mPhrase;
    /**
     * Passed to getCursor together with the phrase. Its meaning is set by KontrahentDao.
     */
    private int mType;
    private KontrahentDao mKontrahentDao;
    private SQLiteDatabase mReadableDb;

    public FindPartnersByPhraseTask(Activity context,
                                    TaskFindPartnersByPhraseListener listener,
                                    String phrase,
                                    int type,
                                    SQLiteDatabase db,
                                    KontrahentDao kontrahentDao)
    {
        mContext = context;
        mListener = listener;
        mKontrahentDao = kontrahentDao;
        mType = type;
        mPhrase = phrase;
        mReadableDb = db;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        Cursor partnersCursor = null;
        partnersCursor = mKontrahentDao.getCursor(mPhrase, mType, mReadableDb);
        return partnersCursor;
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
    protected void onPostExecute(Cursor partnersCursor) {
        if (mDaoException == null)
            mListener.onPartnersFound(partnersCursor);
        else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // The dialog closes only after onPartnersFound returns, so any binding of the cursor in
        // the listener happens while the spinner is still up.
        mProgressDialog.cancel();
    }
}
