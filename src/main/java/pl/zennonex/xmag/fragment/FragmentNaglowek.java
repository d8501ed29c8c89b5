/*
 * Shows and edits the header of the document supplied by the host activity: issue date, name,
 * notes, source document, stock spinners and, for some document types, a partner. The activity
 * must implement InterfaceFragmentNaglowek; onAttach stores it, and onCreateView takes the
 * document from it, picks a layout by document type and binds widgets. It then either locks every
 * widget or builds the date and partner dialogs and wires listeners, and finally copies the
 * document into the views. Spinner and dialog callbacks write straight into the Dokument, while
 * text fields reach it only through readDataFromView. The options menu validates and then asks the
 * activity to save or to show the position list.
 */
package pl.zennonex.xmag.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.asynctask.FindPartnerByIdTask;
import pl.zennonex.xmag.dao.sqlite.MagazynDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dialog.DialogDate;
import pl.zennonex.xmag.dialog.DialogKontrahenci;
import pl.zennonex.xmag.interfejsy.EntryForm;
import pl.zennonex.xmag.util.ConversionUtils;

public class FragmentNaglowek extends Fragment implements EntryForm
{
    /**
     * Obtained from the listener in onCreateView; spinner listeners, dialog callbacks and
     * readDataFromView all write into this object directly.
     */
    private Dokument mCurrentDocument;

    private TextView mTvDataWystawienia;
    private TextView mTvSourceDocument;
    private TextView mTvNotice;
    private TextView mTvDocumentName;
    private Spinner mSpMagazyn1;
    /**
     * Bound only for type -27 documents, and every use of it sits behind the same type check.
     */
    private Spinner mSpMagazyn2;
    /**
     * mTvKontrahent and mIvAddPartner are bound only when DbContract says the document type needs
     * a partner, and each use is guarded by that check.
     */
    private TextView mTvKontrahent;
    private ImageView mIvAddPartner;

    /**
     * Both dialogs are created only for editable documents; in locked mode they stay null and no
     * listener that opens them is set.
     */
    private DialogDate mDialogDate;
    private DialogKontrahenci mDialogKontrahenci;

    private MagazynDao mMagazynDao;

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that may finish after detaching must
     * test it for null.
     */
    private InterfaceFragmentNaglowek mListener;

    @Override
    public void onStart()
    {
        super.onStart();
        // A locally created document is editable, so the name field gets focus; any other document
        // was locked in onCreateView, so the keyboard is hidden and the activity is told the
        // window lost focus.
        if (mCurrentDocument.isDocumentCreatedLocally())
        {
            mTvDocumentName.requestFocus();
        } else
        {
            Utilities.hideKeyboard(getActivity());
            getActivity().onWindowFocusChanged(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Called only for editable documents. Spinner picks are stored in the document at once, unlike
     * text fields, which wait for readDataFromView.
     */
    private void setEvents()
    {
        // Opens the date dialog seeded with the document's current date; the picked value is
        // applied by the callback built in onCreateView.
        mTvDataWystawienia.setOnClickListener(v -> mDialogDate.Show(getString(R.string.create_date), mCurrentDocument.mDataWystawienia));
        mSpMagazyn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int selectedStockId = ((Magazyn) mSpMagazyn1.getSelectedItem()).mId;
                mCurrentDocument.mMag = selectedStockId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // -27: transfer between stocks
        if (mCurrentDocument.mTypDok == -27)
        {
            mSpMagazyn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    int selectedStockId = ((Magazyn) mSpMagazyn2.getSelectedItem()).mId;
                    mCurrentDocument.mMagDocelowy = selectedStockId;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
        // The partner label starts the two-step search, and the add icon asks the activity to show
        // a form for a new partner.
        if (DbContract.isPartnerRequiredForDocumentType(mCurrentDocument.mTypDok))
        {
            mTvKontrahent.setOnClickListener(v -> showPartnerSearchDialog());
            mIvAddPartner.setOnClickListener(v -> mListener.displayPartnerForm());
        }
    }

    /**
     * Fills the views from the document. The stock list is reloaded from the DAO on each call and
     * one list backs both spinners. When a spinner's listener fires after the adapter is set, it
     * writes the selected entry's id into the document; if no entry matched, that is the id of the
     * first entry.
     */
    @Override
    public void writeDataToView()
    {
        Date d = mCurrentDocument.mDataWystawienia;
        mTvDataWystawienia.setText(ConversionUtils.getStringFromDateSelection(d));
        mTvSourceDocument.setText(mCurrentDocument.mReferencja);
        mTvNotice.setText(mCurrentDocument.mUwagi);
        mTvDocumentName.setText(mCurrentDocument.mNazwa);

        ArrayList<Magazyn> magazynList = mMagazynDao.FindAll();
        mSpMagazyn1.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, magazynList));
        int magId = mCurrentDocument.mMag;
        setSelectedStock(mSpMagazyn1, magId);
        if (mCurrentDocument.mTypDok == -27)
        {
            mSpMagazyn2.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, magazynList));
            magId = mCurrentDocument.mMagDocelowy;
            setSelectedStock(mSpMagazyn2, magId);
        }

        if (DbContract.isPartnerRequiredForDocumentType(mCurrentDocument.mTypDok))
        {
            Kontrahent currentPartner = mListener.getPartner();
            int partnerFromDocument = mCurrentDocument.mKontrahent;
            // A partner id of 0 means none is chosen, so the label keeps its layout text.
            if (partnerFromDocument != 0)
            {
                // When the activity holds no partner, it is loaded by id in the background. The
                // callback checks mListener because the fragment may be detached by then, and it
                // caches the result in the activity.
                if (currentPartner == null)
                {
                    FindPartnerByIdTask task = new FindPartnerByIdTask(partnerFromDocument, getActivity(),
                             (Kontrahent kontrahent ) ->
                                     {
                                         if (kontrahent != null && mListener != null)
                                         {
                                             mListener.setPartner(kontrahent);
                                             mTvKontrahent.setText(kontrahent.mNazwa);
                                         }
                                     });
                    task.execute();
                } else
                {
                    mTvKontrahent.setText(currentPartner.mNazwa);
                }
            }
        }
    }

    /**
     * Selects the position whose stock id matches. Without a match the selection is left as it
     * was. The loop does not stop at the first hit, so a later entry with the same id would end up
     * selected.
     */
    private void setSelectedStock(Spinner spinner, int stockId)
    {
        SpinnerAdapter adapter = spinner.getAdapter();
        int n = adapter.getCount();
        for (int i = 0; i < n; i++)
        {
            if (((Magazyn) adapter.getItem(i)).mId == stockId)
            {
                spinner.setSelection(i);
            }
        }
    }

    private boolean isTargetStockRequired() { return (mCurrentDocument.mTypDok == -27); }

    /**
     * A source document is needed only for type -1 documents whose mKompletacja flag is false.
     */
    private boolean isSourceDocumentRequired()
    {
        return (mCurrentDocument.mTypDok == -1) && (!mCurrentDocument.mKompletacja);
    }

    /**
     * Tests the raw field text with Utilities.isTextFieldEmptyForSubiekt, marks the first failing
     * field with an error and stops there. The source field is checked only when
     * isSourceDocumentRequired holds.
     */
    @Override
    public boolean verifyViewFields()
    {
        if (Utilities.isTextFieldEmptyForSubiekt(mTvDocumentName.getText().toString()))
        {
            mTvDocumentName.setError(getString(R.string.err_empty_field));
            return false;
        }
        if (isSourceDocumentRequired())
        {
            if (Utilities.isTextFieldEmptyForSubiekt(mTvSourceDocument.getText().toString()))
            {
                mTvSourceDocument.setError(getString(R.string.err_empty_field));
                return false;
            }
        }
        return true;
    }

    @Override
    public void readDataFromView()
    {
        mCurrentDocument.mReferencja = mTvSourceDocument.getText().toString();
        mCurrentDocument.mNazwa = mTvDocumentName.getText().toString();
        mCurrentDocument.mUwagi = mTvNotice.getText().toString();
    }

    /**
     * Checks the document after readDataFromView in a fixed order and reports only the first
     * failure, mostly as a toast; the missing source document case returns false without one. A
     * partner is not demanded when mKompletacja is set. For a type -27 document with mMag 3 and
     * mMagDocelowy 3, every earlier check passes and the equal-stocks message appears; with
     * mMagDocelowy 0, the target-stock message comes first.
     */
    @Override
    public boolean verifyDataObjectFields()
    {
        if (mCurrentDocument.mNazwa.length() == 0) {
            showToast(R.string.enter_document_name);
            return false;
        } else if (isSourceDocumentRequired() && mCurrentDocument.mReferencja.length() == 0) {
            return false;
        } else if (mCurrentDocument.mDataWystawienia == null) {
            showToast(R.string.enter_creation_date);
            return false;
        } else if ((mCurrentDocument.mKontrahent == 0) &&
                DbContract.isPartnerRequiredForDocumentType(mCurrentDocument.mTypDok) &&
                    (!mCurrentDocument.mKompletacja)) {
            showToast(R.string.enter_partner);
            return false;
        } else if ((mCurrentDocument.mMagDocelowy == 0) && isTargetStockRequired()) {
            showToast(R.string.enter_target_stock);
            return false;
        }
        else if (mCurrentDocument.mMag == 0)
        {
            showToast(R.string.enter_stock);
            return false;
        }
        else if (mCurrentDocument.mTypDok == -27 &&
                (mCurrentDocument.mMag == mCurrentDocument.mMagDocelowy))
        {
            showToast(R.string.err_target_stock_equals_source_stock);
            return false;
        }

        return true;
    }

    /**
     * Binds only the widgets the chosen layout has for this type. In the
     * fragment_naglowek_wariant_faktura layout, types -7 and -1 relabel the partner title with
     * R.string.vendor.
     */
    private void initializeWidgets(int layout, View root)
    {
        if (layout == R.layout.fragment_naglowek_wariant_faktura)
        {
            if ((mCurrentDocument.mTypDok == -7) ||
                    (mCurrentDocument.mTypDok == -1))
            {
                TextView tv = (TextView) root.findViewById(R.id.title_partner);
                tv.setText(R.string.vendor);
            }
        }
        mTvDataWystawienia = (TextView) root.findViewById(R.id.ET_DataWystawienia);
        mTvSourceDocument = (TextView) root.findViewById(R.id.ET_DokumentZrodlowy);
        mTvNotice = (TextView) root.findViewById(R.id.ET_Uwagi);
        mTvDocumentName = (TextView) root.findViewById(R.id.ET_NazwaDokumentu);
        mSpMagazyn1 = (Spinner) root.findViewById(R.id.SP_Magazyn);
        // isStockImmutable returns false, so the source spinner starts enabled;
        // disableWidgetsEditing can still turn it off afterwards.
        mSpMagazyn1.setEnabled(!isStockImmutable());
        if (mCurrentDocument.mTypDok == -27)
        {
            mSpMagazyn2 = (Spinner) root.findViewById(R.id.SP_MagazynDocelowy);
        }
        if (DbContract.isPartnerRequiredForDocumentType(mCurrentDocument.mTypDok))
        {
            mTvKontrahent = (TextView) root.findViewById(R.id.TV_Kontrahent);
            mIvAddPartner = (ImageView) root.findViewById(R.id.IV_AddPartner);
        }
    }

    /**
     * Used for read-only documents and for documents not created locally. The add-partner icon is
     * hidden instead of disabled.
     */
    private void disableWidgetsEditing()
    {
        mTvDataWystawienia.setEnabled(false);
        mTvDataWystawienia.setFocusable(false);
        mTvSourceDocument.setEnabled(false);
        mTvSourceDocument.setFocusable(false);
        mTvNotice.setEnabled(false);
        mTvNotice.setFocusable(false);
        mTvDocumentName.setEnabled(false);
        mTvDocumentName.setFocusable(false);
        mSpMagazyn1.setEnabled(false);
        mSpMagazyn1.setFocusable(false);
        if (mCurrentDocument.mTypDok == -27)
        {
            mSpMagazyn2.setEnabled(false);
        }
        if (DbContract.isPartnerRequiredForDocumentType(mCurrentDocument.mTypDok))
        {
            mTvKontrahent.setEnabled(false);
            mTvKontrahent.setFocusable(false);
            mIvAddPartner.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on onAttach having set mListener. The dialogs must exist before setEvents, whose
     * listeners open them, and writeDataToView runs last so that all widgets and listeners are in
     * place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMagazynDao = new MagazynDao(getActivity());
        mCurrentDocument = mListener.getCurrentDocument();
        int layout = getLayout(mCurrentDocument.mTypDok);
        View view = inflater.inflate(layout, container, false);
        initializeWidgets(layout, view);

        if (mCurrentDocument.isReadOnly() || (!mCurrentDocument.isDocumentCreatedLocally()))
        {
            disableWidgetsEditing();
        } else
        {
            mDialogDate = new DialogDate(getActivity(),
                    calendar ->
                    {
                        // The picked calendar time becomes the issue date immediately, and the
                        // label is refreshed from it.
                        mCurrentDocument.mDataWystawienia = calendar.getTime();
                        mTvDataWystawienia.setText(ConversionUtils.getStringFromDateSelection(mCurrentDocument.mDataWystawienia));
                    });
            mDialogKontrahenci = new DialogKontrahenci(getActivity(),
                    (Kontrahent kontrahent) ->
                    {
                        // On a null result the phrase dialog is shown again; otherwise the partner
                        // is cached in the activity and its name is displayed.
                        if (kontrahent == null)
                        {
                            showPartnerSearchDialog();
                        } else
                        {
                            mListener.setPartner(kontrahent);
                            mTvKontrahent.setText(kontrahent.mNazwa);
                        }
                    });
            setEvents();
        }
        writeDataToView();
        return view;
    }

    /**
     * An activity that does not implement the interface is rejected with a ClassCastException that
     * names the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mListener = (InterfaceFragmentNaglowek) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement InterfaceFragmentNaglowek");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_action_next_step, menu);
    }

    /**
     * Save copies the fields into the document before checking them. Next step checks the raw view
     * fields first and copies them only if they pass. In both cases the activity is called only
     * when every check succeeds, and both items report the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_save:
                readDataFromView();
                if (verifyViewFields() && verifyDataObjectFields())
                {
                    mListener.saveDocument(true);
                }
                return true;
            case R.id.action_next_step:
                if (verifyViewFields())
                {
                    readDataFromView();
                    if (verifyDataObjectFields())
                    {
                        mListener.displayPositionList();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * First step of the partner pick: this dialog asks for a phrase with the keyboard forced
     * visible. OK passes the phrase and the partner type that DbContract derives from the document
     * type to DialogKontrahenci. Dismissing the dialog hides the keyboard, and registering it
     * assumes the host is a BaseActivity.
     */
    private void showPartnerSearchDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_search_partner, null, false);
        final EditText etPartnersName = (EditText) dialogView.findViewById(R.id.ET_Phrase);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, (di, which) ->
                {
                    String partner = etPartnersName.getText().toString();
                    mDialogKontrahenci.Show(getString(R.string.choose_partner), partner,
                            DbContract.getPartnerTypeByDocumentType(mCurrentDocument.mTypDok));
                }).setNegativeButton(R.string.cancel, null)
                .setOnDismissListener((di) -> Utilities.hideKeyboard(getActivity())).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        ((BaseActivity) getActivity()).setCurrentDialog(dialog);
    }

    private void showToast(int messageId)
    {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps document type codes to header layouts, with several types sharing one layout; an
     * unlisted type yields 0.
     */
    private int getLayout(int documentType)
    {
        switch (documentType)
        {
            case -45:
            case -16:
            case -8:
            case -7:
            case -4:
            case -2:
            case -1:
                return R.layout.fragment_naglowek_wariant_faktura;
            case -3:
                return R.layout.fragment_naglowek_wariant_pz;
            case -27:
                return R.layout.fragment_naglowek_wariant_przesuniecie;
            case -25:
            case -6:
            case -5:
                return R.layout.fragment_naglowek_wariant_pw_rw_spis;
            default:
                return 0;
        }
    }

    private boolean isStockImmutable()
    {
        return false;
    }

    /**
     * The host activity owns the document and the cached partner, and it handles navigation and
     * saving.
     */
    public interface InterfaceFragmentNaglowek
    {
        Dokument getCurrentDocument();

        Kontrahent getPartner();

        void setPartner(Kontrahent kontrahent);

        void displayPositionList();

        void displayPartnerForm();

        void saveDocument(boolean leaveActivity);
    }

    /**
     * Attaches an empty arguments bundle.
     */
    public FragmentNaglowek()
    {
        Bundle b = new Bundle();
        setArguments(b);
    }
}
