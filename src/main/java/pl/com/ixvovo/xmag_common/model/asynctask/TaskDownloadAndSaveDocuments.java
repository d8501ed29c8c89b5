/*
 * Fetches the full versions of the given documents from the server, stores them locally and
 * returns them as AbsDocument objects. Each document's short proto goes into one Dokumenty
 * request. The response is saved inside a transaction and then turned into AbsDocuments, with
 * read-only flag and document type taken from ErpConfig for the login's ERP and with locally known
 * partners attached. Errors go into mDaoException, and an empty list is returned when offline,
 * when the response is empty or on any error.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

/**
 * saves documents in db
 */
public class TaskDownloadAndSaveDocuments extends AsyncTask<Void, Void, ArrayList<AbsDocument>> {
    /**
     * Set on a server DaoException or a wrapped SQLException; the result is then an empty list, so
     * this field is what tells an error apart from an empty result.
     */
    protected DaoException mDaoException;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;
    private DokumentDao mDokumentDao;
    private KontrahentDao mKontrahentDao;
    private Context mContext;
    private List<AbsDocument> mDocuments;

    public TaskDownloadAndSaveDocuments(Context context, List<AbsDocument> documents, BaseServerApi api, SQLiteDatabase db, DokumentDao dokumentDao, KontrahentDao kontrahentDao) {
        mContext = context;
        mDokumentDao = dokumentDao;
        mKontrahentDao = kontrahentDao;
        mDocuments = documents;
        mApi = api;
        mDb = db;
    }

    @Override
    public ArrayList<AbsDocument> doInBackground(Void... voids) {
        if (mApi.isConnected()) {
            try {
                DokumentyProto.Dokumenty.Builder b = DokumentyProto.Dokumenty.newBuilder();
                for (AbsDocument d : mDocuments) {
                    b.addDokumenty(d.getShortProto());
                }
                DokumentyProto.Dokumenty d = b.build();

                List<DokumentyProto.Dokumenty.Dokument> list = mApi.getSelectedDocuments(d);

                // An empty response skips all database work and falls through to the empty list.
                if (!list.isEmpty()) {
                    String currentUser = mApi.getLogin().getUzytkownik();
                    try {
                        mDb.beginTransaction();
                        mDokumentDao.save(list, currentUser, mDb);
                        // Marked successful before the results are built, so the saved documents
                        // are committed in the finally block when the return below runs, even
                        // though partner lookups happen inside the same open transaction.
                        mDb.setTransactionSuccessful();
                        ArrayList<AbsDocument> result = new ArrayList<>();

                            for (DokumentyProto.Dokumenty.Dokument e : list) {
                                AbsDocument document = new AbsDocument(e, currentUser, mContext,
                                        ErpConfig.isDocumentTypeReadOnly(mApi.getLogin().getErp(), e.getTypDokumentu()),
                                        ErpConfig.fixDocumentType(mApi.getLogin().getErp(), e.getTypDokumentu())
                                );

                                //retrieve partner details
                                if (ErpConfig.isPartnerSupportedForDocumentType(mApi.getLogin().getErp(), e.getTypDokumentu()) && e.getIdKontrahenta() != 0) {
                                    // Partners are looked up only for ERP and document type pairs
                                    // that support them, and only when the id is nonzero; a
                                    // partner not found locally leaves the document without one,
                                    // as nothing is downloaded here.
                                    Kontrahent partner = mKontrahentDao.findByIdSgt(e.getIdKontrahenta(), mDb);
                                    if (partner != null) {
                                        document.setPartner(partner);
                                    }
                                }

                                result.add(document);
                            }

                        return result;
                    } catch (SQLException ex) {
                        // An SQLException from save or from a partner lookup is wrapped so callers
                        // see a single error type.
                        this.mDaoException = new DaoException(ex);
                    } finally {
                        if (mDb.inTransaction()) mDb.endTransaction();
                    }
                }
            } catch (DaoException e) {
                mDaoException = e;
            }
        }

        return new ArrayList<>();
    }
}
