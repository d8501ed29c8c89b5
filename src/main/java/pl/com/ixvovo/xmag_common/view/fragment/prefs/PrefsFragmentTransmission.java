/*
 * Shows the transmission settings from the shared-preferences file named "common", and listens
 * only to the terminal name. A blank value is refused. An accepted terminal name is also pushed
 * into the live server connection when one exists.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;

public class PrefsFragmentTransmission extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName("common");

        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0)
            addPreferencesFromResource(R.xml.preference_fragment_transmission);

        findPreference("pref_terminal_name").setOnPreferenceChangeListener(this);
    }

    //-------------------------------------------------------------------------------

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String keyPref = preference.getKey();
        String value = newValue.toString();

        // Empty input is refused with a toast, and the old value stays stored.
        if (value.isEmpty()) {
            Toast.makeText(getActivity(), R.string.err_empty_field, Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("pref_terminal_name".equals(keyPref)) {
            // With no connection yet there is nothing to update, so only the stored name changes.
            BaseServerApi socketSingleton = SocketSingleton.getConnection();
            if (socketSingleton != null)
                socketSingleton.updateLoginInstance(value);
        }
        return true;
    }
}
