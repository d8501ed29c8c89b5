/*
 * Process-wide crash hook. On an uncaught exception it closes both sockets, writes the crash log
 * to the app's files directory and then to an external log folder, and finally hands the same
 * exception to the handler it replaced.
 */
package pl.zennonex.xmag.exception;

import java.io.File;

import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.util.FileUtils;
import pl.zennonex.xmag.util.LogUtils;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    Thread.UncaughtExceptionHandler mDefaultUEH;
    String mFilesDir;

    @SuppressWarnings("unused")
    private MyUncaughtExceptionHandler() {
    }

    /**
     * pDefaultUEH must be non-null, because uncaughtException always forwards to it at the end.
     */
    public MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler pDefaultUEH, String filesDir) {
        mDefaultUEH = pDefaultUEH;
        mFilesDir = filesDir;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Close sockets and save the log, then pass the exception on to the original handler
        try {
            LogUtils.LOGD("Xmag", "An uncaught exception occured:");
            e.printStackTrace();
            SocketSingleton.closeForegroundSocket();
            SocketSingleton.closeBackgroundSocket();
            LogUtils.saveLog(mFilesDir, e);

            String publicFolder = FileUtils.getXmagExternalDirectoryForLogs();
            File directory = new File(publicFolder);
            // The external folder is created on demand; if it can't be made, only the internal log
            // is written.
            if (directory.isDirectory() || directory.mkdirs()) {
                LogUtils.saveLog(publicFolder, e);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mDefaultUEH.uncaughtException(t, e);
    }

}
