/*
 * Binds one document position (PozycjaDokumentu) to the views of a list row. SetViews must run
 * first, on the inflated row, to cache every view; SetValues then fills them for each position it
 * is called with. Each label/value pair is shown or hidden from the flags in PositionListFields.
 * Stock, reservation, symbol and EAN are always hidden for single-use services, and the extra
 * fields are hidden when their value is empty. Every branch sets visibility both ways, so a reused
 * row never keeps the previous item's state.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.PositionListFields;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;

public class BasePositionViewHolder implements PositionViewHolder {
    protected TextView mNazwa;
    protected TextView mIloscSkan;
    protected TextView mCena;
    protected TextView mEan;
    protected TextView mSymbol;
    protected TextView mTitleSymbol;
    protected TextView mTitleEan;
    protected TextView mTitleStan;
    protected TextView mTitleRezerwacja;
    protected TextView mStan;
    protected TextView mRezerwacja;
    protected TextView mLiczbaPorzadkowa;
    protected TextView mPole1;
    protected TextView mPole2;
    protected TextView mPole3;
    protected TextView mPole4;
    protected TextView mPozycjaPole1;

    protected TextView mEtPole1;
    protected TextView mEtPole2;
    protected TextView mEtPole3;
    protected TextView mEtPole4;
    protected TextView mEtPozycjaPole1;
    protected ViewGroup mContainerCena;

    @Override
    public void SetViews(final View l) {
        mNazwa = (TextView) l.findViewById(R.id.LI_pozycja_nazwa);
        mIloscSkan = (TextView) l.findViewById(R.id.LI_pozycja_ilosc_skan);
        mCena = (TextView) l.findViewById(R.id.LI_pozycja_cena);
        mLiczbaPorzadkowa = (TextView) l.findViewById(R.id.LI_liczba_porzadkowa);
        mTitleSymbol = (TextView) l.findViewById(R.id.LI_ET_pozycja_symbol);
        mSymbol = (TextView) l.findViewById(R.id.LI_pozycja_symbol);
        mTitleEan = (TextView) l.findViewById(R.id.LI_ET_pozycja_ean);
        mTitleStan = (TextView) l.findViewById(R.id.LI_title_stan_mag);
        mTitleRezerwacja = (TextView) l.findViewById(R.id.LI_title_rezerwacja);
        mEan = (TextView) l.findViewById(R.id.LI_pozycja_ean);
        mStan = (TextView) l.findViewById(R.id.LI_pozycja_stan_mag);
        mRezerwacja = (TextView) l.findViewById(R.id.LI_pozycja_rezerwacja);
        mPole1 = (TextView) l.findViewById(R.id.LI_towar_pole1);
        mPole2 = (TextView) l.findViewById(R.id.LI_towar_pole2);
        mPole3 = (TextView) l.findViewById(R.id.LI_towar_pole3);
        mPole4 = (TextView) l.findViewById(R.id.LI_towar_pole4);
        mPozycjaPole1 = (TextView) l.findViewById(R.id.LI_towar_pozycjapole1);
        mEtPole1 = (TextView) l.findViewById(R.id.LI_ET_towar_pole1);
        mEtPole2 = (TextView) l.findViewById(R.id.LI_ET_towar_pole2);
        mEtPole3 = (TextView) l.findViewById(R.id.LI_ET_towar_pole3);
        mEtPole4 = (TextView) l.findViewById(R.id.LI_ET_towar_pole4);
        mEtPozycjaPole1 = (TextView) l.findViewById(R.id.LI_ET_towar_pozycjapole1);

        mContainerCena = (ViewGroup) l.findViewById(R.id.ll_price);
    }

    @Override
    public void SetValues(final int layout, final PozycjaDokumentu o, final int position, final PositionListFields viewVisibility, final StawkaVat vat) {
        if (viewVisibility.mStock && !o.isSingleUseService()) {
            // When the item carries no stock data, a "?" is shown instead of a number, so a
            // missing value is not mistaken for zero.
            if (!o.hasStock()) {
                mStan.setText("?");
            } else {
                StringBuilder builder = new StringBuilder();
                // Stock is always shown in the base unit first. A second unit is added only when
                // it differs from the base unit and is non-empty, and the scan unit takes
                // precedence over mJm. The stock is divided by that unit's conversion factor: with
                // a factor of 12, a stock of 24 appears as 24 base units / 2 scan units.
                builder.append(ConversionUtils.quantityToString(o.mStan)).append(" ").append(o.mJmPodst);
                if (!o.mJmPodst.equals(o.mJmSkan) && !o.mJmSkan.isEmpty())
                    builder.append(" / ").append(ConversionUtils.quantityToString(o.mStan / o.getPrzelicznikSkan().doubleValue())).append(" ").append(o.mJmSkan);
                else if (!o.mJmPodst.equals(o.mJm) && !o.mJm.isEmpty())
                    builder.append(" / ").append(ConversionUtils.quantityToString(o.mStan / o.getPrzelicznikSgt().doubleValue())).append(" ").append(o.mJm);
                mStan.setText(builder.toString());
            }

            // The value and its title are shown and hidden together, so a title never stands
            // without its value.
            mStan.setVisibility(View.VISIBLE);
            mTitleStan.setVisibility(View.VISIBLE);
        } else {
            mStan.setVisibility(View.GONE);
            mTitleStan.setVisibility(View.GONE);
        }

        // Uses the same logic as the stock block above: "?" when there is no stock data, otherwise
        // the base unit plus at most one converted unit.
        if (viewVisibility.mReservedStock && !o.isSingleUseService()) {
            if (!o.hasStock()) {
                mRezerwacja.setText("?");
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(ConversionUtils.quantityToString(o.mRezerwacja)).append(" ").append(o.mJmPodst);
                if (!o.mJmPodst.equals(o.mJmSkan) && !o.mJmSkan.isEmpty())
                    builder.append(" / ").append(ConversionUtils.quantityToString(o.mRezerwacja / o.getPrzelicznikSkan().doubleValue())).append(" ").append(o.mJmSkan);
                else if (!o.mJmPodst.equals(o.mJm) && !o.mJm.isEmpty())
                    builder.append(" / ").append(ConversionUtils.quantityToString(o.mRezerwacja / o.getPrzelicznikSgt().doubleValue())).append(" ").append(o.mJm);
                mRezerwacja.setText(builder.toString());
            }

            mRezerwacja.setVisibility(View.VISIBLE);
            mTitleRezerwacja.setVisibility(View.VISIBLE);
        } else {
            mRezerwacja.setVisibility(View.GONE);
            mTitleRezerwacja.setVisibility(View.GONE);
        }

        // Symbol and EAN need only their flag and a non-service item; unlike the extra fields,
        // they stay visible even when the value is empty.
        if (viewVisibility.mShowSymbol && !o.isSingleUseService()) {
            mSymbol.setText(o.mSymbol);
            mSymbol.setVisibility(View.VISIBLE);
            mTitleSymbol.setVisibility(View.VISIBLE);
        } else {
            mSymbol.setVisibility(View.GONE);
            mTitleSymbol.setVisibility(View.GONE);
        }

        if (viewVisibility.mShowEan && !o.isSingleUseService()) {
            mEan.setText(o.mEan);
            mEan.setVisibility(View.VISIBLE);
            mTitleEan.setVisibility(View.VISIBLE);
        } else {
            mEan.setVisibility(View.GONE);
            mTitleEan.setVisibility(View.GONE);
        }

        // The name, scanned quantity and price are always written. The price container's flag only
        // controls whether the price can be seen.
        mNazwa.setText(o.mNazwa);
        mIloscSkan.setText(ConversionUtils.quantityToString(o.getIloscSkan().doubleValue()) + " " + o.mJmSkan);
        mCena.setText(ConversionUtils.priceToEditableString(o.getCena().doubleValue()));
        mContainerCena.setVisibility(viewVisibility.mShowPrice ? View.VISIBLE : View.GONE);
        // The adapter position is zero-based and the displayed number is one-based, so position 0
        // shows "1".
        mLiczbaPorzadkowa.setText(String.valueOf(position + 1));
        // An extra field appears only when its flag is set and the item has a non-empty value. Its
        // caption comes from PositionListFields, not from the layout.
        if (viewVisibility.mShowField1 && !StringUtils.isValueNullOrEmpty(o.mPole1)) {
            mPole1.setText(o.mPole1);
            mPole1.setVisibility(View.VISIBLE);
            mEtPole1.setText(viewVisibility.mField1Title);
            mEtPole1.setVisibility(View.VISIBLE);
        } else {
            mPole1.setVisibility(View.GONE);
            mEtPole1.setVisibility(View.GONE);
        }

        if (viewVisibility.mShowField2 && !StringUtils.isValueNullOrEmpty(o.mPole2)) {
            mPole2.setText(o.mPole2);
            mPole2.setVisibility(View.VISIBLE);
            mEtPole2.setText(viewVisibility.mField2Title);
            mEtPole2.setVisibility(View.VISIBLE);
        } else {
            mPole2.setVisibility(View.GONE);
            mEtPole2.setVisibility(View.GONE);
        }

        if (viewVisibility.mShowField3 && !StringUtils.isValueNullOrEmpty(o.mPole3)) {
            mPole3.setText(o.mPole3);
            mPole3.setVisibility(View.VISIBLE);
            mEtPole3.setText(viewVisibility.mField3Title);
            mEtPole3.setVisibility(View.VISIBLE);
        } else {
            mPole3.setVisibility(View.GONE);
            mEtPole3.setVisibility(View.GONE);
        }

        if (viewVisibility.mShowField4 && !StringUtils.isValueNullOrEmpty(o.mPole4)) {
            mPole4.setText(o.mPole4);
            mPole4.setVisibility(View.VISIBLE);
            mEtPole4.setText(viewVisibility.mField4Title);
            mEtPole4.setVisibility(View.VISIBLE);
        } else {
            mPole4.setVisibility(View.GONE);
            mEtPole4.setVisibility(View.GONE);
        }

        // Applies the same rule as fields 1–4, but to the position-level field and its caption.
        if (viewVisibility.mShowPositionField1 && !StringUtils.isValueNullOrEmpty(o.mPozycjaPole1)) {
            mPozycjaPole1.setText(o.mPozycjaPole1);
            mPozycjaPole1.setVisibility(View.VISIBLE);
            mEtPozycjaPole1.setText(viewVisibility.mPositionField1Title);
            mEtPozycjaPole1.setVisibility(View.VISIBLE);
        } else {
            mPozycjaPole1.setVisibility(View.GONE);
            mEtPozycjaPole1.setVisibility(View.GONE);
        }
    }

}
