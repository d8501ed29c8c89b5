/*
 * Saves a document to the local database inside one transaction on a background thread, with a
 * progress dialog that cannot be dismissed shown from onPreExecute until onPostExecute. For
 * inventory document types the status is first set to 1 when every item's expected quantity equals
 * its scanned quantity, else 0. When the save reports that a new document was added, the last
 * local document number is incremented. An SQLException is caught in the background, kept in
 * mSqlException and turned into an error dialog and a failed result in onPostExecute.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class TaskSaveDocument extends AsyncTask<Void, Void, Void>
{
    private AbsDocument mDocument;
    private AppCompatActivity mContext;
    private DokumentDao mDokumentDao;
    private TaskSaveDocumentListener mListener;
    private MaterialDialog mProgressDialog;
    private DbSettingsProvider mDbSettingsProvider;
    /**
     * Carries an error from the background thread to onPostExecute; cleared once reported.
     */
    private SQLException mSqlException;
    private SQLiteDatabase mDb;
    private int mErp;

    public TaskSaveDocument(AbsDocument document, AppCompatActivity context,
                            TaskSaveDocumentListener listener,
                            DbSettingsProvider dbSettingsProvider, SQLiteDatabase db, int erp)
    {
        mDocument = document;
        mContext = context;
        mDokumentDao = new DokumentDao(context, erp);
        mListener = listener;
        mDbSettingsProvider = dbSettingsProvider;
        mDb = db;
        mErp = erp;
    }

    @Override
    public void onPreExecute()
    {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.document_saving)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public Void doInBackground(Void... voids)
    {
        try
        {
            // setTransactionSuccessful is reached only when status, save and counter steps all
            // finish without an SQLException; otherwise endTransaction rolls the database changes
            // back.
            mDb.beginTransaction();
            if (ErpConfig.isInventory(mErp, mDocument.mTypDok))
            {
                mDocument.mStatus = inwenturaZgodna(mDocument.GetPozycje()) ? 1 : 0;
            }
            boolean added = mDokumentDao.save(mDocument, mDb);
            if (added)
            {
                mDbSettingsProvider.incrementLastLocalDocumentNr();
            }
            mDb.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            mSqlException = e;
        }
        finally
        {
            // endTransaction is called only when a transaction is open.
            if(mDb.inTransaction())
            {
                mDb.endTransaction();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        if (mSqlException != null)
        {
            String errorDescription = mSqlException.getMessage();
            // An error message mentioning the dok_nazwa column gets the name-conflict dialog; any
            // other message is shown as it is.
            if(errorDescription.contains("dok_nazwa"))
            {
                DialogOk.show(mContext, R.string.error, R.string.document_name_conflict, null);
            }
            else
            {
                DialogOk.show(mContext, mContext.getString(R.string.error), errorDescription, null);
            }
            mSqlException = null;
            mListener.onDocumentSaved(false);
        }
        else
        {
            mListener.onDocumentSaved(true);
        }
        // The dialog is closed after the listener is told the outcome.
        mProgressDialog.cancel();
    }

    /**
     * Compares each item's expected quantity with its scanned quantity using equals, so an empty
     * list counts as matching and the first mismatch returns false.
     */
    private boolean inwenturaZgodna(List<PozycjaDokumentu> pozycje)
    {
        for (PozycjaDokumentu pozycjaDokumentu : pozycje)
        {
            if(!pozycjaDokumentu.mIloscSgt.equals(pozycjaDokumentu.getIloscSkan())) return false;
        }
        return true;
    }

    public interface TaskSaveDocumentListener
    {
        void onDocumentSaved(boolean success);
    }
}
