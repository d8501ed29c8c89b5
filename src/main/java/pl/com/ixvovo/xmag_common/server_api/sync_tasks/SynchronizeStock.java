/*
 * Downloads stock levels in pages of 3000 and writes them to the local database, committing each
 * page in its own transaction. A timestamp taken once at the start is passed to every page save
 * and, if paging finished successfully, to markOldRecordsAsZero.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class SynchronizeStock implements SynchronizationTask {

    public static final String TAG = SynchronizeStock.class.getSimpleName();

    private final StanyDao mStanyDao = new StanyDao();

    @Override
    public int getTaskId() {
        return 2;
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settingsProvider) {
        return true;
    }

    @Override
    public boolean executeTask(Context context, BaseServerApi server, SQLiteDatabase db, DbSettingsProvider settingsProvider,
                               boolean updateSinceUpdateTimestamp, boolean ignoreErrors) throws DaoException {
        if (!ignoreErrors && !server.isConnected()) return false;
        try {
            // Taken once before paging, so every page save and the markOldRecordsAsZero call get
            // the same value, even for pages saved later in the run.
            long updateTimestamp = Utilities.getCurrentDate().getTime();

            boolean success = server.getStanyMagazynowe2(0, 0, 3000,
                    (list, page, last, total) -> {
                        if (!ignoreErrors && !server.isConnected())
                            return false;
                        if (!db.inTransaction())
                            db.beginTransaction();
                        mStanyDao.save(list, page, db, updateSinceUpdateTimestamp, updateTimestamp);
                        // Each page is committed on its own, so pages written before a disconnect
                        // or an SQLException stay in the database.
                        if (db.inTransaction()) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        }
                        return ignoreErrors || server.isConnected();
                    });
            // Skipped when paging stopped early, so markOldRecordsAsZero runs only after every
            // page was accepted.
            if(success) mStanyDao.markOldRecordsAsZero(updateTimestamp, db);
            return success;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Ends a page transaction still open because save threw; only that page is rolled
            // back, earlier pages stay committed.
            if (db.inTransaction()) db.endTransaction();
        }
        return false;
    }

}
