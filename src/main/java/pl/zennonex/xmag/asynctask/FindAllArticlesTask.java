/*
 * Searches articles that match an ArticleCriterion in one stock on a background thread and hands
 * the list to a listener on the UI thread. A non-cancelable spinner is shown in onPreExecute and
 * cancelled in onPostExecute. onPostExecute either delivers the result or shows the stored DAO
 * error message.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dataobject.ArticleCriterion;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindAllArticlesTask  extends AsyncTask<Void,  Void, ArrayList<Towar>> {

    private Context mContext;
    private TowarDao mTowarDao;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private FindAllArticlesTask.TaskFindAllArticlesListener mListener;
    private ArticleCriterion mCriterions;
    private int mStockId;


    /**
     * Implemented by the caller to receive the matching articles on the UI thread.
     */
    public interface TaskFindAllArticlesListener {
        void onAllArticlesFound (ArrayList<Towar> articles);
    }

    public FindAllArticlesTask(Context context, FindAllArticlesTask.TaskFindAllArticlesListener listener, ArticleCriterion criterions, int stockId) {
        mContext = context;
        mListener = listener;
        mCriterions = criterions;
        mStockId = stockId;
        mTowarDao = new TowarDao(mContext);
    }


    @Override
    protected ArrayList<Towar> doInBackground(Void... voids) {
        // Criteria and stock id go to the DAO as given; all filtering happens inside
        // FindByCriterions.
        ArrayList<Towar> articles = mTowarDao.FindByCriterions(mCriterions, mStockId);
        return articles;
    }


    @Override
    protected void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.data_loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    protected void onPostExecute(ArrayList<Towar> allArticles) {
        // The listener is called only when no error was recorded. Otherwise the error message is
        // shown and the field cleared, and the dialog is closed in both cases.
        if (mDaoException == null) {
            mListener.onAllArticlesFound(allArticles);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
    }
}
