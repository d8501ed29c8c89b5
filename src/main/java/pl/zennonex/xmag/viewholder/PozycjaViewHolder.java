/*
 * Binds one document position to the basic list row: name, EAN, scanned quantity, value, price and
 * ordinal number, with optional stock, symbol, EAN and extra fields. SetViews stores the row's
 * TextViews, and SetValues fills them from a PozycjaDokumentu using PositionListFields flags and
 * titles, so SetViews has to be called on a holder before its first SetValues. The four product
 * fields and the position field are shown only when their flag is set and the item holds a
 * non-empty value.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.interfejsy.PositionViewHolder;
import pl.zennonex.xmag.prefs.PositionListFields;
import pl.zennonex.xmag.util.ConversionUtils;

public class PozycjaViewHolder implements PositionViewHolder {

	private TextView mNazwa;
	private TextView mEan;
	private TextView mCena;
	private TextView mWartosc;
	private TextView mLiczbaPorzadkowa;
	private TextView mIloscSkan;
	private TextView mSymbol;
	
	/**
	 * Caption views that are shown and hidden in step with mSymbol and mEan.
	 */
	private TextView mTitleSymbol;
	private TextView mTitleEan;
	
	private TextView mTitleStan;
	private TextView mStan; // stan magazynowy
	
	/**
	 * Captions for the extra fields; their text comes from PositionListFields at bind time.
	 */
	private TextView mEtPole1;
	private TextView mEtPole2;
	private TextView mEtPole3;
	private TextView mEtPole4;
	private TextView mEtPozycjaPole1;
	private TextView mPole1;
	private TextView mPole2;
	private TextView mPole3;
	private TextView mPole4;
	private TextView mPozycjaPole1;

	/**
	 * Each id must resolve to a TextView in the row layout; a missing id leaves a null field that
	 * SetValues would dereference.
	 */
	@Override
	public void SetViews(View row) {
		mEan                    = (TextView) row.findViewById(R.id.LI_pozycja_ean);
		mNazwa                  = (TextView) row.findViewById(R.id.LI_pozycja_nazwa);
		mIloscSkan              = (TextView) row.findViewById(R.id.LI_pozycja_ilosc_skan);
		mWartosc                = (TextView) row.findViewById(R.id.LI_pozycja_wartosc);
		mCena                   = (TextView) row.findViewById(R.id.LI_pozycja_cena);
		mLiczbaPorzadkowa       = (TextView) row.findViewById(R.id.LI_liczba_porzadkowa);

		mTitleSymbol            = (TextView) row.findViewById(R.id.LI_ET_pozycja_symbol);
		mSymbol                 = (TextView) row.findViewById(R.id.LI_pozycja_symbol);
		mTitleEan               = (TextView) row.findViewById(R.id.LI_ET_pozycja_ean);
		mTitleStan              = (TextView) row.findViewById(R.id.LI_title_stan_mag);
		mStan                   = (TextView) row.findViewById(R.id.LI_pozycja_stan_mag);
		
		mPole1              = (TextView) row.findViewById(R.id.LI_towar_pole1);
		mPole2              = (TextView) row.findViewById(R.id.LI_towar_pole2);
		mPole3              = (TextView) row.findViewById(R.id.LI_towar_pole3);
		mPole4              = (TextView) row.findViewById(R.id.LI_towar_pole4);
		mPozycjaPole1       = (TextView) row.findViewById(R.id.LI_towar_pozycjapole1);
		
		mEtPole1              = (TextView) row.findViewById(R.id.LI_ET_towar_pole1);
		mEtPole2              = (TextView) row.findViewById(R.id.LI_ET_towar_pole2);
		mEtPole3              = (TextView) row.findViewById(R.id.LI_ET_towar_pole3);
		mEtPole4              = (TextView) row.findViewById(R.id.LI_ET_towar_pole4);
		mEtPozycjaPole1              = (TextView) row.findViewById(R.id.LI_ET_towar_pozycjapole1);
	}

	/**
	 * Every optional block sets visibility on both branches, so binding another item to the same
	 * holder always reflects the current flags and values.
	 */
	@Override
	public void SetValues(int position, PozycjaDokumentu item, int positionNumber, PositionListFields positionListFields, StawkaVat stawkaVat) {
		// The EAN text is written for every item here; whether it is visible is decided by the
		// mShowEan block below.
		mEan.setText(item.mEan);
		mNazwa.setText(item.mNazwa);
		// The scanned quantity is followed by a space and the scan unit mJmSkan.
		mIloscSkan.setText(ConversionUtils.quantityToString(item.getIloscSkan()) + " " + item.mJmSkan);
		mWartosc.setText(ConversionUtils.priceToEditableString(item.getWartosc()));
		mCena.setText(ConversionUtils.priceToEditableString(item.getCena()));
		// positionNumber is zero-based; adding one makes the first row read "1".
		mLiczbaPorzadkowa.setText(String.valueOf(positionNumber+1));

		if(positionListFields.mInventoryBalance) {
			// A stock equal to -Double.MIN_VALUE is rendered as "?" plus the unit; every other
			// value is formatted by quantityToString before mJm is appended.
			mStan.setText((item.mStan == -Double.MIN_VALUE ? "?" : ConversionUtils.quantityToString(item.mStan)) + " " + item.mJm);
			mStan.setVisibility(View.VISIBLE);		
			mTitleStan.setVisibility(View.VISIBLE);
		}
		else{
			mStan.setVisibility(View.GONE);
			mTitleStan.setVisibility(View.GONE);
		}
		
		if(positionListFields.mShowSymbol) {
			mSymbol.setText(item.mSymbol);
			mSymbol.setVisibility(View.VISIBLE);		
			mTitleSymbol.setVisibility(View.VISIBLE);
		}
		else{
			mSymbol.setVisibility(View.GONE);
			mTitleSymbol.setVisibility(View.GONE);
		}
		
		if(positionListFields.mShowEan) {
			mEan.setText(item.mEan);
			mEan.setVisibility(View.VISIBLE);		
			mTitleEan.setVisibility(View.VISIBLE);
		}
		else{
			mEan.setVisibility(View.GONE);
			mTitleEan.setVisibility(View.GONE);
		}

		// An extra field is shown only when its flag is on and Utilities.isValueNullOrEmpty
		// returns false for the value; otherwise value and caption both become GONE, so no empty
		// caption remains.
		if( positionListFields.mShowField1 && false == Utilities.isValueNullOrEmpty(item.mPole1)){
			mPole1.setText(item.mPole1);
			mPole1.setVisibility(View.VISIBLE);
			mEtPole1.setText(positionListFields.mField1Title);
			mEtPole1.setVisibility(View.VISIBLE);
		}
		else{
			mPole1.setVisibility(View.GONE);
			mEtPole1.setVisibility(View.GONE);
		}
		
		if( positionListFields.mShowField2 && false == Utilities.isValueNullOrEmpty(item.mPole2)){
			mPole2.setText(item.mPole2);
			mPole2.setVisibility(View.VISIBLE);
			mEtPole2.setText(positionListFields.mField2Title);
			mEtPole2.setVisibility(View.VISIBLE);
		}
		else{
			mPole2.setVisibility(View.GONE);
			mEtPole2.setVisibility(View.GONE);
		}
		
		if( positionListFields.mShowField3 && false == Utilities.isValueNullOrEmpty(item.mPole3)){
			mPole3.setText(item.mPole3);
			mPole3.setVisibility(View.VISIBLE);
			mEtPole3.setText(positionListFields.mField3Title);
			mEtPole3.setVisibility(View.VISIBLE);
		}
		else{
			mPole3.setVisibility(View.GONE);
			mEtPole3.setVisibility(View.GONE);
		}
		
		if( positionListFields.mShowField4 && false == Utilities.isValueNullOrEmpty(item.mPole4)){
			mPole4.setText(item.mPole4);
			mPole4.setVisibility(View.VISIBLE);
			mEtPole4.setText(positionListFields.mField4Title);
			mEtPole4.setVisibility(View.VISIBLE);
		}
		else{
			mPole4.setVisibility(View.GONE);
			mEtPole4.setVisibility(View.GONE);
		}
		
		// Same rule for the position-level field, using its own flag and caption from
		// PositionListFields.
		if( positionListFields.mShowPositionField1 && false == Utilities.isValueNullOrEmpty(item.mPozycjaPole1)){
			mPozycjaPole1.setText(item.mPozycjaPole1);
			mPozycjaPole1.setVisibility(View.VISIBLE);
			mEtPozycjaPole1.setText(positionListFields.mPositionField1Title);
			mEtPozycjaPole1.setVisibility(View.VISIBLE);
		}
		else{
			mPozycjaPole1.setVisibility(View.GONE);
			mEtPozycjaPole1.setVisibility(View.GONE);
		}
	}
}
