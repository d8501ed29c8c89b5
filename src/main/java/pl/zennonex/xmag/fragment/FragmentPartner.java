/*
 * Edits one partner (Kontrahent) taken from a presenter, which must be set through setPresenter
 * before the view is created. onCreateView binds the fields and the type spinner. onResume copies
 * the partner into the fields and onPause copies the text back, so edits survive pauses, while the
 * type spinner writes mTyp directly. A partner not created locally is shown read-only, with no
 * input filters and no menu. Validation checks the view text first and the partner object second,
 * and each stops at the first problem.
 */
package pl.zennonex.xmag.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.PartnerType;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.interfejsy.BaseView;
import pl.zennonex.xmag.interfejsy.EntryForm;
import pl.zennonex.xmag.interfejsy.PartnerContract;

public class FragmentPartner extends BaseFragment implements EntryForm, BaseView<PartnerContract.Presenter>
{
    /**
     * Shared by all instances and built only on the first onCreate, from string resources; ids 0
     * to 2 are matched against mTyp.
     */
    private static PartnerType[] sPartnerTypes;
    private Kontrahent mPartner;
    private EditText mEtName;
    private EditText mEtSymbol;
    private EditText mEtNip;
    private EditText mEtCity;
    private EditText mEtStreet;
    private EditText mEtPostcode;
    private Spinner mSpType;
    private PartnerContract.Presenter mPresenter;

    @Override
    public void setPresenter(PartnerContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    public static FragmentPartner newInstance()
    {
        FragmentPartner fragmentPartner = new FragmentPartner();
        Bundle b = new Bundle();
        fragmentPartner.setArguments(b);
        return fragmentPartner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (sPartnerTypes == null)
        {
            sPartnerTypes = new PartnerType[] {
                    new PartnerType(0, getString(R.string.partner_type_universal)),
                    new PartnerType(1, getString(R.string.partner_type_vendor)),
                    new PartnerType(2, getString(R.string.partner_type_customer))
            };
        }
        setHasOptionsMenu(true);
    }

    /**
     * Stops at the first matching id; an unknown typeId leaves the spinner where it is.
     */
    private void setPartnerTypeSpinnerSelection(Spinner spinner, int typeId)
    {
        SpinnerAdapter adapter = spinner.getAdapter();
        int n = adapter.getCount();

        for (int i = 0; i < n; i++)
        {
            PartnerType item = (PartnerType) adapter.getItem(i);
            if (typeId == item.mId)
            {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void writeDataToView()
    {
        mEtName.setText(mPartner.mNazwa);
        mEtNip.setText(mPartner.mNip);
        mEtSymbol.setText(mPartner.mSymbol);
        mEtCity.setText(mPartner.mMiejscowosc);
        mEtStreet.setText(mPartner.mUlica);
        mEtPostcode.setText(mPartner.mKodPocztowy);
        // Setting the selection lets the spinner listener write the same type back into mTyp.
        setPartnerTypeSpinnerSelection(mSpType, mPartner.mTyp);

        // Runs on every resume, so editing is locked again each time after the values are filled
        // in.
        if (!mPartner.isCreatedLocally())
        {
            disableEditing();
        }
    }

    /**
     * mTyp is not read here, because the spinner listener keeps it current.
     */
    @Override
    public void readDataFromView()
    {
        mPartner.mNazwa = mEtName.getText().toString();
        mPartner.mSymbol = mEtSymbol.getText().toString();
        mPartner.mNip = mEtNip.getText().toString();
        mPartner.mMiejscowosc = mEtCity.getText().toString();
        mPartner.mUlica = mEtStreet.getText().toString();
        mPartner.mKodPocztowy = mEtPostcode.getText().toString();
    }

    /**
     * The symbol is checked before the name, and only the first empty one gets an error.
     */
    @Override
    public boolean verifyViewFields()
    {
        if (Utilities.isTextFieldEmptyForSubiekt(mEtSymbol.getText().toString()))
        {
            mEtSymbol.setError(getString(R.string.err_empty_field));
        } else if (Utilities.isTextFieldEmptyForSubiekt(mEtName.getText().toString()))
        {
            mEtName.setError(getString(R.string.err_empty_field));
        } else
        {
            return true;
        }
        return false;
    }

    /**
     * Works on the object after readDataFromView and uses plain isEmpty, while the view check uses
     * the Utilities rule.
     */
    @Override
    public boolean verifyDataObjectFields()
    {
        if (mPartner.mSymbol.isEmpty())
        {
            showToast(R.string.err_empty_partner_symbol);
        } else if (mPartner.mNazwa.isEmpty())
        {
            showToast(R.string.err_empty_partner_name);
        } else
        {
            return true;
        }
        return false;
    }

    private void disableEditing()
    {
        mEtName.setEnabled(false);
        mEtNip.setEnabled(false);
        mEtSymbol.setEnabled(false);
        mEtCity.setEnabled(false);
        mEtStreet.setEnabled(false);
        mEtPostcode.setEnabled(false);
        mSpType.setEnabled(false);
    }

    @Override
    public void onPause()
    {
        // Copies the fields back before pausing, so the presenter's partner keeps the edits.
        readDataFromView();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        writeDataToView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_partner,
                container, false);
        mEtName = (EditText) view.findViewById(R.id.et_partner_name);
        mEtSymbol = (EditText) view.findViewById(R.id.et_partner_symbol);
        mEtNip = (EditText) view.findViewById(R.id.et_partner_nip);
        mEtCity = (EditText) view.findViewById(R.id.et_partner_city);
        mEtStreet = (EditText) view.findViewById(R.id.et_partner_street);
        mEtPostcode = (EditText) view.findViewById(R.id.et_partner_postcode);
        mSpType = (Spinner) view.findViewById(R.id.sp_partner_type);

        mPartner = mPresenter.getPartner();

        // Only editable partners get filters: the symbol is length-limited and upper-cased as it
        // is typed, and the NIP is length-limited, both limits coming from integer resources.
        if (mPartner.isCreatedLocally())
        {
            InputFilter[] symbolFilters = new InputFilter[] {
                    new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_partner_symbol)),
                    new InputFilter.AllCaps()
            };
            InputFilter[] nipFilters = new InputFilter[] { new InputFilter.LengthFilter(getResources().getInteger(R.integer.length_partner_nip)) };
            mEtSymbol.setFilters(symbolFilters);
            mEtNip.setFilters(nipFilters);
        }
        mSpType.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                sPartnerTypes));
        mSpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                mPartner.mTyp = ((PartnerType) mSpType.getSelectedItem()).mId;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // The menu appears only for locally created partners, and delete is removed when mIdSgt is
        // 0.
        if (mPartner.isCreatedLocally())
        {
            inflater.inflate(R.menu.menu_fragment_partner, menu);

            if (mPartner.mIdSgt == 0)
            {
                menu.removeItem(R.id.action_delete);
            }
        }
    }

    private void showToast(int messageId)
    {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }
}
