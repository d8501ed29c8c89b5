/*
 * Fills one article list row from a Towar. SetViews looks up each value TextView and its caption
 * TextView once. SetValues then writes the Towar into them, showing or hiding each optional value
 * together with its caption. The ArticleListFields flags decide which extra fields and prices
 * appear, and the TowaryParametry message supplies the caption texts. SetViews has to run before
 * SetValues, since SetValues writes through the fields that SetViews assigns.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.prefs.ArticleListFields;
import pl.zennonex.xmag.util.ConversionUtils;

public class TowarViewHolder {
    /**
     * Each value view (mEan, mPole1 to mPole4, mCena1 to mCena3) pairs with an mEt caption view.
     * mNazwa, mStan and mLiczbaPorzadkowa have no caption, and SetValues never changes their
     * visibility.
     */
    private TextView mEan, mNazwa, mStan, mPole1, mPole2, mPole3, mPole4, mCena1, mCena2, mCena3, mEtEan, mEtPole1,
            mEtPole2, mEtPole3, mEtPole4, mEtCena1, mEtCena2, mEtCena3, mLiczbaPorzadkowa;

    public void SetViews(View pBaseView) {
        mEan = (TextView) pBaseView.findViewById(R.id.LI_towar_ean);
        mNazwa = (TextView) pBaseView.findViewById(R.id.LI_towar_nazwa);
        mStan = (TextView) pBaseView.findViewById(R.id.LI_towar_stan);
        mPole1 = (TextView) pBaseView.findViewById(R.id.LI_towar_pole1);
        mPole2 = (TextView) pBaseView.findViewById(R.id.LI_towar_pole2);
        mPole3 = (TextView) pBaseView.findViewById(R.id.LI_towar_pole3);
        mPole4 = (TextView) pBaseView.findViewById(R.id.LI_towar_pole4);
        mCena1 = (TextView) pBaseView.findViewById(R.id.LI_towar_cena1);
        mCena2 = (TextView) pBaseView.findViewById(R.id.LI_towar_cena2);
        mCena3 = (TextView) pBaseView.findViewById(R.id.LI_towar_cena3);

        mEtEan = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_ean);
        mEtPole1 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_pole1);
        mEtPole2 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_pole2);
        mEtPole3 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_pole3);
        mEtPole4 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_pole4);
        mEtCena1 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_cena1);
        mEtCena2 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_cena2);
        mEtCena3 = (TextView) pBaseView.findViewById(R.id.LI_ET_towar_cena3);

        mLiczbaPorzadkowa = (TextView) pBaseView.findViewById(R.id.LI_liczba_porzadkowa);
    }

    /**
     * Every optional field sets visibility in both branches. As a result, a view shown or hidden
     * for one Towar does not carry over when the same holder is filled again with another.
     */
    public void SetValues(int pPosition, Towar pValue, int pCount, ArticleListFields pPrefs,
                          SchematyProto.TowaryParametry pParametry) {
        // The EAN and its caption appear only for a non-empty mEan. On null or empty, both views
        // become GONE, and the previous text is left in mEan unseen.
        if (!Utilities.isValueNullOrEmpty(pValue.mEan)) {
            mEan.setText(pValue.mEan);
            mEtEan.setVisibility(View.VISIBLE);
            mEan.setVisibility(View.VISIBLE);
        } else {
            mEan.setVisibility(View.GONE);
            mEtEan.setVisibility(View.GONE);
        }
        mNazwa.setText(pValue.mNazwa == null ? "" : pValue.mNazwa);
        // Builds one string from the quantity formatted by ConversionUtils.quantityToString, a
        // space, and the unit mJmPodst.
        mStan.setText(ConversionUtils.quantityToString(pValue.mStan) + " " + pValue.mJmPodst);
        // An extra field needs both its preference flag and a non-empty value. Its caption is the
        // mName of the POLA_DODATKOWE_TOWARU entry chosen by pParametry.pole1, plus a colon, so
        // pole1 must be a valid index into that array. Fields 2 to 4 repeat this pattern.
        if (pPrefs.mShowPole1 && !Utilities.isValueNullOrEmpty(pValue.mPole1)) {
            mPole1.setText(pValue.mPole1);
            mPole1.setVisibility(View.VISIBLE);
            mEtPole1.setText(DbContract.POLA_DODATKOWE_TOWARU[pParametry.pole1].mName + ":");
            mEtPole1.setVisibility(View.VISIBLE);
        } else {
            mPole1.setVisibility(View.GONE);
            mEtPole1.setVisibility(View.GONE);
        }

        if (pPrefs.mShowPole2 && !Utilities.isValueNullOrEmpty(pValue.mPole2)) {
            mPole2.setText(pValue.mPole2);
            mPole2.setVisibility(View.VISIBLE);
            mEtPole2.setText(DbContract.POLA_DODATKOWE_TOWARU[pParametry.pole2].mName + ":");
            mEtPole2.setVisibility(View.VISIBLE);
        } else {
            mPole2.setVisibility(View.GONE);
            mEtPole2.setVisibility(View.GONE);
        }

        if (pPrefs.mShowPole3 && !Utilities.isValueNullOrEmpty(pValue.mPole3)) {
            mPole3.setText(pValue.mPole3);
            mPole3.setVisibility(View.VISIBLE);
            mEtPole3.setText(DbContract.POLA_DODATKOWE_TOWARU[pParametry.pole3].mName + ":");
            mEtPole3.setVisibility(View.VISIBLE);
        } else {
            mPole3.setVisibility(View.GONE);
            mEtPole3.setVisibility(View.GONE);
        }

        if (pPrefs.mShowPole4 && !Utilities.isValueNullOrEmpty(pValue.mPole4)) {
            mPole4.setText(pValue.mPole4);
            mPole4.setVisibility(View.VISIBLE);
            mEtPole4.setText(DbContract.POLA_DODATKOWE_TOWARU[pParametry.pole4].mName + ":");
            mEtPole4.setVisibility(View.VISIBLE);
        } else {
            mPole4.setVisibility(View.GONE);
            mEtPole4.setVisibility(View.GONE);
        }

        // A price depends only on its preference flag, not on its value, so a shown price appears
        // whatever the amount. The amount goes through ConversionUtils.priceToEditableString, and
        // the caption is pParametry.cena1 with a colon appended. Cena2 and Cena3 follow the same
        // rule.
        if (pPrefs.mShowCena1) {
            mCena1.setText(ConversionUtils.priceToEditableString(pValue.mCeny.mCena1));
            mCena1.setVisibility(View.VISIBLE);
            mEtCena1.setText(pParametry.cena1 + ":");
            mEtCena1.setVisibility(View.VISIBLE);
        } else {
            mCena1.setVisibility(View.GONE);
            mEtCena1.setVisibility(View.GONE);
        }

        if (pPrefs.mShowCena2) {
            mCena2.setText(ConversionUtils.priceToEditableString(pValue.mCeny.mCena2));
            mCena2.setVisibility(View.VISIBLE);
            mEtCena2.setText(pParametry.cena2 + ":");
            mEtCena2.setVisibility(View.VISIBLE);
        } else {
            mCena2.setVisibility(View.GONE);
            mEtCena2.setVisibility(View.GONE);
        }

        if (pPrefs.mShowCena3) {
            mCena3.setText(ConversionUtils.priceToEditableString(pValue.mCeny.mCena3));
            mCena3.setVisibility(View.VISIBLE);
            mEtCena3.setText(pParametry.cena3 + ":");
            mEtCena3.setVisibility(View.VISIBLE);
        } else {
            mCena3.setVisibility(View.GONE);
            mEtCena3.setVisibility(View.GONE);
        }

        // The ordinal is one-based and comes from pCount: pCount 0 shows "1" and pCount 4 shows
        // "5".
        mLiczbaPorzadkowa.setText(String.valueOf(pCount + 1));
    }
}
