/*
 * Abstract presenter that shows, validates, saves and deletes a single article, and leaves
 * onNewArticleCreated, onExistingArticleModified and onArticleDeleted to subclasses. The
 * constructor loads parameters, units, VAT rates and groups once from local DAOs and registers
 * itself with the view. setArticle must be called before the other methods, since they all read
 * mArticle. saveArticle sends the article to the server when networking is enabled and otherwise
 * writes it to SQLite in a transaction. On success both paths hide the progress dialog and call
 * the same subclass hooks.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.asynctask.TaskSendArticles;
import pl.zennonex.xmag.dao.sqlite.GrupyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiMiaryDao;
import pl.zennonex.xmag.dao.sqlite.StawkiVatDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.StatusTowaru;
import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.database.JednostkaDodatkowa;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.database.Wielokod;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.interfejsy.ArticleContract;
import pl.zennonex.xmag.interfejsy.ExtraUnitsContract;

public abstract class ArticlePresenter implements ArticleContract.Presenter, ExtraUnitsContract.Presenter {

    private Context mContext;
    private TowarDao mTowarDao;
    private JednostkiMiaryDao mJednostkiDao;
    private ArticleContract.View mView;
    private Towar mArticle;
    private boolean mIsArticleEditable;
    /**
     * Read once at construction; verifyObjectFields uses its eanNumeryczny flag to decide whether
     * the EAN must be digits only.
     */
    private SchematyProto.TowaryParametry mTowaryParametry;

    /**
     * These lookup lists are loaded once, and the getters return the same instances, so a caller's
     * changes are seen by every later caller.
     */
    private ArrayList<String> mUnits;
    private ArrayList<StawkaVat> mVatRates;
    private ArrayList<GrupaTowarowa> mGroups;

    public ArticlePresenter(Context context, ArticleContract.View view) {
        mContext = context;
        mTowarDao = new TowarDao(context);
        mJednostkiDao = new JednostkiMiaryDao(context);
        mView = view;
        final TowaryParametryDao parametersDao = new TowaryParametryDao(mContext);
        final StawkiVatDao vatDao = new StawkiVatDao(mContext);
        final GrupyDao grupyDao = new GrupyDao(mContext);

        // These reads run synchronously on the thread that constructs the presenter.
        mTowaryParametry = parametersDao.getParameters();
        mUnits = mJednostkiDao.findAll();
        mVatRates = vatDao.getStawki();
        mGroups = grupyDao.findAll();

        // Registration comes last, so any view callback already finds the lookup lists loaded.
        mView.setPresenter(this);
    }

    @Override
    public Towar getArticle() {
        return mArticle;
    }

    @Override
    public void setArticle(Towar article, boolean isArticleEditable) {
        mArticle = article;
        mIsArticleEditable = isArticleEditable;
    }

    @Override
    public void saveArticle() {
        if(SerwerGtConnection.isNetworkingEnabled()) {
            sendCurrentArticle();
        }else {
            saveArticleLocally();
        }
    }

    /**
     * Writes the article and marks the transaction successful before the hooks run. The commit
     * happens in the finally block only after the hook returns, and an SQLException rolls it back.
     * Emptiness is judged before Save, so an id of 0 on entry selects onNewArticleCreated.
     */
    private boolean saveArticleLocally() {

        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        try {
            db.beginTransaction();
            boolean isNewArticle = mArticle.mIdTowaru == 0;
            mTowarDao.Save(mArticle, db, true);
            mJednostkiDao.addIfNotExist(mArticle.mJmPodst);
            db.setTransactionSuccessful();
            mView.cancelProgressDialog();
            if (isNewArticle) {
                onNewArticleCreated(mArticle);
            } else {
                onExistingArticleModified();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            mView.showMessage(mContext.getString(R.string.database_write_error), ex.getMessage(), null);
            // The false result is ignored by saveArticle; the user sees only the error message.
            return false;
        } finally {
            // endTransaction is guarded, so it is skipped when beginTransaction itself failed.
            if (db.inTransaction()) db.endTransaction();
        }
        return true;
    }

    @Override
    public ArrayList<String> getArticleUnits() {
        final ArrayList<String> list = new ArrayList<String>();
        // Slot 0 stands for the base unit, so list index n maps to mJednostkiDodatkowe entry n
        // minus 1. For example, two extra units give a three-item list.
        list.add("[ jednostka podstawowa ]");

        for(JednostkaDodatkowa j : mArticle.mJednostkiDodatkowe) {
            list.add(j.mNazwa);
        }
        return list;
    }

    @Override
    public boolean deleteArticle() {
        boolean deleted = false;
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        try {
            db.beginTransaction();
            mTowarDao.delete(mArticle.mIdTowaru, db);
            // Cleared after deletion, so any further use needs a new setArticle call.
            mArticle = null;
            db.setTransactionSuccessful();
            deleted = true;
            mView.cancelProgressDialog();
        } catch (SQLException ex) {
            ex.printStackTrace();
            mView.showMessage(mContext.getString(R.string.database_error), ex.getMessage(), null);
            // On a database error the method returns false and onArticleDeleted is not called.
            return deleted;
        }
        finally {
            if (db.inTransaction()) db.endTransaction();
        }
        if(deleted) {
            // Unlike saving, this hook runs after the transaction has already ended.
            onArticleDeleted();
        }
        return deleted;
    }

    /**
     * Wraps the article in a one-element list for TaskSendArticles, and only status index 0 is
     * read back. The new-article flag is captured before sending, because a successful reply
     * overwrites mIdTowaru.
     */
    private void sendCurrentArticle() {
        final ArrayList<Towar> newTowaryList = new ArrayList<>(1);
        newTowaryList.add(0, mArticle);
        final boolean newArticle = mArticle.isArticleCreatedLocally();

        new TaskSendArticles(newTowaryList, mContext, new TaskSendArticles.TaskSendArticlesListener() {

            @Override
            public void onArticlesSendFinish(final List<StatusTowaru> statusTowaru) {
                if (statusTowaru.get(0).isSuccess()) {
                    // The id reported by the server replaces the local one, linking the article to
                    // its server record.
                    mArticle.mIdTowaru = statusTowaru.get(0).mStatus.idOrLength;
                    mView.cancelProgressDialog();
                    if(newArticle) {
                        onNewArticleCreated(mArticle);
                    }else {
                        onExistingArticleModified();
                    }
                }else {
                    // A rejection by the server shows the status description opis as the message
                    // text.
                    mView.showMessage(mContext.getString(R.string.article_send_failure),
                                      statusTowaru.get(0).mStatus.opis, null);
                }
            }

            @Override
            public void onArticlesSendFailed(final String title, final String message) {
                // Transport-level failure; the task supplies both the title and the message.
                mView.showMessage(title, message, null);
            }

        }).execute();
    }

    @Override
    public boolean isEditable() {
        return mIsArticleEditable;
    }

    @Override
    public boolean verifyObjectFields() {

        if (Utilities.isTextFieldEmptyForSubiekt(mArticle.mNazwa)) {
            mView.showMessage(mContext.getString(R.string.err_empty_article_name));
        } else if (Utilities.isTextFieldEmptyForSubiekt(mArticle.mSymbol)) {
            mView.showMessage("Podaj symbol towaru.");
        }else if(isMasterCodeListedOnExtraCodesList()) {
            mView.showMessage(mContext.getString(R.string.base_code_equal_to_extra_code));
        }else if(isBaseUnitListedOnExtraUnitList()) {
            mView.showMessage(mContext.getString(R.string.base_unit_equal_to_extra_unit));
        }else if(mTowaryParametry.eanNumeryczny) {
            if (!Utilities.isStringNumericOnly(mArticle.mEan)) {
                mView.showMessage(mContext.getString(R.string.error_ean_must_be_numeric_only));
            }else {
                return true;
            }
        }else {
            return true;
        }
        return false;
    }

    @Override
    public SchematyProto.TowaryParametry getArticleParams() {
        return mTowaryParametry;
    }

    @Override
    public ArrayList<String> getAllUnits() {
        return mUnits;
    }

    @Override
    public ArrayList<StawkaVat> getVatRates() {
        return mVatRates;
    }

    @Override
    public ArrayList<GrupaTowarowa> getGroups() {
        return mGroups;
    }

    /**
     * Exact, case-sensitive comparison of each extra unit name against the base unit.
     */
    private boolean isBaseUnitListedOnExtraUnitList() {
        for(JednostkaDodatkowa jednostka : mArticle.mJednostkiDodatkowe) {
            if(jednostka.mNazwa.equals(mArticle.mJmPodst)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any extra barcode equals the main EAN, which would make the two ambiguous.
     */
    private boolean isMasterCodeListedOnExtraCodesList() {
        for(Wielokod kod : mArticle.mKodyDodatkowe) {
            if(kod.mEanDod.equals(mArticle.mEan)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
    }
}
