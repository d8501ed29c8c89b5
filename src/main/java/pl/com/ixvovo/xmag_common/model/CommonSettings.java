/*
 * Preference key names and defaults shared as interface constants, so implementing classes such as
 * CommonSettingsProvider use them unqualified. Numeric settings are stored as strings and parsed
 * on read.
 */
package pl.com.ixvovo.xmag_common.model;

public interface CommonSettings {

    // Whether the battery optimization dialog has already been shown.
    String C_PREF_BATTERY_DIALOG_SHOWN = "battery_dialog_shown";
    String C_PREF_DEFAULT_ENTITY = "pref_default_entity";
    String C_APP_VERSION_CODE = "app_version_code";
    String C_PREF_BARCODE_READER = "pref_barcode_reader";
    String C_PREF_READER_SOUND_ENABLED = "pref_reader_sound_enabled";
    String C_PREF_VIBRATIONS_ENABLED = "pref_vibrations_enabled";
    String C_PREF_TERMINAL_NAME = "pref_terminal_name";
    /**
     * The stored key text must stay exactly as written, or values already saved under it are no
     * longer found.
     */
    String C_PREF_SKIP_SERVER_CONNECTION_DIALOG = "pref_skip_server_connectin_dialog";
    String C_PREF_CONN_TIMEOUT = "pref_conn_timeout";
    /**
     * The default is in seconds, kept as a string to match the stored text. The provider
     * multiplies it by 1000 into milliseconds.
     */
    String C_CONN_TIMEOUT_DEFAULT_S = "5";
    String C_PREF_RW_TIMEOUT = "pref_rw_timeout";
    String C_RW_TIMEOUT_DEFAULT_S = "75";
    // EAN barcode position
    String C_PREF_EAN_BEGINNING_POSITION = "pref_ean_beginning_position";
    /**
     * The position is one-based. The provider's default of 9999 makes BarcodeInfo keep the scan up
     * to its end.
     */
    String C_PREF_EAN_ENDING_POSITION = "pref_ean_ending_position";
    String C_PREF_EAN_ENDING_TAG = "pref_ean_ending_tag";

    String C_PREF_AUTO_CHECK_APK_UPDATE = "apk_update_auto_check";
    String C_PREF_ENABLE_RFID_READER = "pref_enable_rfid_reader";
    String C_PREF_INSTALLER_FILENAME = "pref_installer_filename";
    String C_PREF_INSTALLER_HASH = "pref_installer_hash";
    String C_PREF_API_IP = "pref_api_ip";
    String C_PREF_API_PORT = "pref_api_port";

    String C_PREF_HOST_LIST = "host_list";
    String C_PREF_PORT_LIST = "port_list";
    String C_PREF_LOG_ON_CONNECTION_LOSS = "create_log_on_connection_loss";
}
