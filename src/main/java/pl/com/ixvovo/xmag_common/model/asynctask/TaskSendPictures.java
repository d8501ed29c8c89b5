/*
 * Uploads one or more images for a single article, one request per byte array. The statuses are
 * collected in input order and passed, together with any DaoException, to the listener on the UI
 * thread.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.os.AsyncTask;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.OnReceiveStatusesListener;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

/**
 * Task that sends pictures to the server in background thread.
 */
public class TaskSendPictures extends AsyncTask<byte[], Void, List<ControlProto.Status> > {

	private int mArticleId;
	private OnReceiveStatusesListener mListener;
	protected DaoException mDaoException;
	private BaseServerApi mApi;

	public TaskSendPictures(int articleId, OnReceiveStatusesListener listener, BaseServerApi api) {
		mArticleId = articleId;
		mListener = listener;
		mApi = api;
	}

	@Override
	public List<ControlProto.Status> doInBackground(byte[]... params) {

		// When the connection is down, nothing is sent and an empty status list is returned.
		if (!mApi.isConnected()) {
			return ControlProto.Statusy.getDefaultInstance().getStatusyList();
		}

		ControlProto.Status status;
		List<ControlProto.Status> statusy = new ArrayList<>(params.length);
		try {

			TowaryProto.Towary.Towar.Obrazek.Builder builder = TowaryProto.Towary.Towar.Obrazek.newBuilder();

			// The builder is reused; each pass overwrites both the file and the article id before
			// building.
			for (byte[] bytes : params) {

				builder
						.setPlik(ByteString.copyFrom(bytes))
						.setIdTowaru(mArticleId);

				status = mApi.sendPicture(builder.build());

				statusy.add(status);
			}

		} catch (DaoException ex) {
			// The statuses gathered before the failure are still returned, so the list can be
			// shorter than the number of images.
			mDaoException = ex;
		}

		return statusy;
	}

	@Override
	protected void onPostExecute(List<ControlProto.Status> statusy) {
		super.onPostExecute(statusy);

		// The listener always receives both the list and the exception, which is null when every
		// request completed.
		mListener.onReceiveStatuses(mDaoException, statusy);
	}
}
