package pl.zennonex.xmag;

public final class R {
	private R() {
	}

	public static final class array {
		private array() {
		}

		public static int camera_barcode_readers = 2130903044;
		public static int camera_barcode_readers_values = 2130903045;
		public static int fields_on_position_list = 2130903047;
		public static int fields_on_position_list_values = 2130903048;
		public static int fields_on_position_list_values_default = 2130903049;
		public static int label_templates = 2130903052;
		public static int label_templates_values = 2130903053;
	}

	public static final class integer {
		private integer() {
		}

		public static int length_barcode = 2131361802;
		public static int length_partner_name = 2131361805;
		public static int length_partner_nip = 2131361806;
		public static int length_partner_postcode = 2131361807;
		public static int length_partner_street = 2131361808;
		public static int length_position_name = 2131361810;
		public static int length_quantity_unit_name = 2131361815;
	}

	public static final class string {
		private string() {
		}

		public static int accounts = 2131820571;
		public static int activation = 2131820572;
		public static int add = 2131820575;
		public static int all_stocks = 2131820580;
		public static int app_name = 2131820585;
		public static int article = 2131820590;
		public static int article3 = 2131820592;
		public static int article_created = 2131820596;
		public static int article_group = 2131820602;
		public static int article_has_been_deleted = 2131820605;
		public static int article_is_not_a_kit = 2131820606;
		public static int article_not_found = 2131820611;
		public static int article_type = 2131820619;
		public static int articles = 2131820621;
		public static int articles_not_found = 2131820622;
		public static int ask_create_article = 2131820624;
		public static int assign_ean_to_article = 2131820632;
		public static int ixvovo = 2131820635;
		public static int barcode2 = 2131820637;
		public static int camera_not_available_on_device = 2131820647;
		public static int camera_reader_version = 2131820648;
		public static int cancel = 2131820650;
		public static int changes_applied = 2131820654;
		public static int code = 2131820664;
		public static int code_already_exists_in_doc = 2131820665;
		public static int code_colon = 2131820666;
		public static int complete_login_data = 2131820671;
		public static int completion_extending_disabled = 2131820673;
		public static int create_article_automatically = 2131820678;
		public static int create_article_manually = 2131820679;
		public static int create_date = 2131820680;
		public static int create_date_short = 2131820681;
		public static int created_document_name = 2131820683;
		public static int created_from = 2131820684;
		public static int created_to = 2131820685;
		public static int data_synchronization_finished = 2131820689;
		public static int data_transferring = 2131820691;
		public static int database_write_error = 2131820699;
		public static int db_creating = 2131820704;
		public static int db_deleted = 2131820705;
		public static int db_upgrade_to_version = 2131820707;
		public static int delete = 2131820716;
		public static int device_saved = 2131820721;
		public static int document = 2131820723;
		public static int document_is_read_only = 2131820727;
		public static int documents = 2131820752;
		public static int documents_downloading = 2131820755;
		public static int download_iw = 2131820761;
		public static int downloading_data = 2131820764;
		public static int ean = 2131820770;
		public static int ean_repeating_disabled = 2131820777;
		public static int edit = 2131820778;
		public static int ellipsis = 2131820780;
		public static int zennonex = 2131820781;
		public static int empty_stock_dictionary = 2131820782;
		public static int empty_vat_rate_dictionary = 2131820783;
		public static int enter_code = 2131820787;
		public static int enter_price = 2131820794;
		public static int enter_quantity = 2131820795;
		public static int entity = 2131820801;
		public static int err_empty_extra_code = 2131820810;
		public static int err_empty_field = 2131820811;
		public static int err_empty_quantity = 2131820816;
		public static int err_printer_unreach = 2131820830;
		public static int error = 2131820839;
		public static int extra_codes = 2131820846;
		public static int extra_codes_loading = 2131820847;
		public static int extra_date_1 = 2131820848;
		public static int failed_to_delete_db = 2131820861;
		public static int failed_to_open_camera = 2131820862;
		public static int finishing_tasks = 2131820868;
		public static int forbidden_method = 2131820870;
		public static int foreign_codes_forbidden = 2131820873;
		public static int given_ean_is_already_used_by_another_article = 2131820874;
		public static int incorrect_date_format = 2131820883;
		public static int incorrect_ducoment_send_result_size = 2131820884;
		public static int incorrect_partner_type = 2131820887;
		public static int incorrect_quantity_format = 2131820890;
		public static int information = 2131820894;
		public static int inventory_balance = 2131820903;
		public static int ip = 2131820906;
		public static int ip_address = 2131820907;
		public static int ip_sql_serrver = 2131820908;
		public static int label1 = 2131820912;
		public static int label_printing = 2131820913;
		public static int label_template = 2131820915;
		public static int login_needed = 2131820929;
		public static int mac_address_input_characters = 2131820946;
		public static int mc_server = 2131820968;
		public static int mc_server_connection_lost = 2131820970;
		public static int n_codes_deleted = 2131821013;
		public static int name = 2131821020;
		public static int name2 = 2131821021;
		public static int new_extra_unit = 2131821022;
		public static int no = 2131821025;
		public static int no_camera_permission = 2131821028;
		public static int no_data_for_offline_work = 2131821029;
		public static int no_external_storage_permission = 2131821034;
		public static int no_extra_codes = 2131821035;
		public static int no_extra_units = 2131821037;
		public static int no_items_to_select = 2131821038;
		public static int no_marked_codes = 2131821040;
		public static int no_pictures = 2131821046;
		public static int no_results = 2131821050;
		public static int no_status_from_server = 2131821052;
		public static int not_all_pictures_uploaded = 2131821054;
		public static int ok = 2131821061;
		public static int partner = 2131821067;
		public static int partner_already_exists_in_doc = 2131821068;
		public static int partner_deletion = 2131821071;
		public static int partners_loading = 2131821080;
		public static int password = 2131821082;
		public static int perform_backup = 2131821088;
		public static int perform_camera_scan = 2131821089;
		public static int perform_restore_from_backup = 2131821097;
		public static int perform_sync_articles = 2131821100;
		public static int perform_sync_balances = 2131821101;
		public static int perform_sync_dictionaries = 2131821102;
		public static int perform_sync_extra_codes = 2131821103;
		public static int perform_sync_extra_units = 2131821104;
		public static int perform_sync_partners = 2131821105;
		public static int perform_sync_serial_nr = 2131821106;
		public static int picking_qty_exceeded = 2131821122;
		public static int pictures_not_found = 2131821126;
		public static int please_log_in = 2131821130;
		public static int please_wait = 2131821133;
		public static int port = 2131821134;
		public static int position = 2131821135;
		public static int preview = 2131821147;
		public static int price = 2131821148;
		public static int print = 2131821152;
		public static int printer = 2131821153;
		public static int printing = 2131821162;
		public static int quantity = 2131821169;
		public static int quantity_code_small = 2131821172;
		public static int quantity_reference = 2131821174;
		public static int quantity_unit2 = 2131821177;
		public static int read_inventory_balance = 2131821181;
		public static int reading_document_from_db = 2131821185;
		public static int realize_completing_as_pz = 2131821187;
		public static int realize_completing_as_wz = 2131821188;
		public static int realize_completing_documents_as_pz = 2131821189;
		public static int realize_completing_documents_as_wz = 2131821190;
		public static int receiver = 2131821193;
		public static int reference = 2131821195;
		public static int restore = 2131821199;
		public static int retry = 2131821200;
		public static int save = 2131821203;
		public static int search = 2131821207;
		public static int searching_article_balance = 2131821209;
		public static int searching_articles = 2131821210;
		public static int searching_for_article = 2131821211;
		public static int searching_for_documents = 2131821213;
		public static int select = 2131821214;
		public static int settings = 2131821227;
		public static int sgt_password = 2131821251;
		public static int sgt_podmiot = 2131821252;
		public static int sgt_quantity = 2131821253;
		public static int sgt_username = 2131821254;
		public static int single_service = 2131821257;
		public static int sn = 2131821258;
		public static int sort = 2131821261;
		public static int sqlserver_windows_authentication = 2131821264;
		public static int stock = 2131821268;
		public static int summ_perform_backup = 2131821297;
		public static int summ_perform_restore_from_backup = 2131821298;
		public static int summ_read_device_serial_number = 2131821313;
		public static int symbol = 2131821327;
		public static int symbol2 = 2131821328;
		public static int table_update_forbidden = 2131821350;
		public static int tap_to_mark_position = 2131821353;
		public static int target_qty = 2131821354;
		public static int title_activity_activity_cenowka = 2131821358;
		public static int title_activity_activity_dokumenty = 2131821359;
		public static int title_activity_activity_partners = 2131821360;
		public static int title_activity_activity_quantity_codes = 2131821361;
		public static int title_activity_dokument = 2131821362;
		public static int title_activity_magazyn = 2131821363;
		public static int title_activity_settings = 2131821364;
		public static int title_activity_sprzedaz = 2131821365;
		public static int title_customer_order = 2131821366;
		public static int title_fz = 2131821368;
		public static int title_invoice = 2131821369;
		public static int title_inwentaryzacja = 2131821370;
		public static int title_label_margin_x = 2131821371;
		public static int title_label_margin_y = 2131821372;
		public static int title_mm = 2131821373;
		public static int title_personal_receipt = 2131821375;
		public static int title_pw = 2131821376;
		public static int title_pz = 2131821377;
		public static int title_rw = 2131821379;
		public static int title_spis = 2131821380;
		public static int title_stock = 2131821381;
		public static int title_wz = 2131821383;
		public static int title_wz_vat = 2131821384;
		public static int title_zd = 2131821385;
		public static int transferring_articles = 2131821386;
		public static int transferring_partners = 2131821387;
		public static int triangle = 2131821389;
		public static int unable_to_delete_partner = 2131821390;
		public static int value = 2131821397;
		public static int vat = 2131821401;
		public static int view = 2131821404;
		public static int warning = 2131821406;
		public static int webpage = 2131821407;
		public static int write_target_quantity = 2131821408;
		public static int yes = 2131821411;
	}

	public static final class xml {
		private xml() {
		}

		public static int provider_paths = 2132017164;
	}
}
