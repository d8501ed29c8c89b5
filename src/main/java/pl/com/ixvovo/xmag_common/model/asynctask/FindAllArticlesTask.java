/*
 * Loads the articles matching an ArticleCriterion for one warehouse from the local database on a
 * background thread, behind a progress dialog that cannot be cancelled. onPreExecute shows the
 * dialog and doInBackground runs the DAO query. onPostExecute then passes the list to
 * TaskFindAllArticlesListener, or shows the error held in mDaoException, and closes the dialog
 * last.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindAllArticlesTask extends AsyncTask<Void, Void, ArrayList<Towar>> {

    private Activity mContext;
    private TaskFindAllArticlesListener mListener;

    private ArticleCriterion mCriterions;

    private TowarDao mTowarDao;
    private SQLiteDatabase mReadableDb;

    MaterialDialog mProgressDialog;

    private int mStockId;

    /**
     * Read by onPostExecute to choose between the listener and an error dialog, and reset to null
     * once the error is shown.
     */
    private DaoException mDaoException;

    public FindAllArticlesTask(Activity context, TaskFindAllArticlesListener listener, ArticleCriterion criterions,
                               int stockId, SQLiteDatabase readableDb, TowarDao towarDao) {
        mContext = context;
        mListener = listener;
        mCriterions = criterions;
        mStockId = stockId;
        mTowarDao = towarDao;
        mReadableDb = readableDb;
    }

    @Override
    public ArrayList<Towar> doInBackground(Void... params) {

        return mTowarDao.FindByCriterions(mCriterions, false, mStockId, mReadableDb);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.data_loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(ArrayList<Towar> list) {
        if (mDaoException == null) {
            mListener.onAllArticlesFound(list);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // The dialog is cancelled only after the listener returns, so it stays visible while the
        // listener handles the list.
        mProgressDialog.cancel();
    }

    /***
     * Interfejs wywoływany jest po pobraniu artykułu
     */
    public interface TaskFindAllArticlesListener {
        void onAllArticlesFound(ArrayList<Towar> list);
    }
}
