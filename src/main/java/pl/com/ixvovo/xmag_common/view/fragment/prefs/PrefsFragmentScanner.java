/*
 * Builds the barcode-scanner settings screen on the common settings file rather than a
 * per-database one. Vibration and beep switches are applied straight to the scanner object
 * obtained from the factory. The other entries only get their titles or summaries refreshed from
 * the stored or new value. The reader list's labels come from its own entries and entry values,
 * captured at setup and searched by getScannerName.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import pl.com.ixvovo.scanner.Scanner;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.ScannerFactory;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;

public class PrefsFragmentScanner extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Created once in onActivityCreated and used by onPreferenceChange for the vibration and beep
     * switches.
     */
    private Scanner mScanner;

    /**
     * Parallel arrays taken from the reader list, where the same index gives a label and its
     * stored value. They are set in onActivityCreated before getScannerName is first called.
     */
    CharSequence[] mReaderNames;
    CharSequence[] mReaderValues;

    //-------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CommonSettingsProvider commonSettingsProvider = new CommonSettingsProvider(getActivity());
        ScannerFactory scannerFactory = new ScannerFactory(commonSettingsProvider);

        getPreferenceManager().setSharedPreferencesName(commonSettingsProvider.getSharedPreferencesName());

        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0)
            addPreferencesFromResource(R.xml.preference_fragment_scanner);

        mScanner = scannerFactory.getScanner(getActivity());

        findPreference("pref_vibrations_enabled").setOnPreferenceChangeListener(this);
        findPreference("pref_reader_sound_enabled").setOnPreferenceChangeListener(this);

        Preference eanBeginningPosPref = findPreference("pref_ean_beginning_position");
        eanBeginningPosPref.setTitle(getString(R.string.ean_beginning) + ": " + commonSettingsProvider.getEanBeginningPosition());
        eanBeginningPosPref.setOnPreferenceChangeListener(this);

        Preference eanEndinPosPref = findPreference("pref_ean_ending_position");
        eanEndinPosPref.setTitle(getString(R.string.ean_ending) + ": " + commonSettingsProvider.getEanEndingPosition());
        eanEndinPosPref.setOnPreferenceChangeListener(this);

        Preference eanEndingTag = findPreference("pref_ean_ending_tag");
        // The tag is wrapped in quotes so that an empty or space-only tag still shows in the
        // summary.
        eanEndingTag.setSummary("\"" + commonSettingsProvider.getString("pref_ean_ending_tag", "") + "\"");
        eanEndingTag.setOnPreferenceChangeListener(this);

        ListPreference barcodeReaderPref = (ListPreference) findPreference("pref_barcode_reader");
        mReaderNames = barcodeReaderPref.getEntries();
        mReaderValues = barcodeReaderPref.getEntryValues();
        // With nothing stored, the reader value defaults to "0".
        barcodeReaderPref.setSummary(getScannerName(commonSettingsProvider.getString("pref_barcode_reader", "0")));
        barcodeReaderPref.setOnPreferenceChangeListener(this);
    }

    //-------------------------------------------------------------------------------

    private String getScannerName(String scannerValue) {
        // Matches the value against the entry values one by one. An unknown value falls back to
        // the first entry's label instead of returning null.
        for (int i = 0; i < mReaderValues.length; i++)
            if (mReaderValues[i].equals(scannerValue))
                return mReaderNames[i].toString();
        return mReaderNames[0].toString();
    }

    //-------------------------------------------------------------------------------

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        switch (preference.getKey()) {
            case "pref_vibrations_enabled":
                // The switch is stored even when the scanner reports no support; the toast only
                // tells the user that the scanner did not apply it.
                if (!mScanner.enableVibrations((boolean) newValue))
                    Toast.makeText(getActivity(), R.string.operation_not_supported, Toast.LENGTH_SHORT).show();
                return true;
            case "pref_reader_sound_enabled":
                if (!mScanner.enableBeep((boolean) newValue))
                    Toast.makeText(getActivity(), R.string.operation_not_supported, Toast.LENGTH_SHORT).show();
                return true;
            case "pref_ean_beginning_position":
                preference.setTitle(getString(R.string.ean_beginning) + ": " + newValue);
                return true;
            case "pref_ean_ending_position":
                preference.setTitle(getString(R.string.ean_ending) + ": " + newValue);
                return true;
            case "pref_ean_ending_tag":
                preference.setSummary("\"" + newValue.toString() + "\"");
                return true;
            case "pref_barcode_reader":
                preference.setSummary(getScannerName(newValue.toString()));
                return true;
            default:
                // Keys without a case are refused, so their new value is not stored.
                return false;
        }
    }
}
