/*
 * Sends the given articles to the GT server, then downloads the server copy of each accepted one.
 * Each copy is stored locally with its extra codes, additional units and prices. doInBackground
 * returns the server statuses even when a DAO error stops it. onPostExecute pairs status i with
 * article i to replace local ids with server ids before notifying the listener, and on error it
 * still renumbers the accepted articles before reporting the failure.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.CenyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiDodatkoweDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.WielokodyDao;
import pl.zennonex.xmag.dataobject.StatusTowaru;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.exception.DaoException;

/**
 * Wysyła do serwera artykuły utworzone lub zmienione w programie,
 * a następnie zapisuje w bazie ich dane pobrane z serwera.
 */
public class TaskSendArticles extends AsyncTask<Void, Void, ControlProto.Status[]> {
    private List<Towar> mArticlesToSend;

    private Context mContext;
    private TaskSendArticlesListener mListener;
    private DaoException mDaoException;

    private TowarDao mTowarDao;
    private WielokodyDao mWielokodyDao;
    private JednostkiDodatkoweDao mJdDao;
    private CenyDao mCenyDao;

    public TaskSendArticles(List<Towar> articlesToSend, Context context,
                            TaskSendArticlesListener listener) {
        mContext = context;
        mListener = listener;

        mTowarDao = new TowarDao(mContext);
        mWielokodyDao = new WielokodyDao(mContext);
        mJdDao = new JednostkiDodatkoweDao(mContext);
        mCenyDao = new CenyDao();

        mArticlesToSend = articlesToSend;
    }

    @Override
    public ControlProto.Status[] doInBackground(Void... voids) {
        // Stays empty when sendArticles throws, so nothing is paired or renumbered afterwards.
        ControlProto.Status[] results = new ControlProto.Status[0];
        try {
            results = SerwerGtCommands.sendArticles(mContext, mArticlesToSend,
                    SocketSingleton.getForegroundSocket(mContext));

            SQLiteDatabase writableDb = DbHelper.getInstance(mContext).getWritableDatabase();

            TowaryProto.ParamTowary param = new TowaryProto.ParamTowary();
            TowaryProto.Towary.Towar[] tworzoneTowary;
            TowaryProto.Towary.Towar tworzonyTowar;

            for (ControlProto.Status status : results) {
                if (status.kod == 0) {
                    // Only statuses with kod 0 are followed up, and their idOrLength is the server
                    // id used to fetch that article.
                    param.pIdTowaru = status.idOrLength;
                    tworzoneTowary = SerwerGtCommands.getArticles(mContext, param, true,
                            SocketSingleton.getForegroundSocket(mContext));
                    // An article the server does not return is skipped without an error.
                    if (tworzoneTowary.length == 0) {
                        continue;
                    }
                    tworzonyTowar = tworzoneTowary[0];

                    // Each article gets its own transaction, so articles already stored stay
                    // committed when a later one fails.
                    try {
                        writableDb.beginTransaction();

                        mTowarDao.Save(tworzoneTowary, tworzoneTowary.length, writableDb, false);
                        if (tworzonyTowar.wielokody.length != 0) {
                            mWielokodyDao.insertCodes(tworzonyTowar.wielokody,
                                    tworzonyTowar.wielokody.length, writableDb, false);
                        }
                        if (tworzonyTowar.jmDodatkowe.length != 0) {
                            mJdDao.Save(tworzonyTowar.jmDodatkowe,
                                    tworzonyTowar.jmDodatkowe.length, writableDb, false);
                        }
                        // The single price record of the article is always saved, wrapped in a
                        // one-element array.
                        mCenyDao.save(new TowaryProto.Towary.Towar.Cena[]{tworzonyTowar.ceny}, 1, writableDb, false);

                        writableDb.setTransactionSuccessful();
                    } catch (SQLException ex) {
                        // Rethrowing as DaoException leaves the loop, so later accepted articles
                        // are not downloaded.
                        throw new DaoException(ex);
                    } finally {
                        if (writableDb.inTransaction()) {
                            writableDb.endTransaction();
                        }
                    }
                }
            }
        } catch (DaoException daoException) {
            mDaoException = daoException;
        }

        return results;
    }

    @Override
    public void onPostExecute(ControlProto.Status[] results) {
        if (mDaoException != null) {
            // The failure path still applies the server ids of the articles the server accepted
            // before the error is reported.
            renumberAcceptedArticles(results);
            mListener.onArticlesSendFailed(mContext.getString(R.string.error),
                    mDaoException.getMessage());
            mDaoException = null;
        } else {
            StatusTowaru result;
            List<StatusTowaru> statusyTowarow = new ArrayList<>(results.length);

            SQLiteDatabase writableDb = DbHelper.getInstance(mContext).getWritableDatabase();
            try {
                writableDb.beginTransaction();

                // Iterates the sent list and reads results[i], so the server must return one
                // status per article in the sent order.
                for (int i = 0; i < mArticlesToSend.size(); ++i) {
                    result = new StatusTowaru(mArticlesToSend.get(i), results[i]);
                    statusyTowarow.add(i, result);

                    if (result.isSuccess() && result.mTowar.mIdTowaru != result.mStatus.idOrLength) {
                        mTowarDao.updateIdSgt(result.mTowar.mIdTowaru, result.mStatus.idOrLength, writableDb);
                    }
                }

                writableDb.setTransactionSuccessful();
                // The listener runs before the finally block ends the transaction and commits it.
                mListener.onArticlesSendFinish(statusyTowarow);
            } catch (SQLException ex) {
                mListener.onArticlesSendFailed(mContext.getString(R.string.database_write_error),
                        ex.getMessage());
            } finally {
                if (writableDb.inTransaction()) {
                    writableDb.endTransaction();
                }
            }
        }
    }

    /**
     * Renumbers locally the articles accepted by the server when a later step has failed.
     */
    private void renumberAcceptedArticles(ControlProto.Status[] results) {
        SQLiteDatabase writableDb = DbHelper.getInstance(mContext).getWritableDatabase();
        try {
            // Bounded by both lengths and run without a transaction, so each update stands on its
            // own. An SQLException stops the remaining updates.
            for (int i = 0; i < results.length && i < mArticlesToSend.size(); ++i) {
                StatusTowaru result = new StatusTowaru(mArticlesToSend.get(i), results[i]);
                if (result.isSuccess() && result.mTowar.mIdTowaru != result.mStatus.idOrLength) {
                    mTowarDao.updateIdSgt(result.mTowar.mIdTowaru, result.mStatus.idOrLength, writableDb);
                }
            }
        } catch (SQLException ex) {
            // The original failure is reported to the listener in any case.
        }
    }

    /**
     * onArticlesSendFinish gets one status per sent article, and onArticlesSendFailed gets a title
     * and a message.
     */
    public interface TaskSendArticlesListener {
        void onArticlesSendFinish(List<StatusTowaru> results);
        void onArticlesSendFailed(String title, String errorMessage);
    }
}
