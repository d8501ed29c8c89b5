/*
 * Keeps process-wide connection state in static fields: one lazily created socket, the current API
 * connection object, and a volatile connection status whose changes can be announced by local
 * broadcast. Socket address and timeouts come from settings. getSocket creates the socket only
 * when none is held, and closeSocket discards it so that the next getSocket builds a new one.
 * Login messages start from a common builder holding the terminal name, device serial, app version
 * and protocol version, which the credentialed variant extends.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskLoginLogout;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.AppVersion;
import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.com.ixvovo.xmag_common.util.SocketUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class SocketSingleton {
    private static BaseServerApi sConnection;

    /**
     * Null means no socket is held; getSocket sets it and closeSocket clears it.
     */
    private static Socket mSocket;

    /**
     * Volatile so that getConnectionStatus sees writes made inside setNetworkingStatus without
     * taking the class lock.
     */
    private static volatile ConnectionStatus sNetworkingStatus = ConnectionStatus.DISCONNECTED;

    /**
     * Single-thread executor, so tasks submitted to it run one at a time in submission order.
     */
    public static Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Looks up the background task executor from SyncManager for whatever context it is given.
     */
    private static final TaskLoginLogout.TaskExecutorAccess mTaskExecutorAccess = context -> SyncManager.getInstance(context)
            .getBackgroundTaskExecutor();

    public static String getIpForSocket(CommonSettingsProvider settings) {
        return settings.getString("pref_api_ip", "");
    }

    public static int getPortForSocket(CommonSettingsProvider settings) {
        return settings.getPrefApiPort();
    }

    /**
     * Needs both a non-empty IP (the default is empty) and a non-zero port; for example, an IP
     * with port 0 returns false.
     */
    public static boolean hasIpAndPortForConnection(CommonSettingsProvider settings) {
        return !getIpForSocket(settings).isEmpty() && getPortForSocket(settings) != 0;
    }

    private static Socket createSocket(Context context, CommonSettingsProvider settings) throws DaoException {
        return SocketUtils.getSocket(context,
                getIpForSocket(settings),
                getPortForSocket(settings),
                settings.getPrefConnTimeout(),
                settings.getPrefRwTimeout());
    }

    public static ConnectionStatus getConnectionStatus() {
        return sNetworkingStatus;
    }

    public static boolean isConnected() {
        return getConnectionStatus() == ConnectionStatus.CONNECTED;
    }

    /**
     * Sends the XMAG_Broadcast action with the status as an enum ordinal, so receivers must map
     * the int back using the same ConnectionStatus order.
     */
    private static void broadcastConnectionStatus(int status, Context context, int causeOfThisChange, String api) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("XMAG_Broadcast")
                        .putExtra("server_gt_connection_status", status)
                        .putExtra("server_gt_connection_status_change_cause", causeOfThisChange)
                        .putExtra("api_order", api));
    }

    /**
     * Compares and sets under the class lock, so only one caller observes a given transition, and
     * returns true only when the status actually changed. Setting the same status again sends
     * nothing, and a change is broadcast only when externalSync is true.
     */
    public static boolean setNetworkingStatus(ConnectionStatus status,
                                              Context context, int causeOfThisChange,
                                              String api, boolean externalSync) {
        synchronized (SocketSingleton.class) {
            if (sNetworkingStatus != status) {
                sNetworkingStatus = status;
                if (externalSync) {
                    broadcastConnectionStatus(status.ordinal(), context, causeOfThisChange, api);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Reuses the held socket whatever the current settings are, so a changed IP or port takes
     * effect only after closeSocket.
     */
    public static Socket getSocket(Context context, CommonSettingsProvider settings) throws DaoException {
        if (mSocket == null) {
            mSocket = createSocket(context, settings);
            LogUtils.LOGD("XmagSocket", "Created socket.");
        }
        return mSocket;
    }

    private static ControlProto.Login.Builder generateLoginBuilder(Context context, String order, AppVersion appVersion, CommonSettingsProvider settings) {
        ControlProto.Login.Builder builder = ControlProto.Login.newBuilder()
                .setOrder(order)
                .setNazwaTerminala(settings.getString("pref_terminal_name", ""));
        String sn = Utilities.getSn(context);
        // A null or empty serial leaves deviceId unset and only logs an error; the login message
        // is still built.
        if (sn != null && !sn.isEmpty()) {
            builder.setDeviceId(sn);
        } else {
            Log.e("xmag","Pusty numer seryjny!");
        }
        builder.setVersionName(appVersion.getVersionName());
        builder.setVersionCode(appVersion.getVersionCode());
        // Generic protocol version; generateLogin replaces it with the value for the chosen ERP.
        builder.setProtocolVersion(AppVersion.API_PROTOCOL_VERSION);
        return builder;
    }

    public static ControlProto.Login generateInitialLogin(Context context, String order, AppVersion appVersion, CommonSettingsProvider settings) {
        return generateLoginBuilder(context, order, appVersion, settings).build();
    }

    public static ControlProto.Login generateLogin(Context context, String order, AppVersion appVersion,
                                                   String username, String password, String symbolPodmiotu, int rodzajERP, CommonSettingsProvider settings) {
        // Starts from the common builder and adds the user, password, subject symbol and ERP kind,
        // overriding the protocol version with ErpConfig's value for rodzajERP.
        return generateLoginBuilder(context, order, appVersion, settings)
                .setOrder(order)
                .setUzytkownik(username)
                .setUzytkownikHaslo(password)
                .setPodmiot(symbolPodmiotu)
                .setErp(rodzajERP)
                .setProtocolVersion(ErpConfig.getApiProtocolVersion(rodzajERP))
                .build();
    }

    public static boolean hasConnection(){
        return sConnection != null;
    }

    /**
     * Returns false only for the exact string 0123456789ABCDEF; any other value passes, including
     * null or empty.
     */
    public static boolean isSnCorrect(String sn) {
        return !"0123456789ABCDEF".equals(sn);
    }

    /**
     * Returns whether a socket was held. The field is cleared after the quiet close, so later
     * getSocket calls create a new socket.
     */
    public static boolean closeSocket() {
        if (mSocket != null) {
            LogUtils.LOGD("XmagSocket", "Closed socket.");
            SocketUtils.closeSocketQuietly(mSocket);
            mSocket = null;
            return true;
        }
        return false;
    }

    /**
     * Independent of mSocket: setting or clearing the connection neither opens nor closes the
     * socket.
     */
    public static void setConnection(BaseServerApi connection) {
        sConnection = connection;
    }

    public static BaseServerApi getConnection() {
        return sConnection;
    }
}
