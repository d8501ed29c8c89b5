/*
 * Fetches one business partner by id and passes it to TaskFindPartnerByIdListener on the UI
 * thread. With networking enabled the partner comes from the server and is written to the local
 * database; otherwise it is read from the local copy. A DaoException from either path is stored
 * and shown in a dialog instead of the callback. The non-cancelable spinner is closed in both
 * cases.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.protobuffers.KontrahenciProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FindPartnerByIdTask extends AsyncTask<Void, Void, Kontrahent> {
	private Context mContext;
	private TaskFindPartnerByIdListener mListener;
	private KontrahentDao mKontrahentDao;
	private int mPartnerId;
	private DaoException mDaoException;
	MaterialDialog mProgressDialog;

	public interface TaskFindPartnerByIdListener {
		void onPartnerFound(Kontrahent foundPartner);
	}

	public FindPartnerByIdTask(int partnerId, Context context, TaskFindPartnerByIdListener listener) {
		mContext = context;
		mListener = listener;
		mPartnerId = partnerId;
		mKontrahentDao = new KontrahentDao(mContext);
	}

	@Override
	protected Kontrahent doInBackground(Void... voids) {
		Kontrahent kontrahent = null;
		try {
			if (SerwerGtConnection.isNetworkingEnabled()) {
				KontrahenciProto.Kontrahenci.Kontrahent[] result = SerwerGtCommands.getKontrahenci2(mContext, mPartnerId, SocketSingleton.getForegroundSocket(mContext));
				// Only the first returned record is used; a null or empty result leaves kontrahent
				// null.
				if (result != null && result.length != 0) {
					kontrahent = new Kontrahent(result[0]);
				}
				// The server result is saved through the writable database before the method
				// returns.
				mKontrahentDao.save(kontrahent, DbHelper.getInstance(mContext).getWritableDatabase());
			} else {
				kontrahent = mKontrahentDao.findByIdSgt(mPartnerId);
			}
		} catch (DaoException e) {
			mDaoException = e;
		}
		return kontrahent;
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
	protected void onPostExecute(Kontrahent kontrahent) {

		if (mDaoException == null) {
			// The listener can receive null when no partner record was obtained.
			mListener.onPartnerFound(kontrahent);
		} else {
			DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
			mDaoException = null;
		}
		mProgressDialog.cancel();
	}
}
