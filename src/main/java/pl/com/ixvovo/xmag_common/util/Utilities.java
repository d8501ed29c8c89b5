/*
 * Collects unrelated device and app helpers: device identifiers, database file naming and
 * discovery, network and battery-optimization checks, keyboard hiding and random strings. The
 * three database-name methods share one convention: an entity maps to e_<name>.db and
 * getEntityInternalName reverses it, while the empty entity maps to a fixed default name that the
 * reverse lookup turns into an empty string. Many methods branch on Build.VERSION.SDK_INT to use
 * the API available on the running release.
 */
package pl.com.ixvovo.xmag_common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;

public class Utilities {

    private static Pattern S_PATTERN_DB_FILE_NAME = Pattern.compile(".*\\.db$");

    /**
     * Above API 28 the value is the Android ID prefixed with ID. On API 28 it is Build.getSerial
     * when READ_PHONE_STATE is granted and Build.SERIAL otherwise, and older releases use
     * Build.SERIAL.
     */
    public static String getSn(Context context) {
        String serial = null;

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            serial =  "ID" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Date getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        return currentDate;
    }

    public static void hideKeyboard(Activity mActivity){
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = mActivity.getCurrentFocus();
        //If no view currently has focus, there is nothing to hide
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean hasDeviceCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        return (numberOfCameras > 0);
    }

    
    /**
     * Requires a non-null name; an empty one maps to a fixed default file name, and anything else
     * maps to e_<name>.db unchanged.
     */
    public static String composeDbName(String entityName) {
        if (entityName.isEmpty()) {
            return "xmag.db";
        }
        return "e_" + entityName + ".db";
    }

    
    public static String proposeDbName(String entityName) {
        // The regex class [ \/] matches a space or a slash, so A B/C becomes e_A_B_C.db; other
        // characters pass through.
        return "e_" + entityName.replaceAll("[ \\/]", "_") + ".db";
    }

    
    /**
     * The capture is greedy up to the final .db, so e_a.db.db yields a.db; names without the e_
     * prefix, including the default database, give an empty string.
     */
    public static String getEntityInternalName(String dbName) {
        Pattern pattern = Pattern.compile("^e_(.*)\\.db$");
        Matcher matcher = pattern.matcher(dbName);
        if (matcher.find()) {
            return matcher.group(1);
        }
        else {
            return "";
        }
    }

    
    public static String getDefaultSharedPreferencesName(final Context ctx) {
        // Before API 24 the name is rebuilt as the package name plus _preferences, the framework's
        // default naming for that file.
        if (Build.VERSION.SDK_INT >= 24) {
            return PreferenceManager.getDefaultSharedPreferencesName(ctx);
        }
        return ctx.getPackageName() + "_preferences";
    }

    /**
     * Shows battery optimization system dialog.
     */
    public static void showBatteryOptimizationDialog(final Context context,
                                                     final CommonSettingsProvider settingsProvider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent callbackIntent = new Intent();
            String packageName = context.getPackageName();
            // The stored flag is set only after the request activity starts, so the request is
            // made at most once while that setting persists.
            if (hasBatteryOptimization(context) && settingsProvider.getBoolean("battery_dialog_shown", false) == false) {
                callbackIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                callbackIntent.setData(Uri.parse("package:" + packageName));
                context.startActivity(callbackIntent);
                settingsProvider.setBoolean("battery_dialog_shown", true);
            }
        }
    }

    /**
     * Returns false below API 23, where the check is unavailable; otherwise it returns true when
     * the package is not exempt from battery optimization.
     */
    public static boolean hasBatteryOptimization(final Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !powerManager.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName()));
    }
    
    public static String getDbDirectory(Context context) {
        return ContextCompat.getDataDir(context).getAbsolutePath() + "/databases";
    }

    
    public static Set<String> getExistingDatabases(Context context) {
        HashSet<String> dbNames = new HashSet<>();
        final File dbDir = new File(getDbDirectory(context));
        // listFiles returns null when the directory does not exist yet, which yields an empty set;
        // only names ending in .db are kept, so journal files are skipped.
        File[] dbFiles = dbDir.listFiles(file -> S_PATTERN_DB_FILE_NAME.matcher(file.getName()).matches());
        if (dbFiles != null) {
            for (File file : dbFiles)
                dbNames.add(file.getName());
        }
        return dbNames;
    }

    public static boolean isAndroidNetworkingEnabled(final Context context) {
        boolean networkingEnabled = false;
        // check networking on device
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On API 23 and later, the active network counts when it has any of the five listed
        // transports, and capability or validation flags are not consulted. Older releases fall
        // back to NetworkInfo.isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities nwc = cm.getNetworkCapabilities(network);
            if (nwc == null) {
                return false;
            }

            networkingEnabled =
                    nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nwc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);

        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            networkingEnabled = (activeNetwork != null) && activeNetwork.isConnected();
        }
        return networkingEnabled;
    }

    private static final String ALPHANUMERIC_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Each character is drawn independently and uniformly from the 62 letters and digits; length 0
     * gives an empty string, and a negative length throws from the StringBuilder constructor.
     */
    public static String generateRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(ALPHANUMERIC_CHARACTERS.length());
            stringBuilder.append(ALPHANUMERIC_CHARACTERS.charAt(randomIndex));
        }

        return stringBuilder.toString();
    }

}
