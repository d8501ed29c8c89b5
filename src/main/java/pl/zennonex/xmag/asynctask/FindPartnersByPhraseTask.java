/*
 * Runs a partner search by phrase and type in the background and hands the resulting Cursor to
 * TaskFindPartnersByPhraseListener on the UI thread. A non-cancelable progress dialog covers the
 * query. If a DaoException was recorded, its message is shown instead of the callback.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindPartnersByPhraseTask extends AsyncTask<Void, Void, Cursor> {
	private Context mContext;
	private TaskFindPartnersByPhraseListener mListener;
	private KontrahentDao mKontrahentDao;
	private String mPhrase;
	private int mType;
	MaterialDialog mProgressDialog;
	private DaoException mDaoException;


	public interface TaskFindPartnersByPhraseListener {
		void onPartnersFound(Cursor foundPartners);
	}

	public FindPartnersByPhraseTask(Context context, TaskFindPartnersByPhraseListener listener, String phrase, int type) {
		mContext = context;
		mListener = listener;
		mKontrahentDao = new KontrahentDao(mContext);
		mType = type;
		mPhrase = phrase;
	}

	@Override
	protected Cursor doInBackground(Void... voids) {
		// Phrase and type go to KontrahentDao.getCursor unchanged; the query itself is built
		// there.
		Cursor cursor = mKontrahentDao.getCursor(mPhrase, mType);
		return cursor;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new MaterialDialog.Builder(mContext)
				.title(R.string.partners_loading)
				.content(R.string.please_wait)
				.progress(true, 0)
				.cancelable(false)
				.show();
	}

	@Override
	protected void onPostExecute(Cursor cursor) {

		if (mDaoException == null) {
			// The cursor is handed over as returned, and this task never closes it.
			mListener.onPartnersFound(cursor);
		} else {
			DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
			mDaoException = null;
		}
		mProgressDialog.cancel();
	}
}
