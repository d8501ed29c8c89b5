package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;

/**
 * Defines a single callback for information about the server's online state.
 */
public interface OnlineStateChangedListener {
	/**
	 * Called with the new status each time the server's online state changes.
	 */
	void onOnlineStateChanged(ConnectionStatus status);
}
