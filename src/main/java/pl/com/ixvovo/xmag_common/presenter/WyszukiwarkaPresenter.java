/*
 * Presenter for article search by barcode. The constructor loads the warehouse list from the
 * database and puts an entry with id 0 for all warehouses at the front. It also loads article
 * groups, the logged-in user's permissions and the set of fields to show, then registers itself
 * with the view as the last step. A scanned code becomes a BarcodeInfo that is shown at once and
 * looked up in a background task on the injected executor. If the lookup returns batches, the user
 * picks one in a dialog and a second task loads that article by id. Either way the result is
 * shown, kept as the current article, and an error sound plays when nothing was found.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.AuthorizationsDao;
import pl.com.ixvovo.xmag_common.dao.CechyDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.CechaTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.TowarCecha;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;
import pl.com.ixvovo.xmag_common.model.MessagePlayer;
import pl.com.ixvovo.xmag_common.model.QuantityCode;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByBarcodeTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByIdTask;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPositionBatchSplit;

public class WyszukiwarkaPresenter extends PrintArticle implements WyszukiwarkaContract.Presenter {

    private AppCompatActivity mContext;
    private ArrayList<Magazyn> mStocks;
    private CommonSettingsProvider mCommonSettingsProvider;
    private MessagePlayer mPlayer;
    private WyszukiwarkaContract.View mView;
    private WyszukiwarkaContract.MainView mMainView;
    private BarcodeInfo mBarcode;
    private Towar mCurrentArticle;
    private TowaryParametry mTowaryParametry;
    private CechyDao mCechyDao;
    private Podmiot mEntity;
    private BaseServerApi mApi;
    private ArrayList<GrupaTowarowa> mArticleGroups;
    private final Authorizations mAuthorizations;
    private Set<String> mSelectedFields;
    private DialogShownListener mDialogListener;
    private Executor mExecutor;
    private TowarDao mTowarDao;
    private StanyDao mStanyDao;

    public WyszukiwarkaPresenter(WyszukiwarkaContract.MainView mainView,
                                 WyszukiwarkaContract.View view,
                                 AppCompatActivity context,
                                 Podmiot podmiot,
                                 DbSettingsProvider dbSettings,
                                 CommonSettingsProvider commonSettings,
                                 BaseServerApi api,
                                 SQLiteDatabase db,
                                 TowaryParametry towaryParametry,
                                 MessagePlayer soundPlayer,
                                 DialogShownListener dialogShownListener,
                                 Executor executor,
                                 TowarDao towarDao) {
        // The base class keeps the database and the database settings; later code uses them as mDb
        // and mDbSettingsProvider.
        super(context, dbSettings, db, view);
        mExecutor = executor;
        mDialogListener = dialogShownListener;
        mPlayer = soundPlayer;
        mCommonSettingsProvider = commonSettings;
        mContext = context;
        mMainView = mainView;
        mView = view;
        MagazynDao stocksDao = new MagazynDao();
        // The DAO result is copied into a new list, so the entry for all warehouses can be
        // inserted at index 0 of this list.
        mStocks = new ArrayList<>(stocksDao.findAll(mDb));
        // The entry for all warehouses has id 0, so getStockById(0) returns it and a view can
        // offer it as its first choice.
        mStocks.add(0, new Magazyn(0, mContext.getString(R.string.all_stocks), mContext.getString(R.string.all_stocks)));
        mTowaryParametry = towaryParametry;
        mCechyDao = new CechyDao();
        mEntity = podmiot;
        mApi = api;
        GrupyDao gd = new GrupyDao();
        mArticleGroups = gd.findAll(mDb);
        AuthorizationsDao authorizationsDao = new AuthorizationsDao(mApi.getLogin().getErp(), mDb, mTowaryParametry, mDbSettingsProvider);
        // Permissions are resolved once, for the user and ERP of the API login, and are then held
        // for the life of the presenter.
        mAuthorizations = authorizationsDao.get(mApi.getLogin().getUzytkownik());
        mSelectedFields = new HashSet<>();
        // Reads a comma-separated list from the "price_checker_fields" setting, for example
        // "name,ean" gives {name, ean}; a name listed twice appears once in the set.
        mSelectedFields.addAll(Arrays.asList(dbSettings.getString("price_checker_fields", "name,symbol,ean,stock,reservation,price1,price2,price3,attributes,extra_field1,extra_field2,extra_field3,extra_field4").split(",")));
        mTowarDao=towarDao;
        mStanyDao=new StanyDao();
        // Registering last means the view only gets the presenter once every field is set.
        view.setPresenter(this);
    }

    @Override
    public String getCommaSeparatedProperties(Towar article) {
        // Joins the names of the article's attributes, each looked up by its id, with ", ", so
        // attributes Red and XL give "Red, XL".
        if (!article.mCechy.isEmpty()) {
            StringBuilder pf = new StringBuilder();
            for (TowarCecha tc : article.mCechy) {
                if (pf.length() > 0) {
                    pf.append(", ");
                }
                CechaTowaru ct = mCechyDao.findById(mDb, tc.getIdCechy());
                if (ct != null) {
                    pf.append(ct.getNazwa());
                }
            }
            return pf.toString();
        }
        // An article without attributes gives an empty string.
        return "";
    }

    @Override
    public void start() {
        // Until the next lookup finishes, getArticle returns null.
        mCurrentArticle = null;
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public Towar getArticle() {
        return mCurrentArticle;
    }

    @Override
    public WyszukiwarkaContract.MainView getMainView() {
        return mMainView;
    }

    @Override
    public ArrayList<Magazyn> getAvailableStocks() {
        return mStocks;
    }

    @Override
    public Magazyn getStockById(int id) {
        // Linear search over the loaded list; null when no warehouse has the id.
        for (Magazyn m : mStocks) {
            if (m.mId == id) {
                return m;
            }
        }
        return null;
    }

    @Override
    public TowaryParametry getTowaryParametry() {
        return mTowaryParametry;
    }

    @Override
    public int getDefaultStock() {
        // Asks the API for the current user on each call and returns that user's mMagazynSgt as
        // the default warehouse id.
        return mApi.getCurrentUser(mContext, mDb).mMagazynSgt;
    }

    @Override
    public void onReceiveBarcode(String barcode) {
        // The code is parsed with both settings providers and shown before the lookup starts, so
        // the user sees it while the search runs.
        BarcodeInfo prefix = new BarcodeInfo(barcode, mCommonSettingsProvider, mDbSettingsProvider);
        mView.displayBarcode(prefix);
        findArticle(prefix, mView.getSelectedStock());
    }

    @Override
    public boolean isSoundEnabled() {
        return mCommonSettingsProvider.getBoolean("pref_reader_sound_enabled",
                true);
    }

    @Override
    public boolean isVibrationEnabled() {
        return mCommonSettingsProvider.getBoolean("pref_vibrations_enabled",
                true);
    }

    @Override
    public void findArticle(BarcodeInfo barcodeInfo, int idStock) {
        // Lookup runs in the background with the article lookup fields from the database settings
        // and the given warehouse id.
        new FindArticleByBarcodeTask(barcodeInfo,
                mDbSettingsProvider.getArticleLookupFields(),
                true,
                idStock,
                mContext,
                (towar, prefix, wielokod, batches) -> {
                    // The result callback closes the progress dialog and shows the result even
                    // when it is null, which clears the display of the previous article.
                    mView.cancelProgressDialog();
                    mView.displayArticle(towar, prefix);
                    mCurrentArticle = towar;
                    if (towar == null) {
                        mPlayer.playError();
                    }
                },
                mDialogListener,
                mApi,
                mDb,
                mTowarDao,
                (batchList, prefix) -> {
                    // Called when the lookup returns batches: the user chooses one batch in a
                    // single-selection dialog.
                    DialogPositionBatchSplit ds = new DialogPositionBatchSplit();
                    ds.show(batchList, mContext, mContext.getLayoutInflater(), null, DialogPositionBatchSplit.DialogBatchSplitMode.SELECT_SINGLE, null, selectedBatch ->
                            new FindArticleByIdTask(mContext, (towar, prefix2, wielokod, batches2) -> {
                                mView.cancelProgressDialog();
                                mView.displayArticle(towar, prefix);
                                mCurrentArticle = towar;
                                if (towar == null) {
                                    mPlayer.playError();
                                }
                            }, selectedBatch.getArticleId(), idStock,getBarcodeConfig(), getQuantityCodeConfig(), mApi, mDb, barcodeInfo, mTowarDao, mStanyDao, null).executeOnExecutor(getTaskExecutor())
                    , null);
                },
                true).executeOnExecutor(getTaskExecutor());
    }

    @Override
    public void setBarcode(BarcodeInfo barcode) {
        // Only stores the value; findArticle takes its BarcodeInfo as an argument and does not
        // read this field.
        mBarcode = barcode;
    }

    @Override
    public BarcodeInfo getBarcode() {
        return mBarcode;
    }

    @Override
    public Podmiot getEntity() {
        return mEntity;
    }

    @Override
    public BarcodeInfo.BarcodeConfig getBarcodeConfig() {
        // The common settings provider itself serves as the barcode configuration.
        return mCommonSettingsProvider;
    }

    @Override
    public QuantityCode.QuantityCodeConfig getQuantityCodeConfig() {
        // The database settings provider itself serves as the quantity code configuration.
        return mDbSettingsProvider;
    }

    @Override
    public ArrayList<GrupaTowarowa> getArticleGroups() {
        return mArticleGroups;
    }

    @Override
    public Authorizations getAuthorizations() {
        return mAuthorizations;
    }

    @Override
    public Set<String> getSelectedFields() {
        // Returns the set this presenter holds, so changes made through it apply here too.
        return mSelectedFields;
    }

}
