/*
 * Implements the data side of the article list presenter over one SQLiteDatabase through a
 * TowarDao. Subclasses supply the selection callbacks, the add-button and EAN-assignment flags,
 * and the stock id. Counts and cursors are queried straight on the calling thread. The criterion
 * is stored as given and read back when the cursor is built, so getCursorForCriterion uses
 * whatever was set last, or null before any call. Article parameters are read once, when the
 * presenter is constructed.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.model.ArticleListFields;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;

public abstract class ArticleListPresenter implements ArticleListContract.Presenter {

    private DbSettingsProvider mDbSettingsProvider;
    private ArticleCriterion mArticleCriterion;
    private SQLiteDatabase mDb;
    private TowarDao mTowarDao;
    private Delegates.Supplier<TowaryParametry> mTpDao;
    private TowaryParametry mTp;
    private Authorizations mAuth;
    private final Executor mExecutor;

    public ArticleListPresenter(DbSettingsProvider dbSettings,
                                SQLiteDatabase db,
                                Delegates.Supplier<TowaryParametry> tpDao,
                                Executor taskExecutor, Authorizations auth) {
        mExecutor = taskExecutor;
        mDbSettingsProvider = dbSettings;
        mDb = db;
        // The DAO is created here rather than passed in, so every query in this class goes through
        // this instance and mDb.
        mTowarDao = new TowarDao();
        mTpDao = tpDao;
        // The supplier is called once, and getParameters keeps returning this snapshot, while
        // getFieldsToDisplay passes the supplier itself on.
        mTp = mTpDao.get();
        mAuth = auth;
    }


    @Override
    public int getAllArticlesCount() {
        return mTowarDao.getCount(mDb);
    }

    @Override
    public int getLocallyCreatedOrModifiedArticlesCount() {
        return mTowarDao.getLocallyCreatedOrModifiedArticlesCount(mDb);
    }

    @Override
    public int getLocallyCreatedArticlesCount() {
        return mTowarDao.getLocallyCreatedArticlesCount(mDb);
    }

    @Override
    public Cursor getCursorForCriterion() {
        // The flag is always false here, and the stock id comes from the subclass's
        // getStockIdForInventoryBalance.
        return mTowarDao.FindCursorByCriterions(getArticleCriterion(), false, getStockIdForInventoryBalance(), mDb);
    }

    @Override
    public ArticleCriterion getArticleCriterion() {
        return mArticleCriterion;
    }

    @Override
    public void setArticleCriterion(ArticleCriterion mArticleCriterion) {
        this.mArticleCriterion = mArticleCriterion;
    }

    @Override
    public ArticleListFields getFieldsToDisplay() {
        return mDbSettingsProvider.getFieldsToDisplay(mTpDao, mAuth);
    }

    @Override
    public DbSettingsProvider getDbSettings() {
        return mDbSettingsProvider;
    }

    @Override
    public TowaryParametry getParameters() {
        return mTp;
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public void start() {

    }
}
