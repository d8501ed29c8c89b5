/*
 * Loads one article by id in the background and passes it to an ArticleFindListener with barcode
 * data, a matching extra code and a batch list supplied by the caller. When the server is
 * connected and no local article is unsynced, the article and its stock come from the server and
 * are saved locally; otherwise the local database is read. Error state travels from doInBackground
 * to onPostExecute in mDaoException. The StatefulAsyncTask super calls keep isRunning current for
 * the progress dialog's cancel handling.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.QuantityCode;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindArticleByIdTask extends StatefulAsyncTask<Void, Void, Towar> {

    private Activity mContext;
    private ArticleFindListener mListener;

    private int mArticleId;
    private int mStockId;

    private TowarDao mTowarDao;
    private StanyDao mStanyDao;

    private DaoException mDaoException;

    MaterialDialog mProgressDialog;

    private BarcodeInfo.BarcodeConfig mBarcodeConfig;
    private QuantityCode.QuantityCodeConfig mQtyCodeConfig;

    private BaseServerApi mApi;

    private SQLiteDatabase mDb;

    private BarcodeInfo mBarcodeInfo;

    /**
     * Not used by the lookup itself; handed unchanged to the listener.
     */
    private final List<PozycjaPartia> mBatchList;

    public FindArticleByIdTask(Activity context, ArticleFindListener listener, int articleId, int magazynId,
                               BarcodeInfo.BarcodeConfig barcodeConfig, QuantityCode.QuantityCodeConfig quantityCodeConfig,
                               BaseServerApi api, SQLiteDatabase db, BarcodeInfo barcodeInfo,
                               TowarDao towarDao, StanyDao stanyDao, List<PozycjaPartia> batchList) {
        mBarcodeConfig = barcodeConfig;
        mQtyCodeConfig = quantityCodeConfig;
        mContext = context;
        mListener = listener;
        mArticleId = articleId;
        mStockId = magazynId;
        mTowarDao = towarDao;
        mStanyDao = stanyDao;
        mApi = api;
        mDb = db;
        mBarcodeInfo = barcodeInfo;
        mBatchList = batchList;
    }

    @Override
    public Towar doInBackground(Void... params) {
        super.doInBackground(params);

        // Id 0 means there is nothing to look up, so onPostExecute shows the not-found message
        // with 0.
        if (mArticleId == 0) {
            return null;
        }

        Towar articleToFind;
        try {
            // Reads locally when offline or when local articles await sync, so pending edits are
            // returned rather than replaced by the server copy.
            if (!mApi.isConnected()
                    ||
                    mTowarDao.getLocallyCreatedOrModifiedArticlesCount(mDb) != 0) {
                articleToFind = mTowarDao.FindByIdSgt(mArticleId, true, mStockId, mDb);
            } else {
                TowaryProto.Towary.Towar protoArticle = mApi.getArticle(mArticleId, true);
                if (protoArticle != null) {
                    articleToFind = new Towar(protoArticle);
                    // Stock is fetched and set on the article before Save runs.
                    getAndSaveBalanceFromServer(articleToFind);
                    mTowarDao.Save(articleToFind, mDb, false);
                } else {
                    articleToFind = null;
                }
            }
        } catch (DaoException exc) {
            articleToFind = null;
            mDaoException = exc;
        }

        return articleToFind;
    }

    /**
     * Sums stock and reservation over all server rows and stores each row under its own warehouse
     * id with the current time. The totals are then set on the article for mStockId, with false as
     * the last setStock argument.
     */
    private void getAndSaveBalanceFromServer(Towar articleToFind) throws DaoException {
        double stanSum = 0;
        double rezerwacjaSum = 0;
        List<StanyProto.Stany.Stan> serverStock = mApi.getStanyMagazynowe(mStockId, articleToFind.mIdTowaru);
        for (StanyProto.Stany.Stan localStan : serverStock) {
            stanSum += localStan.getStan();
            rezerwacjaSum += localStan.getRezerwacja();
            mStanyDao.save(articleToFind.mIdTowaru, localStan.getIdMagazynu(), localStan.getStan(), localStan.getRezerwacja(), mDb,
                    Calendar.getInstance().getTime().getTime());
        }
        articleToFind.setStock(stanSum, rezerwacjaSum, mStockId, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(true)
                .cancelListener(dialog -> {
                    if (!isRunning()) {
                        mProgressDialog.cancel();
                    } else {
                        mProgressDialog.show();
                    }
                })
                .show();
    }

    @Override
    public void onPostExecute(Towar result) {
        super.onPostExecute(result);
        mProgressDialog.cancel();
        if (mDaoException != null) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        } else if (result != null) {
            Wielokod wielokod = null;
            BarcodeInfo barcodeInfo = mBarcodeInfo;
            if (barcodeInfo != null) {
                wielokod = result.findExtraBarcodeByEan(barcodeInfo.getBarcode());
            } else {
                barcodeInfo = new BarcodeInfo(result.mEan, mBarcodeConfig, mQtyCodeConfig);
            }
            mListener.onArticleFound(result, barcodeInfo, wielokod, mBatchList);
        } else {
            DialogOk.show(
                    mContext,
                    mContext.getString(R.string.error),
                    mContext.getString(R.string.article_not_found_by_id, mArticleId),
                    null);
        }
    }
}
