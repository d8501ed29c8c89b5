/*
 * Adapts the shared socket and networking switch to the callback interface used by the common
 * server API, so commands take their socket from SocketSingleton and ask it whether it is open.
 * When a command reports a failure, notifyIOError closes the shared socket and may write a log
 * file. It then logs the message and sends a local broadcast with the message and the failing
 * command order. The settings provider is built once per listener and is read only by the
 * log-saving step.
 */
package pl.zennonex.xmag;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.Socket;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.server_api.SerwerGtBaseCommands;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.zennonex.xmag.activity.SerwerGtConnection;

public class ServerApiListener implements SerwerGtBaseCommands.ServerApiListener {

    private final Context mContext;
    private final CommonSettingsProvider mCommonSettingsProvider;

    public ServerApiListener(Context context) {
        // Keeps the application context rather than the caller's, so later broadcasts and log
        // writes do not depend on the lifetime of the context passed in.
        mContext = context.getApplicationContext();
        mCommonSettingsProvider = new CommonSettingsProvider(context);
    }

    @Override
    public Socket getSocket() throws DaoException {
        return SocketSingleton.getSocket(mContext);
    }

    @Override
    public boolean isConnected() {
        return SocketSingleton.isSocketOpen();
    }

    @Override
    public boolean isNetworkingEnabled() {
        return SerwerGtConnection.isNetworkingEnabled();
    }

    @Override
    public void notifyIOError(DaoException e) {
        // The shared socket is closed before logging and broadcasting, so any receiver reacting to
        // the broadcast already sees the connection closed.
        SocketSingleton.closeSocket();
        e.printStackTrace();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        saveLogsIfEnabled(mContext, e);

        Log.d("XMAG", e.getMessage());
        // Receivers of "XMAG_Broadcast" get the error text under io_exception_message and the
        // failing command name under api_order.
        broadcastConnectionError(localBroadcastManager, e.getMessage(), e.getOrder());
    }

    private void broadcastConnectionError(LocalBroadcastManager localBroadcastManager, String message, String order) {
        Intent intent = new Intent("XMAG_Broadcast")
                .putExtra("io_exception_message", message)
                .putExtra("api_order", order);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveLogsIfEnabled(Context context, DaoException e) {
        // Defaults to true, so logs are written unless the setting has been stored as false.
        boolean shouldSaveLog = mCommonSettingsProvider.getBoolean("create_log_on_connection_loss", true);
        if (shouldSaveLog) {
            try {
                int logsCount = LogUtils.getLogFilesCount(context);
                // Caps stored logs at ten: with 9 files one more is written, with 10 none. Only
                // I/O errors are logged, never a failure of the "CzytajLog" order. Any exception
                // here is printed and swallowed, so the broadcast still goes out.
                if (logsCount < 10 && e.isIOError() && !e.getOrder().equals("CzytajLog")) {
                    LogUtils.saveLog(context, e, e.getOrder(), getVersionName(context), Utilities.hasBatteryOptimization(context));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package manager cannot find this package, and that null is passed
        // to saveLog as the version name.
        return null;
    }

}
