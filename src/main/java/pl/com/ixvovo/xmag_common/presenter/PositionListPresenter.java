/*
 * Backs the document position list: it works out which columns to show from authorizations and
 * document type, sorts the document's positions in place by a chosen column, and hands settings,
 * database, package names and article-code checks to the view. The constructor binds itself to the
 * view through setPresenter, builds its DAOs over the given database and prebuilds one comparator
 * per sortable column. A sort runs sort, getComparator, Collections.sort on the document's
 * position list, renumbering of visible positions and refreshListView(-1). The additional-field
 * comparators pick a type-specific comparator on every comparison through
 * getConvertedTypeComparator.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DocumentTypesDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.model.DateComparator;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DoubleComparator;
import pl.com.ixvovo.xmag_common.model.IConvertedTypeComparator;
import pl.com.ixvovo.xmag_common.model.IntegerComparator;
import pl.com.ixvovo.xmag_common.model.PositionListFields;
import pl.com.ixvovo.xmag_common.model.StringComparator;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.presenter.PositionListContract.ColumnId;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class PositionListPresenter implements PositionListContract.Presenter {

    private SQLiteDatabase mDb;
    private PositionListContract.View mView;
    private PositionListContract.MainView mMainView;
    private DbSettingsProvider mDbSettingsProvider;
    /**
     * Source of the article properties that define the additional fields; get() is called again on
     * each additional-field comparison and each getArticleProperties call rather than being cached
     * here.
     */
    private TowaryParametryDao mTpDao;

    /**
     * Built once in the constructor and chosen by getComparator from a ColumnId value.
     */
    private Comparator<PozycjaDokumentu> mSymbolComparator;
    private Comparator<PozycjaDokumentu> mNameComparator;
    private Comparator<PozycjaDokumentu> mEanComparator;
    private Comparator<PozycjaDokumentu> mQuantityComparator;
    private Comparator<PozycjaDokumentu> mValueComparator;
    private Comparator<PozycjaDokumentu> mPriceComparator;
    private Comparator<PozycjaDokumentu> mField1Comparator;
    private Comparator<PozycjaDokumentu> mField2Comparator;
    private Comparator<PozycjaDokumentu> mField3Comparator;
    private Comparator<PozycjaDokumentu> mField4Comparator;
    private Comparator<PozycjaDokumentu> mPositionField1Comparator;

    private int mErpType;
    private Authorizations mAuth;
    private DocumentTypesDao mDocTypeDao;
    private final TowarDao mArticlesDao;
    private final ParametersDao mParamDao;
    private Executor mExecutor;

    /**
     * Shared by all presenters; getConvertedTypeComparator returns one of these for a recognised
     * field data type.
     */
    private static final IConvertedTypeComparator STRING_COMPARATOR = new StringComparator();
    private static final IConvertedTypeComparator DATE_COMPARATOR = new DateComparator();
    private static final IConvertedTypeComparator DOUBLE_COMPARATOR = new DoubleComparator();
    private static final IConvertedTypeComparator INTEGER_COMPARATOR = new IntegerComparator();

    public PositionListPresenter(PositionListContract.MainView mainView, PositionListContract.View view, DbSettingsProvider dbSettingsProvider, SQLiteDatabase db, int erpType, Authorizations auth, Executor executor) {
        mDocTypeDao = new DocumentTypesDao(db);
        mArticlesDao = new TowarDao();

        mExecutor = executor;

        mDb = db;
        mErpType = erpType;
        mDbSettingsProvider = dbSettingsProvider;

        mView = view;
        // setPresenter runs before mMainView, mTpDao, the comparators and mAuth are assigned, so a
        // view that calls back into the presenter from setPresenter would find them null.
        mView.setPresenter(this);

        mMainView = mainView;

        mTpDao = new TowaryParametryDao(mDb, mDbSettingsProvider);

        // Two nulls are equal, a null sorts before any symbol, and others compare
        // case-insensitively; symbols null, "b", "A" sort as null, "A", "b".
        mSymbolComparator = (p1, p2) -> {
            if (p1.mSymbol == null && p2.mSymbol == null) return 0;
            if (p2.mSymbol == null) return 1;
            if (p1.mSymbol == null) return -1;

            return p1.mSymbol.compareToIgnoreCase(p2.mSymbol);
        };

        // Same null-first, case-insensitive rule as the symbol column, applied to the name.
        mNameComparator = (p1, p2) -> {
            if (p1.mNazwa == null && p2.mNazwa == null) return 0;
            if (p2.mNazwa == null) return 1;
            if (p1.mNazwa == null) return -1;

            return p1.mNazwa.compareToIgnoreCase(p2.mNazwa);
        };

        // Same null-first, case-insensitive rule, applied to the EAN.
        mEanComparator = (p1, p2) -> {
            if (p1.mEan == null && p2.mEan == null) return 0;
            if (p2.mEan == null) return 1;
            if (p1.mEan == null) return -1;

            return p1.mEan.compareToIgnoreCase(p2.mEan);
        };

        // Quantity sorts on the scanned quantity, compared by value (2.0 and 2.000 are equal).
        mQuantityComparator = (p1, p2) -> p1.getIloscSkan().compareTo(p2.getIloscSkan());

        // No null guard here or for price: a null value or price on the first position of a pair
        // throws from compareTo during the sort.
        mValueComparator = (p1, p2) -> p1.getWartosc().compareTo(p2.getWartosc());

        mPriceComparator = (p1, p2) -> p1.getCena().compareTo(p2.getCena());

        // Nulls sort first as for text columns; non-null values go to the comparator matching the
        // data type configured for additional field 1, looked up again for every pair compared.
        mField1Comparator = (pozycjaDokumentu1, pozycjaDokumentu2) -> {
            if (pozycjaDokumentu1.mPole1 == null && pozycjaDokumentu2.mPole1 == null) return 0;
            if (pozycjaDokumentu2.mPole1 == null) return 1;
            if (pozycjaDokumentu1.mPole1 == null) return -1;

            return getConvertedTypeComparator(ColumnId.POLE1).compareToIgnoreCase(pozycjaDokumentu1.mPole1, pozycjaDokumentu2.mPole1);
        };

        mField2Comparator = (pozycjaDokumentu1, pozycjaDokumentu2) -> {
            if (pozycjaDokumentu1.mPole2 == null && pozycjaDokumentu2.mPole2 == null) return 0;
            if (pozycjaDokumentu2.mPole2 == null) return 1;
            if (pozycjaDokumentu1.mPole2 == null) return -1;

            return getConvertedTypeComparator(ColumnId.POLE2).compareToIgnoreCase(pozycjaDokumentu1.mPole2, pozycjaDokumentu2.mPole2);
        };

        mField3Comparator = (pozycjaDokumentu1, pozycjaDokumentu2) -> {
            if (pozycjaDokumentu1.mPole3 == null && pozycjaDokumentu2.mPole3 == null) return 0;
            if (pozycjaDokumentu2.mPole3 == null) return 1;
            if (pozycjaDokumentu1.mPole3 == null) return -1;

            return getConvertedTypeComparator(ColumnId.POLE3).compareToIgnoreCase(pozycjaDokumentu1.mPole3, pozycjaDokumentu2.mPole3);
        };

        mField4Comparator = (pozycjaDokumentu1, pozycjaDokumentu2) -> {
            if (pozycjaDokumentu1.mPole4 == null && pozycjaDokumentu2.mPole4 == null) return 0;
            if (pozycjaDokumentu2.mPole4 == null) return 1;
            if (pozycjaDokumentu1.mPole4 == null) return -1;

            return getConvertedTypeComparator(ColumnId.POLE4).compareToIgnoreCase(pozycjaDokumentu1.mPole4, pozycjaDokumentu2.mPole4);
        };

        // Uses the position-level field definition rather than an article field, with the same
        // null-first rule.
        mPositionField1Comparator = (pozycjaDokumentu1, pozycjaDokumentu2) -> {
            if (pozycjaDokumentu1.mPozycjaPole1 == null && pozycjaDokumentu2.mPozycjaPole1 == null) return 0;
            if (pozycjaDokumentu2.mPozycjaPole1 == null) return 1;
            if (pozycjaDokumentu1.mPozycjaPole1 == null) return -1;

            return getConvertedTypeComparator(ColumnId.POZ_POLE1).compareToIgnoreCase(pozycjaDokumentu1.mPozycjaPole1, pozycjaDokumentu2.mPozycjaPole1);
        };

        mAuth = auth;

        mParamDao = new ParametersDao();
    }

    /**
     * Maps the column to its field definition in the article properties, then maps that field's
     * data type to a shared comparator. For example, POLE3 with data type 4 yields
     * DATE_COMPARATOR. An unmatched column, or a field with no definition, falls through to a
     * plain string comparator.
     */
    private IConvertedTypeComparator getConvertedTypeComparator(int columnId) {
        TowaryParametry tp = mTpDao.get();
        PoleDodatkowe poleDodatkowe;

        switch (columnId) {
            case ColumnId.POLE1:
                poleDodatkowe = tp.getPole1();
                break;
            case ColumnId.POLE2:
                poleDodatkowe = tp.getPole2();
                break;
            case ColumnId.POLE3:
                poleDodatkowe = tp.getPole3();
                break;
            case ColumnId.POLE4:
                poleDodatkowe = tp.getPole4();
                break;
            case ColumnId.POZ_POLE1:
                poleDodatkowe = tp.getPozycjaPole1();
                break;
            default:
                poleDodatkowe = null;
                break;
        }

        // A null definition means the column is not one of the five additional fields or the field
        // is not defined, so no type lookup happens.
        if (poleDodatkowe != null) {
            // data type codes of the additional field: 2 and 3 numeric, 4 date, 5 integer
            switch (poleDodatkowe.getDataType()) {
                case 5:
                    return INTEGER_COMPARATOR;
                case 2:
                case 3:
                    return DOUBLE_COMPARATOR;
                case 4:
                    return DATE_COMPARATOR;
                default:
                    return STRING_COMPARATOR;
            }
        }

        return new StringComparator();
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    /**
     * Nothing to do on start; all state is set in the constructor.
     */
    @Override
    public void start() {

    }

    /**
     * Starts from the columns configured in settings for this document type, then narrows them by
     * authorization. On an inventory document without the availability right, gm quantity, stock,
     * reserved stock and position field 1 all end up false. On a non-inventory document without
     * that right, gm quantity stays true but stock and reserved stock are hidden.
     */
    @Override
    public PositionListFields getListFieldsToDisplay() {
        boolean isInventory = ErpConfig.isInventory(mErpType, mMainView.getDocument().mTypDok);
        PositionListFields f = mDbSettingsProvider.getPositionFieldsToDisplay(mTpDao, mAuth, mMainView.getDocument().mTypDok, mDocTypeDao);

        boolean canViewAvailability = mAuth.getDocumentTypeAuth(mMainView.getDocument().mTypDok).canViewAvailability();
        f.mGmQuantity = !isInventory || canViewAvailability;
        f.mStock = f.mStock && canViewAvailability;
        f.mReservedStock = f.mReservedStock && canViewAvailability;
        // Position field 1 is never shown on inventory documents, whatever the settings say.
        f.mShowPositionField1 = f.mShowPositionField1 && !isInventory;

        return f;
    }

    @Override
    public PositionListContract.View getView() {
        return mView;
    }

    /**
     * Collections.sort is stable, so positions that compare equal keep their previous relative
     * order. Renumbering must come after the sort so visible numbers follow the new order, and
     * completed positions are skipped in numbering only when pref_hide_completed_positions is set
     * (default false). An unknown fieldId changes nothing and returns false.
     */
    @Override
    public boolean sort(int fieldId) {
        Comparator<PozycjaDokumentu> comparator = getComparator(fieldId);
        if (comparator != null) {
            Collections.sort(mMainView.getDocument().GetPozycje(), comparator);
            mMainView.getDocument().computeVisiblePositionNumbers(mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));
            mView.refreshListView(-1);

            return true;
        }

        return false;
    }

    @Override
    public TowaryParametry getArticleProperties() {
        return mTpDao.get();
    }

    /**
     * DATA, REFERENCJA and any other id fall through to null, which sort reports as not sortable.
     */
    private Comparator<PozycjaDokumentu> getComparator(int fieldId) {
        switch (fieldId) {
            case ColumnId.SYMBOL:
                return mSymbolComparator;
            case ColumnId.NAZWA:
                return mNameComparator;
            case ColumnId.EAN:
                return mEanComparator;
            case ColumnId.ILOSC:
                return mQuantityComparator;
            case ColumnId.WARTOSC:
                return mValueComparator;
            case ColumnId.CENA:
                return mPriceComparator;
            case ColumnId.POLE1:
                return mField1Comparator;
            case ColumnId.POLE2:
                return mField2Comparator;
            case ColumnId.POLE3:
                return mField3Comparator;
            case ColumnId.POLE4:
                return mField4Comparator;
            case ColumnId.POZ_POLE1:
                return mPositionField1Comparator;
        }

        return null;
    }

    @Override
    public SQLiteDatabase getReadableDb() {
        return mDb;
    }

    @Override
    public DbSettingsProvider getDbSettings() {
        return mDbSettingsProvider;
    }

    @Override
    public int getErpType() {
        return mErpType;
    }

    /**
     * Recomputed on each call from the current document type, so it follows a document swapped in
     * by the main view.
     */
    @Override
    public boolean isInventory() {
        return ErpConfig.isInventory(mErpType, mMainView.getDocument().mTypDok);
    }

    @Override
    public Authorizations getAuthorizations() {
        return mAuth;
    }

    @Override
    public PositionListContract.MainView getMainView() {
        return mMainView;
    }

    @Override
    public boolean hasArticleCodes(int articleId) {
        return mArticlesDao.hasCodes(mDb, articleId);
    }

    /**
     * Reads three stored package names and keeps the non-empty ones in order 1, 2, 3. If only the
     * first and third are set, the result has two entries, first then third.
     */
    @Override
    public List<String> getPackages() {
        String packageName1 = mParamDao.getString(mDb, "package_name1");
        String packageName2 = mParamDao.getString(mDb, "package_name2");
        String packageName3 = mParamDao.getString(mDb, "package_name3");

        ArrayList<String> packageNames = new ArrayList<>();
        if (!packageName1.isEmpty()) {
            packageNames.add(packageName1);
        }
        if (!packageName2.isEmpty()) {
            packageNames.add(packageName2);
        }
        if (!packageName3.isEmpty()) {
            packageNames.add(packageName3);
        }

        return packageNames;
    }
}
