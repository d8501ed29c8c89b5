/*
 * Saves a new trading partner after checking the local database for a conflicting one. It returns
 * the partner together with an error message that is null on success. Online, the partner is sent
 * to the server. On status kod 0, the partner records for the returned id are fetched and, in one
 * transaction, replace the local row stored under the old id, after which mIdSgt on the partner is
 * set to the new id. Offline, the partner is saved locally in a transaction. getError turns the
 * conflict, any caught exception and the server status into one message.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.KontrahenciProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.exception.DaoException;

public class TaskCreatePartner extends AsyncTask<Void, String, Pair<Kontrahent, String>> {
    private Context mContext;
    private Kontrahent mPartner;
    /**
     * Captured at construction, before mIdSgt on the partner can be overwritten, so the delete
     * targets the partner's original local id.
     */
    private int mIdSgt;

    public TaskCreatePartner(Context context, Kontrahent partner) {
        mContext = context;
        mPartner = partner;
        mIdSgt = partner.mIdSgt;
    }

    @Override
    public Pair<Kontrahent, String> doInBackground(Void... params) {
        KontrahentDao kontrahentDao = new KontrahentDao(mContext);
        Kontrahent conflictingPartner;
        // Starts as an empty Status, so getError receives a non-null value when nothing is sent.
        // It is only inspected when sendingPartnerToServer is true.
        ControlProto.Status status = new ControlProto.Status();
        DaoException daoException = null;
        SQLException sqlException = null;
        boolean sendingPartnerToServer = false;
        SQLiteDatabase sqLiteDatabase = DbHelper.getInstance(mContext).getWritableDatabase();

        // A conflicting partner skips all saving, and getError then reports the symbol conflict.
        conflictingPartner = kontrahentDao.findConflictingPartner(mPartner);
        if (conflictingPartner == null) {
            if (SerwerGtConnection.isNetworkingEnabled()) {
                // Set before the call, so getError checks the status unless an exception was
                // caught first.
                sendingPartnerToServer = true;
                try {
                    status = SerwerGtCommands.sendPartner(mContext, mPartner, SocketSingleton.getForegroundSocket(mContext));
                    if (status != null) {
                        if (status.kod == 0) {
                            KontrahenciProto.Kontrahenci.Kontrahent[] kontrahents = SerwerGtCommands.getKontrahenci2(mContext,
                                    status.idOrLength, SocketSingleton.getForegroundSocket(mContext));
                            try {
                                sqLiteDatabase.beginTransaction();
                                // Delete and save share one transaction, so if either fails the
                                // rollback keeps the old row.
                                kontrahentDao.delete(mIdSgt, sqLiteDatabase);
                                kontrahentDao.save(kontrahents, kontrahents.length, sqLiteDatabase, false);
                                // Updated only after both writes succeed, so on failure the
                                // returned partner keeps its old id.
                                mPartner.mIdSgt = status.idOrLength;
                                sqLiteDatabase.setTransactionSuccessful();
                            } catch (SQLException e) {
                                sqlException = e;
                                sqlException.printStackTrace();
                            } finally {
                                if (sqLiteDatabase.inTransaction()) {
                                    sqLiteDatabase.endTransaction();
                                }
                            }
                        }
                    }
                } catch (DaoException e) {
                    daoException = e;
                }
            } else {
                try {
                    sqLiteDatabase.beginTransaction();
                    kontrahentDao.save(mPartner, sqLiteDatabase);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (SQLException e) {
                    sqlException = e;
                    sqlException.printStackTrace();
                } finally {
                    if (sqLiteDatabase.inTransaction()) {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        }
        // Example: a successful offline save gives the partner with a null message. A server reply
        // with kod 3 gives the partner with a message built from opis and kod.
        return new Pair<>(mPartner, getError(conflictingPartner, daoException, sqlException, sendingPartnerToServer, status));
    }

    private String getError(Kontrahent conflictingPartner, DaoException daoException, SQLException sqlException, boolean sendingPartnerToServer, ControlProto.Status status) {
        String errorMessage = null;
        // An SQLException outranks every other condition. A message that contains kon_symbol maps
        // to the same conflict text used for a local conflict. Any other message is returned as
        // SQLite gave it.
        if (sqlException != null) {
            if (sqlException.getMessage().contains("kon_symbol")) {
                errorMessage = mContext.getString(R.string.partner_symbol_conflict);
            } else {
                errorMessage = sqlException.getMessage();
            }
        } else {
            if (conflictingPartner != null) {
                errorMessage = mContext.getString(R.string.partner_symbol_conflict);
            } else if (daoException != null) {
                errorMessage = daoException.getMessage();
            } else if (sendingPartnerToServer) {
                // A null status means the server sent no reply to sendPartner.
                if (status == null) {
                    errorMessage = mContext.getString(R.string.no_status_from_server);
                } else {
                    // A non-zero kod is wrapped in a DaoException of type SUBIEKT_SGT_ERROR only
                    // to format its message from opis and kod. A kod of 0 leaves the message null.
                    if(status.kod != 0){
                        errorMessage = new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR,status.opis, status.kod).getMessage();
                    }
                }
            }
        }
        return errorMessage;
    }
}
