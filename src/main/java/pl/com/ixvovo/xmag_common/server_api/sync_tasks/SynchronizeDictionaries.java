/*
 * Fetches dictionary data from the server (stocks, VAT rates, product groups, units of measure,
 * article properties, document categories, extra fields, document types and product parameters)
 * and writes it to the local database in one transaction. executeTask makes every server call
 * first, checking the connection after each one unless ignoreErrors is set, so a lost connection
 * ends the task before anything is written. Only then does it open a transaction and write each
 * set, with updateSinceTimestamp choosing between reconciling and plain saving. An SQLException
 * rolls the whole batch back and the task reports failure.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.CechyDao;
import pl.com.ixvovo.xmag_common.dao.DocumentTypesDao;
import pl.com.ixvovo.xmag_common.dao.ExtraFieldsDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.dao.KategorieDokumentuDao;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class SynchronizeDictionaries implements SynchronizationTask {

    public static final String TAG = SynchronizeDictionaries.class.getSimpleName();
    /**
     * These DAOs need neither the database nor the settings at construction, so they are created
     * once per task object and reused on every run; the other three DAOs are built inside
     * executeTask.
     */
    private final MagazynDao mMagazynDao = new MagazynDao();
    private final StawkiVatDao mStawkiVatDao = new StawkiVatDao();
    private final GrupyDao mGrupyDao = new GrupyDao();
    private final JednostkiMiaryDao mJmDao = new JednostkiMiaryDao();
    private final CechyDao mCechyDao = new CechyDao();
    private final KategorieDokumentuDao mKategorieDokDao = new KategorieDokumentuDao();

    @Override
    public int getTaskId() {
        // Task identifier; the failure log message below refers to it as Task 7.
        return 7;
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settingsProvider) {
        return true;
    }

    @Override
    public boolean executeTask(Context context, BaseServerApi server, SQLiteDatabase db, DbSettingsProvider settingsProvider,
                               boolean updateSinceTimestamp, boolean ignoreErrors) throws DaoException {
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(db, settingsProvider);
        ExtraFieldsDao extraFieldsDao = ExtraFieldsDao.getInstance();
        DocumentTypesDao documentTypesDao = new DocumentTypesDao(db);

        // Each server call is followed by a connection check; with ignoreErrors false, a dropped
        // connection returns false before any transaction is opened, so the stored dictionaries
        // stay as they were.
        ArrayList<Magazyn> stocks = Magazyn.convertProtoArray(server.getStocks());
        if (!ignoreErrors && !server.isConnected()) return false;
        ArrayList<StawkaVat> stawkiVat = StawkaVat.convertProtoArray(server.getStawki());
        if (!ignoreErrors && !server.isConnected()) return false;
        ArrayList<GrupaTowarowa> grupy = GrupaTowarowa.convertProtoArray(server.getGrupyTowarowe());
        if (!ignoreErrors && !server.isConnected()) return false;
        ArrayList<String> jm = JednostkiMiaryDao.convertProtoArray(server.getJednostkiMiary());
        if (!ignoreErrors && !server.isConnected()) return false;
        final SchematyProto.TowaryParametry towaryParametry = server.getTowaryParametry();

        if (!ignoreErrors && !server.isConnected()) return false;
        final List<TowaryProto.Towary.Towar.Cecha> cechy = server.getArticlePropertiesDictionary();

        if (!ignoreErrors && !server.isConnected()) return false;
        // Stays null when the login's ERP value is 3, and the save step then leaves the stored
        // document categories untouched.
        List<DokumentyProto.KategoriaDokumentu> kategorieDokumentu = null;
        if (server.getLogin().getErp() != 3)
            kategorieDokumentu = server.getDocumentCategories();

        if (!ignoreErrors && !server.isConnected()) return false;
        final List<SchematyProto.PoleDodatkowe> extraDict = server.getExtraFieldsDictionary();

        if (!ignoreErrors && !server.isConnected()) return false;
        // Starts as the empty list of the default protobuf instance, so a DaoException from
        // getDocumentTypes leaves it empty, which selects the default-price branch below.
        List<SchematyProto.TypDok> documentTypes = SchematyProto.TypyDokumentow.getDefaultInstance().getTypyList();
        try {
            documentTypes = server.getDocumentTypes();
        } catch (DaoException e) {
            // keep the default empty list
        }

        if (!ignoreErrors && !server.isConnected()) return false;
        try {
            // Every write from here up to setTransactionSuccessful shares this transaction; if any
            // DAO throws, finally ends it without success and SQLite rolls back all of it.
            db.beginTransaction();
            if (updateSinceTimestamp) {
                // Reconciling mode: stocks, VAT rates and groups go through deleteHoles followed
                // by saveIfChanged, while units of measure and article properties are wiped and
                // rewritten in full.
                mMagazynDao.deleteHoles(stocks, db);
                mMagazynDao.saveIfChanged(stocks, db);
                mStawkiVatDao.deleteHoles(stawkiVat, db);
                mStawkiVatDao.saveIfChanged(stawkiVat, db);
                mGrupyDao.deleteHoles(grupy, db);
                mGrupyDao.saveIfChanged(grupy, db);

                mJmDao.deleteAll(db);
                mJmDao.save(jm, db);

                mCechyDao.deleteAll(db);
                mCechyDao.save(cechy, db);
            } else {
                // Plain mode calls save for the same five sets without deleting anything first.
                mMagazynDao.save(stocks, db);
                mStawkiVatDao.save(stawkiVat, db);
                mGrupyDao.save(grupy, db);
                mJmDao.save(jm, db);
                mCechyDao.save(cechy, db);
            }
            // Product parameters, document categories, extra fields and document types are written
            // the same way in both modes.
            towaryParametryDao.setParameters(towaryParametry);
            if (kategorieDokumentu != null)
                mKategorieDokDao.saveAll(kategorieDokumentu, db);
            extraFieldsDao.replaceAll(extraDict, db);
            // The transaction is marked successful only after the price preference and document
            // types below are written.
            // With no document types from the server, the default price comes from
            // towaryParametry. Otherwise the price preference is set to "unsupported".
            if (documentTypes.isEmpty()) {
                settingsProvider.setDefaultPriceForDocument(towaryParametry);
            } else {
                settingsProvider.setString("pref_price_for_documents", "unsupported");
            }
            documentTypesDao.save(documentTypes);
            // Success is marked only as the last step, so any throw above skips it and the finally
            // block rolls the batch back instead of committing.
            if (db.inTransaction()) db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "Task 7 execution failed.");
            // The finally block runs before this return and ends the transaction unmarked,
            // discarding every write of this run.
            return false;
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        // Reached only after the transaction was marked successful and committed in finally.
        return true;
    }

}
