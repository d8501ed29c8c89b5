/*
 * Edits the set of quantity-code prefixes stored through DbSettingsProvider for the database named
 * by the activity's "entity_db_name" extra. The stored set is copied into a list that backs a
 * simple ArrayAdapter. The add button and the Edit context item both open one input dialog, and
 * mCurrentlyEditedItem tells the dialog's OK handler whether to append (-1) or replace a row.
 * Every accepted add, edit or delete writes the whole list back as a new HashSet, so list order is
 * not kept across loads and duplicates are rejected before they reach storage.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.app.ListFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;

public class FragmentQuantityCodes extends ListFragment {
    /**
     * Item ids for the two context-menu entries; onContextItemSelected switches on them.
     */
    private static final int CONTEXT_EDIT_FOREIGN_TYPE = 12;
    private static final int CONTEXT_DELETE_FOREIGN_TYPE = 13;

    /**
     * Adapter over mDataList; the list is changed in place and notifyDataSetChanged then refreshes
     * the view.
     */
    ArrayAdapter mAdapter;
    List<String> mDataList;
    /**
     * Row being edited by the open dialog, or -1 when the dialog adds a new code; it is set just
     * before each showDialog call and read in the OK handler.
     */
    int mCurrentlyEditedItem;
    private DbSettingsProvider mDbSettingsProvider;

    public FragmentQuantityCodes() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the activity is already closing, nothing is loaded and no adapter is set.
        if (getActivity().isFinishing()) {
            return;
        }

        String entityDbName = getActivity().getIntent().getStringExtra("entity_db_name");
        mDbSettingsProvider = new DbSettingsProvider(getActivity(), entityDbName);

        Set<String> codes = mDbSettingsProvider.getPrefixes();
        // Copied into a list because the adapter and the position-based edit and delete need
        // indexed access; the order follows the set's iteration order.
        mDataList = new ArrayList<>(codes);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mDataList);

        setHasOptionsMenu(true);
        getListView().setAdapter(mAdapter);
        registerForContextMenu(getListView());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);

        View fab = view.findViewById(R.id.fab_add);
        // Marks the dialog as an add and passes the declared prefix length as the input limit.
        fab.setOnClickListener(v -> {
            mCurrentlyEditedItem = -1;
            showDialog(null, mDbSettingsProvider.getPrefixLength());
        });

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the fragment's own list gets the menu; android.R.id.list is the id a ListFragment
        // uses for its list view.
        if (v.getId() == android.R.id.list) {
            menu.setHeaderTitle(getString(R.string.quantity_code) + getString(R.string.ellipsis));
            menu.add(Menu.NONE, CONTEXT_EDIT_FOREIGN_TYPE, 1, R.string.edit);
            menu.add(Menu.NONE, CONTEXT_DELETE_FOREIGN_TYPE, 2, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case CONTEXT_EDIT_FOREIGN_TYPE: {
                // For an ArrayAdapter the row id equals its position, so the id indexes mDataList
                // directly.
                int position = (int) adapterContextMenuInfo.id;
                mCurrentlyEditedItem = position;
                showDialog(mDataList.get(position), mDbSettingsProvider.getPrefixLength());
            }
            break;
            case CONTEXT_DELETE_FOREIGN_TYPE:
                mDataList.remove((int) adapterContextMenuInfo.id);
                mAdapter.notifyDataSetChanged();
                if (mDataList.isEmpty()) { // turn off feature
                    // The flag is written only when it is currently true, so deleting the last
                    // code leaves the codes feature switched off.
                    if (mDbSettingsProvider.getBoolean("pref_enable_qty_codes", false)) {
                        mDbSettingsProvider.setBoolean("pref_enable_qty_codes", false);
                    }
                }
                // The shrunken list, even when empty, replaces the stored set.
                mDbSettingsProvider.setQuantityPrefixes(new HashSet<>(mDataList));
                break;
        }
        return true;
    }

    /**
     * Returns true when code equals an entry at any index other than index. Passing the edited row
     * lets an unchanged edit through, and -1 checks all entries. Example: for ["A1","B2"], editing
     * row 0 to "A1" skips row 0 and finds no match, while adding "B2" with -1 matches row 1.
     */
    private boolean codeAlreadyExists(String code, int index) {
        for (int i=0; i< mDataList.size(); i++) {
            if (i!=index && code.equals(mDataList.get(i))) {
                return true;
            }
        }

        return false;
    }

    private void showDialog(String oldName, int maxLength) {
        View form = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_quantity_code, null, false);

        final EditText codeSymbol = form.findViewById(R.id.ET_Code);
        // A zero or negative length means no declared prefix length, so input is left unlimited.
        if (maxLength > 0) {
            codeSymbol.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (oldName != null) {
            codeSymbol.setText(oldName);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(form).setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Checks run in order: empty, wrong length, duplicate. The first failure shows
                    // a toast and returns without changing the list or storage.
                    String code = codeSymbol.getText().toString();
                    if (code.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.err_empty_prefix,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The length filter already stops longer input, so this catches shorter codes.
                    // With a declared length of 3, "AB" is rejected and "ABC" passes.
                    if (mDbSettingsProvider.getPrefixLength() > 0 && code.length() != mDbSettingsProvider.getPrefixLength()) {
                        Toast.makeText(getActivity(),
                                getString(R.string.err_prefix_length_different_than_declared,
                                        mDbSettingsProvider.getPrefixLength()),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (codeAlreadyExists(code, mCurrentlyEditedItem)) {
                        Toast.makeText(getActivity(), R.string.value_already_exist_on_list,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // -1 comes from the add button; any other value is the row chosen from the
                    // context menu.
                    if (mCurrentlyEditedItem == -1) {
                        mDataList.add(code);
                    } else {
                        mDataList.set(mCurrentlyEditedItem, code);
                    }

                    mAdapter.notifyDataSetChanged();

                    mDbSettingsProvider.setQuantityPrefixes(new HashSet<>(mDataList));
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> {})
                .create()
                .show();
    }
}
