/*
 * Looks up the article that owns a scanned serial number in one warehouse, with a progress dialog
 * on screen that cannot be cancelled. With networking enabled, doInBackground asks the server for
 * the serial number, fetches the article with that id and stores it in SQLite inside a
 * transaction. Offline, it searches the local tables by serial number and warehouse, then attaches
 * the extra units and extra codes. A DaoException is kept in a field, and onPostExecute either
 * shows it or passes the result to the listener, then closes the dialog.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.JednostkiDodatkoweDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.WielokodyDao;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SnProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindSnTask extends AsyncTask<Void, Void, Towar> {
    private BarcodeInfo mSnToFind;
    private Context mContext;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has finished.
     */
    private DaoException mDaoException;
    private TowarDao mTowarDao;
    private WielokodyDao mWielokodyDao;
    private JednostkiDodatkoweDao mJmDao;
    /**
     * Warehouse id. A value of 0 or less skips the lookup, and the task yields null without an
     * error.
     */
    private int mMagazyn;

    private ArticleFindListener mListener;
    MaterialDialog mProgressDialog;

    public FindSnTask(BarcodeInfo snToFind, int magazyn, Context context, ArticleFindListener listener) {
        mContext = context;
        mSnToFind = snToFind;
        mMagazyn = magazyn;
        mListener = listener;
        mTowarDao = new TowarDao(mContext);
        mJmDao = new JednostkiDodatkoweDao(mContext);
        mWielokodyDao = new WielokodyDao(mContext);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(Towar article) {
        if (mDaoException == null) {
            // A null article with no recorded error still reaches the listener, so the listener
            // must handle the not-found case. The last argument is false on this path.
            mListener.onArticleFound(article, mSnToFind, false);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        // The dialog is closed on both branches, after the listener call or after the error dialog
        // is shown.
        mProgressDialog.cancel();
    }

    @Override
    public Towar doInBackground(Void... params) {
        Towar article = null;
        if (mSnToFind != null) {
            if (mMagazyn > 0) {
                try {
                    if (SerwerGtConnection.isNetworkingEnabled()){
                        // Server lookup by the scanned barcode text. A null result leaves article
                        // null, and nothing is written locally.
                        SnProto.SerialNumbers.SerialNumber sn = SerwerGtCommands.findSn(mContext, mSnToFind.getBarcode(),
                                mMagazyn, SocketSingleton.getForegroundSocket(mContext));
                        if(sn != null){
                            TowaryProto.ParamTowary paramTowary = new TowaryProto.ParamTowary();
                            // The request filter carries just the article id taken from the serial
                            // number record.
                            paramTowary.pIdTowaru = sn.idTowaru;
                            TowaryProto.Towary.Towar[] towary = SerwerGtCommands.getArticles(mContext, paramTowary, true,
                                    SocketSingleton.getForegroundSocket(mContext));

                            SQLiteDatabase sqLiteDatabase = DbHelper.getInstance(mContext).getWritableDatabase();
                            try{
                                sqLiteDatabase.beginTransaction();
                                // If the server returns no articles, the transaction still commits
                                // with nothing written, and the result stays null.
                                if(towary.length != 0){
                                    // Only the first returned article is used and saved.
                                    article = new Towar(towary[0]);
                                    mTowarDao.Save(article, sqLiteDatabase, false);
                                }
                                sqLiteDatabase.setTransactionSuccessful();
                            }catch (SQLException e){
                                mDaoException = new DaoException(e);
                            }finally {
                                // endTransaction runs only while a transaction is open, so a
                                // failing beginTransaction does not raise a second error here.
                                // Without setTransactionSuccessful the transaction rolls back.
                                if (sqLiteDatabase.inTransaction()) {
                                    sqLiteDatabase.endTransaction();
                                }
                            }
                        }
                    }else{
                        // Offline path. The local search uses the same barcode and warehouse, and
                        // the extra units and codes are loaded only when an article was found.
                        article = mTowarDao.findBySn(mSnToFind.getBarcode(), mMagazyn);
                        if (article != null) {
                            article.mJednostkiDodatkowe = mJmDao.FindByTowar(article.mIdTowaru);
                            article.mKodyDodatkowe = mWielokodyDao.FindByTowar(article);
                        }
                    }
                } catch (DaoException e) {
                    // The exception is stored rather than thrown, so that onPostExecute can report
                    // it on the UI thread.
                    mDaoException = e;
                }
            }
        }
        return article;
    }
}
