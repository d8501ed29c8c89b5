/*
 * Logs in to or out of the GT server on a background thread while a non-cancelable progress dialog
 * is shown. After a successful login it uploads the articles and partners returned by the DAO
 * queries. doInBackground fills the local lists and the server status arrays, and onPostExecute
 * reads them on the UI thread to rewrite local ids in two separate transactions. A DaoException is
 * kept in a field rather than thrown, so the listener always gets a result and the error dialog
 * follows it. When a successful login finds that the configured podmiot differs from the current
 * one, the local database is deleted and nothing is uploaded.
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

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.SocketWrapper;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dataobject.StatusKontrahenta;
import pl.zennonex.xmag.dataobject.StatusTowaru;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;

/**
 * Logowanie się do serwera GT lub wylogowanie z niego.
 */
public class TaskLoginLogout extends AsyncTask<Void, String, Pair<Boolean, String>> {
    TaskTestConnectionListener mListener;
    Context mContext;
    MaterialDialog mProgressDialog;

    //false - wykonywane jest wylogowanie, a true - zalogowanie się do serwera.
    boolean mLoginOrLogout;

    /**
     * Server replies for the sent articles and partners. Each stays null when its list was empty
     * or the send never ran, and entry i answers element i of the matching local list.
     */
    ControlProto.Status[] mArticleStatuses;
    ControlProto.Status[] mPartnersStatuses;

    List<Towar> mLocalArticles;
    List<Kontrahent> mLocalPartners;

    /**
     * Set by doInBackground and read in onPostExecute, which clears it after showing its dialog.
     */
    DaoException mDaoException = null;
    TowarDao mTowarDao;
    KontrahentDao mKontrahentDao;

    public TaskLoginLogout(Context context, TaskTestConnectionListener listener, boolean loginOrLogout) {
        this.mContext = context;
        this.mListener = listener;
        this.mLoginOrLogout = loginOrLogout;
        mTowarDao = new TowarDao(mContext);
        mKontrahentDao = new KontrahentDao(mContext);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .cancelable(false)
                .title(mLoginOrLogout ? R.string.connecting_to_mc_server : R.string.logging_out)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mProgressDialog.setContent(values[0]);
    }

    @Override
    public Pair<Boolean, String> doInBackground(Void... v) {
        // This default is returned if the first call throws: not logged in, with an empty message.
        Pair<Boolean, String> result = new Pair<>(false, "");

        try {
            SocketWrapper socketWrapper = SocketSingleton.getForegroundSocket(mContext);
            result = SerwerGtCommands.loginOrLogout(mLoginOrLogout, mContext, socketWrapper);

            // Compared with the podmiot in settings, and a difference is treated as a change of
            // archive.
            String oldPodmiot = SocketSingleton.getLoginInstance(mContext).podmiot;
            String newPodmiot = SettingsProvider.getString(mContext, "pref_sgt_podmiot", "");

            boolean isArchiveChanged = !oldPodmiot.equals(newPodmiot);
            // Uploads run only after a successful login, so a logout or a failed login returns the
            // server result directly.
            if (mLoginOrLogout && result.first) {
                if (!isArchiveChanged) {
                    mLocalArticles = mTowarDao.findLocallyCreatedOrModifiedArticles(true);

                    // Articles and partners are checked separately, so partners are still sent
                    // when there are no articles, and neither empty batch is sent.
                    if (!mLocalArticles.isEmpty()) {
                        publishProgress(mContext.getString(R.string.transferring_articles));
                        mArticleStatuses = SerwerGtCommands.sendArticles(mContext, mLocalArticles, socketWrapper);
                    }

                    mLocalPartners = mKontrahentDao.findLocallyCreatedOrModifiedPartners();
                    if (!mLocalPartners.isEmpty()) {
                        publishProgress(mContext.getString(R.string.transferring_partners));
                        mPartnersStatuses = SerwerGtCommands.sendPartners(mContext, mLocalPartners, socketWrapper);
                    }
                } else {
                    // Instead of uploading local records of the previous archive, the whole local
                    // database is removed.
                    DbHelper.deleteDb(mContext);
                }
            }
        } catch (DaoException daoException) {
            mDaoException = daoException;
        }

        return result;
    }

    @Override
    public void onPostExecute(Pair<Boolean, String> result) {
        boolean articleFailed = false, partnerFailed = false;

        List<StatusTowaru> articleResults = new ArrayList<>();
        List<StatusKontrahenta> partnersResults = new ArrayList<>();
        if (mLoginOrLogout) {
            // Statuses are written when nothing failed, or when the articles got their server
            // answers before a later step threw.
            if (mDaoException == null || mArticleStatuses != null) {
                SQLiteDatabase writableDb = DbHelper.getInstance(mContext).getWritableDatabase();

                if (mArticleStatuses != null && mArticleStatuses.length != 0) {
                    try {
                        writableDb.beginTransaction();

                        // Status i is paired with local article i, so the server must answer in
                        // the order the list was sent. Example: statuses (kod 0, id 57) and (kod
                        // 3) for local articles 12 and 13 rewrite 12 to 57 and set articleFailed
                        // for 13.
                        int i = 0;
                        for (ControlProto.Status status : mArticleStatuses) {
                            Towar articleToUpdate = mLocalArticles.get(i);

                            articleResults.add(new StatusTowaru(articleToUpdate, status));
                            // kod 0 means accepted. An id equal to the local one only needs the
                            // status reset, and a different id is copied into the local row.
                            if (status.kod == 0) {
                                if (articleToUpdate.mIdTowaru != status.idOrLength) {
                                    mTowarDao.updateIdSgt(articleToUpdate.mIdTowaru, status.idOrLength,
                                            writableDb);
                                } else {
                                    mTowarDao.updateStatusToDefault(articleToUpdate.mIdTowaru, writableDb);
                                }
                            } else {
                                articleFailed = true;
                            }
                            ++i;
                        }

                        writableDb.setTransactionSuccessful();
                    } catch (SQLException ex) {
                        DialogOk.show(mContext,
                                mContext.getString(R.string.database_write_error), ex.getMessage(), null);
                    } finally {
                        if (writableDb.inTransaction()) {
                            writableDb.endTransaction();
                        }
                    }
                }

                if (mPartnersStatuses != null && mPartnersStatuses.length != 0) {
                    try {
                        writableDb.beginTransaction();

                        int i = 0;
                        for (ControlProto.Status status : mPartnersStatuses) {
                            Kontrahent partnerToUpdate = mLocalPartners.get(i);

                            partnersResults.add(new StatusKontrahenta(partnerToUpdate, status));
                            if (status.kod == 0) {
                                // Partners are compared by mIdSgt, and only rows whose server id
                                // differs are changed. No status reset is done for them.
                                if (partnerToUpdate.mIdSgt != status.idOrLength) {
                                    mKontrahentDao.updateIdSgt(partnerToUpdate.mIdSgt, status.idOrLength,
                                            writableDb);
                                }
                            } else {
                                partnerFailed = true;
                            }
                            ++i;
                        }

                        writableDb.setTransactionSuccessful();
                    } catch (SQLException ex) {
                        DialogOk.show(mContext,
                                mContext.getString(R.string.database_write_error), ex.getMessage(), null);
                    } finally {
                        if (writableDb.inTransaction()) {
                            writableDb.endTransaction();
                        }
                    }
                }
            }
            // After a DAO error the stored user name of the login is cleared.
            if (mDaoException != null) {
                SocketSingleton.getLoginInstance(mContext).uzytkownik = "";
            }
        } else {
            // Logout only closes the foreground socket and leaves local data untouched.
            SocketSingleton.closeForegroundSocket();
        }

        mProgressDialog.cancel();

        // The listener is called before the DAO error dialog, which is shown after it returns.
        mListener.onConnectionResult(result.first, articleFailed, articleResults, partnerFailed,
                partnersResults, result.second);

        if (mDaoException != null) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
    }

    /**
     * Receives the login flag, a failure flag for each batch, the status of each item and the
     * server message from the result pair.
     */
    public interface TaskTestConnectionListener {
        void onConnectionResult(boolean logged, boolean articleTransferFailed,
                                List<StatusTowaru> results,
                                boolean partnerTransferFailed,
                                List<StatusKontrahenta> partnersResults,
                                String sgtErrorMessage);
    }
}
