/*
 * Creates a new article for a code, filling defaults from local reference data. Online, the
 * prefilled article is sent to the server, the server's copy is read back by the returned id, and
 * that copy is stored locally with its extra codes, extra units and prices in one transaction.
 * Offline, the prefilled article is only saved locally. With no recorded DaoException,
 * onPostExecute calls the listener and then shows a dialog saying whether creation with the code
 * succeeded. With an error, it shows only the exception message.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.CenyDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiDodatkoweDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.WielokodyDao;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class TaskCreateArticleOnTheFly extends AsyncTask<Void, Void, Towar> {

    public interface TaskCreateArticleOnTheFlyListener {
        void onArticleCreatedOnTheFly(Towar article);
    }

    private Activity mContext;
    MaterialDialog mProgressDialog;
    private TaskCreateArticleOnTheFlyListener mListener;
    private DaoException mDaoException;
    /**
     * Passed twice to the Towar constructor and shown in the result dialogs.
     */
    private String mEanToCreate;

    private TowarDao mTowarDao;
    private StawkiVatDao mStawkiDao;
    private GrupyDao mGrupyDao;
    private JednostkiMiaryDao mUomDao;
    private JednostkiDodatkoweDao mExtraUomDao;
    private WielokodyDao mWielokodyDao;
    private CenyDao mCenyDao;

    private String mDefaultArticleName;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;

    public TaskCreateArticleOnTheFly(String eanToCreate,
                                     Activity context,
                                     TaskCreateArticleOnTheFlyListener listener,
                                     String defaultArticleName,
                                     BaseServerApi api,
                                     SQLiteDatabase db)
    {
        mContext = context;
        mListener = listener;
        mEanToCreate = eanToCreate;
        mTowarDao = new TowarDao();
        mStawkiDao = new StawkiVatDao();
        mGrupyDao = new GrupyDao();
        mUomDao = new JednostkiMiaryDao();
        mExtraUomDao = new JednostkiDodatkoweDao();
        mWielokodyDao = new WielokodyDao();
        mCenyDao = new CenyDao();
        mDefaultArticleName = defaultArticleName;
        mApi = api;
        mDb = db;
    }

    @Override
    protected void onPreExecute()
    {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.article_creating)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    protected Towar doInBackground(Void... params) {
        Towar towar = null;

        // A null code skips creation, so onPostExecute calls the listener with null and shows the
        // failure dialog.
        if (mEanToCreate != null) {
            if (mApi.isConnected())
                towar = createArticleOnline(mEanToCreate);
            else
                towar = createArticleOffline(mEanToCreate);
        }

        return towar;
    }

    private Towar createArticleOnline(String eanToCreate) {
        Towar towar = null;
        TowaryProto.Towary.Towar towarProto;

        try {
            towar = generatePrefilledArticle(eanToCreate, mDefaultArticleName, mDb);

            ControlProto.Status status = mApi.sendArticle(towar);
            // Any nonzero kod counts as failure. It becomes a DaoException that carries the
            // server's opis and kod, is caught below and is stored for onPostExecute.
            if (status.getKod() != 0) {
                throw new DaoException(
                        DaoException.ErrorType.SUBIEKT_SGT_ERROR,
                        status.getOpis(),
                        status.getKod(),
                        "CzytajTowary");
            }
            // Here the status value is used as the id passed to getArticle to read the new article
            // back.
            towarProto = mApi.getArticle(status.getIdOrLength(), true);
            // A missing server copy returns null without recording an error, so the user sees the
            // failure dialog rather than an error message.
            if (towarProto == null)
                return null;

            try {
                // The article, its extra codes, its extra units and its prices are written in one
                // transaction. Any exception before setTransactionSuccessful rolls all of them
                // back. The count checks skip empty lists.
                mDb.beginTransaction();

                mTowarDao.Save(towarProto, mDb);
                if (towarProto.getWielokodyCount() != 0)
                    mWielokodyDao.insertCodes(towarProto.getWielokodyList(), towarProto.getWielokodyCount(), mDb, false);
                if (towarProto.getJmDodatkoweCount() != 0)
                    mExtraUomDao.Save(towarProto.getJmDodatkoweList(), towarProto.getJmDodatkoweCount(), mDb, false);
                mCenyDao.save(towarProto.getCeny(), mDb);

                mDb.setTransactionSuccessful();
            } catch (SQLException e) {
                throw new DaoException(e);
            } finally {
                if (mDb.inTransaction())
                    mDb.endTransaction();
            }

            // The result is rebuilt from the server's proto rather than from the prefilled
            // article, so it reflects what the server stored.
            towar = new Towar(towarProto);
        } catch (DaoException e) {
            mDaoException = e;
            return null;
        }

        return towar;
    }

    private Towar generatePrefilledArticle(String barcode, String name, SQLiteDatabase db) {
        // The rate id comes from the first entry of getStawki, so at least one rate must exist
        // locally.
        int stawkaId = ((StawkaVat) mStawkiDao.getStawki(db).get(0)).mId;
        int grupaId;
        // When no groups are stored, the group id falls back to 0.
        if (mGrupyDao.findAll(db).size() > 0)
            grupaId = ((GrupaTowarowa) mGrupyDao.findAll(db).get(0)).mId;
        else
            grupaId = 0;
        // mDefaultArticleName becomes the name, and the remaining constructor arguments are fixed
        // defaults.
        Towar towar = new Towar(0, barcode, barcode, name, stawkaId, "", "", "",
                "", grupaId, getDefaultUom(), 0, 0, false, 0, 0, 0, 1, "", "", 0, false, true);
        return towar;
    }

    /**
     * Picks the first stored unit found in this order: "szt.", "SZT.", "szt", "SZT". For example,
     * a list of "kg" and "SZT" yields "SZT", and a list with none of them still yields "szt".
     */
    private String getDefaultUom() {
        List<String> listUom = mUomDao.findAll(mDb);
        if (listUom.contains("szt."))
            return "szt.";
        else if (listUom.contains("SZT."))
            return "SZT.";
        else if (listUom.contains("szt"))
            return "szt";
        else if (listUom.contains("SZT"))
            return "SZT";
        else
            return "szt";
    }

    private Towar createArticleOffline(String eanToCreate) {
        Towar towar = null;

        try {
            // Offline, generating and saving share one transaction, so the reads of rates, groups
            // and units happen inside it too.
            mDb.beginTransaction();
            Towar newArticle = generatePrefilledArticle(eanToCreate, mDefaultArticleName, mDb);
            // towar is set only when Save returns true. Otherwise the task returns null and the
            // failure dialog is shown.
            if (mTowarDao.Save(newArticle, mDb, true))
                towar = newArticle;
            if (towar != null) {
                // Empty lists give the result non-null extra units and codes, where the offline
                // path of FindSnTask fills them from the DAOs.
                towar.mJednostkiDodatkowe = new ArrayList<>();
                towar.mKodyDodatkowe = new ArrayList<>();
            }
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            // The SQLException is recorded rather than rethrown, so onPostExecute shows its
            // message and skips the listener.
            mDaoException = new DaoException(e);
        } finally {
            if (mDb.inTransaction())
                mDb.endTransaction();
        }

        return towar;
    }


    @Override
    protected void onPostExecute(Towar towar) {
        if (mDaoException == null) {
            // The listener runs before the result dialog and receives null on failure.
            mListener.onArticleCreatedOnTheFly(towar);
            if (towar == null)
                DialogOk.show(mContext, mContext.getString(R.string.article), mContext.getString(R.string.failed_to_create_article_with_ean, mEanToCreate), null);
            else
                DialogOk.show(mContext, mContext.getString(R.string.article), mContext.getString(R.string.article_created_with_code, mEanToCreate), null);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
    }
}
