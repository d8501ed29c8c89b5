/*
 * Shows one partner record taken from the presenter as six text fields plus a type spinner, and
 * lets the user edit and save it only when the partner was created locally. onCreateView binds the
 * views, onActivityCreated fetches the partner, adds input filters and fills the spinner, onStart
 * writes the partner into the fields, and onStop reads the fields back into it. Saving starts from
 * the Enter key or the save menu item through confirmChanges. That path checks the input and then
 * asks the presenter to save, and the presenter reports errors back through setFieldError. The
 * host activity's online switch is locked in onStart and unlocked in onStop.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.PartnerType;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.PartnerContract;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;

/**
 * Provide detailed view of the partner. Allows for modifications of partner's details,
 * if partner was created locally. Otherwise this view provides only information about partner.
 */
public class FragmentPartner extends BaseEntryFormFragment implements BaseView<PartnerContract.Presenter> {
    private EditText mEtName;
    private EditText mEtSymbol;
    private EditText mEtNip;
    private EditText mEtCity;
    private EditText mEtStreet;
    private EditText mEtPostcode;
    private Spinner mSpType;

    /**
     * Set from the presenter in onActivityCreated; readDataFromView and the spinner listener write
     * into this object directly, so edits live here and not in a copy.
     */
    private Kontrahent mPartner;
    /**
     * Must be set before the lifecycle callbacks run, since onActivityCreated and onStart call it
     * without a null check.
     */
    private PartnerContract.Presenter mPresenter;

    @Override
    public void setPresenter(PartnerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public static FragmentPartner newInstance() {
        // The arguments bundle stays empty; the partner comes from the presenter, not from the
        // arguments.
        FragmentPartner fragment = new FragmentPartner();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Select the spinner option matching the current partner's type.
     *
     * @param sp   spinner view including options with partner's type
     * @param type value of current partner's type
     */
    private void setPartnerTypeSpinnerSelection(Spinner sp, int type) {
        // Linear scan for the first item whose mId equals type, e.g. type 2 with items of ids 1,
        // 2, 3 selects index 1. With no match the current selection is left as it is. Every
        // adapter item must be a PartnerType or the cast fails.
        SpinnerAdapter spA = sp.getAdapter();
        for (int i = 0; i < spA.getCount(); i++) {
            PartnerType tmp = (PartnerType) spA.getItem(i);
            if (type == tmp.mId) {
                sp.setSelection(i);
                break;
            }
        }
    }

    protected void writeDataToView() {
        // Error markers left by an earlier check are removed before the fields are refilled.
        clearErrors();
        mEtName.setText(mPartner.mNazwa);
        mEtNip.setText(mPartner.mNip);
        mEtSymbol.setText(mPartner.mSymbol);
        mEtCity.setText(mPartner.mMiejscowosc);
        mEtStreet.setText(mPartner.mUlica);
        mEtPostcode.setText(mPartner.mKodPocztowy);
        setPartnerTypeSpinnerSelection(mSpType, mPartner.mTyp);

        // Fields are only ever disabled here and never re-enabled, so a non-local partner stays
        // read-only for the life of the view.
        if (!mPartner.isCreatedLocally()) {
            disableEditing();
        }
    }

    @Override
    protected void readDataFromView() {
        // Line breaks are stripped so each value is stored on one line, e.g. "Main\nSt" becomes
        // "MainSt". The type is not read here because the spinner listener writes mTyp as soon as
        // a choice is made.
        mPartner.mNazwa = mEtName.getText().toString().replace("\n", "");
        mPartner.mSymbol = mEtSymbol.getText().toString().replace("\n", "");
        mPartner.mNip = mEtNip.getText().toString().replace("\n", "");
        mPartner.mMiejscowosc = mEtCity.getText().toString().replace("\n", "");
        mPartner.mUlica = mEtStreet.getText().toString().replace("\n", "");
        mPartner.mKodPocztowy = mEtPostcode.getText().toString().replace("\n", "");
    }

    @Override
    protected boolean verifyViewFields() {
        // Checks name, then symbol, and stops at the first empty one, so at most one field is
        // marked. What counts as empty is decided by isTextFieldEmptyForSubiekt.
        clearErrors();
        if (isTextFieldEmptyForSubiekt(mEtName.getText().toString())) {
            mEtName.setError(getString(R.string.err_empty_field));
            return false;
        }
        if (isTextFieldEmptyForSubiekt(mEtSymbol.getText().toString())) {
            mEtSymbol.setError(getString(R.string.err_empty_field));
            return false;
        }

        return true;
    }

    private void clearErrors() {
        // Covers the three fields that verifyViewFields or setFieldError can mark.
        mEtSymbol.setError(null, null);
        mEtName.setError(null, null);
        mEtNip.setError(null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes the host activity is a BaseActivity.
        SwitchCompat sc = ((BaseActivity) getActivity()).getOnlineSwitch();
        Kontrahent partner = mPresenter.getPartner();
        boolean isOnline = sc.isChecked();

        // The switch is disabled only when all of these hold: offline, locally created, and
        // nonzero mIdSgt. For example, offline with a local partner whose mIdSgt is 5 gives false.
        sc.setEnabled(isOnline || // or online mode - always can be changed
                !partner.isCreatedLocally() || // or global partner - always can be changed
                partner.mIdSgt == 0); // or locally created partner, which does not have global id
        // Runs on every start, so the fields are refilled from mPartner. Edits survive a stop and
        // start only because onStop first saved them into mPartner.
        writeDataToView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // restore previous state of this switch
        ((BaseActivity) getActivity()).getOnlineSwitch().setEnabled(true);
        // Saving the typed values into mPartner here is what lets onStart restore them.
        readDataFromView();
    }

    @Override
    protected boolean verifyDataObjectFields() {
        // Validates the data object rather than the view, checking symbol before name, the reverse
        // of verifyViewFields. It reports the problem by message, not by field marker, and it
        // needs mSymbol and mNazwa to be non-null.
        clearErrors();
        if (mPartner.mSymbol.isEmpty()) {
            showMessage(R.string.err_empty_partner_symbol);
            return false;
        }
        if (mPartner.mNazwa.isEmpty()) {
            showMessage(R.string.err_empty_partner_name);
            return false;
        }

        return true;
    }

    private void disableEditing() {
        clearErrors();
        mEtName.setEnabled(false);
        mEtNip.setEnabled(false);
        mEtSymbol.setEnabled(false);
        mEtCity.setEnabled(false);
        mEtStreet.setEnabled(false);
        mEtPostcode.setEnabled(false);
        mSpType.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_partner, container, false);

        mEtName = v.findViewById(R.id.et_partner_name);
        mEtSymbol = v.findViewById(R.id.et_partner_symbol);
        mEtNip = v.findViewById(R.id.et_partner_nip);
        mEtCity = v.findViewById(R.id.et_partner_city);
        mEtStreet = v.findViewById(R.id.et_partner_street);
        mEtPostcode = v.findViewById(R.id.et_partner_postcode);

        // Every text field shares one handler, so Enter in any of them tries to save.
        mEtName.setOnEditorActionListener(this::handleEditor);
        mEtSymbol.setOnEditorActionListener(this::handleEditor);
        mEtNip.setOnEditorActionListener(this::handleEditor);
        mEtCity.setOnEditorActionListener(this::handleEditor);
        mEtStreet.setOnEditorActionListener(this::handleEditor);
        mEtPostcode.setOnEditorActionListener(this::handleEditor);

        mSpType = v.findViewById(R.id.sp_partner_type);

        // The menu is built in onCreateOptionsMenu, which reads mPartner and so depends on
        // onActivityCreated having run.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // nothing to do if the activity is finishing
        if (getActivity().isFinishing()) {
            return;
        }

        // If the activity was finishing, the early return above leaves mPartner unset.
        mPartner = mPresenter.getPartner();
        // length and case filters apply only to locally created partners
        if (mPartner.isCreatedLocally()) {
            // Symbol gets a length cap from resources plus conversion to upper case, and NIP gets
            // a length cap. setFilters replaces any filters the layout gave these fields.
            InputFilter[] symFilter = new InputFilter[2];
            symFilter[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_partner_symbol));
            symFilter[1] = new InputFilter.AllCaps();
            InputFilter[] nipFilter = new InputFilter[1];
            nipFilter[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_partner_nip));
            mEtSymbol.setFilters(symFilter);
            mEtNip.setFilters(nipFilter);
        }

        // The items come from the presenter and must be PartnerType, as
        // setPartnerTypeSpinnerSelection and the listener below cast to it.
        mSpType.setAdapter(new ArrayAdapter<PartnerType>(getActivity(), R.layout.simple_spinner_item, mPresenter.getPartnerTypes()));
        mSpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is written into the partner at once, not in readDataFromView.
                mPartner.mTyp = ((PartnerType) mSpType.getSelectedItem()).mId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private boolean handleEditor(TextView v, int actionId, KeyEvent event) {
        // Only a key-down of Enter, numpad Enter or D-pad center saves and consumes the event. IME
        // actions with a null event return false, so default editor handling goes on.
        if (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            confirmChanges();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu is supported only for locally created partners
        if (mPartner.isCreatedLocally()) {
            inflater.inflate(R.menu.menu_fragment_partner, menu);
            if (mPartner.mIdSgt == 0) {
                menu.removeItem(R.id.action_delete);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_save) {
            // Returns true even when the debounce blocks the save, so the tap is still counted as
            // handled.
            if (Debounce.debounce()) {
                confirmChanges();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmChanges() {
        // isInputDataCorrect decides; nothing is saved when it returns false.
        if (isInputDataCorrect()) {
            mPresenter.saveCurrentPartner();
        }
    }

    /**
     * The keys "symbol" and "nip" mark their field; any other key (an error of no field, such as
     * the server's refusal) is shown in a dialog.
     */
    public void setFieldError(String field, String error) {
        // field must be non-null, as a switch on a null String throws NullPointerException.
        switch (field) {
            case "symbol":
                mEtSymbol.setError(error);
                break;
            case "nip":
                mEtNip.setError(error);
                break;
            default:
                // Shown with a generic error title and no further action.
                showMessage(getString(R.string.error), error, null);
                break;
        }
    }
}
