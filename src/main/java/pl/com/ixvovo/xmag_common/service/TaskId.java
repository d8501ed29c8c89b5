/*
 * Integer identifiers for synchronization tasks, as returned by getTaskId and passed to
 * prioritizeTask.
 */
package pl.com.ixvovo.xmag_common.service;

public interface TaskId {
	int SYNC_STANY = 2;
	int CHECK_CONNECTION = 3;
	int SYNC_TOWARY = 4;
	int CLOSE_CONNECTION = 5;
	int CHECK_VERSIONS = 6;
	int SYNC_SLOWNIKI = 7;
	int SYNC_KONTRAHENCI = 8;
	int SYNC_SN = 9;
	int SYNC_LABELS = 10;
	int SYNC_CURRENT_USER_AUTH = 11;
}
