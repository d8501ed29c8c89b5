/*
 * Shows the user-interface settings for the database named by the launching intent. The theme
 * list's summary is set to the label of its stored value, and again to the label of each newly
 * chosen value. The change listener refreshes that summary and always accepts the choice.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;

public class PrefsFragmentUserInterface extends PreferenceFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing())
            return;

        String dbName = getActivity().getIntent().getStringExtra("entity_db_name");
        DbSettingsProvider dbSettingsProvider = new DbSettingsProvider(getActivity(), dbName);

        getPreferenceManager().setSharedPreferencesName(dbSettingsProvider.getSharedPreferencesName());

        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0)
            addPreferencesFromResource(R.xml.preference_fragment_user_interface);

        final Preference themePref = findPreference("pref_theme");
        // With nothing stored, the theme value defaults to "1".
        themePref.setSummary(getEntryTitleFromEntryValue(dbSettingsProvider.getString("pref_theme", "1"), (ListPreference) themePref));
        themePref.setOnPreferenceChangeListener((preference, o) -> {
            preference.setSummary(getEntryTitleFromEntryValue(o.toString(), (ListPreference) preference));
            return true;
        });
    }

    /**
     * Walks the entry values while counting an index into the parallel entries array.
     * contentEquals compares the String's text with each CharSequence. With no match it returns
     * null, which leaves the summary blank.
     */
    private String getEntryTitleFromEntryValue(String value, ListPreference themePref) {
        CharSequence[] entries = themePref.getEntries();
        CharSequence[] entryValues = themePref.getEntryValues();

        int i = 0;
        for (CharSequence entryValue : entryValues) {
            if (value.contentEquals(entryValue))
                return entries[i].toString();
            i++;
        }
        return null;
    }
}
