/*
 * Loads a user's document lists from the local SQLite database, deletes single documents, sends or
 * downloads documents through background tasks, and sorts the last loaded list for the bound view.
 * Inventory documents (type -25) go through the inventory DAO and all other types through the
 * document DAO, in every method that branches on type. getDocuments and getDocumentExtraFields
 * cache their results in fields, and sort works on those cached values, so both must have run for
 * the current type before sort is called. preloadDocument hands the chosen document to DataHolder
 * before telling the view, and DocumentPresenter's constructor later pops it from there.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import pl.zennonex.xmag.DataHolder;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.asynctask.TaskDownloadDocuments;
import pl.zennonex.xmag.asynctask.TaskSendDocuments2;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;
import pl.zennonex.xmag.dataobject.DefaultDocumentConverter;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.interfejsy.DocumentListContract;
import pl.zennonex.xmag.interfejsy.IDocumentConverter;

public class DocumentListPresenter implements DocumentListContract.Presenter
{
    private Context mContext;
    private DokumentDao mDokumentDao;
    private InwenturyDao mInwenturyDao;
    private DocumentListContract.View mView;
    /**
     * Last list returned by getDocuments; sort reorders this same object in place, so a caller
     * holding the returned reference sees the new order.
     */
    private LinkedList<Dokument> mDocuments;
    /**
     * Extra field names from the last getDocumentExtraFields call; their positions in this list
     * are the sort codes that select extra-field sorting.
     */
    private List<String> mExtraFields;
    /**
     * Read by mExtraFieldComparator at compare time, not captured when the lambda is built, so
     * sort must set it before sorting.
     */
    private String mExtraFieldName;
    private Comparator<Dokument> mExtraFieldComparator;
    private Comparator<Dokument> mNameComparator;
    private Comparator<Dokument> mDateComparator;
    /**
     * Passed only to the document DAO query, never to the inventory one.
     */
    private boolean mArticleAssembly;
    
    public DocumentListPresenter(DocumentListContract.View view, Context context, boolean articleAssembly)
    {
        mContext = context;
        mDokumentDao = new DokumentDao(mContext);
        mInwenturyDao = new InwenturyDao(mContext);
        mView = view;
        mArticleAssembly = articleAssembly;
        
        // The comparators are built once here; the extra-field one depends on mExtraFieldName,
        // which stays null until sort picks a field.
        mExtraFieldComparator= (left, right) ->
        {
            String leftField = left.getExtraFieldValue(mExtraFieldName, true);
            String rightField = right.getExtraFieldValue(mExtraFieldName, true);
            return leftField.compareTo(rightField);
        };
        mNameComparator = (left, right) -> left.mNazwa.compareTo(right.mNazwa);
        mDateComparator = (left, right) -> left.mDataWystawienia.compareTo(right.mDataWystawienia);
        
        // Registers this presenter with the view last, after every field it uses is set.
        view.setPresenter(this);
    }

    @Override
    public String deleteDocument(Dokument document)
    {
        // Returns null on success or the exception message on failure; the delete runs inside one
        // transaction.
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        
        try
        {
            db.beginTransaction();
            // -25: inventory document
            if (document.mTypDok == -25)
            {
                mInwenturyDao.delete(document.mIdSgt, db);
            }
            else
            {
                mDokumentDao.delete(document, db);
            }
            // endTransaction commits only a transaction marked successful, so when a delete
            // throws, this line is skipped and the finally block rolls the change back.
            db.setTransactionSuccessful();
        }
        catch(SQLException ex)
        {
            return ex.getMessage();
        }
        finally
        {
            // Guards endTransaction so it is only called when a transaction is actually open.
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
        
        return null;
    }

    @Override
    public LinkedList<Dokument> getDocuments(int type)
    {
        // Inventory lookups filter by user alone; the article assembly flag applies only to the
        // document query.
        if (type == -25)
        {
            mDocuments = mInwenturyDao.findByTypeAndUser(type, SocketSingleton.getLoginInstance(mContext).uzytkownik);
        }
        else
        {
            mDocuments = mDokumentDao.findByTypeAndUser(type, SocketSingleton.getLoginInstance(mContext).uzytkownik,
                mArticleAssembly);
        }
        
        return mDocuments;
    }

    @Override
    public void sendDocuments(List<Dokument> documents)
    {
        // Defaults to DefaultDocumentConverter with the stock and price checks both off.
        sendDocuments(documents, new DefaultDocumentConverter(), false, false);
    }

    @Override
    public void preloadDocument(Dokument document)
    {
        // A zero id skips the database lookup: the given object itself is stored and reported at
        // once on the calling thread.
        if (document.mIdSgt == 0)
        {
            DataHolder.setDocument(document);
            mView.notifyDocumentPreloaded(document);
        }
        else
        {
            // Any other id is reloaded by id in the background, and the document type picks which
            // DAO reads it.
            preloadDocument(document.mTypDok == -25, document.mIdSgt);
        }
    }

    private void preloadDocument(boolean inwenture, int idSgt)
    {
        new AsyncTask<Void, Void, Dokument>()
        {
            @Override
            public Dokument doInBackground(Void...voids)
            {
                SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
                if (inwenture)
                {
                    return mInwenturyDao.findByIdSgtRecursive(idSgt);
                }
                else
                {
                    // Only the document DAO lookup receives the open database; the inventory
                    // lookup is called without it.
                    return mDokumentDao.findByIdSgtRecursive(idSgt, db);
                }
            }

            @Override
            public void onPostExecute(Dokument document)
            {
                // Runs on the UI thread after the lookup, and fills DataHolder before the view is
                // notified.
                DataHolder.setDocument(document);
                mView.notifyDocumentPreloaded(document);
            }

        }.execute();
    }

    @Override
    public void start()
    {
        
    }

    @Override
    public void downloadDocuments(DokumentyProto.ParamDokumenty paramDokumenty)
    {
        new TaskDownloadDocuments(mContext, paramDokumenty)
        {
            @Override
            protected void onProgressUpdate(String... progress)
            {
                // Only the first progress string is forwarded to the view.
                mView.publishProgress(progress[0]);
            }

            @Override
            public void onPostExecute(ArrayList<Dokument> pliki)
            {
                // When the task reports a DAO error, an error message replaces the header list and
                // the task's error field is then cleared.
                if (mDaoException == null)
                {
                    mView.showDownloadedDocumentHeaders(pliki);
                }
                else
                {
                    mView.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
                    mDaoException = null;
                }
            }
        }.execute();
    }

    @Override
    public void sendDocuments(List<Dokument> documents, IDocumentConverter converter, boolean checkStock,
        boolean checkPrice)
    {
        new TaskSendDocuments2(mContext, documents, converter, checkStock, checkPrice)
        {
            @Override
            public void onPostExecute(ArrayList<Dokument> pliki)
            {
                // DAO errors are checked before SQL errors, so at most one message is shown; send
                // statuses appear only when neither is set.
                if (mDaoException != null)
                {
                    mView.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
                }
                else if (mSqlException != null)
                {
                    mView.showMessage(mContext.getString(R.string.database_write_error), mSqlException.getMessage(),
                        null);
                }
                else
                {
                    mView.showDocumentSendStatuses(pliki);
                }
            }
        }.execute();
    }

    @Override
    public List<String> getDocumentExtraFields(int type)
    {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        
        if (type == -25)
        {
            // Inventory extra fields depend on the user alone, while document extra fields also
            // filter by type.
            mExtraFields =
                mInwenturyDao.getExtraFieldList(SocketSingleton.getLoginInstance(mContext).uzytkownik, db);
        }
        else
        {
            mExtraFields = mDokumentDao.getExtraFieldList(type,
                SocketSingleton.getLoginInstance(mContext).uzytkownik, db);
        }
        
        return mExtraFields;
    }

    /**
     * Maps a field code to a comparator: 601 sorts by name, 605 sorts by issue date, and any other
     * code has no comparator, so null is returned.
     */
    private Comparator<Dokument> getComparator(int fieldIndex)
    {
        switch (fieldIndex)
        {
            case 601:
                return mNameComparator;
            case 605:
                return mDateComparator;
            default:
                // Unknown code; extra fields are resolved in sort()
                return null;
        }
    }

    @Override
    public boolean sort(int sortType)
    {
        // Reset first so a field picked by an earlier call cannot carry over into this one.
        mExtraFieldName = null;
        int i = 0;
        // sortType is first treated as a position in mExtraFields: with fields [A, B], sortType 1
        // selects B and the extra-field comparator. Codes past the end of the list, such as 601 or
        // 605, find no match and fall through to getComparator.
        for (String field : mExtraFields)
        {
            if (i == sortType)
            {
                mExtraFieldName = field;
                break;
            }
            ++i;
        }

        Comparator<Dokument> comparator;
        if (mExtraFieldName != null)
        {
            comparator = mExtraFieldComparator;
        }
        else
        {
            comparator = getComparator(sortType);
        }
        
        // An unrecognised code leaves mDocuments untouched and returns false, so the caller knows
        // nothing was sorted.
        if (comparator != null)
        {
            Collections.sort(mDocuments, comparator);
            return true;
        }
        
        return false;
    }
}
