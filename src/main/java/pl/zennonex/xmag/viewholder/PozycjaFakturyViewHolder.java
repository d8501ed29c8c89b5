/*
 * Binds one document position to a list row that shows price, value and VAT rate alongside name,
 * scanned quantity and ordinal number. SetViews looks up each TextView of the row once and keeps
 * it in a field. SetValues then fills those fields from a PozycjaDokumentu, so SetViews has to run
 * on a holder before SetValues, or the fields are still null. Which optional parts appear is
 * driven by the flags and titles in PositionListFields. Stock, symbol and EAN depend only on their
 * flag, while the four product fields and the position field also need a non-empty value on the
 * item.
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

public class PozycjaFakturyViewHolder implements PositionViewHolder {

	private TextView mNazwa;
	private TextView mIloscSkan;
	private TextView mCena;
	private TextView mLiczbaPorzadkowa;
	private TextView mSymbol;
	private TextView mEan;
	private TextView mWartosc;
	
	/**
	 * Caption views paired with mSymbol and mEan; each is shown or hidden together with its value
	 * view.
	 */
	private TextView mTitleSymbol;
	private TextView mTitleEan;
	
	private TextView mTitleStan;
	private TextView mStan; // stan magazynowy
	
	private TextView mStawkaVat;

	/**
	 * The mEt views are captions for the matching mPole values; their text is taken from the
	 * titles in PositionListFields, not from the layout.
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
	 * Resolves each row view by id; an id missing from the row layout leaves its field null, and
	 * SetValues would then fail on it.
	 */
	@Override
	public void SetViews(View row) {
		mNazwa              = (TextView) row.findViewById(R.id.LI_pozycja_nazwa);
		mIloscSkan          = (TextView) row.findViewById(R.id.LI_pozycja_ilosc_skan);
		mCena               = (TextView) row.findViewById(R.id.LI_pozycja_cena);
		mLiczbaPorzadkowa   = (TextView) row.findViewById(R.id.LI_liczba_porzadkowa);
		mStawkaVat          = (TextView) row.findViewById(R.id.LI_pozycja_stawka_vat);
		mWartosc            = (TextView) row.findViewById(R.id.LI_pozycja_wartosc);

		mTitleSymbol        = (TextView) row.findViewById(R.id.LI_ET_pozycja_symbol);
		mSymbol             = (TextView) row.findViewById(R.id.LI_pozycja_symbol);
		mTitleEan           = (TextView) row.findViewById(R.id.LI_ET_pozycja_ean);

		mTitleStan          = (TextView) row.findViewById(R.id.LI_title_stan_mag);
		mEan                = (TextView) row.findViewById(R.id.LI_pozycja_ean);
		mStan               = (TextView) row.findViewById(R.id.LI_pozycja_stan_mag);
		
		mPole1              = (TextView) row.findViewById(R.id.LI_towar_pole1);
		mPole2              = (TextView) row.findViewById(R.id.LI_towar_pole2);
		mPole3              = (TextView) row.findViewById(R.id.LI_towar_pole3);
		mPole4              = (TextView) row.findViewById(R.id.LI_towar_pole4);
		mPozycjaPole1             = (TextView) row.findViewById(R.id.LI_towar_pozycjapole1);
		
		mEtPole1              = (TextView) row.findViewById(R.id.LI_ET_towar_pole1);
		mEtPole2              = (TextView) row.findViewById(R.id.LI_ET_towar_pole2);
		mEtPole3              = (TextView) row.findViewById(R.id.LI_ET_towar_pole3);
		mEtPole4              = (TextView) row.findViewById(R.id.LI_ET_towar_pole4);
		mEtPozycjaPole1              = (TextView) row.findViewById(R.id.LI_ET_towar_pozycjapole1);
	}

	/**
	 * Each optional block sets visibility in both branches, so calling SetValues again on the same
	 * holder with another item or other flags leaves no view in the state a previous call gave it.
	 */
	@Override
	public void SetValues(int position, PozycjaDokumentu item, int positionNumber, PositionListFields positionListFields, StawkaVat stawkaVat) {
		if(positionListFields.mInventoryBalance){
			// A stock value equal to -Double.MIN_VALUE, the negative of the smallest positive
			// double, is shown as "?" instead of a number; any other value is formatted by
			// quantityToString, then a space and mJm are appended.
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

		mNazwa.setText(item.mNazwa);
		// The scanned quantity carries the scan unit mJmSkan, while the stock line above uses mJm.
		mIloscSkan.setText(ConversionUtils.quantityToString(item.getIloscSkan()) + " " + item.mJmSkan);
		mCena.setText(ConversionUtils.priceToEditableString(item.getCena()));
		mWartosc.setText(ConversionUtils.priceToEditableString(item.getWartosc()));
		// positionNumber is zero-based and the row shows it plus one, so 0 is displayed as "1".
		mLiczbaPorzadkowa.setText(String.valueOf(positionNumber+1));
		// When no VAT rate is passed, setText(null) leaves the view empty; otherwise mStawka is
		// formatted the same way as price and value.
		mStawkaVat.setText(stawkaVat == null ? null : ConversionUtils.priceToEditableString(stawkaVat.mStawka));

		// A product field appears only when its flag is on and Utilities.isValueNullOrEmpty
		// returns false for the item's value; otherwise value and caption are both set to GONE, so
		// an enabled but empty field takes no room in the row.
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
		
		// The position-level field follows the same rule but reads its flag and caption from the
		// position-field members of PositionListFields.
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
