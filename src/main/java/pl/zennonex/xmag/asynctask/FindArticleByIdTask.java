/*
 * Looks up one article by its id in a given stock off the UI thread and reports it through
 * ArticleFindListener, wrapping the article's EAN in a BarcodeInfo. When no article comes back, an
 * error dialog naming the id is shown instead of the callback.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindArticleByIdTask extends AsyncTask<Void,  Void, Towar> {

	private int mArticleId;
	private Context mContext;
	private ArticleFindListener mListener;
	private boolean mNested;
	private TowarDao mTowarDao;
	MaterialDialog mProgressDialog;
	private DaoException mDaoException;
	private int mStockId;

	/**
	 * The last argument is stored as the stock id and passed straight to the DAO lookup.
	 */
	public FindArticleByIdTask(Context context, ArticleFindListener listener, int articleId, boolean nested, int IloscZero) {
		mContext = context;
		mListener = listener;
		mArticleId = articleId;
		mNested = nested;
		mStockId = IloscZero;
        mTowarDao = new TowarDao(mContext);
	}

	@Override
	protected Towar doInBackground(Void... voids) {
		Towar towar = null;
		// An id of 0 skips the query and yields null, which onPostExecute reports as article not
		// found.
		if (mArticleId != 0) {
			towar = mTowarDao.FindByIdSgt(mArticleId, mNested, mStockId);
		}
		return towar;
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
			if (foundArticle != null) {
				// foundByExtraCode is always false here because the match was made by id, not by a
				// scanned code.
				mListener.onArticleFound(foundArticle, new BarcodeInfo(foundArticle.mEan, mContext), false);
			} else {
				DialogOk.show(mContext, mContext.getString(R.string.error),
						mContext.getString(R.string.article_not_found_by_id, mArticleId), null);
			}
		} else {
			DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
			mDaoException = null;
		}
		mProgressDialog.cancel();
	}
}
