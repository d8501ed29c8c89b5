/*
 * Settings screen for transmission, stored in the shared "common" preferences file instead of a
 * per-database one. It refuses empty values and passes a new terminal name on to the active server
 * connection.
 */
package pl.zennonex.xmag.prefs;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.activity.SerwerGtConnection;

public class PrefsFragmentTransmission extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in the "common" file, so these settings are the same for every database.
        getPreferenceManager().setSharedPreferencesName("common");
        addPreferencesFromResource(R.xml.preference_fragment_transmission);

        Preference preference = findPreference("pref_terminal_name");
        preference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        String value = newValue.toString();
        // An empty value is refused for any key this listener handles, and the old value stays.
        if (value.isEmpty()) {
            Toast.makeText(getActivity(), R.string.err_empty_field, Toast.LENGTH_SHORT).show();

            return false;
        }

        if ("pref_terminal_name".equals(key)) {
            // The new terminal name is passed immediately to the login instance of the current
            // connection.
            SocketSingleton.getConnection().updateLoginInstance(value);
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // When networking is enabled, the edit dialog is hidden and the click is consumed. The
        // cast requires the clicked preference to be an EditTextPreference.
        if(SerwerGtConnection.isNetworkingEnabled()) {
            ((EditTextPreference) preference).getDialog().hide();
            return true;
        }
        return false;
    }

}
