/*
 * Drives the whole app through AppSession and its server to test version checks and start-up
 * housekeeping. The cases are an offered newer installer saved to Downloads with a notification,
 * and a protocol the server rejects, which leads to a download and an install intent. The others
 * are no action when the offered version equals the app's, the move of an old single xmag.db into
 * a company database, and crash logs sent at login. Each test starts its own session, and tearDown
 * closes it. Most checks wait with AppSession.idleUntil because the work runs in the background.
 */
package pl.com.ixvovo.xmag_common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.service.TaskId;
import pl.com.ixvovo.xmag_common.service.TaskInfo;
import pl.zennonex.xmag.AppSession;

/** A newer version offered by the server, or asked for by it (too old a protocol), the move of an old single database at start, crash logs sent at login. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    /**
     * Application context shared by the tests for settings, files, databases and the notification
     * service.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private AppSession mSession;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /**
     * Every notification posted through the application's NotificationManager, read from its
     * Robolectric shadow.
     */
    private List<android.app.Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The app is 2.4.12, the server offers 2.4.13: after login its installer is saved and a notification offers it. */
    @Test
    public void newerVersionIsSavedAndOffered() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");

        // The version check runs in the background after login, so the test waits for the first
        // notification instead of asserting at once.
        AppSession.idleUntil(() -> !notifications().isEmpty());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xmag_v2.4.13.apk");
        // The file in the public Downloads directory must hold exactly the bytes the server sent,
        // and its name must be kept in the settings.
        assertEquals("stand-in installer of xmag 2.4.13\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals("xmag_v2.4.13.apk", new CommonSettingsProvider(mApp).getInstallerFileName());
        // The notification's PendingIntent wraps an install intent that points at the file through
        // the app's content provider.
        Intent install = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://pl.zennonex.xmag.provider/downloads/xmag_v2.4.13.apk", install.getData().toString());
    }

    /** The server refuses the app's protocol as too old (19) at the company fetch: the user downloads its installer and runs it. */
    @Test
    public void tooOldProtocolDownloadsAndRunsTheInstaller() throws Exception {
        // Connects to a server whose store holds the protokol|21 entry; no login follows.
        mSession = AppSession.connect("protokol|21");

        // The dialog text is the protocol error, a space, then the download question; OK starts
        // the download.
        shownDialog(mApp.getString(R.string.sgt_err_19_too_old_communication_protocol) + " "
                + mApp.getString(R.string.ask_start_installer_download)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog run = shownDialog(mApp.getString(R.string.ask_run_installer));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xmag_v2.4.13.apk");
        assertEquals("stand-in installer of xmag 2.4.13\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Intents started earlier are cleared so that getNextStartedActivity below returns the
        // installer's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the start's permission requests
        run.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This path opens the installer with ACTION_VIEW rather than the ACTION_INSTALL_PACKAGE of
        // the notification, on the same provider URI.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://pl.zennonex.xmag.provider/downloads/xmag_v2.4.13.apk", install.getData().toString());
    }

    /** Waits for a shown dialog with the given message. */
    private static AlertDialog shownDialog(String message) {
        // A one-element array lets the lambda hand out the dialog it finds.
        AlertDialog[] found = new AlertDialog[1];
        AppSession.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(android.R.id.message);
                // contentEquals compares the string with the TextView's CharSequence; hidden
                // dialogs and dialogs without a message view are skipped, and the last match wins.
                if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The server offers the app's own version: the check runs and downloads nothing. */
    @Test
    public void upToDateAppDownloadsNothing() throws Exception {
        mSession = AppSession.start();
        // The server now offers the app's own version, so there is nothing to download.
        mSession.server().store().change("wersja|2.4.12|23");
        long loggedIn = System.currentTimeMillis();
        mSession.login("DEMO", "admin", "admin");

        TaskInfo check = SyncManager.getInstance(mApp).getBackgroundTaskExecutor().getTask(TaskId.CHECK_VERSIONS);
        // Once the check has run, its next planned time lies after the pre-login mark; only then
        // do the empty installer name and the lack of notifications prove anything.
        AppSession.idleUntil(() -> check.mPlannedExecutionTime > loggedIn);
        assertEquals("", new CommonSettingsProvider(mApp).getInstallerFileName());
        assertTrue(notifications().isEmpty());
    }

    /** An older version's single database (xmag.db) and its settings become the company's own at start. */
    @Test
    public void oldSingleDatabaseIsMovedToItsCompany() throws Exception {
        // The old-format database is written and closed before the app starts, so the start-up
        // move finds it on disk.
        DbHelper old = new DbHelper("xmag.db", mApp);
        old.getWritableDatabase().execSQL("INSERT INTO towary (tow_id, tow_symbol, tow_nazwa, tow_vat_id, tow_grupa_id, tow_jm_podst)"
                + " VALUES (999, 'STARY', 'Towar sprzed aktualizacji', 1, 1, 'szt')");
        old.close();
        // The old settings give the company, a finished full sync and the default user, and the
        // move turns them into the company's Podmiot entry.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("pref_sgt_podmiot", "DEMO")
                .putBoolean("key_pref_full_sync_performed", true).putString("pref_sgt_username", "admin").commit();

        mSession = AppSession.start();

        // After the move xmag.db is gone and e_DEMO.db exists; row 999, checked at the end, shows
        // that the data went with it.
        assertFalse(mApp.getDatabasePath("xmag.db").exists());
        assertTrue(mApp.getDatabasePath("e_DEMO.db").exists());
        SQLiteDatabase common = CommonDbHelper.getInstance(mApp).getReadableDatabase();
        Podmiot demo = new EntitiesDao(common).get("DEMO");
        assertEquals("e_DEMO.db", demo.getDbName());
        assertEquals("admin", demo.getDefaultUser());
        assertTrue(demo.isDataSynchronized());
        // Makes the company database the current one so that DbHelperSingleton reads from it.
        DbHelper.openInstance(demo.getDbName(), mApp);
        assertEquals(1, DatabaseUtils.queryNumEntries(DbHelperSingleton.getInstance().getReadableDatabase(), "towary", "tow_id=999"));
    }

    /** A crash writes a log; the next login sends it to the server (CzytajLog) and deletes it. */
    @Test
    public void crashLogIsSentAtTheNextLogin() throws Exception {
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // The finally block restores the previous handler so later tests keep their normal crash
        // handling.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { }); // the system's, which would end the process
        try {
            mSession = AppSession.start();
            // the login dialog has its users: no order is under way when the crash closes the connection
            Spinner users = AppSession.dialogWith(R.id.spUser).findViewById(R.id.spUser);
            AppSession.idleUntil(() -> users.getCount() > 0);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash of the test");
            });
            crashing.start();
            // join returns only after the thread has died, and the uncaught-exception handling
            // runs on that thread first, so the log exists before the count is read.
            crashing.join();
            assertEquals(1, LogUtils.getLogFilesCount(mApp));

            mSession.login("DEMO", "admin", "admin");
            List<ControlProto.File> logs = mSession.server().store().getLogs();
            assertEquals(1, logs.size());
            assertTrue(logs.get(0).getContent().toStringUtf8().contains("crash of the test"));
            // The log file is deleted once sent, so the next login does not send it again.
            assertEquals(0, LogUtils.getLogFilesCount(mApp));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }
}
