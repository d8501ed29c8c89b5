/*
 * Shared constants: the action name used to filter local broadcasts, plus distinct int codes for
 * requests, permissions and connection events.
 */
package pl.com.ixvovo.xmag_common.model;

public interface Request {
    String LOCAL_BROADCAST_FILTER = "XMAG_Broadcast";
    int CONNECTION_SWITCHED_OFF_MANUALLY = 1;
    int CONNECTION_LOST = 2;
    int CONNECTION_SWITCHED_ON_MANUALLY = 3;
    int INITIAL_LOGIN = 4;
    int MY_CAMERA_PERMISSION_REQUEST = 5;
    int SHOW_INITIAL_DIALOG = 6;
    int CAMERA_PERMISSION_REQUEST_TAKE_PHOTO = 7;
    int IDLE_MODE = 9;
    int REFRESH_CONNECTION = 10;
}
