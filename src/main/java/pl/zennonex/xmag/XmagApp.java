package pl.zennonex.xmag;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.DataModifiedListener;
import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.ServerSession;
import pl.zennonex.xmag.activity.ConnectionStatusReceiver;
import pl.zennonex.xmag.activity.SerwerGtConnection;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Application-wide session object that hands login, logout and database opening to the app's own
 * implementations.
 */
public class XmagApp  extends Application implements ServerSession {
    protected ConnectionStatusReceiver mMessageReceiver;
    private int mCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessageReceiver = new ConnectionStatusReceiver();
        // registering our receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("XMAG_Broadcast"));
        mCounter = 0;
        // mCounter counts activities that are currently started. The receiver is registered again
        // when the first one starts and unregistered when the last one stops.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                //register receivers here
                mMessageReceiver.setActivity(activity);
                // The receiver follows the most recently started activity. Every started activity
                // must implement OnlineStateChangedListener, or this cast throws
                // ClassCastException.
                mMessageReceiver.setOnlineStateChangedListener((OnlineStateChangedListener)activity);
                // Post-increment, so registration happens only on the step from zero to one
                // started activity.
                if (mCounter++ == 0) {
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
    public void requestLogin(Activity activity, int loginMode, DataModifiedListener dataModifiedListener) {
        SerwerGtConnection.requestLogin(activity, loginMode, dataModifiedListener);
    }

    @Override
    public void requestLogin(Activity activity, int loginMode, ControlProto.Login login, DataModifiedListener dataModifiedListener) {
        SerwerGtConnection.requestLogin(activity, loginMode, login, dataModifiedListener);
    }

    @Override
    public void requestLogout(Activity activity, int loginMode) {
        SerwerGtConnection.requestLogout(activity, 1);
    }

    @Override
    public void openDbInstance(Podmiot podmiot) {
        DbHelper.openInstance(podmiot.getName(), podmiot.getInternalName(), getApplicationContext());
    }
}
