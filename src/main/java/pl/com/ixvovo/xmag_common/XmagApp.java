/*
 * Application object that keeps one connection-status receiver for the whole process and the
 * settings provider it shares with the login calls. The receiver is registered on local
 * "XMAG_Broadcast" intents in onCreate, then re-pointed at each screen as it starts and
 * unregistered once no screen is started. A counter of started activities decides when to register
 * and unregister it. The ServerSession methods hand login, logout and database opening to the
 * server connection and database helpers, passing the same settings provider.
 */
package pl.com.ixvovo.xmag_common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.LoginCallback;
import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatusReceiver;
import pl.com.ixvovo.xmag_common.server_api.SerwerGtConnection;
import pl.com.ixvovo.xmag_common.server_api.ServerSession;
import pl.com.ixvovo.xmag_common.util.AppVersion;
import pl.com.ixvovo.xmag_common.view.activity.ActivityMenuMain;

public class XmagApp  extends Application implements ServerSession {
    /**
     * True from the start of the process until the launcher activity clears it. A screen created
     * while it is still true was restored by Android after the process was killed.
     */
    public static boolean sAppWasKilled = true;
    /**
     * Receives every "XMAG_Broadcast" local broadcast while at least one screen is started, and
     * reports to whichever activity started most recently.
     */
    protected ConnectionStatusReceiver mMessageReceiver;
    private CommonSettingsProvider mCommonSettingsProvider;
    /**
     * Number of activities currently between onActivityStarted and onActivityStopped; zero means
     * no screen is visible.
     */
    private int mCounter;

    /**
     * Restarts the program from the launcher activity when the process was killed, so no screen
     * runs without the login state. Returns true when the given activity was finished.
     */
    public static boolean restartAppIfKilled(Activity activity) {
        if (!sAppWasKilled) {
            return false;
        }
        Intent intent = new Intent(activity, ActivityMenuMain.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    public CommonSettingsProvider getCommonSettingsProvider() {
        return mCommonSettingsProvider;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the protocol version of every order sent before a company (and its ERP) is chosen
        AppVersion.API_PROTOCOL_VERSION = 20;
        mCommonSettingsProvider = new CommonSettingsProvider(this);
        // Created after the settings provider because the receiver keeps a reference to it.
        mMessageReceiver = new ConnectionStatusReceiver(mCommonSettingsProvider);
        // registering our receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("XMAG_Broadcast"));
        mCounter = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                //register receivers here
                mMessageReceiver.setActivity(activity);
                // The cast needs every started activity to implement OnlineStateChangedListener,
                // otherwise onActivityStarted throws ClassCastException.
                mMessageReceiver.setOnlineStateChangedListener((OnlineStateChangedListener)activity);
                // On the first started screen the receiver is unregistered before being registered
                // again, so it is never registered twice, including the first start after
                // onCreate's registration, which would deliver each broadcast twice.
                if (mCounter++ == 0) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("XMAG_Broadcast"));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                //unregister receivers here
                if (--mCounter == 0) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    @Override
    public void requestLogin(Activity activity, int loginMode, LoginCallback callback) {
        // Passes the shared settings provider along with the caller's arguments.
        SerwerGtConnection.requestLogin(activity, loginMode, callback, mCommonSettingsProvider);
    }

    @Override
    public void requestLogin(Activity activity, int loginMode, ControlProto.Login login, LoginCallback callback) {
        SerwerGtConnection.requestLogin(activity, loginMode, login, callback, mCommonSettingsProvider);
    }

    @Override
    public void requestLogout(Activity activity, int loginMode) {
        SerwerGtConnection.requestLogout(activity, loginMode);
    }

    @Override
    public void openDbInstance(Podmiot podmiot) {
        // Opens the database named by the chosen company record, using the application context
        // rather than an activity.
        DbHelper.openInstance(podmiot.getDbName(), getApplicationContext());
    }
}
