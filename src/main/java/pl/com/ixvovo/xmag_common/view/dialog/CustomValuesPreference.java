/*
 * Preference that edits a list of strings stored as one comma-joined string. The dialog view loads
 * the persisted value into mData behind a list adapter, the add button, delete buttons and long
 * clicks edit mData, and a positive close joins mData back and persists it. The extras
 * "numericOnly" and "defaultValue" set the input type and the fallback used when nothing is
 * persisted.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;

public class CustomValuesPreference extends DialogPreference {

    /**
     * Join and split character; values containing it are rejected so a stored list splits back
     * into the same entries.
     */
    private static final String SEPARATOR = ",";
    private List<String> mData;
    private ArrayAdapter<String> mAdapter;

    public CustomValuesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_values, null);

        ListView lvPrefList = view.findViewById(R.id.lv_pref_list);
        initializeList(lvPrefList);
        EditText etPrefValue = view.findViewById(R.id.et_pref_value);
        if (getExtras().containsKey("numericOnly") && getExtras().getBoolean("numericOnly"))
            etPrefValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        view.findViewById(R.id.bt_add)
                .setOnClickListener(d -> {
                    String newValue = etPrefValue.getText().toString();
                    // Empty, duplicate and separator-containing values are each rejected with a
                    // toast, leaving the typed text in the field.
                    if (newValue.isEmpty()) {
                        Toast.makeText(getContext(), R.string.err_empty_field, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (mData.contains(newValue)) {
                        Toast.makeText(getContext(), R.string.value_already_exist_on_list, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (newValue.contains(SEPARATOR)) {
                        Toast.makeText(getContext(), R.string.value_contains_invalid_character, Toast.LENGTH_SHORT).show();
                        return;
                    }


                    mData.add(newValue);
                    mAdapter.notifyDataSetChanged();
                    etPrefValue.setText("");
                });
        return view;
    }

    private void initializeList(ListView lv) {
        mData = new ArrayList<>();
        // Example: stored "a,b" gives ["a","b"]; with nothing stored and no extra, "" splits to
        // [""], which the next line removes so the list starts empty.
        mData.addAll(Arrays.asList(getPersistedString(getDefaultValue()).split(SEPARATOR)));
        mData.remove("");
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.list_item_preference_value, R.id.tv_pref_value, mData) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rv = super.getView(position, convertView, parent);
                // The delete listener captures this row's position; notifyDataSetChanged rebinds
                // the rows, so later clicks use current positions.
                rv.findViewById(R.id.bt_delete)
                        .setOnClickListener(view -> {
                            mData.remove(position);
                            mAdapter.notifyDataSetChanged();
                        });
                return rv;
            }
        };
        lv.setAdapter(mAdapter);

        // A long press removes the row the same way as its delete button; returning true consumes
        // the long click.
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            mData.remove(position);
            mAdapter.notifyDataSetChanged();
            return true;
        });
    }

    private String getDefaultValue() {
        return getExtras().containsKey("defaultValue") ? getExtras().getString("defaultValue") : "";
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // The dialog or its window may be missing, hence the checks before forcing the soft
        // keyboard visible.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only a positive close persists; otherwise edits to mData are not written, and the next
        // dialog view reloads the stored value.
        if (positiveResult) persistString(prepareValueToPersist());
    }

    private String prepareValueToPersist() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Example: ["12","7"] becomes "12,7"; an empty list persists "".
        for (String value : mData) {
            if (!first) sb.append(SEPARATOR);
            else first = false;
            sb.append(value);
        }

        return sb.toString();
    }
}
