/*
 * Runs a background synchronization loop inside a WorkManager worker. Subclasses supply the server
 * API, the database helper and the task executor. doWork repeatedly drains the executor's due
 * tasks against the database until one of these happens: the work is stopped, a sanity check
 * fails, three rounds in a row end without a connection, or the user has been idle too long. A
 * Wi-Fi state receiver is registered for the whole of doWork and pushes a connection check to the
 * front when Wi-Fi turns off. mApi is kept in a field so the receiver and the sanity checks can
 * reach it, and it is cleared when the loop ends.
 */
package pl.com.ixvovo.xmag_common.service;

import static pl.com.ixvovo.xmag_common.util.LogUtils.LOGD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import pl.com.ixvovo.xmag_common.dao.EntityDbHelper;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BackgroundTasksExecutor;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public abstract class AbsSynchronizationWorker extends Worker {

	public static final String TAG = "AbsSynchronizationWorker";

    protected abstract BaseServerApi getApi();
    protected abstract EntityDbHelper getDbHelper();
	protected abstract BackgroundTasksExecutor getBackgroundTaskExecutor();
	private ParametersDao mParamDao = new ParametersDao();
	private final CommonSettingsProvider mCommonSettingsProvider;

	private BroadcastReceiver mReceiver;
	private BaseServerApi mApi;

	public static long sLastUserInteractionTimestamp;

	public AbsSynchronizationWorker(Context context, WorkerParameters parameters)
	{
		super(context, parameters);
		mCommonSettingsProvider = new CommonSettingsProvider(context);
	}

	@NonNull
	@Override
	public Result doWork() {
		LOGD("Worker", "doWork()");

		Context context = getApplicationContext();
		mApi = getApi();
		final BackgroundTasksExecutor executor = getBackgroundTaskExecutor();

		registerNetStatusChangeReceiver(context, executor);

		// Counts consecutive rounds that end without a connection; it is reset to 3 whenever a
		// round ends connected, so the loop exits after three disconnected rounds in a row.
		int retryCounter = 3;

		mainLoop:
		while(!isStopped() && retryCounter > 0) {
			LOGD("Worker", "Loop()");

			EntityDbHelper dbHelper = getDbHelper();
			// getDbHelper is fetched afresh each round, so the database must be re-checked for
			// existence and for an entity matching the API login.
			if(!performSanityChecks(dbHelper)) {
				break;
			}

			DbSettingsProvider settingsProvider = new DbSettingsProvider(context, dbHelper.getDatabaseName());

			while(executor.hasTasksToExecute(context, settingsProvider, mApi)) {

				// Checked again before every task, so a mismatch that appears mid-round stops the
				// whole worker and not just the inner loop.
				if(!performSanityChecks(dbHelper)) {
					break mainLoop;
				}

				try
				{
					executor.executeNextTask(context, dbHelper.getWritableDatabase(), settingsProvider, mApi);
				} catch (DaoException e)
				{
					// A DAO failure does not end the loop; it only makes the connection check run
					// next.
					executor.prioritizeTask(TaskId.CHECK_CONNECTION);
				}
			}

			if (isStopped())
				break;

			// Nic do zrobienia.
			if(mApi.isConnected()) retryCounter = 3;
			else retryCounter--;

			try {
				// An interrupt during the pause between rounds ends the worker.
				Thread.sleep(3000); // Wait 3 seconds
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}

			try {
				// The setting is a number of seconds stored as a string, and the default "0"
				// disables idle logout; for example "300" with the last interaction 301 seconds
				// ago logs out and leaves the loop, while an empty or non-numeric value is
				// skipped.
				String intervalString = mCommonSettingsProvider.getString("user_interaction_timeout", "0");
				if (!intervalString.isEmpty()) {
					int timeout = Integer.parseInt(intervalString);
					if (isUserIdle(timeout)) {
						requestLogout();
						break;
					}
				}
			} catch (NumberFormatException e)
			{
				// An invalid timeout setting is ignored
			}
		}

		LOGD("Worker", "Stopped()");

        // Every break only leaves the loop, so the receiver is always unregistered and success is
        // always returned.
        unregisterNetStatusChangeReceiver(context);
        mApi = null;

		return Result.success();
	}

	private boolean isScreenOn(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// From API level 20 (KITKAT_WATCH) isInteractive is used; below it, the older isScreenOn.
		boolean isScreenOn = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && pm.isInteractive()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && pm.isScreenOn());

		return isScreenOn;
	}

	private boolean isUserIdle(long timeout)
	{
		// Timeout is in seconds, and zero or negative disables it; with timeout 60 and the last
		// interaction at t, this returns true once the current time exceeds t + 60000.
		if (timeout > 0 && (sLastUserInteractionTimestamp + timeout * 1000 < System.currentTimeMillis()))
		{
			return true;
		}
		return false;
	}

	private void requestLogout()
	{
		// Signals the logout request as an in-app local broadcast whose extra
		// request_via_broadcast is 9.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(

            new Intent("XMAG_Broadcast")
			        .putExtra("request_via_broadcast", 9));
	}

	private boolean performSanityChecks(EntityDbHelper dbHelper)
	{
		// Sanity checks. Database should exist and should be consistent with API's request.
		if(dbHelper == null)
		{
			LOGD("Worker", "No database instance. Exiting");
			return false;
		}
		else
		{
			String dbEntityName = mParamDao.getEntityData(dbHelper).getName();
			// A null entity name passes; only a name that differs from the login's getPodmiot()
			// fails, so mApi must already be set.
			if(dbEntityName != null && !dbEntityName.equals(mApi.getLogin().getPodmiot()))
			{
				LOGD("Worker", "Inconsistent entities. Database: " + dbEntityName + ". Api: " + mApi.getLogin().getPodmiot() + ".");
				return false;
			}
		}

		return true;
	}

	private void registerNetStatusChangeReceiver(Context context, final BackgroundTasksExecutor executor)
	{
		if (mReceiver == null) {
			// Created once and reused if the method is called again.
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// A missing extra reads as 4, which is not DISABLED, so only an intent that
					// reports a real transition into DISABLED acts.
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4);
					int oldState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 4);

					if (wifiState == WifiManager.WIFI_STATE_DISABLED
							&& oldState != WifiManager.WIFI_STATE_DISABLED) {
						// mApi is null once doWork has finished, so late broadcasts are ignored.
						if (mApi != null)
							executor.prioritizeTask(TaskId.CHECK_CONNECTION);
					}

				}
			};
		}
		IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// From API 26 the overload taking an export flag is used.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.registerReceiver(mReceiver, wifiFilter, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(mReceiver, wifiFilter);
	}

	private void unregisterNetStatusChangeReceiver(Context context) {

		if(mReceiver != null) context.unregisterReceiver(mReceiver);
	}
}
