/*
 * Wraps one SynchronizationTask with its schedule. After each run it records success and sets
 * mPlannedExecutionTime to the current time plus the normal interval on success or the retry
 * interval on failure. A one-time task reports itself disabled after its first success until
 * initializeSynchronizationState resets it.
 */
package pl.com.ixvovo.xmag_common.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskInfo {
	public final long mInitialDelayMs;
	public final long mTimeIntervalMs;
	private final long mRetryIntervalMs;
	private final boolean mOneTimeTask;

	public long mPlannedExecutionTime;
	public final String mName;

	private final SynchronizationTask mTask;
	private boolean mSuccess = true;

	/**
	 * Becomes true only when a successful run is scheduled; for one-time tasks it disables further
	 * runs.
	 */
	private boolean mSynchronized;

	public TaskInfo(String name, SynchronizationTask task, long initialDelayMs, long timeIntervalMs, long retryIntervalMs, boolean oneTime)
	{
		mTask = task;
		mInitialDelayMs = initialDelayMs;
		mTimeIntervalMs = timeIntervalMs;
		mRetryIntervalMs = retryIntervalMs;
		mOneTimeTask = oneTime;
		mName = name;
	}

	public boolean isEnabled(Context context, DbSettingsProvider settingsProvider)
	{
		return (!mOneTimeTask || !mSynchronized) && mTask.isTaskEnabled(context, settingsProvider);
	}
	public void scheduleNextRun(){
		scheduleNextRun(new Date().getTime());
	}

	public void scheduleNextRun(long timestamp)
	{
		// For example, Stock scheduled at time T gets T + 28000 after success and T + 60000 after
		// failure.
		long nextTime = mRetryIntervalMs;

		if(mSuccess)
		{
			nextTime = mTimeIntervalMs;
			mSynchronized = true;
		}

		mPlannedExecutionTime = timestamp + nextTime;
	}

	public boolean executeTaskAndScheduleNextRun(Context context, BaseServerApi api, SQLiteDatabase db, DbSettingsProvider paramDao, boolean useHttp, boolean oneTime) throws DaoException
	{
		try
		{
			mSuccess = mTask.executeTask(context, api, db, paramDao, useHttp, oneTime);
			scheduleNextRun();
		} catch (DaoException de)
		{
			// Recorded and rescheduled before rethrowing, so a failing task still waits its retry
			// interval.
			mSuccess = false;
			scheduleNextRun();
			throw de;
		}

		return mSuccess;
	}

	public int getTaskId() {
		return mTask.getTaskId();
	}

	public void initializeSynchronizationState()
	{
		// mSuccess is reset too, so the next scheduling without a run counts as a success.
		mSynchronized = false;
		mSuccess = true;
	}
}
