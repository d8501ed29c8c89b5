/*
 * Loads, converts and sends documents the same way as TaskSendDocuments, but skips the stock check
 * and always sends all documents in one batch. The local database update also runs on the
 * background thread. Each document carries the server's status, and the list of loaded documents
 * is the task's result. A DaoException or SQLException is kept in a protected field instead of
 * being thrown, so callers must check those fields next to the returned list.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.ArticleAssembly;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.interfejsy.IDocumentConverter;

/**
 * doInBackground produces the result list; deleteFromLocalDatabase runs inside it, before the
 * result is returned.
 */
public class TaskSendDocuments2 extends AsyncTask<Void, Void, ArrayList<Dokument>> {

    private Context mContext;
   private List<Dokument> mDocuments;
   private InwenturyDao mInwenturyDao;
   private DokumentDao mDokumentDao;
   private TowaryParametryDao mTpDao;
   private ArrayList<Dokument> mSentDocuments;
   /**
    * Used exactly as passed to the constructor, with no default when it is null. convert is called
    * on every loaded document before getProto.
    */
   private IDocumentConverter mDocumentConverter;
   protected SQLException mSqlException;
   protected DaoException mDaoException;
   private boolean mKeepPickingDocuments = false;
   private boolean mIndividialAssembly = false;

    public TaskSendDocuments2(Context context, List<Dokument> documents, IDocumentConverter converter, boolean keepPickingDocuments, boolean individualAssembly){
        mContext = context;
        mDocuments = documents;
        mInwenturyDao = new InwenturyDao(context);
        mDokumentDao= new DokumentDao(mContext);
        mTpDao =new TowaryParametryDao(mContext);
        mDocumentConverter = converter;
        mKeepPickingDocuments = keepPickingDocuments;
        mIndividialAssembly = individualAssembly;
    }
    /**
     * Linked documents are deduplicated by mIdSgt. Type -25 documents are loaded from
     * InwenturyDao. Assembly documents are split into pairs, second document first, without any
     * stock check.
     */
    @Override
    public ArrayList<Dokument> doInBackground(Void... voids) {

        try {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        mSentDocuments = new ArrayList<>();
        for (Dokument dokument : mDocuments) {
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
                List<Pair<Dokument, Dokument>> pairs;
                if (mIndividialAssembly) {
                    pairs = articleAssembly.assemblyPwMultiplePairs(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
                } else {
                    pairs = articleAssembly.assemblyPwSinglePair(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
                }
                for (Pair<Dokument, Dokument> documentPair : pairs) {
                    mSentDocuments.add(documentPair.second);
                    mSentDocuments.add(documentPair.first);
                }
            } else {
                mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(dokument.mIdSgt, db));
            }
        }

        // Marks a document to be kept when the keep flag is set, it has mKompletacja, and it is
        // type -8. The mark on the loaded copies decides between saving and deleting in
        // deleteFromLocalDatabase.
        for (Dokument dokument : mSentDocuments) {
            dokument.mZachowanyNaKolektorze = mKeepPickingDocuments && dokument.mKompletacja && dokument.mTypDok == -8;
        }
        for (Dokument dokument : mDocuments) {
            dokument.mZachowanyNaKolektorze = mKeepPickingDocuments && dokument.mKompletacja && dokument.mTypDok == -8;
        }
        DokumentyProto.Dokumenty.Dokument[] documentProtos = new DokumentyProto.Dokumenty.Dokument[mSentDocuments.size()];
        SchematyProto.TowaryParametry tp = mTpDao.getParameters();
        // Gives null when pozycjaPole1 is 0 or less, or not below the array length.
        DbContract.PoleDodatkowe docPower = tp.pozycjaPole1 > 0 && tp.pozycjaPole1 < DbContract.POLA_DODATKOWE_POZYCJI.length ? DbContract.POLA_DODATKOWE_POZYCJI[tp.pozycjaPole1] : null;
        int i = 0;
        for (Dokument dok : mSentDocuments) {
            mDocumentConverter.convert(dok);
            documentProtos[i] = dok.getProto(docPower);
            i++;
        }
        ControlProto.Status[] statuses = SerwerGtCommands.sendDocuments(mContext, documentProtos, SocketSingleton.getForegroundSocket(mContext));
        // Statuses are assigned by position. Documents beyond the number of returned statuses keep
        // no status and are skipped during cleanup.
        for (i = 0; i < statuses.length; i++) {
            mSentDocuments.get(i).mStatusWyslania = statuses[i];
        }

        // Runs only if loading and sending succeed; a DaoException anywhere earlier skips it.
        deleteFromLocalDatabase(mSentDocuments);
        }catch(DaoException dex){
            mDaoException = dex;
        }
        // After a DaoException, the returned list holds only the documents loaded so far, possibly
        // without statuses.
        return mSentDocuments;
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
     * Applies every change in one transaction. On an SQLException the error is stored in
     * mSqlException and nothing is committed, because endTransaction rolls back when the
     * transaction was not marked successful.
     */
    private void deleteFromLocalDatabase(List<Dokument> documents) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        try {
            db.beginTransaction();
            for (Dokument dokument : documents) {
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
            db.setTransactionSuccessful();
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
            mSqlException = sqlex;
        }finally{
            if(db.inTransaction())
                db.endTransaction();
        }
    }

}
