/*
 * Shows and edits the quantity code prefixes stored for the current database. onCreate copies the
 * stored set into a list that backs the adapter. The add button and the context menu's edit item
 * open the same dialog, told apart by mCurrentlyEditedItem. Each accepted dialog and each delete
 * writes the whole list back as the stored set, so the screen and the stored set stay in step.
 */
package pl.zennonex.xmag.prefs;

import android.app.ListFragment;
import android.content.DialogInterface;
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

import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class FragmentQuantityCodes extends ListFragment {

    ArrayAdapter mAdapter;
    List<String> mDataList;
    private DbSettingsProvider mDbSettingsProvider;
    /**
     * -1 means the dialog adds a new code; otherwise it holds the list index being replaced. It is
     * set before showDialog and read in the OK handler.
     */
    int mCurrentlyEditedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbSettingsProvider = new DbSettingsProvider(getActivity(), DbHelper.getCurrentDbName());
        Set<String> codes = mDbSettingsProvider.getPrefixes();
        // The list gives the adapter positional access. Row order follows the set's iteration
        // order, not the order codes were added.
        mDataList = new ArrayList<String>(codes);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mDataList);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);

        View addButton = view.findViewById(R.id.fab_add);
        addButton.setOnClickListener(v ->{
            // -1 makes the OK handler append rather than replace.
            mCurrentlyEditedItem = -1;
            showDialog(null, mDbSettingsProvider.getPrefixLength());
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setAdapter(mAdapter);
        registerForContextMenu(getListView());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == android.R.id.list) {
            menu.setHeaderTitle(getString(R.string.quantity_code) + getString(R.string.ellipsis));
            // The ids 12 (edit) and 13 (delete) must match the cases in onContextItemSelected.
            menu.add(Menu.NONE, 12, 1, R.string.edit);
            menu.add(Menu.NONE, 13, 2, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 13:
                // ArrayAdapter's item id is the row position, so info.id is a list index. The int
                // cast selects remove(int index) rather than remove(Object).
                mDataList.remove((int) info.id);
                mAdapter.notifyDataSetChanged();
                // Removing the last code also turns off the quantity-code preference, so it is
                // never left enabled with no codes.
                if (mDataList.isEmpty() && mDbSettingsProvider.getBoolean("pref_enable_qty_codes", false)){
                    mDbSettingsProvider.setBoolean("pref_enable_qty_codes", false);
                }
                // The HashSet drops duplicates. Adding "12" twice shows two rows, but only one is
                // stored.
                mDbSettingsProvider.setQuantityPrefixes(new HashSet<>(mDataList));
                break;
            case 12:
                int position = mCurrentlyEditedItem = (int)info.id;
                String itemValue = mDataList.get(position);
                showDialog(itemValue, mDbSettingsProvider.getPrefixLength());
                break;
        }
        return true;
    }

    private void showDialog(String currentValue, int prefixLength) {
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quantity_code, null, false);
        EditText textView = dialogContent.findViewById(R.id.ET_Code);
        // A length of zero or less means no limit. Otherwise the filter stops typing beyond that
        // many characters.
        if (prefixLength > 0){
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(prefixLength)});
        }
        if (currentValue != null){
            textView.setText(currentValue);
        }

        DialogInterface.OnDismissListener dismissListener = dialog -> {
            //nothing
        };


        new AlertDialog.Builder(getActivity())
                .setView(dialogContent)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String text = textView.getText().toString();
                    if (text != null && text.length() > 0) {
                        int declaredLength = mDbSettingsProvider.getPrefixLength();
                        // The filter only caps the length, so shorter text still reaches this
                        // check. With a declared length of 3, "12" is rejected with a toast and
                        // "123" is accepted. The length is read again from the provider rather
                        // than taken from prefixLength.
                        if (declaredLength <= 0 || text.length() == declaredLength) {
                            if (mCurrentlyEditedItem == -1) {
                                mDataList.add(text);
                            } else {
                                mDataList.set(mCurrentlyEditedItem, text);
                            }
                            mAdapter.notifyDataSetChanged();
                            mDbSettingsProvider.setQuantityPrefixes(new HashSet<>(mDataList));
                        } else {
                            // The message is formatted with the declared length.
                            Toast.makeText(getActivity(), getString(R.string.err_prefix_length_different_than_declared, mDbSettingsProvider.getPrefixLength()), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.err_empty_prefix, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dismissListener)
                .create()
                .show();
    }
}
