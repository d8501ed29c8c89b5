/*
 * Runs background synchronization tasks against the SGT server and copies the server data into the
 * local SQLite database, one task per queued intent. onHandleIntent reads a task code from the
 * intent and calls one synchronize or connection method. Afterwards it reschedules the same task
 * through XmagScheduler when a positive delay was passed and networking is still enabled, and
 * closes the connection otherwise. Each streamed download hands buffers of records to a callback,
 * which opens a transaction on the first buffer, saves through a DAO and returns whether
 * networking is still enabled. The caller then marks the transaction successful and always ends it
 * in finally. Results go into the static mSynchronizationFlags, and DaoExceptions go to
 * handleError, which may request a logout.
 */
package pl.zennonex.xmag;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.zennonex.xmag.dao.sqlite.CechyDao;
import pl.zennonex.xmag.dao.sqlite.CenyDao;
import pl.zennonex.xmag.dao.sqlite.GrupyDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiDodatkoweDao;
import pl.zennonex.xmag.dao.sqlite.JednostkiMiaryDao;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dao.sqlite.MagazynDao;
import pl.zennonex.xmag.dao.sqlite.SerialNumberDao;
import pl.zennonex.xmag.dao.sqlite.SkladnikiDao;
import pl.zennonex.xmag.dao.sqlite.StanyDao;
import pl.zennonex.xmag.dao.sqlite.StawkiVatDao;
import pl.zennonex.xmag.dao.sqlite.TowarCechaDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dao.sqlite.WielokodyDao;
import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.AppVersion;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.FileUtils;
import pl.zennonex.xmag.util.LogUtils;

/**
 * Being an IntentService, intents are handled one at a time on a single worker thread, so two
 * tasks never run at once inside this service and each method can safely reuse the shared writable
 * database.
 */
public class XmagService extends IntentService {

	public static final String TAG = XmagService.class.getSimpleName();
    /**
     * Static, so the per-part results (2 after a successful run, 3 after a failure) are shared by
     * every instance in the process; they are reset through initializeSynchronizationState.
     */
    private static SynchronizationFlags mSynchronizationFlags = new SynchronizationFlags();
    /**
     * Set once the flags first report completion after a reset, so the completion block in
     * onHandleIntent runs only once per session instead of after every later task.
     */
    private static boolean mSynchronizedInCurrentSession;
    /**
     * Created only on API 23 and later, so it stays null on older devices; onDestroy unregisters
     * it only when it is non-null.
     */
    private BroadcastReceiver mReceiver;

	//FILTER STRING FOR THE INTENT THAT IS BROADCASTED WITHIN THIS APP
	public static final String LOCAL_BROADCAST_FILTER = "message from Service";

    /**
     * Resets both the shared flags and the session marker. It is called from onCreate, from
     * performPreSynchronization after a successful server check and from closeConnection, so each
     * of those starts the tracking of a full synchronization from scratch.
     */
    public static void initializeSynchronizationState(Context context) {
    	mSynchronizationFlags.initialize(context);
		mSynchronizedInCurrentSession = false;
    }

    /**
     * Task codes are read from the EXECUTE_TASK extra; 0 is the default when no extra is present
     * and matches no case, so it only logs an unknown task.
     */
    public static interface Task {
		/**
		 * <p>Pobranie numerów seryjnych towarów.</p>
		 **/
    	public final static int SYNC_SN = 11;
	
		/**
		 * <p>Pobranie stanów magazynowych towarów.</p>
		 */
    	public final static int SYNC_STANY = 2;

		/**
		 *  Sprawdzenie połączenia z serwerem.
		 */
    	public final static int CHECK_CONNECTION = 3;
		
		/**
		 * <p>Pobranie towarów, jeśli w SGT istnieją jakieś zmiany.</p>
		 */
    	public final static int SYNC_TOWARY = 4;

		/**
		 * <p>Zamknięcie połączenia.</p>
		 */
    	public final static int CLOSE_CONNECTION = 5;

		/**
		 * <p>Sprawdzenie aktualnych wersji programów.</p>
		 */
    	public final static int CHECK_VERSIONS = 6;

		/**
		 * <p>Pobranie słowników.</p>
		 */
    	public final static int SYNC_SLOWNIKI = 7;
	
		/**
		 * Pobranie kontrahentów.
		 */
    	public final static int SYNC_KONTRAHENCI = 8;
    }

    public static interface ExtraName {
		/**
		 * <p>Rodzaj taska określonego w interfejsie {@link Task}.</p>
		 */
		public final static String EXECUTE_TASK = "execute_task";
	
		/**
		 * <p>Określa czas w milisekundach, jaki musi upłynąć przed wykonaniem się następnego taska.
		 * Jeśli wartość nie jest większa od zera, następny task się nie wykona.</p>
		 */
		public final static String NEXT_EXECUTION_DELAY = "next_execution_delay";
    }

	/**
	 * The name passed to IntentService is used for its worker thread.
	 */
	public XmagService(){
		super(XmagService.class.getSimpleName());
	}
	
	@Override
	public void onCreate(){
		super.onCreate();

        // An IntentService stops itself once its queue is empty, so a later intent creates a new
        // instance and this call resets the static flags again.
        initializeSynchronizationState(this);

		//INITIALIZE ERROR DICTIONARY FOR SPECIFIC LANGUAGE
		SerwerGtCommands.initializeErrorsDictionary(this);

		//LOG OUT WHEN THE DEVICE ENTERS IDLE MODE
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mReceiver == null) {
			// ACTION_DEVICE_IDLE_MODE_CHANGED fires both when the device enters and when it leaves
			// idle mode, so onReceive checks isDeviceIdleMode and requests a logout with cause 2
			// only on entering.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					PowerManager pm =
							(PowerManager) context.getSystemService(Context.POWER_SERVICE);

					if (pm.isDeviceIdleMode()) {
						SerwerGtConnection.requestLogout(XmagService.this, 2,
								"Urządzenie weszło w stan uśpienia.");
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Queues a CLOSE_CONNECTION intent built with the application context; no delay extra is
	 * added, so onHandleIntent does not reschedule it.
	 */
	public static void requestCloseConnection(Context context) {
    	Intent intent = new Intent(context.getApplicationContext(), XmagService.class).
				putExtra(ExtraName.EXECUTE_TASK, Task.CLOSE_CONNECTION);
    	context.getApplicationContext().startService(intent);
	}
	
	/**
	 * True only once the shared flags report every part done since the last reset in this process.
	 */
	private boolean isFullSynchronizationPerformedInCurrentSession() {
		return mSynchronizationFlags.isSynchronizationDone();
	}

	/**
	 * Also true when the persisted key_pref_full_sync_performed preference is set, which
	 * onHandleIntent stores after the first complete synchronization. This choice decides between
	 * a first full download and the incremental or diff paths in the article, serial number and
	 * dictionary methods.
	 */
	private boolean isFullSynchronizationPerformedAnytime(Context context) {
        return isFullSynchronizationPerformedInCurrentSession()
				|| SettingsProvider.getBoolean(context, "key_pref_full_sync_performed", false);
    }

	/**
	 * Skipped entirely while locally created or modified articles exist, so server data never
	 * overwrites them; in that case mTowaryDanePodst is left unchanged.
	 */
	private void synchronizeArticlesGeneral() {

		LogUtils.LOGD(TAG, "START: pobieranie towarów całościowo.");
		final Context context = getApplicationContext();
		TowarDao towarDao = new TowarDao(context);
		TowaryParametryDao towaryParametryDao = new TowaryParametryDao(context);

		if (towarDao.getLocallyCreatedOrModifiedArticlesCount() == 0) {
			try {
				SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
				// The parameters are fetched and stored first because their dataZmiany, the
				// server's last article change time, drives both branches below.
				SchematyProto.TowaryParametry towaryParametry = SerwerGtCommands.getTowaryParametry(this,
						SocketSingleton.getBackgroundSocket(context));
				towaryParametryDao.setParameters(towaryParametry, db);

				if (!isFullSynchronizationPerformedAnytime(this)) {
					//first synchronization: download everything
					boolean articlesSynchronized = synchronizeArticles(db, false);
					boolean wielokodySynchronized = synchronizeWielokody(db);
					boolean cenySynchronized = synchronizeCeny(db, false);
					boolean towarCechySynchronized = synchronizeTowarCechy(db);
					boolean skladnikiSynchronized = synchronizeSkladniki(db);
					boolean jednostkiDodatkoweSynchronized = synchronizeJednostkiDodatkowe(db);

					if (articlesSynchronized && wielokodySynchronized && cenySynchronized && towarCechySynchronized
							&& skladnikiSynchronized && jednostkiDodatkoweSynchronized) {
						try {
							// Storing the server change time is what makes the next run take the
							// incremental branch compare against it.
							SettingsProvider.setLastArticleChangeDateTime(this,
									ConversionUtils.getDateTimeFromString(towaryParametry.dataZmiany));
							mSynchronizationFlags.mTowaryDanePodst = 2;
						} catch (ParseException e) {
							throw new DaoException(DaoException.ErrorType.PARSE_ERROR,
									context.getString(R.string.incorrect_date_format, towaryParametry.dataZmiany), 0);
						}
					}
				} else {
					boolean extraFieldsReconfigured = SettingsProvider.getBoolean(this, "extra_fields_reconfigured", false);
					boolean pricesReconfigured = SettingsProvider.getBoolean(this, "prices_reconfigured", false);

					//download only the articles changed since the last synchronization
					try {
						// Example: server time 10:05 and stored time 10:00 gives a nested download
						// of articles changed since 10:00. An equal or older server time means
						// nothing changed, and the flag is set to 2 without a download.
						Date serverChangeDate = ConversionUtils.getDateTimeFromString(towaryParametry.dataZmiany);
						Date lastChangeDate = SettingsProvider.getLastArticleChangeDateTime(this);

						if (serverChangeDate.getTime() > lastChangeDate.getTime()) {
							// On failure the stored time is not advanced, so the next run asks for
							// the same range again.
							if (synchronizeArticlesNested(lastChangeDate)) {
								SettingsProvider.setLastArticleChangeDateTime(this,
										ConversionUtils.getDateTimeFromString(towaryParametry.dataZmiany));
								mSynchronizationFlags.mTowaryDanePodst = 2;
							} else {
								mSynchronizationFlags.mTowaryDanePodst = 3;
							}
						} else {
							mSynchronizationFlags.mTowaryDanePodst = 2;
						}
					} catch (ParseException e) {
						// The rethrown DaoException leaves this inner try and is caught by the
						// outer catch, which sets 3 again and passes it to handleError.
						mSynchronizationFlags.mTowaryDanePodst = 3;
						throw new DaoException(DaoException.ErrorType.PARSE_ERROR,
								context.getString(R.string.incorrect_date_format, towaryParametry.dataZmiany), 0);
					}

					// After a reconfiguration all articles are fetched again with saveIfChanged.
					// The preference is cleared only on success, so a failed pass is retried on
					// the next run, and the parameter cache is cleared so the parameters are read
					// again.
					if (extraFieldsReconfigured && synchronizeArticles(db, true)) {
						SettingsProvider.setBoolean(this, "extra_fields_reconfigured", false);
						TowaryParametryDao.clearCache();
					}

					if (pricesReconfigured && synchronizeCeny(db, true)) {
						SettingsProvider.setBoolean(this, "prices_reconfigured", false);
						TowaryParametryDao.clearCache();
					}
				}
			} catch (DaoException e) {
				// Reached from the parameter fetch, from either parse error and from any
				// DaoException the called methods rethrow rather than handle.
				mSynchronizationFlags.mTowaryDanePodst = 3;
				handleError(e);
			}
		}

		LogUtils.LOGD(TAG, "KONIEC: pobieranie towarów całościowo.");
	}
	
	/**
	 * Downloads articles changed after lastChangeDate. Returns false when networking is off, after
	 * an SQLException or after a DaoException, and returns true without downloading while locally
	 * modified articles exist, in which case the caller still advances its stored change time.
	 */
	private boolean synchronizeArticlesNested(Date lastChangeDate) {
		
		LogUtils.LOGD(TAG, "START: pobieranie towarów zagnieżdżonych.");
		final Context context = getApplicationContext();
		TowarDao dao = new TowarDao(context);
		boolean success = false;
		boolean locallyModifiedArticlesFound = dao.getLocallyCreatedOrModifiedArticlesCount() != 0;
		
		if(!locallyModifiedArticlesFound) {
			try {
				SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
				TowaryProto.ParamTowary params = new TowaryProto.ParamTowary();
				// The server filters the articles by this date string.
				params.pDataZmiany = ConversionUtils.getStringFromDateTime(lastChangeDate);

				if (!SerwerGtConnection.isNetworkingEnabled())
					return false;

				//get articles
				try {
					SerwerGtCommands.getArticlesNestedV2(context,
							SocketSingleton.getBackgroundSocket(context), 3000,
							 (towary, bufferLength, isFinished, index) -> {
								 if (!SerwerGtConnection.isNetworkingEnabled())
									 return false;

								 // Started lazily on the first buffer and kept open across later
								 // buffers, so all buffers are committed together when the
								 // transaction ends below.
								 if (!db.inTransaction())
									 db.beginTransaction();

								 //let other connections use the database from time to time
								 int operationsInCurrentTransaction = 0;
								 for (int i = 0; i < bufferLength; i++) {
									 dao.Save(new Towar(towary[i]), db, false);
									 if (operationsInCurrentTransaction > 200) {
										 db.yieldIfContendedSafely();
										 operationsInCurrentTransaction = 0;
									 } else {
										 operationsInCurrentTransaction++;
									 }
								 }

								 return SerwerGtConnection.isNetworkingEnabled();
							 }, params);
					// No transaction exists when the stream delivered no buffer. It is marked
					// successful even if networking dropped mid-stream, so the buffers already
					// saved are kept while success below becomes false.
					if (db.inTransaction()) {
						db.setTransactionSuccessful();
					}
					// A DaoException from the command skips this line, goes to the outer catch and
					// leaves success false.
					success = SerwerGtConnection.isNetworkingEnabled();
				} catch (SQLException e) {
					e.printStackTrace();
					success = false;
				} finally {
					// endTransaction commits only when setTransactionSuccessful ran; after an
					// SQLException the whole download is rolled back.
					if (db.inTransaction())
						db.endTransaction();
				}

			} catch (DaoException e) {
				handleError(e);
			}
		} else {
			success = true;
		}
		
		LogUtils.LOGD(TAG, "KONIEC: pobieranie towarów zagnieżdżonych.");
		return success;
		
	}

	/**
	 * onChange selects saveIfChanged with true, used after a reconfiguration; otherwise records
	 * are stored with Save and false, as on a first synchronization. The transaction is opened and
	 * closed within this method on the caller's database.
	 */
	private boolean synchronizeArticles(SQLiteDatabase db, boolean onChange) {
		boolean success = false;
		LogUtils.LOGD(TAG, "START: pobieranie towarów.");
		final Context context = getApplicationContext();
		TowarDao dao = new TowarDao(context);

		try {
			if (!SerwerGtConnection.isNetworkingEnabled())
				return false;
			//get articles
			try {
				// The two branches differ only in the DAO call made for each buffer.
				if(onChange)
					SerwerGtCommands.getAllArticlesNotNestedV2(context,
							SocketSingleton.getBackgroundSocket(context), 3000, (towary, bufferLength, isFinished, index) -> {
								if (!SerwerGtConnection.isNetworkingEnabled())
									return false;

								if (!db.inTransaction())
									db.beginTransaction();

								dao.saveIfChanged(towary, bufferLength, db, true);

								return SerwerGtConnection.isNetworkingEnabled();
							});
				else
					SerwerGtCommands.getAllArticlesNotNestedV2(context,
							SocketSingleton.getBackgroundSocket(context), 3000, (towary, bufferLength, isFinished, index) -> {
								if (!SerwerGtConnection.isNetworkingEnabled())
									return false;

								if (!db.inTransaction())
									db.beginTransaction();

								dao.Save(towary, bufferLength, db, false);

								return SerwerGtConnection.isNetworkingEnabled();
							});

				// Same commit rule as elsewhere: marked successful whenever a buffer opened a
				// transaction, with success then depending on networking after the stream.
				if (db.inTransaction()) {
					db.setTransactionSuccessful();
				}
				success = SerwerGtConnection.isNetworkingEnabled();

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
		} catch (DaoException e) {
			handleError(e);
		}

		LogUtils.LOGD(TAG, "KONIEC: pobieranie towarów.");
		return success;
	}

	/**
	 * Downloads an installer when the server reports a valid version that both comparisons rate
	 * above zero, against the running app and against any stored installer. An empty stored
	 * installer name means no installer is stored yet.
	 */
	private void checkVersions() {

		LogUtils.LOGD(TAG, "START: sprawdzanie wersji.");
		final Context context = getApplicationContext();

		try {
			ControlProto.Version version = SerwerGtCommands.getVersions(context, SocketSingleton.getBackgroundSocket(context));

			// An empty or invalid version string from the server skips the whole check.
			if (!version.availableAppVersion.isEmpty() && AppVersion.isValidVersionString(version.availableAppVersion)) {

				String installerFileName = SettingsProvider.getInstallerFileName(context);
				String appVersionFileName = AppVersion.getFileNameFromVersion(version.availableAppVersion);

				if (AppVersion.compareAppVersionFromFileName(appVersionFileName) > 0
						&& (installerFileName.isEmpty()
							|| AppVersion.compareAppVersionFromFileName(installerFileName, appVersionFileName) > 0
						)
					) {
					//download the installer
					ControlProto.Installer installer;
					installer = SerwerGtCommands.getInstaller(context, SocketSingleton.getBackgroundSocket(context));

					// An empty version in the installer response means there is nothing to save or
					// announce.
					if (!installer.version.isEmpty()) {
						//if file downloaded notify the user
						AppVersion.saveInstaller(context, installer.file, AppVersion.getFileNameFromVersion(installer.version));
						// Recording the file name lets the next check skip downloading the same
						// version again.
						SettingsProvider.setInstallerFileName(context, AppVersion.getFileNameFromVersion(installer.version), "");
						AppVersion.showUpdateAvailabilityNotification(context, AppVersion.getFileNameFromVersion(version.availableAppVersion));
					}
				}
			}

		} catch (DaoException e) {
			handleError(e);
		} catch (IOException e) {
			// An IOException is only printed; unlike a DaoException it does not go through
			// handleError, so it never requests a logout.
			e.printStackTrace();
		}

		LogUtils.LOGD(TAG, "KONIEC: sprawdzanie wersji.");

	}

	/**
	 * <p>Pobranie wielokodów.</p>
	 */
	private boolean synchronizeWielokody(SQLiteDatabase db) {
		// Set true only when networking is still enabled after the whole stream; an SQLException
		// or DaoException leaves it false.
		boolean success = false;
		LogUtils.LOGD(TAG, "START: pobieranie wielokodów.");
		final Context context = getApplicationContext();

		try {
			WielokodyDao wielokodyDao = new WielokodyDao(context);

			if (!SerwerGtConnection.isNetworkingEnabled())
				return false;

			try {
				//get multi-codes
				SerwerGtCommands.getAllWielokody2(context, SocketSingleton.getBackgroundSocket(context),
						null, 2000, (wielokody, bufferLength, isFinished, index) -> {
					if (!SerwerGtConnection.isNetworkingEnabled())
						return false;

					if (!db.inTransaction())
						db.beginTransaction();

					wielokodyDao.insertCodes(wielokody, bufferLength, db, false);
					return SerwerGtConnection.isNetworkingEnabled();
				});
				// Computed before the transaction is marked successful; the transaction is
				// committed even when networking dropped, so the return value and the committed
				// data can differ.
				success = SerwerGtConnection.isNetworkingEnabled();

				if (db.inTransaction())
					db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
		} catch (DaoException e) {
			handleError(e);
		}
		LogUtils.LOGD(TAG, "KONIEC: pobieranie wielokodów.");
		return success;
	}
	
	private boolean synchronizeSkladniki(SQLiteDatabase db) {
		// Follows the same streamed pattern as synchronizeWielokody, storing components with
		// insert for each buffer.
		boolean success = false;
		LogUtils.LOGD(TAG, "START: pobieranie składników.");
		final Context context = getApplicationContext();
		TowarDao dao = new TowarDao(context);

		try {
			SkladnikiDao skladnikiDao = new SkladnikiDao(context);

			if (!SerwerGtConnection.isNetworkingEnabled())
				return false;

			try {
				//get components
				SerwerGtCommands.getAllSkladniki2(context, SocketSingleton.getBackgroundSocket(context),
						null, 2000, (skladniki, bufferLength, isFinished, index) -> {
					if (!SerwerGtConnection.isNetworkingEnabled())
						return false;

					if (!db.inTransaction())
						db.beginTransaction();

					skladnikiDao.insert(skladniki, bufferLength, db, false);
					return SerwerGtConnection.isNetworkingEnabled();
				});
				success = SerwerGtConnection.isNetworkingEnabled();

				if (db.inTransaction())
					db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
		} catch (DaoException e) {
			handleError(e);
		}
		LogUtils.LOGD(TAG, "KONIEC: pobieranie składników.");
		return success;
	}

	/**
	 * Metoda pobiera cechy, które zostały przypisane do konkretnego towaru wraz z wartościami niesionymi przez cechy.
     */
	private boolean synchronizeTowarCechy(SQLiteDatabase db) {
		// Here success becomes true as soon as the command returns without an exception, not from
		// the networking state.
		boolean success = false;
		LogUtils.LOGD(TAG, "START: pobieranie cech konkretnych towarów.");
		final Context context = getApplicationContext();
		TowarDao dao = new TowarDao(context);

		try {
			TowarCechaDao towarCechaDao = new TowarCechaDao(context);

			if (!SerwerGtConnection.isNetworkingEnabled())
				return false;

			try {

					//get cechy towaru
					SerwerGtCommands.getAllProperties2(context, SocketSingleton.getBackgroundSocket(context),
							null, 3000, (cechy, bufferLength, isFinished, index) -> {
						if (!SerwerGtConnection.isNetworkingEnabled())
							return false;

						if (!db.inTransaction())
							db.beginTransaction();

						// The false argument matches the other first-synchronization saves; this
						// method is only called from the first full download branch.
						towarCechaDao.save(cechy, bufferLength, db, false);
						return SerwerGtConnection.isNetworkingEnabled();
					});

					if (db.inTransaction())
						db.setTransactionSuccessful();
				success = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
				} catch (DaoException e) {
					handleError(e);
		}
		LogUtils.LOGD(TAG, "KONIEC: pobieranie cech konkretnych towarów.");
		return success;
	}

	/**
	 * Unlike the methods driven by synchronizeArticlesGeneral, this one opens its own database and
	 * records its result in mNumerySeryjne: 2 when the stream finishes without an exception, 3
	 * after an SQLException or DaoException. It returns early without touching the flag when
	 * networking is off.
	 */
	private void synchronizeSerialNumbers() {

		LogUtils.LOGD(TAG, "START: pobieranie nr seryjnych.");
		final Context context = getApplicationContext();
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		SerialNumberDao serialNumberDao = new SerialNumberDao();

		if (!SerwerGtConnection.isNetworkingEnabled())
			return;

		try {

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			try {

				//retrieve all serial numbers
				if (isFullSynchronizationPerformedAnytime(this)) {
					SerwerGtCommands.getAllSn2(context,
							SocketSingleton.getBackgroundSocket(context), 2000,
							(serialNumbers, bufferLength, isFinished, index) -> {
								if (!SerwerGtConnection.isNetworkingEnabled())
									return false;

								if (!db.inTransaction())
									db.beginTransaction();

								serialNumberDao.deleteHoles(serialNumbers, bufferLength, db, true, true, isFinished, index);
								serialNumberDao.saveIfChanged(serialNumbers, bufferLength, db, true);
								return SerwerGtConnection.isNetworkingEnabled();
							});
				} else {
					SerwerGtCommands.getAllSn2(context, SocketSingleton.getBackgroundSocket(context), 2000,
							(serialNumbers, bufferLength, isFinished, index) -> {
						if (!SerwerGtConnection.isNetworkingEnabled())
							return false;

						if (!db.inTransaction())
							db.beginTransaction();

						serialNumberDao.save(serialNumbers, bufferLength, db, false);
								return SerwerGtConnection.isNetworkingEnabled();
					});
				}

				if (db.inTransaction())
					db.setTransactionSuccessful();

				// Set to 2 even if networking dropped during the stream, since only exceptions
				// lead to 3.
				mSynchronizationFlags.mNumerySeryjne = 2;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.d(TAG, "Task 11 execution failed.");
				mSynchronizationFlags.mNumerySeryjne = 3;
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
		} catch (DaoException e) {
			mSynchronizationFlags.mNumerySeryjne = 3;
			handleError(e);
		}

		LogUtils.LOGD(TAG, "KONIEC: pobieranie nr seryjnych.");

	}
	
	/**
	 * onChange works as in synchronizeArticles: saveIfChanged with true after a price
	 * reconfiguration, plain save with false on a first synchronization.
	 */
	private boolean synchronizeCeny(SQLiteDatabase db, boolean onChange) {
		boolean success = false;
		
		LogUtils.LOGD(TAG, "START: pobieranie cen.");
		final Context context = getApplicationContext();
		CenyDao cenyDao = new CenyDao();

		try {

			if (!SerwerGtConnection.isNetworkingEnabled())
				return false;

			//get prices
			try {
				if(onChange)
					SerwerGtCommands.getAllCeny2(context, SocketSingleton.getBackgroundSocket(context),
							null, 3000, (ceny, bufferLength, isFinished, index) -> {
								if (!SerwerGtConnection.isNetworkingEnabled())
									return false;

								if (!db.inTransaction())
									db.beginTransaction();

								cenyDao.saveIfChanged(ceny, bufferLength, db, true);
								return SerwerGtConnection.isNetworkingEnabled();
							});
				else
					SerwerGtCommands.getAllCeny2(context, SocketSingleton.getBackgroundSocket(context),
							null, 3000, (ceny, bufferLength, isFinished, index) -> {
								if (!SerwerGtConnection.isNetworkingEnabled())
									return false;


						if (!db.inTransaction())
							db.beginTransaction();

						cenyDao.save(ceny, bufferLength, db, false);
								return SerwerGtConnection.isNetworkingEnabled();
							});
				// An SQLException resets success to false and the finally block rolls the
				// transaction back.
				success = SerwerGtConnection.isNetworkingEnabled();

				if (db.inTransaction())
					db.setTransactionSuccessful();

			} catch (SQLException e) {
				e.printStackTrace();
				success = false;
				} finally {
					if (db.inTransaction())
						db.endTransaction();
			}
		} catch (DaoException e) {
			handleError(e);
		}
		
		LogUtils.LOGD(TAG, "KONIEC: pobieranie cen.");
		return success;
	}


	/**
	 * Writes into mStany: 2 when the stream finishes without an exception, 3 after an SQLException
	 * or DaoException, unchanged when networking is off before the start.
	 */
	private void synchronizeStany() {

		LogUtils.LOGD(TAG, "START: pobieranie stanów.");
		final Context context = getApplicationContext();
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		StanyDao dao = new StanyDao(context);

		try {

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			try {

				//get stocks
				long currentDate = dao.getCurrentDate();
				SerwerGtCommands.getStanyMagazynowe2(context, 0, 0, SocketSingleton.getBackgroundSocket(context),
						3000, (stany, bufferLength, isFinished, index) -> {
					if (!SerwerGtConnection.isNetworkingEnabled())
						return false;

					if (!db.inTransaction())
						db.beginTransaction();

							dao.save(stany, bufferLength, db, false, currentDate);

							return SerwerGtConnection.isNetworkingEnabled();
				});

				if (db.inTransaction())
					db.setTransactionSuccessful();

				// Runs only when networking survived the whole stream, so an interrupted download
				// does not call it with a partial set of stamped rows.
				if (SerwerGtConnection.isNetworkingEnabled()) {
					dao.markOldRecordsAsZero(currentDate);
				}

				mSynchronizationFlags.mStany = 2;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.d(TAG, "Task 2 execution failed.");
				mSynchronizationFlags.mStany = 3;
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
		} catch (DaoException e) {
			mSynchronizationFlags.mStany = 3;
			handleError(e);
		}

		LogUtils.LOGD(TAG, "KONIEC: pobieranie stanów.");
	}

	/**
	 * Same streamed pattern as the other first-synchronization downloads, storing additional units
	 * with Save and false for each buffer.
	 */
	private boolean synchronizeJednostkiDodatkowe(SQLiteDatabase db) {
		boolean success = false;
		LogUtils.LOGD(TAG, "START: pobieranie jednostek dodatkowych.");
		final Context context = getApplicationContext();
		JednostkiDodatkoweDao dao = new JednostkiDodatkoweDao(context);

		try {
			if (!SerwerGtConnection.isNetworkingEnabled())
				return false;

			try {


				//get additional units
				SerwerGtCommands.getAllJednostkiDodatkowe2(context, SocketSingleton.getBackgroundSocket(context),
						null, 2000, (jednostkiDodatkowe, bufferLength, isFinished, index) -> {
					if (!SerwerGtConnection.isNetworkingEnabled())
						return false;

					if (!db.inTransaction())
						db.beginTransaction();

					dao.Save(jednostkiDodatkowe, bufferLength, db, false);
					return SerwerGtConnection.isNetworkingEnabled();
				});
			success = SerwerGtConnection.isNetworkingEnabled();

			if (db.inTransaction())
				db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
			} finally {
				if (db.inTransaction())
			db.endTransaction();
			}
		} catch (DaoException e) {
			handleError(e);
		}

		LogUtils.LOGD(TAG, "KONIEC: pobieranie jednostek dodatkowych.");
		return success;
	}

	/**
	 * A live server with initialized flags triggers performPreSynchronization, which uploads logs
	 * and resets the flags. A server that does not respond triggers a logout request with cause 1.
	 */
	private void checkConnection() {
		LogUtils.LOGD(TAG, "START: sprawdzanie połączenia.");

		try {
			//check whether the server responds
			if(SerwerGtCommands.isServerAlive(getApplicationContext(),
					SocketSingleton.getBackgroundSocket(getApplicationContext()))) {
                if(mSynchronizationFlags.isSynchronizationInitialized())
                    performPreSynchronization();
			} else {
				//log out when the server does not respond
                SerwerGtConnection.requestLogout(this, 1, null);
			}
		} catch (DaoException e) {
			handleError(e);
		}

		LogUtils.LOGD(TAG, "KONIEC: sprawdzanie połączenia.");
	}

	/**
	 * Optionally writes a log file when create_log_on_connection_loss is set. Communication,
	 * connection and IO timeout errors then request a logout with cause 2 and the message, an SGT
	 * error does so only for code 1, and every other type is only printed and logged.
	 */
	private void handleError(DaoException e) {

		e.printStackTrace();
		if(SettingsProvider.
				getBoolean(this, "create_log_on_connection_loss", false)) {
			try {
				LogUtils.saveLog(getApplicationContext(), e);
			} catch (Exception excmsg) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, e.getMessage());
		switch(e.getError()){
			case COMMUNICATION_ERROR:
				SerwerGtConnection.requestLogout(this, 2, e.getMessage());
				break;
			case CONNECTION_ERROR:
			case IO_TIMEOUT_ERROR:
				SerwerGtConnection.requestLogout(this, 2, e.getMessage());
				break;

			case SUBIEKT_SGT_ERROR:
				/**
				 * Błąd SGT o kodzie 1 również powoduje wylogowanie.
				 */
				if(e.getErrorCode() == 1)
					SerwerGtConnection.requestLogout(this, 2,
							e.getMessage());
				break;
			default:
		}
	}
	
	/**
	 * All six dictionaries are fetched before any database write. If networking turns off between
	 * fetches, the method returns without touching the database or mSlowniki.
	 */
	private void synchronizeDictionaries() {

		LogUtils.LOGD(TAG, "START: pobieranie słowników.");
		final Context context = getApplicationContext();
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		MagazynDao magazynDao = new MagazynDao(context);
		StawkiVatDao stawkiVatDao = new StawkiVatDao(context);
		GrupyDao grupyDao = new GrupyDao(context);
		JednostkiMiaryDao jednostkiMiaryDao = new JednostkiMiaryDao(context);
		TowaryParametryDao towaryParametryDao = new TowaryParametryDao(context);
		CechyDao cechyDao = new CechyDao(context);

		try {
			ArrayList<Magazyn> magazyny = Magazyn.
					convertProtoArray(SerwerGtCommands.getStocks(context, SocketSingleton.getBackgroundSocket(context)));

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			ArrayList<StawkaVat> stawki = StawkaVat.
					convertProtoArray(SerwerGtCommands.getStawki(context, SocketSingleton.getBackgroundSocket(context)));

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			ArrayList<GrupaTowarowa> grupyTowarowe = GrupaTowarowa.
					convertProtoArray(SerwerGtCommands.getGrupyTowarowe(context, SocketSingleton.getBackgroundSocket(context)));

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			ArrayList<String> jednostkiMiary = JednostkiMiaryDao.
					convertProtoArray(SerwerGtCommands.getJednostkiMiary(context, SocketSingleton.getBackgroundSocket(context)));

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			SchematyProto.TowaryParametry towaryParametry = SerwerGtCommands.getTowaryParametry(context, SocketSingleton.getBackgroundSocket(context));

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			TowaryProto.Towary.Towar.Cecha[] cechy = SerwerGtCommands.getArticlePropertiesDictionary(context, SocketSingleton.getBackgroundSocket(context));
			// The local article count is only logged here and does not affect the flow.
			TowarDao towarDao = new TowarDao(this);
			LogUtils.LOGD(TAG, "ILOŚĆ TOWAROW SGT: " + towaryParametry.iloscTowarow +
					", ILOŚĆ TOWAROW LOKALNIE: " + towarDao.getSgtArticlesCount());

			if (!SerwerGtConnection.isNetworkingEnabled())
				return;

			/**
			 * Przy pełnej synchronizacji stare wartości są zastępowane nowymi wewnątrz jednej transakcji.
			 */
			try {

				db.beginTransaction();
				// After a first full synchronization, stocks, VAT rates and groups are replaced
				// with deleteHoles and saveIfChanged, while units and properties are deleted and
				// stored again. Before it, everything is simply saved. Either way all writes share
				// one transaction, so an SQLException rolls every dictionary back together.
				if (isFullSynchronizationPerformedAnytime(this)) {//synchronize in transaction
                    magazynDao.deleteHoles(magazyny, db);
                    magazynDao.saveIfChanged(magazyny, db);
                    stawkiVatDao.deleteHoles(stawki, db);
                    stawkiVatDao.saveIfChanged(stawki, db);
                    grupyDao.deleteHoles(grupyTowarowe, db);
                    grupyDao.saveIfChanged(grupyTowarowe, db);
                    jednostkiMiaryDao.deleteAll(db);
                    jednostkiMiaryDao.save(jednostkiMiary, db);
					cechyDao.deleteAll(db);
					cechyDao.save(cechy, db);
                    towaryParametryDao.setParameters(towaryParametry, db);
                } else {
                    magazynDao.save(magazyny, db);
                    stawkiVatDao.save(stawki, db);
                    grupyDao.save(grupyTowarowe, db);
                    jednostkiMiaryDao.save(jednostkiMiary, db);
					cechyDao.save(cechy, db);
                    towaryParametryDao.setParameters(towaryParametry, db);
                }

                if (db.inTransaction()) {
                    db.setTransactionSuccessful();
                }
                // Runs before the finally block commits, using the parameters fetched above rather
                // than the stored ones.
                Utilities.setDefaultPriceForDocument(context, towaryParametry);
                mSynchronizationFlags.mSlowniki = 2;
            } catch (SQLException e) {
                e.printStackTrace();
                Log.d(TAG, "Task 7 execution failed.");
                mSynchronizationFlags.mSlowniki = 3;
            } finally {
                if (db.inTransaction())
                    db.endTransaction();
            }
        }catch (DaoException e) {
			mSynchronizationFlags.mSlowniki = 3;
			handleError(e);
		}

		LogUtils.LOGD(TAG, "KONIEC: pobieranie słowników.");

	}

	/**
	 * Skipped while locally created or modified partners exist, leaving mKontrahenci unchanged.
	 * The transaction is opened before the stream, so the callback's inTransaction check finds it
	 * already open.
	 */
	private void synchronizeKontrahenci() {

		LogUtils.LOGD(TAG, "START: pobieranie kontrahentów.");
		final Context context = getApplicationContext();
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		KontrahentDao partnersDao = new KontrahentDao(context);

		if(partnersDao.getLocallyCreatedOrModifiedPartnersCount() == 0) {
			try {
				db.beginTransaction();
				SerwerGtCommands.getKontrahenci3(context, 0, SocketSingleton.getBackgroundSocket(context),
						2000, (kontrahenci, bufferLength, isFinished, index) -> {
							if (!SerwerGtConnection.isNetworkingEnabled())
								return false;

							if (!db.inTransaction())
								db.beginTransaction();

							// The full-sync preference is read from storage for every buffer and
							// passed to save.
							partnersDao.save(kontrahenci, bufferLength, db,
									SettingsProvider.getBoolean(context, "key_pref_full_sync_performed", false));
							return SerwerGtConnection.isNetworkingEnabled();
						});


				if (db.inTransaction()) {
					db.setTransactionSuccessful();
				}
				// Set to 2 whenever the stream finishes without an exception, even if networking
				// dropped during it.
				mSynchronizationFlags.mKontrahenci = 2;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.d(TAG, "Task 8 execution failed.");
				mSynchronizationFlags.mKontrahenci = 3;
			} catch (DaoException e) {
				mSynchronizationFlags.mKontrahenci = 3;
				handleError(e);
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}
		}
		LogUtils.LOGD(TAG, "KONIEC: pobieranie kontrahentów.");

	}

	/**
	 * Every task runs only while networking is enabled; otherwise the connection is closed and
	 * nothing is rescheduled.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		int task = 0;
		task = intent.getIntExtra(ExtraName.EXECUTE_TASK, task);

		// Android returns the default from getIntExtra when the extra was stored as a long.
		// Example: an intent carrying 4L reads 0 here, then 4 from getLongExtra, which selects
		// SYNC_TOWARY.
		if (task == 0)//the task may be passed as a long extra
			task = (int) intent.getLongExtra(ExtraName.EXECUTE_TASK, 0);

		long delay = 0;
		delay = intent.getLongExtra(ExtraName.NEXT_EXECUTION_DELAY, delay);

		if (SerwerGtConnection.isNetworkingEnabled()) {
			switch(task){
				case Task.CHECK_CONNECTION:
					checkConnection();
					break;
					
				case Task.SYNC_SN:
					// With serial numbers disabled, the flag is set to 0 instead of running the
					// download.
					if (SettingsProvider.getBoolean(getApplicationContext(), "pref_enable_serial_numbers", false)) {
						synchronizeSerialNumbers();
					} else
						mSynchronizationFlags.mNumerySeryjne = 0;
					break;
					
				case Task.SYNC_STANY:
					synchronizeStany();
					break;

				case Task.SYNC_TOWARY:
					synchronizeArticlesGeneral();
					break;

				case Task.CLOSE_CONNECTION:
					closeConnection();
					break;

				case Task.CHECK_VERSIONS:
					checkVersions();
					break;

				case Task.SYNC_KONTRAHENCI:
					synchronizeKontrahenci();
					break;
					
				case Task.SYNC_SLOWNIKI:
					synchronizeDictionaries();
					break;
			// An unknown or zero task is only logged, yet it is still rescheduled below if a
			// positive delay was given.
			default:
				Log.d(TAG, "Unknown task (" + task + ").");
			}

			if (SerwerGtConnection.isNetworkingEnabled()) {
				// Example: delay 60000 at time T passes T + 60000 and 60000 to XmagScheduler. A
				// delay of 0 or less means the task is not repeated.
				if (delay > 0) {
					long time = Calendar.getInstance().getTimeInMillis();
					XmagScheduler.startRepeatedTask(getApplicationContext(), task, time + delay, delay);
				}
			} else {
				// Networking turned off during the task, so the connection is closed, which also
				// cancels all scheduled tasks.
				closeConnection();
			}

			// Runs once per session, the first time the flags report completion. Only the first
			// completion ever stores key_pref_full_sync_performed and sends the initial-sync
			// broadcast; later sessions just set the session marker.
			if (mSynchronizationFlags.isSynchronizationDone() && !mSynchronizedInCurrentSession) {
				Log.d(TAG, "All data has been synchronized!");
				if (!SettingsProvider.getBoolean(this, "key_pref_full_sync_performed", false)) {
					SettingsProvider.setBoolean(this, "key_pref_full_sync_performed", true);
					broadcastInitialSyncFinished();
				}
				mSynchronizedInCurrentSession = true;
				performPostSynchronization();
			}
		} else {
			closeConnection();
		}
	}
	
	/**
	 * Called after a successful server check; uploading logs first and then resetting the flags
	 * starts a new round of synchronization tracking.
	 */
	private void performPreSynchronization() {
		sendLogFiles();
		initializeSynchronizationState(this);
	}

	private void performPostSynchronization() {
	}
	
	/**
	 * Each non-empty log file is sent and deleted only when the response kod is 0, so a rejected
	 * file is kept and sent again later. Empty files are neither sent nor deleted, and a
	 * DaoException stops the loop for the remaining files.
	 */
	private void sendLogFiles() {
		try {
			for (File file : LogUtils.getAllLogFiles(getApplicationContext())) {
				byte[] content = FileUtils.readFileToBytes(file);

				if (content.length != 0) {
					ControlProto.File f = new ControlProto.File();
					f.content = content;
					f.name = file.getName();

					if (SerwerGtCommands.sendLogFile(this, f, SocketSingleton.getBackgroundSocket(this)).kod == 0) {
						file.delete();
					}
				}
			}

		} catch (DaoException e) {
			handleError(e);
		}
	}

	private void closeConnection() {
		// Acts only while the background socket is open, so repeated calls after a close do
		// nothing.
		if(SocketSingleton.isBackgroundSocketOpen()) {
			// Scheduled tasks are cancelled first so none is started again on the closed socket.
			XmagScheduler.cancelAllTasks(getApplicationContext());

			//send the logout message only when the user logged out
			if(SerwerGtConnection.getLogoutCause() == 1) {
				try {
					// A failed logout message is ignored so the socket is still closed and the
					// status broadcast.
					SerwerGtCommands.loginOrLogout(false, this, SocketSingleton.getBackgroundSocket(this));
				} catch (DaoException ignored) {
				}
			}

			SocketSingleton.closeBackgroundSocket();
			broadcastConnectionStatus(false);
			// Resetting the flags means the next connection starts a complete synchronization
			// round.
			initializeSynchronizationState(this);
		}
	}

	private void broadcastConnectionStatus(boolean connectionAlive) {
		// LocalBroadcastManager delivers only inside this app's process, to receivers filtering on
		// LOCAL_BROADCAST_FILTER, which read the server_gt_connection_status extra.
		Intent intent = new Intent(LOCAL_BROADCAST_FILTER)
				.putExtra("server_gt_connection_status", connectionAlive);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	private void broadcastInitialSyncFinished() {
		// Sent only from onHandleIntent on the first complete synchronization ever, with
		// initial_full_sync_finished set to true.
		Intent intent = new Intent(LOCAL_BROADCAST_FILTER)
				.putExtra("initial_full_sync_finished", true);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	private void broadcastException(String exceptionMessage) {
		Intent intent = new Intent(LOCAL_BROADCAST_FILTER)
				.putExtra("exception_message", exceptionMessage);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// mReceiver is set only on API 23 and later, so the check avoids unregistering a receiver
		// that was never registered.
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Called when a task from this app is removed from the recent tasks list; stopSelf then
		// ends the service, which leads to onDestroy and unregisters the idle receiver.
		System.out.println("onTaskRemoved called");
		super.onTaskRemoved(rootIntent);
		Log.d(TAG, "APLIKACJĘ USUNIĘTO Z LISTY.");
		//stop service
		this.stopSelf();
	}
}
