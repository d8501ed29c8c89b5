/*
 * Reads all partners from the local database on a worker thread behind a non-cancelable progress
 * dialog and hands them to the listener. doInBackground stores the list in mResult instead of
 * returning it, and onPostExecute, which AsyncTask runs on the UI thread after the background
 * step, passes that field on.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Kontrahent;

public class TaskGetPartners extends AsyncTask<Void, Void, Void> {

    Context mContext;
    MaterialDialog mProgressDialog;
    TaskGetPartnersListener mListener;
    KontrahentDao mKontrahentDao;

    /**
     * Written in doInBackground and read in onPostExecute; null until the background step has run.
     */
    ArrayList<Kontrahent> mResult;

    public interface TaskGetPartnersListener {
        void onPartnersFound(ArrayList<Kontrahent> partners);
    }

    public TaskGetPartners(Context context, TaskGetPartnersListener listener) {
        mContext = context;
        mListener = listener;
        mKontrahentDao = new KontrahentDao(mContext);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.reading_partners_from_db)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public Void doInBackground(Void... v) {
        mResult = mKontrahentDao.findAll();
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        // The dialog is closed before the listener receives the partners.
        mProgressDialog.cancel();
        mListener.onPartnersFound(mResult);
    }

}
