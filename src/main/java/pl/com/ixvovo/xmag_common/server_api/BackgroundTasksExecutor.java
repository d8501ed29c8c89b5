/*
 * Chooses and runs periodic TaskInfo jobs while the server API reports a connection. The task
 * array given to the constructor is shared by every method. hasTasksToExecute and executeNextTask
 * filter it with the same eligibility rule, and executeNextTask runs the eligible task with the
 * smallest planned time; rescheduling is left to the task itself. prioritizeTask writes a sentinel
 * planned time that makes a task eligible, or the earliest candidate, on the next pass.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.service.TaskInfo;
import pl.com.ixvovo.xmag_common.util.LogUtils;

/**
 * lokalne nazwy logów: SyncManager
 */
public class BackgroundTasksExecutor {
	/**
	 * Array order breaks ties: the strict comparison in getFirstTaskToExecute keeps the earlier
	 * entry when planned times are equal.
	 */
	private TaskInfo mPeriodicTasks[];

	public BackgroundTasksExecutor(TaskInfo[] tasks) {
		mPeriodicTasks = tasks;
	}

	/**
	 * Linear search that returns the first task with a matching id, or null when none matches.
	 */
	public TaskInfo getTask(int taskId) {
		for (TaskInfo task : mPeriodicTasks) {
			if (task.getTaskId() == taskId)
				return task;
		}
		return null;
	}
	
	/**
	 * Returns null when disconnected or when no task is allowed. Example: allowed tasks planned at
	 * 100 and 50 give the one at 50.
	 */
	private TaskInfo getFirstTaskToExecute(Context context, DbSettingsProvider sharedPreferences, BaseServerApi serverApi) {
		TaskInfo nextTask = null;
		// A single timestamp per pass means every task is compared against the same instant.
		long nowTime = new Date().getTime();
		if (serverApi.isConnected())
			for (TaskInfo task : mPeriodicTasks) {
				if (isAllowedToExecute(context, sharedPreferences, nowTime, task, serverApi)
						&& (nextTask == null || task.mPlannedExecutionTime < nextTask.mPlannedExecutionTime))
					nextTask = task;				
			}
		return nextTask;
	}
	
	private static boolean isAllowedToExecute(Context context, DbSettingsProvider sharedPreferences, long nowTime, 
			TaskInfo task, BaseServerApi serverApi) {
		// zadanie 3 zależy od czasu ostatniego zamówienia albo od wymuszenia natychmiastowego wykonania
		if (task.getTaskId() == 3) {
			// Task 3 ignores isEnabled and its own planned time except for the sentinel. Example:
			// with an interval of 60000 and now at 1000000, it is eligible when the last order
			// timestamp is 940000 or less.
			boolean emptyOrderHistoryList = serverApi.getLastOrderTimestamp() <= nowTime - task.mTimeIntervalMs; 
			return emptyOrderHistoryList
					|| task.mPlannedExecutionTime == -9223372036854775807L;
		} else
			return task.mPlannedExecutionTime < nowTime && 
					task.isEnabled(context, sharedPreferences); 
	}
	
	/**
	 * Uses the same filter as getFirstTaskToExecute but stops at the first match, without choosing
	 * among tasks.
	 */
	public boolean hasTasksToExecute(Context context, DbSettingsProvider sharedPreferences, BaseServerApi serverApi) {
		long nowTime = new Date().getTime();
		if (serverApi.isConnected())
			for (TaskInfo task : mPeriodicTasks) 
				if (isAllowedToExecute(context, sharedPreferences, nowTime, task, serverApi))
					return true;
		return false;
	}
	
	/**
	 * Wykonuje pierwsze dostępne zadanie
	 * 
	 * @param context
	 * @throws DaoException
	 */
	public synchronized void executeNextTask(final Context context, final SQLiteDatabase db, 
			DbSettingsProvider sharedPreferences, final BaseServerApi serverApi) throws DaoException {
		// synchronized serializes calls on this executor, so one selection and run finishes before
		// the next selection starts. The other methods are not synchronized.
		TaskInfo nextTask = getFirstTaskToExecute(context, sharedPreferences, serverApi);
		if (nextTask != null) {
			LogUtils.LOGD("SyncManager", "Executing task \"" + nextTask.mName + "\"");
			nextTask.executeTaskAndScheduleNextRun(context, serverApi, db, sharedPreferences, true, false);
		}
	}
	
	/**
	 * Inicjalizuje stan synchronizacji zadań; zadanie 4 planuje do natychmiastowego wykonania
	 */
	public void initializeSynchronizationState() {
		// Each task resets its own synchronization state; task 4 also gets scheduleNextRun(0)
		// right after.
		for (TaskInfo task : mPeriodicTasks) {
			task.initializeSynchronizationState();
			if (task.getTaskId() == 4)
				task.scheduleNextRun(0);
		}
		
	}

	/**
	 * The sentinel makes task 3 eligible regardless of its order time. For other tasks it is below
	 * any current time, so they become the earliest candidate if enabled. An id with no match
	 * changes nothing.
	 */
	public void prioritizeTask(int taskId) {
		for (TaskInfo task : mPeriodicTasks) {
			if (task.getTaskId() == taskId)
				task.mPlannedExecutionTime = -9223372036854775807L;
		}
	}
}
