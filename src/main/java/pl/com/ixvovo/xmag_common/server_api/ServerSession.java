/*
 * Declares login, logout and database-opening operations of a server session; one login variant
 * also takes explicit login data.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.app.Activity;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.LoginCallback;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;

public interface ServerSession {

	void requestLogin(Activity activity, int requestCode, LoginCallback callback);

	void requestLogin(Activity activity, int requestCode, ControlProto.Login login, LoginCallback callback);

	void requestLogout(Activity activity, int requestCode);

	void openDbInstance(Podmiot podmiot);

}
