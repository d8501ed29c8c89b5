/*
 * Shows the positions of the document held by the presenter's main view as a list. The adapter,
 * row layout and view-holder factory are chosen from the document's picking flag, the ERP type and
 * the document type. Taps open either the position details or a quantity dialog. The dialog
 * callbacks (onGetQuantity, onGetQuantityAndDescription) edit the position whose index was stored
 * in mCurrentPositionIndex when that dialog opened. setPresenter must run before the view is
 * created, because onActivityCreated, onStart, the menu code and every click handler read
 * mPresenter. A marking mode lets the user check rows and delete them, after which the totals line
 * is recomputed and the main view is told the document changed.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.presenter.PositionListContract;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.view.PositionViewHolder;
import pl.com.ixvovo.xmag_common.view.PozycjaArrayAdapter;
import pl.com.ixvovo.xmag_common.view.PozycjaFakturyViewHolder;
import pl.com.ixvovo.xmag_common.view.PozycjaInwViewHolder;
import pl.com.ixvovo.xmag_common.view.PozycjaKomplArrayAdapter;
import pl.com.ixvovo.xmag_common.view.PozycjaViewHolder;
import pl.com.ixvovo.xmag_common.view.XmagListView;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogArticleCriterion;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPackageDescription;
import pl.com.ixvovo.xmag_common.view.dialog.DialogQuantity;

public class FragmentPozycje extends BaseFragment implements PositionListContract.View,
        DialogQuantity.DialogQuantityListener,
        DialogPackageDescription.DialogPackageDescriptionListener {
    /**
     * Assigned only by the constructor that takes an Activity; every toast, dialog and string
     * lookup in this class goes through it.
     */
    private Activity mActivity;
    protected ArrayAdapter mAdapter;
    protected XmagListView mList;
    /**
     * Index into the document's position list of the row the open quantity or package dialog
     * edits; written right after the dialog is shown and read back by the dialog callbacks.
     */
    private int mCurrentPositionIndex;
    private CheckBox mCbMarkAll;
    protected TextView mTotalValueAndQuantity;
    private PositionListContract.Presenter mPresenter;

    /**
     * onClick listener for "add position" button (on FAB or menu item)
     */
    private View.OnClickListener mOnAddPositionClickListener = v -> {
        // Every handler here drops the event when Debounce.debounce() returns false, so rapid
        // repeated taps do not open several dialogs.
        if (!Debounce.debounce())
            return;

        final TowaryParametryDao dao = new TowaryParametryDao(mPresenter.getReadableDb(), mPresenter.getDbSettings());
        final GrupyDao groupDao = new GrupyDao();
        ArrayList groups = groupDao.findAll(mPresenter.getReadableDb());

        // The criterion dialog receives the stored article parameters, the ERP article types and
        // all groups. The chosen criterion goes to displayArticles with false, and the dialog's
        // camera action is routed to displayCamera.
        mPresenter.getMainView().setCurrentDialog(
                new DialogArticleCriterion(mActivity,
                        mPresenter.getMainView().getDocument().isArticleAssembly(),
                        criterion -> mPresenter.getMainView().displayArticles(criterion, false))
                        .Show(dao.get(), ErpConfig.getArticleTypes(), groups, mPresenter.getMainView()::displayCamera));
    };

    /**
     * Makes sure an arguments Bundle is attached even when none was supplied.
     */
    public FragmentPozycje() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        setArguments(args);
    }

    public FragmentPozycje(Activity context) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        setArguments(args);
        mActivity = context;
    }

    /**
     * Fills the footer from three format arguments of R.string.document_total_value: the document
     * value, the total quantity formatted by ConversionUtils, and the unit returned by
     * computeOnliestUom.
     */
    private void recountDocumentValueAndQuantity() {
        String qty = ConversionUtils.quantityToString(mPresenter.getMainView().getDocument().computeTotalQuantity().doubleValue());
        String uom = mPresenter.getMainView().getDocument().computeOnliestUom();
        String s = mActivity.getString(R.string.document_total_value,
                mPresenter.getMainView().getDocument().getDocumentValue(), qty, uom);
        mTotalValueAndQuantity.setText(s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * After toggling the mark-all checkbox and the list's marking state, invalidateOptionsMenu
     * makes onCreateOptionsMenu rebuild the menu with the item set for the new mode.
     */
    private void enableMarking(boolean enableMarking) {
        mCbMarkAll.setVisibility(enableMarking ? View.VISIBLE : View.GONE);
        mList.enableMarking(enableMarking);
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start leaves marking mode and redraws rows and totals, so the list shows the
        // document as it is now; mAdapter already exists because onActivityCreated runs before
        // onStart.
        enableMarking(false);
        mAdapter.notifyDataSetChanged();
        recountDocumentValueAndQuantity();
        // re-enable "online" toggle
        ((BaseActivity) mActivity).getOnlineSwitch().setEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu is pruned by mode. Marking mode drops add, select-many, camera and
        // barcode input; normal mode drops cancel-marking and delete-marked. Menu.removeItem does
        // nothing for an id that is already gone, so the second removal of add/select-many below
        // is harmless.
        inflater.inflate(R.menu.menu_pozycje1, menu);
        SubMenu optPosition = menu.findItem(R.id.menu_list_item).getSubMenu();
        if (mList.isMarkingEnabled()) {
            optPosition.removeItem(R.id.action_dodaj_pozycje);
            optPosition.removeItem(R.id.action_zaznacz_wiele);
            optPosition.removeItem(R.id.action_display_camera);
            optPosition.removeItem(R.id.action_barcode_input);
        } else {
            optPosition.removeItem(R.id.action_anuluj_zaznaczanie);
            optPosition.removeItem(R.id.action_usun_zaznaczone);
        }
        // Inventory, picking and read-only documents never offer adding positions or multi-select.
        if (mPresenter.isInventory() || mPresenter.getMainView().getDocument().mKompletacja
                || mPresenter.getMainView().getDocument().isReadOnly()) {
            optPosition.removeItem(R.id.action_dodaj_pozycje);
            optPosition.removeItem(R.id.action_zaznacz_wiele);
        }
        // switch "Read balance" button
        menu.findItem(R.id.action_read_inventory_balance)
                .setEnabled(mPresenter.getListFieldsToDisplay().mStock || mPresenter.getListFieldsToDisplay().mReservedStock);
        // build "sort" sub-menu
        addSortingButtons(optPosition.findItem(R.id.action_sort).getSubMenu());
    }

    /**
     * Add menu items for sorting positions, including the extra fields defined in article properties.
     *
     * @param subMenu the "sort" sub-menu
     */
    private void addSortingButtons(SubMenu subMenu) {
        // sortingButtonId is the menu order, not the item id. The fixed keys get ids 600–605 with
        // orders 1–6, and the extra fields continue the order from 7. For example, if only extra
        // field 2 and position extra field 1 exist, they get ids 801 and 1000 with orders 7 and 8.
        // The ids are what onOptionsItemSelected hands to mPresenter.sort.
        int sortingButtonId = 6;
        subMenu.add(0, 600, 1, R.string.symbol2);
        subMenu.add(0, 601, 2, R.string.name2);
        subMenu.add(0, 602, 3, R.string.ean2);
        subMenu.add(0, 603, 4, R.string.quantity2);
        subMenu.add(0, 604, 5, R.string.value2);
        subMenu.add(0, 605, sortingButtonId, R.string.price2);
        TowaryParametry params = mPresenter.getArticleProperties();
        // With no article properties, only the six fixed sort keys are offered.
        if (params != null) {
            if (params.hasExtraField1()) {
                subMenu.add(0, 800, ++sortingButtonId, params.getPole1().getName());
            }
            if (params.hasExtraField2()) {
                subMenu.add(0, 801, ++sortingButtonId, params.getPole2().getName());
            }
            if (params.hasExtraField3()) {
                subMenu.add(0, 802, ++sortingButtonId, params.getPole3().getName());
            }
            if (params.hasExtraField4()) {
                subMenu.add(0, 803, ++sortingButtonId, params.getPole4().getName());
            }
            if (params.hasPositionExtraField1()) {
                subMenu.add(0, 1000, ++sortingButtonId, params.getPozycjaPole1().getName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pozycje, container, false);

        // The two action buttons just delegate to the main view's camera and barcode dialog, each
        // debounced.
        v.findViewById(R.id.fab_display_camera).setOnClickListener(view -> {
            if (Debounce.debounce())
                mPresenter.getMainView().displayCamera();
        });
        v.findViewById(R.id.fab_read_barcode).setOnClickListener(view -> {
            if (Debounce.debounce())
                mPresenter.getMainView().displayBarcodeDialog();
        });
        mCbMarkAll = (CheckBox) v.findViewById(R.id.H_Mark);
        // Checking or unchecking "mark all" sets every row's checked state through the list.
        mCbMarkAll.setOnCheckedChangeListener((buttonView, isChecked) -> mList.setAllItemsChecked(isChecked));
        mTotalValueAndQuantity = (TextView) v.findViewById(R.id.TV_TotalValueAndQuantity);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips all setup when the host activity is already finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        View v = getView();
        // Read-only documents hide the add button; otherwise it shares one listener with the "add
        // position" menu action.
        if (mPresenter.getMainView().getDocument().isReadOnly()) {
            v.findViewById(R.id.fab_add_position).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.fab_add_position).setOnClickListener(mOnAddPositionClickListener);
        }
        // Creates mAdapter and mList, which onStart, the menu code and the marking logic rely on.
        InitializeListBody(v);
    }

    private void deleteMarkedPositions() {
        int deleteCount = 0;
        // Walks from the last index down, so removing an entry never shifts rows not yet visited.
        // For example, with rows 1 and 3 checked out of 5, row 3 goes first and row 1 is still at
        // index 1. The loop assumes adapter indices match GetPozycje indices, since the adapter
        // wraps that list.
        for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
            if (mList.isItemChecked(i)) {
                // Checked state is kept by position, so it is cleared before removal; otherwise
                // the row that moves into this index would appear marked.
                mList.setItemChecked(i, false);
                mPresenter.getMainView().getDocument().GetPozycje().remove(i);
                ++deleteCount;
            }
        }
        // When nothing was checked, only a message is shown and the document is not flagged as
        // modified. In both cases marking mode ends.
        if (deleteCount > 0) {
            mAdapter.notifyDataSetChanged();
            recountDocumentValueAndQuantity();
            mPresenter.getMainView().notifyDocumentModification();
            showMessage(mActivity.getString(R.string.n_positions_deleted, deleteCount));
        } else {
            showMessage(R.string.no_marked_positions);
        }
        enableMarking(false);
    }

    void InitializeListBody(View v) {
        // The layout is chosen first, and the view-holder factory is then matched to that layout.
        final int itemLayout = getItemLayout();
        final Delegates.Supplier<PositionViewHolder> creator = getPositionViewHolderFactory(itemLayout);

        mList = (XmagListView) v.findViewById(R.id.LV_Pozycje);

        // picking
        if (mPresenter.getMainView().getDocument().mKompletacja) {
            // Picking documents use the picking adapter. Its extra lambda reads
            // pref_hide_completed_positions on each call rather than once here. Both adapters
            // receive the ERP flag saying whether balance is verified for this document type.
            mAdapter = new PozycjaKomplArrayAdapter(mPresenter.getReadableDb(),
                    mActivity,
                    mPresenter.getMainView().getDocument().GetPozycje(),
                    itemLayout,
                    creator,
                    mList,
                    mPresenter.getListFieldsToDisplay(),
                    () -> mPresenter.getDbSettings().getBoolean("pref_hide_completed_positions", false),
                    ErpConfig.isBalanceVerifiedForDocumentType(mPresenter.getDbSettings(),
                            mPresenter.getErpType(),
                            mPresenter.getMainView().getDocument().mTypDok));
        } else {
            mAdapter = new PozycjaArrayAdapter(mPresenter.getReadableDb(),
                    mActivity,
                    mPresenter.getMainView().getDocument().GetPozycje(),
                    itemLayout,
                    creator,
                    mList,
                    mPresenter.getListFieldsToDisplay(),
                    ErpConfig.isBalanceVerifiedForDocumentType(mPresenter.getDbSettings(), mPresenter.getErpType(), mPresenter.getMainView().getDocument().mTypDok));
        }

        mAdapter.notifyDataSetChanged();
        mList.setAdapter(mAdapter);

        registerForContextMenu(mList);
        // Editable inventory documents take the second handler; all other documents, including
        // read-only inventories, take this one.
        if (mPresenter.getMainView().getDocument().isReadOnly() || !mPresenter.isInventory()) {
            mList.setOnItemClickListener((AdapterView<?> arg0, View arg1, int position, long arg3) -> {
                // In marking mode a tap opens nothing and only redraws the rows.
                if (mList.isMarkingEnabled()) {
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                // Outside marking mode the tapped row is unchecked before any dialog, so it never
                // stays marked.
                mList.setItemChecked(position, false);
                if (!Debounce.debounce())
                    return;
                // Normal documents open the position details. Article-assembly documents highlight
                // the row and open the quantity dialog in edit mode with the current scanned
                // quantity, as a picking dialog with no lots.
                if (!mPresenter.getMainView().getDocument().isArticleAssembly()) {
                    mPresenter.getMainView().displayPosition(position, true);
                } else {
                    final PozycjaDokumentu pozycja = (PozycjaDokumentu) arg0.getItemAtPosition(position);
                    highlightOnlyThisPosition(pozycja);
                    // we add an assembly component -> ask for quantity
                    displayDialogQuantity(position,
                            this,
                            pozycja.getIloscSkan().doubleValue(),
                            false,
                            pozycja.mNazwa,
                            pozycja.getUom(),
                            pozycja.mIloscSgt.doubleValue(),
                            pozycja.mJm,
                            true, null);
                }
            });
        } else {
            // For editable inventory, every tap highlights the row and opens the quantity dialog,
            // with no marking check or debounce.
            mList.setOnItemClickListener((AdapterView<?> arg0, View arg1, int position, long arg3) -> {
                mList.setItemChecked(position, false);
                final PozycjaDokumentu pozycja = (PozycjaDokumentu) arg0.getItemAtPosition(position);
                highlightOnlyThisPosition(pozycja);
                displayDialogQuantity(position,
                        this,
                        pozycja.getIloscSkan().doubleValue(),
                        false,
                        pozycja.mNazwa,
                        pozycja.getUom(),
                        pozycja.mIloscSgt.doubleValue(),
                        pozycja.mJm,
                        true, null);
            });
        }
    }

    /**
     * Clears the highlight on every position of the document first, so at most one row is
     * highlighted.
     */
    private void highlightOnlyThisPosition(PozycjaDokumentu pozycja) {
        mPresenter.getMainView().getDocument().clearPositionHighlight();
        pozycja.mHighlighted = true;
    }

    /**
     * Determine layout ID to inflate for this document type
     *
     * @return item layout id
     */
    private int getItemLayout() {
        // Determine which layout to use.
        int itemLayout;
        // Picking documents always use the picking layout. ERP type 3 uses the invoice layout for
        // document types 301, 302, 305 and 320; other ERPs use it for -16, -9, -2 and -1.
        // Everything else uses the standard layout.
        if (mPresenter.getMainView().getDocument().mKompletacja) {
            // picking
            itemLayout = R.layout.list_item_pozycja_kompl;
        } else if (mPresenter.getErpType() == 3) {
            switch (mPresenter.getMainView().getDocument().mTypDok) {
                case 301:
                case 302:
                case 305:
                case 320:
                    itemLayout = R.layout.list_item_pozycja_faktury;
                    break;
                default:
                    itemLayout = R.layout.list_item_pozycja;
            }
        } else {
            switch (mPresenter.getMainView().getDocument().mTypDok) {
                case -16:
                case -9:
                case -2:
                case -1:
                    itemLayout = R.layout.list_item_pozycja_faktury;
                    break;
                default:
                    itemLayout = R.layout.list_item_pozycja;
            }
        }
        return itemLayout;
    }

    private Delegates.Supplier<PositionViewHolder> getPositionViewHolderFactory(int itemLayout) {
        Delegates.Supplier<PositionViewHolder> creator;
        // Must mirror getItemLayout: a layout added there without a branch here falls back to
        // PozycjaViewHolder.
        if (itemLayout == R.layout.list_item_pozycja_faktury) {
            creator = PozycjaFakturyViewHolder::new;
        } else if (itemLayout == R.layout.list_item_pozycja_kompl) {
            creator = PozycjaInwViewHolder::new;
        } else {
            creator = PozycjaViewHolder::new;
        }
        return creator;
    }

    @Override
    public void refreshListView(int position) {
        mAdapter.notifyDataSetChanged();
        enableMarking(false);
        mCbMarkAll.setChecked(false);
        recountDocumentValueAndQuantity();
        if (!mAdapter.isEmpty() && position > -1) {
            mList.navigateToPosition(position);
        }
    }

    @Override
    public void displayDialogQuantity(int positionIndex, DialogQuantity.DialogQuantityListener listener, double quantity, boolean addNotEdit, String articleName, Uom unit, double parentQuantity, String parentUnitName, boolean isPickingDialog, List<PozycjaPartia> lots) {
        // positionIndex must be a valid index into GetPozycje; the lookup happens before the
        // read-only check.
        PozycjaDokumentu pozycja = mPresenter.getMainView().getDocument().GetPozycje().get(positionIndex);
        AbsDocument document = mPresenter.getMainView().getDocument();
        if (document.isReadOnly()) {
            Toast.makeText(mActivity, R.string.document_is_read_only, Toast.LENGTH_SHORT).show();
            return;
        }
        // Refused only when all of these hold: it is a picking dialog on a picking document, the
        // position did not originate locally, its scanned quantity is below getMinErpValue, the
        // user lacks canPickWithoutScanning for this document type, and the article has codes. If
        // any one fails, the dialog opens.
        if (isPickingDialog && document.mKompletacja && !pozycja.isLocallyCreatedPosition() &&
                (pozycja.getIloscSkan().doubleValue() < (PozycjaDokumentu.getMinErpValue())) &&
                !mPresenter.getAuthorizations().getDocumentTypeAuth(document.mTypDok).canPickWithoutScanning() &&
                mPresenter.hasArticleCodes(pozycja.mIdTowaru)
        ) {
            Toast.makeText(mActivity, R.string.permission_denied_pick_without_scanning, Toast.LENGTH_SHORT).show();
            return;
        }

        // The title depends on addNotEdit. The input filter caps integer digits from a resource
        // and fraction digits from the ERP configuration.
        mPresenter.getMainView().setCurrentDialog(new DialogQuantity(mActivity,
                        listener)
                        .Show(mActivity.getString(addNotEdit ? R.string.add_quantity : R.string.edit_quantity),
                                quantity,
                                new InputFilter[]{new DecimalDigitsInputFilter(mActivity.getResources().getInteger(R.integer.length_quantity_integral),
                                        ErpConfig.getFractionalQuantityLength(mPresenter.getErpType()))},
                                addNotEdit,
                                articleName,
                                unit,
                                document.mKompletacja,
                                parentQuantity,
                                parentUnitName,
                                lots)
        );
        // Stored after the dialog is shown; onGetQuantity reads it back to find the position.
        mCurrentPositionIndex = positionIndex;
    }

    @Override
    public void displayDialogPackageDescription(int positionIndex, DialogPackageDescription.DialogPackageDescriptionListener listener, double currentQuantity, String articleName, String parentUnitName) {
        // For ERPs without package description support, this returns silently with no message.
        if (!ErpConfig.isPackageDescriptionSupported(mPresenter.getErpType())) {
            return;
        }
        List<String> packages = mPresenter.getPackages();
        if (packages.isEmpty()) {
            Toast.makeText(mActivity, R.string.no_packages_definied, Toast.LENGTH_LONG).show();
            return;
        }
        // The parent unit name is appended to the presenter's package list, so it appears as the
        // last choice in the dialog.
        packages.add(parentUnitName);

        final DialogPackageDescription dialogPackageDescription = new DialogPackageDescription();

        final int lengthQuantityDecimal = ErpConfig.getFractionalQuantityLength(mPresenter.getErpType());
        final int lengthQuantityIntegral = mActivity.getResources().getInteger(R.integer.length_quantity_integral);

        mPresenter.getMainView().setCurrentDialog(dialogPackageDescription.show(mActivity,
                packages,
                articleName,
                parentUnitName,
                lengthQuantityIntegral,
                lengthQuantityDecimal,
                this));
        // Read back by onGetQuantityAndDescription.
        mCurrentPositionIndex = positionIndex;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem option) {
        // Debounced actions return true even when the tap is dropped, so the event still counts as
        // handled. Any id not matched here goes to mPresenter.sort, whose result decides whether
        // the super implementation runs.
        int id = option.getItemId();
        if (id == R.id.action_dodaj_pozycje) {
            // The add listener never reads its view argument, so null is passed.
            mOnAddPositionClickListener.onClick(null);
            return true;
        }
        if (id == R.id.action_save) {
            if (!Debounce.debounce())
                return true;
            mPresenter.getMainView().saveDocument(true);
            return true;
        }
        if (id == R.id.action_zaznacz_wiele) {
            if (!Debounce.debounce())
                return true;
            // Multi-select is refused when the adapter has no rows.
            if (mList.getAdapter().isEmpty()) {
                showMessage(R.string.no_items_to_select);
            } else {
                enableMarking(true);
                showMessage(R.string.tap_to_mark_position);
                mCbMarkAll.setChecked(false);
            }
            return true;
        }
        if (id == R.id.action_anuluj_zaznaczanie) {
            if (!Debounce.debounce())
                return true;
            enableMarking(false);
            return true;
        }
        if (id == R.id.action_usun_zaznaczone) {
            if (!Debounce.debounce())
                return true;
            deleteMarkedPositions();
            return true;
        }
        else if (mPresenter.sort(id)) {
            return true;
        }
        return super.onOptionsItemSelected(option);
    }

    @Override
    public void setPresenter(PositionListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onGetQuantity(double quantity, Uom unit, boolean addNotOverride, List<PozycjaPartia> lots) {
        // Picking documents whose user may not exceed the target quantity apply the change to a
        // copy first and check isPickingQtyExceeded. The real position is changed only when the
        // copy stays within the target. Quantities are converted by the chosen unit's ratio, and
        // addNotOverride picks between adding and replacing.
        final PozycjaDokumentu editedPositionDocument = mPresenter.getMainView().getDocument().GetPozycje().get(mCurrentPositionIndex);
        boolean ok = true;

        if (mPresenter.getMainView().getDocument().mKompletacja
                && !mPresenter.getAuthorizations().getDocumentTypeAuth(mPresenter.getMainView().getDocument().mTypDok).canExeedTargetQuantity()) {
            // Check on a copy whether the picking quantity would be exceeded
            PozycjaDokumentu guardPosition = new PozycjaDokumentu(editedPositionDocument);
            if (addNotOverride) {
                guardPosition.addIloscSkan(quantity, unit.mRatio.doubleValue());
            } else {
                guardPosition.setIloscSkan(quantity, unit.mRatio.doubleValue());
            }
            // The copy gets the same modified flag as the real edit, so the exceed check sees the
            // same state.
            guardPosition.mFlagPositionModified = true;
            ok = !guardPosition.isPickingQtyExceeded();
        }

        if (ok) {
            if (addNotOverride) {
                editedPositionDocument.addIloscSkan(quantity, unit.mRatio.doubleValue());
            } else {
                editedPositionDocument.setIloscSkan(quantity, unit.mRatio.doubleValue());
            }
            editedPositionDocument.mFlagPositionModified = true;
            mPresenter.getMainView().notifyDocumentModification();
        } else {
            // When the target would be exceeded, the position is left unchanged, no modification
            // is signalled and an error dialog is shown.
            mPresenter.getMainView().setCurrentDialog(DialogOk.show(mActivity, R.string.error,
                    R.string.picking_qty_exceeded, null));

        }
    }

    @Override
    public void onGetQuantityAndDescription(String description, double quantity) {
        final PozycjaDokumentu editedPositionDocument = mPresenter.getMainView().getDocument().GetPozycje().get(mCurrentPositionIndex);
        // Unlike onGetQuantity, the quantity is always replaced and converted with the position's
        // own scan ratio, and the chosen description is stored.
        editedPositionDocument.setIloscSkan(quantity, editedPositionDocument.getPrzelicznikSkan().doubleValue());
        editedPositionDocument.mFlagPositionModified = true;
        editedPositionDocument.mDescription = description;
        mPresenter.getMainView().notifyDocumentModification();
    }
}
