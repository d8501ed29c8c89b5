/*
 * Creates a new article for an EAN code, with a progress dialog on screen that cannot be
 * cancelled. Online, it builds a prefilled article through the local DAO and sends it to the
 * server. It then fetches the stored article back by the id in the reply and writes it to SQLite
 * in one transaction, together with its extra codes, extra units and price. Offline, it inserts
 * the article locally inside a transaction. Both paths record a DaoException instead of throwing
 * it. onPostExecute then either shows that error, or notifies the listener and reports success or
 * failure for the EAN.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.CenyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiDodatkoweDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.WielokodyDao;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class TaskCreateArticleOnTheFly extends AsyncTask<Void, Void, Towar> {
    private Context mContext;
    private TaskCreateArticleOnTheFlyListener mListener;
    private String mEanToCreate;
    /**
     * Set by either create method on the background thread and read in onPostExecute.
     */
    private DaoException mDaoException;

    private TowarDao mTowarDao;
    private JednostkiDodatkoweDao mJmDao;
    private WielokodyDao mWielokodyDao;
    private CenyDao mCenyDao;
    MaterialDialog mProgressDialog;

    public interface TaskCreateArticleOnTheFlyListener {
        void onArticleCreatedOnTheFly(Towar article);
    }

    public TaskCreateArticleOnTheFly(String ean, Context context, TaskCreateArticleOnTheFlyListener listener) {
        mContext = context;
        mListener = listener;
        mEanToCreate = ean;
        mTowarDao = new TowarDao(mContext);
        mJmDao = new JednostkiDodatkoweDao(mContext);
        mWielokodyDao = new WielokodyDao(mContext);
        mCenyDao = new CenyDao();
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.article_creating)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public Towar doInBackground(Void... params) {
        // A null EAN skips both paths. onPostExecute then gets null with no error, so the listener
        // receives null and the failure dialog is shown.
        if (mEanToCreate != null) {
            if (SerwerGtConnection.isNetworkingEnabled()) {
                return createArticleOnline(mEanToCreate);
            } else {
                return createArticleOffline(mEanToCreate);
            }
        }
        return null;
    }

    private Towar createArticleOnline(String ean) {
        Towar towar = null;
        try {
            Towar towarToSend = mTowarDao.generatePrefilledArticle(ean);
            // A status kod of 0 counts as success, and idOrLength is then used as the id of the
            // new article on the server.
            ControlProto.Status status = SerwerGtCommands.sendArticle(mContext, towarToSend, SocketSingleton.getForegroundSocket(mContext));

            SQLiteDatabase sqLiteDatabase = DbHelper.getInstance(mContext).getWritableDatabase();
            // A non-zero kod leaves towar null without setting mDaoException, so the user sees the
            // generic failure dialog with the EAN, not the server's message.
            if (status.kod == 0) {
                TowaryProto.Towary.Towar article = SerwerGtCommands.getArticle(mContext, status.idOrLength,
                        true, SocketSingleton.getForegroundSocket(mContext));

                if (article != null) {
                    try {
                        sqLiteDatabase.beginTransaction();
                        // Local rows are written from the article returned by the server, not from
                        // towarToSend.
                        mTowarDao.Save(article, sqLiteDatabase, false);

                        // Extra codes and extra units are saved only when the server sent some.
                        // Empty arrays skip those DAO calls.
                        if (article.wielokody.length != 0) {
                            mWielokodyDao.insertCodes(article.wielokody, article.wielokody.length, sqLiteDatabase, false);
                        }
                        if (article.jmDodatkowe.length != 0) {
                            mJmDao.Save(article.jmDodatkowe, article.jmDodatkowe.length, sqLiteDatabase, false);
                        }
                        // The single price record is wrapped in a one-element array with count 1
                        // to fit the batch save method.
                        mCenyDao.save(new TowaryProto.Towary.Towar.Cena[]{article.ceny}, 1, sqLiteDatabase, false);
                        sqLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // The finally block rolls back before the outer catch stores this
                        // exception. The Towar constructor below is skipped, so the result is
                        // null.
                        throw new DaoException(e);
                    } finally {
                        if (sqLiteDatabase.inTransaction()) {
                            sqLiteDatabase.endTransaction();
                        }
                    }
                    // Built only after the transaction has ended without an exception.
                    towar = new Towar(article);
                }
            }
        } catch (DaoException e) {
            mDaoException = e;
        }
        return towar;
    }

    private Towar createArticleOffline(String ean) {
        Towar towar = null;
        SQLiteDatabase sqLiteDatabase = DbHelper.getInstance(mContext).getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            // A null return means nothing was inserted. A non-null article gets empty extra-unit
            // and extra-code lists, so callers never see null there.
            towar = mTowarDao.insert(ean, sqLiteDatabase);
            if (towar != null) {
                towar.mJednostkiDodatkowe = new ArrayList<>();
                towar.mKodyDodatkowe = new ArrayList<>();
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            mDaoException = new DaoException(e);
        } finally {
            if (sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.endTransaction();
            }
        }
        return towar;
    }

    @Override
    public void onPostExecute(Towar article) {
        if (mDaoException == null) {
            // The listener is called even with a null article, before the result dialog. It is not
            // called when an error was recorded.
            mListener.onArticleCreatedOnTheFly(article);
            if (article == null) {
                DialogOk.show(mContext, mContext.getString(R.string.article), mContext.getString(R.string.failed_to_create_article_with_ean, mEanToCreate), null);
            } else {
                DialogOk.show(mContext, mContext.getString(R.string.article), mContext.getString(R.string.article_created_with_code, mEanToCreate), null);
            }
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // The progress dialog is closed on every branch, after the result or error dialog has been
        // opened.
        mProgressDialog.cancel();
    }
}
