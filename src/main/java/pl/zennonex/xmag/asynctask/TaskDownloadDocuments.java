/*
 * Downloads documents from the server over the foreground socket on a worker thread and turns each
 * protobuf record into a local Dokument stamped with the logged-in user name. For document types
 * that need a partner, the partner is looked up in the local SQLite store by its server id and
 * attached when found. A DaoException is stored in mDaoException instead of being thrown, and the
 * task then returns an empty list, as it does when networking is off or the server sends no
 * documents.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.exception.DaoException;

public class TaskDownloadDocuments extends AsyncTask<Void, String, ArrayList<Dokument>> {
    /**
     * Set only when the server call or a partner lookup throws, otherwise left null; being
     * protected, it is readable from subclasses and from classes in this package.
     */
    protected DaoException mDaoException;
    private Context mContext;
    private DokumentyProto.ParamDokumenty mParamDokumenty;
    private KontrahentDao mKontrahentDao;

    public TaskDownloadDocuments(Context parContext, DokumentyProto.ParamDokumenty paramDokumenty) {
        mContext = parContext;
        mParamDokumenty = paramDokumenty;
        mKontrahentDao = new KontrahentDao(mContext);
    }

    @Override
    public ArrayList<Dokument> doInBackground(Void... param) {
        if (SerwerGtConnection.isNetworkingEnabled())
            try {
                DokumentyProto.Dokumenty.Dokument[] dokumenty = SerwerGtCommands.getDocuments(mContext, mParamDokumenty, SocketSingleton.getForegroundSocket(mContext));
                if (dokumenty.length != 0) {
                    // Read once, only when at least one document arrived, and passed to every
                    // converted Dokument.
                    String user = SocketSingleton.getLoginInstance(mContext).uzytkownik;
                    ArrayList<Dokument> arrayDokuments = new ArrayList<>(dokumenty.length);

                    int i = 0;
                    for (DokumentyProto.Dokumenty.Dokument dokument : dokumenty) {
                        Dokument doc = new Dokument(dokument, user, mContext);
                        // When no local partner matches, findByIdSgt's null leaves the document
                        // without a partner rather than failing.
                        if (DbContract.isPartnerRequiredForDocumentType(dokument.typDokumentu)) {
                            Kontrahent kontrahent = mKontrahentDao.findByIdSgt(dokument.idKontrahenta);
                            if (kontrahent != null) doc.setPartner(kontrahent);
                        }
                        // i always equals the current list size, so add(i++, doc) appends and
                        // keeps the server's order.
                        arrayDokuments.add(i++, doc);
                    }
                    return arrayDokuments;
                }
            } catch (DaoException e) {
                mDaoException = e;
            }
        // Reached when networking is disabled, when zero documents came back, or after a
        // DaoException was caught.
        return new ArrayList<>();
    }
}
