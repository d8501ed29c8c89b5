/*
 * Holds static state for the server link: two lazily opened sockets, foreground and background,
 * each wrapped with its streams, plus a cached Login message. The first get*Socket call opens a
 * socket using the host, port and timeouts stored in settings, and later calls reuse it. The
 * matching close method closes the streams and socket and clears the field, so the next get opens
 * a new one. getLoginInstance builds the Login once from settings and repairs its deviceId from
 * the device serial. getLoginInstanceCopy and getCurrentUser build on that cached instance.
 */
package pl.zennonex.xmag;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

import pl.zennonex.xmag.dao.sqlite.UzytkownicyDao;
import pl.zennonex.xmag.dataobject.database.Uzytkownik;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.LogUtils;
import pl.zennonex.xmag.util.SocketUtils;

public class SocketSingleton {
    private static final String TAG = "XmagSocket";
    private static ControlProto.Login mLogin;
    private static SocketWrapper mForegroundSocket;
    private static SocketWrapper mBackgroundSocket;

    /**
     * Reads "pref_api_ip" (empty default) plus port, connect timeout and read/write timeout from
     * settings on every call, then passes them to SocketUtils.
     */
    private static Socket getSocket(Context context) throws DaoException {

        String mHost = SettingsProvider.getString(context, "pref_api_ip", "");
        int mPort = SettingsProvider.getPrefApiPort(context);
        int mConnTimeout = SettingsProvider.getPrefConnTimeout(context);
        int mRwTimeout = SettingsProvider.getPrefRwTimeout(context);

        return SocketUtils.getSocket(context, mHost, mPort, mConnTimeout, mRwTimeout);
    }

    /**
     * If fetching the streams throws IOException, it is rethrown as DaoException before the field
     * is assigned, so mForegroundSocket stays null and the next call tries again.
     */
    public static SocketWrapper getForegroundSocket(Context context) throws DaoException {

        if (mForegroundSocket == null) {

            Socket s = getSocket(context);

            try {
                mForegroundSocket = new SocketWrapper(
                        s,
                        s.getInputStream(),
                        s.getOutputStream());

                LogUtils.LOGD(TAG, "Created socket #1.");
            } catch (IOException e) {
                throw new DaoException(e, context);
            }
        }

        return mForegroundSocket;
    }

    /**
     * Gets Login instance. Replaces its device id with the device's serial number
     * when the id is empty or is the placeholder serial number.
     */
    public static ControlProto.Login getLoginInstance(Context context) {

        if (mLogin == null) {
            mLogin = SettingsProvider.generateLogin(context, "");
        }

        final String SN = Utilities.getSn(context);

        // The check runs on every call, so a cached Login can still pick up a usable serial later.
        // An empty deviceId is overwritten even when SN is itself empty.
        if (Utilities.isValueNullOrEmpty(mLogin.deviceId) || (!isSnCorrect(mLogin.deviceId) && !Utilities.isValueNullOrEmpty(SN)))
        {
            mLogin.deviceId = SN;
        }

        return mLogin;
    }

    /**
     * Never returns null: when no user matches login.uzytkownik, a blank Uzytkownik is returned.
     */
    public static Uzytkownik getCurrentUser(Context context) {
        ControlProto.Login login = getLoginInstance(context);
        Uzytkownik user = UzytkownicyDao.getUser(context, login.uzytkownik);
        return user == null ? new Uzytkownik() : user;
    }

    public static boolean isLoginInstanciated() {
        return mLogin != null;
    }

    /**
     * Only the exact string "0123456789ABCDEF" counts as incorrect; null and empty values pass.
     */
    public static boolean isSnCorrect(String sn) {
        return !("0123456789ABCDEF".equals(sn));
    }

    /**
     * Builds a new Login field by field from the cached one, so callers can edit the copy. The
     * deviceId branches also write back into the cached instance. Unlike getLoginInstance, the
     * placeholder is only replaced when SN itself passes isSnCorrect.
     */
    public static ControlProto.Login getLoginInstanceCopy(Context context) {

        ControlProto.Login currentLogin = getLoginInstance(context);

        ControlProto.Login copy = new ControlProto.Login();

        copy.podmiot = currentLogin.podmiot;
        copy.autentykacja = currentLogin.autentykacja;

        final String SN = Utilities.getSn(context);

        if (Utilities.isValueNullOrEmpty(currentLogin.deviceId)) {
            currentLogin.deviceId = SN;
            copy.deviceId = currentLogin.deviceId;
        } else if (!isSnCorrect(currentLogin.deviceId) && !Utilities.isValueNullOrEmpty(SN) && isSnCorrect(SN)) {
            copy.deviceId = SN;
            currentLogin.deviceId = SN;
        } else {
            copy.deviceId = currentLogin.deviceId;
        }

        copy.nazwaTerminala = currentLogin.nazwaTerminala;
        copy.order = currentLogin.order;
        copy.serwerSQL = currentLogin.serwerSQL;
        copy.uzytkownik = currentLogin.uzytkownik;
        copy.uzytkownikHaslo = currentLogin.uzytkownikHaslo;
        copy.uzytkownikSQL = currentLogin.uzytkownikSQL;
        copy.uzytkownikSQLHaslo = currentLogin.uzytkownikSQLHaslo;
        copy.versionCode = currentLogin.versionCode;
        copy.versionName = currentLogin.versionName;
        copy.protocolVersion = currentLogin.protocolVersion;

        return copy;
    }

    public static SocketWrapper getBackgroundSocket(Context context) throws DaoException {

        if (mBackgroundSocket == null) {

            Socket s = getSocket(context);

            try {
                mBackgroundSocket = new SocketWrapper(
                        s,
                        s.getInputStream(),
                        s.getOutputStream());

                LogUtils.LOGD(TAG, "Created socket #2.");
            } catch (IOException e) {
                throw new DaoException(e, context);
            }
        }

        return mBackgroundSocket;
    }

    public static boolean isForegroundSocketOpen() {
        return mForegroundSocket != null;
    }

    public static boolean isBackgroundSocketOpen() {
        return mBackgroundSocket != null;
    }

    /**
     * Chooses which socket to close by reference identity with the two cached wrappers. Null, or a
     * wrapper that matches neither, closes nothing and returns false.
     */
    public static boolean closeLink(SocketWrapper socket) {

        if (socket != null) {
            if (socket == mForegroundSocket) {
                return closeForegroundSocket();
            }
            else if (socket == mBackgroundSocket) {
                return closeBackgroundSocket();
            }
            else {
                LogUtils.LOGD("", "Unknown socket reference!");
            }
        }

        return false;
    }

    /**
     * Closes input, then output, then the socket, each quietly, and clears the field. Returns true
     * only if a socket was open; closeBackgroundSocket follows the same steps.
     */
    public static boolean closeForegroundSocket() {
        if (SocketSingleton.mForegroundSocket != null) {

            LogUtils.LOGD(TAG, "Closed socket #1.");
            SocketUtils.closeStreamQuietly(SocketSingleton.mForegroundSocket.mInputStream);
            SocketUtils.closeStreamQuietly(SocketSingleton.mForegroundSocket.mOutputStream);
            SocketUtils.closeSocketQuietly(SocketSingleton.mForegroundSocket.mSocket);

            SocketSingleton.mForegroundSocket = null;

            return true;
        }

        return false;
    }

    public static boolean closeBackgroundSocket() {
        if (SocketSingleton.mBackgroundSocket != null) {

            LogUtils.LOGD(TAG, "Closed socket #2.");
            SocketUtils.closeStreamQuietly(SocketSingleton.mBackgroundSocket.mInputStream);
            SocketUtils.closeStreamQuietly(SocketSingleton.mBackgroundSocket.mOutputStream);
            SocketUtils.closeSocketQuietly(SocketSingleton.mBackgroundSocket.mSocket);

            SocketSingleton.mBackgroundSocket = null;

            return true;
        }

        return false;
    }
}
