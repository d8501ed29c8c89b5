/*
 * Downloads the full contents of a list of documents from the server, stores them locally and
 * returns them as Dokument objects. doInBackground converts each given document to its short proto
 * form and requests those documents from the server. It saves the reply through both the document
 * DAO and the inventory DAO in one transaction, tagged with the logged-in user name. It then
 * builds the returned list, attaching the local partner where the document type requires one.
 * Errors go to the protected mDaoException, and offline mode or any failure yields an empty list
 * rather than null.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.InwenturyDao;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.exception.DaoException;

public class TaskDownloadAndSaveDocuments extends AsyncTask<Void, Void, ArrayList<Dokument>> {
    private Context mContext;
    private DokumentDao mDokumentDao;
    private KontrahentDao mKontrahentDao;
    private InwenturyDao mInwenturyDao;
    private List<Dokument> mDocuments;
    /**
     * Protected so subclasses can read the error after the task has run.
     */
    protected DaoException mDaoException;

    public TaskDownloadAndSaveDocuments(Context context, List<Dokument> documents) {
        mContext = context;
        mInwenturyDao = new InwenturyDao(mContext);
        mDokumentDao = new DokumentDao(mContext);
        mKontrahentDao = new KontrahentDao(mContext);
        mDocuments = documents;
    }

    @Override
    public ArrayList<Dokument> doInBackground(Void... voids) {
        if (SerwerGtConnection.isNetworkingEnabled()) {
            try {
                int arraySize = mDocuments.size();
                DokumentyProto.Dokumenty.Dokument[] protoDocuments = new DokumentyProto.Dokumenty.Dokument[mDocuments.size()];
                for (int i = 0; i < arraySize; i++) {
                    protoDocuments[i] = mDocuments.get(i).getShortProto();
                }
                DokumentyProto.Dokumenty protoDocumentsToGet = new DokumentyProto.Dokumenty();
                protoDocumentsToGet.dokumenty = protoDocuments;
                DokumentyProto.Dokumenty.Dokument[] downloadedDocuments = SerwerGtCommands.getSelectedDocuments(mContext, protoDocumentsToGet, SocketSingleton.getForegroundSocket(mContext));
                // An empty reply skips saving and falls through to the empty list.
                if (downloadedDocuments.length != 0) {
                    String userName = SocketSingleton.getLoginInstance(mContext).uzytkownik;

                    SQLiteDatabase sqLiteDatabase = DbHelper.getInstance(mContext).getWritableDatabase();

                    try {
                        sqLiteDatabase.beginTransaction();

                        // Both DAOs receive the same downloaded array, user name and open
                        // transaction, so document and inventory rows commit or roll back
                        // together.
                        mDokumentDao.save(downloadedDocuments, userName, sqLiteDatabase);
                        mInwenturyDao.save(downloadedDocuments, userName, sqLiteDatabase);
                        // The transaction is marked successful before the list is built, so the
                        // finally block commits the saved rows even if building the list fails.
                        sqLiteDatabase.setTransactionSuccessful();
                        ArrayList<Dokument> documentsList = new ArrayList<>(downloadedDocuments.length);

                        int listPosition=0;
                        for (DokumentyProto.Dokumenty.Dokument document : downloadedDocuments) {
                            Dokument doc = new Dokument(document, userName, mContext);
                            // The partner is looked up by the server id stored on the document.
                            // When no local partner matches, the document is returned without one.
                            if (DbContract.isPartnerRequiredForDocumentType(document.typDokumentu)) {
                                Kontrahent partner = mKontrahentDao.findByIdSgt(document.idKontrahenta);
                                if (partner != null) {
                                    doc.setPartner(partner);
                                }
                            }
                            // listPosition always equals the current list size, so this appends in
                            // download order.
                            documentsList.add(listPosition,doc);
                            listPosition++;
                        }
                        // Returning here still runs the finally block, which ends and commits the
                        // transaction.
                        return documentsList;
                    } catch (SQLException e) {
                        mDaoException = new DaoException(e);
                    } finally {
                        if (sqLiteDatabase.inTransaction()) {
                            sqLiteDatabase.endTransaction();
                        }
                    }
                }
            } catch (DaoException e) {
                mDaoException = e;
            }
        }
        // Reached when networking is off, when the reply is empty, or after an error has been
        // recorded.
        return new ArrayList<>();
    }
}
