/*
 * Finds the article linked to a scanned serial number in a given mMagazyn. Online, the server
 * resolves the serial to an article id, and the full article is then fetched and saved into the
 * local database inside a transaction. Offline, TowarDao.findBySn searches local data, and the
 * article's extra units and extra codes are loaded from their DAOs. The result, which may be null,
 * reaches ArticleFindListener.onArticleFound together with the scanned BarcodeInfo. A recorded
 * DaoException replaces that callback with an error dialog, and a spinner the user cannot dismiss
 * covers the whole run.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.JednostkiDodatkoweDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.WielokodyDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.SnProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindSnTask extends AsyncTask<Void, Void, Towar> {

    private Activity mContext;
    MaterialDialog mProgressDialog;
    private BarcodeInfo mSnToFind;
    /**
     * Must be positive for any lookup to run; zero or below makes the task report null.
     */
    private int mMagazyn;
    private TowarDao mTowarDao;
    private WielokodyDao mWielokodyDao;
    private JednostkiDodatkoweDao mJmDao;
    private ArticleFindListener mListener;
    private DaoException mDaoException;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;

    public FindSnTask(BarcodeInfo snToFind,
                      int magazyn,
                      Activity context,
                      ArticleFindListener listener,
                      BaseServerApi api,
                      SQLiteDatabase db)
    {
        mContext = context;
        mSnToFind = snToFind;
        mMagazyn = magazyn;
        mListener = listener;
        mTowarDao = new TowarDao();
        mJmDao = new JednostkiDodatkoweDao();
        mWielokodyDao = new WielokodyDao();
        mApi = api;
        mDb = db;
    }

    @Override
    protected Towar doInBackground(Void... params) {
        Towar towar = null;
        // A null BarcodeInfo or a mMagazyn of 0 or less skips both paths. The listener is then
        // called with null and no error.
        if (mSnToFind != null && mMagazyn > 0) {
            try {
                if (mApi.isConnected()) {
                    SnProto.SerialNumbers.SerialNumber serialNumber = mApi.findSn(mSnToFind.getBarcode(), mMagazyn);
                    // When the server finds no serial, the task returns null at once, before any
                    // transaction is opened or any article is fetched.
                    if (serialNumber == null)
                        return null;

                    TowaryProto.ParamTowary paramTowary = TowaryProto.ParamTowary.newBuilder()
                            .setPIdTowaru(serialNumber.getIdTowaru())
                            .build();
                    // The article id from the serial record is the only filter set on the request.
                    List<TowaryProto.Towary.Towar> articleList = mApi.getArticles(paramTowary, true);

                    try {
                        // The save runs in its own transaction, and an SQLException is wrapped as
                        // a DaoException. The finally block ends the transaction only if one is
                        // open, so a failed beginTransaction does not lead to endTransaction.
                        mDb.beginTransaction();
                        // An empty server result leaves towar null and commits a transaction that
                        // wrote nothing.
                        if (!articleList.isEmpty()) {
                            towar = new Towar(articleList.get(0));
                            // Save is called here with false. TaskCreateArticleOnTheFly passes
                            // true when it saves a new local article offline.
                            mTowarDao.Save(towar, mDb, false);
                        }
                        mDb.setTransactionSuccessful();
                    } catch (SQLException e) {
                        mDaoException = new DaoException(e);
                    } finally {
                        if (mDb.inTransaction())
                            mDb.endTransaction();
                    }
                } else {
                    towar = mTowarDao.findBySn(mSnToFind.getBarcode(), mMagazyn, mDb);
                    if (towar != null) {
                        // Extra units are loaded first because the extra-codes lookup takes that
                        // list as an argument.
                        towar.mJednostkiDodatkowe = mJmDao.findByTowar(towar.mIdTowaru, mDb);
                        towar.mKodyDodatkowe = mWielokodyDao.FindByTowar(towar.mIdTowaru, towar.mJednostkiDodatkowe, mDb);
                    }
                }
            } catch (DaoException e) {
                mDaoException = e;
            }
        }

        return towar;
    }

    @Override
    protected void onPreExecute()
    {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }


    @Override
    protected void onPostExecute(Towar towar) {
        if (mDaoException == null)
            mListener.onArticleFound(towar, mSnToFind, null, null);
        else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
    }
}
