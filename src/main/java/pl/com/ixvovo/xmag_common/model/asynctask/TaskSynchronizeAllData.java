/*
 * Downloads all reference and business data from the ERP server through mApi and writes it into
 * the local SQLite database in one transaction, while a checklist dialog ticks off the steps.
 * onPreExecute shows the dialog, doInBackground logs in, saves dictionaries, articles and their
 * related tables, stock, partners and label templates, and then logs out. Each publishProgress
 * call passes a step id that onProgressUpdate marks as done. onPostExecute closes the dialog,
 * shows any error and tells the listener whether the run succeeded. Articles and partners are
 * downloaded only when no local changes of that kind are waiting.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.CechyDao;
import pl.com.ixvovo.xmag_common.dao.CenyDao;
import pl.com.ixvovo.xmag_common.dao.ExtraFieldsDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiDodatkoweDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.dao.KategorieDokumentuDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dao.LabelTemplateRepository;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.SerialNumberDao;
import pl.com.ixvovo.xmag_common.dao.SkladnikiDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dao.TowarCechaDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dao.WielokodyDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.view.dialog.CheckListProgressDialog;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.TaskStep;

public class TaskSynchronizeAllData extends AsyncTask<Void, Integer, DaoException> {
  /**
   * Step ids shared by onPreExecute, which registers them as TaskStep entries, and
   * publishProgress, which ticks them off. The dialog lists them in its own order, not in numeric
   * order.
   */
  private final int TASK_SYNCHRONIZE_ARTICLES = 1;
  private final int TASK_SYNCHRONIZE_PARTNERS = 2;
  private final int TASK_SYNCHRONIZE_DICTIONARIES = 3;
  private final int TASK_SYNCHRONIZE_TEMPLATES = 4;
  private final int TASK_SYNCHRONIZE_STOCK = 5;
  private final CheckListProgressDialog mCheckListProgressDialog;
  // DAO
  private StawkiVatDao mStawkiVatDao;
  private GrupyDao mGrupyDao;
  private TowaryParametryDao mTowaryParametryDao;
  private JednostkiMiaryDao mJmDaoSqlite;
  private TowarDao mTowarDao;
  private StanyDao mStanyDao;
  private WielokodyDao mWielokodyDao;
  private CenyDao mCenyDao;
  private JednostkiDodatkoweDao mJmDodatkoweDaoSqlite;
  private SerialNumberDao mSnDao;
  private CechyDao mCechyDao;
  private TowarCechaDao mTowarCechaDao;
  private SkladnikiDao mSkladnikiDao;
  private KategorieDokumentuDao mKategoriaDokDao;
  private ExtraFieldsDao mExtraFieldsDao;
  private MagazynDao mMagazynDao;
  private final ParametersDao mParamDao;
  private KontrahentDao mKontrahentDao;
  private Podmiot mPodmiot;
  private Activity mContext;

  private Dialog mProgressDialog;

  private LabelTemplateRepository mLabelRepository;
  private TaskSynchronizeAllDataListener mListener;
  private DbSettingsProvider mDbSettingsProvider;
  private BaseServerApi mApi;
  private SQLiteDatabase mDb;

  public TaskSynchronizeAllData(
    Activity context,
    Podmiot erp,
    TaskSynchronizeAllDataListener listener,
    DbSettingsProvider dbSettingsProvider,
    BaseServerApi api,
    SQLiteDatabase db
  ) {
    // The dialog is built here from the activity, but it is shown only in onPreExecute.
    this.mCheckListProgressDialog = new CheckListProgressDialog(context);
    this.mDbSettingsProvider = dbSettingsProvider;
    this.mContext = context;
    this.mListener = listener;
    this.mMagazynDao = new MagazynDao();
    this.mStawkiVatDao = new StawkiVatDao();
    this.mGrupyDao = new GrupyDao();
    // Unlike the other DAOs, this one is bound to the database and settings at construction.
    this.mTowaryParametryDao = new TowaryParametryDao(db, dbSettingsProvider);
    this.mJmDaoSqlite = new JednostkiMiaryDao();
    this.mTowarDao = new TowarDao();
    this.mStanyDao = new StanyDao();
    this.mWielokodyDao = new WielokodyDao();
    this.mCenyDao = new CenyDao();
    this.mKontrahentDao = new KontrahentDao();
    this.mJmDodatkoweDaoSqlite = new JednostkiDodatkoweDao();
    this.mSnDao = new SerialNumberDao();
    this.mCechyDao = new CechyDao();
    this.mTowarCechaDao = new TowarCechaDao();
    this.mSkladnikiDao = new SkladnikiDao();
    this.mKategoriaDokDao = new KategorieDokumentuDao();
    // A shared instance is used, not a new object.
    this.mExtraFieldsDao = ExtraFieldsDao.getInstance();
    this.mLabelRepository = new LabelTemplateRepository(this.mContext);
    this.mPodmiot = erp;
    this.mApi = api;
    this.mDb = db;
    this.mParamDao = new ParametersDao();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    List<TaskStep> tasks = new ArrayList<>();
    tasks.add(new TaskStep(TASK_SYNCHRONIZE_DICTIONARIES, "Słowniki"));
    tasks.add(new TaskStep(TASK_SYNCHRONIZE_ARTICLES, "Towary"));
    tasks.add(new TaskStep(TASK_SYNCHRONIZE_STOCK, "Stany magazynowe"));
    tasks.add(new TaskStep(TASK_SYNCHRONIZE_PARTNERS, "Kontrahenci"));
    tasks.add(new TaskStep(TASK_SYNCHRONIZE_TEMPLATES, "Szablony etykiet"));
    // The returned dialog is kept so onPostExecute can cancel it.
    this.mProgressDialog = mCheckListProgressDialog.show(tasks, "Synchronizacja danych...");
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Each publishProgress call passes exactly one step id, so only values[0] is read.
    mCheckListProgressDialog.notifyDone(values[0]);
  }

  @Override
  public DaoException doInBackground(Void... params) {
    // This stays null on success; any caught failure replaces it, and the last one assigned wins.
    DaoException error = null;
    try {
      // Logging in comes before the transaction starts, so if it fails there is nothing to roll
      // back. The inner finally logs out whatever happens after this point.
      mApi.loginOrLogout(true);
      try {
      // Every database write up to setTransactionSuccessful belongs to this single transaction. If
      // a step throws first, the outer finally ends the transaction without marking it successful,
      // and SQLite rolls it back.
      mDb.beginTransaction();
      ArrayList<StawkaVat> vatStawki = StawkaVat.convertProtoArray(mApi.getStawki());
      mStawkiVatDao.save(vatStawki, mDb);
      ArrayList<GrupaTowarowa> grupy = GrupaTowarowa.convertProtoArray(mApi.getGrupyTowarowe());
      mGrupyDao.save(grupy, mDb);
      ArrayList<String> jednostki = JednostkiMiaryDao.convertProtoArray(mApi.getJednostkiMiary());
      mJmDaoSqlite.save(jednostki, mDb);
      // Article property, document category and serial number dictionaries are fetched only for
      // ERP types that ErpConfig reports as supporting them.
      if (ErpConfig.isArticlePropertiesSupported(mPodmiot.getErpType()))
        mCechyDao.save(mApi.getArticlePropertiesDictionary(), mDb);

      SchematyProto.TowaryParametry tp = mApi.getTowaryParametry();
      // tp is kept in a local variable because its change timestamps are written later for
      // articles and partners.
      mTowaryParametryDao.setParameters(tp);

      if (ErpConfig.isDocumentCategorySupported(mPodmiot.getErpType()))
        mKategoriaDokDao.saveAll(mApi.getDocumentCategories(), mDb);

      ArrayList<Magazyn> magazyny = Magazyn.convertProtoArray(mApi.getStocks());
      mMagazynDao.save(magazyny, mDb);

      mExtraFieldsDao.replaceAll(mApi.getExtraFieldsDictionary(), mDb);

      // Serial numbers also need the user preference, which defaults to false when unset.
      if (ErpConfig.isSnSupported(mPodmiot.getErpType())
        && mDbSettingsProvider.getBoolean("pref_enable_serial_numbers", false)) {
        mApi.getAllSn2(2000, (page, index, isLast, count) -> {
          mSnDao.save(page, index, mDb, false);
          return true;
        });
      }

      // The dictionaries step is marked done before the article check, even if articles are then
      // skipped.
      publishProgress(TASK_SYNCHRONIZE_DICTIONARIES);
      // Articles are downloaded only when there are no local changes waiting to be sent
      int articlesCountToSend = mTowarDao.getLocallyCreatedOrModifiedArticlesCount(mDb);
      // When local changes exist, ingredients, codes, properties, prices, extra units and the
      // article timestamp are all skipped as well.
      if (articlesCountToSend == 0) {
        mApi.getAllArticlesNotNestedV2(3000, (page, index, isLast, count) -> {
          mTowarDao.Save(page, index, mDb, false);
          return true;
        });
        if (mPodmiot.supportsArticleIngredients())
          mApi.getAllSkladniki2(null, 2000, (page, index, isLast, count) -> {
            mSkladnikiDao.insert(page, index, mDb, false);
            return true;
          });

        mApi.getAllWielokody2(null, 2000, (page, index, isLast, count) -> {
          mWielokodyDao.insertCodes(page, index, mDb, false);
          return true;
        });
        if (ErpConfig.isArticlePropertiesSupported(mPodmiot.getErpType())) {
          mApi.getAllProperties2(null, 3000, (page, index, isLast, count) -> {
            mTowarCechaDao.save(page, index, mDb, false);
            return true;
          });
        }

        mApi.getAllCeny2(null, 3000, (page, index, isLast, count) -> {
          mCenyDao.save(page, index, mDb, false);
          return true;
        });

        mApi.getAllJednostkiDodatkowe2(null, 2000, (page, index, isLast, count) -> {
          mJmDodatkoweDaoSqlite.Save(page, index, mDb, false);
          return true;
        });

        // For ERP type 2 the timestamp is a plain number, so "12345" parses to 12345. Other types
        // give a date string, which is converted to milliseconds through getTime().
        boolean timestampIsNumber = mPodmiot.getErpType() == 2;
        try {
          final long dateTime = timestampIsNumber
            ? Long.parseLong(tp.getDataZmianyTow())
            : ConversionUtils.getDateTimeFromString(tp.getDataZmianyTow()).getTime();

          mParamDao.setLong(mDb, "article_update_timestamp_local", dateTime);
        } catch (ParseException e) {
          e.printStackTrace();
          // The error is recorded, but the run goes on, the transaction is still committed, and
          // the task then reports failure.
          error = new DaoException(e);
        } catch (NumberFormatException e) {
          e.printStackTrace();
          error = new DaoException(e);
        }
      }

      // The articles step is ticked even when the download was skipped.
      publishProgress(TASK_SYNCHRONIZE_ARTICLES);
      // One reference time is taken before the stock download. Every saved page gets it, and
      // markOldRecordsAsZero receives the same value.
      long currentDate = Calendar.getInstance().getTime().getTime();
      mApi.getStanyMagazynowe2(0, 0, 3000, (page, index, isLast, count) -> {
        mStanyDao.save(page, index, mDb, false, currentDate);
        return true;
      });
      publishProgress(TASK_SYNCHRONIZE_STOCK);
      mStanyDao.markOldRecordsAsZero(currentDate, mDb);

      int partnersToSendCount = mKontrahentDao.getLocallyCreatedOrModifiedPartnersCount(mDb);
      // As with articles, partners are downloaded only when none are waiting to be sent. The
      // timestamp is saved only if getKontrahenci3 reports success, and it is stored as the
      // server's string, not parsed.
      if (partnersToSendCount == 0) {
        boolean success = mApi.getKontrahenci3(0, 2000, (page, index, isLast, count) -> {
          mKontrahentDao.save(page, index, mDb, false);
          return true;
        });
        if (success) mParamDao.setString(mDb, "partner_update_timestamp_local", tp.getDataZmianyKontr());
      }
      publishProgress(TASK_SYNCHRONIZE_PARTNERS);
      // Reached only if every step above ran without throwing.
      mDb.setTransactionSuccessful();

      // Templates are saved through the repository, not mDb. If fetching or saving them throws,
      // the transaction is already marked successful, so endTransaction still commits while the
      // task reports an error.
      mLabelRepository.save(mApi.getLabelTemplates());
      publishProgress(TASK_SYNCHRONIZE_TEMPLATES);
      } finally {
        mApi.loginOrLogout(false);
      }
    } catch (IOException e) {
      // I/O failures, including those from login or logout, become a DaoException built with the
      // activity context.
      error = DaoException.inputOutputError(e, mContext, "");
    } catch (DaoException e) {
      error = e;
    } catch (SQLException e) {
      e.printStackTrace();
      error = new DaoException(e);
    } finally {
      // inTransaction covers the case where login failed before beginTransaction was called.
      if (mDb.inTransaction()) mDb.endTransaction();
    }
    return error;
  }


  @Override
  public void onPostExecute(DaoException exception) {
    // The dialog is closed before the error is shown and before the listener runs.
    this.mProgressDialog.cancel();
    if (exception != null) {
      DialogOk.show(this.mContext, "", exception.getMessage(), null);
    }
    // The listener is called on every outcome, with success meaning no exception was recorded.
    this.mListener.onFinish(mPodmiot, exception == null);
  }

  public interface TaskSynchronizeAllDataListener {
    void onFinish(Podmiot erp, boolean success);
  }
}
