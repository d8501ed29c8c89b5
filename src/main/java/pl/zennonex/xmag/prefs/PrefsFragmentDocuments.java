/*
 * Settings screen for documents whose preferences are stored per database, with the database named
 * by the "entity_db_name" extra of the launching intent. It checks the default quantity before
 * saving it and shows the value in the summary.
 */
package pl.zennonex.xmag.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.zennonex.xmag.R;

public class PrefsFragmentDocuments extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dbName = getActivity().getIntent().getStringExtra("entity_db_name");
        DbSettingsProvider dbSettingsProvider = new DbSettingsProvider(getActivity(), dbName);
        getPreferenceManager().setSharedPreferencesName(dbSettingsProvider.getSharedPreferencesName());
        addPreferencesFromResource(R.xml.preference_fragment_documents);

        Preference preference = findPreference("pref_default_quantity");
        // The summary shows the current default quantity when the screen opens.
        preference.setSummary(String.valueOf(dbSettingsProvider.getDefaultQuantity()));
        preference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("pref_default_quantity".equals(preference.getKey())) {
            try {
                // Text that is not a number throws NumberFormatException here, which is handled by
                // the same catch as the range check.
                double quantity = Double.parseDouble(newValue.toString());
                int lenQ = getResources().getInteger(R.integer.length_quantity_integral);
                // The limit is 10 to the power of the resource value. If that value were 6, then
                // 1000000 would pass and 1000001 would be refused.
                if (quantity > Math.pow(10, lenQ))
                    throw new NumberFormatException();
                preference.setSummary(ConversionUtils.quantityToString(quantity));
                return true;
            } catch (NumberFormatException e) {
                // A refused value shows a message and returns false, so the previous value is
                // kept.
                Toast.makeText(getActivity(), R.string.incorrect_quantity_format,
                        Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

}
