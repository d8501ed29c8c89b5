/*
 * Turns connection broadcasts into listener notifications and login or logout requests. An I/O
 * error extra marks networking disconnected with cause 2. A status extra carries a
 * ConnectionStatus ordinal and a change cause. Either one notifies the OnlineStateChangedListener
 * and may request a re-login with code 10. If neither extra is present, a request_via_broadcast
 * value of 9 requests a logout. The activity and listener set through the setters are read at each
 * broadcast, and a null listener is skipped.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class ConnectionStatusReceiver extends BroadcastReceiver {
	/**
	 * Activity używana przy żądaniach logowania i wylogowania
	 */
	private Activity mActivity;
	/**
	 * Fixed at construction and handed to every re-login request.
	 */
	private final CommonSettingsProvider mCommonSettingsProvider;
	private OnlineStateChangedListener mView;
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	public ConnectionStatusReceiver(CommonSettingsProvider commonSettingsProvider) {
		mCommonSettingsProvider = commonSettingsProvider;
	}
	
	public void setOnlineStateChangedListener(OnlineStateChangedListener onlineStateChangedListener) {
		mView = onlineStateChangedListener;
	}
	
	public OnlineStateChangedListener getOnlineStateChangedListener() {
		return mView;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
    	// hasErrorCode works as a flag set by either extra. Because connectionStatus defaults to
    	// DISCONNECTED, a broadcast carrying only the I/O error reports DISCONNECTED.
    	int hasErrorCode = 0;
    	String lastCalledApiMethod = "";
    	ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    	int connectionStatusChangeCause = 0;     	
    	
		// Example: an I/O error with api_order "Foo" sets cause 2, so the listener gets
		// DISCONNECTED and a login is requested if Android networking is on.
		if (intent.hasExtra("io_exception_message")) {
    		lastCalledApiMethod = intent.getStringExtra("api_order");
    		hasErrorCode = 1;
    		SocketSingleton.setNetworkingStatus(ConnectionStatus.DISCONNECTED, context, 
    				2, lastCalledApiMethod, false);
    		connectionStatusChangeCause = 2;
		}
		// When both extras are present this block runs second, so its api_order, status and cause
		// replace the I/O values, although setNetworkingStatus has already run.
		if (intent.hasExtra("server_gt_connection_status")) {
			lastCalledApiMethod = intent.getStringExtra("api_order");
	    	connectionStatus = ConnectionStatus.values()[intent.getIntExtra("server_gt_connection_status", 
	        		ConnectionStatus.DISCONNECTED.ordinal())];
	    	connectionStatusChangeCause = intent.getIntExtra("server_gt_connection_status_change_cause", 
	        		0);
	    	hasErrorCode = 1;
		}
        // A re-login needs cause 2, whether it came from an I/O error or from a status extra, and
        // also needs Android networking to be enabled.
        if (hasErrorCode == 1) { 
        	if (mView != null) {
				mView.onOnlineStateChanged(connectionStatus);
        	}
        	// ponów logowanie, chyba że ostatnie żądanie było logowaniem, wylogowaniem lub wysyłką podmiotów
			if (connectionStatusChangeCause == 2 && 
					!"LogujTylko".equals(lastCalledApiMethod) &&
					!"Wyloguj".equals(lastCalledApiMethod) &&
					!"WyslijPodmioty".equals(lastCalledApiMethod) &&
					Utilities.isAndroidNetworkingEnabled(context))
				SerwerGtConnection.requestLogin(mActivity, 10, null, 
						mCommonSettingsProvider);
		} else if (intent.hasExtra("request_via_broadcast") && 
				intent.getIntExtra("request_via_broadcast", 0) ==
				9) {
				// Reached only when neither connection extra is present.
				SerwerGtConnection.requestLogout(mActivity, 9);
		}
	}

}
