/*
 * Concrete synchronization worker that hands its base class three collaborators: the shared
 * database helper, the API connection currently held by SocketSingleton, and SyncManager's
 * background executor, looked up through the application context.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import pl.com.ixvovo.xmag_common.dao.EntityDbHelper;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.service.AbsSynchronizationWorker;
import pl.com.ixvovo.xmag_common.service.SyncManager;

public class SynchronizationWorker extends AbsSynchronizationWorker {

    public SynchronizationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected EntityDbHelper getDbHelper() {
        return DbHelperSingleton.getInstance();
    }

    @Override
    protected BaseServerApi getApi() {
        // Returns whatever SocketSingleton holds at call time, which is null if no connection has
        // been set.
        return SocketSingleton.getConnection();
    }

    @Override
    protected BackgroundTasksExecutor getBackgroundTaskExecutor() {
        return SyncManager.getInstance(getApplicationContext())
                .getBackgroundTaskExecutor();
    }
}
