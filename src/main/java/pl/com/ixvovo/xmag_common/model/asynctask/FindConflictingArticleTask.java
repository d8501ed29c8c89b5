/*
 * Runs one conflict lookup for a single article off the UI thread. onPreExecute opens a spinner
 * dialog, doInBackground asks TowarDao.findConflictingArticle for a match against the given
 * article in the passed database, and onPostExecute hands that result to the listener before
 * closing the dialog. The Activity, listener, DAO and database all come from the caller and are
 * held for the life of the task.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindConflictingArticleTask extends AsyncTask<Void, Void, Towar> {

    /**
     * Called on the UI thread with the value returned by findConflictingArticle, passed on
     * unchanged.
     */
    public interface FindConflictingArticleTaskListener {
        void onConflictingArticleFound(Towar article);
    }

    private Activity mContext;
    MaterialDialog mProgressDialog;
    private FindConflictingArticleTaskListener mListener;
    private DaoException mDaoException;
    private Towar mArticle;
    private TowarDao mTowarDao;
    private SQLiteDatabase mReadableDb;


    public FindConflictingArticleTask (Towar article,
                                       Activity context,
                                       FindConflictingArticleTaskListener listener,
                                       SQLiteDatabase db,
                                       TowarDao dao)
    {
        mContext = context;
        mListener = listener;
        mArticle = article;
        mTowarDao = dao;
        mReadableDb = db;
    }

    @Override
    protected void onPreExecute() {
        // cancelable(false) means the user cannot close the spinner; the only call that closes it
        // is the cancel in onPostExecute.
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    protected Towar doInBackground(Void... params) {
        Towar conflictedArticle =  mTowarDao.findConflictingArticle(mArticle, mReadableDb);

        return conflictedArticle;
    }

    @Override
    protected void onPostExecute(Towar article) {
        if (mDaoException == null)
            mListener.onConflictingArticleFound(article);
        else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // The dialog is cancelled after the callback, so the spinner is still showing while the
        // listener runs.
        mProgressDialog.cancel();
    }
}
