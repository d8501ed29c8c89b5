/*
 * Collects string constants used as identifiers for database-related settings, plus one default
 * value. They cover import, export and synchronization actions, article defaults, printer
 * connection, quantity-code layout and sounds. Interface fields are implicitly public static
 * final, so any class can read them as DbSettings.NAME, or unqualified by implementing the
 * interface.
 */
package pl.com.ixvovo.xmag_common.model;

/**
 * This class holds static strings with information about database settings.
 */
public interface DbSettings {
	/**
	 * Changing any string here changes the identifier a setting is looked up by, so whatever was
	 * stored under the old string is no longer reached through the constant.
	 */
	String DB_PREF_IMPORT_DATABASE = "import_database";
	String DB_PREF_EXPORT_DATABASE = "export_database";
	String DB_PREF_PERFORM_CLEAR_DATABASE = "key_pref_perform_clear_database";
	String DB_PREF_PERFORM_FULL_SYNCHRONIZATION = "key_pref_perform_full_synchronization";
	String DB_PREF_REQUIRED_SYNC_TABLES = "required_sync_tables";
	String DB_PREF_QUANTITY_PREFIXES = "pref_quantity_prefixes";
	String DB_PREF_PRICE_FOR_DOCUMENTS = "pref_price_for_documents";
	String DB_PREF_ARTICLE_LIST_PRICES = "pref_article_list_prices";
	String DB_PREF_ARTICLE_LIST_EXTRA_FIELDS = "pref_article_list_fields";
	String DB_PREF_USE_LAST_CREATED_ARTICLE_NAME = "pref_use_last_created_article_name";
	String DB_PREF_USE_LAST_CREATED_ARTICLE_SYMBOL = "pref_use_last_created_article_symbol";
	String DB_PREF_DEFAULT_ARTICLE_NAME = "pref_default_article_name";
	String DB_PREF_EAN_AS_DEFAULT_SYMBOL = "pref_ean_as_default_symbol";
	String DB_PREF_LAST_LOCAL_DOCUMENT_NR = "last_local_document_nr";
	String DB_PREF_DEFAULT_QUANTITY = "pref_default_quantity";
	String DB_PREF_ENABLE_QTY_CODES = "pref_enable_qty_codes";
	String DB_PREF_ENABLE_SERIAL_NUMBERS = "pref_enable_serial_numbers";
	String DB_PREF_DEFAULT_VENDOR_SYMBOL = "default_vendor_symbol";
	String DB_PREF_DEFAULT_CUSTOMER_SYMBOL = "default_customer_symbol";
	String DB_PREF_REMOVE_LEADING_ZEROS_FROM_WEIGHT_CODE_SKU = "weight_code_sku_remove_leading_zeros";
	String DB_PREF_PRINTER_TYPE = "pref_printer_type";
	String DB_PREF_PRINTER_RESOLUTION = "pref_printer_resolution";
	String DB_PREF_PRINTER_DATA_LINK = "pref_printer_data_link";
	String DB_PREF_PRINTER_IP = "pref_printer_ip";
	String DB_PREF_PRINTER_PORT = "pref_printer_port";
	String DB_PREF_PRINTER_MAC = "pref_printer_mac";
	String DB_PREF_LABEL_SIZE = "pref_printer_label_size";
	String DB_PREF_HIDE_COMPLETED_POSITIONS = "pref_hide_completed_positions";
	String DB_PREF_MERGE_ARTICLES = "pref_merge_articles";
	String DB_PREF_CODE_REPEATING_LOCK = "pref_code_repeating_lock";
	String DB_PREF_LAST_VENDOR_AS_DEFAULT = "last_vendor_as_default";
	String DB_PREF_LAST_CUSTOMER_AS_DEFAULT = "last_customer_as_default";
	String DB_PREF_DEFAULT_REMARK_FOR_ZK = "pref_default_remark_for_zk";
	/**
	 * The quantity-code entries from here to QTY2_LENGTH come in start and length pairs, one pair
	 * each for the index, the prefix and the two quantity fields.
	 */
	String DB_PREF_INDEX_START = "pref_qty_code_index_start";
	String DB_PREF_INDEX_LENGTH = "pref_qty_code_index_length";
	String DB_PREF_PREFIX_START = "pref_qty_code_prefix_start";
	String DB_PREF_PREFIX_LENGTH = "pref_qty_code_prefix_length";
	String DB_PREF_QTY1_START = "pref_qty1_start";
	String DB_PREF_QTY1_LENGTH = "pref_qty1_length";
	String DB_PREF_QTY2_START = "pref_qty2_start";
	String DB_PREF_QTY2_LENGTH = "pref_qty2_length";
	String DB_PREF_WARN_STOCK_BALANCE = "pref_warn_stock_balance";
	String DB_PREF_FAST_SCAN = "pref_fast_scan";
	String DB_PREF_FOREIGN_CODE_ACTION = "pref_foreign_code_action";
	String DB_PREF_SUCCESS_SOUND = "success_sound";
	String DB_PREF_ERROR_SOUND = "error_sound";


	String DB_PREF_THEME = "pref_theme";
	String DB_PREF_INDIVIDUAL_ASSEMBLY = "individual_assembly";

    /**
     * Unlike the entries above, this holds article-name text rather than a setting identifier.
     */
    String DEFAULT_ARTICLE_NAME_VALUE = "Nowy towar";
}
