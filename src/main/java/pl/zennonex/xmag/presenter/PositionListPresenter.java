/*
 * Sorts the positions of the document returned by getDocument() and decides which columns the
 * position list shows. The constructor registers itself with the view and builds one comparator
 * per sort id. sort looks up the comparator by id, sorts the document's position list in place and
 * asks the view to refresh. The extra-field comparators call getConvertedTypeComparator on every
 * comparison, and it reads the article parameters from TowaryParametryDao to choose string, number
 * or date ordering. getListFieldsToDisplay adjusts the stored column settings by document type and
 * by whether the document was created locally.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;

import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.interfejsy.PositionListContract;
import pl.zennonex.xmag.model.DateComparator;
import pl.zennonex.xmag.model.DoubleComparator;
import pl.zennonex.xmag.model.IConvertedTypeComparator;
import pl.zennonex.xmag.model.StringComparator;
import pl.zennonex.xmag.prefs.PositionListFields;
import pl.zennonex.xmag.prefs.SettingsProvider;

public abstract class PositionListPresenter implements PositionListContract.Presenter {

    private PositionListContract.View mView;
    private Context mContext;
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

    private TowaryParametryDao mTpDao;

    public PositionListPresenter(PositionListContract.View view, Context context) {
        mView = view;
        mContext = context;
        mView.setPresenter(this);
        mTpDao = new TowaryParametryDao(mContext);
        // Text comparators order null values before any non-null value and treat two nulls as
        // equal. Non-null values use String.compareTo, so the ordering is case-sensitive and by
        // character code.
        mSymbolComparator = (poz1, poz2) -> {
            if(poz1.mSymbol == null && poz2.mSymbol == null) return 0;
            if(poz2.mSymbol == null) return 1;
            if(poz1.mSymbol == null) return -1;
            return poz1.mSymbol.compareTo(poz2.mSymbol);
        };
        mNameComparator = (poz1, poz2) -> {
            if(poz1.mNazwa == null && poz2.mNazwa == null) return 0;
            if(poz2.mNazwa == null) return 1;
            if(poz1.mNazwa == null) return -1;
            return poz1.mNazwa.compareTo(poz2.mNazwa);
        };
        mEanComparator = (poz1, poz2) -> {
            if(poz1.mEan == null && poz2.mEan == null) return 0;
            if(poz2.mEan == null) return 1;
            if(poz1.mEan == null) return -1;
            return poz1.mEan.compareTo(poz2.mEan);
        };
        // Numeric columns use Double.compare on the getter values, so no null handling is needed
        // here.
        mQuantityComparator = (poz1, poz2) -> {
            return Double.compare(poz1.getIloscSkan(), poz2.getIloscSkan());
        };
        mValueComparator = (poz1, poz2) -> {
            return Double.compare(poz1.getWartosc(), poz2.getWartosc());
        };
        mPriceComparator = (poz1, poz2) -> {
            return Double.compare(poz1.getCena(), poz2.getCena());
        };
        // After the same null ordering as the text columns, the non-null values are compared by
        // the comparator chosen for code 800. That choice is fetched anew on each pair, so it
        // follows the current article parameters.
        mField1Comparator = (poz1, poz2) -> {
            if(poz1.mPole1 == null && poz2.mPole1 == null) return 0;
            if(poz2.mPole1 == null) return 1;
            if(poz1.mPole1 == null) return -1;
            return getConvertedTypeComparator(800).compareTo(poz1.mPole1, poz2.mPole1);
        };
        mField2Comparator = (poz1, poz2) -> {
            if(poz1.mPole2 == null && poz2.mPole2 == null) return 0;
            if(poz2.mPole2 == null) return 1;
            if(poz1.mPole2 == null) return -1;
            return getConvertedTypeComparator(801).compareTo(poz1.mPole2, poz2.mPole2);
        };
        mField3Comparator = (poz1, poz2) -> {
            if(poz1.mPole3 == null && poz2.mPole3 == null) return 0;
            if(poz2.mPole3 == null) return 1;
            if(poz1.mPole3 == null) return -1;
            return getConvertedTypeComparator(802).compareTo(poz1.mPole3, poz2.mPole3);
        };
        mField4Comparator = (poz1, poz2) -> {
            if(poz1.mPole4 == null && poz2.mPole4 == null) return 0;
            if(poz2.mPole4 == null) return 1;
            if(poz1.mPole4 == null) return -1;
            return getConvertedTypeComparator(803).compareTo(poz1.mPole4, poz2.mPole4);
        };
        mPositionField1Comparator = (poz1, poz2) -> {
            if(poz1.mPozycjaPole1 == null && poz2.mPozycjaPole1 == null) return 0;
            if(poz2.mPozycjaPole1 == null) return 1;
            if(poz1.mPozycjaPole1 == null) return -1;
            return getConvertedTypeComparator(1000).compareTo(poz1.mPozycjaPole1, poz2.mPozycjaPole1);
        };
    }

    /**
     * Maps a field code to an extra-field definition. Codes 800 to 803 use tp.pole1 to tp.pole4 as
     * indexes into POLA_DODATKOWE_TOWARU, and 1000 uses tp.pozycjaPole1 into
     * POLA_DODATKOWE_POZYCJI. An index of 0 or less, an index past the array end, or an unknown
     * code leaves pole null and falls back to string comparison. For example, if tp.pole2 is 3 and
     * entry 3 has mDataType 2, code 801 yields a DoubleComparator.
     */
    private IConvertedTypeComparator getConvertedTypeComparator(int field) {
        SchematyProto.TowaryParametry tp = mTpDao.getParameters();
        DbContract.PoleDodatkowe pole = null;
        switch(field) {
            case 800:
                if(tp.pole1 > 0 && tp.pole1 < DbContract.POLA_DODATKOWE_TOWARU.length)
                    pole = DbContract.POLA_DODATKOWE_TOWARU[tp.pole1];
                break;
            case 801:
                if(tp.pole2 > 0 && tp.pole2 < DbContract.POLA_DODATKOWE_TOWARU.length)
                    pole = DbContract.POLA_DODATKOWE_TOWARU[tp.pole2];
                break;
            case 802:
                if(tp.pole3 > 0 && tp.pole3 < DbContract.POLA_DODATKOWE_TOWARU.length)
                    pole = DbContract.POLA_DODATKOWE_TOWARU[tp.pole3];
                break;
            case 803:
                if(tp.pole4 > 0 && tp.pole4 < DbContract.POLA_DODATKOWE_TOWARU.length)
                    pole = DbContract.POLA_DODATKOWE_TOWARU[tp.pole4];
                break;
            case 1000:
                if(tp.pozycjaPole1 > 0 && tp.pozycjaPole1 < DbContract.POLA_DODATKOWE_POZYCJI.length)
                    pole = DbContract.POLA_DODATKOWE_POZYCJI[tp.pozycjaPole1];
                break;
        }
        if(pole != null) {
            // data type of the extra field decides how its values are compared
            switch(pole.mDataType) {
                case 1:
                    return new StringComparator();
                case 2:
                case 3:
                    return new DoubleComparator();
                case 4:
                    return new DateComparator();
            }
        }
        // Reached for a null pole or a data type other than 1 to 4, so string ordering is the
        // default.
        return new StringComparator();
    }

    @Override
    public PositionListFields getListFieldsToDisplay() {
        PositionListFields pf = SettingsProvider.getPositionFieldsToDisplay(mContext);
        boolean isInv = true;
        if(getDocument().mTypDok == -25) {
            isInv = SettingsProvider.getBoolean(mContext, "pref_show_inv_balance_in_inventory", true);
        }
        pf.mGmQuantity = isInv && !getDocument().isDocumentCreatedLocally();
        pf.mInventoryBalance = pf.mInventoryBalance && isInv;
        pf.mShowPositionField1 = pf.mShowPositionField1 && getDocument().mTypDok != -25;
        return pf;
    }

    @Override
    public PositionListContract.View getView() {
        return mView;
    }

    @Override
    public boolean sort(int sortById) {
        Comparator<PozycjaDokumentu> toCompare = getComparator(sortById);
        if(toCompare != null) {
            Collections.sort(getDocument().GetPozycje(), toCompare);
            mView.refreshListView(-1);
            return true;
        }
        return false;
    }

    @Override
    public SchematyProto.TowaryParametry getArticleProperties() {
        return mTpDao.getParameters();
    }

    /**
     * Shares the codes 800 to 803 and 1000 with getConvertedTypeComparator, so the two switches
     * must stay aligned when a field is added.
     */
    private Comparator<PozycjaDokumentu> getComparator(int sortById) {
        switch(sortById) {
            case 600:
                return mSymbolComparator;
            case 601:
                return mNameComparator;
            case 602:
                return mEanComparator;
            case 603:
                return mQuantityComparator;
            case 604:
                return mValueComparator;
            case 605:
                return mPriceComparator;
            case 800:
                return mField1Comparator;
            case 801:
                return mField2Comparator;
            case 802:
                return mField3Comparator;
            case 803:
                return mField4Comparator;
            case 1000:
                return mPositionField1Comparator;
        }
        return null;
    }

    @Override
    public void start() {

    }
}
