/*
 * Looks up one article by a scanned code in the background and reports either the article or a
 * list of batches. The server is used only when it is connected and no local article is unsynced.
 * Its answer is then mirrored into the local database: the article is saved, or the local copy is
 * deleted when the server finds nothing, and stock is fetched if asked. Otherwise the article and
 * its related data are read from the local database. Errors are kept in mDaoException for
 * onPostExecute, which also picks the listener; mExtraCode is filled during the background work
 * and read afterwards.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.CenyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiDodatkoweDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarCechaDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.WielokodyDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Ceny;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.Stan;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;
import pl.com.ixvovo.xmag_common.model.LookupFields;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FindArticleByBarcodeTask extends AsyncTask<Void, Void, Pair<Towar, List<PozycjaPartia>>> {

    private Activity mContext;
    private ArticleFindListener mListener;
    private BatchListFindListener mBatchListener;

    private TowarDao mTowarDao;
    private JednostkiDodatkoweDao mJmDao;
    private WielokodyDao mWielokodyDao;
    private StanyDao mStanyDao;
    private CenyDao mCenyDao;
    private TowarCechaDao mTowarCechaDao;

    /**
     * Set on the background thread by doInBackground or saveChangesToLocalDatabase, read in
     * onPostExecute, and cleared after its message is shown.
     */
    private DaoException mDaoException;

    MaterialDialog mProgressDialog;

    private BarcodeInfo mBarcodeToFind;
    private LookupFields mLookupFields;

    private int mMagazynId;

    private DialogShownListener mDialogListener;

    private BaseServerApi mApi;

    private SQLiteDatabase mDb;

    private boolean mFetchInventoryBalance;

    /**
     * The extra code whose mEanDod equals the scanned barcode; it stays null when none matches or
     * no article is found.
     */
    private Wielokod mExtraCode;

    /** Czy pobierać listę partii z serwera */
    private boolean mBatchDownloadEnabled;

    public FindArticleByBarcodeTask(BarcodeInfo barcode, LookupFields lookupFields, boolean fetchInventoryBalance,
                                    int idMagazynu, Activity context, ArticleFindListener listener, DialogShownListener
                                            dialogListener, BaseServerApi api, SQLiteDatabase db, TowarDao towarDao,
                                    BatchListFindListener batchListener, boolean batchDownloadEnabled) {
        mContext = context;
        mListener = listener;
        mBarcodeToFind = barcode;
        mMagazynId = idMagazynu;
        mFetchInventoryBalance = fetchInventoryBalance;
        mTowarDao = towarDao;
        mJmDao = new JednostkiDodatkoweDao();
        mWielokodyDao = new WielokodyDao();
        mStanyDao = new StanyDao();
        mCenyDao = new CenyDao();
        mTowarCechaDao = new TowarCechaDao();
        mDialogListener = dialogListener;
        mApi = api;
        mDb = db;
        mLookupFields = lookupFields;
        mBatchListener = batchListener;
        mBatchDownloadEnabled = batchDownloadEnabled;
    }

    @Override
    public Pair<Towar, List<PozycjaPartia>> doInBackground(Void... params) {

        Towar articleToFind = null;
        List<PozycjaPartia> batchList = null;
        // The server is asked only when no local article awaits sync, so a server copy is not
        // saved over pending local edits. A DaoException from the DAO or API ends the lookup with
        // the article and batch list as they stood.
        try {
            /** Jeżeli wszystkie artykuły są zsynchronizowane, aplikacja pobiera artykuł z serwera */
            if (mTowarDao.getLocallyCreatedOrModifiedArticlesCount(mDb) == 0 && mApi.isConnected()) {
                TowaryProto.Towary.Towar protoArticle = getArticleFromServer(mLookupFields, mBarcodeToFind);
                articleToFind = saveChangesToLocalDatabase(protoArticle);
                /** Jeśli artykuł nie został znaleziony, sprawdź czy aplikacja ma pobrać partie */
                if (articleToFind == null) {
                    if (mBatchDownloadEnabled && mLookupFields.batch && mBatchListener != null) {
                        // Batches are requested only when no article matched, batch lookup is
                        // enabled and a batch listener exists; article id 0 and the raw barcode go
                        // to getBatchList.
                        batchList = PozycjaPartia.fromProtoList(
                                mApi.getBatchList(0, mMagazynId, mBarcodeToFind.getBarcode()));
                    }
                } else if (mFetchInventoryBalance) {
                    // Sets the article's stock to the server totals; setStock gets false on the
                    // server paths and true only in findFromLocalDb.
                    Stan balance = getAndSaveBalanceFromServer(articleToFind.mIdTowaru);
                    articleToFind.setStock(
                            balance.mStan,
                            balance.mRezerwa,
                            balance.mMagazynId,
                            false
                    );
                }
            } else {
                // Offline, or with unsynced local articles, the lookup reads only the local
                // database and never downloads batches.
                articleToFind = findFromLocalDb();
            }
        } catch (DaoException exc) {
            mDaoException = exc;
        }

        // Either part may be null; onPostExecute decides from the batch list which listener to
        // call.
        return new Pair<>(articleToFind, batchList);
    }

    /**
     * Runs in one transaction, so the server article and its stock rows are written together. A
     * null protoArticle means the server found nothing, so the local article matching the same
     * lookup fields is deleted, and id 0 means there is none. An SQLException is stored in
     * mDaoException. A DaoException from the stock request propagates, and the finally block ends
     * the transaction without marking it successful, which rolls the writes back.
     */
    private Towar saveChangesToLocalDatabase(TowaryProto.Towary.Towar protoArticle) throws DaoException {
        Towar articleToFind = null;
        try {
            mDb.beginTransaction();
            /** Jeżeli artykuł nie został pobrany z serwera usuń go z lokalnej bazy danych */
            if (protoArticle == null) {
                int articleId = mTowarDao.findArticleIdByLookupFields(mBarcodeToFind.getBarcode(), mLookupFields,
                        mDb);
                if (articleId != 0) {
                    mTowarDao.delete(articleId, mDb);
                }
            } else {
                articleToFind = new Towar(protoArticle);
                mTowarDao.Save(articleToFind, mDb, false);
                if (mFetchInventoryBalance) {
                    Stan balance = getAndSaveBalanceFromServer(articleToFind.mIdTowaru);
                    articleToFind.setStock(
                            balance.mStan,
                            balance.mRezerwa,
                            balance.mMagazynId,
                            false);
                }
                checkExtraCodes(mBarcodeToFind.getBarcode(), articleToFind);
            }
            mDb.setTransactionSuccessful();
        } catch (SQLException exc) {
            mDaoException = new DaoException(exc);
        } finally {
            // endTransaction is called only while the transaction begun above is still open.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
        }
        return articleToFind;
    }

    /**
     * Counts the enabled lookup flags, batch included; for example, ean and symbol on gives 2, and
     * only batch on gives 1.
     */
    private int getActiveLookupFields(LookupFields fields) {
        return (fields.ean ? 1 : 0) +
                (fields.symbol ? 1 : 0) +
                (fields.extraField1 ? 1 : 0) +
                (fields.extraField2 ? 1 : 0) +
                (fields.extraField3 ? 1 : 0) +
                (fields.extraField4 ? 1 : 0) +
                (fields.batch ? 1 : 0);
    }

    /**
     * Returns the first article of the server answer, or null when no lookup field is enabled or
     * the list is empty. The same code goes into every enabled field of the request, and batch has
     * no field of its own here.
     */
    private TowaryProto.Towary.Towar getArticleFromServer(LookupFields fields,
                                                          BarcodeInfo barcodeInfo) throws DaoException {
        /** Jeżeli użytkownik nie zaznaczył żadnego pola, po którym ma się odbywać wyszukiwanie,
         * zakończ wyszukiwanie */
        if (getActiveLookupFields(fields) == 0) {
            return null;
        }
        String code = barcodeInfo.getBarcode();
        TowaryProto.ParamTowary.Builder bldr = TowaryProto.ParamTowary.newBuilder();
        if (fields.ean) bldr.setPEan(code);
        if (fields.symbol) bldr.setPSymbol(code);
        if (fields.extraField1) bldr.setPPole1(code);
        if (fields.extraField2) bldr.setPPole2(code);
        if (fields.extraField3) bldr.setPPole3(code);
        if (fields.extraField4) bldr.setPPole4(code);
        bldr.setPTrybSzukania(4);

        List<TowaryProto.Towary.Towar> protoListArticle = mApi.getArticles(bldr.build(), true);
        if (!protoListArticle.isEmpty()) {
            return protoListArticle.get(0);
        } else {
            return null;
        }
    }

    /**
     * Finds the article by the selected fields for this warehouse. Extra units are filled first
     * because the extra-code query takes them; then come extra codes, features, local stock when
     * requested, and prices. Prices are set only when a row exists, otherwise the article's own
     * mCeny is kept.
     */
    private Towar findFromLocalDb() {
        Towar articleToFind = mTowarDao.findBySelectedFields(mBarcodeToFind.getBarcode(),
                mLookupFields, mMagazynId, mDb).first;
        if (articleToFind != null) {
            articleToFind.mJednostkiDodatkowe = mJmDao.findByTowar(articleToFind.mIdTowaru, mDb);
            articleToFind.mKodyDodatkowe = mWielokodyDao.FindByTowar(articleToFind.mIdTowaru,
                    articleToFind.mJednostkiDodatkowe, mDb);
            articleToFind.mCechy = mTowarCechaDao.findByTowar(articleToFind, mDb);
            if (mFetchInventoryBalance) {
                Stan balance = mStanyDao.getStanMagazynu(articleToFind.mIdTowaru, mMagazynId, mDb);
                articleToFind.setStock(
                        balance.mStan,
                        balance.mRezerwa,
                        balance.mMagazynId,
                        true);
            }
            Ceny prices = mCenyDao.find(articleToFind.mIdTowaru, mDb);
            if (prices != null) {
                articleToFind.mCeny = prices;
            }
            checkExtraCodes(mBarcodeToFind.getBarcode(), articleToFind);
        }
        return articleToFind;
    }

    /**
     * Keeps the first extra code whose mEanDod equals the code; calling equals on the code means
     * an entry with a null mEanDod simply does not match.
     */
    private void checkExtraCodes(String code, Towar articleToFind) {
        for (Wielokod wielokod : articleToFind.mKodyDodatkowe) {
            if (code.equals(wielokod.mEanDod)) {
                mExtraCode = wielokod;
                break;
            }
        }
    }

    /**
     * Sums stock and reservation over every row the server returns and saves each row locally
     * under its own warehouse id, stamped with the current time in milliseconds. For example, rows
     * with stock 3 and 5 and reservations 1 and 0 give Stan(id, mMagazynId, 8, 1); an empty answer
     * gives zeros.
     */
    private Stan getAndSaveBalanceFromServer(int idTowaru) throws DaoException {
        double stanSum = 0;
        double rezerwacjaSum = 0;
        List<StanyProto.Stany.Stan> serverStock = mApi.getStanyMagazynowe(mMagazynId, idTowaru);
        for (StanyProto.Stany.Stan localStan : serverStock) {
            stanSum += localStan.getStan();
            rezerwacjaSum += localStan.getRezerwacja();
            mStanyDao.save(idTowaru, localStan.getIdMagazynu(), localStan.getStan(), localStan.getRezerwacja(), mDb,
                    Calendar.getInstance().getTime().getTime());
        }
        return new Stan(idTowaru, mMagazynId, stanSum, rezerwacjaSum);
    }

    @Override
    public void onPreExecute() {
        // The dialog is not cancelable, so it stays up until onPostExecute cancels it.
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
        mDialogListener.onDialogShown(mProgressDialog);
    }

    @Override
    public void onPostExecute(Pair<Towar, List<PozycjaPartia>> result) {
        // The dialog closes before either a listener or the error dialog runs. A non-empty batch
        // list with a batch listener takes priority; otherwise the article listener gets the
        // result, which may be null, with null batches.
        mProgressDialog.cancel();
        if (mDaoException == null) {
            if (result.second != null && !result.second.isEmpty() && mBatchListener != null) {
                mBatchListener.onBatchListFound(result.second, mBarcodeToFind);
            } else {
                mListener.onArticleFound(result.first, mBarcodeToFind, mExtraCode, null);
            }
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
    }
}
