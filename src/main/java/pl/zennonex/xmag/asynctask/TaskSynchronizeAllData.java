/*
 * Pulls the selected data sets from the server into the local SQLite database inside one
 * transaction, running in the background while a progress dialog shows each step.
 * SynchronizationFlags says which sets to fetch: 1 means requested, and each set that finishes is
 * set to 2. The steps run in a fixed order: dictionaries, warehouses, serial numbers, articles
 * with their related tables, stock balances, then partners. The task logs in before the steps and
 * logs out after them over the foreground socket, and it closes that socket at the end. If a
 * DaoException or SQLException is caught, nothing is committed, the requested flags go back to 1,
 * and onPostExecute shows the message and reports failure to the listener.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.SynchronizationFlags;
import pl.zennonex.xmag.dao.sqlite.CechyDao;
import pl.zennonex.xmag.dao.sqlite.CenyDao;
import pl.zennonex.xmag.dao.sqlite.GrupyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiDodatkoweDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiMiaryDao;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dao.sqlite.MagazynDao;
import pl.zennonex.xmag.dao.sqlite.SerialNumberDao;
import pl.zennonex.xmag.dao.sqlite.SkladnikiDao;
import pl.zennonex.xmag.dao.sqlite.StanyDao;
import pl.zennonex.xmag.dao.sqlite.StawkiVatDao;
import pl.zennonex.xmag.dao.sqlite.TowarCechaDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dao.sqlite.WielokodyDao;
import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

/**
 * Takes no input, publishes one progress string per step, and returns the same flags object it was
 * given, changed in place.
 */
public class TaskSynchronizeAllData extends AsyncTask<Void, String, SynchronizationFlags> {
    /**
     * onProgressUpdate writes into this dialog without a null check, so the caller must pass a
     * dialog that is not null.
     */
    MaterialDialog mProgressDialog;
    /**
     * Null means success. It is set in doInBackground and read and cleared in onPostExecute, which
     * runs after it.
     */
    private DaoException mDaoException = null;
    private Context mContext;
    private TaskSynchronizeAllDataListener mListener;
    private MagazynDao mMagazynDao;
    private StawkiVatDao mStawkiVatDao;
    private GrupyDao mGrupyDao;
    private TowaryParametryDao mTowaryParametryDao;
    private JednostkiMiaryDao mJmDaoSqlite;
    private TowarDao mTowarDao;
    private StanyDao mStanyDao;
    private WielokodyDao mWielokodyDao;
    private CenyDao mCenyDao;
    private KontrahentDao mKontrahentDao;
    private JednostkiDodatkoweDao mJmDodatkoweDaoSqlite;
    private SerialNumberDao mSnDao;
    private CechyDao mCechyDao;
    private TowarCechaDao mTowarCechaDao;
    private SkladnikiDao mSkladnikiDao;
    private SynchronizationFlags mSyncFlags;

    /**
     * All DAOs are built here, on the thread that creates the task. The flags are kept by
     * reference, so the caller's object sees every change doInBackground makes.
     */
    public TaskSynchronizeAllData(SynchronizationFlags syncFlags, MaterialDialog progressDialog, Context context, TaskSynchronizeAllDataListener listener) {
        mContext = context;
        mListener = listener;

        mMagazynDao = new MagazynDao(mContext);
        mStawkiVatDao = new StawkiVatDao(mContext);
        mGrupyDao = new GrupyDao(mContext);
        mTowaryParametryDao = new TowaryParametryDao(mContext);
        mJmDaoSqlite = new JednostkiMiaryDao(mContext);
        mTowarDao = new TowarDao(mContext);
        mStanyDao = new StanyDao(mContext);
        mWielokodyDao = new WielokodyDao(mContext);
        mCenyDao = new CenyDao();
        mKontrahentDao = new KontrahentDao(mContext);
        mJmDodatkoweDaoSqlite = new JednostkiDodatkoweDao(mContext);
        mSnDao = new SerialNumberDao();
        mCechyDao = new CechyDao(mContext);
        mTowarCechaDao = new TowarCechaDao(mContext);
        mSkladnikiDao = new SkladnikiDao(mContext);

        mProgressDialog = progressDialog;
        mSyncFlags = syncFlags;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Every publishProgress call in this class passes exactly one string, so only values[0] is
        // read.
        mProgressDialog.setContent(values[0]);
    }

    @Override
    public SynchronizationFlags doInBackground(Void... nothing) {
        // This one handle is passed to every save call, so all the steps write into the single
        // transaction opened below.
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        // Sets requested at the start, so their flags can go back to 1 if the transaction is
        // rolled back.
        final boolean slowniki = mSyncFlags.mSlowniki == 1;
        final boolean stany = mSyncFlags.mStany == 1;
        final boolean numerySeryjne = mSyncFlags.mNumerySeryjne == 1;
        final boolean towaryDanePodst = mSyncFlags.mTowaryDanePodst == 1;
        final boolean kontrahenci = mSyncFlags.mKontrahenci == 1;
        try
        {
            // Login happens before the transaction opens. If it throws, no transaction exists,
            // which is why the outer finally checks inTransaction.
            SerwerGtCommands.loginOrLogout(true, mContext, SocketSingleton.getForegroundSocket(mContext));
            try {
            // Everything up to setTransactionSuccessful is one unit. Any exception before that
            // point leaves the transaction unmarked, so endTransaction rolls back all the steps.
            db.beginTransaction();

            // The dictionary flag becomes 2 only after all five dictionary sets are saved. A
            // failure part way leaves it at 1.
            if (mSyncFlags.mSlowniki == 1)
            {
                publishProgress(mContext.getString(R.string.synchronization_of_vat) + mContext.getString(R.string.ellipsis));
                // Each fetch asks SocketSingleton for the foreground socket again instead of
                // keeping a local reference.
                ArrayList<StawkaVat> stawkiVat = StawkaVat.convertProtoArray(SerwerGtCommands.getStawki(mContext, SocketSingleton.getForegroundSocket(mContext)));
                mStawkiVatDao.save(stawkiVat, db);

                publishProgress(mContext.getString(R.string.synchronization_of_article_groups) + mContext.getString(R.string.ellipsis));
                ArrayList<GrupaTowarowa> grupyTowarowe = GrupaTowarowa.convertProtoArray(SerwerGtCommands.getGrupyTowarowe(mContext, SocketSingleton.getForegroundSocket(mContext)));
                mGrupyDao.save(grupyTowarowe, db);

                publishProgress(mContext.getString(R.string.synchronization_of_quantity_units) + mContext.getString(R.string.ellipsis));
                ArrayList<String> jednostkiMiary = JednostkiMiaryDao.convertProtoArray(SerwerGtCommands.getJednostkiMiary(mContext, SocketSingleton.getForegroundSocket(mContext)));
                mJmDaoSqlite.save(jednostkiMiary, db);

                publishProgress(mContext.getString(R.string.synchronization_of_article_properties_dictionary) + mContext.getString(R.string.ellipsis));
                mCechyDao.save(SerwerGtCommands.getArticlePropertiesDictionary(mContext, SocketSingleton.getForegroundSocket(mContext)), db);

                publishProgress(mContext.getString(R.string.synchronization_of_article_parameters) + mContext.getString(R.string.ellipsis));
                SchematyProto.TowaryParametry parametrySlownikowe = SerwerGtCommands.getTowaryParametry(mContext, SocketSingleton.getForegroundSocket(mContext));
                mTowaryParametryDao.setParameters(parametrySlownikowe, db);
                mSyncFlags.mSlowniki = 2;
            }
            if (mSyncFlags.mStany == 1)
            {
                //magazyny; the flag is cleared after the stock balances below
                publishProgress(mContext.getString(R.string.synchronization_of_stocks) + mContext.getString(R.string.ellipsis));
                ArrayList<Magazyn> listaMagazynow = Magazyn.convertProtoArray(SerwerGtCommands.getStocks(mContext, SocketSingleton.getForegroundSocket(mContext)));
                // Only warehouses are saved here. mStany stays 1 on purpose, so the stock balance
                // block further down still runs.
                mMagazynDao.save(listaMagazynow, db);
            }
            if (mSyncFlags.mNumerySeryjne == 1)
            {
                //seryjne
                publishProgress(mContext.getString(R.string.synchronization_of_serial_numbers) + mContext.getString(R.string.ellipsis));
                // Fetches in pages of 2000. The callback saves each page at the offset the fetch
                // reports, into the shared transaction, and returns true for every page.
                SerwerGtCommands.getAllSn2(mContext, SocketSingleton.getForegroundSocket(mContext), 2000,
                                           (snProtos, offset, recordsFetched, totalRecordsFetched) -> {
                                               mSnDao.save(snProtos, offset, db, false);
                                               return true;
                    });

                mSyncFlags.mNumerySeryjne = 2;
            }
            if (mSyncFlags.mTowaryDanePodst == 1)
            {
                // Articles and all their related tables are replaced only when no locally created
                // or modified articles exist. Otherwise the whole block is skipped without an
                // exception, so the flag stays 1 while the task still reports success.
                if (mTowarDao.getLocallyCreatedOrModifiedArticlesCount() == 0)
                {
                    publishProgress(mContext.getString(R.string.synchronization_of_articles) + mContext.getString(R.string.ellipsis));
                    // Articles, properties, prices and stock balances use pages of 3000; the other
                    // paged fetches use 2000.
                    SerwerGtCommands.getAllArticlesNotNestedV2(mContext, SocketSingleton.getForegroundSocket(mContext), 3000,
                                                               (towarProtos, offset, recordsFetched, totalRecordsFetched) -> {
                                                                   mTowarDao.Save(towarProtos, offset, db, false);
                                                                   return true;
                        });

                    //skladniki
                    publishProgress(mContext.getString(R.string.synchronization_of_ingredients) + mContext.getString(R.string.ellipsis));
                    SerwerGtCommands.getAllSkladniki2(mContext, SocketSingleton.getForegroundSocket(mContext), null, 2000,
                                                          (skladniki, offset, recordsFetched, totalRecordsFetched) -> {
                                                              mSkladnikiDao.insert(skladniki, offset, db, false);
                                                              return true;
                        });

                    //kody dodatkowe
                    publishProgress(mContext.getString(R.string.synchronization_of_extra_codes) + mContext.getString(R.string.ellipsis));
                    SerwerGtCommands.getAllWielokody2(mContext, SocketSingleton.getForegroundSocket(mContext), null, 2000,
                                                      (kody, offset, recordsFetched, totalRecordsFetched) -> {
                                                          mWielokodyDao.insertCodes(kody, offset, db, false);
                                                          return true;
                        });

                    //cechy towarów
                    publishProgress(mContext.getString(R.string.synchronization_of_article_properties) + mContext.getString(R.string.ellipsis));
                    SerwerGtCommands.getAllProperties2(mContext, SocketSingleton.getForegroundSocket(mContext), null, 3000,
                                                           (cechy, offset, recordsFetched, totalRecordsFetched) -> {
                                                               mTowarCechaDao.save(cechy, offset, db, false);
                                                               return true;
                        });

                    //ceny
                    publishProgress(mContext.getString(R.string.synchronization_of_prices) + mContext.getString(R.string.ellipsis));
                    SerwerGtCommands.getAllCeny2(mContext, SocketSingleton.getForegroundSocket(mContext), null, 3000,
                                                 (ceny, offset, recordsFetched, totalRecordsFetched) -> {
                                                     mCenyDao.save(ceny, offset, db, false);
                                                     return true;
                        });

                    //jednostki miary dodatkowe
                    publishProgress(mContext.getString(R.string.synchronization_of_extra_quantity_units) + mContext.getString(R.string.ellipsis));
                    SerwerGtCommands.getAllJednostkiDodatkowe2(mContext, SocketSingleton.getForegroundSocket(mContext), null, 2000,
                                                               (jednostkiDod, offset, recordsFetched, totalRecordsFetched) -> {
                                                                   mJmDodatkoweDaoSqlite.Save(jednostkiDod, offset, db, false);
                                                                   return true;
                        });

                    // This is set only after all six article-related sets are saved.
                    mSyncFlags.mTowaryDanePodst = 2;
                }
            }
            if (mSyncFlags.mStany == 1)
            {
                //stany
                publishProgress(mContext.getString(R.string.synchronization_of_stock_balance) + mContext.getString(R.string.ellipsis));
                // The date is taken once before the fetch. Every saved page and the later
                // markOldRecordsAsZero call get this same value, so they all refer to one import
                // run.
                long importDate = mStanyDao.getCurrentDate();
                SerwerGtCommands.getStanyMagazynowe2(mContext, 0, 0,
                                                     SocketSingleton.getForegroundSocket(mContext), 3000,
                                                     (stany, offset, recordsFetched, totalRecordsFetched) -> {
                                                         mStanyDao.save(stany, offset, db, false, importDate);
                                                         return true;
                    });
                // This must run after the paged fetch has saved every page stamped with
                // importDate.
                mStanyDao.markOldRecordsAsZero(importDate);
                mSyncFlags.mStany = 2;
            }
            // Partners follow the same rule as articles: they are skipped, with the flag left at
            // 1, while locally created or modified partners exist.
            if (mSyncFlags.mKontrahenci == 1)
            {
                if (mKontrahentDao.getLocallyCreatedOrModifiedPartnersCount() == 0)
                {
                    publishProgress(mContext.getString(R.string.synchronization_of_partners) + mContext.getString(R.string.ellipsis));
                    SerwerGtCommands.getKontrahenci3(mContext, 0, SocketSingleton.getForegroundSocket(mContext), 2000,
                                                     (kontrahenci, offset, recordsFetched, totalRecordsFetched) -> {
                                                         mKontrahentDao.save(kontrahenci, offset, db, false);
                                                         return true;
                        });

                    mSyncFlags.mKontrahenci = 2;
                }
            }

            // The transaction is marked successful only after every requested set was saved.
            db.setTransactionSuccessful();
            } finally {
                // This inner finally logs out before the catch blocks and the outer finally run,
                // so logout happens before the transaction is ended.
                SerwerGtCommands.loginOrLogout(false, mContext, SocketSingleton.getForegroundSocket(mContext));
            }
        }
        catch (DaoException ex)
        {
            // Kept for onPostExecute; the rollback and the flag reset happen in the finally block.
            mDaoException = ex;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // Wrapping the SQLException lets both failure kinds share one path, which resets the
            // flags and shows the message.
            mDaoException = new DaoException(e);
        }
        finally
        {
            // The transaction is open only if login succeeded. Without a prior
            // setTransactionSuccessful, endTransaction rolls back.
            if (db.inTransaction())
                db.endTransaction();
            // Nothing was committed when an exception was caught, so requested sets stay at 1.
            if (mDaoException != null)
            {
                // The locals saved at the start are used because some flags may already have been
                // moved to 2 by steps whose writes were just rolled back.
                if (slowniki) mSyncFlags.mSlowniki = 1;
                if (stany) mSyncFlags.mStany = 1;
                if (numerySeryjne) mSyncFlags.mNumerySeryjne = 1;
                if (towaryDanePodst) mSyncFlags.mTowaryDanePodst = 1;
                if (kontrahenci) mSyncFlags.mKontrahenci = 1;
            }
            // Runs on every path through the method, after the logout in the inner finally.
            SocketSingleton.closeForegroundSocket();
        }

        // Returned even on failure, with the requested flags put back to 1.
        return mSyncFlags;
    }

    @Override
    public void onPostExecute(SynchronizationFlags resultFlags) {
        // The error dialog has an empty title and no callback.
        if (mDaoException != null)
            DialogOk.show(mContext, "", mDaoException.getMessage(), null);
        // A true result can still come with flags left at 1, for articles or partners skipped
        // because of local changes.
        mListener.onFinish(mDaoException == null, resultFlags);
        mDaoException = null;
    }

    /**
     * Called from onPostExecute, on the thread AsyncTask uses for that callback.
     */
    public interface TaskSynchronizeAllDataListener {
        void onFinish(boolean successfully, SynchronizationFlags syncFlags);
    }
}
