/*
 * Builds the printer settings screen for the database named by the launching intent, and keeps its
 * values in that database's own shared-preferences file. onActivityCreated inflates the screen,
 * fills each summary from the stored value and registers the fragment as the change listener.
 * onPreferenceChange then checks the MAC format and turns list values into display labels. When a
 * connection setting is accepted, it also discards the cached printer link. onStart refreshes the
 * MAC field each time the fragment becomes visible.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class PrefsFragmentPrinter extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Per-database settings source created in onActivityCreated. onStart reads from it too, and
     * relies on onActivityCreated having run first in the fragment lifecycle.
     */
    private DbSettingsProvider mDbSettingsProvider;
    /**
     * Kept as a field because onStart rewrites its text and summary on every start.
     */
    private EditTextPreference mPrefMac;

    //-------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing())
            return;

        String dbName = getActivity().getIntent().getStringExtra("entity_db_name");
        mDbSettingsProvider = new DbSettingsProvider(getActivity(), dbName);

        // Set before inflating, so the inflated preferences are attached while the manager already
        // points at the per-database file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(mDbSettingsProvider.getSharedPreferencesName());

        // Inflates the XML only while the screen is empty, so a second onActivityCreated on the
        // same instance does not add every preference twice.
        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0)
            addPreferencesFromResource(R.xml.preference_fragment_printer);

        ListPreference resolutionPref = (ListPreference) findPreference("pref_printer_resolution");
        String[] resolutions = getResources().getStringArray(R.array.printer_resolutions);
        // The stored value is mapped to its entry index, and the parallel printer_resolutions
        // array at that index gives the label. The same lookup repeats below for data link and
        // printer type.
        int resolutionIndex = resolutionPref.findIndexOfValue(String.valueOf(mDbSettingsProvider.getPrefResolution()));
        resolutionPref.setSummary(String.valueOf(resolutions[resolutionIndex]));
        resolutionPref.setOnPreferenceChangeListener(this);

        ListPreference dataLinkPref = (ListPreference) findPreference("pref_printer_data_link");
        String[] dataLinks = getResources().getStringArray(R.array.printer_data_links);
        // With nothing stored, the data link value defaults to "ip", and its index picks the label
        // shown.
        int dataLinkIndex = dataLinkPref.findIndexOfValue(mDbSettingsProvider.getString("pref_printer_data_link", "ip"));
        dataLinkPref.setSummary(dataLinks[dataLinkIndex]);
        dataLinkPref.setOnPreferenceChangeListener(this);

        Preference printerIpPref = findPreference("pref_printer_ip");
        printerIpPref.setSummary(mDbSettingsProvider.getString("pref_printer_ip", ""));
        printerIpPref.setOnPreferenceChangeListener(this);

        Preference printerPortPref = findPreference("pref_printer_port");
        // The port comes from a typed getter, so it is converted to text for the summary. Its
        // later edits reach the default branch of onPreferenceChange.
        printerPortPref.setSummary(String.valueOf(mDbSettingsProvider.getPrefPrinterPort()));
        printerPortPref.setOnPreferenceChangeListener(this);

        ListPreference printerTypePref = (ListPreference) findPreference("pref_printer_type");
        String[] printerTypes = getResources().getStringArray(R.array.printer_types);
        int printerTypeIndex = printerTypePref.findIndexOfValue(mDbSettingsProvider.getString("pref_printer_type", "zpl"));
        printerTypePref.setSummary(printerTypes[printerTypeIndex]);
        printerTypePref.setOnPreferenceChangeListener(this);

        mPrefMac = (EditTextPreference) findPreference("pref_printer_mac");
        String macAddress = mDbSettingsProvider.getString("pref_printer_mac", "");
        mPrefMac.setSummary(macAddress);
        mPrefMac.setOnPreferenceChangeListener(this);
    }

    //-------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();

        // Re-reads the stored MAC on every start and writes it into both the edit field and the
        // summary, so a value saved to the same settings while the fragment was stopped is shown.
        String macAddress = mDbSettingsProvider.getString("pref_printer_mac", "");
        mPrefMac.setText(macAddress);
        mPrefMac.setSummary(macAddress);
    }

    //-------------------------------------------------------------------------------

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result;

        // Each branch sets the summary and decides whether Android persists newValue: true stores
        // it, false keeps the old value.
        switch (preference.getKey()) {
            case "pref_printer_label_size": {
                String[] labelSizes = getResources().getStringArray(R.array.printer_label_sizes);
                // newValue is the entry value just picked; its index in the list selects the
                // matching label from the resource array.
                int labelSizeNameIndex = ((ListPreference) preference).findIndexOfValue(newValue.toString());
                preference.setSummary(labelSizes[labelSizeNameIndex]);
                result = true;
                break;
            }
            case "pref_printer_resolution": {
                String[] resolutions = getResources().getStringArray(R.array.printer_resolutions);
                int resolutionIndex = ((ListPreference) preference).findIndexOfValue(newValue.toString());
                preference.setSummary(resolutions[resolutionIndex]);
                result = true;
                break;
            }
            case "pref_printer_mac":
                // An invalid MAC is refused with a dialog, so both the stored address and the
                // summary keep their old value.
                if (StringUtils.isCorrectMacAddress(newValue.toString())) {
                    preference.setSummary(newValue.toString());
                    result = true;
                } else {
                    DialogOk.show(getActivity(), R.string.error, R.string.incorrect_mac_address_format, null);
                    result = false;
                }
                break;
            case "pref_printer_data_link": {
                String[] dataLinks = getResources().getStringArray(R.array.printer_data_links);
                int dataLinksIndex = ((ListPreference) preference).findIndexOfValue(newValue.toString());
                preference.setSummary(dataLinks[dataLinksIndex]);
                result = true;
                break;
            }
            case "pref_printer_type": {
                String[] printerTypes = getResources().getStringArray(R.array.printer_types);
                int printerTypeIndex = ((ListPreference) preference).findIndexOfValue(newValue.toString());
                preference.setSummary(printerTypes[printerTypeIndex]);
                result = true;
                break;
            }
            case "pref_label_margin_x":
            case "pref_label_margin_y":
                // Margins are shown as the raw value followed by a unit word.
                preference.setSummary(newValue + " punkt\u00f3w");
                result = true;
                break;
            default:
                // Any other key, such as the printer IP or port, shows the raw text as its summary
                // and is always accepted.
                preference.setSummary(newValue.toString());
                result = true;
                break;
        }
        if (result) { // drop the cached printer connection when its connection settings change
            // Runs only after acceptance, so a refused MAC leaves the existing link in place. The
            // fall-through into default just ends the switch.
            switch (preference.getKey()) {
                case "pref_printer_mac":
                case "pref_printer_port":
                case "pref_printer_ip":
                case "pref_printer_data_link":
                    LabelPrinterFactory.deletePrinterDataLinkInstance();
                    // continue
                default:
                    break;
            }
        }
        return result;
    }
}
