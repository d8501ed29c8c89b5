/*
 * Shows one document position (line item) as an editable form and passes the user's edits back to
 * a PositionContract presenter. onCreateView inflates an empty layout and fills the widget fields
 * with placeholder views. onActivityCreated then builds the real rows into the LV_Wlasciwosci
 * container, disables fields for read-only or picking mode, and appends the price panel and action
 * buttons. Each onResume copies the presenter's working position into the widgets, and each
 * onPause copies them back. Confirming runs presenter verification, then applyChange and the
 * return to the position list.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Ceny;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskVerifyPosition;
import pl.com.ixvovo.xmag_common.presenter.PositionContract;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.util.ViewUtil;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDate;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

/**
 * Fragment prezentujący pozycję dokumentu
 */
public class FragmentPozycja extends BaseFragment implements PositionContract.View {

    /**
     * Set through setPresenter. It must be set before onActivityCreated, because initInputFilters,
     * createInputFields and every later read of the document, working position, article and
     * authorizations go through it.
     */
    private PositionContract.Presenter mPresenter;

    // input filters
    private InputFilter[] mBarcodeFilter;
    /**
     * The quantity and price filters can stay null when building them throws
     * NumberFormatException; in that case the null arrays are passed on to addEditableField as
     * they are.
     */
    private InputFilter[] mQuantityFilter;
    private InputFilter[] mPriceFilter;
    private InputFilter[] mPositionNameFilter;

    //kontrolki formularza
    private TextView mTvPositionCounter;
    private TextView mEtNazwaPozycji;
    private EditText mEtCena;
    private EditText mEtIloscSgt;
    private EditText mEtIloscSkan;
    private TextView mEtEan;
    private EditText mEtOpis;
    private Spinner mSpVat;
    private Spinner mSpJednostkaMiarySkan;
    private TextView mTvJednostkaMiaryUslugi;
    private TextView mEtSn;
    private TextView mPozycjaPole1;
    private DialogDate mDialogDate;
    /**
     * True only when the "CLICKED" argument was true. It is one of the inputs of
     * hasPermissionToEditQuantity.
     */
    private boolean mPositionOpenedWithClick;

    @Override
    public void setPresenter(PositionContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Makes sure an arguments bundle always exists, so getArguments() in onCreateView cannot
     * return null. A missing "CLICKED" key then reads as false.
     */
    public FragmentPozycja() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would never be invoked,
        // and the confirm action would not exist.
        setHasOptionsMenu(true);
    }

    /**
     * Placeholder widgets keep every referenced field non-null when createInputFields skips a row.
     * For example, a single-use service gets no EAN row and a document with serial numbers off
     * gets no SN row, yet the disable methods, writeDataToView and readDataFromView still call
     * these fields. Real rows replace them in onActivityCreated.
     */
    private void createDummyInputFields() {
        mEtIloscSgt = ViewUtil.getDummyEditText(getActivity());
        mEtIloscSkan = ViewUtil.getDummyEditText(getActivity());
        mEtCena = ViewUtil.getDummyEditText(getActivity());
        mSpVat = ViewUtil.getDummySpinner(getActivity());
        mSpJednostkaMiarySkan = ViewUtil.getDummySpinner(getActivity());
        mTvJednostkaMiaryUslugi = ViewUtil.getDummyAutoCompleteTextView(getActivity());
        mEtSn = ViewUtil.getDummyEditText(getActivity());
        mEtEan = ViewUtil.getDummyEditText(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before anything else so that isReadOnly and hasPermissionToEditQuantity see the
        // correct flag once the rows are built.
        mPositionOpenedWithClick = getArguments().getBoolean("CLICKED");
        //stwórz puste wejścia
        createDummyInputFields();
        // The inflated layout holds only the container. The property rows are added in
        // onActivityCreated, once the presenter data is available.
        View mainView = inflater.inflate(R.layout.fragment_pozycja, container, false);
        return mainView;
    }

    private void initInputFilters() {
        // The name length limit depends on the ERP of the current login, so it cannot be a fixed
        // resource like the barcode length.
        mPositionNameFilter = new InputFilter[]{new InputFilter.LengthFilter(ErpConfig.getArticleNameLength(mPresenter.getApi().getLogin().getErp()))};
        mBarcodeFilter = new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_barcode))};

        // Both filters are reset first. If the quantity filter constructor throws, both stay null;
        // if only the price filter throws, the quantity filter is kept and the price filter is
        // null.
        mQuantityFilter = mPriceFilter = null;
        try {
            mQuantityFilter = new InputFilter[]{new DecimalDigitsInputFilter(
                    getResources().getInteger(R.integer.length_quantity_integral),
                    ErpConfig.getFractionalQuantityLength(mPresenter.getApi().getLogin().getErp()))};
            mPriceFilter = new InputFilter[]{new DecimalDigitsInputFilter(
                    getResources().getInteger(R.integer.length_quantity_integral),
                    getResources().getInteger(R.integer.length_price_fractional))};
        } catch (NumberFormatException ignored) {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A finishing activity skips building the form entirely, so no rows, prices or buttons are
        // added.
        if (getActivity().isFinishing()) {
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup parentView = (ViewGroup) getView();
        // The filters must exist before createInputFields, because it passes them straight into
        // the rows it creates.
        initInputFilters();
        createInputFields(inflater, parentView);

        mTvPositionCounter = parentView.findViewById(R.id.TV_PositionCounter);

        // This runs after createInputFields, so the real widgets are disabled and not the
        // placeholders. In picking mode the scanned quantity, unit spinner and description stay
        // editable.
        if (isReadOnly()) {
            disableEditingAllFields();
        } else if (mPresenter.getDocument().mKompletacja) {
            disableEditingExceptQty();
        }

        displayPricesList(inflater, parentView);
        addViewBatchSplit(parentView);
        addViewDownloadBatchSplit(parentView);
        addViewArticleButton(parentView);

        // When this check fails, isReadOnly is also true, so the form has just been fully
        // disabled; the toast explains why.
        if (!hasPermissionToEditQuantity()) {
            showToast(getString(R.string.permission_denied_pick_without_scanning));
        }
    }

    /**
     * True as soon as any one condition holds: opened by scanning rather than a click, position
     * created on the device, article without codes, document not in picking mode, scanned quantity
     * already at least the ERP minimum, or a document-type permission to pick without scanning.
     * For example, a clicked position in a picking document whose article has codes, with scanned
     * quantity 0 and no permission, returns false and the form becomes read-only.
     */
    private boolean hasPermissionToEditQuantity() {
        PozycjaDokumentu workingPos = mPresenter.getWorkingPosition();
        AbsDocument doc = mPresenter.getDocument();

        return !mPositionOpenedWithClick || //for scanning new/found article
                workingPos.isLocallyCreatedPosition() || //for created/modified positions on phone
                !mPresenter.hasArticleCodes(workingPos.mIdTowaru) || //if article does not have codes
                !doc.mKompletacja || workingPos.getIloscSkan().doubleValue() >= PozycjaDokumentu.getMinErpValue() ||
                mPresenter.getAuthorizations().getDocumentTypeAuth(doc.mTypDok).canPickWithoutScanning();
    }

    /**
     * Evaluated afresh on every call, from the document and the permission check, so menu
     * building, focus handling and row labels always agree.
     */
    private boolean isReadOnly() {
        return mPresenter.getDocument().isReadOnly() || !hasPermissionToEditQuantity();
    }

    /**
     * Called last in onActivityCreated, so this button ends up below the prices and both batch
     * buttons.
     */
    private void addViewArticleButton(View parentView) {
        Button btn = new Button(getActivity());
        btn.setText(R.string.article_preview);
        btn.setOnClickListener(view -> mPresenter.displayArticle(mPresenter.getArticle()));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        btn.setLayoutParams(lp);
        ((ViewGroup) parentView.findViewById(R.id.LV_Wlasciwosci)).addView(btn);
    }

    /**
     * A price row appears only when its price name parameter is non-empty and the user may view
     * that price. When none of the three qualifies, no panel is inflated at all; otherwise each
     * row is set to VISIBLE or GONE on its own.
     */
    private void displayPricesList(LayoutInflater inflater, ViewGroup parentView) {
        TowaryParametry articleParams = mPresenter.getArticleParams();
        Authorizations auth = mPresenter.getAuthorizations();

        boolean showPrice1 = !articleParams.getCena1().isEmpty() && auth.canViewPrice1();
        boolean showPrice2 = !articleParams.getCena2().isEmpty() && auth.canViewPrice2();
        boolean showPrice3 = !articleParams.getCena3().isEmpty() && auth.canViewPrice3();

        if (!showPrice1 && !showPrice2 && !showPrice3) {
            return;
        }

        // Values come from the article's price record, while the labels are the user-friendly
        // forms of the configured price names.
        Ceny ceny = mPresenter.getArticle().mCeny;
        View priceView = inflater.inflate(R.layout.article_prices, null);
        ((ViewGroup) parentView.findViewById(R.id.LV_Wlasciwosci)).addView(priceView);

        if (showPrice1) {
            priceView.findViewById(R.id.ll_price1).setVisibility(View.VISIBLE);
            ((TextView) priceView.findViewById(R.id.tv_price_name1)).setText(DbSettingsProvider.convertPriceNameToUserFriendly(articleParams.getCena1()));
            ((TextView) priceView.findViewById(R.id.tv_price_value1)).setText(ConversionUtils.priceToEditableString(ceny.mCena1));
        } else {
            priceView.findViewById(R.id.ll_price1).setVisibility(View.GONE);
        }

        if (showPrice2) {
            priceView.findViewById(R.id.ll_price2).setVisibility(View.VISIBLE);
            ((TextView) priceView.findViewById(R.id.tv_price_name2)).setText(DbSettingsProvider.convertPriceNameToUserFriendly(articleParams.getCena2()));
            ((TextView) priceView.findViewById(R.id.tv_price_value2)).setText(ConversionUtils.priceToEditableString(ceny.mCena2));
        } else {
            priceView.findViewById(R.id.ll_price2).setVisibility(View.GONE);
        }

        if (showPrice3) {
            priceView.findViewById(R.id.ll_price3).setVisibility(View.VISIBLE);
            ((TextView) priceView.findViewById(R.id.tv_price_name3)).setText(DbSettingsProvider.convertPriceNameToUserFriendly(articleParams.getCena3()));
            ((TextView) priceView.findViewById(R.id.tv_price_value3)).setText(ConversionUtils.priceToEditableString(ceny.mCena3));
        } else {
            priceView.findViewById(R.id.ll_price3).setVisibility(View.GONE);
        }
    }

    /**
     * Tworzy pola edycyjne, które służą potem do ustawienia danych z pozycji i do właściwej ich edycji
     *
     * @param inflater     inflater
     * @param parentView   widok matki
     */
    private void createInputFields(LayoutInflater inflater, View parentView) {
        // The order of the calls below sets the on-screen order: name, EAN, SN, price, unit,
        // reference quantity, scanned quantity, VAT, extra field, description.
        Towar article = mPresenter.getArticle();

        //container in which linear layouts with properties will be added
        LinearLayout propertiesContainer = parentView.findViewById(R.id.LV_Wlasciwosci);

        // nazwa pozycji
        boolean isLabour = mPresenter.getWorkingPosition().isSingleUseService();
        // Each editable row receives confirmChanges as its callback, the same routine the confirm
        // menu item runs.
        mEtNazwaPozycji = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.name), mPositionNameFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text,
                0, null, this::confirmChanges);

        // kod EAN
        if (!isLabour) {
            mEtEan = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.ean), mBarcodeFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text,
                    0, null, this::confirmChanges);
        }
        // s/n
        if (mPresenter.serialNumbersEnabled()) {
            mEtSn = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.sn), mBarcodeFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text,
                    0, null, this::confirmChanges);
        }
        //cena
        mEtCena = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.price), mPriceFilter, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.layout.item_editable_text, 0, null, this::confirmChanges);

        // A single-use service has no unit list, so its unit is typed into a text field. Other
        // articles choose from the base and additional units.
        if (!isLabour) {
            //jednostka miary - lista rozwijana z jednostką podstawową i dodatkowymi
            ArrayList<JednostkaDodatkowa> uoms = getSelectableUnitsForArticle(article);

            //tryb kompletacji - inna etykieta jednostki
            if (mPresenter.getDocument().mKompletacja && !isReadOnly()) {
                // Only an editable picking document uses the quantity_unit_local label; read-only
                // or non-picking documents use the plain unit label.
                mSpJednostkaMiarySkan = ViewUtil.addSpinner(getActivity(), inflater, propertiesContainer, getString(R.string.quantity_unit_local), uoms);
            } else {
                mSpJednostkaMiarySkan = ViewUtil.addSpinner(getActivity(), inflater, propertiesContainer, getString(R.string.quantity_unit), uoms);
            }
        } else {
            mTvJednostkaMiaryUslugi = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.quantity_unit), new InputFilter[]{}, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text,
                    0, null, this::confirmChanges);
        }

        // dla kompletacji dodaj pole ilości referencyjnej
        if (mPresenter.getDocument().mKompletacja) {
            // This row exists only for picking documents. It has no digit filter because
            // writeDataToView fills it with a quantity followed by the unit name. In read-only
            // mode it is labelled as the plain quantity.
            mEtIloscSgt = ViewUtil.addEditableField(inflater, propertiesContainer,
                    getString(isReadOnly() ? R.string.quantity : R.string.quantity_reference),
                    new InputFilter[]{}, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    R.layout.item_editable_text, 0, null, this::confirmChanges);
        }

        //ilość zeskanowanego towaru
        mEtIloscSkan = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.quantity), mQuantityFilter,
                true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                R.layout.item_editable_text_with_button, R.drawable.ic_delete_black_24dp, isReadOnly() ? null : view -> mEtIloscSkan.setText(""), this::confirmChanges);


        // Inventory documents get no VAT spinner and no extra field, so mSpVat keeps its
        // placeholder and mPozycjaPole1 stays null.
        if (!mPresenter.isInventory()) {
            //stawka vat
            mSpVat = ViewUtil.addSpinner(getActivity(), inflater, propertiesContainer, getString(R.string.vat), mPresenter.getVatRates());

            addPositionExtraField1(inflater, propertiesContainer);
        }

        mEtOpis = ViewUtil.addEditableField(inflater, propertiesContainer, getString(R.string.description), new InputFilter[]{}, false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text,
                0, null, this::confirmChanges);
    }

    /**
     * The base unit always comes first, with factor 1.0 and zero ids, followed by the article's
     * additional units. For example, a base unit plus one additional unit with factor 12 gives a
     * two-item spinner with factors 1.0 and 12.
     */
    private ArrayList<JednostkaDodatkowa> getSelectableUnitsForArticle(Towar article) {
        ArrayList<JednostkaDodatkowa> uoms = new ArrayList<>();
        uoms.add(new JednostkaDodatkowa(0, 0, article.mJmPodst, 1.0));
        uoms.addAll(article.mJednostkiDodatkowe);
        return uoms;
    }

    /**
     * Picks the widget by the field's data type code: 4 gives a date picker, 5 a numeric input, 1
     * text with the name length filter, 3 the quantity filter, 2 the price filter. Any other code
     * leaves mPozycjaPole1 null, and the read and write methods then skip it.
     */
    private void addPositionExtraField1(LayoutInflater inflater, LinearLayout propertiesContainer) {
        PoleDodatkowe field1 = mPresenter.getExtraPositionField1();

        if (field1 != null) {
            switch (field1.getDataType()) {
                case 4:
                    // The dialog's callback reads mPozycjaPole1 only when a date is chosen, so
                    // creating the dialog before the field is assigned is fine.
                    mDialogDate = new DialogDate(getActivity(), calendar -> mPozycjaPole1.setText(ConversionUtils.getStringFromDate(calendar.getTime())));
                    mPozycjaPole1 = ViewUtil.addDateField(inflater, propertiesContainer, field1.getName(), R.layout.item_date);
                    if (field1.isEditable()) {
                        // The dialog opens on the date currently in the field. If that text does
                        // not parse, for example when it is empty, it opens on the current date
                        // instead.
                        mPozycjaPole1.setOnClickListener(v -> {
                            Date currentDate;
                            try {
                                String text = mPozycjaPole1.getText().toString();
                                currentDate = ConversionUtils.getDateFromString(text);
                            } catch (ParseException e) {
                                currentDate = Utilities.getCurrentDate();
                            }
                            mDialogDate.Show(field1.getName(), currentDate);
                        });
                    }
                    break;
                case 5:
                    mPozycjaPole1 = ViewUtil.addEditableField(inflater, propertiesContainer, field1.getName(), null, true, InputType.TYPE_CLASS_NUMBER, R.layout.item_editable_text,
                            0, null, this::confirmChanges);
                    break;
                case 1:
                    mPozycjaPole1 = ViewUtil.addEditableField(inflater, propertiesContainer, field1.getName(),
                            mPositionNameFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text, 0, null, this::confirmChanges);
                    break;
                case 3:
                    mPozycjaPole1 = ViewUtil.addEditableField(inflater, propertiesContainer, field1.getName(),
                            mQuantityFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text, 0, null, this::confirmChanges);
                    break;
                case 2:
                    mPozycjaPole1 = ViewUtil.addEditableField(inflater, propertiesContainer, field1.getName(),
                            mPriceFilter, true, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.item_editable_text, 0, null, this::confirmChanges);
                    break;
            }

            if (mPozycjaPole1 != null) {
                // Editability here comes only from the field definition; neither disable method
                // touches this widget.
                mPozycjaPole1.setEnabled(field1.isEditable());
            }
        }
    }

    /**
     * Rows that were never created are placeholders, so these calls cannot hit null. The scanned
     * quantity, unit spinner and description are left enabled on purpose for picking mode.
     */
    private void disableEditingExceptQty() {
        mEtCena.setEnabled(false);
        mEtNazwaPozycji.setEnabled(false);
        mEtIloscSgt.setEnabled(false);
        mEtSn.setEnabled(false);
        mSpVat.setEnabled(false);
        mTvJednostkaMiaryUslugi.setEnabled(false);
        mEtEan.setEnabled(false);
    }

    /**
     * Wyłącza edycję wszystkich pól (np. w przypadku widoku tylko do odczytu)
     */
    private void disableEditingAllFields() {
        // Builds on the partial lock and then also locks the three fields that picking mode keeps
        // editable.
        disableEditingExceptQty();
        mEtIloscSkan.setEnabled(false);
        mSpJednostkaMiarySkan.setEnabled(false);
        mEtOpis.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The widgets are refreshed from the working position on every resume. In editable mode
        // focus moves to the scanned quantity with its text selected, so new input replaces the
        // old value.
        writeDataToView();

        if (!isReadOnly()) {
            mEtIloscSkan.requestFocus();
            mEtIloscSkan.selectAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the widget contents into the working position, so edits are kept whenever the
        // fragment leaves the foreground.
        readDataFromView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            // A repeated tap within the debounce window is swallowed. Every menu item is reported
            // as handled, whether or not it is the confirm action.
            if (!Debounce.debounce()) {
                return true;
            }
            confirmChanges();
        }
        return true;
    }

    private void confirmChanges() {
        // The result bundle is checked in order and the first matching key wins. A missing serial
        // number gives a toast, an exceeded picking quantity gives an error dialog, and in both
        // cases nothing is applied. An exceeded stock balance asks the user, and changes are
        // applied only on the positive button. A bundle with none of these keys applies the
        // changes.
        boolean verified = mPresenter.verifyPosition((bundle) -> {
            if (bundle.containsKey(TaskVerifyPosition.EXTRA_KEY_SN_DOESNT_EXIST)) {
                showToast(getString(R.string.sn_doesnt_exist, bundle.getString(TaskVerifyPosition.EXTRA_KEY_SN_DOESNT_EXIST)));
            } else if (bundle.containsKey(TaskVerifyPosition.EXTRA_KEY_PICKING_QTY_EXCEEDED)) {
                DialogOk.show(getActivity(), R.string.error, R.string.picking_qty_exceeded, null);
            } else if (bundle.containsKey(TaskVerifyPosition.EXTRA_KEY_BALANCE_EXCEEDED)) {
                // The number shown is the balance value carried in the bundle under the
                // balance-exceeded key.
                String msg = "Ilość z pozycji przekracza stan magazynowy " + bundle.getDouble(TaskVerifyPosition.EXTRA_KEY_BALANCE_EXCEEDED) + ". Czy kontynuować?";

                DialogYesNo dialog = new DialogYesNo(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onApplyChanges();
                        }
                    }
                });
                dialog.Show(getString(R.string.warning), msg, "Kontynuuj", "Popraw");
            } else {
                onApplyChanges();
            }
        });

        // A true synchronous result applies the changes directly, without waiting for the callback
        // path.
        if (verified) {
            onApplyChanges();
        }
    }

    private void onApplyChanges() {
        // Applies the edits first and then switches to the position list, so the list shows the
        // updated position.
        mPresenter.applyChange();
        mPresenter.displayPositionList();
    }

    private int getPositionsAmount() {
        // This is the total number of positions in the document, used as the "m" in the position
        // counter.
        return mPresenter.getDocument().GetPozycje().size();
    }

    public void writeDataToView() {
        PozycjaDokumentu pos = mPresenter.getWorkingPosition();
        mEtNazwaPozycji.setText(pos.mNazwa);
        // This runs on every resume, after the disable methods. A position without an article (id
        // 0) therefore gets an editable name even in picking mode, while an article-based position
        // always has its name locked.
        mEtNazwaPozycji.setEnabled(pos.mIdTowaru == 0 && !isReadOnly()); //można zmieniać tylko nazwę pozycji bez towaru
        mEtCena.setText(ConversionUtils.priceToEditableString(pos.getCena()));
        if (!pos.isSingleUseService()) {
            mEtEan.setText(pos.mEan);
            // The EAN is always displayed locked, whatever the mode.
            mEtEan.setEnabled(false);
        }

        if (mPresenter.serialNumbersEnabled()) {
            mEtSn.setText(pos.mSerialNumber);
        }

        mEtIloscSkan.setText(ConversionUtils.quantityToString(pos.getIloscSkan()));
        // The presenter index is zero-based and is shown one-based: index 0 in a 5-position
        // document fills the counter with 1 and 5.
        mTvPositionCounter.setText(getString(R.string.position_n_from_m, mPresenter.getPositionIndex() + 1, getPositionsAmount()));

        if (!mPresenter.isInventory()) {
            int vatId = pos.mVatId;

            //znajdz stawkę VAT pozycji w spinnerze
            if (vatId != 0) {
                for (int iii = 0; iii < mSpVat.getCount(); iii++) {
                    StawkaVat stawka = (StawkaVat) mSpVat.getAdapter().getItem(iii);
                    if (stawka.mId == vatId) {
                        mSpVat.setSelection(iii);
                        break;
                    }
                }
            }
        }

        if (pos.isSingleUseService()) {
            mTvJednostkaMiaryUslugi.setText(pos.mJmSkan);
        } else {
            // Services show their unit as text; other positions select the matching unit by name
            // in the spinner.
            setUnitSpinnerSelection(mSpJednostkaMiarySkan, pos.mJmSkan);
        }

        if (mPresenter.getDocument().mKompletacja) {
            // The reference quantity is shown with a space and the position's base unit appended,
            // which is why this row has no numeric filter.
            mEtIloscSgt.setText(ConversionUtils.quantityToString(pos.mIloscSgt) + " " + pos.mJm);
        }

        PoleDodatkowe field1 = mPresenter.getExtraPositionField1();
        if (field1 != null && mPozycjaPole1 != null) {
            // Types 2 and 3 are numeric, so a comma decimal separator is shown as a dot;
            // readDataFromView applies the same replacement when storing.
            if (2 == field1.getDataType() || 3 == field1.getDataType()) {
                mPozycjaPole1.setText(pos.mPozycjaPole1.replace(',', '.'));
            } else {
                mPozycjaPole1.setText(pos.mPozycjaPole1);
            }
        }

        mEtOpis.setText(pos.mDescription);
    }

    /**
     * Selects the first adapter item whose name equals the unit. If no item matches, the current
     * selection stays.
     */
    private void setUnitSpinnerSelection(Spinner spinner, String unit) {
        SpinnerAdapter adapter = spinner.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            String mNazwa = ((JednostkaDodatkowa) adapter.getItem(i)).mNazwa;
            if (unit.equals(mNazwa)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void readDataFromView() {
        PozycjaDokumentu pos = mPresenter.getWorkingPosition();
        pos.mNazwa = mEtNazwaPozycji.getText().toString().replace("\n", ""); //usuń entery
        if (!pos.isSingleUseService()) {
            pos.mEan = mEtEan.getText().toString().replace("\n", ""); //usuń entery
        }

        if (mPresenter.serialNumbersEnabled()) {
            pos.mSerialNumber = mEtSn.getText().toString().replace("\n", ""); //usuń entery
        }

        // An empty price field leaves the stored price unchanged. An empty quantity field, by
        // contrast, is stored as zero.
        if (mEtCena.getText().length() > 0) {
            pos.setCena(new BigDecimal(mEtCena.getText().toString().replace("\n", "")));
        }

        if (mEtIloscSkan.getText().length() > 0) {
            // The quantity is stored with the current scan factor first; setScanUom then applies
            // the unit and factor chosen in the spinner.
            pos.setIloscSkan(new BigDecimal(mEtIloscSkan.getText().toString()), pos.getPrzelicznikSkan());
        } else {
            pos.setIloscSkan(BigDecimal.ZERO, pos.getPrzelicznikSkan());
        }

        if (!mPresenter.isInventory()) {
            // Skipped for inventory documents, where mSpVat is only a placeholder.
            pos.mVatId = ((StawkaVat) mSpVat.getSelectedItem()).mId;
        }

        if (!pos.isSingleUseService()) {
            JednostkaDodatkowa jm = (JednostkaDodatkowa) mSpJednostkaMiarySkan.getSelectedItem();
            pos.setScanUom(jm.mNazwa, jm.mPrzelicznik);
        } else {
            // For a service, the typed unit becomes both the base unit and the scan unit.
            pos.mJm = pos.mJmSkan = mTvJednostkaMiaryUslugi.getText().toString().replace("\n", ""); //usuń entery
        }

        PoleDodatkowe field1 = mPresenter.getExtraPositionField1();
        if (field1 != null && mPozycjaPole1 != null) {
            if (2 == field1.getDataType() || 3 == field1.getDataType()) {
                pos.mPozycjaPole1 = mPozycjaPole1.getText().toString().replace(',', '.').replace("\n", ""); //usuń entery
            } else {
                pos.mPozycjaPole1 = mPozycjaPole1.getText().toString().replace("\n", ""); //usuń entery
            }
        }

        pos.mDescription = mEtOpis.getText().toString();
    }

    @Override
    public void onBatchSplitModified() {
        PozycjaDokumentu workingPosition = mPresenter.getWorkingPosition();
        mEtIloscSkan.setText(ConversionUtils.quantityToString(workingPosition.getIloscSkan()));
    }

    @Override
    public boolean verifyViewFields() {
        // The name is required only while its field is enabled. Price and scanned quantity are
        // required only when the ERP requires a tax code for this document type. The first empty
        // field gets an error and stops validation.
        if (mEtNazwaPozycji.isEnabled() && StringUtils.isTextFieldEmptyForSubiekt(mEtNazwaPozycji.getText().toString())) {
            mEtNazwaPozycji.setError(getString(R.string.err_empty_field));
            return false;
        }

        //tylko jeśli wymagany kod VAT
        if (ErpConfig.isTaxCodeRequired(mPresenter.getApi().getLogin().getErp(), mPresenter.getDocument().mTypDok)) {
            if (StringUtils.isTextFieldEmptyForSubiekt(mEtCena.getText().toString())) {
                mEtCena.setError(getString(R.string.err_empty_field));
                return false;
            }

            if (mEtIloscSkan != null && StringUtils.isTextFieldEmptyForSubiekt(mEtIloscSkan.getText().toString())) {
                mEtIloscSkan.setError(getString(R.string.err_empty_field));
                return false;
            }
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared confirm menu may contain a save item, which this screen removes. The confirm
        // item is removed too in read-only mode.
        inflater.inflate(R.menu.menu_action_confirm, menu);

        MenuItem itemSave = menu.findItem(R.id.action_save);
        if (itemSave != null) {
            menu.removeItem(itemSave.getItemId());
        }

        MenuItem itemConfirm = menu.findItem(R.id.action_confirm);
        if (itemConfirm != null && isReadOnly()) {
            menu.removeItem(itemConfirm.getItemId());
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        // The cast assumes the host activity is a BaseActivity. The online switch is re-enabled on
        // every start.
        super.onStart();
        ((BaseActivity) getActivity()).getOnlineSwitch().setEnabled(true);
    }

    //tworzy button, który otwiera okno wyboru partii
    private void addViewBatchSplit(View parentView) {
        // The button only delegates to the presenter's batch split screen and is appended to the
        // same property container as the other rows.
        Button btn = new Button(getActivity());
        btn.setText(R.string.positon_batch_split);
        btn.setOnClickListener(view -> mPresenter.viewBatchSplit());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        btn.setLayoutParams(lp);
        ((ViewGroup) parentView.findViewById(R.id.LV_Wlasciwosci)).addView(btn);
    }

    private void addViewDownloadBatchSplit(View parentView) {
        Button btn = new Button(getActivity());
        btn.setText(R.string.download_batch_list);
        // The warehouse and article id are read at click time, so they reflect the document and
        // working position as they are at that moment.
        btn.setOnClickListener(view -> mPresenter.downloadBatchSplit(mPresenter.getDocument().mMag,
                mPresenter.getWorkingPosition().mIdTowaru));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        btn.setLayoutParams(lp);
        ((ViewGroup) parentView.findViewById(R.id.LV_Wlasciwosci)).addView(btn);
    }

}
