/*
 * Shows and edits one article (Towar) that the presenter owns; the fragment only copies values
 * between that object and its widgets. onActivityCreated builds all form rows into one container,
 * onResume fills them from the article, and onPause, the extra-codes button and the extra-units
 * button write them back. Saving runs from the menu or a field's confirm action: it validates,
 * then asks the presenter to check for conflicts and save. setPresenter must run before
 * onCreateView's listeners fire and before onActivityCreated. Price and extra-field rows exist
 * only when the article parameters define them, so their fields may stay null.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.content.Context;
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.EntryForm;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.presenter.ArticleContract;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.util.ViewUtil;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

/**
 * Acts as the article view in the ArticleContract pair: the presenter supplies data, permissions
 * and ERP-specific rules, and this class only renders them and collects input.
 */
public class FragmentTowar extends BaseEntryFormFragment implements EntryForm, ArticleContract.View {

	/**
	 * Set through setPresenter; almost every method dereferences it without a null check.
	 */
	private ArticleContract.Presenter mPresenter;

	private EditText mEtNazwaTowaru;
	private EditText mEtSymbolTowaru;
	private EditText mEtEan;
	/**
	 * Price fields stay null unless createViewEditable finds a non-empty price name for them, so
	 * every use is guarded.
	 */
	private EditText mEtCena1;
	private EditText mEtCena2;
	private EditText mEtCena3;
	/**
	 * Adapters hold StawkaVat and GrupaTowarowa objects for VAT and group; the three unit spinners
	 * hold strings.
	 */
	private Spinner mSpVat;
	private Spinner mSpGrupa;
	private Spinner mSpBaseUom;
	private Spinner mSpPurchaseUom;
	private Spinner mSpSalesUom;
	/**
	 * Extra text fields stay null unless the article parameters enable the matching field.
	 */
	private EditText mEtPole1;
	private EditText mEtPole2;
	private EditText mEtPole3;
	private EditText mEtPole4;
	/**
	 * Stock panel, added hidden and shown only by loadDataEditable when a warehouse name is known.
	 */
	private View mViewArticleStock;
	private ImageView mIvAddUnit;

	@Override
	public void setPresenter(ArticleContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_towar, container, false);

		Button extraCodes = (Button) fragmentView.findViewById(R.id.BT_Custom);
		extraCodes.setText(R.string.extra_codes);
		// In read-only mode the extra codes open at once. In edit mode the form is validated and
		// copied into the article first, so the next screen sees the current edits; if validation
		// fails, the error stays on the field and nothing opens.
		extraCodes.setOnClickListener(view -> {
			if (!mPresenter.isEditable()) {
				mPresenter.displayExtraCodes();
			} else {
				if (verifyViewFields()) {
					readDataFromView();
					mPresenter.displayExtraCodes();
				}
			}
		});

		// Same flow as extra codes, for additional units of measure.
		fragmentView.findViewById(R.id.BT_JmDod).setOnClickListener(view -> {
			if (!mPresenter.isEditable()) {
				mPresenter.displayExtraUnits();
			} else {
				if (verifyViewFields()) {
					readDataFromView();
					mPresenter.displayExtraUnits();
				}
			}
		});

		return fragmentView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Building the rows calls the presenter and resources, so it is skipped when the activity
		// is already closing.
		if (getActivity().isFinishing()) {
			return;
		}

		// widoki edycyjne
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Creates the fields that onResume's writeDataToView later fills; the fields are not
		// usable before this call.
		createViewEditable(getView(), inflater);

		if (!mPresenter.isEditable()) {
			disableEditing();
		}

		Authorizations auth = mPresenter.getAuthorizations();
		applyPrivileges(auth);
	}

	/**
	 * Touches only price fields that exist. The enabled state follows the edit privilege, while
	 * the view privilege was already applied when the field was created.
	 */
	private void applyPrivileges(Authorizations auth) {
		if (mEtCena1 != null) {
			mEtCena1.setEnabled(auth.canViewEditPrice1());
		}
		if (mEtCena2 != null) {
			mEtCena2.setEnabled(auth.canViewEditPrice2());
		}
		if (mEtCena3 != null) {
			mEtCena3.setEnabled(auth.canViewEditPrice3());
		}
	}

	/**
	 * Null name, symbol and EAN become empty strings so setText never receives null.
	 */
	private void loadDataEditable() {

		Towar towar = mPresenter.getArticle();

		final String ean = (towar.mEan == null ? "" : towar.mEan);

		mEtNazwaTowaru.setText((towar.mNazwa == null ? "" : towar.mNazwa));
		mEtSymbolTowaru.setText((towar.mSymbol == null ? "" : towar.mSymbol));
		mEtEan.setText(ean);

		if (mEtCena1 != null) {
			mEtCena1.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena1));
		}
		if (mEtCena2 != null) {
			mEtCena2.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena2));
		}
		if (mEtCena3 != null) {
			mEtCena3.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena3));
		}

		// A VAT id of 0 selects the first rate. Otherwise the adapter is scanned for a matching
		// id: with id 23 and items whose ids are 5, 8 and 23, index 2 is selected. If no id
		// matches, the selection stays as it was.
		if (towar.mIdVat != 0) {
			for (int i = 0; i < mSpVat.getCount(); ++i) {
				if (((StawkaVat)mSpVat.getAdapter().getItem(i)).mId == towar.mIdVat) {
					mSpVat.setSelection(i);
					break;
				}
			}
		} else if (mSpVat.getCount() > 0) {
			mSpVat.setSelection(0);
		}

		// Same id lookup as for VAT, against the group list.
		if (towar.mIdGrupy != 0) {
			for (int i = 0; i < mSpGrupa.getCount(); ++i) {
				if (((GrupaTowarowa)mSpGrupa.getAdapter().getItem(i)).mId == towar.mIdGrupy) {
					mSpGrupa.setSelection(i);
					break;
				}
			}
		} else if (mSpGrupa.getCount() > 0) {
			mSpGrupa.setSelection(0);
		}


		// Jm podstawowa
		if (towar.mIdTowaru != 0 || !towar.mJmPodst.isEmpty()) {
			// towar istniejący lub nowy towar ale z ustawioną jednostką
			// a więc ustaw tę jednostkę na liście
			// lub dodać nową jednostkę do listy, jeśli jej brakuje
			selectOrAddUnit(towar.mJmPodst, mSpBaseUom);
		} else {
			// nowy towar - zaznaczamy 'szt.', ewentualnie 'SZT.', 'szt', 'SZT'
			if (!selectUnit("szt.", mSpBaseUom)) {
				// The spellings are tried in order and the chain stops at the first one found. If
				// none is in the list, the spinner keeps its current selection.
				if (!selectUnit("SZT.",mSpBaseUom)) {
					if (!selectUnit("szt",mSpBaseUom)) {
						selectUnit("SZT",mSpBaseUom);
					}
				}
			}
		}

		// Index 0 is the fallback. selectUnit then overrides it only when mJmZak is non-empty and
		// present in the list.
		if (mSpPurchaseUom.getCount() > 0 ) {
			mSpPurchaseUom.setSelection(0); // default - jednostka podstawowa
		}
		selectUnit(towar.mJmZak, mSpPurchaseUom);

		if (mSpSalesUom.getCount() > 0 ) {
			mSpSalesUom.setSelection(0); // default - jednostka podstawowa
		}
		selectUnit(towar.mJmSprz, mSpSalesUom);

		// Extra field values are set as stored, without null-to-empty conversion.
		if (mEtPole1 != null) {
			mEtPole1.setText(towar.mPole1);
		}
		if (mEtPole2 != null) {
			mEtPole2.setText(towar.mPole2);
		}
		if (mEtPole3 != null) {
			mEtPole3.setText(towar.mPole3);
		}
		if (mEtPole4 != null) {
			mEtPole4.setText(towar.mPole4);
		}

		// The panel is hidden first so that a reload never leaves stale stock visible. It is shown
		// only for stock not taken from the local database, with a non-zero stock id and a
		// non-empty warehouse name.
		mViewArticleStock.setVisibility(View.GONE);
		if (towar.hasStock() && !towar.isStockFromLocalDb() && towar.getStockId() != 0) {
			String stockName = mPresenter.getStockName(towar.getStockId());
			if (stockName != null && !stockName.isEmpty()) {
				mViewArticleStock.setVisibility(View.VISIBLE);
				((TextView) mViewArticleStock.findViewById(R.id.tvWarehouseName)).setText(stockName);
				StringBuilder stockQuantityBuilder = new StringBuilder();
				stockQuantityBuilder.append(ConversionUtils.quantityToString(towar.getStock().doubleValue()));
				double reserved = towar.getReservedStock().doubleValue();
				// Reserved stock is appended only when its magnitude exceeds the ERP minimum, so
				// values within plus or minus that threshold count as zero and give just the
				// quantity text.
				if (reserved > PozycjaDokumentu.getMinErpValue() || reserved < -PozycjaDokumentu.getMinErpValue()) {
					stockQuantityBuilder.append(" (R: ");
					stockQuantityBuilder.append(ConversionUtils.quantityToString(reserved));
					stockQuantityBuilder.append(")");
				}
				((TextView) mViewArticleStock.findViewById(R.id.tvStockQty)).setText(stockQuantityBuilder.toString());
			}
		}
	}

	/**
	 * Rebuilds the base-unit adapter from the presenter's full unit list plus the new entry, then
	 * selects that entry as the last position. Purchase and sales spinners are not changed.
	 */
	private void addNewUnitToSpinner(String entry) {

		List<String> unitsList = new ArrayList<>(mPresenter.getAllUnits());
		unitsList.add(entry);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, unitsList);
		mSpBaseUom.setAdapter(dataAdapter);
		// auto-select new entry in the spinner
		mSpBaseUom.setSelection(mSpBaseUom.getAdapter().getCount() - 1);
	}

	/**
	 * Empty entries are ignored. A missing entry is always appended to the base-unit spinner,
	 * which is the only spinner its caller passes.
	 */
	private void selectOrAddUnit(String entry, Spinner spUnit) {
		if (!StringUtils.isTextFieldEmptyForSubiekt(entry)) {
			if (selectUnit(entry, spUnit) == false) {
				addNewUnitToSpinner(entry);
			}
		}
	}

	/**
	 * Matches an item's toString exactly and case-sensitively, and selects the first match. It
	 * returns false for empty input or no match, leaving the selection untouched.
	 */
	private boolean selectUnit(String unit, Spinner spUnit) {
		if (!StringUtils.isTextFieldEmptyForSubiekt(unit)) {
			for (int i = 0; i < spUnit.getCount(); ++i) {
				if (unit.equals(spUnit.getAdapter().getItem(i).toString())) {
					spUnit.setSelection(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Locks every field and hides the add-unit button; optional fields are null-checked because
	 * they may not exist.
	 */
	private void disableEditing() {

		if (mEtCena1 != null) {
			mEtCena1.setEnabled(false);
		}
		if (mEtCena2 != null) {
			mEtCena2.setEnabled(false);
		}
		if (mEtCena3 != null) {
			mEtCena3.setEnabled(false);
		}
		mSpVat.setEnabled(false);
		mSpVat.setEnabled(false);
		mSpGrupa.setEnabled(false);
		mSpBaseUom.setEnabled(false);
		mSpPurchaseUom.setEnabled(false);
		mSpSalesUom.setEnabled(false);
		mIvAddUnit.setVisibility(View.GONE);
		mEtNazwaTowaru.setEnabled(false);
		mEtEan.setEnabled(false);
		mEtSymbolTowaru.setEnabled(false);

		if (mEtPole1 != null) {
			mEtPole1.setEnabled(false);
		}
		if (mEtPole2 != null) {
			mEtPole2.setEnabled(false);
		}
		if (mEtPole3 != null) {
			mEtPole3.setEnabled(false);
		}
		if (mEtPole4 != null) {
			mEtPole4.setEnabled(false);
		}
	}

	/**
	 * Rows are added in display order: name, symbol, EAN, unit spinners, VAT, group, extra fields,
	 * prices, stock panel. Every editable field's confirm action runs confirmChanges.
	 */
	private void createViewEditable(View view, LayoutInflater inflater) {

		TextView articleScreenStatus = (TextView)view.findViewById(R.id.TV_Status);
		articleScreenStatus.setText(mPresenter.isEditable() ? R.string.article_modification : R.string.article_preview);

		LinearLayout wlasciwosci = (LinearLayout) view.findViewById(R.id.LV_Wlasciwosci);
		InputFilter[] priceInputFilters;
		// The integer digit count for prices reuses the quantity integral length. If reading it
		// throws NumberFormatException, the price fields get no digit filter at all.
		try {
			int priceIntDigitsAmount = getResources().getInteger(R.integer.length_quantity_integral);
			int priceFractionDigitsAmount = getResources().getInteger(R.integer.length_price_fractional);
			priceInputFilters = new InputFilter[1];
			priceInputFilters[0] = new DecimalDigitsInputFilter(priceIntDigitsAmount, priceFractionDigitsAmount);
		} catch (NumberFormatException e) {
			priceInputFilters = null;
		}
		InputFilter[] articleNameFilter = new InputFilter[1];
		// Maximum name length depends on the ERP type of the current entity.
		articleNameFilter[0] = new InputFilter.LengthFilter(ErpConfig.getArticleNameLength(mPresenter.getEntity().getErpType()));

		int barcodeLength = getResources().getInteger(R.integer.length_barcode);
		InputFilter[] eanFilters = new InputFilter[1];
		eanFilters[0] = new InputFilter.LengthFilter(barcodeLength);

		// Symbols are capped to the ERP's symbol length, and AllCaps upper-cases them as they are
		// typed.
		InputFilter[] articleSymbolsFilter = new InputFilter[2];
		articleSymbolsFilter[0] = new InputFilter.LengthFilter(
				ErpConfig.getArticleSymbolLength(mPresenter.getEntity().getErpType())
		);
		articleSymbolsFilter[1] = new InputFilter.AllCaps();

		int articleExtraFieldMaxLength = getResources().getInteger(R.integer.length_article_extra_field_value);
		InputFilter[] articleExtraFieldFilter = new InputFilter[1];
		articleExtraFieldFilter[0] = new InputFilter.LengthFilter(articleExtraFieldMaxLength);

		mEtNazwaTowaru = ViewUtil.addEditableField(inflater,wlasciwosci, this.getString(R.string.name), articleNameFilter, true,
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text, 0, null, this::confirmChanges);

		mEtSymbolTowaru = ViewUtil.addEditableField(inflater,wlasciwosci, this.getString(R.string.symbol), articleSymbolsFilter, true,
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text, 0, null, this::confirmChanges);

		mEtEan = ViewUtil.addEditableField(inflater,wlasciwosci, this.getString(R.string.ean), eanFilters, true,
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text, 0, null, this::confirmChanges);

		addEditableUnitSpinner(getActivity(), inflater, wlasciwosci);

		mSpVat = ViewUtil.addSpinner(getActivity(), inflater, wlasciwosci, this.getString(R.string.vat),
				mPresenter.getVatRates());

		mSpGrupa = ViewUtil.addSpinner(getActivity(), inflater, wlasciwosci, this.getString(R.string.article_group),
				mPresenter.getGroups());

		TowaryParametry params = mPresenter.getArticleParams();

		// Each extra field is labelled with its configured name plus a colon and starts enabled
		// only if its parameter says it is editable.
		if (params.hasExtraField1()) {
			mEtPole1 = ViewUtil.addEditableField(inflater,wlasciwosci, params.getPole1().getName() + ":", articleExtraFieldFilter, true,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field,
					0, null, this::confirmChanges);
			mEtPole1.setEnabled(params.getPole1().isEditable());
		}
		if (params.hasExtraField2()) {
			mEtPole2 = ViewUtil.addEditableField(inflater,wlasciwosci, params.getPole2().getName() + ":", articleExtraFieldFilter, true,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field,
					0, null, this::confirmChanges);
			mEtPole2.setEnabled(params.getPole2().isEditable());
		}
		if (params.hasExtraField3()) {
			mEtPole3 = ViewUtil.addEditableField(inflater,wlasciwosci, params.getPole3().getName() + ":", articleExtraFieldFilter, true,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field,
					0, null, this::confirmChanges);
			mEtPole3.setEnabled(params.getPole3().isEditable());
		}
		if (params.hasExtraField4()) {
			mEtPole4 = ViewUtil.addEditableField(inflater,wlasciwosci, params.getPole4().getName() + ":", articleExtraFieldFilter, true,
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field,
					0, null, this::confirmChanges);
			mEtPole4.setEnabled(params.getPole4().isEditable());
		}

		Authorizations auth = mPresenter.getAuthorizations();

		// A price row exists only when its price name is non-empty; the label is the user-friendly
		// form of that name.
		if (!params.getCena1().isEmpty()) {
			String price1Name = DbSettingsProvider.convertPriceNameToUserFriendly(params.getCena1());
			mEtCena1 = ViewUtil.addEditableField(inflater,wlasciwosci, price1Name + ":", priceInputFilters, true,
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_extra_field,
					0, null, !auth.canViewPrice1(), this::confirmChanges);
		}

		if (!params.getCena2().isEmpty()) {
			String price2Name = DbSettingsProvider.convertPriceNameToUserFriendly(params.getCena2());
			mEtCena2 = ViewUtil.addEditableField(inflater,wlasciwosci, price2Name + ":", priceInputFilters, true,
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_extra_field,
					0, null, !auth.canViewPrice2(), this::confirmChanges);
		}

		if (!params.getCena3().isEmpty()) {
			String price3Name = DbSettingsProvider.convertPriceNameToUserFriendly(params.getCena3());
			mEtCena3 = ViewUtil.addEditableField(inflater,wlasciwosci, price3Name + ":", priceInputFilters, true,
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_extra_field,
					0, null, !auth.canViewPrice3(), this::confirmChanges);
		}

		addStockView(inflater, wlasciwosci);
	}

	/**
	 * The base-unit spinner lists all units and has the add button. Sales and purchase spinners
	 * list the article units and are always created, so they are never null, but they are shown
	 * only when the entity supports separate sales and purchase units.
	 */
	private void addEditableUnitSpinner(Context context, LayoutInflater inflater, LinearLayout layout) {

		View view = inflater.inflate(R.layout.item_titled_spinner_with_button, null);
		mSpBaseUom = view.findViewById(R.id.sp_uom);
		ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<>(context,
				R.layout.simple_spinner_item, mPresenter.getAllUnits());
		mSpBaseUom.setAdapter(spinnerAdapter1);
		mIvAddUnit = view.findViewById(R.id.IV_AddUnit);
		mIvAddUnit.setOnClickListener(v -> showQuantityUnitDialog());


		layout.addView(view);

		view = inflater.inflate(R.layout.item_titled_spinner, null);
		mSpSalesUom = view.findViewById(R.id.SP_WartoscWlasciwosci);
		ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(context, R.layout.simple_spinner_item,
				mPresenter.getArticleUnits());
		mSpSalesUom.setAdapter(spinnerAdapter2);
		TextView tvName = view.findViewById(R.id.TV_NazwaWlasciwosci);
		tvName.setText(R.string.sales_uom);

		View view2 = inflater.inflate(R.layout.item_titled_spinner, null);
		mSpPurchaseUom = view2.findViewById(R.id.SP_WartoscWlasciwosci);
		ArrayAdapter<String> spinnerAdapter3 = new ArrayAdapter<>(context, R.layout.simple_spinner_item,
				mPresenter.getArticleUnits());
		mSpPurchaseUom.setAdapter(spinnerAdapter3);
		TextView tvName2 = view2.findViewById(R.id.TV_NazwaWlasciwosci);
		tvName2.setText(R.string.purchase_uom);

		// When the rows are not shown, readDataFromView still reads these spinners and then blanks
		// their values.
		if (mPresenter.getEntity().supportsArticleSalesAndPurchaseUom()) {
			layout.addView(view);
			layout.addView(view2);
		}
	}

	/**
	 * Asks for a new unit name and either selects it or appends it to the base-unit list.
	 */
	private void showQuantityUnitDialog() {

		View quantityUnitFormView = LayoutInflater.from(getActivity()).
				inflate(R.layout.dialog_quantity_unit,null,false);
		final EditText etUnit = quantityUnitFormView.findViewById(R.id.ET_QuantityUnit);
		// creates builder
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
				.setView(quantityUnitFormView)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null)
				.setOnDismissListener(dialog -> {
		});

		// gets dialog
		final AlertDialog quantityUnitDialog = dialogBuilder.create();

		// Shows the keyboard when the dialog opens
		quantityUnitDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
		);

		quantityUnitDialog.show();
		// The positive handler is attached after show(), because the dialog's buttons exist only
		// once it is shown. Replacing the default handler keeps the dialog open when the input is
		// empty.
		quantityUnitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
			String unitName = etUnit.getText().toString();
			if (!StringUtils.isTextFieldEmptyForSubiekt(unitName)) {
				// jeśli jednostka już znajduje się na liście to ją zaznacz
				// w przeciwnym przypadku dodaj na listę jako nową pozycję
				if (mPresenter.getAllUnits().contains(unitName) && selectUnit(unitName, mSpBaseUom)) {
					showMessage(R.string.err_unit_already_exists_on_list);
				} else {
					addNewUnitToSpinner(unitName);
				}
				quantityUnitDialog.dismiss();
			} else {
				showMessage(R.string.err_empty_quantity_unit);
			}
		});
		// Hands the dialog to the presenter so it can track the open dialog.
		mPresenter.setCurrentDialog(quantityUnitDialog);
	}

	/**
	 * Clears old field errors, reloads every widget from the article and reapplies read-only
	 * locking.
	 */
	protected void writeDataToView() {
		clearErrors();
		loadDataEditable();

		if (!mPresenter.isEditable())
			disableEditing();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every return to the screen, so values saved in onPause are shown again.
		writeDataToView();
	}

	// STORE DATA WHEN UNLOADING
	@Override
	public void onPause() {
		super.onPause();

		// Stores edits in the article whenever the screen leaves the foreground, so navigation
		// does not lose them.
		readDataFromView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_article_edit, menu);

		if (!mPresenter.isEditable())
			menu.removeItem(R.id.action_save);

		// Delete and pictures depend on the sign of the id. Id 5 keeps pictures and drops delete;
		// id -3 keeps delete and drops pictures; id 0 also drops print.
		if (mPresenter.getArticle().mIdTowaru>=0)
			menu.removeItem(R.id.action_delete);
		else
			menu.removeItem(R.id.action_display_pictures);

		if (mPresenter.getArticle().mIdTowaru==0)
			menu.removeItem(R.id.action_print_article);

		// Pictures are removed whenever the entity does not support them, whatever the id.
		if (!mPresenter.getEntity().supportsArticlePictures())
			menu.removeItem(R.id.action_display_pictures);
	}

	// UPDATE (edit by user) OBJECT FROM EDIT VIEW
	@Override
	protected void readDataFromView() {

		Towar towar = mPresenter.getArticle();
		// With no article there is nothing to update, so the form is left as it is.
		if (towar == null) {
			return;
		}

		// Line breaks are stripped so multi-line input becomes a single line.
		towar.mNazwa   = mEtNazwaTowaru.getText().toString().replace("\n", "");

		// An empty symbol is stored as null rather than an empty string.
		towar.mSymbol = (mEtSymbolTowaru.getText().length() == 0 ? null:mEtSymbolTowaru.getText().toString().replace("\n", ""));
		towar.mEan = mEtEan.getText().toString().replace("\n", "");

		// An empty or absent price field gives 0.0.
		// A value that cannot be parsed keeps the stored price.
		towar.mCeny.mCena1 = (mEtCena1 == null || mEtCena1.getText().length() == 0 ? 0.0 : parsePrice(mEtCena1.getText().toString(), towar.mCeny.mCena1));
		towar.mCeny.mCena2 = (mEtCena2 == null || mEtCena2.getText().length() == 0 ? 0.0 : parsePrice(mEtCena2.getText().toString(), towar.mCeny.mCena2));
		towar.mCeny.mCena3 = (mEtCena3 == null || mEtCena3.getText().length() == 0 ? 0.0 : parsePrice(mEtCena3.getText().toString(), towar.mCeny.mCena3));

		towar.mJmPodst = mSpBaseUom.getSelectedItem().toString();
		towar.mJmZak   = mSpPurchaseUom.getSelectedItem().toString();
		// if entity does not have support for purchase/sales uom fields
		// or sales_uom or purchase_uom is equal to `[ jednostka podstawowa ]`
		// then set uom fields to empty

		if (!mPresenter.getEntity().supportsArticleSalesAndPurchaseUom()
				|| towar.mJmZak.equals("[ jednostka podstawowa ]")) {
			towar.mJmZak = "";
		}

		towar.mJmSprz  = mSpSalesUom.getSelectedItem().toString();
		if (!mPresenter.getEntity().supportsArticleSalesAndPurchaseUom()
				|| towar.mJmSprz.equals("[ jednostka podstawowa ]")) {
			towar.mJmSprz = "";
		}

		// The group is taken only when the list has entries; otherwise mIdGrupy keeps its earlier
		// value.
		towar.mIdVat   = ((StawkaVat)mSpVat.getSelectedItem()).mId;
		if (mSpGrupa.getCount() > 0) {
			towar.mIdGrupy = ((GrupaTowarowa) mSpGrupa.getSelectedItem()).mId;
		}

		// Fields not present on the form are saved as empty strings.
		towar.mPole1 = mEtPole1 == null ? "" : mEtPole1.getText().toString().replace("\n", "");
		towar.mPole2 = mEtPole2 == null ? "" : mEtPole2.getText().toString().replace("\n", "");
		towar.mPole3 = mEtPole3 == null ? "" : mEtPole3.getText().toString().replace("\n", "");
		towar.mPole4 = mEtPole4 == null ? "" : mEtPole4.getText().toString().replace("\n", "");
	}

	/**
	 * Returns current when the text is not a valid double.
	 */
	private static double parsePrice(String text, double current) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return current;
		}
	}

	// WALIDACJA UPDATE
	private void confirmChanges() {
		// The presenter is asked to check for conflicts and save only after isInputDataCorrect
		// passes.
		if (isInputDataCorrect()) {
			mPresenter.checkForConflictsAndSaveArticle();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save) {
			// Debounce rejects taps that come too quickly after the last one; the item is still
			// reported as handled.
			if (!Debounce.debounce())
				return true;
			confirmChanges();
			return true;
		}

		if (id ==R.id.action_delete) {
			if (!Debounce.debounce()) return true;

			// The presenter's delete flow starts only on the positive button.
			DialogYesNo dialogYesNo = new DialogYesNo(getActivity(), (dialogInterface, i) -> {
				if (i == DialogInterface.BUTTON_POSITIVE) {
					mPresenter.checkDocumentsAndDeleteArticle();
				}
			});
			dialogYesNo.Show(
					getString(R.string.article_deletion),
					getString(R.string.article_deletion_confirmation),
					getString(R.string.yes),
					getString(R.string.no));
			return true;
		}

		if (id ==R.id.action_print_article) {
			if (!Debounce.debounce()) {
				return true;
			}
			// Unlike save and delete, printing falls through to the superclass handler afterwards.
			mPresenter.printArticle(mPresenter.getArticle());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean verifyViewFields() {
		clearErrors();

		if (StringUtils.isTextFieldEmptyForSubiekt(mEtNazwaTowaru.getText().toString())) {
			mEtNazwaTowaru.setError(getString(R.string.err_empty_field));
			return false;
		}

		if (StringUtils.isTextFieldEmptyForSubiekt(mEtSymbolTowaru.getText().toString())) {
			mEtSymbolTowaru.setError(getString(R.string.err_empty_field));
			return false;
		}

		if (mPresenter.getArticleParams().getEanNumeryczny()) {
			// czy pole EAN zawiera wartosc inna niz liczba?
			if(!StringUtils.isStringNumericOnly(mEtEan.getText().toString())){
				mEtEan.setError(getString(R.string.error_ean_must_be_numeric_only));
				return false;
			}
		}

		return true;
	}

	/**
	 * Only name, symbol and EAN ever receive errors from this class, so only they are cleared.
	 */
	private void clearErrors() {
		mEtNazwaTowaru.setError(null);
		mEtSymbolTowaru.setError(null);
		mEtEan.setError(null);
	}

	@Override
	public boolean verifyDataObjectFields() {
		// Object-level validation is left entirely to the presenter.
		return mPresenter.verifyObjectFields();
	}

	@Override
	public void setErrorOnField(String field, String error) {
		// Maps the presenter's field keys to widgets; keys other than "symbol" and "ean" are
		// ignored.
		switch (field) {
			case "symbol":
				mEtSymbolTowaru.setError(error);
				break;
			case "ean":
				mEtEan.setError(error);
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Towar towar = mPresenter.getArticle();
		SwitchCompat swOnline = ((BaseActivity)getActivity()).getOnlineSwitch();
		// The online switch stays enabled when it is already on, the article was not created
		// locally, or the article is new (id 0). It is disabled only for an existing locally
		// created article while the switch is off.
		swOnline.setEnabled(swOnline.isChecked() || !towar.isArticleCreatedLocally() || towar.mIdTowaru==0);
	}

	private void addStockView(LayoutInflater inflater, LinearLayout wlasciwosci) {
		// Created hidden and added last, so it appears below all other rows.
		mViewArticleStock = inflater.inflate(R.layout.layout_article_stock, null);
		// turn off by default, turn on when you need to
		mViewArticleStock.setVisibility(View.GONE);
		wlasciwosci.addView(mViewArticleStock);
	}
}
