/*
 * Creates a new partner (Kontrahent) on a background thread, either through the server or only in
 * the local database. doInBackground first asks KontrahentDao for a local partner that clashes
 * with the new one, and only when none is found does it write anything. When connected, it sends
 * the partner, fetches the server's copy back and swaps it for the local row; when offline, it
 * saves the partner locally as is. Failures are kept in local variables instead of being thrown,
 * and getError turns them into a pair of user message and field key, returned beside the partner
 * object.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskCreatePartner extends AsyncTask<Void, String, Pair<Kontrahent, Pair<String, String>>> {
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;
    private Kontrahent mPartner;
    private int mIdSgt;
    private Context mContext;

    public TaskCreatePartner(Context context, Kontrahent partner, BaseServerApi api, SQLiteDatabase db) {
        mContext = context;
        mPartner = partner;
        // The partner's id as it was before sending, kept apart because mPartner.mIdSgt is
        // overwritten with the server id once the swap succeeds; it picks the old local row to
        // delete.
        mIdSgt = partner.mIdSgt;
        mApi = api;
        mDb = db;
    }

    @Override
    public Pair<Kontrahent, Pair<String, String>> doInBackground(Void... params) {
        KontrahentDao kontrahentDao = new KontrahentDao();

        Pair<Kontrahent, KontrahentDao.PartnerConflictAttribute> conflict = kontrahentDao.findConflictingPartner(mPartner, mDb);
        DaoException daoException = null;
        SQLException sqlException = null;
        boolean sentToSubiekt = false;
        // Starts as the default Status rather than null; on the offline path the sent flag stays
        // false, so getError never reads it.
        ControlProto.Status s = ControlProto.Status.getDefaultInstance();

        // Any conflicting local partner skips all saving, and the conflict alone decides the
        // error.
        if (conflict == null) {
            if (mApi.isConnected()) {
                sentToSubiekt = true;
                try {
                    s = mApi.sendPartner(mPartner);
                    // Kod 0 means the server accepted the partner, and getIdOrLength is then used
                    // as the partner's server id, both to fetch it back and as its new mIdSgt.
                    if (s != null && s.getKod() == 0) {
                        List<KontrahenciProto.Kontrahenci.Kontrahent> list = mApi.getKontrahenci2(s.getIdOrLength());
                        try {
                            // Delete and save share one transaction, so the old local row goes
                            // away only if the server's copy is stored; an SQLException skips
                            // setTransactionSuccessful and endTransaction rolls both back.
                            mDb.beginTransaction();
                            kontrahentDao.delete(mIdSgt, mDb);
                            kontrahentDao.save(list, list.size(), mDb, false);
                            // Updated only after both writes succeeded, so on a rollback the
                            // returned partner keeps its old id.
                            mPartner.mIdSgt = s.getIdOrLength();
                            mDb.setTransactionSuccessful();
                        } catch (SQLException e) {
                            sqlException = e;
                            e.printStackTrace();
                        } finally {
                            // The inTransaction check keeps endTransaction from running when
                            // beginTransaction itself threw.
                            if (mDb.inTransaction()) mDb.endTransaction();
                        }
                    }
                } catch (DaoException e) {
                    // Catches DaoException from sendPartner or getKontrahenci2; no local change
                    // has been made at that point unless the failure came after the transaction.
                    daoException = e;
                }
            } else {
                // Offline path: the partner is stored only locally, with the id it already
                // carries.
                try {
                    mDb.beginTransaction();
                    kontrahentDao.save(mPartner, mDb);
                    mDb.setTransactionSuccessful();
                } catch (SQLException e) {
                    sqlException = e;
                    e.printStackTrace();
                } finally {
                    if (mDb.inTransaction()) mDb.endTransaction();
                }
            }
        }
        return new Pair<>(mPartner, getError(conflict, daoException, sqlException, sentToSubiekt, s));
    }

    /**
     * Picks one error by precedence: SQL error, then local conflict, then DAO error, then missing
     * status, then a nonzero status code. SQL messages are matched by substring, so a message
     * containing "kon_nip" yields the tax number conflict text with key "nip", the same pair a
     * local TAX_NUMBER conflict gives, letting the caller mark the field. Null means none of these
     * applied.
     */
    private Pair<String, String> getError(Pair<Kontrahent, KontrahentDao.PartnerConflictAttribute> conflict, DaoException daoException, SQLException sqlException, boolean sentToSubiekt, ControlProto.Status s) {
        Pair<String, String> error;
        if (sqlException != null) {
            String error1 = sqlException.getMessage();
            if (error1.contains("kon_symbol")) {
                error = new Pair<>(mContext.getString(R.string.partner_symbol_conflict), "symbol");
            } else if (error1.contains("kon_nip")) {
                error = new Pair<>(mContext.getString(R.string.partner_taxnumber_conflict), "nip");
            } else {
                error = new Pair<>(error1, "");
            }
        } else if (conflict != null) {
            if (conflict.second == KontrahentDao.PartnerConflictAttribute.SYMBOL) {
                error = new Pair<>(mContext.getString(R.string.partner_symbol_conflict), "symbol");
            } else if (conflict.second == KontrahentDao.PartnerConflictAttribute.TAX_NUMBER) {
                error = new Pair<>(mContext.getString(R.string.partner_taxnumber_conflict), "nip");
            } else {
                // A conflict on any attribute other than symbol or tax number gives null, the same
                // result as success.
                error = null;
            }
        } else if (daoException != null) {
            error = new Pair<>(daoException.getMessage(), "");
        } else if (sentToSubiekt && s == null) {
            error = new Pair<>(mContext.getString(R.string.no_status_from_server), "");
        } else if (sentToSubiekt && s.getKod() != 0) {
            // The DaoException is built only to produce the message text from the server's
            // description and code; it is not thrown.
            daoException = new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, s.getOpis(), s.getKod(), "");
            error = new Pair<>(daoException.getMessage(), "");
        } else {
            error = null;
        }
        return error;
    }
}
