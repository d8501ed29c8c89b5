/*
 * Implements the callbacks the base command layer uses to reach the server. Sockets and connection
 * state come from SocketSingleton. An I/O failure closes the shared socket, may write a log file,
 * and sends a local broadcast. Settings are read through the injected provider.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.Socket;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;

/**
 * Listener połączenia z serwerem
 */

public class ServerApiListener implements SerwerGtBaseCommands.ServerApiListener {

    private final CommonSettingsProvider mCommonSettingsProvider;
    private final Context mContext;

    public ServerApiListener(Context context, CommonSettingsProvider commonSettingsProvider) {
        // Only the application context is stored, so a passed activity is not held by this
        // listener.
        this.mContext = context.getApplicationContext();
        this.mCommonSettingsProvider = commonSettingsProvider;
    }

    @Override
    public void notifyIOError(DaoException ex) {
        // zamknij połączenie
        SocketSingleton.closeSocket();

        ex.printStackTrace();
        saveLogsIfEnabled(mContext, ex);
        Log.d("XMAG", ex.getMessage());
        // Receivers of the XMAG_Broadcast action get the exception message and the name of the
        // order that failed.
        broadcastConnectionError(LocalBroadcastManager.getInstance(mContext), ex.getMessage(), ex.getOrder());
    }

    @Override
    public Socket getSocket() throws DaoException {
        return SocketSingleton.getSocket(mContext, mCommonSettingsProvider);
    }

    @Override
    public boolean isConnected() {
        return SocketSingleton.getConnectionStatus() == ConnectionStatus.CONNECTED;
    }

    private void broadcastConnectionError(LocalBroadcastManager localBroadcastManager, String error, String order) {
        localBroadcastManager.sendBroadcast(new Intent("XMAG_Broadcast")
                .putExtra("io_exception_message", error)
                .putExtra("api_order", order));
    }

    private void saveLogsIfEnabled(Context context, DaoException ex) {
        // Logging is on when the setting is absent. Saving stops once 10 log files exist, and
        // failures of the "CzytajLog" order are not logged. Any exception while saving is printed
        // and swallowed, so the broadcast in notifyIOError still runs.
        if (mCommonSettingsProvider.getBoolean("create_log_on_connection_loss", true)) {
            try {
                if (LogUtils.getLogFilesCount(context) < 10) {
                    if (ex.isIOError() && !ex.getOrder().equals("CzytajLog")) {
                        LogUtils.saveLog(context, ex, ex.getOrder(), getVersionName(context), Utilities.hasBatteryOptimization(context));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private String getVersionName(Context context) {
        try {
            // If the package is not found, null is returned and passed on to LogUtils.saveLog as
            // the version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
