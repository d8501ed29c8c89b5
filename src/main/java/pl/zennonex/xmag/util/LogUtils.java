/*
 * Writes crash reports into timestamped text files, one in app-internal storage and one in an
 * external Logs folder, and lists the internal ones later. Each report holds a device header, the
 * throwable chain and a logcat dump. saveLog(Context, ...) runs the directory-level overload once
 * per folder. File names come from generateLogFileName and getAllLogFiles recognises them by
 * S_PATTERN_LOG_FILE_NAME, so the two must stay in step. Other methods send device, ABI and memory
 * figures to the debug log.
 */
package pl.zennonex.xmag.util;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zennonex.xmag.Utilities;

/**
 * Used for saving and showing the logs.
 */
public final class LogUtils {

    private static final String TAG = LogUtils.class.getSimpleName();
    private static final String S_LOG_DATETIME_FORMAT = "yyyyMMdd_HHmmss";
    private static Pattern S_PATTERN_LOG_FILE_NAME;

    static {
        // Matches exactly the names generateLogFileName produces: "log_", eight digits, an
        // underscore, six digits and ".txt".
        S_PATTERN_LOG_FILE_NAME = Pattern.compile("^log_\\d{8}_\\d{6}\\.txt$");
    }

    /**
     * Its body is empty, so calls to it write nothing.
     */
    public static void LOGD(final String tag, String message) {
    }

    /**
     * Saves logs to internal and external storage.
     *
     * @param context
     * @param e       Exception to save in log
     * @return true if log was successfully saved in at least one directory
     */
    public static boolean saveLog(Context context, Throwable e) throws IOException {
        // The internal copy is written first, so an IOException there propagates before the
        // external folder is touched.
        boolean logSavedInInternalDirectory = saveLog(context.getFilesDir().getAbsolutePath(), e);
        String dirPath = FileUtils.getXmagExternalDirectoryForLogs();
        File dir = new File(dirPath);
        // When the external Logs folder is missing and cannot be created, only the internal result
        // is returned.
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                return logSavedInInternalDirectory;
            }
        }
        boolean logSavedInExternalDirectory = saveLog(dirPath, e);
        // The directory overload returns true whenever it completes and throws otherwise, so this
        // result is true for any call that returns normally.
        return logSavedInInternalDirectory || logSavedInExternalDirectory;
    }

    /**
     * Saves logs with stacktrace and logcat output to text file in the given directory.
     *
     * @param parentDirectoryName Directory for log file creation
     * @param e                   Exception used for log.
     * @return true if log was saved.
     */
    public static boolean saveLog(String parentDirectoryName, Throwable e) throws IOException {
        // When e.getMessage() is null, the text "null" is written under the Message heading. The
        // header is encoded with the platform default charset by getBytes().
        String headerText = "# XMAG v2.0.3\n"
                + "# Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
                + "# " + Build.MANUFACTURER + ' ' + Build.MODEL + '\n'
                + "# CPU ABIs: " + getSupportedAbis() + '\n'
                + "# Message:\n"
                + e.getMessage() + '\n'
                + "# Stacktrace:\n";
        StringBuilder sb = new StringBuilder();
        // The name has only second precision and FileOutputStream truncates an existing file, so
        // two logs saved in the same second into one folder leave only the later one.
        File file = new File(parentDirectoryName, generateLogFileName());
        FileOutputStream fos = new FileOutputStream(file);
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            fos.write(headerText.getBytes());
            // Write the stacktrace
            while (e != null) {
                String stacktraceText = Log.getStackTraceString(e);
                sb.append(stacktraceText);
                e = e.getCause();
            }
            fos.write(sb.toString().getBytes());

            // "-d" makes logcat dump its current buffer and exit, so the read loop ends when the
            // process output closes.
            String logcatSourceCommand = "logcat -d";
            process = Runtime.getRuntime().exec(logcatSourceCommand);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                fos.write((line + "\r\n").getBytes());
            }
        } finally {
            // Cleanup runs in this order: reader closed quietly, process destroyed, then the file
            // stream closed; an IOException from fos.close still propagates.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
            fos.close();
        }

        return true;
    }

    private static String generateLogFileName() {
        // Produces names of the form log_yyyyMMdd_HHmmss.txt from Utilities.getCurrentDate, which
        // is what S_PATTERN_LOG_FILE_NAME expects.
        SimpleDateFormat logDateFormat = new SimpleDateFormat(S_LOG_DATETIME_FORMAT);
        String currentDate = logDateFormat.format(Utilities.getCurrentDate());
        return "log_" + currentDate + ".txt";
    }

    /**
     * Returns all logs matching log name pattern
     */
    public static ArrayList<File> getAllLogFiles(Context context) {
        ArrayList<File> logs = new ArrayList<>();
        Matcher matcher;
        // Only the internal files directory is scanned, so copies in the external Logs folder are
        // not returned.
        for (File file : context.getFilesDir().listFiles()) {
            matcher = S_PATTERN_LOG_FILE_NAME.matcher(file.getName());
            if (matcher.matches()) {
                logs.add(file);
            }
        }
        return logs;
    }

    public static void logDeviceData(Context context) {
        // HashMap iteration order is unspecified, so these lines are logged in no fixed order.
        Map<String, String> deviceDetails = new HashMap<>();
        deviceDetails.put("BOARD", Build.BOARD);
        deviceDetails.put("BOOTLOADER", Build.BOOTLOADER);
        deviceDetails.put("BRAND", Build.BRAND);
        deviceDetails.put("SUPPORTED ABIs", getSupportedAbis());
        deviceDetails.put("DEVICE", Build.DEVICE);
        deviceDetails.put("DISPLAY", Build.DISPLAY);
        deviceDetails.put("FINGERPRINT", Build.FINGERPRINT);
        deviceDetails.put("HARDWARE", Build.HARDWARE);
        deviceDetails.put("HOST", Build.HOST);
        deviceDetails.put("ID", Build.ID);
        deviceDetails.put("MANUFACTURER", Build.MANUFACTURER);
        deviceDetails.put("RADIO VERSION", Build.getRadioVersion());
        deviceDetails.put("MODEL", Build.MODEL);
        deviceDetails.put("PRODUCT", Build.PRODUCT);
        deviceDetails.put("SERIAL", Utilities.getSn(context));
        deviceDetails.put("TAGS", Build.TAGS);
        deviceDetails.put("TYPE", Build.TYPE);
        deviceDetails.put("UNKNOWN", Build.UNKNOWN);
        deviceDetails.put("USER", Build.USER);
        deviceDetails.put("VERSION CODENAME", Build.VERSION.CODENAME);
        deviceDetails.put("VERSION INCREMENTAL", Build.VERSION.INCREMENTAL);
        deviceDetails.put("VERSION RELEASE", Build.VERSION.RELEASE);
        deviceDetails.put("VERSION SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        deviceDetails.put("IMEI", Utilities.getImei(context));
        deviceDetails.put("ANDROID ID", Utilities.getAndroidId(context));
        deviceDetails.put("WIFI MAC ADDRESS", Utilities.getMacAddress(context));

        for (Map.Entry<String, String> entry : deviceDetails.entrySet()) {
            String log = entry.getKey() + " : " + entry.getValue();
            Log.d(TAG, log);
        }
    }

    private static String getSupportedAbis() {
        StringBuilder supportedAbisSB = new StringBuilder();
        // From Lollipop on, the full SUPPORTED_ABIS list is joined with ", ". Older releases give
        // CPU_ABI, plus CPU_ABI2 when it is non-null and non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (supportedAbisSB.length() > 0) {
                    supportedAbisSB.append(", ");
                }
                supportedAbisSB.append(abi);
            }
        } else {
            supportedAbisSB.append(Build.CPU_ABI);
            if (Build.CPU_ABI2 != null && !Build.CPU_ABI2.isEmpty()) {
                supportedAbisSB.append(", ");
                supportedAbisSB.append(Build.CPU_ABI2);
            }
        }
        return supportedAbisSB.toString();
    }

    public static void logHeap() {
        // 1048576 is 2^20, so each byte count becomes mebibytes; for example, 3145728 bytes prints
        // as 3.00 because two fraction digits are enforced below.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d(TAG, "debug. =================================");
        Log.d(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // totalMemory, maxMemory and freeMemory describe the Java heap, in contrast to the native
        // heap figures on the line above.
        Log.d(TAG, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576.0)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576.0)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576.0)) + "MB free)");
    }
}
