/*
 * Runs login and logout as static operations that share SocketSingleton's connection status. A
 * login moves the status to DURING_CONNECTING, builds a BaseServerApi with a ServerApiListener and
 * runs TaskLoginLogout. Its callback either stores the API as the current connection, shows
 * dialogs and marks CONNECTED, or marks DISCONNECTED and reports the error. Logout moves to
 * DURING_DISCONNECTING and, for some request codes, runs the same task before marking
 * DISCONNECTED. The database and executor hooks given to the task are fixed static adapters.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.LoginCallback;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskLoginLogout;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogArticleSendResult;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPartnerSendResult;

/**
 * Klasa obsługująca połączenie z serwerem. Obsługuje logowanie i wylogowanie.
 */

public class SerwerGtConnection {

	/**
	 * Every login and logout task started here is submitted to this one single-thread executor, so
	 * they run one after another in submit order.
	 */
	public static Executor sExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Adapter through which TaskLoginLogout opens the database at a given path via DbHelper and
	 * gets the current helper from DbHelperSingleton.
	 */
	private static TaskLoginLogout.DbAccess mDbAccess = new TaskLoginLogout.DbAccess() {
		@Override
		public void openDb(String dbPath, Context context) {
			DbHelper.openInstance(dbPath, context);
		}

		@Override
		public SQLiteOpenHelper getDb() {
			return DbHelperSingleton.getInstance();
		}
	};

	private static final TaskLoginLogout.TaskExecutorAccess mTaskExecutorAccess =
			context -> SyncManager.getInstance(context).getBackgroundTaskExecutor();

	public static void requestLogin(final Activity context, int requestCode, final ControlProto.Login login,
	                                final LoginCallback callback, final CommonSettingsProvider commonSettingsProvider) {
		ConnectionStatus connectionStatus = SocketSingleton.getConnectionStatus();
		// No new login starts while a connection is being made or already exists, so repeated
		// calls do not start a second task.
		if (connectionStatus != ConnectionStatus.DURING_CONNECTING && connectionStatus != ConnectionStatus.CONNECTED) {
			// If SocketSingleton refuses the move to DURING_CONNECTING, the login request ends
			// here.
			if (!SocketSingleton.setNetworkingStatus(ConnectionStatus.DURING_CONNECTING, context, requestCode,
					"LogujTylko", false)) {
				return;
			}

			SyncManager.getInstance(context).getBackgroundTaskExecutor().initializeSynchronizationState();

			// Request codes 10 and 9 are silent: no conflict or warning dialogs, and an error is
			// shown as a toast instead of going to the callback.
			final boolean silent = requestCode == 10 || requestCode == 9;
			if (login != null) {
				final BaseServerApi serwerGtBaseCommands = BaseServerApi.getInstance(context,
						login, new ServerApiListener(context, commonSettingsProvider));
				serwerGtBaseCommands.setLogin(login);
				new TaskLoginLogout(silent, context, (loggedIn, articlesConflict, articles, partnersConflict,
				                                      partners, warning, error, sync) -> {
					if (loggedIn) {
						// Only a successful login stores this API as the current connection, which
						// the login without explicit data and the logout later read through
						// getApi.
						SocketSingleton.setConnection(serwerGtBaseCommands);
						if (!articles.isEmpty() && callback != null)
							callback.onArticlesModifiedByServer(articles);
						if (!partners.isEmpty() && callback != null)
							callback.onPartnersModifiedByServer(partners);
						if (!silent && articlesConflict)
							DialogOk.show(context, R.string.warning, R.string.offline_articles_conflict,
									(dialog, which) -> {
										new DialogArticleSendResult(context, articles).show();
									});
						if (!silent && partnersConflict)
							DialogOk.show(context, R.string.warning, R.string.offline_partners_conflict,
									(dialog, which) -> {
										new DialogPartnerSendResult(context, partners).show();
									});
						if (!silent && !warning.isEmpty())
							DialogOk.show(context, context.getString(R.string.warning), warning, null);

						Utilities.showBatteryOptimizationDialog(context, commonSettingsProvider);

						// The status becomes CONNECTED before synchronization is triggered, so the
						// connected flag passed to triggerSynchronization is read after the
						// change.
						SocketSingleton.setNetworkingStatus(ConnectionStatus.CONNECTED, context, requestCode, "LogujTylko",
								true);

						// sprawdz synchronizacje, w razie czego wyzwol ja
						SyncManager.getInstance(context).triggerSynchronization(
								context.getApplicationContext(), SocketSingleton.isConnected(), SynchronizationWorker.class);
					} else if (!error.isEmpty()) {
						// A failed login that reports an error resets the status to DISCONNECTED.
						// A non-silent failure goes to the callback, or to an error dialog when
						// there is no callback.
						SocketSingleton.setNetworkingStatus(ConnectionStatus.DISCONNECTED, context, requestCode,
								"LogujTylko", false);
						if (silent) {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						} else {
							if (callback != null) {
								callback.onLoginFailed(error);
							} else {
								DialogOk.show(context, context.getString(R.string.error), error, null);
							}
						}
					}
				}, true, serwerGtBaseCommands, mDbAccess, mTaskExecutorAccess).executeOnExecutor(sExecutor);
			}
		}
	}

	/**
	 * Loguje automatycznie użytkownika na serwer danymi bieżącego połączenia
	 *
	 * @param context  context
	 */
	public static void requestLogin(final Activity context, int requestCode, final LoginCallback callback,
	                                final CommonSettingsProvider commonSettingsProvider) {
		// Reuses the login data of the stored connection; without a stored connection nothing
		// happens.
		if (SocketSingleton.hasConnection()) {
			final BaseServerApi serwerGtBaseCommands = getApi();
			requestLogin(context, requestCode, serwerGtBaseCommands.getLogin(), callback, commonSettingsProvider);
		}
	}

	/**
	 * Wysyła żądanie wylogowania
	 */
	public static void requestLogout(Activity context, int requestCode) {
		ConnectionStatus connectionStatus = SocketSingleton.getConnectionStatus();
		// Logout is ignored when offline, already disconnected or already disconnecting.
		if (connectionStatus == ConnectionStatus.OFFLINE_MODE || connectionStatus == ConnectionStatus.DISCONNECTED
				|| connectionStatus == ConnectionStatus.DURING_DISCONNECTING)
			return;

		if (!SocketSingleton.setNetworkingStatus(ConnectionStatus.DURING_DISCONNECTING, context, 2,
				"Wyloguj", false))
			return;

		boolean silent = false;
		// Only request codes 1 and 9 run the logout task, and 9 runs it silently. Any other code
		// marks the status DISCONNECTED right away without running the task.
		if (requestCode == 1 || requestCode == 9) {
			silent = requestCode == 9;
			BaseServerApi serwerGtBaseCommands = getApi();
			// The task's reported values are not used; whatever it reports, its callback sets the
			// status to DISCONNECTED.
			new TaskLoginLogout(silent, context, (logged, existsArticlesToSend,
			                                      commandQueueToSend, existsPartnersToSend, offlinePartners,
			                                      warning, error, sync) ->
					SocketSingleton.setNetworkingStatus(ConnectionStatus.DISCONNECTED, context, 1,
							"Wyloguj", true), false, serwerGtBaseCommands, mDbAccess, mTaskExecutorAccess)
					.executeOnExecutor(sExecutor);
		} else {
			SocketSingleton.setNetworkingStatus(ConnectionStatus.DISCONNECTED, context, 2, "Wyloguj", true);
		}
	}

	/**
	 * Returns the API stored through setConnection after the last successful login.
	 */
	private static BaseServerApi getApi() {
		return SocketSingleton.getConnection();
	}

}
