/*
 * Logs in to or out of the server on a background thread and, after a successful login, brings the
 * selected entity's local database in line with the server, then reports the outcome to a listener
 * on the UI thread. doInBackground calls loginOrLogout. After a successful login,
 * performSynchronization saves the host and port on the entity, opens the entity's database and
 * sends log files. It then either uploads local article and partner changes and runs a delta
 * article sync, or runs the full initial sync. In both cases it finishes by downloading label
 * templates and authorizations. Server statuses for uploaded records are kept in fields and
 * applied to the database in onPostExecute, which pairs them by position with the uploaded lists.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.protobuf.ByteString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BackgroundTasksExecutor;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeArticles;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeCurrentUserAuthorizations;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeDictionaries;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeLabelTemplates;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizePartners;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeSN;
import pl.com.ixvovo.xmag_common.server_api.sync_tasks.SynchronizeStock;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;
import pl.com.ixvovo.xmag_common.util.FileUtils;
import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

/**
 * Task to connect to API, collect its responses and perform synchronization.
 */
public class TaskLoginLogout extends AsyncTask<Void, String, TaskLoginLogout.Result> {

    @NonNull private final BaseServerApi mConnection;
    @NonNull private final DbAccess mDbAccess;
    @NonNull private final TaskExecutorAccess mTaskExecutorAccess;
    @NonNull private final EntitiesDao mEntitiesDao;
    @NonNull private final ParametersDao mParamDao;

    MaterialDialog mProgressDialog;
    Activity mContext;
    TowarDao mTowarDao;
    TaskTestConnectionListener mListener;
    boolean mLoginOrLogout;
    KontrahentDao mKontrahentDao;
    /**
     * Statuses the server returned for uploaded articles; stays null when no article was uploaded,
     * which onPostExecute uses to skip the update.
     */
    List<ControlProto.Status> mArticleStatuses;
    List<ControlProto.Status> mPartnersStatuses;
    List<Towar> mLocalArticles;
    List<Kontrahent> mLocalPartners;
    /**
     * Set when the background work ends with a DaoException; onPostExecute reads its message and
     * then clears it.
     */
    DaoException mDaoException = null;
    /**
     * When true, no progress dialog is created, so progress updates are dropped and the user sees
     * only what the listener shows.
     */
    private final boolean mQuiet;

    public TaskLoginLogout(boolean quiet, Activity context, TaskTestConnectionListener listener, boolean mLoginOrLogout,
                           @NonNull BaseServerApi connection, @NonNull DbAccess dbAccess, @NonNull TaskExecutorAccess taskExecutorAccess) {
        mContext = context;
        mListener = listener;
        this.mLoginOrLogout = mLoginOrLogout;
        mTowarDao = new TowarDao();
        mKontrahentDao = new KontrahentDao();
        mParamDao = new ParametersDao();
        mQuiet = quiet;
        mConnection = connection;
        mDbAccess = dbAccess;
        mTaskExecutorAccess = taskExecutorAccess;
        
        // Uses the common database, not the entity database opened later; the entity status is
        // saved through it at the end of the sync.
        mEntitiesDao = new EntitiesDao(CommonDbHelper.getInstance(mContext).getWritableDatabase());
    }

    @Override
    public void onPreExecute() {
        if (!mQuiet) {
            mProgressDialog = new MaterialDialog.Builder(mContext)
                    .cancelable(false)
                    .title(mLoginOrLogout ? R.string.connecting_to_mc_server : R.string.logging_out)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .show();
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (mProgressDialog != null) {
            // Each publishProgress call passes one string, so only the first element is read.
            mProgressDialog.setContent(progress[0]);
        }
    }

    @Override
    public Result doInBackground(Void... nothing) {
        Result result = new Result();
        // login or logout attempt
        try {
            // The flag is true for login and false for logout; first is the success flag and
            // second is the message the listener later receives.
            Pair<Boolean, String> loginResult = mConnection.loginOrLogout(mLoginOrLogout);
            result.mSuccess = loginResult.first;
            result.mMsg = loginResult.second;

            if (mLoginOrLogout) {
                if (result.mSuccess) {
                    // Synchronization runs only after a successful login, and a failing step in it
                    // can still turn mSuccess back to false.
                    performSynchronization(result);
                }
            } else {
                // After a logout attempt the socket is closed whether or not the server reported
                // success.
                SocketSingleton.closeSocket();
            }

        } catch (DaoException e) {
            // Kept for onPostExecute, which prefers its message over the result message; the
            // socket is closed on this path for both login and logout.
            this.mDaoException = e;
            result.mSuccess = false;
            SocketSingleton.closeSocket();
        }
        return result;
    }

    /**
     * Executes task of Article synchronization. Uses delta synchronization flag.
     */
    private void performArticleDeltaSync(@NonNull SQLiteDatabase db, DbSettingsProvider settings) throws DaoException {
        publishProgress(mContext.getString(R.string.initial_synchronization) + mContext.getString(R.string.ellipsis));

        SynchronizeArticles task = new SynchronizeArticles();
        // The periodic task is told to schedule its next run only when the sync reports success,
        // so a failed sync leaves its schedule unchanged.
        if (task.executeTask(mContext, mConnection, db, settings, true, true)) {
            mTaskExecutorAccess.getTaskExecutor(mContext).getTask(4).scheduleNextRun();
        }
    }

    /**
     * Executes task of Partner synchronization. Uses delta synchronization flag.
     */
    private void performPartnerDeltaSync(@NonNull SQLiteDatabase db, DbSettingsProvider settings) throws DaoException {
        publishProgress(mContext.getString(R.string.initial_synchronization) + mContext.getString(R.string.ellipsis));

        SynchronizePartners task = new SynchronizePartners();
        if (task.executeTask(mContext, mConnection, db, settings, true, true)) {
            mTaskExecutorAccess.getTaskExecutor(mContext).getTask(8).scheduleNextRun();
        }
    }

    /**
     * Executes tasks for a full initial synchronization.
     * @param db         DB handler.
     * @param settings   App settings provider.
     * @return True, if synchronization completed successfully. False otherwise.
     */
    private boolean performInitialSynchronization(@NonNull SQLiteDatabase db, DbSettingsProvider settings) throws DaoException {
        publishProgress(mContext.getString(R.string.initial_synchronization) + mContext.getString(R.string.ellipsis));

        boolean allSynchronizedSuccessfully = true;
        try {
            // Tasks run in the listed order. A disabled task is skipped and does not count as a
            // failure. A failed task does not stop the later ones, but it makes the method return
            // false.
            for (SynchronizationTask task : new SynchronizationTask[] {
                    new SynchronizeDictionaries(),
                    new SynchronizeArticles(),
                    new SynchronizePartners(),
                    new SynchronizeSN(),
                    new SynchronizeStock()
            }) {
                if (!task.isTaskEnabled(mContext, settings)) continue;

                boolean success = task.executeTask(mContext, mConnection, db, settings, false, true);
                if (success) {
                    // Each task reschedules its own executor entry, found by the task's own id.
                    mTaskExecutorAccess.getTaskExecutor(mContext).getTask(task.getTaskId()).scheduleNextRun();
                } else {
                    allSynchronizedSuccessfully = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Only SQLException is wrapped here; a DaoException from a task passes through
            // unchanged and ends doInBackground.
            throw new DaoException(e);
        }
        return allSynchronizedSuccessfully;
    }

    /**
     * Updates the connected entity (Podmiot) to write down the host and port that were used for connection.
     *
     * @param entitiesDao EntitiesDao instance.
     * @param podmiot Entity to update.
     */
    private void updateHostAndPortOnConnectedEntity(EntitiesDao entitiesDao, Podmiot podmiot) {
        CommonSettingsProvider settings = new CommonSettingsProvider(mContext);
        // The host comes from the pref_api_ip setting, with an empty default, and is stored on the
        // entity through insertOrUpdate.
        podmiot.setHostAndPort(settings.getString("pref_api_ip", ""), settings.getPrefApiPort());
        entitiesDao.insertOrUpdate(podmiot);
    }

    private void performSynchronization(Result result) throws DaoException {
        // The connected entity is looked up in the common database by the entity name from the
        // current login.
        String podmiot = mConnection.getLogin().getPodmiot();
        EntitiesDao entitiesDao = new EntitiesDao(CommonDbHelper.getInstance(mContext).getWritableDatabase());
        Podmiot connectedEntity = entitiesDao.get(podmiot);

        updateHostAndPortOnConnectedEntity(entitiesDao, connectedEntity);

        // Must come before getDb so that getDb returns this entity's database; onPostExecute later
        // calls getDb again to apply upload statuses.
        mDbAccess.openDb(connectedEntity.getDbName(), mContext);
        SQLiteOpenHelper dbHelper = mDbAccess.getDb();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The data-synchronized flag read here from the entity database picks the path below:
        // upload plus delta sync, or full initial sync.
        Podmiot status = new ParametersDao().getEntityData(dbHelper);
        DbSettingsProvider settings = new DbSettingsProvider(mContext, dbHelper.getDatabaseName());
        // send collected log files
        sendLogFiles(mContext);
        if (status.isDataSynchronized()) {
            // check locally created or modified records and send them to the server
            mLocalArticles = mTowarDao.findLocallyCreatedOrModifiedArticles(true, db);
            // The server is called only for a non-empty list, so mArticleStatuses stays null when
            // there is nothing to upload.
            if (!mLocalArticles.isEmpty()) {
                publishProgress(mContext.getString(R.string.transferring_articles));
                mArticleStatuses = mConnection.sendArticles(mLocalArticles);
            }
            mLocalPartners = mKontrahentDao.findLocallyCreatedOrModifiedPartners(db);
            if (!mLocalPartners.isEmpty()) {
                publishProgress(mContext.getString(R.string.transferring_partners));
                mPartnersStatuses = mConnection.sendPartners(mLocalPartners);
            }
            // if no created or modified articles remain:
            // (if errors occurred when sending locally modified and created articles, they are omitted)
            mLocalArticles = mTowarDao.findLocallyCreatedOrModifiedArticles(true, db);
            // perform delta synchronization only (only those records that have changed recently)
            if (mLocalArticles.isEmpty()) {
                // Runs only when the re-query finds no locally created or modified articles.
                // Partners are not checked again, and no partner delta sync runs here.
                performArticleDeltaSync(db, settings);
            }
        } else {
            if (performInitialSynchronization(db, settings)) {
                status.setDataSynchronized(true);
                // Stored both on the status object and as the db_synchronized parameter, so later
                // logins take the delta path.
                mParamDao.setBoolean(db, "db_synchronized", true);
                result.mInitialSynchronizationExecuted = true;
            } else {
                // Replaces the server's login message with the sync failure text. The flag stays
                // false, so the next login runs the full sync again.
                result.mSuccess = false;
                result.mMsg = mContext.getString(R.string.synchronization_failed);
            }
        }
        // Saves the entity status to the common database on both paths, including after a failed
        // initial sync.
        mEntitiesDao.insertOrUpdate(status);

        // Download label templates
        new SynchronizeLabelTemplates().executeTask(mContext, mConnection, db, settings, false, true);

        // Download authorizations
        new SynchronizeCurrentUserAuthorizations().executeTask(mContext, mConnection, db, settings, false, true);
    }

    @Override
    public void onPostExecute(Result result) {

        boolean updateOfArticlesFailed = false;
        boolean updateOfPartnersFailed = false;
        // These lists are filled with every uploaded record and its server status, and are passed
        // to the listener whether or not the uploads failed.
        ArrayList<StatusTowaru> failedArticles = new ArrayList<>();
        ArrayList<StatusKontrahenta> failedPartners = new ArrayList<>();
        String msg = "";
        String errMsg = "";

        if (mLoginOrLogout) {
            // Upload statuses are applied whenever the server returned them, also when a later
            // step ended the background work with a DaoException.
            if (mDaoException == null || mArticleStatuses != null || mPartnersStatuses != null) {
                // update status of articles and partners from server and get the duplicate ids
                SQLiteDatabase db = (mArticleStatuses != null || mPartnersStatuses != null)
                        ? mDbAccess.getDb().getWritableDatabase() : null;
                // db is null only when neither status list exists. Each update runs only for a
                // non-null, non-empty list, so a null db never reaches them.
                if (mArticleStatuses != null && !mArticleStatuses.isEmpty()) { // if any articles were sent to the server
                    updateOfArticlesFailed = updateUploadedArticles(db, failedArticles);
                }
                if (mPartnersStatuses != null && !mPartnersStatuses.isEmpty()) { // if any partners were sent to the server
                    updateOfPartnersFailed = updateUploadedPartners(db, failedPartners);
                }
            }
            // A DaoException message fills errMsg first, so the result message below is used only
            // when there was none.
            if (mDaoException != null) {
                errMsg = mDaoException.getMessage();
            }
        }

        if (mProgressDialog != null) {
            // The dialog is closed before the listener is called.
            mProgressDialog.cancel();
        }

        // The result message goes to msg on success and to errMsg on failure. For example, a login
        // that succeeds but whose initial sync fails arrives with mSuccess false and the
        // sync-failure text, which becomes errMsg.
        if (!result.mMsg.isEmpty()) {
            if (result.mSuccess) {
                msg = result.mMsg;
            } else {
                if (errMsg.isEmpty()) {
                    errMsg = result.mMsg;
                }
            }
        }
        mListener.onConnectionResult(result.mSuccess, updateOfArticlesFailed, failedArticles, updateOfPartnersFailed, failedPartners, msg, errMsg, result.mInitialSynchronizationExecuted);
        mDaoException = null;
    }

    /**
     * Update status of uploaded partners with the status from server.
     *
     * @param db database
     * @param failedItems list to add failed items to
     * @return True if there was an error during update.
     */
    private boolean updateUploadedPartners(SQLiteDatabase db, ArrayList<StatusKontrahenta> failedItems) {
        // Statuses are paired with mLocalPartners by index, and every pair is added to
        // failedItems. A status code of 0 counts as success and replaces the local id with the
        // server id when they differ. Any other code makes the result true.
        boolean wasError = false;

        try {
            try {
                db.beginTransaction();
                int i = 0;
                for (ControlProto.Status status : mPartnersStatuses) {
                    // If there are more statuses than partners, get throws; the outer catch
                    // absorbs it, and the transaction is rolled back in finally.
                    Kontrahent kontrahent = mLocalPartners.get(i);
                    failedItems.add(new StatusKontrahenta(kontrahent, status));
                    if (status.getKod() == 0) { // successful status
                        if (kontrahent.mIdSgt != status.getIdOrLength()) {
                            mKontrahentDao.updateIdSgt(kontrahent.mIdSgt, status.getIdOrLength(), db);
                        }
                    } else {
                        wasError = true;
                    }
                    i++;

                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // The transaction is not marked successful on this path, so endTransaction in
                // finally rolls back all id changes.
                DialogOk.show(mContext, mContext.getString(R.string.database_write_error), e.getMessage(), null);
            }
        } catch (Throwable e) {
            // other failures are not reported; the result collected so far is returned
        } finally {
            // The inTransaction check keeps endTransaction from running when beginTransaction
            // itself failed.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return wasError;
    }

    /**
     * Update status of uploaded articles with the status from server.
     *
     * @param db database
     * @return True if there was an error during update.
     */
    private boolean updateUploadedArticles(SQLiteDatabase db, ArrayList<StatusTowaru> failedItems) {
        // Works like updateUploadedPartners, with one difference: when the server id equals the
        // local id, the article's status is reset to the default instead.
        boolean wasError = false;

        try {
            try {
                db.beginTransaction();
                int i = 0;
                for (ControlProto.Status status : mArticleStatuses) {
                    Towar towar = mLocalArticles.get(i);
                    failedItems.add(new StatusTowaru(towar, status));
                    if (status.getKod() == 0) { // successful status
                        if (towar.mIdTowaru != status.getIdOrLength()) {
                            mTowarDao.updateIdSgt(towar.mIdTowaru, status.getIdOrLength(), db);
                        } else {
                            // Runs only for a successful status whose server id matches the local
                            // id.
                            mTowarDao.updateStatusToDefault(towar.mIdTowaru, db);
                        }
                    } else {
                        wasError = true;
                    }
                    i++;
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                DialogOk.show(mContext, mContext.getString(R.string.database_write_error), e.getMessage(), null);
            }
        } catch (Throwable e) {
            // other failures are not reported; the result collected so far is returned
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return wasError;
    }

    /**
     * Each log file is read whole, and empty files are skipped and kept. A file is deleted only
     * when the server answers with code 0, so rejected files are sent again at the next login.
     */
    private void sendLogFiles(@NonNull Context context) throws DaoException {
        for (File file : LogUtils.getAllLogFiles(context.getApplicationContext())) {
            byte[] bytes = FileUtils.readFileToBytes(file);
            if (bytes.length == 0) {
                continue;
            }
            ControlProto.File fc = ControlProto.File.newBuilder()
                    .setContent(ByteString.copyFrom(bytes))
                    .setName(file.getName())
                    .build();

            ControlProto.Status status = mConnection.sendLogFile(fc);
            if (status.getKod() == 0) {
                file.delete();
            }
        }
    }

    /**
     * Starts as a failure with an empty message; onPostExecute calls isEmpty on mMsg, so it must
     * not be set to null.
     */
    public static class Result {
        boolean mSuccess = false;
        String mMsg = "";
        boolean mInitialSynchronizationExecuted = false;
    }

    public interface TaskTestConnectionListener {
        /**
         * Called once per run, from onPostExecute on the UI thread.
         */
        void onConnectionResult(boolean success, boolean updateOfArticlesFailed, List<StatusTowaru> failedArticles,
                                boolean updateOfPartnersFailed, List<StatusKontrahenta> failedPartners,
                                String msg, String errMsg, boolean initialSynchronizationExecuted);
    }

    /**
     * Provides the access to the database.
     */
    public interface DbAccess {
        /**
         * openDb must run before getDb; after it, getDb returns the database opened for the given
         * name.
         */
        void openDb(String dbName, Context context);
        SQLiteOpenHelper getDb();
    }

    /**
     * Provides the access to the tasks executor instance.
     */
    @FunctionalInterface
    public interface TaskExecutorAccess {
        /**
         * Returns the executor whose tasks are rescheduled by id after successful syncs.
         */
        BackgroundTasksExecutor getTaskExecutor(Context context);
    }
}
