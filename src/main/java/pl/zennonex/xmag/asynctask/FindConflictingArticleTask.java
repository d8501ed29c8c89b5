/*
 * Asks TowarDao for an article that conflicts with the given one, running the query in the
 * background behind a non-cancelable spinner. The result goes to
 * FindConflictingArticleTaskListener on the UI thread. If a DAO error was recorded, its message is
 * shown instead.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindConflictingArticleTask extends AsyncTask<Void, Void, Towar> {

    private Context mContext;
    private Towar mArticle;
    private TowarDao mTowarDao;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private FindConflictingArticleTaskListener mListener;


    public interface FindConflictingArticleTaskListener {
        void onConflictingArticleFound(Towar conflictingArticle);
    }

    public FindConflictingArticleTask(Towar article, Context context, FindConflictingArticleTaskListener listener) {
        mContext = context;
        mListener = listener;
        mArticle = article;
        mTowarDao = new TowarDao(mContext);
    }


    @Override
    protected void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }


    @Override
    protected Towar doInBackground(Void... voids) {
        // What counts as a conflict is decided entirely by findConflictingArticle; this task only
        // moves the call off the UI thread.
        Towar conflictingArticle = mTowarDao.findConflictingArticle(mArticle);
        return conflictingArticle;
    }


    @Override
    protected void onPostExecute(Towar article) {
        if (mDaoException == null) {
            // The result is passed through unchanged, so the listener must handle a null article.
            mListener.onConflictingArticleFound(article);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
    }
}
