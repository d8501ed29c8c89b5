/*
 * Resolves a scanned barcode to an article and reports it through ArticleFindListener, with a flag
 * telling whether an extra code rather than the main EAN matched. With networking off, or with
 * locally created or modified articles pending, the article is read from SQLite. The local read
 * adds extra units, extra codes, features, prices and, optionally, the stock balance. Otherwise
 * the server is queried, and its answer either replaces or deletes the local row inside one
 * transaction. Errors are kept in mDaoException and shown on the UI thread in place of the
 * callback.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.CenyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiDodatkoweDao;
import pl.zennonex.xmag.dao.sqlite.StanyDao;
import pl.zennonex.xmag.dao.sqlite.TowarCechaDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.WielokodyDao;
import pl.zennonex.xmag.dataobject.database.Ceny;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindEanTask extends AsyncTask<Void,  Void, Towar> {


	private BarcodeInfo mEanToFind;
	private Context mContext;
	private TowarDao mTowarDao;
	private JednostkiDodatkoweDao mJmDao;
	private WielokodyDao mWielokodyDao;
	MaterialDialog mProgressDialog;
	private DaoException mDaoException;
	private ArticleFindListener mListener;
	private StanyDao mStanyDao;
	private CenyDao mCenyDao;
	private int mMagazynId;
	private boolean mFetchInventoryBalance;
	private TowarCechaDao mTowarCechaDao;
	/**
	 * Written during doInBackground and read in onPostExecute. On the server path it stays false
	 * when the server returns no article.
	 */
	private boolean mFoundByExtraCode = false;

	public FindEanTask(BarcodeInfo eanToFind, boolean fetchInventoryBalance, int magazynId, Context context, ArticleFindListener listener) {
		mContext = context;
		mListener = listener;
		mEanToFind = eanToFind;
		mMagazynId = magazynId;
		mFetchInventoryBalance = fetchInventoryBalance;
		mTowarDao = new TowarDao(mContext);
		mJmDao = new JednostkiDodatkoweDao(mContext);
		mWielokodyDao = new WielokodyDao(mContext);
		mStanyDao = new StanyDao(mContext);
		mCenyDao = new CenyDao();
		mTowarCechaDao = new TowarCechaDao(mContext);
	}

	@Override
	protected Towar doInBackground(Void... voids) {
		Towar towar = null;
		TowaryProto.Towary.Towar[] towary2;

		try {
			if (!SerwerGtConnection.isNetworkingEnabled()) {
				towar = findFromLocalDb();
			} else {
				// Local changes pending: search locally, only the balance comes from the server
				if (mTowarDao.getLocallyCreatedOrModifiedArticlesCount() != 0) {
					towar = findFromLocalDb();

					// With networking on, the balance still comes from the server and overrides
					// the stan read locally.
					if (towar != null && mFetchInventoryBalance) {
						double stan = getAndSaveBalanceFromServer(towar.mIdTowaru);
						towar.mStan = stan;
					}
					// Returning here skips the server lookup and its save, so locally pending
					// article rows are left as they are.
					return towar;
				}

				TowaryProto.ParamTowary paramTowary = new TowaryProto.ParamTowary();
				paramTowary.pEan = mEanToFind.getBarcode();
				paramTowary.pTrybSzukania = 4;
				towary2 = SerwerGtCommands.getArticles(mContext, paramTowary, true, SocketSingleton.getForegroundSocket(mContext));
				SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

				try {
					// Once the transaction is open, setTransactionSuccessful is reached only if
					// neither a SQLException nor a DaoException occurs first. Any failure
					// therefore rolls back the delete or save.
					db.beginTransaction();
					if (towary2.length == 0) {
						// Not found on the server: drop the local copy
						int towarId = mTowarDao.findArticleIdByEan(mEanToFind.getBarcode(), db);
						// An id of 0 is treated as no local match, so nothing is deleted.
						if (towarId != 0) {
							mTowarDao.delete(towarId, db);
						}
					} else {
						// Only the first server match is used; any further entries in towary2 are
						// ignored.
						towar = new Towar(towary2[0]);
						mTowarDao.Save(towar, db, false);

						if (mFetchInventoryBalance) {
							double stan = getAndSaveBalanceFromServer(towar.mIdTowaru);
							towar.mStan = stan;
						}

						// Example: scanning 590123, which the server matched through an additional
						// code, returns an article whose mEan is 590999, so the flag becomes true.
						mFoundByExtraCode = !paramTowary.pEan.equals(towar.mEan);
					}
					db.setTransactionSuccessful();
				} catch (SQLException e) {
					mDaoException = new DaoException(e);
				} finally {
					// The inTransaction check guards endTransaction. A DaoException from the
					// balance fetch skips setTransactionSuccessful, so ending here rolls the save
					// back before the outer catch runs.
					if (db.inTransaction()) {
						db.endTransaction();
					}
				}
			}
		} catch (DaoException e) {
			// Errors from the server commands or the balance fetch land here. towar may already be
			// set, but onPostExecute ignores it while mDaoException is set.
			mDaoException = e;
		}
		return towar;
	}


	/**
	 * Looks the barcode up in the chosen warehouse and takes the extra-code flag from the Pair's
	 * second value. On a match it fills the related collections; with no match it returns null.
	 */
	private Towar findFromLocalDb() {
		SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

		Pair<Towar, Boolean> findResult = mTowarDao.FindByEan(mEanToFind.getBarcode(), mMagazynId);
		Towar towar = findResult.first;
		mFoundByExtraCode = findResult.second;

		if (towar != null) {
			towar.mJednostkiDodatkowe = mJmDao.FindByTowar(towar.mIdTowaru);
			towar.mKodyDodatkowe = mWielokodyDao.FindByTowar(towar);
			towar.mCechy = mTowarCechaDao.findByTowar(towar);
			if (mFetchInventoryBalance) {
				towar.mStan = mStanyDao.getStanMagazynu(towar.mIdTowaru, mMagazynId);
			}

			Ceny ceny = mCenyDao.find(towar.mIdTowaru, db);
			// A missing price row leaves whatever mCeny the Towar already had.
			if (ceny != null) {
				towar.mCeny = ceny;
			}
		}
		return towar;
	}

	/**
	 * @param towarId
	 * Stany są zwracane per magazyn z ilosciami, a my chcemy sumę stanów we wszystkich magazynach
	 */

	private double getAndSaveBalanceFromServer(int towarId) throws DaoException {
		// Each per-warehouse row is also saved locally. For example, rows of 5 and 3 store two
		// balances and return 8, and an empty array returns 0.
		StanyProto.Stany.Stan[] stany = SerwerGtCommands.getStanyMagazynowe(mContext, mMagazynId, towarId, SocketSingleton.getForegroundSocket(mContext));
		double stan = 0;

		for (StanyProto.Stany.Stan st : stany) {
			stan += st.stan;
			mStanyDao.save(towarId, st.idMagazynu, st.stan);
		}
		return stan;
	}


	@Override
	protected void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
	}


	@Override
	protected void onPostExecute(Towar foundArticle) {
		if (mDaoException == null) {
			// foundArticle can be null when nothing matched, and the listener is still called.
			mListener.onArticleFound(foundArticle, mEanToFind, mFoundByExtraCode);
		} else {
			DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
			mDaoException = null;
		}
		mProgressDialog.cancel();
	}
}
