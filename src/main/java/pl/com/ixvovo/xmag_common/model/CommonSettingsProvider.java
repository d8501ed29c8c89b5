/*
 * Common preference store (file "common") that also serves as BarcodeInfo's barcode config,
 * supplying the EAN start, end and ending mark. The constructor assigns a terminal name only while
 * none is stored. The port, timeouts and EAN bounds are stored as strings and parsed on every
 * read, so a non-numeric stored value makes Integer.parseInt throw NumberFormatException. Presets
 * received as a schema message overwrite the scanner sound, vibration and EAN settings in one
 * edit.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Random;

import pl.com.ixvovo.scanner.CustomIntentScannerConfig;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class CommonSettingsProvider extends BaseSettingsProvider
        implements BarcodeInfo.BarcodeConfig, CommonSettings {

    public static final String S_PREFERENCE_NAME = "common";

    public CommonSettingsProvider(Context c){
        super(c, S_PREFERENCE_NAME);

        // This check runs on every construction, but a name is written only when none is stored,
        // so the name is not replaced.
        if (getString(C_PREF_TERMINAL_NAME, "").isEmpty())
            setRandomTerminalName();
    }

    public void applyPreset(SchematyProto.Ustawienia p){
        // A single editor applies all five values together, and the EAN bounds are stored as
        // strings so the parsing getters can read them.
        getSharedPref().edit()
                .putBoolean(C_PREF_READER_SOUND_ENABLED, p.getSkanerDzwiek())
                .putBoolean(C_PREF_VIBRATIONS_ENABLED, p.getSkanerWibracje())
                .putString(C_PREF_EAN_BEGINNING_POSITION, String.valueOf(p.getPoczatekEan()))
                .putString(C_PREF_EAN_ENDING_POSITION, String.valueOf(p.getKoniecEan()))
                .putString(C_PREF_EAN_ENDING_TAG, p.getZnacznikKoncaEan())
                .apply();
    }

    /**
     * Sets the name of the default business entity.
     * @param name name of the business entity
     */
    public void setDefaultEntity(String name){
        setString(C_PREF_DEFAULT_ENTITY, name);
    }

    public int getPrefApiPort(){
        // Falls back to port 8080 when nothing is stored.
        return Integer.parseInt(getString(C_PREF_API_PORT, "8080"));
    }

    public void setPrefApiPort(int port){
        setString(C_PREF_API_PORT, String.valueOf(port));
    }

    private void setRandomTerminalName(){
        // Takes the first three characters of the Android ID, upper-cased. The name becomes the
        // device model, a space and those characters. An ID shorter than three characters makes
        // substring throw.
        String four_letters = Utilities.getAndroidId(mContext).toUpperCase().substring(0, 3);
        setString(C_PREF_TERMINAL_NAME, Build.MODEL + " " + four_letters);
    }

    private int generateRandomMinMax(int min, int max){
        return new Random().nextInt(max - min) + min;
    }

    @Override
    public String getEanEndingMark() {
        return getString(C_PREF_EAN_ENDING_TAG, "");
    }

    @Override
    public int getEanBeginningPosition() {
        // The default "1" means the EAN starts at the first character of the scan.
        return Integer.parseInt(getString(C_PREF_EAN_BEGINNING_POSITION, "1"));
    }

    @Override
    public int getEanEndingPosition() {
        // The default 9999 exceeds any realistic scan length, so BarcodeInfo keeps everything from
        // the start position onward.
        return Integer.parseInt(getString(C_PREF_EAN_ENDING_POSITION, "9999"));
    }

    public void setInstallerFileName(String s, String hash){
        getSharedPref().edit()
                .putString(C_PREF_INSTALLER_FILENAME, s)
                .putString(C_PREF_INSTALLER_HASH, hash)
                .apply();
    }

    public String getInstallerFileName(){
        String installer = getSharedPref().getString(C_PREF_INSTALLER_FILENAME, "");
        if(!installer.isEmpty()){
            // The file is looked up in the public Downloads directory under the stored name.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + installer);
            if(f.exists())
                return installer;
            else {
                // A stored name whose file is gone is cleared together with its hash, so later
                // calls do not look for it again.
                setInstallerFileName("", "");
                return "";
            }
        } else {
            setInstallerFileName("", "");
            return "";
        }

    }

    public int getPrefConnTimeout() {
        // The value is converted from seconds to milliseconds, so the default "5" gives 5000.
        return Integer.parseInt(getSharedPref().getString(C_PREF_CONN_TIMEOUT, C_CONN_TIMEOUT_DEFAULT_S)) * 1000;
    }

    public int getPrefRwTimeout() {
        // The default "75" gives 75000 milliseconds.
        return Integer.parseInt(getSharedPref().getString(C_PREF_RW_TIMEOUT, C_RW_TIMEOUT_DEFAULT_S)) * 1000;
    }

    public CustomIntentScannerConfig getIntentScannerConfig() {
        // Ten action and extra strings are passed in constructor order, each empty when unset.
        return new CustomIntentScannerConfig(
                getString("intent_action_barcode", ""),
                getString("intent_extra_barcode_data", ""),
                getString("intent_action_toggle_vibration", ""),
                getString("intent_extra_toggle_vibration", ""),
                getString("intent_action_toggle_beep", ""),
                getString("intent_extra_toggle_beep", ""),
                getString("intent_action_open_device", ""),
                getString("intent_extra_open_device", ""),
                getString("intent_action_close_device", ""),
                getString("intent_extra_close_device", ""));
    }
}
