/*
 * Keeps process-wide login state in two static fields and drives login and logout against the
 * server through TaskLoginLogout. State changes reach the UI as local broadcasts with the action
 * "message from Service", carrying the connected flag, the cause and an optional exception
 * message. requestLogin sets networking from the task's result; on success it also reports
 * conflicts and warnings, schedules synchronization and offers the battery prompt. requestLogout
 * disables networking at once, cancels scheduled tasks and, depending on the cause, ends in
 * performPostLogout, which broadcasts the disconnected state and closes the foreground socket.
 */
package pl.zennonex.xmag.dbaccess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.XmagScheduler;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.asynctask.TaskLoginLogout;
import pl.zennonex.xmag.asynctask.TaskWaitForFullDisconnection;
import pl.zennonex.xmag.dialog.DialogArticleSendResult;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.dialog.DialogPartnerSendResult;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class SerwerGtConnection
{
    /**
     * requestLogout clears this directly without a broadcast, so a later successful login differs
     * from it and is announced.
     */
    private static boolean sIsNetworkingEnabled = false;
    private static int sLogoutCause;

    public static boolean isNetworkingEnabled()
    {
        return sIsNetworkingEnabled;
    }

    private static void broadcastConnectionStatus(boolean isConnected, LocalBroadcastManager lbm, int cause, @Nullable String exceptionMessage)
    {
        Intent i = new Intent("message from Service")
                .putExtra("server_gt_connection_status", isConnected)
                .putExtra("server_gt_connection_status_change_cause", cause)
                .putExtra("exception_message", exceptionMessage);
        lbm.sendBroadcast(i);
    }

    private static void setNetworkingEnabled(boolean networkingEnabled, LocalBroadcastManager lbm, int cause)
    {
        // Broadcasts only on a real change, so repeated calls with the same value send nothing.
        // The broadcast goes out before the field is updated.
        if(sIsNetworkingEnabled != networkingEnabled) {
            broadcastConnectionStatus(networkingEnabled, lbm, cause, null);
            sIsNetworkingEnabled = networkingEnabled;
        }
    }

    public static void requestLogin(BaseActivity activity, int cause)
    {
        new TaskLoginLogout(activity, (success, articleConflictFound, conflictedArticles, partnerConflictFound, conflictedPartners, message) -> {
            // Runs for both outcomes, so a failed login also sends false when networking was
            // enabled.
            setNetworkingEnabled(success, LocalBroadcastManager.getInstance(activity), cause);

            if(success) {
                activity.onArticlesModifiedByServer(conflictedArticles);
                activity.onPartnersModifiedByServer(conflictedPartners);

                if(articleConflictFound) {
                    DialogOk.show(activity, R.string.warning, R.string.offline_articles_conflict, (d, w) -> new DialogArticleSendResult(activity, conflictedArticles).show());
                }

                if(partnerConflictFound) {
                    DialogOk.show(activity, R.string.warning, R.string.offline_partners_conflict, (d, w) -> new DialogPartnerSendResult(activity, conflictedPartners).show());
                }

                if(!message.isEmpty()) {
                    DialogOk.show(activity, activity.getString(R.string.warning), message, null);
                }

                XmagScheduler.scheduleRepeatedSynchronization(activity);
                showBatteryOptimizationDialog(activity);
            } else {
                //1 - wylogowanie przyciskiem
                performPostLogout(activity, 1, null);
            }
        }, true).execute();
    }

    private static void showBatteryOptimizationDialog(BaseActivity activity)
    {
        // Runs only on API 23 and later, and at most once as tracked by the stored
        // battery_dialog_shown flag. It opens the system request screen for this package.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent batteryIntent = new Intent();
            String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)
                    && !SettingsProvider.getBoolean(activity, "battery_dialog_shown", false)) {
                batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + packageName));
                activity.startActivity(batteryIntent);
                // The flag is set right after the screen is started, whatever the user chooses, so
                // the prompt is not shown again.
                SettingsProvider.setBoolean(activity, "battery_dialog_shown", true);
            }
        }
    }

    public static int getLogoutCause()
    {
        return sLogoutCause;
    }

    public static void requestLogout(Context context, int cause, @Nullable String exceptionMessage)
    {
        sIsNetworkingEnabled = false;
        // Stored before any task starts, so getLogoutCause returns the new cause while logout is
        // still in progress.
        sLogoutCause = cause;
        XmagScheduler.cancelAllTasks(context);

        switch (cause) {
            //1 - wylogowanie przyciskiem: czekamy na rozłączenie i wylogowujemy z serwera
            case 1:
                // Cause 1 first waits for TaskWaitForFullDisconnection to finish, then runs
                // TaskLoginLogout with false and calls performPostLogout whatever that task
                // reports.
                new TaskWaitForFullDisconnection(context, () -> new TaskLoginLogout(context, (success, articleConflictFound, conflictedArticles, partnerConflictFound, conflictedPartners, message) -> performPostLogout(context, cause, null), false).execute()).execute();
                break;
            default:
                // Every other cause skips the server round trip and reports the given exception
                // message right away.
                performPostLogout(context, cause, exceptionMessage);
                break;
        }
    }

    private static void performPostLogout(Context context, int cause, @Nullable String exceptionMessage)
    {
        // Always broadcasts the disconnected state, even when networking was already off, unlike
        // setNetworkingEnabled.
        broadcastConnectionStatus(false, LocalBroadcastManager.getInstance(context), cause, exceptionMessage);
        SocketSingleton.closeForegroundSocket();
    }
}
