/*
 * Sends one article to the server on a background thread and, when the server reports success,
 * brings the local copy in line with the server's. First the local article id is replaced by the
 * id from the returned status in its own transaction, then the article is downloaded again and its
 * row, codes, extra units and prices are rewritten in a second transaction. An SQLException or
 * DaoException is stored in mDaoException and reported through onArticlesSendFailed in
 * onPostExecute; otherwise the status goes to onArticlesSendFinish.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.CenyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiDodatkoweDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.WielokodyDao;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskSendArticle extends AsyncTask<Void, Void, StatusTowaru>
{
    private WielokodyDao mWielokodyDao;
    private JednostkiDodatkoweDao mJdDao;
    private CenyDao mCenyDao;
    private TowarDao mTowarDao;
    private Context mContext;
    private TaskSendArticleListener mListener;
    /**
     * Carries a failure from the background thread to onPostExecute; cleared once reported.
     */
    private DaoException mDaoException;
    private Towar mArticleToSend;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;

    public TaskSendArticle(Towar articleToSend, Context context, TaskSendArticleListener listener,
                           BaseServerApi api, SQLiteDatabase db)
    {
        mContext = context;
        mListener = listener;
        mTowarDao = new TowarDao();
        mWielokodyDao = new WielokodyDao();
        mJdDao = new JednostkiDodatkoweDao();
        mCenyDao = new CenyDao();
        mArticleToSend = articleToSend;
        mApi = api;
        mDb = db;
    }

    @Override
    public StatusTowaru doInBackground(Void... voids)
    {
        // Stays null if sending throws, but that path sets mDaoException, so onPostExecute reports
        // a failure instead of passing the null on.
        StatusTowaru statusTowaru = null;
        try
        {
            statusTowaru = new StatusTowaru(mArticleToSend, mApi.sendArticle(mArticleToSend));

            if (statusTowaru.isSuccess())
            {
                // The id update is committed before the download starts, so it remains even if the
                // download or the later save fails.
                updateLocalArticleId(statusTowaru);
                downloadAndSaveArticle(statusTowaru);
            }
        }
        catch (SQLException e)
        {
            mDaoException = new DaoException(e);
        }
        catch (DaoException e)
        {
            mDaoException = e;
        }

        return statusTowaru;
    }

    @Override
    public void onPostExecute(StatusTowaru statusTowaru)
    {
        if (mDaoException != null)
        {
            mListener.onArticlesSendFailed(mContext.getString(R.string.error), mDaoException.getMessage());
            mDaoException = null;
        }
        else
        {
            mListener.onArticlesSendFinish(statusTowaru);
        }
    }

    private void downloadAndSaveArticle(StatusTowaru statusTowaru) throws DaoException
    {
        TowaryProto.ParamTowary.Builder builder = TowaryProto.ParamTowary.newBuilder();
        // The id from the status is the one the article is requested by.
        builder.setPIdTowaru(statusTowaru.mStatus.getIdOrLength());

        // A null article skips the local rewrite and the send still counts as finished.
        TowaryProto.Towary.Towar nowyTowar = mApi.getArticle(builder.build(), true);

        if (nowyTowar != null)
        {
            try
            {
                mDb.beginTransaction();
                mTowarDao.Save(nowyTowar, mDb);

                // Existing codes are deleted before inserting so codes removed on the server
                // disappear locally; a count of 0 leaves the article with none.
                mWielokodyDao.deleteAll(nowyTowar.getId(), mDb);
                if (nowyTowar.getWielokodyCount() != 0)
                {
                    mWielokodyDao.insertCodes(nowyTowar.getWielokodyList(), nowyTowar.getWielokodyCount(), mDb, false);
                }

                // Extra units follow the same delete-then-insert pattern as the codes.
                mJdDao.deleteAll(nowyTowar.getId(), mDb);
                if (nowyTowar.getJmDodatkoweCount() != 0)
                {
                    mJdDao.Save(nowyTowar.getJmDodatkoweList(), nowyTowar.getJmDodatkoweCount(), mDb, false);
                }

                mCenyDao.save(nowyTowar.getCeny(), mDb);
                mDb.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                // An SQLException is rethrown as DaoException after the finally block rolls back
                // the article, codes, units and prices together.
                throw new DaoException(e);
            }
            finally
            {
                if(mDb.inTransaction())
                {
                    mDb.endTransaction();
                }
            }
        }
    }

    /**
     * An SQLException here is not caught locally but reaches the catch in doInBackground.
     */
    private void updateLocalArticleId(StatusTowaru status) throws SQLException
    {
        try
        {
            mDb.beginTransaction();
            // The id is rewritten only when it differs, for example local id 15 and status id 120
            // re-keys the local article to 120.
            if (status.isSuccess() && status.mTowar.mIdTowaru != status.mStatus.getIdOrLength())
            {
                mTowarDao.updateIdSgt(status.mTowar.mIdTowaru, status.mStatus.getIdOrLength(), mDb);
            }
            mDb.setTransactionSuccessful();
        }
        finally
        {
            if(mDb.inTransaction())
            {
                mDb.endTransaction();
            }
        }
    }

    public interface TaskSendArticleListener
    {
        void onArticlesSendFinish(StatusTowaru statusTowaru);

        /**
         * onPostExecute passes the localized error string as the first argument and the exception
         * message as the second.
         */
        void onArticlesSendFailed(String itemName, String error);
    }
}
