/*
 * Downloads business partners from the server in pages of 2000 and writes them to the local
 * database, but only while no locally created or modified partner exists. Two stored parameters,
 * the remote and local partner update timestamps, choose between a download from the local
 * timestamp and a full one from zero. The page callback opens the transaction on the first page
 * and keeps it open across later pages, so the whole download commits once, together with the new
 * local timestamp, or is rolled back in finally.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class SynchronizePartners implements SynchronizationTask {

    public static final String TAG = SynchronizePartners.class.getSimpleName();

    @Override
    public int getTaskId() {
        return 8;
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settingsProvider) {
        return true;
    }

    @Override
    public boolean executeTask(Context context, BaseServerApi server, SQLiteDatabase db, DbSettingsProvider settingsProvider,
                               boolean updateSinceTimestamp, boolean ignoreErrors) throws DaoException {
        KontrahentDao kontrahentDao = new KontrahentDao();
        ParametersDao parametersDao = new ParametersDao();

        // With a nonzero count of local partner changes the method skips to the final return false
        // without contacting the server.
        if (kontrahentDao.getLocallyCreatedOrModifiedPartnersCount(db) == 0) {
            boolean hasTimestamp;
            final String remoteTimestamp;
            remoteTimestamp = parametersDao.getString(db, "partner_update_timestamp_remote");
            // Both timestamps must be non-empty; for example a stored remote value with an empty
            // local one sends the run to the full download.
            if (!remoteTimestamp.isEmpty() && !parametersDao.getString(db, "partner_update_timestamp_local").isEmpty()) {
                hasTimestamp = true;
            } else {
                hasTimestamp = false;
            }

            if (updateSinceTimestamp && hasTimestamp) {
                String localTimestamp = parametersDao.getString(db, "partner_update_timestamp_local");
                // compare timestamps - skip if nothing changed since the last sync
                if (remoteTimestamp.equals(localTimestamp)) return false;
                // Paging starts from localTimestamp; the callback returns false to stop once the
                // connection is lost and ignoreErrors is off, and getKontrahenci3 then reports
                // failure.
                try {
                    boolean success = server.getKontrahenci3(localTimestamp, 2000,
                            (list, page, last, total) -> {
                                if (!ignoreErrors && !server.isConnected())
                                    return false;
                                // Only the first page begins the transaction; later pages write
                                // into the same one, so all pages commit or roll back together.
                                if (!db.inTransaction())
                                    db.beginTransaction();
                                kontrahentDao.save(list, page, db, updateSinceTimestamp);
                                return ignoreErrors || server.isConnected();
                            });
                    if (success) {
                        // The remote timestamp becomes the local one inside the same transaction,
                        // so on the next run the equal pair makes the method return false without
                        // downloading.
                        parametersDao.setString(db, "partner_update_timestamp_local", remoteTimestamp);
                        if (db.inTransaction()) db.setTransactionSuccessful();
                    }
                    return success;
                } catch (SQLException e) {
                    // After an SQLException the finally block rolls back and the method falls
                    // through to the final return false.
                    e.printStackTrace();
                } finally {
                    if (db.inTransaction()) db.endTransaction();
                }
            } else try {
                // Full download starting from 0; save still receives updateSinceTimestamp, which
                // can be true here when a timestamp was missing.
                boolean success = server.getKontrahenci3(0, 2000, (list, page, last, total) -> {
                    if (!ignoreErrors && !server.isConnected())
                        return false;
                    if (!db.inTransaction())
                        db.beginTransaction();
                    kontrahentDao.save(list, page, db, updateSinceTimestamp);
                    return ignoreErrors || server.isConnected();
                });
                if (success) {
                    // remoteTimestamp may be empty here; the local timestamp is then stored empty
                    // and the next run again takes the full download.
                    parametersDao.setString(db, "partner_update_timestamp_local", remoteTimestamp);
                    if (db.inTransaction()) db.setTransactionSuccessful();
                }
                return success;
            } catch (SQLException e) {
                e.printStackTrace();
                Log.d(TAG, "Task 8 execution failed.");
            } finally {
                if (db.inTransaction()) db.endTransaction();
            }
        }
        // Reached when local partner changes exist or after an SQLException.
        return false;
    }
}
