/*
 * Binds one article row: symbol, name and EAN, up to four optional text fields and three prices,
 * each shown beside a label view, plus a 1-based ordinal number. Unlike the list holders here, it
 * implements no holder interface; its SetValues also takes the field visibility settings and the
 * article parameters that supply the field labels and price names. SetViews must run first on the
 * inflated row. Every branch sets visibility both ways, so a recycled row never keeps the previous
 * article's layout.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.ArticleListFields;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;

public class TowarViewHolder {
    
	private TextView mSymbol;
	private TextView mEan;
	private TextView mNazwa;
	private TextView mPole1;
	private TextView mPole2;
	private TextView mPole3;
    private TextView mPole4;
	private TextView mCena1;
	private TextView mCena2;
	private TextView mCena3;
	/**
	 * Views whose names start with mEt are labels paired with the value view of the same suffix,
	 * and each pair is shown or hidden together.
	 */
	private TextView mEtEan;
	private TextView mEtPole1;
	private TextView mEtPole2;
	private TextView mEtPole3;
	private TextView mEtPole4;
	private TextView mEtCena1;
	private TextView mEtCena2;
	private TextView mEtCena3;
	private TextView mLiczbaPorzadkowa;

    public void SetViews(View v) {

        mSymbol              = v.findViewById(R.id.LI_towar_symbol);
        mEan                 = v.findViewById(R.id.LI_towar_ean);
        mNazwa               = v.findViewById(R.id.LI_towar_nazwa);
        mPole1               = v.findViewById(R.id.LI_towar_pole1);
        mPole2               = v.findViewById(R.id.LI_towar_pole2);
        mPole3               = v.findViewById(R.id.LI_towar_pole3);
        mPole4               = v.findViewById(R.id.LI_towar_pole4);
        mCena1               = v.findViewById(R.id.LI_towar_cena1);
        mCena2               = v.findViewById(R.id.LI_towar_cena2);
        mCena3               = v.findViewById(R.id.LI_towar_cena3);
        mEtEan               = v.findViewById(R.id.LI_ET_towar_ean);
        mEtPole1             = v.findViewById(R.id.LI_ET_towar_pole1);
        mEtPole2             = v.findViewById(R.id.LI_ET_towar_pole2);
        mEtPole3             = v.findViewById(R.id.LI_ET_towar_pole3);
        mEtPole4             = v.findViewById(R.id.LI_ET_towar_pole4);
        mEtCena1             = v.findViewById(R.id.LI_ET_towar_cena1);
        mEtCena2             = v.findViewById(R.id.LI_ET_towar_cena2);
        mEtCena3             = v.findViewById(R.id.LI_ET_towar_cena3);
        mLiczbaPorzadkowa    = v.findViewById(R.id.LI_liczba_porzadkowa);
    }

    public void SetValues(int layoutId, Towar towar, int position, ArticleListFields fields, TowaryParametry towaryParametry) {

        // The EAN and its label appear only for a non-empty value; there is no setting that
        // controls them.
        if (!StringUtils.isValueNullOrEmpty(towar.mEan)) {
            mEan.setText(towar.mEan);
            mEtEan.setVisibility(View.VISIBLE);
            mEan.setVisibility(View.VISIBLE);
        }
        else {
            mEan.setVisibility(View.GONE);
            mEtEan.setVisibility(View.GONE);
        }

	    // A null symbol or name becomes an empty string so the recycled view loses its old text.
	    mSymbol.setText(towar.mSymbol == null ? "" : towar.mSymbol);
	    mNazwa.setText(towar.mNazwa != null ? towar.mNazwa : "");

        // A text field needs both its visibility setting and a non-empty value; its label is the
        // field's configured name followed by a colon.
        if (fields.mShowPole1 && !StringUtils.isValueNullOrEmpty(towar.mPole1)) {
            mPole1.setText(towar.mPole1);
            mPole1.setVisibility(View.VISIBLE);
            mEtPole1.setText(towaryParametry.getPole1().getName() + ":");
            mEtPole1.setVisibility(View.VISIBLE);
        }
        else {
            mPole1.setVisibility(View.GONE);
            mEtPole1.setVisibility(View.GONE);
        }

        if (fields.mShowPole2 && !StringUtils.isValueNullOrEmpty(towar.mPole2)) {
			mPole2.setText(towar.mPole2);
            mPole2.setVisibility(View.VISIBLE);
            mEtPole2.setText(towaryParametry.getPole2().getName() + ":");
            mEtPole2.setVisibility(View.VISIBLE);
        }
        else {
            mPole2.setVisibility(View.GONE);
            mEtPole2.setVisibility(View.GONE);
        }

        if (fields.mShowPole3 && !StringUtils.isValueNullOrEmpty(towar.mPole3)) {
			mPole3.setText(towar.mPole3);
            mPole3.setVisibility(View.VISIBLE);
            mEtPole3.setText(towaryParametry.getPole3().getName() + ":");
            mEtPole3.setVisibility(View.VISIBLE);
        }
        else {
            mPole3.setVisibility(View.GONE);
            mEtPole3.setVisibility(View.GONE);
        }

        if (fields.mShowPole4 && !StringUtils.isValueNullOrEmpty(towar.mPole4)) {
            mPole4.setText(towar.mPole4);
            mPole4.setVisibility(View.VISIBLE);
            mEtPole4.setText(towaryParametry.getPole4().getName() + ":");
            mEtPole4.setVisibility(View.VISIBLE);
        }
        else {
            mPole4.setVisibility(View.GONE);
            mEtPole4.setVisibility(View.GONE);
        }

        // Prices depend only on the setting, so a price is shown even when its value is zero or
        // unset; the label comes from the price name converted by DbSettingsProvider.
        if (fields.mShowCena1) {
            mCena1.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena1));
            mCena1.setVisibility(View.VISIBLE);
            mEtCena1.setText(DbSettingsProvider.convertPriceNameToUserFriendly(towaryParametry.getCena1()) + ":");
            mEtCena1.setVisibility(View.VISIBLE);
        }
        else {
            mCena1.setVisibility(View.GONE);
            mEtCena1.setVisibility(View.GONE);
        }

        if (fields.mShowCena2) {
			mCena2.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena2));
            mCena2.setVisibility(View.VISIBLE);
            mEtCena2.setText(DbSettingsProvider.convertPriceNameToUserFriendly(towaryParametry.getCena2()) + ":");
            mEtCena2.setVisibility(View.VISIBLE);
        }
        else {
            mCena2.setVisibility(View.GONE);
            mEtCena2.setVisibility(View.GONE);
        }

        if (fields.mShowCena3) {
			mCena3.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena3));
            mCena3.setVisibility(View.VISIBLE);
            mEtCena3.setText(DbSettingsProvider.convertPriceNameToUserFriendly(towaryParametry.getCena3()) + ":");
            mEtCena3.setVisibility(View.VISIBLE);
        }
        else {
            mCena3.setVisibility(View.GONE);
            mEtCena3.setVisibility(View.GONE);
        }

        // Displays the position counted from 1, so the first row shows "1".
        mLiczbaPorzadkowa.setText(String.valueOf((position + 1)));
    }
}
