/*
 * Article settings screen for the database named by the activity's "entity_db_name" extra.
 * onActivityCreated points the preference manager at that database's preferences file, inflates
 * the XML once, and copies a Bundle built from the stored article parameters into each top-level
 * preference's extras. onStart then reads the same Bundle to disable choices that have no data,
 * shows current values as summaries and attaches the change listener. The listener shows the new
 * default article name and keeps the two symbol-source switches from being on together.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.PreferenceExtras;

public class PrefsFragmentArticles extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private DbSettingsProvider mDbSettingsProvider;
    /**
     * Built in onActivityCreated and read again in onStart for the extra-field ids and the price
     * arrays.
     */
    private Bundle mBundle;

    public PrefsFragmentArticles() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing()) {
            return;
        }

        String entityDbName = getActivity().getIntent().getStringExtra("entity_db_name");
        mDbSettingsProvider = new DbSettingsProvider(getActivity(), entityDbName);

        getPreferenceManager().setSharedPreferencesName(mDbSettingsProvider.getSharedPreferencesName());
        // Inflating only into an empty screen avoids adding every preference a second time when
        // the activity is re-created.
        if (getPreferenceScreen() == null || getPreferenceScreen().getPreferenceCount() == 0) {
            addPreferencesFromResource(R.xml.preference_fragment_articles);
        }

        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(
                DbHelperSingleton.getInstance().getReadableDatabase(), mDbSettingsProvider);
        mBundle = PreferenceExtras.putExtrasForArticlePreferences(towaryParametryDao.get());
        setExtrasOnPreferences(mBundle);
    }

    private void setExtrasOnPreferences(Bundle bundle) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        for (int i=0; i<preferenceScreen.getPreferenceCount(); i++) {
            // Only direct children of the screen receive the data; preferences nested inside
            // categories or sub-screens are not reached by this loop.
            preferenceScreen.getPreference(i).getExtras().putAll(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Preference pref;

        String[] extraFieldIds = mBundle.getStringArray("article_extra_field_ids");
        // With no extra fields the field picker would have nothing to offer, so it is disabled
        // with an explanatory summary.
        if (extraFieldIds.length == 0) {
            pref = findPreference("pref_article_list_fields");
            pref.setSummary(R.string.no_extra_fields_to_choose);
            pref.setEnabled(false);
        }

        String[] prices = mBundle.getStringArray("prices");
        if (pricesAreEmpty(prices)) {
            pref = findPreference("pref_article_list_prices");
            pref.setSummary(R.string.no_prices_to_choose);
            pref.setEnabled(false);

            // This preference may be absent, because an earlier onStart removes it when the stored
            // price choice is "unsupported".
            pref = findPreference("pref_price_for_documents");
            if (pref != null) {
                pref.setSummary(R.string.no_price_to_choose);
                pref.setEnabled(false);
            }
        }

        pref = findPreference("pref_default_article_name");
        pref.setSummary(mDbSettingsProvider.getString("pref_default_article_name", "Nowy towar"));
        pref.setOnPreferenceChangeListener(this);

        String priceForDocuments = mDbSettingsProvider.getString("pref_price_for_documents", "");
        // The marker value "unsupported" hides the price-for-documents choice entirely.
        if (priceForDocuments.equals("unsupported")) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Preference priceForDocumentsPref = findPreference("pref_price_for_documents");
            if (priceForDocumentsPref != null) {
                preferenceScreen.removePreference(priceForDocumentsPref);
            }
        }

        (findPreference("pref_use_last_created_article_symbol")).setOnPreferenceChangeListener(this);
        (findPreference("pref_ean_as_default_symbol")).setOnPreferenceChangeListener(this);
    }

    /**
     * True for null, or for an array whose entries are all empty strings; {"", ""} counts as
     * empty, {"", "P1"} does not.
     */
    private static boolean pricesAreEmpty(String[] prices) {
        if (prices == null) {
            return true;
        }

        for (String price : prices) {
            if (!price.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("pref_default_article_name".equals(preference.getKey())) {
            preference.setSummary(newValue.toString());
            return true;
        } else if ("pref_use_last_created_article_symbol".equals(preference.getKey())) {
            // Turning a switch off is always accepted; turning it on is refused while the other
            // switch is stored as true. Example: EAN-as-symbol already true and newValue true
            // gives false || false, so the change is rejected and not saved.
            return !((boolean) newValue) || !newValue.equals(mDbSettingsProvider.getBoolean("pref_ean_as_default_symbol", false));
        } else if ("pref_ean_as_default_symbol".equals(preference.getKey())) {
            return !((boolean) newValue) || !newValue.equals(mDbSettingsProvider.getBoolean("pref_use_last_created_article_symbol", false));
        }
        // Returning false makes the framework drop changes for any other key.
        return false;
    }
}
