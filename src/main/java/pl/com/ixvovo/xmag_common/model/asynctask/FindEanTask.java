/*
 * Looks up an article by a scanned barcode on a background thread while a non-cancelable progress
 * dialog is shown. doInBackground asks the server when no article was created or modified locally
 * and the API is connected. It then saves or deletes the local copy in one transaction and can
 * fetch stock. Otherwise it assembles the article from the local database: extra units, extra
 * codes, features, stock and prices. Both paths record the extra code matching the barcode, and
 * onPostExecute hands the result to the listener or shows the stored DaoException.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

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

public class FindEanTask extends AsyncTask<Void, Void, Towar> {

    MaterialDialog mProgressDialog;
    private BarcodeInfo mEanToFind;
    private int mMagazynId;
    private boolean mFetchInventoryBalance;
    private Activity mContext;
    private ArticleFindListener mListener;
    /**
     * Set on the background thread and read, then cleared, by onPostExecute on the UI thread.
     */
    private DaoException mDaoException;
    private TowarDao mTowarDao;
    private JednostkiDodatkoweDao mJmDao;
    private WielokodyDao mWielokodyDao;
    private StanyDao mStanyDao;
    private CenyDao mCenyDao;
    private TowarCechaDao mTowarCechaDao;
    /**
     * Stays null unless checkExtraCodes finds an extra code equal to the scanned barcode; passed
     * to the listener as is.
     */
    private Wielokod mExtraCode;
    private DialogShownListener mDialogListener;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;

    /**
     * Only the article DAO is injected; the other DAOs are created here, while database and API
     * come from the caller.
     */
    public FindEanTask(BarcodeInfo eanToFind, boolean fetchInventoryBalance, int magazynId, Activity context,
                       ArticleFindListener listener, DialogShownListener dialogListener, BaseServerApi api,
                       SQLiteDatabase db, TowarDao towarDao) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.mEanToFind = eanToFind;
        this.mMagazynId = magazynId;
        this.mFetchInventoryBalance = fetchInventoryBalance;

        mTowarDao = towarDao;
        mJmDao = new JednostkiDodatkoweDao();
        mWielokodyDao = new WielokodyDao();
        mStanyDao = new StanyDao();
        mCenyDao = new CenyDao();
        mTowarCechaDao = new TowarCechaDao();

        mDialogListener = dialogListener;

        this.mApi = api;
        this.mDb = db;
    }

    @Override
    public Towar doInBackground(Void... params) {
        Towar result = null;

        try {
            // The server is consulted only with zero locally created or modified articles and a
            // live connection; any other case is answered from the local database alone.
            if (mTowarDao.getLocallyCreatedOrModifiedArticlesCount(mDb) == 0 && mApi.isConnected()) {
                // get data from server
                TowaryProto.Towary.Towar towar = getFromServer();
                result = saveChangesToLocalDatabase(towar);

                if (result != null && mFetchInventoryBalance) {
                    Stan stan = getAndSaveBalanceFromServer(result.mIdTowaru);
                    result.setStock(stan.mStan, stan.mRezerwa, stan.mMagazynId, false);
                }
            } else {
                result = findFromLocalDb();
            }

        } catch (DaoException e) {
            // Only DaoException is caught; it is kept for onPostExecute, and the returned article
            // may then be null.
            mDaoException = e;
        }

        return result;
    }

    private Towar saveChangesToLocalDatabase(TowaryProto.Towary.Towar towar) throws DaoException {
        Towar result = null;

        try {
            // Deletion or save, stock rows and extra-code check all run inside this one
            // transaction.
            mDb.beginTransaction();

            if (towar == null) {
                // nie znaleziono towaru na serwerze - usuń go z lokalnej bazy
                int towarId = mTowarDao.findArticleIdByLookupFields(mEanToFind.getBarcode(),
                        new LookupFields(true, false, false, false, false, false, false), mDb);
                if (towarId != 0) {
                    mTowarDao.delete(towarId, mDb);
                }
            } else {
                // zapis towaru w bazie i pobór pozostałych danych dla towaru
                result = new Towar(towar);
                // Stores the server article before stock rows are saved for its id.
                mTowarDao.Save(result, mDb, false);

                if (mFetchInventoryBalance) {
                    Stan stan = getAndSaveBalanceFromServer(result.mIdTowaru);
                    result.setStock(stan.mStan, stan.mRezerwa, stan.mMagazynId, false);
                }

                // getting and updating extra code for found article
                checkExtraCodes(mEanToFind.getBarcode(), result);
            }

            // Reached only if no SQLException was thrown; endTransaction without this mark rolls
            // back all changes.
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            // Stored rather than thrown, so onPostExecute shows the error instead of reporting the
            // article.
            mDaoException = new DaoException(e);
        } finally {
            // Guarded because beginTransaction itself may have failed, leaving no transaction to
            // end.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
        }

        return result;
    }

    private TowaryProto.Towary.Towar getFromServer() throws DaoException {

        TowaryProto.ParamTowary pt = TowaryProto.ParamTowary.newBuilder().setPEan(mEanToFind.getBarcode()).setPTrybSzukania(4).build();
        List<TowaryProto.Towary.Towar> towary = mApi.getArticles(pt, true);

        // Only the first returned article is used; an empty list gives null, which makes the
        // caller delete the local copy.
        return !towary.isEmpty() ? towary.get(0) : null;
    }

    private Towar findFromLocalDb() {
        Towar towar = null;

        // The lookup result's first element is cast to Towar and is null when nothing matches.
        Towar found = (Towar) mTowarDao.findBySelectedFields(mEanToFind.getBarcode(),
                new LookupFields(true, true, false, false, false, false, false), mMagazynId, mDb).first;

        if (found != null) {
            towar = found;

            // Extra units are loaded first because the extra-code lookup on the next line takes
            // them as input.
            towar.mJednostkiDodatkowe = mJmDao.findByTowar(towar.mIdTowaru, mDb);
            towar.mKodyDodatkowe = mWielokodyDao.FindByTowar(towar.mIdTowaru, towar.mJednostkiDodatkowe, mDb);
            towar.mCechy = mTowarCechaDao.findByTowar(towar, mDb);

            // Stock comes from the local table for the selected warehouse.
            if (mFetchInventoryBalance) {
                Stan stan = mStanyDao.getStanMagazynu(towar.mIdTowaru, mMagazynId, mDb);
                towar.setStock(stan.mStan, stan.mRezerwa, stan.mMagazynId, true);
            }

            Ceny ceny = mCenyDao.find(towar.mIdTowaru, mDb);
            // Prices are replaced only when a row exists; otherwise the found article keeps its
            // current value.
            if (ceny != null) {
                towar.mCeny = ceny;
            }

            // getting and updating extra code for found article
            checkExtraCodes(mEanToFind.getBarcode(), towar);
        }

        return towar;
    }

    private void checkExtraCodes(String barcode, Towar towar) {
        // First exact match wins; with no match mExtraCode keeps its previous value.
        for (Wielokod extraCode : towar.mKodyDodatkowe) {
            if (barcode.equals(extraCode.mEanDod)) {
                mExtraCode = extraCode;
                break;
            }
        }
    }

    /**
     * Sums stock and reservation over every entry the server returns and saves each entry under
     * its own warehouse id. For example, entries 5/1 and 3/0 give a Stan of 8 with reservation 1.
     * An empty list gives 0 and 0. The returned Stan always carries mMagazynId, whatever ids the
     * entries have.
     */
    private Stan getAndSaveBalanceFromServer(int idTowaru) throws DaoException {

        double stan = 0.0;
        double rezerwa = 0.0;

        List<StanyProto.Stany.Stan> stany = mApi.getStanyMagazynowe(mMagazynId, idTowaru);
        for (StanyProto.Stany.Stan s : stany) {
            stan += s.getStan();
            rezerwa += s.getRezerwacja();
            // The last argument is the current time in epoch milliseconds.
            mStanyDao.save(idTowaru, s.getIdMagazynu(), s.getStan(), s.getRezerwacja(), mDb, Calendar.getInstance().getTime().getTime());
        }

        return new Stan(idTowaru, mMagazynId, stan, rezerwa);
    }

    @Override
    public void onPreExecute() {
        // Indeterminate progress; cancelable(false) keeps the user from dismissing it while the
        // task runs.
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();

        // Gives the caller the dialog reference.
        mDialogListener.onDialogShown(mProgressDialog);
    }

    @Override
    public void onPostExecute(Towar towarToSet) {
        // Closed before any result dialog so the two never overlap.
        mProgressDialog.cancel();

        if (mDaoException == null) {
            // The article may be null when nothing was found.
            mListener.onArticleFound(towarToSet, mEanToFind, mExtraCode, null);

        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            // Cleared after display so the error is shown only once.
            mDaoException = null;
        }
    }
}
