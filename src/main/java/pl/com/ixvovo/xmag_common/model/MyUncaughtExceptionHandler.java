package pl.com.ixvovo.xmag_common.model;

import android.os.Environment;

import java.io.File;

import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.LogUtils;

/**
 * This UncaughtExceptionHandler will save logs after a crash.
 * 
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	String mVersionName;
	Thread.UncaughtExceptionHandler mDefaultUEH;
	String mFilesDir;
	/**
	 * Queried at each log save, so the flag reflects the state at crash time.
	 */
	private final Delegates.Supplier<Boolean> mHasBatteryOptimization;

	public MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUEH, String filesDir, String versionName,
									  Delegates.Supplier<Boolean> hasBatteryOptimization) {
		mDefaultUEH = defaultUEH;
		mFilesDir = filesDir;
		mVersionName = versionName;
		mHasBatteryOptimization = hasBatteryOptimization;
	}

	/**
	 * defaultUEH must be non-null. It is called on every crash after the try block, so a failing
	 * log step still reaches it.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		/*
		 * Prevents recursive loops. The application crashes if this class fails
		 * in any way to do its job.
		 */
		try {
			LogUtils.LOGD("Xmag", "An uncaught exception occured:");
			ex.printStackTrace();
			SocketSingleton.closeSocket();

			// The private copy is written first, so it exists even if external storage fails.
			LogUtils.saveLog(mFilesDir, ex, "", mVersionName, mHasBatteryOptimization.get());

			// Store an additional copy in the public Downloads directory
			File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// mkdirs runs only when the directory is missing. If it fails, the second copy is
			// skipped.
			if (externalDir.isDirectory() || externalDir.mkdirs()) {
				LogUtils.saveLog(externalDir.getAbsolutePath(), ex, "", mVersionName, mHasBatteryOptimization.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// re-throw critical exception further to the os (important)
		mDefaultUEH.uncaughtException(thread, ex);
	}
}
