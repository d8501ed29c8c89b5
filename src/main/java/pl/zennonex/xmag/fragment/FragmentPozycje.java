/*
 * Shows the positions of the presenter's document in a list, choosing the row layout, view holder
 * and adapter from the document's flags and type, and lets the user open, edit quantities of,
 * mark, delete and sort them. The presenter must be set through setPresenter before onCreateView,
 * because view creation reads its document. List taps and menu commands either change the
 * document's position list here, then call refreshListView and notifyDocumentModification, or pass
 * the work to the presenter. mIsMarkingEnabled switches taps between opening and marking rows, and
 * the options menu is rebuilt whenever it changes. mCurrentPositionIndex holds the row from the
 * moment a dialog opens until its callback.
 */
package pl.zennonex.xmag.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.XmagListView;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.arrayadapter.PozycjaArrayAdapter;
import pl.zennonex.xmag.arrayadapter.PozycjaKomplArrayAdapter;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dialog.DialogArticleCriterion;
import pl.zennonex.xmag.dialog.DialogPackageDescription;
import pl.zennonex.xmag.dialog.DialogQuantity;
import pl.zennonex.xmag.inputfilter.DecimalDigitsInputFilter;
import pl.zennonex.xmag.interfejsy.PositionListContract;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.viewholder.IPositionViewHolderFactory;
import pl.zennonex.xmag.viewholder.PozycjaFakturyViewHolder;
import pl.zennonex.xmag.viewholder.PozycjaInwViewHolder;
import pl.zennonex.xmag.viewholder.PozycjaViewHolder;

public class FragmentPozycje extends BaseFragment implements PositionListContract.View, DialogQuantity.DialogQuantityListener, DialogPackageDescription.DialogPackageDescriptionListener {

    /**
     * Built in InitializeListBody over the document's position list; its concrete type depends on
     * mKompletacja.
     */
    protected ArrayAdapter mAdapter;
    private CheckBox mCbMarkAll;
    protected XmagListView mList;
    protected TextView mWartoscDokumentu;
    private PositionListContract.Presenter mPresenter;
    /**
     * When true, list taps mark rows instead of opening them, and the options menu offers cancel
     * and delete-marked in place of the add and marking commands.
     */
    private boolean mIsMarkingEnabled;
    /**
     * Row that the last quantity or package dialog was opened for; the dialog callbacks write to
     * this row, so it must be set each time such a dialog opens.
     */
    private int mCurrentPositionIndex;

    /**
     * Gives the fragment an empty argument bundle, so getArguments returns a bundle rather than
     * null.
     */
    public FragmentPozycje() {
        setArguments(new Bundle());
    }

    /**
     * Opens the article criterion dialog and registers it as the activity's current dialog; the
     * chosen criterion goes to displayArticles with false. The view argument is ignored, which is
     * why the menu handler passes null.
     */
    private View.OnClickListener mOnAddPositionClickListener = v -> {
        ((BaseActivity) getActivity()).setCurrentDialog(new DialogArticleCriterion(getActivity(),
                criterion -> mPresenter.displayArticles(criterion, false))
                .Show());
    };

    /**
     * Writes the document's total, formatted by the document_value string, into the value label;
     * called after each change to the positions.
     */
    private void recountDocumentValue() {
        mWartoscDokumentu.setText(getString(R.string.document_value, mPresenter.getDocument().getDocumentValue()));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Shows or hides the mark-all checkbox and clears all marks when marking is turned off. The
     * flag is stored before the menu is invalidated, so the rebuilt menu reflects the new mode.
     */
    private void enableMarking(boolean value) {
        mCbMarkAll.setVisibility(value ? View.VISIBLE : View.GONE);
        if (!value) {
            mList.setAllItemsChecked(false);
        }
        mIsMarkingEnabled = value;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Each start turns marking off, redraws the rows and recalculates the total, so the list and
     * the total match the document's current state.
     */
    public void onStart() {
        super.onStart();
        enableMarking(false);
        mAdapter.notifyDataSetChanged();
        recountDocumentValue();
        mList.setAllItemsChecked(false);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_pozycje1, menu);
        MenuItem pozycje = menu.findItem(R.id.menu_list_item);
        SubMenu pozycjeSubmenu = pozycje.getSubMenu();
        // Marking mode hides the add, mark-many, camera and barcode commands; normal mode hides
        // cancel and delete-marked.
        if (mIsMarkingEnabled) {
            pozycjeSubmenu.removeItem(R.id.action_dodaj_pozycje);
            pozycjeSubmenu.removeItem(R.id.action_zaznacz_wiele);
            pozycjeSubmenu.removeItem(R.id.action_display_camera);
            pozycjeSubmenu.removeItem(R.id.action_barcode_input);
        } else {
            pozycjeSubmenu.removeItem(R.id.action_anuluj_zaznaczanie);
            pozycjeSubmenu.removeItem(R.id.action_usun_zaznaczanie);
        }
        // Document type -25, mKompletacja or a read-only document removes adding, mark-all and
        // mark-many, whatever the marking mode.
        if (mPresenter.getDocument().mTypDok == -25 ||
                mPresenter.getDocument().mKompletacja || mPresenter.getDocument().isReadOnly()) {
            pozycjeSubmenu.removeItem(R.id.action_dodaj_pozycje);
            pozycjeSubmenu.removeItem(R.id.action_zaznacz_wszystkie);
            pozycjeSubmenu.removeItem(R.id.action_zaznacz_wiele);
        }
        // Reading the inventory balance is enabled only when the list field settings include it.
        menu.findItem(R.id.action_read_inventory_balance).setEnabled(mPresenter.getListFieldsToDisplay().mInventoryBalance);
        MenuItem sort = pozycjeSubmenu.findItem(R.id.action_sort);
        SubMenu sortMenu = sort.getSubMenu();
        // Item ids are the sort keys handled by the presenter
        sortMenu.add(Menu.NONE, 600, 1, R.string.symbol2);
        sortMenu.add(Menu.NONE, 601, 2, R.string.name2);
        sortMenu.add(Menu.NONE, 602, 3, R.string.ean2);
        sortMenu.add(Menu.NONE, 603, 4, R.string.quantity2);
        sortMenu.add(Menu.NONE, 604, 5, R.string.value2);
        sortMenu.add(Menu.NONE, 605, 6, R.string.price2);
        SchematyProto.TowaryParametry parametry = mPresenter.getArticleProperties();
        if (parametry != null) {
            // Extra sort entries are ordered after the six fixed ones, and each valid field index
            // raises the counter by one. Example: pole1 = 2 and pole3 = 5 with the others 0 add
            // items 800 and 802 at orders 7 and 8, and a valid pozycjaPole1 then goes at order 9.
            int counter = 6;
            // Index 0 and indexes at or past the end of POLA_DODATKOWE_TOWARU are skipped, so the
            // name lookup stays inside the array.
            if (parametry.pole1 > 0 && parametry.pole1 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                ++counter;
                sortMenu.add(Menu.NONE, 800, counter, DbContract.POLA_DODATKOWE_TOWARU[parametry.pole1].mName);
            }
            if (parametry.pole2 > 0 && parametry.pole2 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                ++counter;
                sortMenu.add(Menu.NONE, 801, counter, DbContract.POLA_DODATKOWE_TOWARU[parametry.pole2].mName);
            }
            if (parametry.pole3 > 0 && parametry.pole3 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                ++counter;
                sortMenu.add(Menu.NONE, 802, counter, DbContract.POLA_DODATKOWE_TOWARU[parametry.pole3].mName);
            }
            if (parametry.pole4 > 0 && parametry.pole4 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                ++counter;
                sortMenu.add(Menu.NONE, 803, counter, DbContract.POLA_DODATKOWE_TOWARU[parametry.pole4].mName);
            }
            // Same range check against POLA_DODATKOWE_POZYCJI; this entry does not advance the
            // counter.
            if(parametry.pozycjaPole1>0 && parametry.pozycjaPole1<DbContract.POLA_DODATKOWE_POZYCJI.length){
                sortMenu.add(Menu.NONE,1000,counter+1,DbContract.POLA_DODATKOWE_POZYCJI[parametry.pozycjaPole1].mName);
            }
        }
    }

    /**
     * Reads the presenter's document, so setPresenter must be called first. Read-only documents
     * lose the add button, and the mark-all checkbox checks or clears every row.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_pozycje, container, false);
        if (mPresenter.getDocument().isReadOnly()) {
            result.findViewById(R.id.fab_add_position).setVisibility(View.GONE);
        } else {
            result.findViewById(R.id.fab_add_position).setOnClickListener(mOnAddPositionClickListener);
        }
        result.findViewById(R.id.fab_display_camera).setOnClickListener(v -> {
            mPresenter.displayCamera();
        });
        mCbMarkAll = result.findViewById(R.id.H_Mark);
        mCbMarkAll.setOnCheckedChangeListener((v, isChecked) -> mList.setAllItemsChecked(isChecked));
        InitializeListBody(result);
        mWartoscDokumentu = result.findViewById(R.id.TV_WartoscDokumentu);
        return result;
    }

    /**
     * Walks indexes from last to first, so removing a row does not shift the indexes of rows not
     * yet checked. Each marked row is unchecked and removed from the document's list. If any row
     * was removed, the list, the total and the presenter are updated and the count is shown.
     * Example: with rows 1 and 3 of 5 marked, index 3 is removed first, then index 1, and the
     * message reports 2.
     */
    private void deleteMarkedPositions() {
        int i = mAdapter.getCount();
        int deleted = 0;
        while (i-- > 0) {
            if (mList.isItemChecked(i)) {
                mList.setItemChecked(i, false);
                mPresenter.getDocument().GetPozycje().remove(i);
                ++deleted;
            }
        }
        if (deleted > 0) {
            mAdapter.notifyDataSetChanged();
            recountDocumentValue();
            mPresenter.notifyDocumentModification();
            showMessage(getString(R.string.n_positions_deleted, deleted));
        } else {
            showMessage(R.string.no_marked_positions);
        }
        mList.setAllItemsChecked(false);
    }

    /**
     * Chooses the row layout. mKompletacja selects list_item_pozycja_kompl; otherwise document
     * types -16, -9, -2 and -1 use list_item_pozycja_faktury, and every other type uses
     * list_item_pozycja.
     */
    void InitializeListBody(View theV) {
        int list_item_pozycja = R.layout.list_item_pozycja;
        if (mPresenter.getDocument().mKompletacja) {
            list_item_pozycja = R.layout.list_item_pozycja_kompl;
        } else {
            switch (mPresenter.getDocument().mTypDok) {
                case -16:
                case -9:
                case -2:
                case -1:
                    list_item_pozycja = R.layout.list_item_pozycja_faktury;
                    break;
            }
        }
        IPositionViewHolderFactory factory;
        // The view holder factory follows the chosen layout, so each row binds the fields that its
        // layout contains.
        switch (list_item_pozycja) {
            case R.layout.list_item_pozycja_faktury:
                factory = PozycjaFakturyViewHolder::new;
                break;
            case R.layout.list_item_pozycja_kompl:
                factory = PozycjaInwViewHolder::new;
                break;
            default:
                factory = PozycjaViewHolder::new;
                break;
        }
        mList = theV.findViewById(R.id.LV_Pozycje);
        // The mKompletacja adapter receives a lambda that reads pref_hide_completed_positions each
        // time it is called, rather than a value fixed when the adapter is built.
        if (mPresenter.getDocument().mKompletacja) {
            mAdapter = new PozycjaKomplArrayAdapter(getActivity(), mPresenter.getDocument().GetPozycje(), list_item_pozycja, factory, mList, mPresenter.getListFieldsToDisplay(), () -> SettingsProvider.getBoolean(getActivity(), "pref_hide_completed_positions", false));
        } else {
            mAdapter = new PozycjaArrayAdapter(getActivity(), mPresenter.getDocument().GetPozycje(), list_item_pozycja, factory, mList, mPresenter.getListFieldsToDisplay());
        }
        mAdapter.notifyDataSetChanged();
        mList.setAdapter(mAdapter);

        // Lets a long press on a row open a context menu.
        registerForContextMenu(mList);
        // On editable documents of type -25, a tap always opens the quantity dialog for the row's
        // scanned quantity, with no stepper, and never opens the position.
        if (!mPresenter.getDocument().isReadOnly() && mPresenter.getDocument().mTypDok == -25) {
            mList.setOnItemClickListener((av, v, pos, lpos) -> {
                // Clears the check that the tap leaves on the row, since marking is not used on
                // this path.
                mList.setItemChecked(pos, false);
                PozycjaDokumentu poz = (PozycjaDokumentu) av.getItemAtPosition(pos);
                displayDialogQuantity(pos, this, poz.getIloscSkan(), false, poz.mNazwa);
            });
        } else {
            mList.setOnItemClickListener((av, v, pos, lpos) -> {
                // In marking mode the tap only toggles the row's check, and the redraw shows the
                // change.
                if (mIsMarkingEnabled) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mList.setItemChecked(pos, false);
                    // mMontazZestawu documents edit the scanned quantity in place instead of
                    // opening the position through the presenter.
                    if (!mPresenter.getDocument().mMontazZestawu) {
                        mPresenter.displayPosition(pos);
                    } else {
                        PozycjaDokumentu poz = (PozycjaDokumentu) av.getItemAtPosition(pos);
                        displayDialogQuantity(pos, this, poz.getIloscSkan(), false, poz.mNazwa);
                    }
                }
            });
        }

    }

    /**
     * Asks whether to add an article, which goes through the criterion dialog to displayArticles,
     * or a single service, which the presenter creates directly.
     */
    private void displayAddPositionDialog() {
        DialogInterface.OnClickListener listener = (dialog, item) -> {
            switch (item) {
                case DialogInterface.BUTTON_POSITIVE:
                    new DialogArticleCriterion(getActivity(), criterion -> {
                        mPresenter.displayArticles(criterion, false);
                    }).Show();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    mPresenter.createPosition();
                    break;
            }
        };
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.add_position)
                .setPositiveButton(R.string.article, listener)
                .setNegativeButton(R.string.single_service, listener)
                .show();
    }

    /**
     * Redraws the list, leaves marking mode, unchecks mark-all and recalculates the total. It then
     * scrolls to the position unless the position is negative or the list is empty. Positions past
     * the end are clamped: with 10 rows, 15 becomes 9. Targets within 20 rows of the first visible
     * row are scrolled to smoothly; farther ones are jumped to.
     */
    @Override
    public void refreshListView(int position) {
        mAdapter.notifyDataSetChanged();
        enableMarking(false);
        mCbMarkAll.setChecked(false);
        recountDocumentValue();
        if (!mAdapter.isEmpty() && position > -1) {
            int lastIndex = mAdapter.getCount() - 1;
            if (position > lastIndex) {
                position = lastIndex;
            }
            if (Math.abs(mList.getFirstVisiblePosition() - position) < 20) {
                mList.smoothScrollToPosition(position);
            } else {
                mList.setSelection(position);
            }
        }
    }

    @Override
    public void setPresenter(PositionListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Applies the dialog result to the row saved in mCurrentPositionIndex. With the flag set, the
     * value is added to the scanned quantity; otherwise it replaces it.
     */
    @Override
    public void onGetQuantity(double value, boolean b) {
        if (b) {
            mPresenter.getDocument().GetPozycje().get(mCurrentPositionIndex).addIloscSkan(value);
        } else {
            mPresenter.getDocument().GetPozycje().get(mCurrentPositionIndex).setIloscSkan(value);
        }
        refreshListView(mCurrentPositionIndex);
        mPresenter.notifyDocumentModification();
    }

    /**
     * Sets both the scanned quantity and the description of the row saved when the package dialog
     * opened.
     */
    @Override
    public void onGetQuantityAndDescription(String description, double quantity) {
        PozycjaDokumentu pozycja = mPresenter.getDocument().GetPozycje().get(mCurrentPositionIndex);
        pozycja.setIloscSkan(quantity);
        pozycja.mDescription = description;
        refreshListView(mCurrentPositionIndex);
        mPresenter.notifyDocumentModification();
    }

    /**
     * Read-only documents get a toast instead, and mCurrentPositionIndex keeps its old value.
     * hasStepper selects the add or the edit title, and input is limited to the integral and
     * fractional digit counts taken from resources.
     */
    @Override
    public void displayDialogQuantity(int position, DialogQuantity.DialogQuantityListener listener, double quantity,
                                      boolean hasStepper, String description) {
        if (!mPresenter.getDocument().isReadOnly()) {
            ((BaseActivity) getActivity()).setCurrentDialog(new DialogQuantity(getActivity(), listener).
                    Show(getString(hasStepper ? R.string.add_quantity : R.string.edit_quantity),
                            quantity, new InputFilter[]{new DecimalDigitsInputFilter(getResources().
                                    getInteger(R.integer.length_quantity_integral),
                                    getResources().getInteger(R.integer.length_quantity_fractional))}, hasStepper, description));
            // Saved so that the callback updates this row.
            mCurrentPositionIndex = position;
        } else {
            Toast.makeText(getActivity(), R.string.document_is_read_only, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The current description is appended to the stored package list before the list is offered,
     * and the dialog reports back to this fragment. With no stored packages, no dialog opens and a
     * toast is shown instead.
     */
    @Override
    public void displayDialogPackageDescription(int position, DialogPackageDescription.DialogPackageDescriptionListener listener, double defaultQuantity, String packageName, String packageDescription) {
        List<String> packages = SettingsProvider.getPackages(getActivity());
        if (packages.size() > 0) {
            packages.add(packageDescription);
            ((BaseActivity) getActivity()).setCurrentDialog(new DialogPackageDescription().show(getActivity(), packages, packageName, packageDescription, this));
            mCurrentPositionIndex = position;
        } else {
            Toast.makeText(getActivity(), R.string.no_packages_definied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Commands handled here return true. Any other id goes to the presenter as a sort key, such as
     * the 600 to 605, 800 to 803 and 1000 items added in onCreateOptionsMenu, and the base class
     * gets it only if the presenter returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_zaznacz_wiele:
                // Marking is refused on an empty list; otherwise mark-all starts unchecked.
                if (mList.getAdapter().isEmpty()) {
                    showMessage(R.string.no_items_to_select);
                } else {
                    enableMarking(true);
                    showMessage(R.string.tap_to_mark_position);
                    mCbMarkAll.setChecked(false);
                }
                result = true;
                break;
            case R.id.action_anuluj_zaznaczanie:
                mList.setAllItemsChecked(false);
                enableMarking(false);
                result = true;
                break;
            case R.id.action_dodaj_pozycje:
                mOnAddPositionClickListener.onClick(null);
                result = true;
                break;
            case R.id.action_save:
                mPresenter.saveDocument(true);
                result = true;
                break;
            // Marking ends after the delete whether or not any rows were removed.
            case R.id.action_usun_zaznaczanie:
                deleteMarkedPositions();
                result = true;
                enableMarking(false);
                mList.setAllItemsChecked(false);
                break;
            default:
                result = mPresenter.sort(item.getItemId());
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
