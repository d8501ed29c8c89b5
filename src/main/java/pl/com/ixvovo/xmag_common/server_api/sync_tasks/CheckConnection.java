/*
 * Reports whether the server answers, by returning the API's liveness check as the task result.
 * The task is always enabled and touches neither the database nor the settings.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class CheckConnection implements SynchronizationTask {
    public static final String TAG = "CheckConnection";

    @Override
    public boolean executeTask(Context context, BaseServerApi api, SQLiteDatabase db, DbSettingsProvider settings, boolean showProgress, boolean force) throws DaoException {
        // No retry or connection handling happens here; the check's result is the task's whole
        // outcome.
        return api.isServerAlive();
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settings) {
        return true;
    }

    @Override
    public int getTaskId() {
        return 3;
    }
}
