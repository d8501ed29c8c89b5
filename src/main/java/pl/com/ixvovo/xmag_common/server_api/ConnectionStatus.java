package pl.com.ixvovo.xmag_common.server_api;

/**
 * Ordinals travel as int extras and are decoded with values(). Reordering or inserting constants
 * changes what receivers see.
 */
public enum ConnectionStatus {
	/**
	 * Połączenie jest rozłączone
	 */
	DISCONNECTED,
	/**
	 * W trakcie procesu uwierzytelniania
	 */
	DURING_CONNECTING,	
	/**
	 * Połączenie zakończone sukcesem
	 */
	CONNECTED,
	/**
	 * W trakcie procesu wylogowywania się
	 */
	DURING_DISCONNECTING,
	/**
	 * Tryb offline - nie dokonuj żadnych połączeń
	 */
	OFFLINE_MODE,
}
