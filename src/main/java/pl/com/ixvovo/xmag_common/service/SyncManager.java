/*
 * Process-wide singleton that owns the shared BackgroundTasksExecutor with its fixed task table,
 * and starts the sync worker as unique WorkManager work. triggerSynchronization enqueues one
 * reused request under a fixed name. An observer that is never removed keeps mState in step with
 * WorkManager, so isWorking can block duplicate starts; stopWorker cancels the work by that same
 * name.
 */
package pl.com.ixvovo.xmag_common.service;

import static pl.com.ixvovo.xmag_common.util.LogUtils.LOGD;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import pl.com.ixvovo.xmag_common.server_api.BackgroundTasksExecutor;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.CheckAppVersion;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.CheckConnection;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeArticles;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeDictionaries;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizePartners;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeSN;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeStock;
import pl.com.ixvovo.xmag_common.util.AppVersion;

public class SyncManager {

	/**
	 * Built from the worker class of the first call and reused afterwards, so classes passed in
	 * later calls are ignored.
	 */
	private OneTimeWorkRequest mWorkRequest;

	private static final String sWorkName = "XMAGSYNC";

	private static SyncManager mInstance;
	private BackgroundTasksExecutor mBackgroundTaskExecutor;
	private WorkInfo.State mState = WorkInfo.State.SUCCEEDED;
	private boolean mObserving = false;

	public static SyncManager getInstance(Context context)
	{
		// Lazy creation without synchronization; the application context is kept so no activity is
		// held.
		if(mInstance == null)
			mInstance = new SyncManager(context.getApplicationContext());
		
		return mInstance;
	}

	private void initializeTaskExecutor(Context context)
	{

		// Arguments follow the TaskInfo constructor: name, task, initial delay, interval after
		// success, retry interval after failure (all in ms), one-time flag. For example, Stock
		// reruns 28 s after success and 60 s after failure.
		TaskInfo[] tasks = new TaskInfo[]{
			new TaskInfo("Check versions", new CheckAppVersion(new AppVersion(context)), 10 * 1000, 5 * 60 * 1000, 5 * 60 * 1000, true),
			new TaskInfo("Dictionaries", new SynchronizeDictionaries(), 0, 60 * 1000, 60 * 1000, true),
			new TaskInfo("Articles", new SynchronizeArticles(), 60 * 1000, 120 * 1000, 60 * 1000, false),
			new TaskInfo("Serial numbers", new SynchronizeSN(), 0, 60 * 1000, 60 * 1000, true),
			new TaskInfo("Partners", new SynchronizePartners(), 0, 120 * 1000, 120 * 1000, true),
			new TaskInfo("Stock", new SynchronizeStock(), 0, 28 * 1000, 60 * 1000, true),
			new TaskInfo("Check connection", new CheckConnection(), 0, 60 * 1000, 60 * 1000, false),
		};

		mBackgroundTaskExecutor = new BackgroundTasksExecutor(tasks);
	}

	private SyncManager(Context context)
	{
		initializeTaskExecutor(context.getApplicationContext());
	}

	public boolean isWorking() {
		// ENQUEUED counts as working, so the explicit state set below blocks a second enqueue
		// before the observer reports anything.
		return mState == WorkInfo.State.RUNNING || mState == WorkInfo.State.ENQUEUED;
	}

	public synchronized void triggerSynchronization(Context context, boolean useHttp, Class workerClass)
	{

		// Tworzymy work request
		if(mWorkRequest == null)
			mWorkRequest = new OneTimeWorkRequest.Builder(workerClass).build();

		// With useHttp false, nothing is enqueued.
		if(useHttp && !isWorking())
		{
			// KEEP leaves any unfinished work with this name in place instead of replacing it.
			WorkContinuation continuation = WorkManager.getInstance(context).beginUniqueWork(sWorkName, ExistingWorkPolicy.KEEP, mWorkRequest);

			if (!mObserving) {
				// Registered only once and follows the first WorkInfo's state.
				continuation.getWorkInfosLiveData().observeForever(workInfos -> {
					if (!workInfos.isEmpty()) {
						mState = workInfos.get(0).getState();
						LOGD("Worker","Observer state change: "+mState);
					}
				});
				mObserving = true;
			}

			// Set at once so isWorking is true before the observer's first callback.
			mState = WorkInfo.State.ENQUEUED;
			LOGD("Worker","Explicit state change: "+mState);

			continuation.enqueue();
		}
	}

	public void stopWorker(Context context)
	{
		WorkManager.getInstance(context).cancelUniqueWork(sWorkName);
	}

	public BackgroundTasksExecutor getBackgroundTaskExecutor() {
		return mBackgroundTaskExecutor;
	}
}
