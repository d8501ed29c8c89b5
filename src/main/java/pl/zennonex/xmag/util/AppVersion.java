package pl.zennonex.xmag.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class AppVersion {
    private static final String S_APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final Pattern S_FILENAME_VERSION_PATTERN = Pattern.compile(".*_v([0-9]+\\.[0-9]+\\.[0-9]+)\\.apk$");
    private static final Pattern S_VERSION_PATTERN = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+$");
    private static final String S_SPLIT_REGEX = "\\.";
    private static final String[] S_CURRENT_VERSION = "2.0.3".split(S_SPLIT_REGEX);

    public static String getFileNameFromVersion(String version) {
        return "xmag_v" + version + ".apk";
    }

    /**
     * Saves fileContents contents into fileName public file inside Downloads directory.
     */
    public static void saveInstaller(Context context, byte[] fileContents, String fileName) throws IOException {
        File pluginDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String installerFileNameAndPath = pluginDir + "/" + fileName;
        FileOutputStream fileOutputStream = new FileOutputStream(installerFileNameAndPath);
        try {
            fileOutputStream.write(fileContents);
        } finally {
            fileOutputStream.close();
        }
        SettingsProvider.setInstallerFileName(context, fileName, ConversionUtils.sha256(fileContents));
    }

    /**
     * Displays notification about new xmag installer file if it exists.
     */
    public static void showUpdateAvailabilityNotification(Context context, String fileName) {
        Context appContext = context.getApplicationContext();
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(installerUri(appContext, file),
                    S_APK_MIME_TYPE);
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent pIntent =
                    PendingIntent.getActivity(appContext,
                    0, promptInstall, PendingIntent.FLAG_IMMUTABLE);

            // build notification
            android.app.Notification n
                    = new NotificationCompat.Builder(appContext)
                    .setContentTitle(appContext.getString(R.string.app_upgrade))
                    .setContentText(appContext.getString(R.string.tap_to_apply_upgrade))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pIntent).setAutoCancel(true).build();

            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, n);
        }
    }

    /**
     * Display Android native installer to let user update application.
     *
     * @param contextToUse Context to use to start Activity.
     * @param fileName     Name of file inside Downloads directory to automatically display install prompt.
     * @param sha256FromVersionList sha256 retrieved from version list
     */
    public static void promptInstaller(Context contextToUse, String fileName, String sha256FromVersionList) {
        File pluginDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String installerFileNameAndPath = pluginDir + "/" + fileName;
        final File file = new File(installerFileNameAndPath);
        if (file.exists()) {
            try {
                Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(installerUri(contextToUse, file),
                        S_APK_MIME_TYPE);
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contextToUse.startActivity(promptInstall);
            } catch (Exception e) {
                Log.e("AppVersion", "Unable to display install prompt", e);
            }
        }
    }

    private static Uri installerUri(Context context, File file) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Compares app versions extracted from installer file names.
     *
     * @param versionBase    Application versionBase to use as base (left operand).
     * @param versionService Application versionService to use to compare with versionBase (right operand).
     * @return 1 if versionService is greater than versionBase, -1 if it's lower and 0 if they are equal
     * or have a different number of parts.
     */
    public static int compareAppVersionFromFileName(String versionBase, String versionService) {
        String[] serviceVer = extractVersionFromFileName(versionService).split(S_SPLIT_REGEX);
        String[] baseVer = extractVersionFromFileName(versionBase).split(S_SPLIT_REGEX);
        return compareAppVersion(baseVer, serviceVer);
    }

    /**
     * Compares general installed app version with version of installation file from service.
     *
     * @param versionService Version of installation file from service to compare to version of installed application.
     * @return 1 if versionService is greater than currently installed app versionService, -1 if it's lower and 0 if they are equal.
     */
    public static int compareAppVersionFromFileName(String versionService) {
        String[] serviceVer = extractVersionFromFileName(versionService).split(S_SPLIT_REGEX);
        return compareAppVersion(S_CURRENT_VERSION, serviceVer);
    }

    private static int compareAppVersion(String[] current, String[] serviceVer) {
        if (serviceVer.length != current.length) {
            return 0;
        }
        for (int i = 0; i < serviceVer.length; i++) {
            int serviceVerPart = Integer.parseInt(serviceVer[i]);
            int currentVerPart = Integer.parseInt(current[i]);
            if (serviceVerPart > currentVerPart) {
                return 1;
            } else if (serviceVerPart < currentVerPart) {
                return -1;
            }
        }
        return 0;
    }

    public static boolean isValidVersionString(String version) {
        return S_VERSION_PATTERN.matcher(version).matches();
    }

    public static String extractVersionFromFileName(String fileNameWithVersion) {
        Matcher matcher = S_FILENAME_VERSION_PATTERN.matcher(fileNameWithVersion);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }
}
