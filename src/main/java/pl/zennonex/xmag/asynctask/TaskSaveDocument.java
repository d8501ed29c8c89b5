/*
 * Saves one document to the local database in a single transaction on a background thread while a
 * progress dialog is shown. Inventory documents (type -25) get a match status first and are saved
 * through InwenturyDao, and all others go through DokumentDao. The listener learns whether the
 * save succeeded.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dialog.DialogOk;

/**
 * Wykonuje zapis dokumentu do bazy danych.
 */
public class TaskSaveDocument extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private MaterialDialog mProgressDialog;

    private SQLException mSqlException;

    private Dokument mDocument;
    private DokumentDao mDokumentDao;
    private InwenturyDao mInwenturyDao;

    private TaskSaveDocumentListener mListener;

    public TaskSaveDocument(Dokument document, Context context, TaskSaveDocumentListener listener) {
        mDocument = document;
        mContext = context;
        mDokumentDao = new DokumentDao(context);
        mInwenturyDao = new InwenturyDao(context);

        mListener = listener;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.document_saving)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public Void doInBackground(Void... v) {
        SQLiteDatabase writableDb = DbHelper.getInstance(mContext).getWritableDatabase();

        try {
            writableDb.beginTransaction();

            // -25 - inwentura
            if (mDocument.mTypDok == -25) {
                // Status is 1 when every position's server quantity matches the scanned one,
                // otherwise 0. A document with no positions gets 1.
                mDocument.mStatus = inwenturaZgodna(mDocument.GetPozycje()) ? 1 : 0;
                mInwenturyDao.save(mDocument, writableDb);
            } else {
                mDokumentDao.save(mDocument, writableDb);
            }

            writableDb.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
            mSqlException = ex;
        } finally {
            if (writableDb.inTransaction()) {
                writableDb.endTransaction();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void voids) {
        if (mSqlException != null) {
            String excMessage = mSqlException.getMessage();
            // A message naming the dok_nazwa or inw_nazwa column is shown as a document name
            // conflict. Any other SQL error reaches the user only as a false result to the
            // listener.
            if (excMessage.contains("dok_nazwa") || excMessage.contains("inw_nazwa")) {
                DialogOk.show(mContext, R.string.error, R.string.document_name_conflict, null);
            }

            mSqlException = null;
            mListener.onDocumentSaved(false);
        } else {
            mListener.onDocumentSaved(true);
        }
        // The progress dialog is closed after the listener has been called.
        mProgressDialog.cancel();
    }

    /**
     * Returns false at the first position whose mIloscSgt differs from getIloscSkan().
     */
    private boolean inwenturaZgodna(List<PozycjaDokumentu> pozycje) {
        for (PozycjaDokumentu pozycja : pozycje) {
            if (pozycja.mIloscSgt != pozycja.getIloscSkan()) {
                return false;
            }
        }

        return true;
    }

    public interface TaskSaveDocumentListener {
        void onDocumentSaved(boolean wasSaved);
    }
}
