/*
 * Loads the documents picked for sending from local storage, sends them to the server over the
 * foreground socket, and then deletes or updates the local copies of those the server accepted.
 * doInBackground builds mSentDocuments: linked documents are pulled in alongside their partners,
 * and assembly documents are expanded into pairs. It then sends either one document at a time or
 * all of them in one batch. Each server reply is stored on its document as mStatusWyslania.
 * onPostExecute reads those statuses and the flags mBalanceExceeded and mDaoException, changes the
 * database in a single transaction, and reports to the listener. The progress dialog opened in
 * onPreExecute is closed at the end of onPostExecute.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.ArticleAssembly;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;
import pl.zennonex.xmag.dao.sqlite.PozycjaDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.DefaultDocumentConverter;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.interfejsy.IDocumentConverter;

/**
 * Runs its work in the AsyncTask order: onPreExecute, then doInBackground, then onPostExecute.
 * Fields written in the background phase are read after it on the UI thread.
 */
public class TaskSendDocuments extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private List<Dokument> mDocumentsToSend;
    private ArrayList<Dokument> mSentDocuments;
    MaterialDialog mProgressDialog;
    private TaskSendDocumentsListener mListener;
    /**
     * This default is replaced in the constructor, which falls back to DefaultDocumentConverter
     * when it is given null.
     */
    private IDocumentConverter mDocumentConverter = new DefaultDocumentConverter();
    /**
     * Once any assembly pair exceeds stock, this stays true, because it is OR-accumulated. In that
     * case doInBackground returns before sending, and onPostExecute changes nothing in the
     * database.
     */
    private boolean mBalanceExceeded = false;
    /**
     * Set by the assembly branch. From then on every document in the list is sent separately,
     * including ones unrelated to the assembly.
     */
    private boolean mSendDocumentsSeparately = false;
    private boolean mIncorrectStatusCount = false;
    /**
     * Caught in the background phase and reported on the UI thread, where it takes priority over
     * every other outcome.
     */
    private DaoException mDaoException;
    private boolean mKeepPickingDocuments = false;
    /**
     * Set when any assembly document is expanded. Together with mIndiviualAssembly, it enables the
     * partial-assembly cleanup in onPostExecute.
     */
    private boolean mArticleAssembly = false;
    private boolean mIndiviualAssembly = false;

    private DokumentDao mDokumentDao;
    private TowaryParametryDao mTpDao;
    private PozycjaDao mPozycjaDao;
    private InwenturyDao mInwenturyDao;


    public TaskSendDocuments(List<Dokument> documents, Context context, TaskSendDocumentsListener listener,
                             IDocumentConverter converter, boolean keepPickingDocuments, boolean individualAssembly) {
        super();
        mContext = context;
        mListener = listener;
        mDocumentsToSend = documents;
        mDokumentDao = new DokumentDao(mContext);
        mTpDao = new TowaryParametryDao(mContext);
        mPozycjaDao = new PozycjaDao(mContext);
        mInwenturyDao = new InwenturyDao(mContext);
        mDocumentConverter = converter == null ? new DefaultDocumentConverter() : converter;
        mKeepPickingDocuments = keepPickingDocuments;
        mIndiviualAssembly = individualAssembly;
    }


    /**
     * Documents already in mSentDocuments are skipped by mIdSgt in the linked-document branch. For
     * example, document 10 linked to 11 and document 11 linked to 10 yield the list [10, 11], not
     * four entries.
     */
    @Override
    public Void doInBackground(Void... voids) {

        try {
            SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
            mSentDocuments = new ArrayList<>();
            for (Dokument dokument : mDocumentsToSend) {
                // Type -25 documents are loaded through InwenturyDao without the database handle;
                // all other documents use DokumentDao with db.
                if (dokument.mTypDok == -25) {
                    mSentDocuments.add(mInwenturyDao.findByIdSgtRecursive(dokument.mIdSgt));
                } else if (dokument.mIdDokumentuPowiazanego != 0) {
                    if (!documentExistsOnList(dokument.mIdSgt, mSentDocuments)) {
                        mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
                    }
                    if (!documentExistsOnList(dokument.mIdDokumentuPowiazanego, mSentDocuments)) {
                        mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(dokument.mIdDokumentuPowiazanego, db));
                    }
                } else if (dokument.mTypDok == -5 && dokument.mMontazZestawu) { //Montaz zestawu
                    ArticleAssembly articleAssembly = new ArticleAssembly(mContext);
                    mArticleAssembly = true;
                    List<Pair<Dokument, Dokument>> pairs;
                    if (mIndiviualAssembly) {
                        pairs = articleAssembly.assemblyPwMultiplePairs(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
                    } else {
                        pairs = articleAssembly.assemblyPwSinglePair(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
                    }
                    // The second document of each pair is added before the first. The order
                    // matters in sendDocumentsSeparately, where a document follows its
                    // predecessor's server id.
                    for (Pair<Dokument, Dokument> documentPair : pairs) {
                        mSentDocuments.add(documentPair.second);
                        mSentDocuments.add(documentPair.first);
                        // Only the second document of a pair is checked against stock. Because of
                        // short-circuit OR, once the flag is true the stock queries for later
                        // pairs are skipped, and each of those later second documents is also
                        // marked as exceeded.
                        mBalanceExceeded = mBalanceExceeded || stockLevelExceeded(documentPair.second);
                        documentPair.second.mStockLevelExceeded = mBalanceExceeded;
                    }

                    mSendDocumentsSeparately = true;
                    // Returning here leaves the list built but nothing sent. Documents listed
                    // after this one are not loaded at all.
                    if (mBalanceExceeded)
                        return null;
                } else {
                    mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
                }
            }

            // Marks a document to be kept only when mKeepPickingDocuments is set, it has
            // mKompletacja, and it is type -8. On the loaded copies this decides whether
            // onPostExecute saves or deletes; it is also set on the caller's own objects.
            for (Dokument dokument : mSentDocuments) {
                dokument.mZachowanyNaKolektorze = mKeepPickingDocuments && dokument.mKompletacja && dokument.mTypDok == -8;
            }
            for (Dokument dokument : mDocumentsToSend) {
                dokument.mZachowanyNaKolektorze = mKeepPickingDocuments && dokument.mKompletacja && dokument.mTypDok == -8;
            }
            if (mSendDocumentsSeparately) {
                sendDocumentsSeparately(mSentDocuments);
            } else {
                sendAllDocumentsInSingleOrder(mSentDocuments);
            }
        } catch (DaoException dex) {
            mDaoException = dex;
        }
        return null;
    }

    /**
     * Sends documents one by one, stopping at the first one that the server rejects.
     */
    private void sendDocumentsSeparately(List<Dokument> documents) throws DaoException {
        SchematyProto.TowaryParametry tp = mTpDao.getParameters();
        // A pozycjaPole1 of 0, a negative value, or one past the array end gives null. For
        // example, a value of 2 with an array of length 4 picks entry 2.
        DbContract.PoleDodatkowe docPower = tp.pozycjaPole1 < DbContract.POLA_DODATKOWE_POZYCJI.length && tp.pozycjaPole1 > 0 ? DbContract.POLA_DODATKOWE_POZYCJI[tp.pozycjaPole1] : null;
        int idSgtPowiazany = 0;
        for (Dokument dokument : documents) {
            mDocumentConverter.convert(dokument);
            DokumentyProto.Dokumenty.Dokument documentProto = dokument.getProto(docPower);
            // The first document always goes out with 0. A later one gets the id returned for the
            // previous document, but only if that previous document is an assembly.
            documentProto.idSgtDokumentuPowiazanego = idSgtPowiazany;
            dokument.mStatusWyslania = SerwerGtCommands.sendDocument(mContext, documentProto, SocketSingleton.getForegroundSocket(mContext));
            // The first rejection stops the loop. Documents after it get no status from this call,
            // and onPostExecute only acts on documents whose status code is 0.
            if (dokument.mStatusWyslania.kod != 0)
                return;
            // an assembly document links the next one to the id returned by the server
            if (dokument.mMontazZestawu)
                idSgtPowiazany = dokument.mStatusWyslania.idOrLength;
            else
                idSgtPowiazany = 0;
        }
    }

    /**
     * Sends all documents in one order.
     */
    private void sendAllDocumentsInSingleOrder(List<Dokument> documents) throws DaoException {
        SchematyProto.TowaryParametry tp = mTpDao.getParameters();
        DbContract.PoleDodatkowe docPower = tp.pozycjaPole1 < DbContract.POLA_DODATKOWE_POZYCJI.length && tp.pozycjaPole1 > 0 ? DbContract.POLA_DODATKOWE_POZYCJI[tp.pozycjaPole1] : null;
        // Sized from mSentDocuments, which is the same list that doInBackground passes in as
        // documents.
        DokumentyProto.Dokumenty.Dokument[] documentProtos = new DokumentyProto.Dokumenty.Dokument[mSentDocuments.size()];
        int i = 0;
        for (Dokument dokument : documents) {
            mDocumentConverter.convert(dokument);
            documentProtos[i] = dokument.getProto(docPower);
            i++;
        }

        ControlProto.Status[] statuses = SerwerGtCommands.sendDocuments(mContext, documentProtos, SocketSingleton.getForegroundSocket(mContext));
        // Records when the server returns a different number of statuses than documents were sent.
        mIncorrectStatusCount = statuses.length != documents.size();
        // Statuses are matched to documents by position. If the server returns fewer, the trailing
        // documents keep no status.
        for (i = 0; i < statuses.length; i++) {
            documents.get(i).mStatusWyslania = statuses[i];
        }
    }

    /**
     * Asks the server for the stock of each position's article in the document's warehouse mMag
     * and stores the first returned level in mStan, or 0 if none is returned. For example, 5
     * scanned against a stock of 3 gives true, and 1 scanned with no stock entry gives true.
     */
    private boolean stockLevelExceeded(Dokument docNoWz) throws DaoException {
        boolean stanyPrzekroczony = false;
        for (PozycjaDokumentu pozycja : docNoWz.GetPozycje()) {
            StanyProto.Stany.Stan[] stany = SerwerGtCommands.getStanyMagazynowe(mContext, docNoWz.mMag, pozycja.mIdTowaru, SocketSingleton.getForegroundSocket(mContext));
            if (stany.length > 0) {
                pozycja.mStan = stany[0].stan;
            } else {
                pozycja.mStan = 0;
            }
            stanyPrzekroczony = stanyPrzekroczony || pozycja.getIloscSkan() > pozycja.mStan;
        }
        return stanyPrzekroczony;
    }


    /**
     * Checks if document exists on provided list.
     */
    private boolean documentExistsOnList(int idSgt, ArrayList<Dokument> list) {
        for (Dokument dok : list) {
            if (dok.mIdSgt == idSgt)
                return true;
        }
        return false;
    }


    /**
     * The indeterminate dialog cannot be dismissed by the user; it stays up until onPostExecute
     * cancels it.
     */
    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.data_transferring)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
        public void onPostExecute(Void result) {
            // Outcomes are checked in this order: a DAO failure, then exceeded stock, then the
            // database update.
            if (mDaoException != null) {
                mListener.onDocumentsSendFailed(mContext.getString(R.string.error), mDaoException.getMessage());
                // Cleared so that a later call on this instance does not report the same failure
                // again.
                mDaoException = null;
            } else {
                if (mBalanceExceeded) {
                    // Nothing was sent, so the local database is left unchanged and the listener
                    // decides what to do with the flagged documents.
                    mListener.onDocumentsSendFinish(mSentDocuments,mBalanceExceeded);
                }
                else
                {
                    boolean correctStatusCount = !mIncorrectStatusCount;
                    SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
                    try {
                        db.beginTransaction();
                        // For an individual assembly where some documents failed, no documents are
                        // deleted. For each accepted -5 and accepted -6 sharing
                        // mReferencePositionIdForAssembly, only the position with that pid is
                        // removed. For example, an accepted pair with reference 7 removes position
                        // 7 even if another pair was rejected.
                        if(mArticleAssembly && mIndiviualAssembly && !wholeAssemblySentSuccessfuly(mSentDocuments)){
                            for(Dokument dok : mSentDocuments){
                                if(dok.mStatusWyslania!=null && dok.mStatusWyslania.kod == 0 && dok.mTypDok == -5){
                                    for(Dokument dokInside : mSentDocuments){
                                        if(dokInside.mStatusWyslania!=null && dokInside.mStatusWyslania.kod == 0 && dokInside.mTypDok == -6 && dokInside.mReferencePositionIdForAssembly == dok.mReferencePositionIdForAssembly){
                                            mPozycjaDao.deleteByPid(dok.mReferencePositionIdForAssembly, db);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Each accepted document is handled in one of three ways: type -25 is
                            // removed from InwenturyDao, documents marked to be kept have their
                            // picking quantity reduced and are saved, and all others are deleted.
                            for (Dokument dokument : mSentDocuments) {
                                if (dokument.mStatusWyslania != null && dokument.mStatusWyslania.kod == 0) {
                                    if (dokument.mTypDok == -25) {
                                        mInwenturyDao.delete(dokument.mIdSgt, db);
                                    } else if (dokument.mZachowanyNaKolektorze) {
                                        dokument.reducePickingQuantity();
                                        mDokumentDao.save(dokument, db);
                                    }
                                    else {
                                        mDokumentDao.delete(dokument, db);
                                    }
                                }
                            }
                        }
                        // The transaction is marked successful before the listener runs, so the
                        // changes are committed when endTransaction is called in finally.
                        db.setTransactionSuccessful();
                        mListener.onDocumentsSendFinish(mSentDocuments, mBalanceExceeded);
                    } catch (SQLException sqlex) {
                        sqlex.printStackTrace();
                        mListener.onDocumentsSendFailed(mContext.getString(R.string.database_write_error), sqlex.getMessage());
                    } finally {
                        // If an SQLException occurred before setTransactionSuccessful,
                        // endTransaction rolls back every change made in this pass.
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                }
            }
            mProgressDialog.cancel();
    }

    /**
     * True only when every document has status code 0; an empty list also gives true.
     */
    private boolean wholeAssemblySentSuccessfuly(ArrayList<Dokument> sentDocuments) {
        for(Dokument dokument : sentDocuments) {
            if(dokument.mStatusWyslania == null || dokument.mStatusWyslania.kod != 0)
                return false;
        }
        return true;
    }

    /**
     * Receives a failure with a title and message, or the list of loaded documents together with
     * the exceeded-stock flag.
     */
    public interface TaskSendDocumentsListener {
        void onDocumentsSendFailed(String title, String message);
        void onDocumentsSendFinish(List<Dokument> sentDocuments, boolean balanceExceeded);
    }
}
