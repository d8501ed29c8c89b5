package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.OnlineSwitch;
import pl.zennonex.xmag.AppSession;
import pl.zennonex.xmag.StartProgram;

/** Connect to the server, choose the company, log in and out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private AppSession mSession;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** A new user: start, the server's address, the company and user, then the company's data on the phone. */
    @Test
    public void newUserLogsInAndGetsTheCompanysData() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");

        SQLiteDatabase db = DbHelperSingleton.getInstance().getReadableDatabase();
        assertEquals(mSession.server().store().getArticles().size(), DatabaseUtils.queryNumEntries(db, "towary"));
        assertTrue(DatabaseUtils.queryNumEntries(db, "kontrahenci") > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, "magazyny") > 0);
        ActivityMenuMain menu = mSession.menu();
        assertTrue(((OnlineSwitch) menu.findViewById(R.id.SW_ServerConnection)).isChecked());
        String status = ((TextView) menu.findViewById(R.id.TV_StatusInfo)).getText().toString();
        assertTrue(status, status.contains("admin"));
    }

    /** The server refuses a wrong password: no connection, and the login dialog says why. */
    @Test
    public void wrongPasswordKeepsTheLoginDialog() throws Exception {
        mSession = AppSession.start();
        AlertDialog dialog = mSession.submitLogin("DEMO", "admin", "zle");

        assertEquals(ConnectionStatus.DISCONNECTED, SocketSingleton.getConnectionStatus());
        assertTrue(dialog.isShowing());
        TextView error = dialog.findViewById(R.id.tvError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(error.getText().toString().isEmpty());
    }

    /** The online switch logs out, and a second tap logs in again with the same login. */
    @Test
    public void onlineSwitchLogsOutAndInAgain() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        OnlineSwitch online = mSession.menu().findViewById(R.id.SW_ServerConnection);

        online.performClick();
        AppSession.idleUntil(() -> SocketSingleton.getConnectionStatus() == ConnectionStatus.DISCONNECTED);
        assertFalse(online.isChecked());

        online.performClick();
        AppSession.idleUntil(() -> SocketSingleton.getConnectionStatus() == ConnectionStatus.CONNECTED);
        AppSession.idle();
        assertTrue(online.isChecked());
    }

    /** After one online login, the company can be worked in offline with its local users. */
    @Test
    public void offlineLoginIntoASynchronizedCompany() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        mSession.menu().onBackPressed();
        AppSession.idleUntil(() -> mSession.menu().isFinishing());

        // the next start goes straight to the login dialog; back leads to the offline choice
        Activity menu = StartProgram.start();
        AppSession.idleUntil(() -> AppSession.dialogWith(R.id.spEntity) != null);
        AppSession.dialogWith(R.id.spEntity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSession.idle();
        AppSession.dialogWith(R.id.etHost).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSession.idle();
        AlertDialog offline = AppSession.dialogWith(R.id.spEntity);
        AppSession.fillLogin(offline, "DEMO", "admin", "admin");
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();

        // offline: the program holds a connection's login data but is not connected
        assertFalse(((TextView) offline.findViewById(R.id.tvError)).getText().toString(), offline.isShowing());
        assertTrue(SocketSingleton.hasConnection());
        assertEquals(ConnectionStatus.DISCONNECTED, SocketSingleton.getConnectionStatus());
        String status = ((TextView) menu.findViewById(R.id.TV_StatusInfo)).getText().toString();
        assertTrue(status, status.contains("admin"));
    }

    /** No server at the address given: the connection dialog stays and tells why. */
    @Test
    public void unreachableServerKeepsTheConnectionDialog() throws Exception {
        StartProgram.start();
        AlertDialog dialog = AppSession.dialogWith(R.id.etHost);
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ((TextView) dialog.findViewById(R.id.etHost)).setText("127.0.0.1");
        ((TextView) dialog.findViewById(R.id.etPort)).setText(String.valueOf(closedPort));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TextView error = dialog.findViewById(R.id.tvError);
        AppSession.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        assertFalse(error.getText().toString().isEmpty());
        assertEquals(null, AppSession.dialogWith(R.id.spEntity));
    }
}
