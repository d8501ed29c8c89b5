/*
 * Reads the installed app's version and carries out the update workflow. It builds installer file
 * names from version strings, saves a downloaded APK to the public Downloads folder, and either
 * posts a notification or starts the system installer for it. Versions are dotted number triples
 * such as 1.4.12, embedded in file names as _v1.4.12.apk. Comparisons pull the triple out of the
 * name and compare it part by part as integers, against the installed version or another file
 * name. The notification and installer methods find the file by name inside Downloads, so
 * saveInstaller must have written it there first.
 */
package pl.com.ixvovo.xmag_common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.XmagVersionManager;

public class AppVersion implements XmagVersionManager {

	// region constants
	public static int API_PROTOCOL_VERSION;

	/**
	 * A literal dot escaped as a regex, since String.split takes a pattern.
	 */
	private static final String S_SPLIT_REGEX = "\\.";
	private static final String S_APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String S_NOTIFICATION_CHANNEL = "xmag";
	private static final String S_NOTIFICATION_CHANNEL_NAME = "xmag";

	/**
	 * Captures the number triple between _v and a trailing .apk; the greedy prefix makes the last
	 * _v win, e.g. a_v1.0.0_v2.0.0.apk yields 2.0.0.
	 */
	private static final Pattern S_FILENAME_VERSION_PATTERN = Pattern.compile(".*_v([0-9]+\\.[0-9]+\\.[0-9]+)\\.apk$");
	private static final Pattern S_VERSION_PATTERN = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+$");
	private final String mApplicationId;

	//endregion
	
	// region fields
	private int mVersionCode;
	private String mVersionName;
	/**
	 * Installed version name split on dots, e.g. 1.4.12 becomes [1, 4, 12]; this is the left side
	 * of compareAppVersionFromFileName(String).
	 */
	private String[] mCurrentVersion;
	//endregion

	// region public methods
	public AppVersion(Context context)
	{
		// Package name and version come from the application context's package info; if the lookup
		// fails, the version fields keep their defaults of null and 0.
		Context appContext = context.getApplicationContext();
		mApplicationId = appContext.getPackageName();
		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			mVersionName = pInfo.versionName;
			mVersionCode = pInfo.versionCode;

			mCurrentVersion = mVersionName.split(S_SPLIT_REGEX);
		} catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
	}
	
	//endregion

	// region XmagVersionManager implementation
	@Override
	public String getFileNameFromVersion(String versionName)
	{
		// For 1.2.3 this gives xmag_v1.2.3.apk, which the file-name pattern parses back to 1.2.3.
		return "xmag_v" + versionName + ".apk";
	}

	@Override
	public void saveInstaller(byte[] fileContent, String fileName, CommonSettingsProvider settingsProvider) throws IOException {
		// Writes to the public Downloads folder, replacing any file of the same name; the name and
		// SHA-256 digest are recorded only after the write succeeds, since an IOException leaves
		// the method first.
		String fullDirPath = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;

		try (FileOutputStream fos = new FileOutputStream(fullDirPath)) {
			fos.write(fileContent);
		}

		// Save installer file name in sp for further (immediate) access
		settingsProvider.setInstallerFileName(fileName, ConversionUtils.sha256(fileContent));
	}

	@Override
	public void showUpdateAvailabilityNotification(Context callerContext, String fileName) {
		Context appContext = callerContext.getApplicationContext();
		String fullDirPath = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
		File apk = new File(fullDirPath);
		// Does nothing when the file is missing from Downloads.
		if(apk.exists()) {
			Intent intent;
			// Below Android N a file: URI is used directly; from N on, the file is shared through
			// a FileProvider content URI under the package name plus .provider, with a read grant
			// for the installer.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), S_APK_MIME_TYPE);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			else {
				//prevent android.os.FileUriExposedException: file:///storage/emulated/0/Download/xmag.apk
				Uri contentUri = FileProvider.getUriForFile(appContext, mApplicationId + ".provider",
				                                            apk);

				intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
				intent.setData(contentUri);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// The pending intent uses request code 0 and is immutable, so the intent is fixed when
			// it is created.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			// Build notification
			Notification notification = new NotificationCompat.Builder(appContext, S_NOTIFICATION_CHANNEL)
					.setContentTitle(appContext.getString(R.string.app_upgrade))
					.setContentText(appContext.getString(R.string.tap_to_apply_upgrade))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.build();

			NotificationManager notificationManager = ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE));

			// Create notification channel (for Android Oreo and newer)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(S_NOTIFICATION_CHANNEL) == null) {

				// The channel is created only when the manager has none under this id, so its
				// existing settings are kept on later calls; it uses high importance.
				NotificationChannel notificationChannel = new NotificationChannel(
						S_NOTIFICATION_CHANNEL,
						S_NOTIFICATION_CHANNEL_NAME,
						NotificationManager.IMPORTANCE_HIGH
				);

				notificationManager.createNotificationChannel(notificationChannel);
			}

			// The id is fixed at 0, so a new update notice replaces the previous one instead of
			// stacking.
			notificationManager.notify(0, notification);

		}
	}

	@Override
	public void promptInstaller(Context context, String fileName, String installerTitle) {
		String fullDirPath = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
		File apk = new File(fullDirPath);
		// As in the notification path, a missing file means nothing happens; here the installer
		// activity starts at once.
		if(apk.exists()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					intent.setDataAndType(Uri.fromFile(apk), S_APK_MIME_TYPE);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				else {
					Uri contentUri = FileProvider.getUriForFile(context, mApplicationId + ".provider", apk);
					// On every API level this path uses ACTION_VIEW with the APK MIME type, not
					// ACTION_INSTALL_PACKAGE.
					intent.setDataAndType(contentUri, S_APK_MIME_TYPE);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				// Any exception from starting the activity is swallowed, so the caller gets no
				// sign of failure.
				context.startActivity(intent);
			}
			catch(Exception ignore){}
		}
	}

	@Override
	public int compareAppVersionFromFileName(String fileName)
	{
		// Gives -1 when the file's version is older and 0 when equal or not comparable; e.g.
		// installed 1.4.12 against xmag_v1.10.0.apk gives 1, because 10 > 4 as integers.
		String fileVersion = extractVersionFromFileName(fileName);
		String[] arVersionFileName = fileVersion.split(S_SPLIT_REGEX);
		// return 1 if version from name is newer
		return compareAppVersion(mCurrentVersion, arVersionFileName);
	}

	@Override
	public int compareAppVersionFromFileName(String fileName, String fileNameToCompareTo)
	{
		// A result of 1 means fileNameToCompareTo holds the newer version, e.g. (x_v1.0.0.apk,
		// x_v1.0.1.apk) gives 1.
		String[] arVersionFileName = extractVersionFromFileName(fileName).split(S_SPLIT_REGEX);
		String[] arVersionFromFileNameToCompare = extractVersionFromFileName(fileNameToCompareTo).split(S_SPLIT_REGEX);

		// return 1 if version from name is newer
		return compareAppVersion(arVersionFileName, arVersionFromFileNameToCompare);
	}

	private int compareAppVersion(String[] arVersionOriginal, String[] arVersionToCompare) {
		// A name with no version yields [""], one part against three, so the result is 0.
		if(arVersionToCompare.length != arVersionOriginal.length) return 0; // incorrect data

		// Parts are compared left to right as integers and the first difference decides: 2.0.0
		// against 1.9.9 is settled at the first part.
		for(int i = 0; i < arVersionToCompare.length; ++i)
		{
			if(Integer.parseInt(arVersionToCompare[i]) > Integer.parseInt(arVersionOriginal[i])) return 1;
			if(Integer.parseInt(arVersionToCompare[i]) < Integer.parseInt(arVersionOriginal[i])) return -1;
		}

		return 0; // is equal to tested
	}

	@Override
	public boolean isValidVersionString(String versionString) {
		// matches() requires the whole string to fit the pattern.
		return S_VERSION_PATTERN.matcher(versionString).matches();
	}

	// endregion
	
	// region other public methods

	public String extractVersionFromFileName(String fileVersion)
	{
		String version = "";
		Matcher fileVersionMatcher = S_FILENAME_VERSION_PATTERN.matcher(fileVersion);
		// With no match, the empty string is returned.
		if(fileVersionMatcher.find()) version = fileVersionMatcher.group(1);
		return version;
	}

	public String getVersionName() { return mVersionName; }

	public int getVersionCode() { return mVersionCode; }
	//endregion
	
}
