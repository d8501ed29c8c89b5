/*
 * Document settings screen for the database named by the activity's "entity_db_name" extra, with
 * "erp_type" choosing which preferences to keep. It binds to that database's preferences file,
 * inflates the XML once and shows the default quantity as a summary. It removes three preferences
 * for one ERP type and copies a Bundle of document data, built from stored article parameters,
 * into each top-level preference's extras. The change listener checks a typed default quantity
 * against the allowed number of integral digits and shows it formatted.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.PreferenceExtras;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PrefsFragmentDocuments extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    public PrefsFragmentDocuments() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing()) {
            return;
        }

        Intent intent = getActivity().getIntent();
        String entityDbName = intent.getStringExtra("entity_db_name");
        // A missing extra gives 0, which keeps every preference.
        int erpType = intent.getIntExtra("erp_type", 0);
        DbSettingsProvider settingsProvider = new DbSettingsProvider(getActivity(), entityDbName);

        getPreferenceManager().setSharedPreferencesName(settingsProvider.getSharedPreferencesName());
        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0) {
            addPreferencesFromResource(R.xml.preference_fragment_documents);
        }

        Preference pref = findPreference("pref_default_quantity");
        pref.setSummary(String.valueOf(settingsProvider.getDefaultQuantity()));
        pref.setOnPreferenceChangeListener(this);

        removeUnsopportedPreferences(erpType);

        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(
                DbHelperSingleton.getInstance().getReadableDatabase(), settingsProvider);
        Bundle bundle = PreferenceExtras.putExtrasForDocumentPreferences(towaryParametryDao.get());
        setExtrasOnPreferences(bundle);
    }

    private void setExtrasOnPreferences(Bundle bundle) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        for (int i=0; i<preferenceScreen.getPreferenceCount(); i++) {
            preferenceScreen.getPreference(i).getExtras().putAll(bundle);
        }
    }

    private void removeUnsopportedPreferences(int erpType) {
        // Type 3 drops the assembly, ZK remark and document-list extra-field preferences.
        if (erpType == 3) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(findPreference("assembly"));
            preferenceScreen.removePreference(findPreference("pref_default_remark_for_zk"));
            preferenceScreen.removePreference(findPreference("pref_extra_fields_on_doc_list"));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("pref_default_quantity".equals(preference.getKey())) {
            try {
                // A non-numeric entry makes parseDouble throw and lands in the same toast as an
                // out-of-range value.
                double dblValue = Double.parseDouble(newValue.toString());
                // upper bound given by the allowed number of integral digits
                if (dblValue > Math.pow(10, getResources().getInteger(R.integer.length_quantity_integral))) {
                    throw new NumberFormatException();
                }
                preference.setSummary(ConversionUtils.quantityToString(dblValue));
                // Returning true lets the framework save the value; every failure path returns
                // false, so nothing is stored.
                return true;
            } catch (NumberFormatException nfe) {
                Toast.makeText(getActivity(), R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

}
