/*
 * Edits the extra barcodes attached to the presenter's article: a floating button starts adding a
 * code, and the context menu edits or deletes an existing one. Both entry points set
 * mCurrentlyEditedItem and open the same input dialog, and its confirmed text goes to
 * processBarcode. That method checks the code against the base code, the other extra codes and the
 * numeric rule. It then runs a lookup whose callback adds or updates the entry only when no
 * article already uses the code. The adapter wraps the article's own mKodyDodatkowe list, so each
 * change is made to that list and followed by notifyDataSetChanged.
 */
package pl.zennonex.xmag.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.arrayadapter.SimpleTwoColorArrayAdapter;
import pl.zennonex.xmag.asynctask.FindEanTask;
import pl.zennonex.xmag.dataobject.database.Wielokod;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.interfejsy.ExtraUnitsContract;
import pl.zennonex.xmag.viewholder.WielokodViewHolder;

public class FragmentWielokody extends BaseListFragment implements ExtraUnitsContract.View {

    SimpleTwoColorArrayAdapter<Wielokod> mAdapter;
    /**
     * Index in mKodyDodatkowe of the code being edited, or -1 while adding a new one;
     * processBarcode reads it after the dialog is confirmed.
     */
    private int mCurrentlyEditedItem;
    private ExtraUnitsContract.Presenter mPresenter;

    @Override
    public void setPresenter(ExtraUnitsContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);

        v.findViewById(R.id.fab_add).setOnClickListener(view -> {
            // -1 makes processBarcode append a new code instead of replacing one.
            mCurrentlyEditedItem = -1;
            showEanDialog(null);
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the presenter, so setPresenter must run before the activity is created.
        mAdapter = new SimpleTwoColorArrayAdapter<>(getActivity(), mPresenter.getArticle().mKodyDodatkowe,
                android.R.layout.simple_list_item_1, () -> new WielokodViewHolder());
        getListView().setAdapter(mAdapter);

        // Edit and delete are offered only for an editable article, and the options menu follows
        // the same flag.
        if (mPresenter.isEditable())
            registerForContextMenu(getListView());
        setHasOptionsMenu(mPresenter.isEditable());
    }


    /**
     * Checks run in order, and each failure shows its own error dialog: empty, equal to the base
     * EAN, already on the list, then numeric-only when the article params demand it. Confirming an
     * edited code unchanged passes the first three checks but then does nothing and shows no
     * message.
     */
    private void processBarcode(String ean) {
        if (ean != null && ean.length() > 0) {
            if (!mPresenter.getArticle().mEan.equals(ean)) {
                // The edited index is skipped, so an entry is not counted as a duplicate of
                // itself. For example, with codes "111" and "222", editing index 1 to "111" fails
                // on index 0. Editing it to "222" passes here and then stops at the unchanged-code
                // check.
                if (!doesCodeAlreadyExistOnList(ean, mCurrentlyEditedItem)) {
                    if (mCurrentlyEditedItem == -1 || !mPresenter.getArticle().mKodyDodatkowe.get(mCurrentlyEditedItem).mEanDod.equals(ean)) {
                        if (!(mPresenter.getArticleParams().eanNumeryczny && !Utilities.isStringNumericOnly(ean)))//czy trzeba sprawdzac czy ean z definicji numeryczny
                        {
                            // The callback uses the code and the entry taken when the lookup
                            // started.
                            final Wielokod editedCode = mCurrentlyEditedItem == -1 ? null : mPresenter.getArticle().mKodyDodatkowe.get(mCurrentlyEditedItem);
                            // A null article in the callback means no article uses the code yet,
                            // so only then is the list changed.
                            FindEanTask findEanTask = new FindEanTask(new BarcodeInfo(ean, getActivity()), false, 0, getActivity(), (towar, barcodeInfo, flags) -> {
                                if (towar == null) {
                                    if (editedCode == null) {
                                        Wielokod kod = new Wielokod(ean);
                                        mPresenter.getArticle().mKodyDodatkowe.add(kod);
                                    } else {
                                        // Updates the captured object in place, so the adapter's
                                        // list shows the change without any reindexing.
                                        editedCode.mEanDod = ean;
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    // The list is left untouched when the code already belongs to
                                    // another article.
                                    showMessage(getString(R.string.given_ean_is_already_used_by_another_article, towar.mSymbol));
                                }
                            });
                            findEanTask.execute();
                        } else
                            DialogOk.show(getActivity(), R.string.error, R.string.error_ean_must_be_numeric_only, null);
                    }
                } else
                    DialogOk.show(getActivity(), R.string.error, R.string.err_extra_code_already_exists_on_list, null);
            } else
                DialogOk.show(getActivity(), R.string.error, R.string.err_extra_code_equal_to_base_code, null);
        } else
            DialogOk.show(getActivity(), R.string.error, R.string.err_empty_extra_code, null);
    }

    private void showEanDialog(String extraCode) {
        View diaView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_extra_code, null, false);
        EditText et = (EditText) diaView.findViewById(R.id.ET_Ean);
        if (extraCode != null)
            et.setText(extraCode);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(diaView).setCancelable(true)
                .setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog1 -> {

                }).create();
        // Shows the keyboard at once so the code can be typed without tapping the field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
        // The listener is set after show(), since getButton returns the button only once the
        // dialog is shown. It replaces the default handler, so the dialog stays open on empty
        // input and closes only after the text is passed on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String extra_code = et.getText().toString();
            if (extra_code.isEmpty()) Toast.makeText(getActivity(), R.string.err_empty_extra_code, Toast.LENGTH_SHORT).show();
            else {
                processBarcode(extra_code);
                dialog.dismiss();
            }
        });

        ((BaseActivity) getActivity()).setCurrentDialog(dialog);
    }


    /**
     * Counts positions by hand so the entry at editedIndex can be skipped; with -1 no entry is
     * skipped.
     */
    private boolean doesCodeAlreadyExistOnList(String ean, int editedIndex) {
        int i = 0;
        for (Wielokod extraCode : mPresenter.getArticle().mKodyDodatkowe) {
            if (i != editedIndex && extraCode.mEanDod.equals(ean))
                return true;
            i++;
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId() == android.R.id.list && mPresenter.isEditable()) {
            menu.setHeaderTitle(getString(R.string.extra_code) + getString(R.string.ellipsis));
            menu.add(0, 10, 1, R.string.edit);

            menu.add(0, 11, 2, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row id is used directly as an index into mKodyDodatkowe, so the list order must
        // match the adapter's rows.
        Wielokod extraCode = mPresenter.getArticle().mKodyDodatkowe.get((int) menuInfo.id);

        switch (item.getItemId()) {
            case 10:
                // Stored before the dialog opens so that processBarcode knows which entry to
                // replace.
                mCurrentlyEditedItem = (int) menuInfo.id;
                showEanDialog(extraCode.mEanDod);
                return true;
            case 11:
                // The int cast selects List.remove(int), which removes by index rather than by
                // object.
                mPresenter.getArticle().mKodyDodatkowe.remove((int) menuInfo.id);
                mAdapter.notifyDataSetChanged();
                return true;
            default:
                return false;
        }
    }
}
