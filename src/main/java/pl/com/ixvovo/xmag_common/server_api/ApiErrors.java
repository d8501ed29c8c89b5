/*
 * Builds a static table of localized API error messages, indexed by the error number the server
 * returns, from the application's string resources. It also tells which numbers are warnings
 * rather than errors. initializeErrorsDictionary must run before ERROR_TABLE is read, because the
 * field stays null until then. After the first successful call the table is never rebuilt.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;
import android.content.res.Resources;

import pl.com.ixvovo.xmag_common.R;

/**
 * Słownik komunikatów błędów API, indeksowany numerem błędu
 *
 */
public class ApiErrors {
    /**
     * Entry 0 is null so that entry n holds the message for error n. Valid lookups are therefore 1
     * to 24, and any number above 24 is past the end of the array.
     */
    public static String[] ERROR_TABLE;

    /**
     * The early return makes repeat calls do nothing, so the strings keep the resources that were
     * in effect at the first call.
     */
    public static void initializeErrorsDictionary(Context context) {
    	if (ERROR_TABLE != null)
    		return;
    	// Only the resulting strings are stored. The table keeps no reference to the passed
    	// context or its application context.
    	Resources resources = context.getApplicationContext().getResources();
    	ERROR_TABLE = new String[] {
    			null,
    			resources.getString(R.string.sgt_err_1_incorrect_login_or_passwd),
    			resources.getString(R.string.sgt_err_2_no_subiekt_connection),
    			resources.getString(R.string.sgt_err_3_cannot_create_mod_article),
    			resources.getString(R.string.sgt_err_4_cannot_change_price_of_article),
    			resources.getString(R.string.sgt_err_5_no_rights_to_create_doc),
    			resources.getString(R.string.sgt_err_6_no_document_to_complete),
    			resources.getString(R.string.sgt_err_7_cannot_create_doc_header),
    			resources.getString(R.string.sgt_err_8_no_blue_extension_available),
    			resources.getString(R.string.sgt_err_9_no_sn_found),
    			resources.getString(R.string.sgt_err_10_cannot_save_document),
    			resources.getString(R.string.sgt_err_11_no_such_order),
    			resources.getString(R.string.sgt_err_12_no_id_in_doc_position),
    			resources.getString(R.string.sgt_err_13_sfera_license_expired),
    			resources.getString(R.string.sgt_err_14_subiekt_not_installed),
    			resources.getString(R.string.sgt_err_15_no_license),
    			resources.getString(R.string.sgt_err_16_invalid_order_data),
    			resources.getString(R.string.sgt_err_17_test_license_expired),
    			resources.getString(R.string.sgt_err_18_too_new_communication_protocol),
    			resources.getString(R.string.sgt_err_19_too_old_communication_protocol),
    			resources.getString(R.string.sgt_err_20_partner_creation_symbol_occupied),
    			resources.getString(R.string.sgt_err_21_partner_creation_other_error),
    			resources.getString(R.string.sgt_err_22_license_expired),
				resources.getString(R.string.sgt_warn_23_license_will_expire_soon),
				resources.getString(R.string.sgt_err_24_one_year_license_required)};
    }
    
    // 23 - ostrzeżenie o zbliżającym się wygaśnięciu licencji
    public static boolean isWarning(int alertNumber) {
    	// Only 23 returns true. Every other number, including ones outside the table, is treated
    	// as an error.
    	return alertNumber == 23;
    }
}
