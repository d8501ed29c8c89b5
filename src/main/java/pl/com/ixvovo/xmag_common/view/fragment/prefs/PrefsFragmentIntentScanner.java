/*
 * Scanner-integration settings screen holding intent action and extra names, stored in the common
 * preferences file rather than a per-database one. A fixed set of ten keys names the preferences
 * that get their stored text as summary and this fragment as change listener. The listener accepts
 * a change only for those keys and mirrors the new text into the summary.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.HashSet;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;

public class PrefsFragmentIntentScanner extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private Set<String> mPreferences;

    public PrefsFragmentIntentScanner() {}

    private void fillPreferenceList() {
        // Builds a fresh set on each call. onActivityCreated calls this before anything else, so
        // the listener always finds the set filled.
        mPreferences = new HashSet<>();

        mPreferences.add("intent_action_barcode");
        mPreferences.add("intent_extra_barcode_data");
        mPreferences.add("intent_action_toggle_vibration");
        mPreferences.add("intent_extra_toggle_vibration");
        mPreferences.add("intent_action_toggle_beep");
        mPreferences.add("intent_extra_toggle_beep");
        mPreferences.add("intent_action_open_device");
        mPreferences.add("intent_extra_open_device");
        mPreferences.add("intent_action_close_device");
        mPreferences.add("intent_extra_close_device");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        fillPreferenceList();
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing()) {
            return;
        }

        CommonSettingsProvider commonSettingsProvider = new CommonSettingsProvider(getActivity());

        getPreferenceManager().setSharedPreferencesName(commonSettingsProvider.getSharedPreferencesName());
        addPreferencesFromResource(R.xml.preference_fragment_intent_scanner);

        for (String preferenceId : mPreferences) {
            Preference preference = findPreference(preferenceId);
            // Keys missing from the XML are skipped.
            if (preference != null) {
                // An unset value gives an empty summary.
                String value = commonSettingsProvider.getString(preferenceId, "");
                preference.setSummary(value);
                preference.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Keys outside the set are rejected, so the framework does not save them.
        if (mPreferences.contains(preference.getKey())) {
            preference.setSummary(newValue.toString() );
            return true;
        } else {
            return false;
        }
    }
}
