package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.XmagApp;
import pl.zennonex.xmag.StartProgram;

/** The start of the program: the server connection dialog's offline choice and the restart after process death. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    /** A new user starts the program: XmagApp, the main menu, and over it the server connection dialog. */
    @Test
    public void programStartsToTheServerConnectionDialog() throws Exception {
        Activity menu = StartProgram.start();

        assertTrue(menu.getApplication() instanceof XmagApp);
        assertEquals(ActivityMenuMain.class, menu.getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(R.id.etHost)).getText().toString());
        assertEquals(menu.getString(R.string.offline_mode), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** Before any entity was synchronized, offline mode keeps the connection dialog and tells why. */
    @Test
    public void offlineModeWithoutLocalEntitiesStaysInTheConnectionDialog() throws Exception {
        Activity menu = StartProgram.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        TextView error = dialog.findViewById(R.id.tvError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(menu.getString(R.string.no_entities_to_work_in_offline_mode), error.getText().toString());
    }

    /** A screen that Android restores in a new process starts the program again from the launcher. */
    @Test
    public void screenRestoredAfterProcessDeathRestartsFromTheLauncher() throws Exception {
        StartProgram.app();
        XmagApp.sAppWasKilled = true;

        Activity screen = Robolectric.buildActivity(ActivityMenuMagazyn.class).create().get();

        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMenuMain.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
