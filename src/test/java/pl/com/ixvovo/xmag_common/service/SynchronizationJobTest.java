package pl.com.ixvovo.xmag_common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.zennonex.xmag.AppSession;
import stubserver.StubStore;

/** Background synchronization while logged in: the worker that the login and every screen's resume start. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationJobTest {
    private AppSession mSession;
    private SyncManager mSync;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    private void logIn() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        mSync = SyncManager.getInstance(mSession.menu());
        AppSession.idleUntil(mSync::isWorking);
    }

    /** A new article and a new price on the server reach the phone's database through the running worker. */
    @Test
    public void changesOnTheServerArriveThroughTheWorker() throws Exception {
        logIn();
        StubStore store = mSession.server().store();
        store.change("towar|1|5901234560078|Kubek ceramiczny biały|KUB-01|szt|1|1|1|13.50|10.00|9.00|PL|Gerlach||");
        store.change("towar|31|5901234562171|Dzbanek 1 l|DZB-1|szt|1|1|1|39.00|31.00|29.00|PL|Domex||");
        // the articles' turn, two minutes after the login's synchronization, comes now
        mSync.getBackgroundTaskExecutor().prioritizeTask(TaskId.SYNC_TOWARY);

        SQLiteDatabase db = DbHelperSingleton.getInstance().getReadableDatabase();
        AppSession.idleUntil(() -> DatabaseUtils.queryNumEntries(db, "towary", "tow_id=31") == 1);
        assertEquals("DZB-1", DatabaseUtils.stringForQuery(db, "SELECT tow_symbol FROM towary WHERE tow_id=31", null));
        assertEquals("13.5", DatabaseUtils.stringForQuery(db, "SELECT cen_cena1 FROM ceny WHERE cen_towar_id=1", null));
    }

    /** The server goes away: the worker's connection check fails, the program goes offline and the run ends. */
    @Test
    public void lostConnectionEndsTheRun() throws Exception {
        logIn();
        mSession.server().stop();
        // Wi-Fi turned off: the worker checks the connection first
        mSession.menu().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

        AppSession.idleUntil(() -> !mSync.isWorking() && SocketSingleton.getConnectionStatus() == ConnectionStatus.DISCONNECTED);
    }

    /** A user who keeps touching a screen stays logged in past the timeout. */
    @Test
    public void userWhoKeepsTappingStaysLoggedIn() throws Exception {
        logIn();
        new CommonSettingsProvider(mSession.menu()).setString("user_interaction_timeout", "2");

        // the worker checks every 3 seconds: two checks pass while the user taps each half second
        for (long end = System.currentTimeMillis() + 7000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
            mSession.menu().dispatchTouchEvent(touch);
            touch.setAction(MotionEvent.ACTION_CANCEL);
            mSession.menu().dispatchTouchEvent(touch);
            AppSession.idle();
        }

        assertTrue(mSync.isWorking());
        assertEquals(ConnectionStatus.CONNECTED, SocketSingleton.getConnectionStatus());
    }

    /** A user idle past the timeout setting is logged out by the worker, which then ends. */
    @Test
    public void idleUserIsLoggedOut() throws Exception {
        logIn();
        new CommonSettingsProvider(mSession.menu()).setString("user_interaction_timeout", "1");
        AbsSynchronizationWorker.sLastUserInteractionTimestamp = 0;

        AppSession.idleUntil(() -> !mSync.isWorking() && SocketSingleton.getConnectionStatus() == ConnectionStatus.DISCONNECTED);
    }
}
