/*
 * Downloads articles and their related data sets (wielokody, ceny, towar cechy, skladniki,
 * jednostki dodatkowe) into the local database. It runs only while no articles are locally created
 * or modified. Without progress display it reloads every data set, and it stores the server change
 * timestamp only when all of them succeed. With progress display it fetches nested articles
 * changed since the stored timestamp, then re-fetches only the data sets whose settings flags ask
 * for it. Each private sync method feeds server pages to a callback that opens one transaction
 * lazily, commits only on overall success and always ends it in finally.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.CenyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiDodatkoweDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.SkladnikiDao;
import pl.com.ixvovo.xmag_common.dao.TowarCechaDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dao.WielokodyDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.LogUtils;

public class SynchronizeArticles implements SynchronizationTask {
    public static final String TAG = "SynchronizeArticles";

    private final TowarDao mTowarDao = new TowarDao();
    private final TowarCechaDao mTowarCechaDao = new TowarCechaDao();
    private final WielokodyDao mWielokodyDao = new WielokodyDao();
    /**
     * Holds "article_update_timestamp_local", which decides what the incremental path downloads.
     */
    private final ParametersDao mParamDao = new ParametersDao();

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settings) {
        return true;
    }
    @Override
    public boolean executeTask(Context context, BaseServerApi api, SQLiteDatabase db, DbSettingsProvider settings, boolean showProgress, boolean force) throws DaoException {
        //Jezeli nie było żadnych zmian lokalnych z poprzedniej synchronizacji, to możemy sobie sciągnąć wszystko od nowa
        if (mTowarDao.getLocallyCreatedOrModifiedArticlesCount(db) == 0){
            TowaryParametryDao towaryParametryDao = new TowaryParametryDao(db, settings);
            // The same params object also supplies the server change timestamp parsed further
            // down.
            SchematyProto.TowaryParametry params = api.getTowaryParametry();
            towaryParametryDao.setParameters(params);
            // When erp is 2, the change timestamp is a plain long; any other value is parsed as a
            // date-time string. Skladniki are also skipped only when erp is 2.
            int erp = api.getLogin().getErp();

            // Both branches of this block return, so the incremental code below runs only when
            // showProgress is true.
            if (!showProgress) {
                // The caller's force flag becomes each method's show_progress. When it is false, a
                // method stops as soon as api.isConnected() reports false.
                boolean isTowaryDone = synchronizeArticles(db, false, context, api, force);
                boolean isWielokodyDone = synchronizeWielokody(db, context, api, force);
                boolean isCenyDone = synchronizeCeny(db, false, context, api, force);
                boolean isTowarCechaDone = synchronizeTowarCechy(db, context, api, force);
                // Starts as true so that, when erp is 2, the skipped skladniki step does not block
                // saving the timestamp.
                boolean isSkladnikiDone = true;

                if (erp != 2) {
                    isSkladnikiDone = synchronizeSkladniki(db, context, api, force);

                }
                boolean isJednoskiDodatkoweDone = synchronizeJednostkiDodatkowe(db, context, api, force);
                // Every step has already run even if an earlier one failed. The timestamp and the
                // done flags are written only when all of them succeeded.
                if (isTowaryDone && isWielokodyDone && isCenyDone && isTowarCechaDone && isSkladnikiDone && isJednoskiDodatkoweDone) {
                    //zapisz czas zmiany towarów z serwera
                    try {
                        // For example, with erp 2 and getDataZmianyTow "12345", 12345 is stored.
                        // With any other erp, the string is converted to a Date and its getTime()
                        // value is stored.
                        long dateChangedServer = (erp == 2) ? Long.parseLong(params.getDataZmianyTow()) : ConversionUtils.getDateTimeFromString(params.getDataZmianyTow()).getTime();
                        mParamDao.setLong(db, "article_update_timestamp_local", dateChangedServer);
                        // Clears four required-sync flags. Towar cechy and skladniki have no flag
                        // in this list.
                        settings.requiredSyncDone(new String[]{"towary", "wielokody", "ceny", "jm_dodatkowe"});
                        return true;
                    } catch (ParseException | NumberFormatException e) {
                        // A malformed server timestamp becomes a PARSE_ERROR DaoException carrying
                        // the raw string, rather than a false result.
                        throw new DaoException(DaoException.ErrorType.PARSE_ERROR, context.getString(R.string.incorrect_date_format, params.getDataZmianyTow()), 0, "");
                    }
                } else {
                    return false;
                }
            }

            try {
                //warunek aktualizacji lokalnej metadanych
                long dateChangedServer = (erp == 2) ? Long.parseLong(params.getDataZmianyTow()) : ConversionUtils.getDateTimeFromString(params.getDataZmianyTow()).getTime();
                // The timestamp saved by an earlier full or incremental run.
                long dateChangedLocal = mParamDao.getLong(db, "article_update_timestamp_local");
                // Converts the local timestamp back into the server's format so it can be sent as
                // the "changed since" value.
                String dateChangedLocalStr = (erp == 2) ? Long.toString(dateChangedLocal) : ConversionUtils.getStringFromDateTime(new Date(dateChangedLocal));
                // The nested download is tried only when the server reports newer data. The local
                // timestamp moves forward only if that download succeeded, so a failed run starts
                // again from the same point.
                if (dateChangedServer > dateChangedLocal && synchronizeArticlesNested(dateChangedLocalStr, context, api, force, db)) {
                    // Stores the same value already computed as dateChangedServer.
                    mParamDao.setLong(db, "article_update_timestamp_local", (erp == 2) ? Long.parseLong(params.getDataZmianyTow()) : ConversionUtils.getDateTimeFromString(params.getDataZmianyTow()).getTime());
                }
            } catch (ParseException | NumberFormatException e) {
                throw new DaoException(DaoException.ErrorType.PARSE_ERROR, context.getString(R.string.incorrect_date_format, params.getDataZmianyTow()), 0, "");
            }

            // Each flagged data set is re-fetched, and its flag is cleared only after its own
            // download succeeds.
            if (settings.requiresSynchronization("towary")){
                // Passing true selects the saveIfChanged variant instead of a plain Save of every
                // row.
                if (synchronizeArticles(db,true, context, api, force)) settings.requiredSyncDone(new String[]{"towary"});
            }
            if (settings.requiresSynchronization("ceny")){
                if (synchronizeCeny(db,true, context, api, force)) settings.requiredSyncDone(new String[]{"ceny"});
            }
            if (settings.requiresSynchronization("wielokody")){
                if (synchronizeWielokody(db, context, api, force)) settings.requiredSyncDone(new String[]{"wielokody"});
            }
        }
        // Also reached when local changes exist. In that case nothing is downloaded and the task
        // still reports success.
        return true;
    }

    /**
     * Downloads articles changed since lastChanged in pages of 3000 and saves them one by one. All
     * pages share one transaction that commits only if the whole download reports success.
     */
    private boolean synchronizeArticlesNested(final String lastChanged, Context context, BaseServerApi api, boolean force, SQLiteDatabase db) throws DaoException {
        LogUtils.LOGD(TAG, "START: pobieranie towarów zagnieżdżonych.");
        boolean isDone = true;

        // Checks for local changes again. If any exist, nothing happens and true is returned.
        if (mTowarDao.getLocallyCreatedOrModifiedArticlesCount(db) == 0) {
            TowaryProto.ParamTowary params = TowaryProto.ParamTowary.newBuilder()
                    .setPDataZmiany(lastChanged).build();

            // From here, failure is the default until the API reports completion.
            isDone = false;

            // With force set, the download starts even when isConnected reports false.
            if (!force && !api.isConnected()) {
                return false;
            }
            try {
                // The callback returns false once the connection drops and force is off. The API's
                // overall result becomes isDone.
                isDone = api.getArticlesNestedV2(3000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                    if (!force && !api.isConnected()) {
                        return false;
                    }

                    // The transaction opens on the first page and stays open across pages, so
                    // later pages join it instead of opening new ones.
                    if (!db.inTransaction()) db.beginTransaction();
                    // ile is local to each page. The first yield comes on the 202nd save, because
                    // ile must already be 201, and then every 202 saves. A 3000-row page therefore
                    // yields up to 14 times.
                    int ile = 0;
                    for (int i = 0; i < rows; i++) {
                        mTowarDao.Save(new Towar(items.get(i)), db, false);
                        // co ok. 200 zapisów oddajemy bazę innym wątkom
                        if (ile > 200) {
                            // If another thread is waiting, Android ends the transaction as
                            // successful and starts a new one. Rows saved before that point stay
                            // even if the download fails later.
                            db.yieldIfContendedSafely();
                            ile = 0;
                        } else {
                            ile++;
                        }
                    }
                    // Keeps paging only while connected, unless forced.
                    return force || api.isConnected();
                }, params);
                if (isDone) {
                    // Commits only after full success. Otherwise the endTransaction in finally
                    // discards the open transaction.
                    if (db.inTransaction()) db.setTransactionSuccessful();
                }
            } catch (SQLException exc) {
                // SQLException is reported as false. A DaoException passes through to the caller.
                exc.printStackTrace();
                isDone = false;
            } finally {
                // Always closes the transaction, including when the API call threw.
                if (db.inTransaction()) db.endTransaction();
            }
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie towarów zagnieżdżonych.");
        return isDone;
    }
    /**
     * Downloads every article in pages of 3000. isBasedOnLastSequence picks saveIfChanged or a
     * Save of every row. show_progress carries the caller's force flag.
     */
    private boolean synchronizeArticles(SQLiteDatabase db, boolean isBasedOnLastSequence, Context context, BaseServerApi api, boolean show_progress) throws DaoException{
        LogUtils.LOGD(TAG, "START: pobieranie towarów.");
        boolean isDone = false;

        if (!show_progress && !api.isConnected()) {
            return false;
        }
        try {
            if (isBasedOnLastSequence) {
                // The differential variant, used on the incremental path when the "towary" flag is
                // set.
                isDone = api.getAllArticlesNotNestedV2(3000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                    if (!show_progress && !api.isConnected()) {
                        return false;
                    }
                    if (!db.inTransaction()) db.beginTransaction();
                    mTowarDao.saveIfChanged(items, rows, db, true);
                    return show_progress || api.isConnected();
                });
            } else {
                // The full variant, used by the complete reload.
                isDone = api.getAllArticlesNotNestedV2(3000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                    if (!show_progress && !api.isConnected()) {
                        return false;
                    }
                    if (!db.inTransaction()) db.beginTransaction();
                    mTowarDao.Save(items, rows, db, false);
                    return show_progress || api.isConnected();
                });
            }

            if (isDone) {
                if (db.inTransaction()) db.setTransactionSuccessful();
            }
        } catch (SQLException exc) {
            // The SQLException is only printed here. isDone keeps whatever value it had reached
            // when the exception was thrown.
            exc.printStackTrace();
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie towarów.");

        return isDone;
    }

    /**
     * Downloads ceny in pages of 3000 using a CenyDao created for this call. isBasedOnLastSequence
     * picks saveIfChanged or save. Any SQLException yields false.
     */
    private boolean synchronizeCeny(SQLiteDatabase db, boolean isBasedOnLastSequence, Context context, BaseServerApi api, boolean show_progress) throws DaoException{
        LogUtils.LOGD(TAG, "START: pobieranie cen.");
        CenyDao cenyDao = new CenyDao();
        boolean isDone = false;

        if (!show_progress && !api.isConnected()) {
            return false;
        }
        try {
            if (isBasedOnLastSequence) {
                isDone = api.getAllCeny2(null, 3000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                    if (!show_progress && !api.isConnected()) {
                        return false;
                    }
                    if (!db.inTransaction()) db.beginTransaction();
                    cenyDao.saveIfChanged(items, rows, db, true);
                    return show_progress || api.isConnected();
                });
            } else {
                isDone = api.getAllCeny2(null, 3000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                    if (!show_progress && !api.isConnected()) {
                        return false;
                    }
                    if (!db.inTransaction()) db.beginTransaction();
                    cenyDao.save(items, rows, db, false);
                    return show_progress || api.isConnected();
                });
            }

            if (isDone) {
                if (db.inTransaction()) db.setTransactionSuccessful();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
            isDone = false;
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie cen.");

        return isDone;
    }
    /**
     * Downloads jednostki dodatkowe in pages of 2000 and always saves every row. It runs only in
     * the full reload.
     */
    private boolean synchronizeJednostkiDodatkowe(SQLiteDatabase db, Context context, BaseServerApi api, boolean show_progress) throws DaoException{
        LogUtils.LOGD(TAG, "START: pobieranie jednostek dodatkowych.");
        JednostkiDodatkoweDao jednostkiDodatkoweDao = new JednostkiDodatkoweDao();
        boolean isDone = false;

        if (!show_progress && !api.isConnected()) {
            return false;
        }
        try {
            isDone = api.getAllJednostkiDodatkowe2(null, 2000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                if (!show_progress && !api.isConnected()) {
                    return false;
                }
                if (!db.inTransaction()) db.beginTransaction();
                jednostkiDodatkoweDao.Save(items, rows, db, false);
                return show_progress || api.isConnected();
            });
            if (isDone) {
                if (db.inTransaction()) db.setTransactionSuccessful();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
            isDone = false;
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie jednostek dodatkowych.");

        return isDone;
    }
    /**
     * Downloads wielokody in pages of 2000 through insertCodes. The full and flagged paths both
     * use this same mode.
     */
    private boolean synchronizeWielokody(SQLiteDatabase db, Context context, BaseServerApi api, boolean show_progress) throws DaoException {
        LogUtils.LOGD(TAG, "START: pobieranie wielokodów.");
        boolean isDone = false;

        if (!show_progress && !api.isConnected()) {
            return false;
        }
        try {
            isDone = api.getAllWielokody2(null, 2000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                if (!show_progress && !api.isConnected()) {
                    return false;
                }
                if (!db.inTransaction()) db.beginTransaction();
                mWielokodyDao.insertCodes(items, rows, db, false);
                return show_progress || api.isConnected();
            });
            if (isDone) {
                if (db.inTransaction()) db.setTransactionSuccessful();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
            isDone = false;
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie wielokodów.");

        return isDone;
    }

    /**
     * Downloads towar cechy in pages of 3000. It runs only in the full reload and has no
     * required-sync flag.
     */
    private boolean synchronizeTowarCechy(SQLiteDatabase db, Context context, BaseServerApi api, boolean show_progress) throws DaoException {
        LogUtils.LOGD(TAG, "START: pobieranie cech konkretnych towarów.");
        boolean isDone = false;

        if (!show_progress && !api.isConnected()) {
            return false;
        }
        try {
            isDone = api.getAllProperties2(null, 3000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                if (!show_progress && !api.isConnected()) {
                    return false;
                }
                if (!db.inTransaction()) db.beginTransaction();
                mTowarCechaDao.save(items, rows, db, false);
                return show_progress || api.isConnected();
            });
            if (isDone) {
                if (db.inTransaction()) db.setTransactionSuccessful();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
            isDone = false;
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie cech konkretnych towarów.");

        return isDone;
    }

    /**
     * Downloads skladniki in pages of 2000 through insert. It is called only when erp is not 2.
     */
    private boolean synchronizeSkladniki(SQLiteDatabase db, Context context, BaseServerApi api, boolean show_progress) throws DaoException {
        LogUtils.LOGD(TAG, "START: pobieranie składników.");
        SkladnikiDao skladnikDao = new SkladnikiDao();
        boolean isDone = false;

        if (!show_progress && !api.isConnected()) {
            return false;
        }
        try {
            isDone = api.getAllSkladniki2(null, 2000, (items, rows, mobile_resource_id, max_mobile_resource_id) -> {
                if (!show_progress && !api.isConnected()) {
                    return false;
                }
                if (!db.inTransaction()) db.beginTransaction();
                skladnikDao.insert(items, rows, db, false);
                return show_progress || api.isConnected();
            });
            if (isDone) {
                if (db.inTransaction()) db.setTransactionSuccessful();
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
            isDone = false;
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        LogUtils.LOGD(TAG, "KONIEC: pobieranie składników.");

        return isDone;
    }

    @Override
    public int getTaskId() {
        return 4;
    }
}
