/*
 * Searches the local database for a document that holds the given article id while a
 * non-cancelable progress dialog is shown. doInBackground runs the DokumentDao lookup, and
 * onPostExecute closes the dialog and passes the result to the listener, or shows an error dialog
 * when mDaoException is set.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

/**
 * Async task searching the db for a document containing the given article.
 */

public class TaskFindDocumentByArticle extends AsyncTask<Void, Void, AbsDocument> {
    private Activity mContext;
    private DaoException mDaoException;
    private DokumentDao mDokumentDao;
    private SQLiteDatabase mDb;
    private int mArticleId;
    private TaskSendDocumentsListener mListener;
    MaterialDialog mProgressDialog;

    public TaskFindDocumentByArticle(int articleId, Activity activity, TaskSendDocumentsListener listener, SQLiteDatabase db, DokumentDao dao) {
        mContext = activity;
        mListener = listener;
        mDokumentDao = dao;
        mArticleId = articleId;
        mDb = db;
    }

    public interface TaskSendDocumentsListener {
        void onDocumentFound(AbsDocument document);
    }

    @Override
    public AbsDocument doInBackground(Void... voids) {
        // The DAO result is passed on unchanged, so the listener may receive null when no document
        // is found.
        return mDokumentDao.findByArticle(mArticleId, mDb);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_documents)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(AbsDocument document) {
        // Closed before branching, so the dialog goes away on both the error and the success path.
        mProgressDialog.cancel();
        if (mDaoException != null) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
            // On error the listener is not called at all.
            return;
        }

        mListener.onDocumentFound(document);
    }
}
