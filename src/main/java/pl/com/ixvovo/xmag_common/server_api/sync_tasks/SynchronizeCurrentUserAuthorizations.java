/*
 * Fetches the current user's authorizations from the server and saves them through an
 * AuthorizationsDao. The DAO is built from the login's erp value, the database, the towary
 * parameters returned by TowaryParametryDao.get() and the settings. The task is always enabled.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.dao.AuthorizationsDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class SynchronizeCurrentUserAuthorizations implements SynchronizationTask {
    @Override
    public boolean executeTask(Context context, BaseServerApi api, SQLiteDatabase db, DbSettingsProvider settings, boolean showProgress, boolean force) throws DaoException {
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(db, settings);
        AuthorizationsDao authorizationsDao = new AuthorizationsDao(api.getLogin().getErp(), db, towaryParametryDao.get(), settings);
        authorizationsDao.save(api.getAuthorizationsForCurrentUser());
        // Returns success whenever no exception escapes; failures show up only as exceptions from
        // the calls above.
        return true;
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settings) {
        return true;
    }

    @Override
    public int getTaskId() {
        return 11;
    }
}
