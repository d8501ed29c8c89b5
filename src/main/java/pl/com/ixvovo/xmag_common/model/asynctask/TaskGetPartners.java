/*
 * Reads all partners from a caller-supplied SQLite database on a worker thread behind a
 * non-cancelable progress dialog, then passes them to a listener on the UI thread. The background
 * step stores the list in mResult instead of returning it. onPostExecute cancels the dialog before
 * handing that field to onPartnersFound.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;

public class TaskGetPartners extends AsyncTask<Void, Void, Void> {

    Context mContext;
    private SQLiteDatabase mDb;
    TaskGetPartnersListener mListener;
    KontrahentDao mKontrahentDao;
    MaterialDialog mProgressDialog;
    ArrayList<Kontrahent> mResult;

    public interface TaskGetPartnersListener {
        void onPartnersFound(ArrayList<Kontrahent> partners);
    }

    public TaskGetPartners(Context context, TaskGetPartnersListener listener, SQLiteDatabase db) {
        mContext = context;
        mListener = listener;
        // A new DAO is made for each task. The database handle comes from the caller and is not
        // closed here.
        mKontrahentDao = new KontrahentDao();
        mDb = db;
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
    public Void doInBackground(Void... voids) {

        mResult = mKontrahentDao.findAll(mDb);

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        mProgressDialog.cancel();
        mListener.onPartnersFound(mResult);
    }
}
