/*
 * Builds the quantity-code settings screen for the database named by the launching intent. It
 * offers an on/off checkbox plus start and length fields for the prefix, the index and two
 * quantity parts of a barcode. One shared numeric listener parses and range-checks each field,
 * writes the value into its title and switches the feature off after any accepted change. The
 * checkbox listener lets the feature be switched back on only when the stored layout passes the
 * provider's prefix, width and overlap checks. onStart copies the stored on/off flag back into the
 * checkbox.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;

public class PrefsFragmentQtyCodes extends PreferenceFragment {

    /**
     * Shared by onStart and both listeners: the numeric listener unchecks it, and onStart resyncs
     * it from storage.
     */
    CheckBoxPreference mQuantityCodesCheckBox;

    private DbSettingsProvider mDbSettingsProvider;

    //-----------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Resyncs on start, because the numeric listener writes the flag through the provider as
        // well as through the checkbox.
        mQuantityCodesCheckBox.setChecked(mDbSettingsProvider.getBoolean("pref_enable_qty_codes", false));
    }

    //-----------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing())
            return;

        String dbName = getActivity().getIntent().getStringExtra("entity_db_name");
        mDbSettingsProvider = new DbSettingsProvider(getActivity(), dbName);
        getPreferenceManager().setSharedPreferencesName(mDbSettingsProvider.getSharedPreferencesName());

        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0)
            addPreferencesFromResource(R.xml.preference_fragment_quantity_codes);

        mQuantityCodesCheckBox = (CheckBoxPreference) findPreference("pref_enable_qty_codes");
        mQuantityCodesCheckBox.setOnPreferenceChangeListener((preference, newValue) -> {
            // switching quantity codes on/off
            if ((boolean) newValue) {
                // Turning on is checked in order. Prefixes must exist, the narrowest final EAN may
                // not exceed length_barcode, and the parts may not overlap. The first failure
                // shows its toast and refuses the change. Turning off skips every check.
                if (!mDbSettingsProvider.prefixesExist()) {
                    Toast.makeText(getActivity(), R.string.err_no_prefixes_defined, Toast.LENGTH_SHORT).show();
                    return false;
                } else if (mDbSettingsProvider.getMinimalFinalEanWidth() > getResources().getInteger(R.integer.length_barcode)) {
                    Toast.makeText(getActivity(), getString(R.string.err_too_long_barcode, getResources().getInteger(R.integer.length_barcode)), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (mDbSettingsProvider.quantityCodePartsAreOverlapping()) {
                    Toast.makeText(getActivity(), R.string.err_qty_code_parts_are_overlapping, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        });

        // One listener serves all eight numeric fields. The key picks the allowed range, and only
        // input that parses as an int reaches the range checks.
        Preference.OnPreferenceChangeListener listener = (preference, o) -> {
            String key = preference.getKey();
            boolean ok;

            try {
                int value = Integer.parseInt(o.toString());
                switch (key) {
                    case "pref_qty_code_prefix_start":
                        // Start positions count from 1 and lengths from 0, both inclusive up to
                        // the limit resource. For example, a start of 0 fails while a length of 0
                        // passes.
                        ok = isInRange(1, getResources().getInteger(R.integer.length_barcode), value);
                        break;
                    case "pref_qty_code_prefix_length":
                        ok = isInRange(0, getResources().getInteger(R.integer.length_barcode), value);
                        // A prefix length below the longest prefix already defined is refused with
                        // its own toast, returning before the generic message. A longest length of
                        // 0 lifts this limit.
                        int maximalPrefixLength = mDbSettingsProvider.getMaximalExistingPrefixLength();
                        if (maximalPrefixLength != 0 && value < maximalPrefixLength) {
                            Toast.makeText(getActivity(), R.string.err_qty_code_lenght_limit_exceeded, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        if (ok)
                            mQuantityCodesCheckBox.setChecked(false);
                        break;
                    case "pref_qty_code_index_start":
                        ok = isInRange(1, getResources().getInteger(R.integer.length_barcode), value);
                        break;
                    case "pref_qty_code_index_length":
                        ok = isInRange(0, getResources().getInteger(R.integer.length_barcode), value);
                        break;
                    case "pref_qty1_start":
                        ok = isInRange(1, getResources().getInteger(R.integer.length_barcode), value);
                        break;
                    case "pref_qty1_length":
                        // The quantity parts have their own length caps: length_quantity_integral
                        // for the first, length_quantity_fractional for the second.
                        ok = isInRange(0, getResources().getInteger(R.integer.length_quantity_integral), value);
                        break;
                    case "pref_qty2_start":
                        ok = isInRange(1, getResources().getInteger(R.integer.length_barcode), value);
                        break;
                    case "pref_qty2_length":
                        ok = isInRange(0, getResources().getInteger(R.integer.length_quantity_fractional), value);
                        break;
                    default:
                        // An unknown key fails and gets the generic incorrect-value toast.
                        ok = false;
                        break;
                }
            } catch (Exception e) {
                // Reached on a NumberFormatException from non-numeric input, or on any other
                // exception thrown in the try block. The value is refused either way.
                Toast.makeText(getActivity(), R.string.incorrect_number_format, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ok) {
                switch (key) {
                    case "pref_qty_code_prefix_start":
                    case "pref_qty1_start":
                    case "pref_qty2_start":
                    case "pref_qty_code_index_start":
                        // The title carries the input text as typed, so "05" is accepted as 5 but
                        // shown as "05".
                        preference.setTitle(getString(R.string.qty_code_start_position) + ": " + String.valueOf(o));
                        break;
                    case "pref_qty_code_prefix_length":
                    case "pref_qty_code_index_length":
                    case "pref_qty1_length":
                    case "pref_qty2_length":
                        preference.setTitle(getString(R.string.qty_code_length) + ": " + String.valueOf(o));
                        break;
                }
                // Any accepted layout change turns quantity codes off, both in storage and in the
                // checkbox. Re-enabling therefore has to pass the checkbox checks against the new
                // layout.
                mDbSettingsProvider.setBoolean("pref_enable_qty_codes", false);
                mQuantityCodesCheckBox.setChecked(false);
            }

            if (!ok)
                Toast.makeText(getActivity(), R.string.incorrect_value, Toast.LENGTH_SHORT).show();

            return ok;
        };

        //----------------------------

        Preference qtyCodePrefixStartPref = findPreference("pref_qty_code_prefix_start");
        // Initial titles come from the provider's typed getters, in the same label-plus-value form
        // that the listener writes later.
        qtyCodePrefixStartPref.setTitle(getString(R.string.qty_code_start_position) + ": " + mDbSettingsProvider.getPrefixStart());
        qtyCodePrefixStartPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodePrefixLengthPref = findPreference("pref_qty_code_prefix_length");
        qtyCodePrefixLengthPref.setTitle(getString(R.string.qty_code_length) + ": " + mDbSettingsProvider.getPrefixLength());
        qtyCodePrefixLengthPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodeIndexStartPref = findPreference("pref_qty_code_index_start");
        qtyCodeIndexStartPref.setTitle(getString(R.string.qty_code_start_position) + ": " + mDbSettingsProvider.getIndexStart());
        qtyCodeIndexStartPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodeIndexLengthPref = findPreference("pref_qty_code_index_length");
        qtyCodeIndexLengthPref.setTitle(getString(R.string.qty_code_length) + ": " + mDbSettingsProvider.getIndexLength());
        qtyCodeIndexLengthPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodeQuantity1StartPref = findPreference("pref_qty1_start");
        qtyCodeQuantity1StartPref.setTitle(getString(R.string.qty_code_start_position) + ": " + mDbSettingsProvider.getQuantity1Start());
        qtyCodeQuantity1StartPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodeQuantity1LengthPref = findPreference("pref_qty1_length");
        qtyCodeQuantity1LengthPref.setTitle(getString(R.string.qty_code_length) + ": " + mDbSettingsProvider.getQuantity1Length());
        qtyCodeQuantity1LengthPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodeQuantity2StartPref = findPreference("pref_qty2_start");
        qtyCodeQuantity2StartPref.setTitle(getString(R.string.qty_code_start_position) + ": " + mDbSettingsProvider.getQuantity2Start());
        qtyCodeQuantity2StartPref.setOnPreferenceChangeListener(listener);

        Preference qtyCodeQuantity2LengthPref = findPreference("pref_qty2_length");
        qtyCodeQuantity2LengthPref.setTitle(getString(R.string.qty_code_length) + ": " + mDbSettingsProvider.getQuantity2Length());
        qtyCodeQuantity2LengthPref.setOnPreferenceChangeListener(listener);
    }

    //-----------------------------------------------------

    private boolean isInRange(int from, int to, int value) {
        // Inclusive range that accepts its bounds in either order: isInRange(5, 2, 3) is true.
        // When from equals to, only that one value passes.
        if (to > from)
            return value >= from && value <= to;
        else
            return value >= to && value <= from;
    }
}
