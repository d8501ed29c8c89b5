/*
 * Builds plain-text crash reports and writes each one under a timestamped name to internal storage
 * and to an external log directory, copies the device logcat into a document chosen through a URI,
 * and prints heap figures to the debug log. The listing methods find reports only in the internal
 * files directory, and only by a name pattern, so generateLogFileName and S_PATTERN_LOG_FILE_NAME
 * must stay in step.
 */
package pl.com.ixvovo.xmag_common.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public final class LogUtils {
    /**
     * Accepts exactly what generateLogFileName emits: log_, eight digits for yyyyMMdd, an
     * underscore, six digits for HHmmss, then .txt.
     */
    private static Pattern S_PATTERN_LOG_FILE_NAME = Pattern.compile("^log_\\d{8}_\\d{6}\\.txt$");

    private static final String TAG = "LogUtils";
    private static final String S_LOG_DATETIME_FORMAT = "yyyyMMdd_HHmmss";

    public static void LOGD(final String tag, String message) {
    }
    
    /**
     * An IOException from the internal write propagates before the external copy is attempted.
     * When the external directory is missing and cannot be created, only the internal result is
     * returned; otherwise the two results are combined with OR.
     */
    public static boolean saveLog(final Context ctx, Throwable throwable, String orderNumber, String version, boolean controlledDevice) throws IOException {
        String dir;
        // internal storage
        dir = ctx.getFilesDir().getAbsolutePath();
        boolean intError = saveLog(dir, throwable, orderNumber, version, controlledDevice);

        // external storage, XMAG
        dir = FileUtils.getXmagExternalDirectoryForLogs();
        File xmagDir = new File(dir);
        if (!xmagDir.isDirectory()) {
            if (!xmagDir.mkdirs())
                return intError;
        }
        boolean extError = saveLog(dir, throwable, orderNumber, version, controlledDevice);
        return extError || intError;
    }
    
    /**
     * Both throwable and orderNumber are dereferenced, so neither may be null. The header lists
     * the app version, OS release and SDK level, maker and model, the battery flag and the ABIs.
     * Then come the message, an order line only for a non-empty orderNumber, and stack trace text
     * for the throwable and for each cause reached through getCause.
     */
    public static boolean saveLog(String dir, Throwable throwable, String orderNumber, String version, boolean controlledDevice) throws IOException {
        StringBuilder sb = new StringBuilder();
        
        sb.append("# XMAG v").append(version).append("\n");
        sb.append("# Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")").append("\n");
        sb.append("# ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        sb.append("# Battery optimization: ").append(controlledDevice).append("\n");
        sb.append("# CPU ABIs: ").append(getSupportedAbis()).append("\n");
        sb.append("# Message:").append("\n");
        sb.append(throwable.getMessage());
        if (!orderNumber.isEmpty()) {
            sb.append("\n# Order: ").append(orderNumber);
        }
        sb.append("\n# Stacktrace:\n");
        while (throwable != null) {
            sb.append(android.util.Log.getStackTraceString(throwable));
            throwable = throwable.getCause();
        }

        // Names have one-second resolution, so a second report written to the same directory
        // within that second overwrites the first.
        File file = new File(dir, generateLogFileName());
        FileOutputStream fos = new FileOutputStream(file);
        // Closing in finally releases the descriptor even when write throws.
        try {
            fos.write(sb.toString().getBytes());
        } finally {
            fos.close();
        }
        return false;
    }

    private static void appendLogcat(OutputStream os) throws IOException {
        Process process = Runtime.getRuntime().exec("logcat -d");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            os.write((line + "\r\n").getBytes());
        }
    }

    /**
     * logcat -d -b all dumps every log buffer once and exits, and its lines are copied with LF
     * endings. Any IOException, whether from opening the URI, starting logcat or writing, is
     * printed and shown as a long toast instead of reaching the caller; success shows a short
     * toast.
     */
    public static void writeLogsToUri(Uri uri, Activity activity) {

        try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor()))
        {

            Process process = Runtime.getRuntime().exec("logcat -d -b all");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    fileOutputStream.write((line + "\n").getBytes());
                }
            } finally {
                // Destroying logcat here ends the process even when copying stops early on a write
                // error.
                process.destroy();
                bufferedReader.close();
            }
            Toast.makeText(activity, "Logi zostały zapisane!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Błąd zapisu pliku", Toast.LENGTH_LONG).show();
        }
    }

    private static String generateLogFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat(S_LOG_DATETIME_FORMAT);
        Calendar cal = Calendar.getInstance();
        long millis = cal.getTime().getTime();

        return "log" + "_" + sdf.format(millis) + ".txt";
    }

    public static ArrayList<File> getAllLogFiles(final Context context) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = getAllLogFilesArray(context);
        if (files != null) {
            list.addAll(Arrays.asList(files));
        }
        return list;
    }

    /**
     * Returns null when the directory is absent or cannot be listed; both public callers treat
     * that as no files.
     */
    private static File[] getAllLogFilesArray(final Context context) {
        File dir = context.getFilesDir();
        if (dir.isDirectory()) {
            return dir.listFiles(file -> S_PATTERN_LOG_FILE_NAME.matcher(file.getName()).matches());
        } else {
            return null;
        }
    }

    public static int getLogFilesCount(final Context context) {
        File files[] = getAllLogFilesArray(context);
        if (files == null) {
            return 0;
        } else {
            return files.length;
        }
    }

    /**
     * From API 21, SUPPORTED_ABIS is joined with comma and space, e.g. arm64-v8a, armeabi-v7a;
     * older releases give CPU_ABI, plus CPU_ABI2 when it is set.
     */
    private static String getSupportedAbis() {
        StringBuilder abis = new StringBuilder();
        if (Build.VERSION.SDK_INT >= 21) {
            for (String supportedAbi : Build.SUPPORTED_ABIS) {
                if (abis.length() > 0) {
                    abis.append(", ");
                }
                abis.append(supportedAbi);
            }
        } else {
            abis.append(Build.CPU_ABI);
            if (Build.CPU_ABI2 != null && !Build.CPU_ABI2.isEmpty()) {
                abis.append(", ").append(Build.CPU_ABI2);
            }
        }
        return abis.toString();
    }

    public static void logHeap() {
        // Dividing bytes by 1048576 gives mebibytes, so 3145728 bytes prints as 3.00; the
        // formatter forces exactly two decimals. The second pair of figures covers the Java heap,
        // where totalMemory is what is currently reserved and maxMemory is the ceiling.
        Double allocated = ( double ) Debug.getNativeHeapAllocatedSize() / 1048576.0;
        Double available = ( double ) Debug.getNativeHeapSize() / 1048576.0;
        Double free = ( double ) Debug.getNativeHeapFreeSize() / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits( 2 );
        df.setMinimumFractionDigits( 2 );

        Log.d(TAG, "debug. =================================");
        Log.d(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");

        Double allocated2 = Runtime.getRuntime().totalMemory() / 1048576.0;
        Double available2 = Runtime.getRuntime().maxMemory() / 1048576.0;
        Double free2 = Runtime.getRuntime().freeMemory() / 1048576.0;
        Log.d(TAG, "debug.memory: allocated: " + df.format(allocated2) + "MB of " + df.format(available2) + "MB (" + df.format(free2) + "MB free)");
    }

}
