/*
 * Starts login and logout against the server as TaskLoginLogout tasks run one at a time on a
 * single-thread executor. A login builds a BaseServerApi from a Login, and on success makes it the
 * shared connection, reports server-side article and partner changes, shows conflict and message
 * dialogs, turns networking on and triggers synchronization. A logout turns networking off, either
 * after a server logout task (modes 1 and 9) or at once for other modes. The order names
 * "LogujTylko" and "Wyloguj" passed on are the ones ConnectionStatusReceiver checks before
 * reconnecting.
 */
package pl.zennonex.xmag.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.com.ixvovo.xmag_common.model.DataModifiedListener;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskLoginLogout;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ServerApiListener;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.server_api.SynchronizationWorker;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogArticleSendResult;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPartnerSendResult;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class SerwerGtConnection {
    /**
     * Single thread, so login and logout tasks run strictly in the order they were submitted.
     */
    public static Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lets TaskLoginLogout open the company database by its names and reach the shared database
     * helper.
     */
    private static TaskLoginLogout.DbAccess mDbAccess = new TaskLoginLogout.DbAccess() {
        @Override
        public void openDb(String podmiotName, String podmiotInternalName, Context context) {
            DbHelper.openInstance(podmiotName, podmiotInternalName, context);
        }

        @Override
        public SQLiteOpenHelper getDb() {
            return DbHelperSingleton.getInstance();
        }
    };
    private static final TaskLoginLogout.TaskExecutorAccess mTaskExecutorAccess = context -> {
        return SyncManager.getInstance(context).getBackgroundTaskExecutor();
    };

    /**
     * Sends the three extras that ConnectionStatusReceiver reads for a status change.
     */
    private static void broadcastConnectionStatus(int connectionStatus, Context context, int cause, String apiOrder) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("XMAG_Broadcast")
                .putExtra("server_gt_connection_status", connectionStatus)
                .putExtra("server_gt_connection_status_change_cause", cause)
                .putExtra("api_order", apiOrder));
    }

    /**
     * Returns true when a login task was queued and false when login is null. The synchronization
     * state is reset before that check, even when the call returns false. The lock covers only
     * queuing; the task itself runs later on sExecutor.
     */
    synchronized public static boolean requestLogin(Activity activity, int loginMode, ControlProto.Login login, DataModifiedListener dataModifiedListener) {
        SyncManager.getInstance(activity).getBackgroundTaskExecutor().initializeSynchronizationState();
        // Only mode 9 sets this flag for the task.
        boolean showLogoutDialog = loginMode == 9;
        if (login != null) {
            BaseServerApi api = BaseServerApi.getInstance(activity, login, new ServerApiListener(activity));
            api.setLogin(login);
            new TaskLoginLogout(showLogoutDialog,
                    activity,
                    (success, artConflict, articles, partConflict, partners, messages, error, errType) -> {
                        // The new api becomes the shared connection only after a successful login;
                        // on failure the previous connection stays.
                        if (success) {
                            SocketSingleton.setConnection(api);
                            // Listeners are told only about non-empty change lists and only when
                            // one was given.
                            if (!articles.isEmpty() && dataModifiedListener != null) {
                                dataModifiedListener.onArticlesModifiedByServer(articles);
                            }
                            if (!partners.isEmpty() && dataModifiedListener != null) {
                                dataModifiedListener.onPartnersModifiedByServer(partners);
                            }
                            if (artConflict) {
                                // The detailed result dialog opens only after the user dismisses
                                // the warning.
                                DialogOk.show(activity, R.string.warning, R.string.offline_articles_conflict, (dialog, which) -> {
                                    new DialogArticleSendResult(activity, articles).show();
                                });
                            }
                            if (partConflict) {
                                DialogOk.show(activity, R.string.warning, R.string.offline_partners_conflict, (dialog, which) -> {
                                    new DialogPartnerSendResult(activity, partners).show();
                                });
                            }
                            if (!messages.isEmpty()) {
                                DialogOk.show(activity, activity.getString(R.string.warning), messages, null);
                            }
                            Utilities.showBatteryOptimizationDialog(activity);
                            // Networking is enabled before synchronization is triggered, so
                            // isNetworkingEnabled() below already reads the new state.
                            SocketSingleton.setNetworkingEnabled(1, activity, loginMode, "LogujTylko");
                            SyncManager.getInstance(activity).triggerSynchronization(activity.getApplicationContext(),
                                    SocketSingleton.isNetworkingEnabled(),
                                    SocketSingleton.isSocketOpen(), SynchronizationWorker.class);
                        } else {
                            // A failure with an empty error message shows nothing.
                            if (!error.isEmpty()) {
                                DialogOk.show(activity, activity.getString(R.string.error), error, null);
                            }
                        }
                    },
                    true, api, mDbAccess, mTaskExecutorAccess).executeOnExecutor(sExecutor);
            return true;
        }
        return false;
    }

    synchronized public static boolean requestLogin(Activity activity, int loginMode, DataModifiedListener dataModifiedListener) {
        // Reuses the Login of the current shared connection.
        return SerwerGtConnection.requestLogin(activity, loginMode, SocketSingleton.getConnection().getLogin(), dataModifiedListener);
    }

    synchronized public static void requestLogout(Activity activity, int loginMode) {
        // Nothing happens when networking is already off.
        if (!SocketSingleton.isNetworkingEnabled()) {
            return;
        }
        // Modes 1 and 9 run a server logout task whose callback turns networking off with cause 1
        // whatever the result, so the receiver never reconnects after it.
        if (loginMode == 1  ||  loginMode == 9) {
            boolean showLogoutDialog = loginMode == 9;
            BaseServerApi api = getApi();
            new TaskLoginLogout(showLogoutDialog,
                    activity,
                    (success, artConflict, articles, partConflict, partners, messages, error, errType) -> SocketSingleton.setNetworkingEnabled(0, activity, 1, "Wyloguj"),
                    false, api, mDbAccess, mTaskExecutorAccess).executeOnExecutor(sExecutor);
        } else {
            // Other modes only turn networking off locally; cause 2 would normally trigger a
            // reconnect, but the "Wyloguj" order name prevents it.
            SocketSingleton.setNetworkingEnabled(0, activity, 2, "Wyloguj");
        }
    }

    private static BaseServerApi getApi() {
        return SocketSingleton.getConnection();
    }
}
