/*
 * Lists the extra barcodes of the presenter's article and, when the presenter reports the list as
 * editable, lets the user add, edit and delete them. Both the floating add button and the Edit
 * context item open a DialogExtraBarcode, whose result comes back to processBarcode.
 * mCurrentlyEditedItem records the entry being edited, with -1 meaning a new code. processBarcode
 * validates the code locally, then runs FindArticleByBarcodeTask on the presenter's executor; its
 * callback either reports a clash with another article or writes the code into the article's
 * mKodyDodatkowe list, and the adapter is refreshed.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByBarcodeTask;
import pl.com.ixvovo.xmag_common.presenter.ExtraUnitsContract;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.view.ExtraBarcodeArrayAdapter;
import pl.com.ixvovo.xmag_common.view.dialog.DialogExtraBarcode;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class FragmentWielokody extends BaseListFragment implements ExtraUnitsContract.View {
    ExtraBarcodeArrayAdapter mAdapter;
    /**
     * Index in mKodyDodatkowe of the code being edited, or -1 while adding; it is set before each
     * dialog opens and read when processBarcode runs.
     */
    private int mCurrentlyEditedItem;

    private TowarDao mTowarDao = new TowarDao();

    private ExtraUnitsContract.Presenter mPresenter;

    @Override public void setPresenter(ExtraUnitsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);

        View addButton = view.findViewById(R.id.fab_add);
        addButton.setOnClickListener(v -> {
            // Marks the dialog as adding, so processBarcode later appends a new entry instead of
            // changing one.
            mCurrentlyEditedItem = -1;
            showEanDialog("", "");
        });
        return view;
    }

    private void showEanDialog(String eanCode, String jm) {
        // processBarcode is the dialog's result callback; the presenter's entity decides whether a
        // unit of measure can be entered.
        DialogExtraBarcode dialog = new DialogExtraBarcode(getActivity(), mPresenter.getEntity().isExtraCodeUomSupported(),
                mPresenter.getArticle(), this::processBarcode, mPresenter.getDialogShownListener());
        dialog.showEanDialog(eanCode, jm);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().isFinishing()) return;

        // The adapter wraps the article's own mKodyDodatkowe list, so changes made to that list
        // show once notifyDataSetChanged is called.
        mAdapter = new ExtraBarcodeArrayAdapter(getActivity().getApplicationContext(),
                mPresenter.getArticle().mKodyDodatkowe,
                mPresenter.getEntity().isExtraCodeUomSupported());
        getListView().setAdapter(mAdapter);

        if (mPresenter.isEditable()) {
            registerForContextMenu(getListView());
        }
        // The context menu and options menu are enabled only for an editable presenter; otherwise
        // the list stays read-only.
        setHasOptionsMenu(mPresenter.isEditable());
    }

    private void processBarcode(String ean, String jm, double quantity) {
        // Null or empty codes are rejected before any other check.
        if (ean == null || ean.isEmpty()) {
            DialogOk.show(getActivity(), R.string.error, R.string.err_empty_extra_code, null);
            return;
        }

        // edycja bez zmiany kodu - aktualizacja jednostki miary i przelicznika
        if (mCurrentlyEditedItem != -1 && mPresenter.getArticle().mKodyDodatkowe.get(mCurrentlyEditedItem).mEanDod.equals(ean)) {
            // This path skips the base-code, duplicate, numeric and database checks because the
            // code is unchanged. For example, editing entry 2, whose code is already 123, with a
            // new unit only rewrites mJm and mPrzelicznik.
            Wielokod wielokod = mPresenter.getArticle().mKodyDodatkowe.get(mCurrentlyEditedItem);
            wielokod.mJm = jm;
            wielokod.mPrzelicznik = Wielokod.getDecimalQuantity(quantity);
            mAdapter.notifyDataSetChanged();
            return;
        }

        // A new or changed code may not equal the article's main EAN.
        if (mPresenter.getArticle().mEan.equals(ean)) {
            DialogOk.show(getActivity(), R.string.error, R.string.err_extra_code_equal_to_base_code, null);
            return;
        }

        // jest juz taki sam kod na kodach dodatkowych
        if (mPresenter.doesCodeAlreadyExistOnExtraCodeList(ean, mCurrentlyEditedItem)) {
            DialogOk.show(getActivity(), R.string.error, R.string.err_extra_code_already_exists_on_list, null);
            return;
        }

        // The numeric-only rule applies only when the article parameters ask for numeric EANs.
        if (mPresenter.getArticleParams().getEanNumeryczny() && !StringUtils.isStringNumericOnly(ean)) {
            DialogOk.show(getActivity(), R.string.error, R.string.error_ean_must_be_numeric_only, null);
            return;
        }

        // The callback uses the entry taken when the lookup started.
        final Wielokod editedCode = mCurrentlyEditedItem == -1 ? null : mPresenter.getArticle().mKodyDodatkowe.get(mCurrentlyEditedItem);
        FindArticleByBarcodeTask task = new FindArticleByBarcodeTask(new BarcodeInfo(ean, mPresenter.getBarcodeConfig(), mPresenter.getQuantityCodeConfig()),
                mPresenter.getArticleLookupFields(), false, 0, getActivity(),
                (article, info, extraCode, detectedQuantity) -> {
                    // A found article means the code already belongs to another article, so
                    // nothing is stored and a message names that article's symbol.
                    if (article != null) {
                        showMessage(getString(R.string.given_ean_is_already_used_by_another_article, article.mSymbol));
                    }
                    else if (editedCode == null) {
                        Wielokod wielokod = new Wielokod(ean, jm, quantity);
                        mPresenter.getArticle().mKodyDodatkowe.add(wielokod);
                    }
                    else {
                        editedCode.mEanDod = ean;
                        editedCode.mJm = jm;
                        editedCode.mPrzelicznik = Wielokod.getDecimalQuantity(quantity);
                    }
                    // Refreshes the list in every branch, including the one that stores nothing.
                    mAdapter.notifyDataSetChanged();
                },
                mPresenter.getDialogShownListener(), mPresenter.getApi(), mPresenter.getWritableDb(), mTowarDao, null, false);
        // The list changes only when the task calls back, not by the time processBarcode returns.
        task.executeOnExecutor(mPresenter.getTaskExecutor());
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == android.R.id.list) {
            if (mPresenter.isEditable()) {
                menu.setHeaderTitle(getString(R.string.extra_code) + getString(R.string.ellipsis));
                // Ids 10 and 11 are the values onContextItemSelected switches on.
                menu.add(Menu.NONE, 10, 1, R.string.edit);
                menu.add(Menu.NONE, 11, 2, R.string.delete);
            }
        }
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu info id is used as the index into mKodyDodatkowe for both delete and edit.
        Wielokod wielokod = mPresenter.getArticle().mKodyDodatkowe.get((int) info.id);

        switch (item.getItemId()) {
            case 11:
                // Deletion happens at once, with no confirmation and no barcode lookup.
                mPresenter.getArticle().mKodyDodatkowe.remove((int) info.id);
                mAdapter.notifyDataSetChanged();
                return true;
            case 10:
                // Stores the index before opening the dialog so processBarcode knows which entry
                // to update.
                mCurrentlyEditedItem = (int) info.id;
                showEanDialog(wielokod.mEanDod, wielokod.mJm);
                return true;
        }
        // Any other item id is not handled here and returns false.
        return false;
    }
}
