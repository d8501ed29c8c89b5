/*
 * Binds the shared synchronization worker to this app's pieces: the app database helper, the
 * connection held by SocketSingleton and the background executor owned by SyncManager. The base
 * class decides when the three getters run. Each call fetches the current singleton instead of
 * caching it, so a connection replaced after the worker was created is still picked up.
 */
package pl.zennonex.xmag;

import android.content.Context;

import androidx.work.WorkerParameters;

import pl.com.ixvovo.xmag_common.dao.EntityDbHelper;
import pl.com.ixvovo.xmag_common.server_api.BackgroundTasksExecutor;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.service.AbsSynchronizationWorker;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class SynchronizationWorker extends AbsSynchronizationWorker {

    public SynchronizationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected EntityDbHelper getDbHelper() {
        return DbHelper.getInstance();
    }

    @Override
    protected BaseServerApi getApi() {
        return SocketSingleton.getConnection();
    }

    @Override
    protected BackgroundTasksExecutor getBackgroundTaskExecutor() {
        return SyncManager.getInstance(getApplicationContext(), 20)
                .getBackgroundTaskExecutor();
    }

}
