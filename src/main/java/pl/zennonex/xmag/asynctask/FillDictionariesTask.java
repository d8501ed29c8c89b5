/*
 * Loads reference dictionaries on a background thread: VAT rates, warehouses, groups, article
 * parameters, features and units. A non-cancelable spinner dialog blocks the UI while this runs.
 * The constructor builds one DAO per dictionary from the same context. doInBackground calls each
 * lookup in turn and throws away every return value except the article parameters. onPreExecute
 * opens the dialog before the work, and onPostExecute closes it afterwards on the UI thread.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dao.sqlite.CechyDao;
import pl.zennonex.xmag.dao.sqlite.GrupyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiMiaryDao;
import pl.zennonex.xmag.dao.sqlite.MagazynDao;
import pl.zennonex.xmag.dao.sqlite.StawkiVatDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class FillDictionariesTask extends AsyncTask<Void,  Void, Void> {
    private Context mContext;
    private StawkiVatDao mStawkiVatDao;
    private MagazynDao mMagazynDao;
    MaterialDialog mProgressDialog;
    private GrupyDao mGrupyDao;
    private TowaryParametryDao mTowaryParametryDao;
    private JednostkiMiaryDao mJmDaoSqlite;
    private CechyDao mCechyDao;
    private DaoException mDaoException;
    private boolean mIsFromLocalCopy;

    public FillDictionariesTask(Context context) {
        mContext = context;
        mMagazynDao = new  MagazynDao(mContext);
        mStawkiVatDao = new StawkiVatDao(mContext);
        mGrupyDao = new GrupyDao(mContext);
        mTowaryParametryDao = new TowaryParametryDao(mContext);
        mJmDaoSqlite = new JednostkiMiaryDao(mContext);
        mCechyDao = new CechyDao(mContext);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        mStawkiVatDao.getStawki();

        mMagazynDao.FindAll();
        mGrupyDao.findAll();

        // The parameters are the only result kept. When present they set the user's default
        // document price through Utilities; when null, that step is skipped.
        SchematyProto.TowaryParametry parametry = mTowaryParametryDao.getParameters();
        mCechyDao.findAll();

        if(parametry != null) {
            //zapisz defaultową cena dla użytkownika
            Utilities.setDefaultPriceForDocument(mContext, parametry);
        }

        mJmDaoSqlite.findAll();

        return null;
    }


    @Override
    protected void onPreExecute() {
        // progress(true, 0) gives an indeterminate spinner, and cancelable(false) stops the user
        // from dismissing it mid-load. The dialog is kept in a field so onPostExecute can cancel
        // it.
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.data_loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    protected void onPostExecute(Void __) {
        // A recorded error is shown once and cleared before the dialog is closed.
        if (mDaoException != null) {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
    }
}
