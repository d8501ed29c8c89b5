/*
 * Loads the current user's documents of one type from SQLite, caches them for sorting and
 * aggregation, and runs deletion, restore, send and download operations for a document list view.
 * Database operations run synchronously and report failures as a returned message, which the batch
 * methods turn into view messages. Network work runs in AsyncTask subclasses on the injected
 * executor and reports back in onPostExecute. The cached list is replaced by getDocuments and read
 * by sort and getAggregatedDocuments, and the recycle-bin flag decides whether deletion only marks
 * documents or removes them permanently.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.PozycjaDao;
import pl.com.ixvovo.xmag_common.dataobject.DocumentArticleSum;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DefaultDocumentConverter;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.IDocumentConverter;
import pl.com.ixvovo.xmag_common.model.MarkedItemsIterator;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskDownloadAndSaveDocuments;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskDownloadDocuments;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSendDocuments2;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class DocumentListPresenter implements DocumentListContract.Presenter {

    private final DokumentDao mDokumentDao;
    /**
     * Cache of the last documents read for mDocumentType; sort reorders it in place and
     * getAggregatedDocuments scans it, so both see whatever the constructor or getDocuments last
     * loaded.
     */
    private List<AbsDocument> mDocuments;
    private final Podmiot mEntity;
    private DbSettingsProvider mDbSettingsProvider;

    private final PozycjaDao mPositionDao;
    private final MagazynDao mMagazynDao;
    private final KontrahentDao mKontrahentDao;
    private Context mContext;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;
    private int mDocumentType;
    private Comparator<AbsDocument> mExtraFieldComparator;
    private Comparator<AbsDocument> mNameComparator;
    private Comparator<AbsDocument> mDateComparator;
    /**
     * Field name read by the extra-field comparator each time it compares; sort sets it before
     * sorting.
     */
    private String mExtraFieldName;
    private DocumentListContract.View mView;
    private final String mDocumentTypeName;
    /**
     * Starts false, so a new list deletes by setting the deletion flag rather than removing rows.
     */
    private boolean mRecycleBinMode;
    private Authorizations mAuth;
    private Executor mExecutor;

    /**
     * Builds DokumentDao from the login's ERP code and reads the initial document list, so
     * construction already queries the database.
     */
    public DocumentListPresenter(DocumentListContract.View view, Context context, DbSettingsProvider dbSettingsProvider,
                                 BaseServerApi dataApi, SQLiteDatabase database,
                                 int documentType, Executor executor, Podmiot entity,
                                 Authorizations auth) {
        mAuth = auth;
        mEntity = entity;
        mExecutor = executor;
        mDocumentType = documentType;
        mDocumentTypeName = ErpConfig.getDocumentTypeName(entity.getErpType(), documentType);
        mDbSettingsProvider = dbSettingsProvider;
        mContext = context;
        mApi = dataApi;
        mDb = database;
        mDokumentDao = new DokumentDao(context, dataApi.getLogin().getErp());
        mView = view;

        // Compares the text values of mExtraFieldName case-insensitively; the field name is read
        // when each comparison runs, not when the lambda is created.
        mExtraFieldComparator = (o1, o2) -> {
            String a = o1.getExtraFieldValue(mExtraFieldName, true);
            String b = o2.getExtraFieldValue(mExtraFieldName, true);
            return a.compareToIgnoreCase(b);
        };

        mNameComparator = (o1, o2) -> {
            String a = o1.mNazwa;
            String b = o2.mNazwa;
            return a.compareToIgnoreCase(b);
        };

        // Orders by mDataWystawienia ascending, using its compareTo.
        mDateComparator = (o1, o2) -> o1.mDataWystawienia.compareTo(o2.mDataWystawienia);

        mMagazynDao = new MagazynDao();
        mPositionDao = new PozycjaDao();
        // Registers with the view before the initial load; readDocumentsFromDb needs only
        // mDokumentDao, mApi and mDb, which are already set at this point.
        mView.setPresenter(this);
        mDocuments = readDocumentsFromDb(mDocumentType);
        mKontrahentDao = new KontrahentDao();
    }

    private List<AbsDocument> readDocumentsFromDb(int typDokumentu) {
        // Filters by the given type and by the user from the current login.
        return mDokumentDao.findByTypeAndUser(typDokumentu, mApi.getLogin().getUzytkownik(), mDb);
    }

    @Override
    public String setDeletionFlag(AbsDocument item, boolean deletionFlag) {
        try {
            mDokumentDao.setAsDeleted(mDb, item.mTypDok,
                    item.mIdSgt, deletionFlag);
            // Updated only after setAsDeleted succeeds; on SQLException the object keeps its old
            // flag and the message is returned instead of null.
            item.setDeletionFlag(deletionFlag);
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    @Override
    public String deleteDocumentPermanently(AbsDocument doc) {
        try {
            // The deletion is committed only if setTransactionSuccessful is reached; if delete
            // throws, the finally block ends the transaction without that mark and the deletion is
            // rolled back.
            mDb.beginTransaction();
            mDokumentDao.delete(doc.mTypDok, doc.mIdSgt, mDb);
            mDb.setTransactionSuccessful();
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        } finally {
            // Guarded so endTransaction is called only while a transaction is open.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
        }
    }

    @Override
    public void start() {
        // no-op
    }

    @Override
    public List<AbsDocument> getDocuments() {
        // Rereads the database on every call and replaces the cache that sort and
        // getAggregatedDocuments use.
        mDocuments = readDocumentsFromDb(mDocumentType);
        return mDocuments;
    }

    @Override
    public List<AbsDocument> getRelatedDocuments(int typDokument) {
        // Leaves mDocuments untouched, so reading another type keeps the cached list for this
        // type.
        return readDocumentsFromDb(typDokument);
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public void sendDocuments(List<AbsDocument> selectedItems) {
        // Uses the default converter, no stock check and createNew false.
        sendDocuments(selectedItems, new DefaultDocumentConverter(), false, false);
    }

    @Override
    public void downloadDocumentHeaders(DokumentyProto.ParamDokumenty params) {

        @SuppressLint("StaticFieldLeak")
        TaskDownloadDocuments taskDownloadDocuments = new TaskDownloadDocuments(mContext, params, mApi, mDb, mKontrahentDao) {

            @Override
            protected void onProgressUpdate(String... values) {
                // Only the first progress value is forwarded to the view.
                mView.publishProgress(values[0]);
            }

            @Override
            public void onPostExecute(ArrayList<AbsDocument> items) {
                if (mDaoException != null) {
                    mView.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
                    // Cleared after being shown so this task does not report the same error again.
                    mDaoException = null;
                } else {
                    // Jeżeli ustawiono nr dokumentu, to ściągamy pełną treść dokumentu
                    if (params.hasPNazwa() && items.size() == 1) {
                        // For example, a search by document name that returns exactly one header
                        // goes straight to the full download, while the same search returning zero
                        // or two headers shows the header list.
                        mView.downloadSelectedDocuments(items);
                    } else {
                        mView.showDownloadedDocumentHeaders(items);
                    }
                }
            }

        };
        taskDownloadDocuments.executeOnExecutor(getTaskExecutor());
    }

    @Override
    public List<String> getDocumentExtraFields() {
        boolean extraFieldsSupported = ErpConfig.isDocumentExtraFieldsSupported(mApi.getLogin().getErp());
        if (extraFieldsSupported) {
            return mDokumentDao.getExtraFieldList(mDocumentType, mApi.getLogin().getUzytkownik(), mDb);
        } else {
            // Returns an empty list rather than null, so sort finds no extra field and goes to the
            // fixed column codes.
            return new ArrayList<>();
        }
    }

    private Comparator<AbsDocument> getComparator(int column) {
        switch (column) {
            // Column codes 600, 601 and 606 select extra-field, name and date order; any other
            // code falls back to the extra-field comparator.
            case 600:
            default:
                return mExtraFieldComparator;

            case 601:
                return mNameComparator;

            case 606:
                return mDateComparator;
        }
    }

    @Override
    public boolean sort(int column) {
        // The column is first treated as an index into the extra-field list; with fields [A, B],
        // column 1 sets mExtraFieldName to B and sorts by it, while column 601 lies past the list
        // and goes to getComparator.
        List<String> fieldList = getDocumentExtraFields();
        int i = 0;
        boolean extraFieldFound = false;
        for (String field : fieldList) {
            if (i++ == column) {
                mExtraFieldName = field;
                extraFieldFound = true;
                break;
            }
        }

        Comparator<AbsDocument> absDocumentComparator = extraFieldFound ? mExtraFieldComparator : getComparator(column);
        if (absDocumentComparator != null) {
            // Sorts the cached list in place; calling getDocuments afterwards would reread and
            // replace it, losing this order.
            Collections.sort(mDocuments, absDocumentComparator);
            return true;
        }
        return false;
    }

    @Override
    public void downloadDocumentCriterionDictionary(int typDokumentu, final DocumentListContract.OnGetDocumentCriterionListener listener) {
        if (ErpConfig.isDocumentCriterionDictionarySupported(mApi.getLogin().getErp())) {
            // The dialog is shown only on the supported path and is cancelled in onPostExecute.
            mView.showProgressDialog(mContext.getString(R.string.downloading_data), mContext.getString(R.string.please_wait));
            new AsyncTask<Void, Void, DokumentyProto.KryteriaDokumentu>() {
                @Override
                protected DokumentyProto.KryteriaDokumentu doInBackground(Void... voids) {
                    // Being offline and a DaoException both yield the default instance, so the
                    // listener gets a non-null result in either case.
                    if (mApi.isConnected()) {
                        try {
                            return mApi.getDocumentCriterionDictionary(typDokumentu);
                        } catch (DaoException e) {
                            return DokumentyProto.KryteriaDokumentu.getDefaultInstance();
                        }
                    } else {
                        return DokumentyProto.KryteriaDokumentu.getDefaultInstance();
                    }
                }

                @Override
                protected void onPostExecute(DokumentyProto.KryteriaDokumentu result) {
                    mView.cancelProgressDialog();
                    listener.onGetDocumentCriterion(result);
                }
            }.executeOnExecutor(getTaskExecutor());

        } else {
            // Unsupported ERPs get the default instance synchronously, with no progress dialog or
            // background task.
            listener.onGetDocumentCriterion(DokumentyProto.KryteriaDokumentu.getDefaultInstance());
        }
    }

    @Override
    public List<Magazyn> getStocks() {
        return mMagazynDao.findAll(mDb);
    }

    @Override
    public List<DocumentArticleSum> getAggregatedDocuments(Towar towar) {
        ArrayList<DocumentArticleSum> aggregatedDocuments = new ArrayList<>();
        for (AbsDocument doc : mDocuments) {
            // Documents in the recycle bin are left out of the aggregation.
            if (doc.hasDeletionFlag()) {
                continue;
            }
            // Positions are loaded from the database separately for each non-deleted cached
            // document.
            List<PozycjaDokumentu> positions = mPositionDao.findByDocument(doc, mDb);

            for (PozycjaDokumentu pos : positions) {
                if (pos.mIdTowaru == towar.mIdTowaru) {
                    // Each matching document yields one entry holding all its positions; a
                    // document with the article on two positions still produces a single
                    // DocumentArticleSum.
                    aggregatedDocuments.add(new DocumentArticleSum(doc, positions, towar));
                    break; // Wyciągnięcie to z pętli powoduje wyskakiwanie duplikatów towaru z dokumentu, czego nie chcemy
                }
            }
        }
        return aggregatedDocuments;
    }

    @Override
    public int getDocumentType() {
        return mDocumentType;
    }

    @Override
    public void sendDocuments(List<AbsDocument> documents, IDocumentConverter converter, boolean shouldCheckStock,
                              boolean createNew) {
        // The dialog opened here is cancelled in onPostExecute before any of the three outcomes is
        // shown.
        mView.showDocumentsSendingDialog();

        @SuppressLint("StaticFieldLeak")
        TaskSendDocuments2 taskSendDocuments = new TaskSendDocuments2(documents, mContext, converter, shouldCheckStock, createNew,
                mDbSettingsProvider, mApi, mDb, mAuth) {
            @Override
            public void onPostExecute(ArrayList<AbsDocument> result) {
                mView.cancelProgressDialog();
                // A DAO error takes precedence over an SQL error; send statuses are shown only
                // when neither occurred.
                if (mDaoException != null) {
                    mView.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
                } else if (mSqlException != null) {
                    mView.showMessage(mContext.getString(R.string.database_write_error), mSqlException.getMessage(), null);
                } else {
                    mView.showDocumentSendStatuses(result);
                }
            }
        };

        taskSendDocuments.executeOnExecutor(getTaskExecutor());
    }

    @Override
    public void recomputeVisiblePositionNumbers(List<AbsDocument> documents) {
        // Active and deleted documents are numbered by separate zero-based counters in list order;
        // flags [active, deleted, active, deleted] give numbers 0, 0, 1, 1.
        int visibleNumber = 0;
        int deletedNumber = 0;
        for (AbsDocument doc : documents) {
            int visibleNumberForSet;
            if (doc.hasDeletionFlag()) {
                visibleNumberForSet = deletedNumber;
                deletedNumber++;
            } else {
                visibleNumberForSet = visibleNumber;
                visibleNumber++;
            }
            doc.mVisiblePositionNumber = visibleNumberForSet;
        }
    }

    @Override
    public void toggleRecycleBinMode() {
        mRecycleBinMode = !mRecycleBinMode;
        // The new mode is passed to the view right after the flip.
        mView.onRecycleBinModeChanged(mRecycleBinMode);
    }

    @Override
    public boolean isRecycleBinMode() {
        return mRecycleBinMode;
    }

    @Override
    public String getDocumentTypeName() {
        return mDocumentTypeName;
    }

    @Override
    public boolean isDocumentTypeReadOnly() {
        // Derives read-only status from the entity's ERP type, whereas isCreatingDocumentEnabled
        // uses the login's ERP code.
        return ErpConfig.isDocumentTypeReadOnly(mEntity.getErpType(), getDocumentType());
    }

    @Override
    public void deleteMarkedItems(MarkedItemsIterator<AbsDocument> markedItems) {
        int n = 0;
        while (markedItems.hasNext()) {
            AbsDocument doc = markedItems.next();
            String errMsg;
            // In recycle-bin mode only flagged documents are removed permanently, and outside it
            // only unflagged documents get flagged; any other marked document is skipped and not
            // counted.
            if (isRecycleBinMode() && doc.hasDeletionFlag()) {
                errMsg = deleteDocumentPermanently(doc);
            } else if (!isRecycleBinMode() && !doc.hasDeletionFlag()) {
                errMsg = setDeletionFlag(doc, true);
            } else {
                continue;
            }
            if (errMsg == null) {
                n++;
            } else {
                // Each failure shows its own message, and the loop carries on with the next marked
                // document.
                mView.showMessage(mContext.getString(R.string.database_error), errMsg, null);
            }
        }

        // n counts only successful operations, so when every marked document is skipped or fails
        // the view gets the no-marked-documents message.
        if (n > 0) {
            mView.refreshList();
            mView.showMessage(mContext.getString(isRecycleBinMode() ?
                            R.string.n_documents_deleted : R.string.n_documents_moved_to_recycle_bin, n));
        } else {
            mView.showMessage(R.string.no_marked_documents);
        }
    }

    @Override
    public void restoreMarkedItems(MarkedItemsIterator<AbsDocument> markedItems) {
        int n = 0;
        while (markedItems.hasNext()) {
            AbsDocument doc = markedItems.next();
            // Restoring ignores the recycle-bin mode and acts only on flagged documents.
            if (!doc.hasDeletionFlag()) {
                continue;
            }
            String errMsg = setDeletionFlag(doc, false);
            if (errMsg == null) {
                n++;
            } else {
                mView.showMessage(mContext.getString(R.string.database_error), errMsg, null);
            }
        }

        if (n > 0) {
            mView.refreshList();
            mView.showMessage(mContext.getString(R.string.n_documents_restored, n));
        } else {
            mView.showMessage(R.string.no_marked_documents);
        }
    }

    @Override
    public void deleteDocument(AbsDocument doc) {
        String errMsg;
        // Unlike deleteMarkedItems, the document's current flag is not checked; the mode alone
        // chooses between permanent removal and flagging.
        if (isRecycleBinMode()) {
            errMsg = deleteDocumentPermanently(doc);
        } else {
            errMsg = setDeletionFlag(doc, true);
        }

        if (errMsg == null) {
            mView.refreshList();
            mView.showMessage(isRecycleBinMode() ? R.string.document_deleted : R.string.document_moved_to_recycle_bin);
        } else {
            mView.showMessage(mContext.getString(R.string.database_error), errMsg, null);
        }
    }

    @Override
    public boolean isDownloadingAllowed() {
        int docType = getDocumentType();
        // ERP codes 0 to 2 block downloading only for TYP_DOK_COR_PLUS and TYP_DOK_COR_MINUS, code
        // 3 blocks only type 100000, and any other code allows every type.
        switch (mApi.getLogin().getErp()) {
            case 0:
            case 1:
            case 2:
                return docType != AbsDocument.TYP_DOK_COR_PLUS
                                && docType != AbsDocument.TYP_DOK_COR_MINUS;

            case 3:
                return docType != 100000;

            default:
                return true;
        }
    }

    @Override
    public boolean isCreatingDocumentEnabled() {
        int erpType = mApi.getLogin().getErp();
        return !ErpConfig.isDocumentTypeReadOnly(erpType, getDocumentType());
    }

    @Override
    public void downloadAndSaveDocuments(ArrayList<AbsDocument> docs, Delegates.Consumer<ArrayList<AbsDocument>> onDocumentsDownloaded) {
        @SuppressLint("StaticFieldLeak")
        TaskDownloadAndSaveDocuments taskDownloadAndSaveDocuments = new TaskDownloadAndSaveDocuments(mContext, docs, mApi, mDb, mDokumentDao,
                mKontrahentDao) {
            @Override
            protected void onPostExecute(ArrayList<AbsDocument> result) {
                // Cancels a progress dialog without opening one here, so a dialog shown before the
                // call is closed when the task finishes.
                mView.cancelProgressDialog();
                if (mDaoException == null) {
                    // The count message is shown even for zero documents, but the callback runs
                    // only when at least one document was downloaded.
                    int n = result.size();
                    mView.showMessage(mContext.getString(R.string.n_documents_downloaded, n));
                    if (n > 0) {
                        onDocumentsDownloaded.accept(result);
                    }
                } else {
                    // On a DAO error only the message is shown and the callback is not invoked.
                    mView.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
                }
            }
        };
        taskDownloadAndSaveDocuments.executeOnExecutor(getTaskExecutor());
    }
}
