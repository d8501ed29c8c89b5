package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.view.OnlineSwitch;
import pl.zennonex.xmag.AppSession;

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
}
