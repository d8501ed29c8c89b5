/*
 * Waits on a worker thread until the background socket is closed, showing a progress dialog that
 * cannot be cancelled, and then tells the listener on the UI thread.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.exception.DaoException;

public class TaskWaitForFullDisconnection extends AsyncTask<Void, Void, Void> {

    Context mContext;
    ServiceDisconnectedListener mListener;
    DaoException mDaoException = null;
    MaterialDialog mProgressDialog;

    public TaskWaitForFullDisconnection(Context context, ServiceDisconnectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.finishing_tasks)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public Void doInBackground(Void... params) {
        // Polls every 200 ms; an interrupt only cuts the current sleep short, and the loop keeps
        // waiting while the socket is open.
        while (SocketSingleton.isBackgroundSocketOpen()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // An IllegalArgumentException from cancel is ignored so the listener is still called.
        try {
            mProgressDialog.cancel();
        } catch (IllegalArgumentException e) {
        }

        mListener.OnServiceDisconnected();
    }

    public interface ServiceDisconnectedListener {
        void OnServiceDisconnected();
    }

}
