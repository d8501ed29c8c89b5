/*
 * Shows and edits the header of a document owned by the hosting activity: issue date, an extra
 * date, reference, notes, name, source and target stock, partner, category, recipient and a
 * dynamic set of extra fields. onAttach casts the activity to InterfaceFragmentNaglowek, and
 * onActivityCreated takes the current document from it, builds and hides widgets for the document
 * type, chooses how editable they are, and ends with writeDataToView. The save and next-step menu
 * actions copy widget values back into the shared document with readDataFromView and gate the
 * listener calls on verifyViewFields and verifyDataObjectFields. Extra field rows in mExtraFields
 * are kept in the same order as getPolaDodatkowe, which every index-based loop here relies on.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.KategorieDokumentuDao;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.UsersDaoV2;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.KategoriaDok;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.PoleDodatkoweDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Uzytkownik;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.AutoCompletePicker;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDate;
import pl.com.ixvovo.xmag_common.view.dialog.DialogKontrahenci;
import pl.com.ixvovo.xmag_common.view.dialog.DialogSearchPartner;

public class FragmentNaglowek extends BaseEntryFormFragment {
    /**
     * Contract the hosting activity must fulfil; onAttach casts the activity to it and fails fast
     * with a ClassCastException if it does not implement it.
     */
    public interface InterfaceFragmentNaglowek {
        AbsDocument getCurrentDocument();
        SQLiteDatabase getReadableDb();
        int getEntityType();
        void displayPositionList();
        void saveDocument(boolean mandatoryOnline);
        String getEntityName();
        void setCurrentDialog(Dialog dialog);
        Authorizations getAuthorizations();
        void displayPartnerForm();
        Executor getTaskExecutor();
    }
    /**
     * The activity's document object itself; listeners, dialog callbacks and readDataFromView
     * write into its fields directly, and it is null until onActivityCreated assigns it.
     */
    private AbsDocument mCurrentDocument;
    private MagazynDao mMagazynDao;
    private KategorieDokumentuDao mKategoriaDao;
    private UsersDaoV2 mUzytkownicyDao;
    private InterfaceFragmentNaglowek mListener;
    private TextView mTvDataWystawienia;
    private TextView mTvData1;
    /**
     * Source stock picker; its text, not only a clicked item, decides the stock, because
     * readDataFromView resolves typed text by stock name.
     */
    private AutoCompletePicker mEtMagazyn1;
    /**
     * Target stock picker, looked up only when isTargetStockRequired() is true and the layout has
     * ll_mag2; every use below is guarded by the same isTargetStockRequired() check.
     */
    private AutoCompletePicker mEtMagazyn2;
    private TextView mTvNotice;
    private TextView mTvSourceDocument;
    private TextView mTvDocumentName;
    private TextView mTvKontrahent;
    private ImageView mIvAddPartner;
    private DialogDate mDialogDate;
    private DialogKontrahenci mDialogKontrahenci;
    private boolean mSearchableStockList;
    /**
     * Computed in onActivityCreated before initializeWidgets, which uses it to show or hide the
     * recipient row.
     */
    private boolean mRecipientFieldSupported;
    private Spinner mSpKategoria;
    private Spinner mSpOdbiorca;
    /**
     * One (label, editor) pair per extra field; entry i belongs to getPolaDodatkowe().get(i).
     */
    private List<Pair<TextView, EditText>> mExtraFields;

    public FragmentNaglowek() {
        setArguments(new Bundle());
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseActivity) getActivity()).getOnlineSwitch().setEnabled(true);

        // Downloaded documents have most header fields disabled in onActivityCreated, so the soft
        // keyboard is hidden and the activity is told its window lost focus.
        if (!mCurrentDocument.isDocumentCreatedLocally()) {
            Utilities.hideKeyboard(getActivity());
            getActivity().onWindowFocusChanged(false);
        }
    }

    /**
     * Wires click handlers; onActivityCreated calls it only for editable, locally created
     * documents and only after mDialogDate and mDialogKontrahenci exist, which these handlers use.
     */
    private void setEvents() {
        mTvDataWystawienia.setOnClickListener(view -> {
            if (Debounce.debounce()) {
                mDialogDate.Show(getString(R.string.create_date), mCurrentDocument.mDataWystawienia);
            }
        });

        // A click stores the stock id at once; text typed without a click is matched by name later
        // in readDataFromView.
        mEtMagazyn1.setOnItemClickListener((parent, itemView, position, id) -> mCurrentDocument.mMag = ((Magazyn) mEtMagazyn1.getAdapter().getItem(position)).mId);

        if (isTargetStockRequired()) {
            mEtMagazyn2.setOnItemClickListener((parent, itemView, position, id) -> mCurrentDocument.mMagDocelowy = ((Magazyn) mEtMagazyn2.getAdapter().getItem(position)).mId);
        }

        if (ErpConfig.isPartnerSupportedForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok)) {
            mTvKontrahent.setOnClickListener(view -> {
                if (Debounce.debounce()) {
                    showPartnerSearchDialog(mListener.getReadableDb());
                }
            });

            mIvAddPartner.setOnClickListener(view -> {
                if (Debounce.debounce()) {
                    mListener.displayPartnerForm();
                }
            });

            // Long press clears the partner only where the document type does not require one;
            // required partners can only be replaced through the search dialog.
            if (!ErpConfig.isPartnerRequiredForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok)) {
                mTvKontrahent.setOnLongClickListener(view -> {
                    mCurrentDocument.setPartner(null);
                    mTvKontrahent.setText("");
                    return true;
                });
            }
        }

        mSpKategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast holds because getCategoriesToDisplay fills this spinner only with
                // KategoriaDok objects, the placeholder included.
                mCurrentDocument.mKategoria = ((KategoriaDok) mSpKategoria.getSelectedItem()).mId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills every widget from mCurrentDocument; run once at the end of onActivityCreated, after
     * initializeWidgets has looked up the views it writes to.
     */
    private void writeDataToView() {
        clearErrors();
        mTvDataWystawienia.setText(ConversionUtils.getStringFromDateSelection(mCurrentDocument.mDataWystawienia));
        mTvData1.setText(ConversionUtils.getStringFromDateSelection(mCurrentDocument.mData1));
        mTvSourceDocument.setText(mCurrentDocument.mReferencja);
        mTvNotice.setText(mCurrentDocument.mUwagi);
        mTvDocumentName.setText(mCurrentDocument.mNazwa);

        // Both stock pickers share one adapter over the same freshly loaded list.
        ArrayList<Magazyn> stocks = getStocks();
        ArrayAdapter<Magazyn> stockListAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, stocks);
        mEtMagazyn1.setAdapter(stockListAdapter);
        stockListAdapter.getCount();

        // Autocomplete mode is switched on for every document.
        mSearchableStockList = true;
        mEtMagazyn1.setEnableAutocompletingMode(mSearchableStockList);
        // Sets the picker text only when the stored id matches a loaded stock; an id of 0 or an
        // unknown id leaves the picker empty, which verifyViewFields then reports.
        setSelectedStock(mEtMagazyn1, mCurrentDocument.mMag, stocks);

        if (isTargetStockRequired()) {
            mEtMagazyn2.setAdapter(stockListAdapter);
            mEtMagazyn2.setEnableAutocompletingMode(mSearchableStockList);
            setSelectedStock(mEtMagazyn2, mCurrentDocument.mMagDocelowy, stocks);
        }
        if (ErpConfig.isPartnerSupportedForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok)) {
            // A partner id of 0 means no partner is set, so the field stays blank.
            if (mCurrentDocument.mKontrahent != 0) {
                mTvKontrahent.setText(mCurrentDocument.mNazwaKontrahenta);
            }
        }

        mSpKategoria.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getCategoriesToDisplay()));
        mSpOdbiorca.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getRecipientList()));

        // Called after the adapter is set; with no matching id the spinner keeps its first entry,
        // the placeholder category.
        setSelectedCategory(mCurrentDocument.mKategoria);
        if (mRecipientFieldSupported) {
            setSelectedRecipient(mCurrentDocument.mOdbiorca);
        }

        // Values were already put in by setupExtraFields; this pass writes them again by index
        // from the document.
        for (int i = 0; i < mCurrentDocument.getPolaDodatkowe().size(); i++) {
            String fieldValue = mCurrentDocument.getPolaDodatkowe().get(i).mWartosc;
            EditText mEtFieldValue = mExtraFields.get(i).second;
            mEtFieldValue.setText(fieldValue);
        }
    }

    /**
     * Builds the recipient list: known users, then possibly the document's own recipient name, and
     * finally an empty Uzytkownik at the very top. Example: users [A, B] and a downloaded document
     * with recipient "C" give [C, A, B] and then [empty, C, A, B]. Users are read through the
     * singleton's writable database, not the listener's readable one.
     */
    private List<Uzytkownik> getRecipientList() {
        List<Uzytkownik> recipients = mUzytkownicyDao.getUsers(DbHelperSingleton.getInstance().getWritableDatabase());

        // keep a recipient of a downloaded document selectable even if it is not a known user
        if (!mCurrentDocument.isDocumentCreatedLocally() && !mCurrentDocument.mOdbiorca.isEmpty()) {
            boolean refers = false;
            for (Uzytkownik u : recipients) {
                if (u.mNazwa.equals(mCurrentDocument.mOdbiorca)) {
                    refers = true;
                    break;
                }
            }
            if (!refers) {
                recipients.add(0, new Uzytkownik(mCurrentDocument.mOdbiorca));
            }
        }
        // An entry built with the no-argument constructor always comes first, so index 0 is the
        // default spinner choice.
        recipients.add(0, new Uzytkownik());

        return recipients;
    }

    private ArrayList<Magazyn> getStocks() {
        return mMagazynDao.findAll(mListener.getReadableDb());
    }

    /**
     * Returns a fixed placeholder category first, then every category whose type equals the
     * document type or is 0. Example: for a document of type 5, categories of type 5 and 0 are
     * listed and one of type 7 is not.
     */
    private ArrayList<KategoriaDok> getCategoriesToDisplay() {
        ArrayList<KategoriaDok> categories = new ArrayList<KategoriaDok>();
        categories.add(new KategoriaDok(0, 0, "[ Domyślna ]"));

        for (KategoriaDok category : mKategoriaDao.getAll(mListener.getReadableDb())) {
            if (category.mTypDok == mCurrentDocument.mTypDok || category.mTypDok == 0) {
                categories.add(category);
            }
        }

        return categories;
    }

    private void setSelectedStock(AutoCompletePicker stockList, int stockId, List<Magazyn> stocks) {
        Magazyn stock = getStockById(stocks, stockId);
        if (stock != null) {
            stockList.setText(stock.toString());
        }
    }

    /**
     * Scans the whole adapter without breaking, so if several entries share the id the last one is
     * selected; no match leaves the selection unchanged.
     */
    private void setSelectedCategory(int categoryId) {
        SpinnerAdapter adapter = mSpKategoria.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            KategoriaDok category = (KategoriaDok) adapter.getItem(i);
            if (category.mId == categoryId) {
                mSpKategoria.setSelection(i);
            }
        }
    }

    /**
     * Same scan as setSelectedCategory, matching by user name with equals, so the comparison is
     * exact and case-sensitive.
     */
    private void setSelectedRecipient(String recipientName) {
        SpinnerAdapter adapter = mSpOdbiorca.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Uzytkownik uzytkownik = (Uzytkownik) adapter.getItem(i);
            if (uzytkownik.mNazwa.equals(recipientName)) {
                mSpOdbiorca.setSelection(i);
            }
        }
    }

    /**
     * A target stock is needed for stock transfers and for TYP_DOK_COR_PLUS documents; only the
     * transfer case is later checked for source equal to target.
     */
    private boolean isTargetStockRequired() {
        return ErpConfig.isStockTransfer(mListener.getEntityType(), mCurrentDocument.mTypDok) || mCurrentDocument.mTypDok == AbsDocument.TYP_DOK_COR_PLUS;
    }

    /**
     * For entity type 3 the reference is required for type 301 unless mKompletacja is set, and
     * always for type 100000; for other entity types only type -1 without mKompletacja needs it.
     * For entity type 3 with type 100000 the field is disabled in initializeWidgets and skipped by
     * verifyViewFields, while verifyDataObjectFields still requires a non-empty mReferencja.
     */
    private boolean isSourceDocumentRequired() {
        if (mListener.getEntityType() == 3) {
            return (mCurrentDocument.mTypDok == 301 && !mCurrentDocument.mKompletacja) || mCurrentDocument.mTypDok == 100000;
        }
        return mCurrentDocument.mTypDok == -1 && !mCurrentDocument.mKompletacja;
    }

    /**
     * Clears error markers set by earlier validation; the partner view exists only when partners
     * are supported, hence the guard.
     */
    private void clearErrors() {
        mTvDocumentName.setError(null);
        mTvSourceDocument.setError(null);
        if (ErpConfig.isPartnerSupportedForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok)) {
            mTvKontrahent.setError(null);
        }

        for (Pair<TextView, EditText> pair : mExtraFields) {
            EditText mEtFieldValue = pair.second;
            mEtFieldValue.setError(null);
        }
    }

    /**
     * Checks the widgets in a fixed order and stops at the first failure, marking only that
     * widget: name, reference, empty source stock, empty target stock, then source and target text
     * that matches no stock name. Example: source picker text "Spare" with no stock named exactly
     * "Spare" gets incorrect_value. Returns true only when all checks pass.
     */
    @Override
    protected boolean verifyViewFields() {
        clearErrors();

        // Stocks are reloaded from the database so the name check sees the current list.
        ArrayList<Magazyn> stocks = getStocks();
        boolean isTargetStockRequired = isTargetStockRequired();
        String sourceStockName = mEtMagazyn1.getText().toString();

        if (StringUtils.isTextFieldEmptyForSubiekt(mTvDocumentName.getText().toString())) {
            mTvDocumentName.setError(getString(R.string.err_empty_field));

        } else if (isSourceDocumentRequired() && StringUtils.isTextFieldEmptyForSubiekt(mTvSourceDocument.getText().toString()) && !(mListener.getEntityType() == 3 && mCurrentDocument.mTypDok == 100000)) {
            mTvSourceDocument.setError(getString(R.string.err_empty_field));

        } else if (sourceStockName.isEmpty()) {
            mEtMagazyn1.setError(getString(R.string.err_empty_field));

        } else if (isTargetStockRequired && mEtMagazyn2.getText().toString().isEmpty()) {
            mEtMagazyn2.setError(getString(R.string.err_empty_field));

        } else if (getStockByName(stocks, sourceStockName) == null) {
            mEtMagazyn1.setError(getString(R.string.incorrect_value));

        } else if (isTargetStockRequired && getStockByName(stocks, mEtMagazyn2.getText().toString()) == null) {
            mEtMagazyn2.setError(getString(R.string.incorrect_value));

        } else {
            return true;
        }

        return false;
    }

    /**
     * Validates only date-type extra fields (type 4) against their stored document values, so
     * readDataFromView must have run first, as it does in both menu paths. An empty value passes;
     * otherwise it needs four digits, a month 01 to 12 and a day 01 to 31, so day 31 passes in any
     * month because only ranges are checked. The first failing field gets an error and a toast,
     * and checking stops there.
     */
    private boolean verifyExtraFields() {
        for (int i = 0; i < mCurrentDocument.getPolaDodatkowe().size(); i++) {
            if (mCurrentDocument.getPolaDodatkowe().get(i).mTypPola == 4) { // date only
                String value = mCurrentDocument.getPolaDodatkowe().get(i).mWartosc;
                if (!value.isEmpty() && !value.matches("^\\d{4}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])$")) {
                    mExtraFields.get(i).second.setError(getString(R.string.err_invalid_date_format));

                    showToast(R.string.invalid_extra_fields_values);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Copies widget contents into mCurrentDocument; line breaks are stripped from the reference
     * and name but kept in notes, and the recipient is read only when that row is shown.
     */
    @Override
    protected void readDataFromView() {
        ArrayList<Magazyn> stocks = getStocks();
        mCurrentDocument.mReferencja = mTvSourceDocument.getText().toString().replace("\n", "");
        mCurrentDocument.mNazwa = mTvDocumentName.getText().toString().replace("\n", "");
        mCurrentDocument.mUwagi = mTvNotice.getText().toString();
        if (mRecipientFieldSupported) {
            mCurrentDocument.mOdbiorca = ((Uzytkownik) mSpOdbiorca.getSelectedItem()).mNazwa;
        }

        // Index i of the editors matches index i of the document's extra fields, as built in
        // setupExtraFields.
        for (int i = 0; i < mCurrentDocument.getPolaDodatkowe().size(); i++) {
            EditText mEtFieldValue = mExtraFields.get(i).second;
            String fieldValue = mEtFieldValue.getText().toString();
            mCurrentDocument.getPolaDodatkowe().get(i).mWartosc = fieldValue;
        }

        // The stored stock id is kept when that stock's toString() equals the picker text;
        // otherwise the text is looked up by stock name and the id becomes 0 if nothing matches.
        // Example: mMag 3 shown as "Main", user types "Spare" without clicking; a stock named
        // "Spare" with id 5 gives mMag 5, no such stock gives 0, which verifyDataObjectFields
        // reports as enter_stock.
        Magazyn selectedStock = getStockById(stocks, mCurrentDocument.mMag);
        Magazyn selectedTargetStock = getStockById(stocks, mCurrentDocument.mMagDocelowy);

        if (selectedStock == null || !selectedStock.toString().equals(mEtMagazyn1.getText().toString())) {
            selectedStock = getStockByName(stocks, mEtMagazyn1.getText().toString());
            mCurrentDocument.mMag = selectedStock == null ? 0 : selectedStock.mId;
        }

        if (isTargetStockRequired() && (selectedTargetStock == null || !selectedTargetStock.toString().equals(mEtMagazyn2.getText().toString()))) {
            selectedTargetStock = getStockByName(stocks, mEtMagazyn2.getText().toString());
            mCurrentDocument.mMagDocelowy = selectedTargetStock == null ? 0 : selectedTargetStock.mId;
        }
    }

    /**
     * Linear search returning the first stock with the id, or null.
     */
    private Magazyn getStockById(List<Magazyn> list, int id) {
        for (Magazyn mag : list) {
            if (mag.mId == id) {
                return mag;
            }
        }
        return null;
    }

    /**
     * Linear search by exact, case-sensitive name, returning the first match or null.
     */
    private Magazyn getStockByName(List<Magazyn> list, String name) {
        for (Magazyn mag : list) {
            if (mag.mNazwa.equals(name)) {
                return mag;
            }
        }
        return null;
    }

    /**
     * Checks the document object in a fixed order and shows one toast for the first problem: name,
     * reference, issue date, required partner (waived when mKompletacja is set), target stock,
     * source stock, and source equal to target for stock transfers. Only the partner check also
     * marks a widget. If all pass, stock permissions are checked for the source and, for
     * transfers, the target, and the result then rests on verifyExtraFields.
     */
    @Override
    protected boolean verifyDataObjectFields() {
        // Only real stock transfers are checked for source and target being equal;
        // TYP_DOK_COR_PLUS documents also need a target but skip that check.
        boolean isStockTransfer = ErpConfig.isStockTransfer(mListener.getEntityType(), mCurrentDocument.mTypDok);

        if (mCurrentDocument.mNazwa.isEmpty()) {
            showToast(R.string.enter_document_name);
        } else if (isSourceDocumentRequired() && mCurrentDocument.mReferencja.length() == 0) {
            showToast(R.string.enter_reference_document);
        } else if (mCurrentDocument.mDataWystawienia == null) {
            showToast(R.string.enter_creation_date);
        } else if (mCurrentDocument.mKontrahent == 0 && ErpConfig.isPartnerRequiredForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok) && !mCurrentDocument.mKompletacja) {
            showToast(R.string.enter_partner);
            mTvKontrahent.setError(getString(R.string.err_empty_field));
        } else if (mCurrentDocument.mMagDocelowy == 0 && isTargetStockRequired()) {
            showToast(R.string.enter_target_stock);
        } else if (mCurrentDocument.mMag == 0) {
            showToast(R.string.enter_stock);
        } else if (isStockTransfer && mCurrentDocument.mMag == mCurrentDocument.mMagDocelowy) {
            showToast(R.string.err_target_stock_equals_source_stock);
        } else {
            Authorizations authorizations = mListener.getAuthorizations();
            if (!authorizations.canOperateOnStock(mCurrentDocument.mMag)) {
                Toast.makeText(getActivity(), getString(R.string.permission_denied_for_stock, getStockName(mCurrentDocument.mMag)), Toast.LENGTH_SHORT).show();
            } else if (isStockTransfer && !authorizations.canOperateOnStock(mCurrentDocument.mMagDocelowy)) {
                Toast.makeText(getActivity(), getString(R.string.permission_denied_for_stock, getStockName(mCurrentDocument.mMagDocelowy)), Toast.LENGTH_SHORT).show();
            } else {
                boolean extraFieldsVerificationStatus = verifyExtraFields();
                return extraFieldsVerificationStatus;
            }
        }
        return false;
    }

    /**
     * Reloads the stocks on each call and returns an empty string for an unknown id, so the
     * permission message still builds.
     */
    private String getStockName(int idMagazynu) {
        for (Magazyn mag : getStocks()) {
            if (mag.mId == idMagazynu)
                return mag.mNazwa;
        }
        return "";
    }

    /**
     * Looks up views and sets their visibility for this document type; needs mCurrentDocument and
     * mRecipientFieldSupported already set, as onActivityCreated ensures.
     */
    private void initializeWidgets(View v, LayoutInflater inflater) {
        mTvDataWystawienia = v.findViewById(R.id.ET_DataWystawienia);

        mTvData1 = v.findViewById(R.id.ET_Data1);
        View mLlData1 = v.findViewById(R.id.LL_Data1);
        // The extra date row shows only when mKompletacja is set, the ERP config supports the date
        // for this type and mData1 lies after the epoch, so a zero date keeps it hidden.
        boolean visible = mCurrentDocument.mKompletacja && ErpConfig.isExtraDateSupported(mListener.getEntityType(), mCurrentDocument.mTypDok) && mCurrentDocument.mData1.getTime() > 0;
        mLlData1.setVisibility(visible ? View.VISIBLE : View.GONE);

        mTvSourceDocument = v.findViewById(R.id.ET_DokumentZrodlowy);
        // For this entity and document type the reference field cannot be edited from the start.
        if (mListener.getEntityType() == 3 && mCurrentDocument.mTypDok == 100000) {
            mTvSourceDocument.setEnabled(false);
        }
        mTvNotice = v.findViewById(R.id.ET_Uwagi);
        mTvDocumentName = v.findViewById(R.id.ET_NazwaDokumentu);

        mEtMagazyn1 = (AutoCompletePicker) v.findViewById(R.id.SP_Magazyn);
        // isStockImmutable() returns false, so the picker starts enabled; read-only and downloaded
        // documents disable it later through the disable methods.
        mEtMagazyn1.setEnabled(!isStockImmutable());

        // The layout may lack ll_mag2, in which case mEtMagazyn2 stays unassigned.
        ViewGroup llMag2 = v.findViewById(R.id.ll_mag2);
        if (llMag2 != null) {
            if (isTargetStockRequired()) {
                llMag2.setVisibility(View.VISIBLE);
                mEtMagazyn2 = (AutoCompletePicker) v.findViewById(R.id.SP_MagazynDocelowy);
            } else {
                llMag2.setVisibility(View.GONE);
            }
        }

        if (ErpConfig.isPartnerSupportedForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok)) {
            mTvKontrahent = v.findViewById(R.id.TV_Kontrahent);
            mIvAddPartner = v.findViewById(R.id.IV_AddPartner);
            v.findViewById(R.id.ll_partner).setVisibility(View.VISIBLE);

            // Partner type 1 relabels the partner title with R.string.vendor; other types keep the
            // layout's title.
            if (ErpConfig.getPartnerTypeByDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok) == 1) {
                ((TextView) v.findViewById(R.id.title_partner)).setText(R.string.vendor);
            }
        } else {
            v.findViewById(R.id.ll_partner).setVisibility(View.GONE);
        }

        mSpKategoria = v.findViewById(R.id.sp_kategoria);
        mSpOdbiorca = v.findViewById(R.id.sp_odbiorca);
        v.findViewById(R.id.ll_odbiorca).setVisibility(mRecipientFieldSupported ? View.VISIBLE : View.GONE);

        setupExtraFields(v, inflater);
    }

    /**
     * Inflates one label and editor row per extra field into ll_body, in document order, and
     * records the pair in mExtraFields. Each row is inflated from the same layout, so its views
     * get generated ids so the repeated rows do not share the layout's fixed ids.
     */
    private void setupExtraFields(View v, LayoutInflater inflater) {
        ViewGroup mLlBody = v.findViewById(R.id.ll_body);
        mExtraFields = new ArrayList<>();

        for (PoleDodatkoweDokumentu poleDodatkowe : mCurrentDocument.getPolaDodatkowe()) {
            LinearLayout layoutExtraField = (LinearLayout) inflater.inflate(R.layout.fragment_naglowek_extra_field, null);
            TextView tvFieldLabel = (TextView) layoutExtraField.findViewById(R.id.TV_FieldLabel);
            tvFieldLabel.setId(View.generateViewId());
            tvFieldLabel.setText(poleDodatkowe.mNazwa);
            EditText editTextFieldValue = (EditText) layoutExtraField.findViewById(R.id.ET_FieldValue);
            editTextFieldValue.setId(View.generateViewId());
            editTextFieldValue.setText(poleDodatkowe.mWartosc);

            // Both filters use the integral length from resources and differ only in the second
            // argument, 2 or 3.
            InputFilter[] quantityFilters1 = {new DecimalDigitsInputFilter(getResources().getInteger(R.integer.length_quantity_integral), 2)};
            InputFilter[] quantityFilters2 = {new DecimalDigitsInputFilter(getResources().getInteger(R.integer.length_quantity_integral), 3)};

            // Type 5 takes whole numbers, types 2 and 3 take decimals with their filters, type 4
            // is text with a date-pattern hint checked later by verifyExtraFields, and any other
            // type is plain text.
            if (poleDodatkowe.mTypPola == 5) {
                editTextFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER); // integer
            } else if (poleDodatkowe.mTypPola == 2) {
                editTextFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editTextFieldValue.setFilters(quantityFilters1);
            } else if (poleDodatkowe.mTypPola == 3) {
                editTextFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editTextFieldValue.setFilters(quantityFilters2);
            } else if (poleDodatkowe.mTypPola == 4) {
                editTextFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editTextFieldValue.setHint("RRRR-MM-DD");
            } else {
                editTextFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            mLlBody.addView(layoutExtraField);
            mExtraFields.add(new Pair<>(tvFieldLabel, editTextFieldValue));
        }
    }

    /**
     * Used for read-only documents: everything disabled by disableWidgetsEditingExceptNotice plus
     * the notes field.
     */
    private void disableAllWidgetsEditing() {
        disableWidgetsEditingExceptNotice();
        mTvNotice.setEnabled(false);
        mTvNotice.setFocusable(false);
    }

    /**
     * Used on its own for downloaded documents, so their notes stay editable; the partner add icon
     * is hidden rather than disabled.
     */
    private void disableWidgetsEditingExceptNotice() {
        mTvDataWystawienia.setEnabled(false);
        mTvDataWystawienia.setFocusable(false);

        mTvData1.setEnabled(false);
        mTvData1.setFocusable(false);

        mTvSourceDocument.setEnabled(false);
        mTvSourceDocument.setFocusable(false);

        mTvDocumentName.setEnabled(false);
        mTvDocumentName.setFocusable(false);

        mEtMagazyn1.setEnabled(false);
        mEtMagazyn1.setFocusable(false);

        mSpKategoria.setEnabled(false);
        mSpKategoria.setFocusable(false);

        if (isTargetStockRequired()) {
            mEtMagazyn2.setEnabled(false);
            mEtMagazyn2.setFocusable(false);
        }

        if (ErpConfig.isPartnerSupportedForDocumentType(mListener.getEntityType(), mCurrentDocument.mTypDok)) {
            mTvKontrahent.setEnabled(false);
            mTvKontrahent.setFocusable(false);
            mIvAddPartner.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the DAOs and inflates the layout; the document is not known yet, so widgets are set
     * up later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMagazynDao = new MagazynDao();
        mKategoriaDao = new KategorieDokumentuDao();
        mUzytkownicyDao = new UsersDaoV2();

        return inflater.inflate(R.layout.fragment_naglowek, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A finishing activity leaves the fragment with no document and uninitialized widgets.
        if (getActivity().isFinishing())
            return;

        mCurrentDocument = mListener.getCurrentDocument();
        mRecipientFieldSupported = ErpConfig.isRecipientSupported(mListener.getEntityType(), mCurrentDocument.mTypDok);

        initializeWidgets(getView(), getActivity().getLayoutInflater());

        // Three cases: read-only disables everything, downloaded keeps only notes editable, and
        // only a local editable document gets dialogs and click handlers.
        if (mCurrentDocument.isReadOnly()) {
            disableAllWidgetsEditing();
        } else if (!mCurrentDocument.isDocumentCreatedLocally()) {
            disableWidgetsEditingExceptNotice();
        } else {
            mDialogDate = getDialogDate();
            mDialogKontrahenci = getDialogPartners();
            setEvents();
        }

        writeDataToView();
    }

    /**
     * The callback stores the picked date in the document and refreshes the issue date text at
     * once.
     */
    private DialogDate getDialogDate() {
        return new DialogDate(getActivity(), calendar -> {
            mCurrentDocument.mDataWystawienia = calendar.getTime();
            mTvDataWystawienia.setText(ConversionUtils.getStringFromDateSelection(mCurrentDocument.mDataWystawienia));
        });
    }

    /**
     * The callback receives the chosen partner; null reopens the search dialog, otherwise the
     * partner is stored, shown and its earlier error cleared.
     */
    private DialogKontrahenci getDialogPartners() {
        return new DialogKontrahenci(getActivity(), cont -> {
            if (cont == null) {
                showPartnerSearchDialog(mListener.getReadableDb());

            } else {
                mCurrentDocument.setPartner(cont);
                mTvKontrahent.setText(cont.mNazwa);
                mTvKontrahent.setError(null);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (InterfaceFragmentNaglowek) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement InterfaceFragmentNaglowek");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_action_next_step, menu);
    }

    /**
     * Save reads the widgets first and then needs both checks to pass before saveDocument(true);
     * next step validates the widgets before reading them, then checks the document before
     * displayPositionList. A click rejected by Debounce is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (!Debounce.debounce())
                return true;

            // Here the document is updated from the widgets even when the view checks later fail.
            readDataFromView();
            if (verifyViewFields() && verifyDataObjectFields()) {
                mListener.saveDocument(true);
            }
            return true;
        }

        if (item.getItemId() == R.id.action_next_step) {
            if (!Debounce.debounce())
                return true;

            if (verifyViewFields()) {
                readDataFromView();
                if (verifyDataObjectFields()) {
                    mListener.displayPositionList();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Opens the partner search dialog; its callback passes the entered id, the partner type for
     * this document and the listener's executor to DialogKontrahenci, whose own callback stores
     * the choice. The dialog is handed to the activity through setCurrentDialog. Reached only from
     * setEvents or the partner callback, so mDialogKontrahenci is already set.
     */
    private void showPartnerSearchDialog(SQLiteDatabase db) {
        Dialog dialog = new DialogSearchPartner().show(getActivity(), uniqueId -> {
            mDialogKontrahenci.Show(getString(R.string.choose_partner),
                    uniqueId,
                    ErpConfig.getPartnerTypeByDocumentType(
                            mListener.getEntityType(),
                            mCurrentDocument.mTypDok
                    ),
                    db,
                    mListener.getTaskExecutor()
            );
        });
        mListener.setCurrentDialog(dialog);
    }

    private void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Constant false, so the source stock picker is never locked by this check.
     */
    private boolean isStockImmutable() {
        return false;
    }
}
