/*
 * Downloads the headers of documents that match the ParamDokumenty filter and turns them into
 * AbsDocument objects with partners attached. Each header's read-only flag and type come from
 * ErpConfig for the login's ERP. A partner found locally is used as is; one missing locally is
 * fetched from the server, saved locally and then attached, without any transaction around these
 * saves. Errors go into mDaoException, and an empty list is returned when offline, when no headers
 * come back or on any error.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

/**
 * Async task downloading from server documents headers
 */
public class TaskDownloadDocuments extends AsyncTask<Void, String, ArrayList<AbsDocument>> {
    /**
     * Set when a server call or a partner save throws DaoException; the task then returns an empty
     * list, so callers check this field to tell an error from no matches.
     */
    protected DaoException mDaoException;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;
    private KontrahentDao mKontrahentDao;
    private Context mContext;
    private DokumentyProto.ParamDokumenty mParamDokumenty;

    public TaskDownloadDocuments(Context context, DokumentyProto.ParamDokumenty paramDokumenty,
                                 BaseServerApi api, SQLiteDatabase db, KontrahentDao kontrahentDao) {
        mContext = context;
        mParamDokumenty = paramDokumenty;
        mKontrahentDao = kontrahentDao;
        mApi = api;
        mDb = db;
    }

    @Override
    public ArrayList<AbsDocument> doInBackground(Void... voids) {
        // The ERP id is read once, even before the connection check, and reused for every header.
        int erp = mApi.getLogin().getErp();

        if (mApi.isConnected()) {
            try {
                List<DokumentyProto.Dokumenty.Dokument> list = mApi.getDocumentHeaders(mParamDokumenty);
                if (!list.isEmpty()) {
                    String currentUser = mApi.getLogin().getUzytkownik();
                    // Sized to the header count, since each header adds exactly one document.
                    ArrayList<AbsDocument> result = new ArrayList<>(list.size());

                        for (DokumentyProto.Dokumenty.Dokument e : list) {
                            e.getTypDokumentu();
                            AbsDocument document = new AbsDocument(e, currentUser, mContext,
                                    ErpConfig.isDocumentTypeReadOnly(erp, e.getTypDokumentu()),
                                    ErpConfig.fixDocumentType(erp, e.getTypDokumentu()));

                            //if document has partner id, search for partner locally and
                            // download from subiekt gt if not already downloaded
                            if (e.getIdKontrahenta() != 0) {
                                // A partner id of 0 means the header has no partner, so both
                                // lookups are skipped.
                                Kontrahent partner = mKontrahentDao.findByIdSgt(e.getIdKontrahenta(), mDb);
                                if (partner != null) {
                                    //partner found locally, set partner
                                    document.setPartner(partner);
                                } else {
                                    // One server call for each header whose partner is missing
                                    // locally; only the first returned partner is used.
                                    List<KontrahenciProto.Kontrahenci.Kontrahent> subiektPartnerList = mApi.getKontrahenci2(e.getIdKontrahenta());
                                    // An empty server answer leaves the document without a partner
                                    // rather than failing the task.
                                    if (!subiektPartnerList.isEmpty()) {
                                        Kontrahent newPartner = new Kontrahent(subiektPartnerList.get(0));
                                        mKontrahentDao.save(newPartner, mDb);
                                        document.setPartner(newPartner);
                                    }
                                }
                            }

                            result.add(document);
                        }

                    return result;
                }
            } catch (DaoException e) {
                // A failure part way through drops every document built so far, and the caller
                // gets an empty list.
                mDaoException = e;
            }
        }

        return new ArrayList<>();
    }
}
