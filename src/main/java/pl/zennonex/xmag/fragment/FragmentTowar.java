/*
 * Android fragment that shows one article held by the presenter and lets the user edit it when the
 * presenter reports it editable. onCreateView builds the form rows in code, and on every onResume
 * writeDataToView copies the presenter's Towar into the widgets. readDataFromView copies the
 * widgets back into that same object before saving or before moving to the extra codes or extra
 * units screens. Saving and deleting start from the options menu and go through background tasks
 * that look for conflicting articles or documents first. setPresenter must run before
 * onCreateView, because building the view and the menu calls the presenter throughout.
 */
package pl.zennonex.xmag.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.asynctask.FindConflictingArticleTask;
import pl.zennonex.xmag.asynctask.TaskFindDocumentByArticle;
import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.dialog.DialogYesNo;
import pl.zennonex.xmag.inputfilter.DecimalDigitsInputFilter;
import pl.zennonex.xmag.interfejsy.ArticleContract;
import pl.zennonex.xmag.interfejsy.EntryForm;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.ViewUtil;

public class FragmentTowar extends BaseFragment implements EntryForm, ArticleContract.View  {
    private EditText mEtSymbolTowaru;
    private EditText mEtNazwaTowaru;
    /**
     * The three price fields exist only when the matching price label in the article parameters is
     * non-empty, so each may stay null; every use checks for null first.
     */
    private EditText mEtCena1;
    private EditText mEtCena2;
    private EditText mEtCena3;
    private EditText mEtEan;
    /**
     * Each of the four extra fields exists only when its configured index is valid, so each may
     * stay null like the price fields.
     */
    private EditText mEtPole1;
    private EditText mEtPole2;
    private EditText mEtPole3;
    private EditText mEtPole4;
    /**
     * The base unit spinner lists every known unit, while the sales and purchase spinners list
     * only the article's units.
     */
    private Spinner mSpBaseUom;
    private Spinner mSpSalesUom;
    private Spinner mSpPurchaseUom;
    private Spinner mSpVat;
    private Spinner mSpGrupa;
    private ImageView mIvAddUnit;

    private ArticleContract.Presenter mPresenter;

    @Override
    public void setPresenter(ArticleContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_towar, container, false);

        Button btExtraCodes = (Button) v.findViewById(R.id.BT_Custom);
        btExtraCodes.setText(R.string.extra_codes);
        // When editing, the form is checked and copied into the article first, so the edits
        // survive the trip to the other screen. onResume reloads the widgets from the article on
        // return.
        btExtraCodes.setOnClickListener(view -> {
            if (mPresenter.isEditable()) {
                if (verifyViewFields()) {
                    readDataFromView();
                    mPresenter.displayExtraCodes();
                }
            } else {
                mPresenter.displayExtraCodes();
            }
        });

        // Same flush-then-navigate order as the extra codes button, here for the extra units
        // screen.
        v.findViewById(R.id.BT_JmDod).setOnClickListener(view -> {
            if (mPresenter.isEditable()) {
                if (verifyViewFields()) {
                    readDataFromView();
                    mPresenter.displayExtraUnits();
                }
            } else {
                mPresenter.displayExtraUnits();
            }
        });

        // Both branches build the same form; the read-only case then turns off every input and
        // hides the add-unit icon.
        if (mPresenter.isEditable()) {
            createViewEditable(v, inflater, false);
        } else {
            createViewEditable(v, inflater, false);
            disableEditing();
        }
        return v;
    }

    /**
     * Fills the widgets from the presenter's article. Spinners need their adapters, so
     * createViewEditable must have run first.
     */
    private void loadDataEditable() {
        Towar dataItem = mPresenter.getArticle();
        String ean = (dataItem.mEan == null) ? "" : dataItem.mEan;
        mEtNazwaTowaru.setText((dataItem.mNazwa == null) ? "" : dataItem.mNazwa);
        // A null symbol falls back to the EAN only when the preference is on. For example, with a
        // null symbol and EAN "590123" the field shows "590123" with the preference on and "" with
        // it off.
        mEtSymbolTowaru.setText((dataItem.mSymbol == null) ? (SettingsProvider.getBoolean(getActivity(), "pref_ean_as_default_symbol", false) ? ean : "") : dataItem.mSymbol);
        mEtEan.setText(ean);
        if (mEtCena1 != null) {
            mEtCena1.setText(ConversionUtils.priceToEditableString(dataItem.mCeny.mCena1));
        }

        if (mEtCena2 != null) {
            mEtCena2.setText(ConversionUtils.priceToEditableString(dataItem.mCeny.mCena2));
        }

        if (mEtCena3 != null) {
            mEtCena3.setText(ConversionUtils.priceToEditableString(dataItem.mCeny.mCena3));
        }

        // An id of 0 means no VAT rate is set, so the spinner keeps its current selection. An id
        // with no match in the adapter also changes nothing.
        if (dataItem.mIdVat != 0) {
            for (int i = 0; i < mSpVat.getCount(); i++) {
                StawkaVat stawka = (StawkaVat) mSpVat.getAdapter().getItem(i);

                if (stawka.mId == dataItem.mIdVat) {
                    mSpVat.setSelection(i);
                    break;
                }
            }
        }

        if (dataItem.mIdGrupy != 0) {
            for (int i = 0; i < mSpGrupa.getCount(); i++) {
                GrupaTowarowa g = (GrupaTowarowa) mSpGrupa.getAdapter().getItem(i);

                if (g.mId == dataItem.mIdGrupy) {
                    mSpGrupa.setSelection(i);
                    break;
                }
            }
        }

        // The base unit is added to the list when it is missing, but the purchase and sales units
        // are only picked from existing entries.
        selectOrAddUnit(dataItem.mJmPodst);
        selectUnit(dataItem.mJmZak, mSpPurchaseUom);
        selectUnit(dataItem.mJmSprz, mSpSalesUom);

        if (mEtPole1 != null) {
            mEtPole1.setText(dataItem.mPole1);
        }
        if (mEtPole2 != null) {
            mEtPole2.setText(dataItem.mPole2);
        }
        if (mEtPole3 != null) {
            mEtPole3.setText(dataItem.mPole3);
        }
        if (mEtPole4 != null) {
            mEtPole4.setText(dataItem.mPole4);
        }
    }

    /**
     * Rebuilds the base unit adapter from the presenter's full unit list plus the new entry, then
     * selects that entry. For example, ["pcs", "kg"] plus "m" gives ["pcs", "kg", "m"] with index
     * 2 selected. Because the list is rebuilt, a unit added earlier this way is no longer listed.
     */
    private void addNewUnitToSpinner(String newUnit) {
        List<String> uomList = new ArrayList<>(mPresenter.getAllUnits());
        uomList.add(newUnit);
        mSpBaseUom.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                uomList));
        mSpBaseUom.setSelection(mSpBaseUom.getAdapter().getCount() - 1); // set new unit as current selection
    }

    /**
     * Units counted as empty by isTextFieldEmptyForSubiekt leave the spinner as it is. Matching is
     * exact and case-sensitive against each item's toString.
     */
    private void selectOrAddUnit(String unit) {
        if (!Utilities.isTextFieldEmptyForSubiekt(unit)) {
            boolean found = false;

            for (int i = 0; i < mSpBaseUom.getCount(); i++) {
                String s = mSpBaseUom.getAdapter().getItem(i).toString();

                if (unit.equals(s)) {
                    mSpBaseUom.setSelection(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                addNewUnitToSpinner(unit);
            }
        }
    }

    /**
     * First resets the selection to the first entry, so an empty or unknown unit ends on index 0
     * and not on a selection left from before.
     */
    private void selectUnit(String unit, Spinner unitsSpinner) {
        if (unitsSpinner.getCount() > 0) { // set first unit on the list as current selection
            unitsSpinner.setSelection(0);
        }

        if (!Utilities.isTextFieldEmptyForSubiekt(unit)) {
            for (int i = 0; i < unitsSpinner.getCount(); i++) {
                String s = unitsSpinner.getAdapter().getItem(i).toString();

                if (unit.equals(s)) {
                    unitsSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void disableEditing() {
        if (mEtCena1 != null) mEtCena1.setEnabled(false);
        if (mEtCena2 != null) mEtCena2.setEnabled(false);
        if (mEtCena3 != null) mEtCena3.setEnabled(false);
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
        if (mEtPole1 != null) mEtPole1.setEnabled(false);
        if (mEtPole2 != null) mEtPole2.setEnabled(false);
        if (mEtPole3 != null) mEtPole3.setEnabled(false);
        if (mEtPole4 != null) mEtPole4.setEnabled(false);
    }

    /**
     * Adds the rows in a fixed order: name, symbol, EAN, the three unit spinners, VAT, group, up
     * to four extra fields, then up to three prices.
     */
    private void createViewEditable(View v, LayoutInflater inflater, boolean noEditFields) {
        TextView tvTitle = (TextView) v.findViewById(R.id.TV_Status);
        tvTitle.setText(mPresenter.isEditable() ? R.string.article_modification : R.string.article_preview);
        LinearLayout lv = (LinearLayout) v.findViewById(R.id.LV_Wlasciwosci);

        // If reading the integer resources throws NumberFormatException, the price fields are
        // built with a null filter array.
        InputFilter[] decimalFilter = null;
        try {
            decimalFilter = new InputFilter[]{new DecimalDigitsInputFilter(getResources().getInteger(R.integer.length_quantity_integral),
                    getResources().getInteger(R.integer.length_price_fractional))};
        } catch (NumberFormatException e) {
            // do-nothing
        }
        InputFilter[] articleNameFilter = {new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_article_name))};
        InputFilter[] articleEanFilter = {new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_barcode))};
        // The symbol is both length-limited and forced to upper case as it is typed.
        InputFilter[] articleSymbolFilter = {new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_article_symbol)), new InputFilter.AllCaps()};
        InputFilter[] articleExtraFieldsFilter = {new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_article_extra_field_value))};

        mEtNazwaTowaru = ViewUtil.addEditableField(inflater, lv, getString(R.string.name), articleNameFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);
        mEtSymbolTowaru = ViewUtil.addEditableField(inflater, lv, getString(R.string.symbol), articleSymbolFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);
        mEtEan = ViewUtil.addEditableField(inflater, lv, getString(R.string.ean), articleEanFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text);

        addEditableUnitSpinner(getActivity(), inflater, lv);

        mSpVat = ViewUtil.addSpinner(getActivity(), inflater, lv, getString(R.string.vat), mPresenter.getVatRates());

        mSpGrupa = ViewUtil.addSpinner(getActivity(), inflater, lv, getString(R.string.article_group), mPresenter.getGroups());

        // The article parameters decide which optional extra fields and price fields appear and
        // what their labels say.
        SchematyProto.TowaryParametry params = mPresenter.getArticleParams();

            // Index 0 or any index outside POLA_DODATKOWE_TOWARU means the extra field is left
            // out. Otherwise the entry gives the label and whether the field can be edited at all.
            if (params.pole1 > 0 && params.pole1 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                mEtPole1 = ViewUtil.addEditableField(inflater, lv,
                        DbContract.POLA_DODATKOWE_TOWARU[params.pole1].mName + ":",
                        articleExtraFieldsFilter, true,
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field);
                mEtPole1.setEnabled(DbContract.POLA_DODATKOWE_TOWARU[params.pole1].mEditable);
            }

            if (params.pole2 > 0 && params.pole2 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                mEtPole2 = ViewUtil.addEditableField(inflater, lv,
                        DbContract.POLA_DODATKOWE_TOWARU[params.pole2].mName + ":",
                        articleExtraFieldsFilter, true,
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field);
                mEtPole2.setEnabled(DbContract.POLA_DODATKOWE_TOWARU[params.pole2].mEditable);
            }

            if (params.pole3 > 0 && params.pole3 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                mEtPole3 = ViewUtil.addEditableField(inflater, lv,
                        DbContract.POLA_DODATKOWE_TOWARU[params.pole3].mName + ":",
                        articleExtraFieldsFilter, true,
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field);
                mEtPole3.setEnabled(DbContract.POLA_DODATKOWE_TOWARU[params.pole3].mEditable);
            }

            if (params.pole4 > 0 && params.pole4 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                mEtPole4 = ViewUtil.addEditableField(inflater, lv,
                        DbContract.POLA_DODATKOWE_TOWARU[params.pole4].mName + ":",
                        articleExtraFieldsFilter, true,
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_extra_field);
                mEtPole4.setEnabled(DbContract.POLA_DODATKOWE_TOWARU[params.pole4].mEditable);
            }

            // A price field gets a row only when its label is non-empty. That label text becomes
            // the row's caption.
            if (!params.cena1.isEmpty())
                mEtCena1 = ViewUtil.addEditableField(inflater, lv, params.cena1 + ":", decimalFilter, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_extra_field);
            if (!params.cena2.isEmpty())
                mEtCena2 = ViewUtil.addEditableField(inflater, lv, params.cena2 + ":", decimalFilter, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_extra_field);
            if (!params.cena3.isEmpty())
                mEtCena3 = ViewUtil.addEditableField(inflater, lv, params.cena3 + ":", decimalFilter, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_extra_field);
    }

    /**
     * Inflates three rows: base unit with an add icon, then sales unit, then purchase unit, and
     * appends them to the given layout in that order.
     */
    private void addEditableUnitSpinner(final Context context, LayoutInflater inflater, LinearLayout ll) {
        View v = inflater.inflate(R.layout.item_titled_spinner_with_button, null);

        mSpBaseUom = (Spinner) v.findViewById(R.id.sp_uom);
        mSpBaseUom.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                mPresenter.getAllUnits()));

        mIvAddUnit = (ImageView) v.findViewById(R.id.IV_AddUnit);
        mIvAddUnit.setOnClickListener(view -> showQuantityUnitDialog());

        ll.addView(v);

        View v2 = inflater.inflate(R.layout.item_titled_spinner, null);
        mSpSalesUom = (Spinner) v2.findViewById(R.id.SP_WartoscWlasciwosci);
        mSpSalesUom.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                mPresenter.getArticleUnits()));

        TextView tvJednostka = (TextView) v2.findViewById(R.id.TV_NazwaWlasciwosci);
        tvJednostka.setText(R.string.sales_uom);

        ll.addView(v2);

        View v3 = inflater.inflate(R.layout.item_titled_spinner, null);
        mSpPurchaseUom = (Spinner) v3.findViewById(R.id.SP_WartoscWlasciwosci);
        mSpPurchaseUom.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                mPresenter.getArticleUnits()));

        TextView tvJmPrzyjecia = (TextView) v3.findViewById(R.id.TV_NazwaWlasciwosci);
        tvJmPrzyjecia.setText(R.string.purchase_uom);

        ll.addView(v3);
    }

    /**
     * Asks the user for a new unit name and adds it to the base unit spinner.
     */
    private void showQuantityUnitDialog() {
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quantity_unit, null, false);

        EditText mEtQuantityUnit = (EditText) dialogView.findViewById(R.id.ET_QuantityUnit);

        // The positive button gets a null listener here. Its real handler is set after show so
        // that an empty entry leaves the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialogInterface -> {

                })
                .create();
        // Keeps the soft keyboard open so the unit can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
        // getButton returns the button only after show, which is why the listener is attached
        // here.
        Button mBtOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        mBtOk.setOnClickListener(view -> {
            String unit = mEtQuantityUnit.getText().toString();

            // A valid unit is added and the dialog is closed. An empty one shows a toast and keeps
            // the dialog open for another try.
            if (!Utilities.isTextFieldEmptyForSubiekt(unit)) { // ok, we have now quantity unit and we can add it
                addNewUnitToSpinner(unit);
                dialog.dismiss();
            } else { // quantity unit is empty and cannot be added
                showToast(R.string.err_empty_quantity_unit);
            }
        });

        ((BaseActivity) getActivity()).setCurrentDialog(dialog);
    }

    /**
     * Runs on every resume, so the widgets are always rebuilt from the presenter's article. Any
     * edit not copied back with readDataFromView is lost.
     */
    @Override
    public void writeDataToView() {
        loadDataEditable();

        if (!mPresenter.isEditable()) {
            disableEditing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        writeDataToView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Read-only articles get no menu. The removeItem call below then has no delete item to act
        // on.
        if (mPresenter.isEditable()) {
            inflater.inflate(R.menu.menu_article_edit, menu);
        }

        // Delete is offered only for articles with a negative mIdTowaru. Any id of 0 or above
        // hides it.
        if (mPresenter.getArticle().mIdTowaru >= 0) {
            menu.removeItem(R.id.action_delete);
        }
    }

    /**
     * Copies the widget values back into the presenter's article object in place, with no checks
     * of its own. verifyViewFields is called before it on every path here.
     */
    @Override
    public void readDataFromView() {
        Towar data = mPresenter.getArticle();

        data.mNazwa = mEtNazwaTowaru.getText().toString();
        // An empty symbol is stored as null, which is the case loadDataEditable treats as having
        // no symbol.
        data.mSymbol = mEtSymbolTowaru.getText().length() == 0 ? null : mEtSymbolTowaru.getText().toString();
        data.mEan = mEtEan.getText().toString();
        data.mCeny.mCena1 = parsePrice(mEtCena1, data.mCeny.mCena1);
        data.mCeny.mCena2 = parsePrice(mEtCena2, data.mCeny.mCena2);
        data.mCeny.mCena3 = parsePrice(mEtCena3, data.mCeny.mCena3);
        data.mJmPodst = mSpBaseUom.getSelectedItem().toString();

        data.mJmZak = mSpPurchaseUom.getSelectedItem().toString();
        // The placeholder entry of the unit lists is stored as an empty string, not as a unit
        // name.
        if (data.mJmZak.equals("[ jednostka podstawowa ]")) {
            data.mJmZak = "";
        }

        data.mJmSprz = mSpSalesUom.getSelectedItem().toString();
        if (data.mJmSprz.equals("[ jednostka podstawowa ]")) {
            data.mJmSprz = "";
        }

        // The VAT and group spinners are assumed to hold StawkaVat and GrupaTowarowa items with a
        // selection; the casts and mId reads depend on it.
        data.mIdVat = ((StawkaVat) mSpVat.getSelectedItem()).mId;
        data.mIdGrupy = ((GrupaTowarowa) mSpGrupa.getSelectedItem()).mId;

        // extra fields
        data.mPole1 = mEtPole1 == null ? "" : mEtPole1.getText().toString();
        data.mPole2 = mEtPole2 == null ? "" : mEtPole2.getText().toString();
        data.mPole3 = mEtPole3 == null ? "" : mEtPole3.getText().toString();
        data.mPole4 = mEtPole4 == null ? "" : mEtPole4.getText().toString();
    }

    /**
     * An absent or empty price field gives 0. An unparseable one keeps the current price.
     */
    private static double parsePrice(EditText et, double current) {
        // For example, a missing field or "" gives 0, "12.5" gives 12.5, and "abc" keeps the value
        // passed in as current.
        if (et == null || et.getText().length() == 0) {
            return 0;
        }
        try {
            return Float.parseFloat(et.getText().toString());
        } catch (NumberFormatException e) {
            return current;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Save runs in this order: view checks, copy into the article, the presenter's object
            // checks, a background search for a conflicting article, and only then the save
            // itself. A failure at any step stops the save.
            case R.id.action_save:
                if (verifyViewFields()) {
                    readDataFromView();
                    if (verifyDataObjectFields()) {
                        final Towar article = mPresenter.getArticle();
                        new FindConflictingArticleTask(article, getActivity(), towar -> {
                            Towar data = mPresenter.getArticle();
                            // A match with the same id is the article itself and does not count as
                            // a conflict. A different id blocks the save and shows which field
                            // clashes.
                            if (towar != null && towar.mIdTowaru != data.mIdTowaru) {
                                if (towar.mEan.equals(data.mEan)) {
                                    showToast(getString(R.string.given_ean_is_already_used_by_another_article, towar.mSymbol));
                                } else if (towar.mSymbol.equals(data.mSymbol)) {
                                    showToast(R.string.symbol_already_exists);
                                } else {
                                    showToast(getString(R.string.given_ean_is_already_used_by_another_article, towar.mSymbol));
                                }
                            } else {
                                // The progress dialog opens before saveArticle. Closing it is left
                                // to the code that handles the save result.
                                showProgressDialog(getString(R.string.article_saving), getString(R.string.please_wait));
                                mPresenter.saveArticle();
                            }
                        }).execute();
                    }
                }
                return true;

            case R.id.action_delete:
                Towar data = mPresenter.getArticle();

                // Looks up a document that uses this article. The article is offered for deletion
                // only when no such document is found.
                new TaskFindDocumentByArticle(data.mIdTowaru, getActivity(), dokument -> {
                    if (dokument == null) { // article does not exist in any document and can be safely deleted
                        (new DialogYesNo(getActivity(), (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                showProgressDialog(getString(R.string.article_deletion), getString(R.string.please_wait));
                                mPresenter.deleteArticle();
                            }
                        })).Show(getString(R.string.article_deletion), getString(R.string.article_deletion_confirmation), getString(R.string.yes), getString(R.string.no));
                    } else {
                        // A document was found, so the user is told its name and nothing is
                        // deleted.
                        DialogOk.show(getActivity(), getString(R.string.article_deletion), getString(R.string.article_already_exists_in_doc,
                                        dokument.mNazwa),
                                null);
                    }
                }).execute();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean verifyViewFields() {
        // Checks the fields one at a time and puts an error only on the first one that fails:
        // name, then symbol, then EAN.
        if (Utilities.isTextFieldEmptyForSubiekt(mEtNazwaTowaru.getText().toString())) {
            mEtNazwaTowaru.setError(getString(R.string.err_empty_field));
        } else if (Utilities.isTextFieldEmptyForSubiekt(mEtSymbolTowaru.getText().toString())) {
            mEtSymbolTowaru.setError(getString(R.string.err_empty_field));
        } else if (!Utilities.isTextFieldEmptyForSubiekt(mEtEan.getText().toString()) && mPresenter.getArticleParams().eanNumeryczny && !Utilities.isStringNumericOnly(mEtEan.getText().toString())) {
            mEtEan.setError(getString(R.string.error_ean_must_be_numeric_only));
        } else {
            return true;
        }

        return false;
    }

    @Override
    public boolean verifyDataObjectFields() {
        // Checks on the article object itself are left to the presenter, separate from the widget
        // checks above.
        return mPresenter.verifyObjectFields();
    }

    private void showToast(final int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(final String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
