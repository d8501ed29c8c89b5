/*
 * Broadcast receiver that turns connection-status intents into a call on the current online-state
 * listener. After a status change caused by a network error it starts a fresh login, unless the
 * change came from a login or logout order or Android networking is off. An intent reporting an
 * I/O error instead marks networking as disabled, with cause 2 and the failed order's name.
 */
package pl.zennonex.xmag.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class ConnectionStatusReceiver extends BroadcastReceiver {

    /**
     * Activity used for the reconnect login; it may be replaced at any time through setActivity.
     */
    private Activity mActivity;
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    private OnlineStateChangedListener mOnlineStateChangedListener;

    public ConnectionStatusReceiver() {
    }

    public ConnectionStatusReceiver(Activity activity, OnlineStateChangedListener onlineStateChangedListener) {
        mActivity = activity;
        setOnlineStateChangedListener(onlineStateChangedListener);
    }

    public void setOnlineStateChangedListener(OnlineStateChangedListener onlineStateChangedListener) {
        mOnlineStateChangedListener = onlineStateChangedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Status intents carry the status, the cause of the change and the name of the order
        // involved.
        if (intent.hasExtra("server_gt_connection_status")) {
            int connectionStatus = intent.getIntExtra("server_gt_connection_status", 0);
            int cause = intent.getIntExtra("server_gt_connection_status_change_cause", 0);
            String apiOrder = intent.getStringExtra("api_order");
            // A listener must be set before a status intent arrives, otherwise this call throws
            // NullPointerException.
            mOnlineStateChangedListener.onOnlineStateChanged(connectionStatus);
            // reconnect after a network error unless the change came from a login or logout order
            if (cause == 2  &&  !("LogujTylko".equals(apiOrder)  ||  "Wyloguj".equals(apiOrder))
                    &&  Utilities.isAndroidNetworkingEnabled(context)) {
                // Logs in again with mode 10 and the Login held by the current connection, without
                // a data-modified listener.
                SerwerGtConnection.requestLogin(mActivity, 10, null);
            }
        } else if (intent.hasExtra("io_exception_message")) {
            // Networking is turned off with cause 2, the same cause that triggers the reconnect
            // above.
            SocketSingleton.setNetworkingEnabled(0, context, 2, intent.getStringExtra("api_order"));
        }

    }
}
