/*
 * Looks up an article (Towar) from a typed, scanned or handed-over barcode and shows its name,
 * symbol, EAN, stock quantity, configured prices, extra fields and attributes. It is the view half
 * of WyszukiwarkaContract: user actions and stock changes are forwarded to the presenter's
 * findArticle, and the presenter answers through displayBarcode, displayProgressBar and
 * displayArticle. setPresenter must run before onCreateView, because onCreateView starts the
 * presenter and createView reads stocks, the default stock and the article parameters from it. The
 * main action button is shared state: it adds a new article after a miss and prints the shown
 * article after a hit.
 */
package pl.zennonex.xmag.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dialog.DialogArticleCriterion;
import pl.zennonex.xmag.interfejsy.WyszukiwarkaContract;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.ViewUtil;

public class FragmentWyszukiwarka extends BaseFragment implements WyszukiwarkaContract.View
{

    private EditText mEtBarcode;
    private FloatingActionButton mFabAction;
    private FloatingActionButton mFabDisplayCamera;
    private FloatingActionButton mFabEditArticle;
    /**
     * Last article found by a search; the edit button passes it to onArticleClicked. A failed
     * search does not reset it; the edit button is hidden instead.
     */
    private Towar mDisplayedArticle;

    //controls to display search result
    private TextView mTvCena1, mTvCena2, mTvCena3;
    /**
     * The Pole and Cena views stay null unless createView adds a row for them, so every later
     * write to them checks for null first.
     */
    private TextView mTvNazwaTowaru, mTvKodTowaru, mTvIlosc, mTvPole1, mTvPole2, mTvPole3, mTvPole4, mTvEan, mTvCechy;
    private Spinner mSpMagazyn;

    private WyszukiwarkaContract.Presenter mPresenter;
    /**
     * Handler for the "add" state of the action button. It is installed in onCreateView and
     * installed again when a search finds nothing.
     */
    private View.OnClickListener mAddButtonListener  = view -> {
            String barcode = mEtBarcode.getText().toString();

            // When the parameters demand a numeric EAN, text containing anything but digits is
            // refused with a toast and no article is created.
            if (mPresenter.getTowaryParametry().eanNumeryczny)
            {
                if (!Utilities.isStringNumericOnly(barcode))
                {
                    showToast(R.string.error_ean_must_be_numeric_only);
                    return;
                }
            }

            mPresenter.createNewArticle(barcode);
    };

    @Override public void setPresenter(WyszukiwarkaContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);    //magic: for onCreateOptionsMenu to be called
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The presenter is started before inflating, since createView immediately asks it for
        // stocks, the default stock and the article parameters.
        mPresenter.start();

        View root = inflater.inflate(R.layout.fragment_wyszukiwarka, container, false);

        mEtBarcode = (EditText)root.findViewById(R.id.ET_Barcode);

        //add listener to 'add' button
        mFabAction = (FloatingActionButton)root.findViewById(R.id.fab_action);
        // The button starts in the "add" state; displayArticle swaps this listener for a print
        // action after a successful search.
        mFabAction.setOnClickListener(mAddButtonListener);

        //add listener to 'display camera' button
        mFabDisplayCamera = (FloatingActionButton)root.findViewById(R.id.fab_display_camera);
        mFabDisplayCamera.setOnClickListener(view -> mPresenter.displayCamera());

        //add listener to 'edit article' button
        mFabEditArticle = (FloatingActionButton)root.findViewById(R.id.fab_edit_article);
        // The lambda reads mDisplayedArticle at click time, so it always edits the most recently
        // found article, not the one present at creation.
        mFabEditArticle.setOnClickListener(view -> mPresenter.onArticleClicked(mDisplayedArticle));
        mFabEditArticle.setVisibility(View.GONE);   //do not display check icon if user have not scanned any article yet

        //add listener to executes the search for the article
        TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
                findArticleBasedOnUserInput();
                return true;
        };
        //for 'search' action from keyboard
        mEtBarcode.setOnEditorActionListener(editorActionListener);

        //construct controls and data
        createView(root, inflater);
        // Must follow createView, which creates the views cleared here; it also hides the quantity
        // row until an article is shown.
        clearData();

        return root;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // A barcode already held by the presenter, for example from a scan, triggers an immediate
        // search in the stock the spinner currently shows.
        BarcodeInfo barcodeInfo = mPresenter.getBarcode();

        if (barcodeInfo != null)
        {
            String barcode = barcodeInfo.getBarcode();

            // An empty barcode, as judged by isTextFieldEmptyForSubiekt, shows nothing and starts
            // no search.
            if (!Utilities.isTextFieldEmptyForSubiekt(barcode))
            {
                displayBarcode(barcodeInfo);
                displayProgressBar();
                mPresenter.findArticle(barcodeInfo, getSelectedStock());
            }
        }
    }

    @Override public void displayBarcode(BarcodeInfo barcodeInfo)
    {
        // Any open progress dialog is closed first, so showing the barcode also ends a running
        // "searching" indicator.
        cancelProgressDialog();
        mEtBarcode.setText(barcodeInfo.getBarcode());
    }

    @Override public void displayProgressBar()
    {
        //cancel previous progress dialog
        cancelProgressDialog();

        Utilities.hideKeyboard(getActivity());

        // An indeterminate dialog that the user cannot dismiss; it stays until the presenter calls
        // displayBarcode or displayArticle, or until the next displayProgressBar replaces it.
        // mProgressDialog is an inherited field.
        mProgressDialog =  new MaterialDialog.Builder(getActivity())
                .title(R.string.searching_for_article)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override public void onResume() {
        super.onResume();

        // Returning to the screen shows the presenter's current barcode, or clears the field and
        // refocuses it when there is none.
        BarcodeInfo barcodeInfo = mPresenter.getBarcode();

        if (barcodeInfo != null)
            mEtBarcode.setText(barcodeInfo.getBarcode());
        else
        {
            mEtBarcode.setText("");     //remove old scan
            mEtBarcode.requestFocus();  //needed when camera dismissed
        }
    }

    //create view: construct controls
    private void createView(View root, LayoutInflater inflater)
    {
        // Rows are appended to this layout in call order: name, symbol, EAN and quantity first,
        // then the extra fields, then the prices, and the attributes last.
        LinearLayout wlasciwosci = (LinearLayout)root.findViewById(R.id.LV_Wlasciwosci);

        //create layout with controls with article properties and store them internally for future use
        mTvNazwaTowaru = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, this.getString(R.string.name), R.layout.item_noneditable_text);
        mTvKodTowaru = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, this.getString(R.string.symbol), R.layout.item_noneditable_text);
        mTvEan = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, this.getString(R.string.ean), R.layout.item_noneditable_text);
        mTvIlosc = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, this.getString(R.string.quantity), R.layout.item_noneditable_text);

        mSpMagazyn = (Spinner)root.findViewById(R.id.SP_Magazyn);
        ArrayList<Magazyn> magazyny = mPresenter.getAvailableStocks();
        ArrayAdapter<Magazyn> adapter = new ArrayAdapter<Magazyn>(getActivity(), android.R.layout.simple_spinner_item, magazyny);
        mSpMagazyn.setAdapter(adapter);

        //create layout with controls for extra fields
        //and store them in controls for future use
        SchematyProto.TowaryParametry towaryParametry = mPresenter.getTowaryParametry();

        // The default stock is selected before the selection listener below is registered.
        setSelectedStock(mSpMagazyn, mPresenter.getDefaultStock());

        //run a search for the same article when selected stock changed
        mSpMagazyn.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            // Any stock selection repeats the search for the text in the barcode field; with an
            // empty field nothing happens.
            @Override public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng)
            {
                    findArticleBasedOnUserInput();
            }
            @Override public void onNothingSelected(AdapterView<?> arg0) {
                // onNothingSelected only shows a short toast and starts no search.
                Toast.makeText(getActivity(), "nothing selected", Toast.LENGTH_SHORT).show();
            }
        });

        // A field index must be above 0 and inside POLA_DODATKOWE_TOWARU; 0 or an out-of-range
        // value adds no row and leaves mTvPole1 null. For example, pole1 = 3 with ten entries adds
        // a row labelled with entry 3's mName followed by ":".
        if (towaryParametry.pole1 > 0 && towaryParametry.pole1 < DbContract.POLA_DODATKOWE_TOWARU.length) {
            mTvPole1 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, DbContract.POLA_DODATKOWE_TOWARU[towaryParametry.pole1].mName + ":", R.layout.item_noneditable_extra_field);
        }

        if (towaryParametry.pole2 > 0 && towaryParametry.pole2 < DbContract.POLA_DODATKOWE_TOWARU.length) {
            mTvPole2 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, DbContract.POLA_DODATKOWE_TOWARU[towaryParametry.pole2].mName + ":", R.layout.item_noneditable_extra_field);
        }

        if (towaryParametry.pole3 > 0 && towaryParametry.pole3 < DbContract.POLA_DODATKOWE_TOWARU.length) {
            mTvPole3 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, DbContract.POLA_DODATKOWE_TOWARU[towaryParametry.pole3].mName + ":", R.layout.item_noneditable_extra_field);
        }

        if (towaryParametry.pole4 > 0 && towaryParametry.pole4 < DbContract.POLA_DODATKOWE_TOWARU.length) {
            mTvPole4 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, DbContract.POLA_DODATKOWE_TOWARU[towaryParametry.pole4].mName + ":", R.layout.item_noneditable_extra_field);
        }

        // An empty price name means that price is not configured, so no row is added and mTvCena1
        // stays null. The same rule holds for cena2 and cena3.
        if (!towaryParametry.cena1.isEmpty()) {
            mTvCena1 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, towaryParametry.cena1 + ":", R.layout.item_noneditable_price_field);
        }

        if (!towaryParametry.cena2.isEmpty()) {
            mTvCena2 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, towaryParametry.cena2 + ":", R.layout.item_noneditable_price_field);
        }

        if (!towaryParametry.cena3.isEmpty()) {
            mTvCena3 = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, towaryParametry.cena3 + ":", R.layout.item_noneditable_price_field);
        }

        mTvCechy = ViewUtil.addNonEditableFieldCenowka(inflater, wlasciwosci, this.getString(R.string.attributes), R.layout.item_noneditable_text);
    }

    //search for the article based on user input
    private void findArticleBasedOnUserInput()
    {
        // The typed text is trimmed before the search, so " 590123 " is searched as "590123".
        BarcodeInfo fakeBarcodeInfo = new BarcodeInfo(this.mEtBarcode.getText().toString().trim(), getActivity());

        if (!Utilities.isTextFieldEmptyForSubiekt(fakeBarcodeInfo.getBarcode()))
        {
            Utilities.hideKeyboard(getActivity());
            displayProgressBar();
            mPresenter.findArticle(fakeBarcodeInfo, getSelectedStock());
        }
    }

    /**
     * Checks every item against the id. If several stocks match, the last match wins; if none
     * match, the selection stays as it was.
     */
    private void setSelectedStock(Spinner spMagazyn, int defaultValue)
    {
        SpinnerAdapter adapter = spMagazyn.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i)
        {
            Magazyn magazyn = (Magazyn)adapter.getItem(i);

            if (magazyn.mId == defaultValue)
                spMagazyn.setSelection(i);
        }
    }

    @Override public int getSelectedStock()
    {
        // Needs at least one stock in the spinner: with no selected item the cast yields null and
        // reading mId throws.
        return ((Magazyn)mSpMagazyn.getSelectedItem()).mId;
    }

    //load data given as parameter into properties controls
    private void loadData(Towar towar, BarcodeInfo barcodeInfo)
    {
        //set properties controls
        mTvNazwaTowaru.setText(towar.mNazwa != null ? towar.mNazwa: "");
        mTvKodTowaru.setText(towar.mSymbol != null ? towar.mSymbol: "");
        mTvEan.setText(towar.mEan != null ? towar.mEan: "");

        // A quantity code takes priority over the stock level: the code's quantity is shown with
        // the quantity_code_small label in parentheses.
        String quantityText = "";

        //display quantity code instead of quantity if it exists
        if (barcodeInfo.isQuantityCode())
        {
            quantityText = ConversionUtils.quantityToString(barcodeInfo.getQuantityCode().mQuantity) + " (" + getString(R.string.quantity_code_small) + ")";
        }
        else
        {
            //note:
            //quantity sum is displayed based on magID == 0
            String textUnit = ConversionUtils.quantityToString(towar.mStan);

            String textWarehouse = "";
            // Stock id 0 stands for the sum of all stocks. Any other id shows the stock's symbol,
            // so stock 2 with symbol MAG gives "<stan> (MAG)", while an unknown id leaves empty
            // parentheses.
            if (getSelectedStock() == 0)
                textWarehouse = getString(R.string.inventory_balance_sum);
            else
            {
                Magazyn magazyn = mPresenter.getStockById(getSelectedStock());
                if (magazyn != null)
                    textWarehouse = magazyn.mSymbol;
            }
            quantityText = textUnit + " (" + textWarehouse + ")";
        }

        // Made visible here because clearData hides the quantity row.
        mTvIlosc.setVisibility(View.VISIBLE);
        mTvIlosc.setText(quantityText);

        // Only configured price rows are filled; prices use the editable string format from
        // ConversionUtils.
        if (mTvCena1 != null) mTvCena1.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena1));
        if (mTvCena2 != null) mTvCena2.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena2));
        if (mTvCena3 != null) mTvCena3.setText(ConversionUtils.priceToEditableString(towar.mCeny.mCena3));

        if (mTvPole1 != null) mTvPole1.setText(towar.mPole1);
        if (mTvPole2 != null) mTvPole2.setText(towar.mPole2);
        if (mTvPole3 != null) mTvPole3.setText(towar.mPole3);
        if (mTvPole4 != null) mTvPole4.setText(towar.mPole4);

        //get coma separated properties, e.g. "attibute 1, attribute 2"
        mTvCechy.setText(mPresenter.getCommaSeparatedProperties(towar));
    }

    //clear properties controls
    private void clearData()
    {
            // Called from onCreateView and after a failed search. Only text is reset; the shown
            // article and the button state are handled by the callers.
            mTvNazwaTowaru.setText("");
            mTvKodTowaru.setText("");
            mTvEan.setText("");

            if (mTvCena1 != null) mTvCena1.setText("");
            if (mTvCena2 != null) mTvCena2.setText("");
            if (mTvCena3 != null) mTvCena3.setText("");

            if (mTvPole1 != null) mTvPole1.setText("");
            if (mTvPole2 != null) mTvPole2.setText("");
            if (mTvPole3 != null) mTvPole3.setText("");
            if (mTvPole4 != null) mTvPole4.setText("");

            mTvCechy.setText("");

            mTvIlosc.setText("");
            mTvIlosc.setVisibility(View.GONE);
    }

    @Override public void displayArticle(Towar towar, BarcodeInfo barcodeInfo)
    {
        cancelProgressDialog();

        // A null article means the search found nothing.
        if (towar != null)
        {
            mDisplayedArticle = towar;

            //display articles properties
            loadData(towar, barcodeInfo);

            mFabAction.setImageResource(R.drawable.ic_print_white_36dp);
            // The print lambda captures this towar, so printing uses the article found by this
            // search even if the field changes later.
            mFabAction.setOnClickListener( view -> mPresenter.printArticle(towar) );
            mFabEditArticle.setVisibility(View.VISIBLE);
        }
        else
        {
            // After a miss, the article data is cleared, the button goes back to "add" with the
            // numeric-EAN check, and the edit button is hidden.
            showToast(R.string.not_found);
            //clear properties
            clearData();

            mFabAction.setImageResource(R.drawable.ic_add_white_36dp);
            mFabAction.setOnClickListener(mAddButtonListener);

            mFabEditArticle.setVisibility(View.GONE);   //do not display check icon if user have not scanned any article yet
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_wyszukiwarka, menu);
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            // Opens the criterion dialog and forwards the chosen criterion to the presenter's
            // displayArticles. The host activity must be a BaseActivity, because the shown dialog
            // is registered with it through setCurrentDialog.
            case R.id.action_display_articles:
                BaseActivity activity = (BaseActivity)getActivity();

                DialogArticleCriterion dialogArticleCriterion = new DialogArticleCriterion(getActivity(), criterion -> {
                    mPresenter.displayArticles(criterion);
                });

                activity.setCurrentDialog(dialogArticleCriterion.Show());
                return true;
        }
        // Menu items not handled here are passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showToast(int id)
    {
        // Shows a short toast with the text from the given string resource id.
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }
}
