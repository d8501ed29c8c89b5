/*
 * Settings screen for articles whose preferences are stored in the shared preferences file of the
 * current database. onCreate builds the settings provider and loads the XML. On each start,
 * onStart reads the article parameters, disables the field and price choices when the database
 * defines none, and attaches the change listener. onPreferenceChange keeps the default-name
 * summary current and prevents both symbol options from being on at once.
 */
package pl.zennonex.xmag.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class PrefsFragmentArticles extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Set in onCreate and used in onStart, so onCreate must have run before onStart.
     */
    private DbSettingsProvider mDbSettingsProvider;

    @Override
    public void onStart() {
        super.onStart();

        // The parameters are re-read on every start, so the enabled state follows the current
        // database contents.
        TowaryParametry towaryParametry = new TowaryParametryDao(
                DbHelper.getInstance().getWritableDatabase(), mDbSettingsProvider).get();

        // Only extra fields 1 to 4 are checked here; the position extra field does not keep this
        // preference enabled.
        if (towaryParametry == null || (!towaryParametry.hasExtraField1() && !towaryParametry.hasExtraField2()
                && !towaryParametry.hasExtraField3() && !towaryParametry.hasExtraField4())) {
            Preference preference = findPreference("pref_article_list_fields");
            preference.setSummary(R.string.no_extra_fields_to_choose);
            preference.setEnabled(false);
        }

        // Disable price choices when no price names are defined
        if (towaryParametry == null || 0b00 == (towaryParametry.getCena1().length() | towaryParametry.getCena2().length() |
                towaryParametry.getCena3().length())) {
            // The OR of the three name lengths is zero only when all three are empty. For example,
            // 0|0|5 gives 5, which keeps the choices enabled.
            Preference preference = findPreference("pref_article_list_prices");
            preference.setSummary(R.string.no_prices_to_choose);
            preference.setEnabled(false);

            preference = findPreference("pref_price_for_documents");
            preference.setSummary(R.string.no_price_to_choose);
            preference.setEnabled(false);
        }

        Preference preference = findPreference("pref_default_article_name");
        // Shows the stored default article name, or "Nowy towar" when none is saved.
        preference.setSummary(mDbSettingsProvider.getString("pref_default_article_name", "Nowy towar"));
        preference.setOnPreferenceChangeListener(this);

        preference = findPreference("pref_use_last_created_article_symbol");
        preference.setOnPreferenceChangeListener(this);
        preference = findPreference("pref_ean_as_default_symbol");
        preference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDbSettingsProvider = new DbSettingsProvider(getActivity(), DbHelper.getCurrentDbName());

        // Points the preference manager at the same file DbSettingsProvider uses, so values
        // written from the XML preferences are the ones it reads.
        getPreferenceManager().setSharedPreferencesName(mDbSettingsProvider.getSharedPreferencesName());
        addPreferencesFromResource(R.xml.preference_fragment_articles);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepting the change lets it be saved, and the summary is updated to show the new name.
        if ("pref_default_article_name".equals(preference.getKey())) {
            preference.setSummary(newValue.toString());
            return true;
        }

        // The two symbol options cannot both be enabled
        if ("pref_use_last_created_article_symbol".equals(preference.getKey())) {
            // Switching off is always allowed. Switching on is allowed only when the other option
            // is stored as false. For example, with the EAN option on, turning this on compares
            // true with true and is refused.
            return !((Boolean) newValue) || !newValue.equals(
                    mDbSettingsProvider.getBoolean("pref_ean_as_default_symbol", false));
        }
        if ("pref_ean_as_default_symbol".equals(preference.getKey())) {
            return !((Boolean) newValue) || !newValue.equals(
                    mDbSettingsProvider.getBoolean("pref_use_last_created_article_symbol", false));
        }
        // Any other key is refused, so the value is not saved.
        return false;
    }

}
