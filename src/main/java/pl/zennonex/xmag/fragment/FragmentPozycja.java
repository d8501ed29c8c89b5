/*
 * Builds and drives the editing screen for one document position, acting as the view half of a
 * presenter contract. onCreateView fills a vertical list with fields chosen by the document's
 * type, flags and settings. onResume copies the presenter's working position into those fields.
 * The confirm and save menu actions copy the fields back, validate them, and may run a background
 * balance or serial-number check before applying the change. Every view field starts as a detached
 * placeholder so the enable, read and write helpers can touch fields that this document did not
 * add.
 */
package pl.zennonex.xmag.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.asynctask.TaskVerifyPosition;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.JednostkaDodatkowa;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dialog.DialogDate;
import pl.zennonex.xmag.dialog.DialogYesNo;
import pl.zennonex.xmag.inputfilter.DecimalDigitsInputFilter;
import pl.zennonex.xmag.interfejsy.PositionContract;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.ViewUtil;

public class FragmentPozycja extends BaseFragment implements PositionContract.View {

	/**
	 * Set through setPresenter before the fragment is created; onCreateView and every later method
	 * read the article, document and positions from it.
	 */
	private PositionContract.Presenter mPresenter;

	private EditText mEtCena;
	private EditText mEtIloscSgt;
	private EditText mEtIloscSkan;
	private EditText mEtOpis;
	private TextView mEtEan;
	private TextView mEtSn;
	private TextView mEtNazwaPozycji;
	private Spinner mSpVat;
	private Spinner mSpJednostkaMiarySkan;
	private AutoCompleteTextView mTvJednostkaMiary;
	private TextView mPozycjaPole1;
	private DialogDate mDialogDate;
	/**
	 * Built in onCreateView; the price and quantity arrays stay null if creating the decimal
	 * filters throws NumberFormatException.
	 */
	private InputFilter[] mPriceFilter;
	private InputFilter[] mQuantityFilter;
	private InputFilter[] mPositionNameFilter;
	private InputFilter[] mBarcodeFilter;
	private TextView mTvPositionCounter;

	public FragmentPozycja() {
		// Installs an empty arguments bundle so the fragment can be recreated through its
		// no-argument constructor without a null arguments object.
		setArguments(new Bundle());
	}

	@Override
	public void setPresenter(PositionContract.Presenter presenter)
	{
		mPresenter = presenter;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

	/**
	 * Gives the fields that may not be added to the layout a detached placeholder view.
	 * disableEditingExceptQty, writeDataToView and readDataFromView can then call them without
	 * null checks. Fields actually added in onCreateView replace these placeholders.
	 */
	private void createDummyViews(){
		mEtIloscSgt = ViewUtil.getDummyEditText(getActivity());
		mEtIloscSkan = ViewUtil.getDummyEditText(getActivity());
		mEtCena = ViewUtil.getDummyEditText(getActivity());
		mSpVat = ViewUtil.getDummySpinner(getActivity());
		mSpJednostkaMiarySkan = ViewUtil.getDummySpinner(getActivity());
		mTvJednostkaMiary = ViewUtil.getDummyAutoCompleteTextView(getActivity());
		mEtSn = ViewUtil.getDummyEditText(getActivity());
		mEtEan = ViewUtil.getDummyEditText(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must run before any field is added, because the layout steps below only overwrite the
		// fields whose conditions hold.
		createDummyViews();
		mPositionNameFilter = new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_position_name))};
		mBarcodeFilter = new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_barcode))};
		mQuantityFilter = null;
		mPriceFilter = null;

        try {
			mQuantityFilter = new InputFilter[]{
					new DecimalDigitsInputFilter(
							getResources().getInteger(R.integer.length_quantity_integral),
							getResources().getInteger(R.integer.length_quantity_fractional))
			};

			// The price filter takes its integral length from the quantity setting and its
			// fractional length from the price setting.
			mPriceFilter = new InputFilter[]{
					new DecimalDigitsInputFilter(
							getResources().getInteger(R.integer.length_quantity_integral),
							getResources().getInteger(R.integer.length_price_fractional))
			};

        } catch (NumberFormatException ignored) {
        }

		View v = inflater.inflate(R.layout.fragment_pozycja, container, false);
		Towar article = mPresenter.getArticle();
		LinearLayout lvWlasciwosci = (LinearLayout) v.findViewById(R.id.LV_Wlasciwosci);
		PozycjaDokumentu position = mPresenter.getWorkingPosition();
		Dokument document = mPresenter.getDocument();

		// A working position with article id 0 is not tied to an article. Such a position gets a
		// free-text unit box and no EAN field, and its name stays editable in writeDataToView.
		boolean temporaryPosition = position.mIdTowaru == 0;

		mEtNazwaPozycji = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(R.string.name),
				mPositionNameFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);

		if (!temporaryPosition) {
			mEtEan = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(R.string.ean), mBarcodeFilter, true,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);
		}

		boolean enableSnFromPreferences = SettingsProvider.getBoolean(getActivity(), "pref_enable_serial_numbers", false);

		// The serial number field needs both the preference and support for the document type;
		// writeDataToView and readDataFromView repeat the same test.
		if (enableSnFromPreferences && DbContract.isSerialNumberSupportedForDocumentType(document.mTypDok)) {
			mEtSn = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(R.string.sn), mBarcodeFilter, true,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
					R.layout.item_editable_text);
		}

		mEtCena = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(R.string.price), mPriceFilter,
				true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_text);

		if (!temporaryPosition) {
			ArrayList<JednostkaDodatkowa> jednostkiMiary = new ArrayList<>();
			// The article's base unit goes first with a factor of 1.0, followed by its extra
			// units. readDataFromView copies the selected entry's factor into the position.
			jednostkiMiary.add(new JednostkaDodatkowa(0, 0, article.mJmPodst, 1.0));

			for (JednostkaDodatkowa jm : article.mJednostkiDodatkowe) {
				jednostkiMiary.add(jm);
			}

			// A completion document that is still editable gets a different label for the same
			// unit spinner.
			if (mPresenter.getDocument().mKompletacja && !mPresenter.getDocument().isReadOnly()) {
				mSpJednostkaMiarySkan = ViewUtil.addSpinner(getActivity(), inflater, lvWlasciwosci, getString(R.string.quantity_unit_local), jednostkiMiary);
			} else {
				mSpJednostkaMiarySkan = ViewUtil.addSpinner(getActivity(), inflater, lvWlasciwosci, getString(R.string.quantity_unit), jednostkiMiary);
			}
		} else {
			// For a position without an article, the unit is typed by hand, with suggestions drawn
			// from all units the presenter knows.
			mTvJednostkaMiary = ViewUtil.addAutoCompleteTextView(inflater, lvWlasciwosci,
					getString(R.string.quantity_unit));
			mTvJednostkaMiary.setAdapter(new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_dropdown_item_1line, mPresenter.getAllUnits()));
		}

		if (mPresenter.getDocument().mKompletacja) {

			// On completion documents this field shows the reference quantity and its unit;
			// writeDataToView fills it and disableEditingExceptQty locks it.
			int labelResourceId = mPresenter.getDocument().isReadOnly() ? R.string.quantity : R.string.quantity_reference;
			mEtIloscSgt = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(labelResourceId), new InputFilter[]{},
					true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_text);
		}

		// Read-only documents get no scanned quantity input, so mEtIloscSkan keeps its
		// placeholder.
		if (!mPresenter.getDocument().isReadOnly()) {
			mEtIloscSkan = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(R.string.quantity), mQuantityFilter,
					true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_text);
		}

		// For document type -25, neither the VAT spinner nor the extra position field is added.
		// writeDataToView and readDataFromView skip the VAT step for the same type.
		boolean hideVat = document.mTypDok == -25;
		if(!hideVat) {
			mSpVat = ViewUtil.addSpinner(getActivity(), inflater, lvWlasciwosci, getString(R.string.vat), mPresenter.getVatRates());

			addPositionExtraField1(inflater, lvWlasciwosci);
		}

		mTvPositionCounter = (TextView) v.findViewById(R.id.TV_PositionCounter);

		if (mPresenter.getDocument().isPackageDescriptionSupported()) {
			mEtOpis = ViewUtil.addEditableField(inflater, lvWlasciwosci, getString(R.string.description), new InputFilter[]{}, false,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.layout.item_editable_text);
		}

		// Read-only documents lock every field. Editable completion documents leave only the
		// scanned quantity and its unit open.
		if (mPresenter.getDocument().isReadOnly()) {
			disableEditingAllFields();
		} else {
			if (mPresenter.getDocument().mKompletacja) {
				disableEditingExceptQty();
			}
		}

		return v;
	}

	/**
	 * Adds the optional extra position field, choosing its input by data type: 1 uses the name
	 * length filter, 2 the price filter, 3 the quantity filter, and 4 a date field. Any other data
	 * type, or a null field definition, leaves mPozycjaPole1 null.
	 */
	private void addPositionExtraField1(LayoutInflater inflater, LinearLayout lvProperties) {
		DbContract.PoleDodatkowe posField = mPresenter.getExtraPositionField1();
		if (posField == null) {
			return;
		}

		switch (posField.mDataType) {
			case 1:
				mPozycjaPole1 = ViewUtil.addEditableField(inflater, lvProperties, posField.mName, mPositionNameFilter,
						true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);
				mPozycjaPole1.setEnabled(posField.mEditable);
				break;
			case 2:
				mPozycjaPole1 = ViewUtil.addEditableField(inflater, lvProperties, posField.mName, mPriceFilter,
						true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);
				mPozycjaPole1.setEnabled(posField.mEditable);
				break;
			case 3:
				mPozycjaPole1 = ViewUtil.addEditableField(inflater, lvProperties, posField.mName, mQuantityFilter,
						true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);
				mPozycjaPole1.setEnabled(posField.mEditable);
				break;
			case 4:
				// The date dialog writes the picked date back into the field as text, in the
				// format ConversionUtils produces.
				mDialogDate = new DialogDate(getActivity(), calendar ->
				{
					mPozycjaPole1.setText(ConversionUtils.getStringFromDate(calendar.getTime()));
				});

				mPozycjaPole1 = ViewUtil.addDateField(inflater, lvProperties, posField.mName, R.layout.item_date);
				mPozycjaPole1.setEnabled(posField.mEditable);

				if (posField.mEditable) {
					// Opens the dialog at the date already in the field. If that text does not
					// parse, for example when it is empty, the dialog opens at the current date.
					mPozycjaPole1.setOnClickListener(view ->
					{
						Date currentDate;
						try {
							currentDate = ConversionUtils.getDateFromString(mPozycjaPole1.getText().toString());
						} catch (ParseException ignored) {
							currentDate = Utilities.getCurrentDate();
						}
						mDialogDate.Show(posField.mName, currentDate);
					});
				}

				break;
		}
	}

	/**
	 * Locks the name, price, reference quantity, serial number, VAT, typed unit and EAN fields.
	 * Any of these that were not added are placeholders, so the call still works.
	 */
	private void disableEditingExceptQty(){
		mEtCena.setEnabled(false);
		mEtNazwaPozycji.setEnabled(false);
		mEtIloscSgt.setEnabled(false);
		mEtSn.setEnabled(false);
		mSpVat.setEnabled(false);
		mTvJednostkaMiary.setEnabled(false);
		mEtEan.setEnabled(false);
	}

    /**
     * Also locks the scanned quantity and the unit spinner, which disableEditingExceptQty leaves
     * open.
     */
    private void disableEditingAllFields(){
		disableEditingExceptQty();
		mEtIloscSkan.setEnabled(false);
		mSpJednostkaMiarySkan.setEnabled(false);
    }

	@Override
	public void onResume()
	{
		super.onResume();

		// Refills the fields from the working position on every resume, so what is shown follows
		// the presenter's current position.
		writeDataToView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_save:
			// A true return means the fields passed validation and no background check was needed,
			// so the save happens at once below. If a background check was started, the listener
			// decides: a missing serial number shows a toast, an exceeded balance asks the user
			// whether to continue, and anything else saves.
			boolean verifyResult = verifyPosition(positionVerifyResult -> {
				if (positionVerifyResult.containsKey("sn_doesnt_exists")) {
					showToast(getString(R.string.sn_doesnt_exist,
							positionVerifyResult.getString("sn_doesnt_exists")));
				} else if (positionVerifyResult.containsKey("balance")) {
					DialogYesNo yesnoDialog = new DialogYesNo(getActivity(), (dialog, which) ->
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
							mPresenter.save();
					});

					yesnoDialog.Show(getString(R.string.warning), "Ilość z pozycji przekracza stan magazynowy "+
							positionVerifyResult.getDouble("balance") + ". Czy kontynuować?", "Kontynuuj", "Popraw");
				} else {
					mPresenter.save();
				}
			});

			if (verifyResult) {
				mPresenter.save();
			}

			return true;
		case R.id.action_confirm:
			// Same flow as save, except success applies the change and returns to the position
			// list.
			verifyResult = verifyPosition(positionVerifyResult -> {
				if (positionVerifyResult.containsKey("sn_doesnt_exists")) {
					showToast("Numer seryjny "+ positionVerifyResult.getString("sn_doesnt_exists") +" nie istnieje!");
				} else if (positionVerifyResult.containsKey("balance")) {
					DialogYesNo yesnoDialog = new DialogYesNo(getActivity(), (dialog, which) ->
					{
						if (which == DialogInterface.BUTTON_POSITIVE) {
							mPresenter.applyChange();
							mPresenter.displayPositionList();
						}
					});

					yesnoDialog.Show(getString(R.string.warning), "Ilość z pozycji przekracza stan magazynowy "+
							positionVerifyResult.getDouble("balance") + ". Czy kontynuować?", "Kontynuuj", "Popraw");
				} else {
					mPresenter.applyChange();
					mPresenter.displayPositionList();
				}
			});

			if (verifyResult) {
				mPresenter.applyChange();
				mPresenter.displayPositionList();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true only when the fields are valid and no background check is needed. It returns
	 * false both when validation fails and when a TaskVerifyPosition has been started, and in the
	 * second case only the listener continues the action. It first copies the view into the
	 * working position, so the presenter's checks see the edited values.
	 */
	private boolean verifyPosition(TaskVerifyPosition.TaskPositionVerifierListener listener) {
		final PozycjaDokumentu currentPosition = mPresenter.getWorkingPosition();
		final PozycjaDokumentu originalPosition = mPresenter.getOriginalPosition();

		readDataFromView();

		// Pola nie sa spelnniaja minimalnych kryteriow
		if (!verifyViewFields()) {
			return false;
		}

		// Pola nie sa spelnniaja minimalnych kryteriow
		if (!mPresenter.verifyObjectFields()) {
			return false;
		}

		Dokument document = mPresenter.getDocument();

		// Balance is rechecked only for a position with an article and a non-zero scanned
		// quantity, and only if the quantity or factor changed or the position is temporary, and
		// the document type requires it. Example: scanned quantity 3 against an original of 2
		// triggers the check; 2 against 2 with the same factor does not.
		boolean verifyBalance = false;
		boolean verifySn = false;

		// Jesli zmienila sie ilosc zrodlowa
		verifyBalance = currentPosition.mIdTowaru != 0 && currentPosition.getIloscSkan() != 0 &&
				(
						currentPosition.getIloscSkan() != originalPosition.getIloscSkan() ||
								currentPosition.getPrzelicznikSkan() != originalPosition.getPrzelicznikSkan() ||
								mPresenter.isTemporaryPosition()
				)
				&&
				DbContract.isBalanceVerifiedForDocumentType(document.mTypDok);


		// A serial number is checked only when the preference is on, the number is not empty, it
		// differs from the original, and the document type requires it.
		boolean enableSnFromPreferences = SettingsProvider.getBoolean(getActivity(), "pref_enable_serial_numbers", false);
		verifySn = enableSnFromPreferences
				&&
				!Utilities.isTextFieldEmptyForSubiekt(currentPosition.mSerialNumber)
				&&
				!currentPosition.mSerialNumber.equals(originalPosition.mSerialNumber) &&
				DbContract.isSerialNuberVerifiedForDocumentType(document.mTypDok);

		// Jesli cos weryfikowac
		if (verifyBalance || verifySn) {
			TaskVerifyPosition TaskVerifyPosition = new TaskVerifyPosition(document, currentPosition,
					originalPosition, getActivity(), listener, verifyBalance, verifySn);

			TaskVerifyPosition.execute();

		} else {
			return true;
		}

		return false;
	}

	/**
	 * Counts all positions in the document, for the "n of m" label.
	 */
	private int getPositionsAmount()
	{
	    Dokument doc = mPresenter.getDocument();
	    return doc.GetPozycje().size();
    }

	/**
	 * Copies the presenter's working position into the fields. This runs from onResume, so it must
	 * cope with placeholders for fields that were not added.
	 */
	public void writeDataToView()
	{
		PozycjaDokumentu pozycja = mPresenter.getWorkingPosition();
		Dokument dokument = mPresenter.getDocument();

		mEtNazwaPozycji.setText(pozycja.mNazwa);
		// Only a position without an article, on an editable document, keeps its name editable.
		// This runs after onCreateView and can override the locks set there.
		mEtNazwaPozycji.setEnabled(pozycja.mIdTowaru == 0 && !dokument.isReadOnly());

		mEtCena.setText(ConversionUtils.priceToEditableString(pozycja.getCena()));

		if (pozycja.mIdTowaru != 0) {
			mEtEan.setText(pozycja.mEan);
			mEtEan.setEnabled(false);
		}

		boolean enableSnFromPreferences = SettingsProvider.getBoolean(getActivity(), "pref_enable_serial_numbers", false);
		if (enableSnFromPreferences && DbContract.isSerialNumberSupportedForDocumentType(dokument.mTypDok)) {
			mEtSn.setText(pozycja.mSerialNumber);
		}

		mEtIloscSkan.setText(ConversionUtils.quantityToString(pozycja.getIloscSkan()));

		// The index is zero-based, so the first of three positions is shown with the numbers 1 and
		// 3.
		mTvPositionCounter.setText(getString(R.string.position_n_from_m, mPresenter.getPositionIndex() + 1, getPositionsAmount()));

		// Ustawienie pozycji w spinnerze VAT
		if(dokument.mTypDok != -25)
		{
			int vatId = pozycja.mVatId;

			// A VAT id of 0 leaves the spinner on its default entry. An id that is not in the list
			// leaves it unchanged.
			if (vatId != 0)
			{
				for (int i = 0; i < mSpVat.getCount(); i++)
				{
					if (((StawkaVat) mSpVat.getAdapter().getItem(i)).mId == vatId)
					{
						mSpVat.setSelection(i);
						break;
					}
				}
			}
		}
		// Uzupelnienie podpowiadacza lub spinnera dla jednostki
		if(pozycja.mIdTowaru == 0) {
			mTvJednostkaMiary.setText(pozycja.mJmSkan);
		} else {
            setUnitSpinnerSelection(mSpJednostkaMiarySkan, pozycja.mJmSkan);
		}

        // Shows the reference quantity followed by the base unit name, for completion documents
        // only.
        if (mPresenter.getDocument().mKompletacja && pozycja.mIdTowaru != 0) {
			mEtIloscSgt.setText(ConversionUtils.quantityToString(pozycja.mIloscSgt) + " " + pozycja.mJm);
		}

		DbContract.PoleDodatkowe posField1 = mPresenter.getExtraPositionField1();

		if (posField1 != null && mPozycjaPole1 != null) {
			if (2 == posField1.mDataType || 3 == posField1.mDataType) {
				// For data types 2 and 3, any comma in the stored value is shown as a dot, to suit
				// the numeric filters.
				mPozycjaPole1.setText(pozycja.mPozycjaPole1.replace(',', '.'));
			} else {
				mPozycjaPole1.setText(pozycja.mPozycjaPole1);
			}
		}

		if (mEtOpis != null) {
			mEtOpis.setText(pozycja.mDescription);
		}
	}

	/**
	 * Selects the first adapter entry whose unit name equals the value. If nothing matches, the
	 * selection stays as it is.
	 */
	private void setUnitSpinnerSelection(Spinner spinner, String value)
    {
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String jmdName = ((JednostkaDodatkowa)adapter.getItem(i)).mNazwa;
			if (value.equals(jmdName)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Copies the fields back into the working position, mirroring writeDataToView. Empty price or
	 * quantity text leaves the stored number unchanged; otherwise, for example, "12.5" becomes
	 * 12.5 through Double.parseDouble.
	 */
	public void readDataFromView()
	{
		PozycjaDokumentu pozycja = mPresenter.getWorkingPosition();
		Dokument dokument = mPresenter.getDocument();

		// Pobranie zmienionych danych
		pozycja.mNazwa = mEtNazwaPozycji.getText().toString();
		if (pozycja.mIdTowaru != 0) {
			pozycja.mEan = mEtEan.getText().toString();
		}

		boolean enableSnFromPreferences = SettingsProvider.getBoolean(getActivity(), "pref_enable_serial_numbers", false);
		if (enableSnFromPreferences && DbContract.isSerialNumberSupportedForDocumentType(dokument.mTypDok)) {
			pozycja.mSerialNumber = mEtSn.getText().toString();
		}

		if(mEtCena.getText().length() > 0)
			pozycja.setCena(Double.parseDouble(mEtCena.getText().toString()));

		if(mEtIloscSkan.getText().length() > 0)
			pozycja.setIloscSkan(Double.parseDouble(mEtIloscSkan.getText().toString()));

		if(dokument.mTypDok != -25)
			pozycja.mVatId = ((StawkaVat) mSpVat.getSelectedItem()).mId;

		// Pozycja spoza bazy ma jednostke wpisana recznie, pozycja z towarem z bazy - wybrana ze spinnera jednostek dodatkowych
		if(pozycja.mIdTowaru == 0) {
			pozycja.mJmSkan = mTvJednostkaMiary.getText().toString();
			// A position without an article stores the typed unit as both its scanned unit and its
			// base unit.
			pozycja.mJm = pozycja.mJmSkan;
		} else {
			JednostkaDodatkowa j = (JednostkaDodatkowa)mSpJednostkaMiarySkan.getSelectedItem();
			pozycja.mJmSkan = j.mNazwa;
			// Taking the factor from the selected unit is what lets verifyPosition notice a change
			// of unit as well as of quantity.
			pozycja.setPrzelicznikSkan(j.mPrzelicznik);
		}

		DbContract.PoleDodatkowe posField1 = mPresenter.getExtraPositionField1();
		if (posField1 != null && mPozycjaPole1 != null) {
			// For data types 2 and 3, a comma is stored as a dot, so "1,5" is kept as "1.5".
			if (2 == posField1.mDataType || 3 == posField1.mDataType) {
				String pole1 = mPozycjaPole1.getText().toString();
				pozycja.mPozycjaPole1 = pole1.replace(',', '.');
			} else {
				pozycja.mPozycjaPole1 =  mPozycjaPole1.getText().toString();
			}
		}

		if (mEtOpis != null) {
			pozycja.mDescription = mEtOpis.getText().toString();
		}
	}

	/**
	 * Checks the raw field text before anything is parsed. A name is always required. Document
	 * types -2, -1, -9 and -16 also require price and quantity. Other types require a typed unit
	 * only for positions without an article. It marks the first failing field with an error and
	 * returns false.
	 */
	public boolean verifyViewFields()
	{
		if (Utilities.isTextFieldEmptyForSubiekt(mEtNazwaPozycji.getText().toString()))
		{
			mEtNazwaPozycji.setError(getString(R.string.err_empty_field));
			return false;
		}

		if (mPresenter.getDocument().mTypDok == -2 ||
			mPresenter.getDocument().mTypDok == -1 ||
			mPresenter.getDocument().mTypDok == -9 || 
			mPresenter.getDocument().mTypDok == -16) {		
			if (Utilities.isTextFieldEmptyForSubiekt(mEtCena.getText().toString()))
			{
				mEtCena.setError(getString(R.string.err_empty_field));
				return false;
			} 
			else if (Utilities.isTextFieldEmptyForSubiekt(mEtIloscSkan.getText().toString()))
			{
				mEtIloscSkan.setError(getString(R.string.err_empty_field));
				return false;
			}	
		}
	    else if(mPresenter.getWorkingPosition().mIdTowaru == 0 &&
				Utilities.isTextFieldEmptyForSubiekt(mTvJednostkaMiary.getText().toString())) {
			mTvJednostkaMiary.setError(getString(R.string.err_empty_field));
			return false;
		}
		
        return true;
	}

    /**
     * Adds the confirm menu, then always removes the save item if it is present. The confirm item
     * is also removed on read-only documents.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_action_confirm, menu);

        // Usunac przycisk zapisu
        {
            MenuItem menuSave = menu.findItem(R.id.action_save);
            if (menuSave != null)
                menu.removeItem(menuSave.getItemId());
        }

        // Usunac jesli bez mozliwosci zatwierdzenia
		{
			MenuItem menuConfirm = menu.findItem(R.id.action_confirm);
			if(menuConfirm != null && mPresenter.getDocument().isReadOnly())
				menu.removeItem(menuConfirm.getItemId());
		}
    }

    /**
     * A short toast on the hosting activity, used for the serial number result.
     */
    private void showToast(String message)
    {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
