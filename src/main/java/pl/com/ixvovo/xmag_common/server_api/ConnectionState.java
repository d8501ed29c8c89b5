/*
 * Integer codes for the login states: logged out, online, offline.
 */
package pl.com.ixvovo.xmag_common.server_api;

public interface ConnectionState {
    int LOGOUT = 0;
    int ONLINE_LOGIN = 1;
    int OFFLINE_LOGIN = 2;
}
