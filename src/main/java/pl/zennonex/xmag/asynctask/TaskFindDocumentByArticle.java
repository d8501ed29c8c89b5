/*
 * Looks for a document containing a given article id in the local database on a worker thread,
 * behind a non-cancelable progress dialog. DokumentDao is searched first, using a writable handle
 * from the DbHelper singleton; only when it returns null is the inventory store searched with the
 * same id. onPostExecute closes the dialog and, unless mDaoException holds an error, passes the
 * result to the listener, which may be null when neither store matches.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class TaskFindDocumentByArticle extends AsyncTask<Void, Void, Dokument> {

    private Context mContext;
    private DokumentDao mDokumentDao;
    private InwenturyDao mInwenturyDao;

    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private TaskSendDocumentsListener mListener;
    private int mArticleId;

    public interface TaskSendDocumentsListener {
        void onDocumentFound(Dokument dokument);
    }

    public TaskFindDocumentByArticle(int articleId, Context parContext, TaskSendDocumentsListener documentsListener) {
        mContext = parContext;
        mListener = documentsListener;
        mDokumentDao = new DokumentDao(mContext);
        mInwenturyDao = new InwenturyDao(mContext);
        mArticleId = articleId;
    }

    @Override
    public Dokument doInBackground(Void... param) {
        SQLiteDatabase database = DbHelper.getInstance(mContext).getWritableDatabase();
        Dokument dokument = mDokumentDao.findByArticle(mArticleId, database);
        // Inventory documents are only a fallback; a match from DokumentDao takes priority.
        if (null == dokument) dokument = mInwenturyDao.findByArticleId(mArticleId);
        return dokument;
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
    public void onPostExecute(Dokument dokument) {
        // Cancelled before the branch so the dialog closes whether an error or a result follows.
        mProgressDialog.cancel();
        if (null != mDaoException) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        } else {
            // dokument may be null here when neither lookup found the article.
            mListener.onDocumentFound(dokument);
        }
    }
}
