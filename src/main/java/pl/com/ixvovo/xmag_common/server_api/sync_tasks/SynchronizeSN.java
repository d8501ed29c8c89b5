/*
 * Downloads serial numbers in pages of 2000 and stores them locally, only when the serial-number
 * preference is enabled. The first page callback opens a transaction that every later page shares,
 * and it is committed only after the whole download succeeds. In reconciling mode each page goes
 * through deleteHoles and saveIfChanged, which also receive the callback's last flag and total;
 * otherwise pages go straight to save. A lost connection with ignoreErrors off stops paging and
 * the finally block rolls back every page.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import pl.com.ixvovo.xmag_common.dao.SerialNumberDao;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class SynchronizeSN implements SynchronizationTask {

    public static final String TAG = SynchronizeSN.class.getSimpleName();

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settingsProvider) {
        // Off by default: the task runs only when pref_enable_serial_numbers is stored as true.
        return settingsProvider.getBoolean("pref_enable_serial_numbers", false);
    }

    @Override
    public int getTaskId() {
        return 9;
    }

    @Override
    public boolean executeTask(Context context, BaseServerApi server, SQLiteDatabase db, DbSettingsProvider settingsProvider,
                               boolean updateSinceTimestamp, boolean ignoreErrors) throws DaoException {
        SerialNumberDao serialNumberDao = new SerialNumberDao();
        if (!ignoreErrors && !server.isConnected()) return false;
        try {
            boolean success;
            if (updateSinceTimestamp) {
                success = server.getAllSn2(2000, (list, page, last, total) -> {
                    if (!ignoreErrors && !server.isConnected())
                        return false;
                    // Only the first page opens the transaction; each later page writes into the
                    // same one.
                    if (!db.inTransaction())
                        db.beginTransaction();
                    serialNumberDao.deleteHoles(list, page, db, true, true, last, total);
                    serialNumberDao.saveIfChanged(list, page, db, true);
                    return ignoreErrors || server.isConnected();
                });
            } else {
                success = server.getAllSn2(2000, (list, page, last, total) -> {
                    if (!ignoreErrors && !server.isConnected())
                        return false;
                    if (!db.inTransaction())
                        db.beginTransaction();
                    serialNumberDao.save(list, page, db, false);
                    return ignoreErrors || server.isConnected();
                });
            }
            // Committed only when getAllSn2 reports success; otherwise finally ends the
            // transaction unmarked and all pages of this run are discarded.
            if (success && db.inTransaction()) db.setTransactionSuccessful();
            return success;
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "Task 9 execution failed.");
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        // Reached only after an SQLException, once finally has rolled back.
        return false;
    }
}
