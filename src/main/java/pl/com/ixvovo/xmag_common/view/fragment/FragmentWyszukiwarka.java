/*
 * Shows an article lookup screen: the user types or scans a barcode, picks a warehouse in a
 * spinner, and the presenter finds the article and calls back into displayArticle. The presenter
 * must be set before onCreateView, because the view reads the chosen field keys from it there;
 * onActivityCreated then starts the presenter and builds the field rows. Each optional row's
 * TextView stays null unless its key is selected, so loadData and clearData skip the null ones.
 * The action button toggles between creating a new article from the typed code and printing the
 * last article found.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.presenter.WyszukiwarkaContract;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.util.ViewUtil;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogArticleCriterion;

public class FragmentWyszukiwarka extends BaseFragment implements WyszukiwarkaContract.View {
    /**
     * Set through setPresenter before the view is created; nearly every method here reads from it
     * or calls it.
     */
    private WyszukiwarkaContract.Presenter mPresenter;
    private Spinner mSpMagazyn;
    private TextView mTvNazwaTowaru;
    private TextView mTvKodTowaru;
    private TextView mTvEan;
    private TextView mTvWaga;
    private TextView mTvCena1;
    private TextView mTvCena2;
    private TextView mTvCena3;
    private TextView mTvStan;
    private TextView mTvRezerwa;
    private TextView mTvPole1;
    private TextView mTvPole2;
    private TextView mTvPole3;
    private TextView mTvPole4;
    private TextView mTvCechy;
    private EditText mEtBarcode;
    /**
     * Keys such as "name", "ean", "price1" or "extra_field2" chosen for display, read once in
     * onCreateView and used by initView to decide which rows to add.
     */
    private Set<String> mSelectedFields;
    /**
     * Last non-null article passed to displayArticle, handed to the edit button; the edit button
     * is hidden whenever no article is shown.
     */
    private Towar mDisplayedArticle;
    private FloatingActionButton mFabAction;
    private FloatingActionButton mFabEditArticle;
    // position of selected stock in the spinner
    private int mSelectedStockListPosition;

    @Override
    public void setPresenter(WyszukiwarkaContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseActivity) getActivity()).getOnlineSwitch().setEnabled(true);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_wyszukiwarka, container, false);

        mEtBarcode = view.findViewById(R.id.ET_Barcode);
        mFabAction = view.findViewById(R.id.fab_action);
        // Starts in "add article" mode; displayArticle swaps this listener for a print action once
        // an article is found.
        mFabAction.setOnClickListener(mAddButtonListener);
        FloatingActionButton fabShowCamera = view.findViewById(R.id.fab_display_camera);
        fabShowCamera.setOnClickListener(v -> {
            // A false result from the debounce check drops the click, so repeated taps do not open
            // the camera twice.
            if (!Debounce.debounce()) {
                return;
            }
            mPresenter.getMainView().checkPermissionAndDisplayCamera();
        });
        mFabEditArticle = view.findViewById(R.id.fab_edit_article);
        mFabEditArticle.setOnClickListener(v -> {
            if (!Debounce.debounce()) {
                return;
            }
            mPresenter.getMainView().onArticleClicked(mDisplayedArticle);
        });
        // Editing needs an article, so the button stays hidden until displayArticle receives one.
        mFabEditArticle.setVisibility(android.view.View.GONE);
        TextView.OnEditorActionListener exampleListener = (exampleView, actionId, event) -> {
            findArticleBasedOnUserInput();
            // Returning true consumes every editor action, whatever its actionId, so any keyboard
            // action key triggers a search.
            return true;
        };
        mEtBarcode.setOnEditorActionListener(exampleListener);
        mSelectedFields = mPresenter.getSelectedFields();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips setup when the activity is already closing, so the presenter is not started for a
        // screen about to disappear.
        if (getActivity().isFinishing()) return;

        // The presenter is started before initView, which reads stocks, parameters, authorizations
        // and the entity from it.
        mPresenter.start();
        initView(getView(), getActivity().getLayoutInflater());

        // Must follow initView: clearData calls mTvWaga directly, and only initView creates that
        // view.
        clearData();

        BarcodeInfo barcode = mPresenter.getBarcode();
        // A barcode passed into the screen is looked up right away; a missing or empty one leaves
        // the form blank.
        if (barcode == null || StringUtils.isTextFieldEmptyForSubiekt(barcode.getBarcode())) return;

        displayBarcode(barcode);
        mPresenter.findArticle(barcode, getSelectedStock());
    }

    @Override
    public void displayBarcode(BarcodeInfo barcode) {
        // A barcode arriving from the presenter ends any pending progress dialog before its text
        // goes into the input.
        cancelProgressDialog();
        mEtBarcode.setText(barcode.getBarcode());
    }

    /**
     * Adds one row per selected field to the LV_Wlasciwosci layout, in the order written here, and
     * keeps each row's TextView in a field for loadData. The quantity row is always added, because
     * loadData and clearData call it without a null check; the other rows need their key in
     * mSelectedFields and sometimes extra conditions.
     */
    private void initView(android.view.View view, LayoutInflater inflater) {
        LinearLayout llFields = view.findViewById(R.id.LV_Wlasciwosci);

        if (mSelectedFields.contains("name")) {
            mTvNazwaTowaru = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.name), R.layout.item_noneditable_text);
        }
        if (mSelectedFields.contains("symbol")) {
            mTvKodTowaru = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.symbol), R.layout.item_noneditable_text);
        }
        if (mSelectedFields.contains("ean")) {
            mTvEan = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.ean), R.layout.item_noneditable_text);
        }
        mTvWaga = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.quantity), R.layout.item_noneditable_text);
        if (mSelectedFields.contains("stock")) {
            mTvStan = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.inventory_balance), R.layout.item_noneditable_text);
        }
        if (mSelectedFields.contains("reservation")) {
            mTvRezerwa = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.reservation), R.layout.item_noneditable_text);
        }
        mSpMagazyn = view.findViewById(R.id.SP_Magazyn);
        ArrayList<Magazyn> magazyny = mPresenter.getAvailableStocks();
        ArrayAdapter<Magazyn> adapterMagazyny = new ArrayAdapter<>(
                getActivity(), R.layout.simple_spinner_item, magazyny);
        mSpMagazyn.setAdapter(adapterMagazyny);
        TowaryParametry towaryParametry = mPresenter.getTowaryParametry();
        // Runs before the listener is attached, so choosing the default warehouse does not itself
        // go through the listener.
        setSelectedStock(mSpMagazyn, mPresenter.getDefaultStock());
        Authorizations authorizations = mPresenter.getAuthorizations();
        mSpMagazyn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // mSelectedStockListPosition starts at 0 and setSelectedStock does not update it,
                // so the first callback with any other position still runs a search; an empty
                // input makes that search do nothing.
                if (mSelectedStockListPosition != position) {
                    mSelectedStockListPosition = position;
                    // zmiana magazynu - trzeba od nowa wyznaczyć stan
                    findArticleBasedOnUserInput();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Extra fields need both the user's choice and the matching extra field from the article
        // parameters; the label is the field's configured name plus a colon.
        if (mSelectedFields.contains("extra_field1") && towaryParametry.hasExtraField1()) {
            mTvPole1 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, towaryParametry.getPole1().getName() + ":", R.layout.item_noneditable_extra_field);
        }
        if (mSelectedFields.contains("extra_field2") && towaryParametry.hasExtraField2()) {
            mTvPole2 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, towaryParametry.getPole2().getName() + ":", R.layout.item_noneditable_extra_field);
        }
        if (mSelectedFields.contains("extra_field3") && towaryParametry.hasExtraField3()) {
            mTvPole3 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, towaryParametry.getPole3().getName() + ":", R.layout.item_noneditable_extra_field);
        }
        if (mSelectedFields.contains("extra_field4") && towaryParametry.hasExtraField4()) {
            mTvPole4 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, towaryParametry.getPole4().getName() + ":", R.layout.item_noneditable_extra_field);
        }
        // A price row appears only when chosen, when the price name from the parameters is not
        // empty and when the user may view that price level.
        if (mSelectedFields.contains("price1") && !towaryParametry.getCena1().isEmpty() &&
                authorizations.canViewPrice1()) {
            mTvCena1 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields,
                    DbSettingsProvider.convertPriceNameToUserFriendly(towaryParametry.getCena1()) + ":",
                    R.layout.item_noneditable_price_field);
        }
        if (mSelectedFields.contains("price2") && !towaryParametry.getCena2().isEmpty() &&
                authorizations.canViewPrice2()) {
            mTvCena2 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields,
                    DbSettingsProvider.convertPriceNameToUserFriendly(towaryParametry.getCena2()) + ":",
                    R.layout.item_noneditable_price_field);
        }
        if (mSelectedFields.contains("price3") && !towaryParametry.getCena3().isEmpty() &&
                authorizations.canViewPrice3()) {
            mTvCena3 = ViewUtil.addNonEditableFieldCenowka(inflater, llFields,
                    DbSettingsProvider.convertPriceNameToUserFriendly(towaryParametry.getCena3()) + ":",
                    R.layout.item_noneditable_price_field);
        }
        // The attributes row also depends on the entity reporting that it supports article
        // attributes.
        if (mSelectedFields.contains("attributes") && mPresenter.getEntity().supportsArticleAttributes()) {
            mTvCechy = ViewUtil.addNonEditableFieldCenowka(inflater, llFields, getString(R.string.attributes), R.layout.item_noneditable_text);
        }
    }

    /**
     * Reads the current input text and builds a BarcodeInfo with the presenter's barcode and
     * quantity-code settings, so the result is parsed the same way as a scanned code. Only
     * non-empty codes trigger a search, for the warehouse currently in the spinner.
     */
    private void findArticleBasedOnUserInput() {
        BarcodeInfo barcodeInfo = new BarcodeInfo(mEtBarcode.getText().toString(),
                mPresenter.getBarcodeConfig(),
                mPresenter.getQuantityCodeConfig());
        if (!StringUtils.isTextFieldEmptyForSubiekt(barcodeInfo.getBarcode())) {
            Utilities.hideKeyboard(getActivity());
            mPresenter.findArticle(barcodeInfo, getSelectedStock());
        }
    }

    /**
     * Scans every adapter item and selects each one whose id matches; if several match the last
     * one wins, and if none match the spinner keeps its current selection.
     */
    private void setSelectedStock(Spinner spinner, int stockID) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0, length = adapter.getCount(); i < length; i++) {
            Magazyn magazyn = (Magazyn) adapter.getItem(i);
            if (magazyn.mId == stockID) {
                spinner.setSelection(i);
            }
        }
    }

    @Override
    public int getSelectedStock() {
        // An id of 0 stands for the combined total over all warehouses, as loadData shows.
        return ((Magazyn) mSpMagazyn.getSelectedItem()).mId;
    }

    /**
     * Fills every created row from the article; text fields that are null are shown as empty
     * strings.
     */
    private void loadData(Towar article, BarcodeInfo barcode) {
        // fields not selected for display are null
        if (mTvNazwaTowaru != null) mTvNazwaTowaru.setText(article.mNazwa == null ? "" : article.mNazwa);
        if (mTvKodTowaru != null) mTvKodTowaru.setText(article.mSymbol == null ? "" : article.mSymbol);
        if (mTvEan != null) mTvEan.setText(article.mEan == null ? "" : article.mEan);
        // The quantity row is shown only when the code carried a quantity, and is hidden otherwise
        // so a value from an earlier search does not stay on screen.
        if (barcode.isQuantityCode()) {
            mTvWaga.setText(ConversionUtils.quantityToString(barcode.getQuantityCode().mQuantity));
            ((ViewGroup) mTvWaga.getParent()).setVisibility(android.view.View.VISIBLE);
        } else {
            ((ViewGroup) mTvWaga.getParent()).setVisibility(android.view.View.GONE);
        }
        // Stock and reservation both get the article's base unit and, after it, the warehouse in
        // brackets. For example, if quantityToString gives "5", the unit is "szt" and the
        // warehouse symbol is "MAG", the row reads "5 szt (MAG)".
        String stock = ConversionUtils.quantityToString(article.getStock().doubleValue()) + " " + article.mJmPodst;
        String reservation = ConversionUtils.quantityToString(article.getReservedStock().doubleValue()) + " " + article.mJmPodst;
        String selectedStockName = "";
        if (getSelectedStock() == 0) {
            // Suma
            selectedStockName = getString(R.string.inventory_balance_sum);
        } else {
            // If the id has no matching warehouse, the brackets stay empty, as in "5 szt ()".
            Magazyn magazyn = mPresenter.getStockById(getSelectedStock());
            if (magazyn != null) selectedStockName = magazyn.mSymbol;
        }
        stock += " (" + selectedStockName + ")";
        reservation += " (" + selectedStockName + ")";
        if (mTvStan != null) mTvStan.setText(stock);
        if (mTvRezerwa != null) mTvRezerwa.setText(reservation);
        if (mTvCena1 != null) {
            mTvCena1.setText(ConversionUtils.priceToEditableString(article.mCeny.mCena1));
        }
        if (mTvCena2 != null) {
            mTvCena2.setText(ConversionUtils.priceToEditableString(article.mCeny.mCena2));
        }
        if (mTvCena3 != null) {
            mTvCena3.setText(ConversionUtils.priceToEditableString(article.mCeny.mCena3));
        }
        if (mTvPole1 != null) mTvPole1.setText(article.mPole1);
        if (mTvPole2 != null) mTvPole2.setText(article.mPole2);
        if (mTvPole3 != null) mTvPole3.setText(article.mPole3);
        if (mTvPole4 != null) mTvPole4.setText(article.mPole4);
        // The presenter turns the article's properties into one comma-separated string.
        if (mTvCechy != null) mTvCechy.setText(mPresenter.getCommaSeparatedProperties(article));
    }

    /**
     * Resets every row that exists and hides the quantity row, giving the same blank state as a
     * search that found nothing.
     */
    private void clearData() {
        // fields not selected for display are null
        if (mTvNazwaTowaru != null) mTvNazwaTowaru.setText("");
        if (mTvKodTowaru != null) mTvKodTowaru.setText("");
        if (mTvEan != null) mTvEan.setText("");
        if (mTvCena1 != null) mTvCena1.setText("");
        if (mTvCena2 != null) mTvCena2.setText("");
        if (mTvCena3 != null) mTvCena3.setText("");
        if (mTvPole1 != null) mTvPole1.setText("");
        if (mTvPole2 != null) mTvPole2.setText("");
        if (mTvPole3 != null) mTvPole3.setText("");
        if (mTvPole4 != null) mTvPole4.setText("");
        mTvWaga.setText("");
        ((ViewGroup) mTvWaga.getParent()).setVisibility(android.view.View.GONE);
        if (mTvStan != null) mTvStan.setText("");
        if (mTvRezerwa != null) mTvRezerwa.setText("");
        if (mTvCechy != null) mTvCechy.setText("");
    }

    @Override
    public void displayArticle(Towar article, BarcodeInfo barcode) {
        // Any pending progress dialog ends, whether or not an article was found.
        cancelProgressDialog();
        if (article != null) {
            mDisplayedArticle = article;
            loadData(article, barcode);
            mFabAction.setImageResource(R.drawable.ic_print_white_36dp);
            // The new print listener captures this article, so printing always uses the article
            // shown when the listener was set.
            mFabAction.setOnClickListener(v -> {
                if (!Debounce.debounce()) {
                    return;
                }
                mPresenter.printArticle(article);
            });
            mFabEditArticle.setVisibility(android.view.View.VISIBLE);
        } else {
            // When nothing is found, the fields are cleared and the button goes back to creating
            // an article from the typed code.
            showToast(R.string.not_found);
            clearData();
            mFabAction.setImageResource(R.drawable.ic_add_white_36dp);
            mFabAction.setOnClickListener(mAddButtonListener);
            mFabEditArticle.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_wyszukiwarka, menu);
        // The pictures menu item exists only for entities that support article pictures.
        if (!mPresenter.getEntity().supportsArticlePictures()) {
            menu.removeItem(R.id.action_display_pictures);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_display_articles) {
            if (!Debounce.debounce()) {
                return true;
            }
            // Opens the search-criteria dialog; the chosen criterion goes to the main view's
            // article list. The dialog is registered as the current dialog, and its camera button
            // reuses the same permission check as the camera button on this screen.
            DialogArticleCriterion dialog = new DialogArticleCriterion(getActivity(), false,
                    criterion -> mPresenter.getMainView().displayArticles(criterion));
            mPresenter.getMainView().setCurrentDialog(dialog.Show(mPresenter.getTowaryParametry(),
                    ErpConfig.getArticleTypes(),
                    mPresenter.getArticleGroups(),
                    mPresenter.getMainView()::checkPermissionAndDisplayCamera));
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showToast(int message_id) {
        Toast.makeText(getActivity(), message_id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set when the fragment object is created, so it already exists when onCreateView attaches it.
     * Creating needs the create-article permission, and when the parameters require numeric EANs
     * the typed text must contain only digits. The text is then passed on as typed; no emptiness
     * check happens here.
     */
    private View.OnClickListener mAddButtonListener = v -> {
        if (!Debounce.debounce()) {
            return;
        }
        String barcode = mEtBarcode.getText().toString();
        Authorizations authorizations = mPresenter.getAuthorizations();
        if (!authorizations.canCreateArticles()) {
            showToast(R.string.permission_denied_create_article);
            return;
        }
        if (mPresenter.getTowaryParametry().getEanNumeryczny() && !StringUtils.isStringNumericOnly(barcode)) {
            showToast(R.string.error_ean_must_be_numeric_only);
            return;
        }
        mPresenter.getMainView().createNewArticle(barcode);
    };
}
