/*
 * Shows the admin settings screen, stored in the shared-preferences file named by the activity's
 * "entity_db_name" extra. The name is set before the XML is inflated so that the preferences load
 * from and save to that file.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import pl.com.ixvovo.xmag_common.R;

@Deprecated
public class PrefsFragmentAdminSettings extends PreferenceFragment {

    public PrefsFragmentAdminSettings() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String entityDbName = getActivity().getIntent().getStringExtra("entity_db_name");
        getPreferenceManager().setSharedPreferencesName(entityDbName);

        addPreferencesFromResource(R.xml.preference_fragment_admin_settings);
    }
}
