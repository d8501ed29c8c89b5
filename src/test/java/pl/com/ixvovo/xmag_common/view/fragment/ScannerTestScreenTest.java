/*
 * Robolectric test of the scanner test page in the reader settings. It stores intent-reader
 * settings in the common settings, opens settings from the menu button and the reader header by
 * id, and clicks the scanner_test preference. It then broadcasts a code with the configured action
 * and extra key and checks the code, its length and the per-character breakdown shown on the page.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import pl.com.ixvovo.scanner.ScannerModel;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.XmagApp;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.view.activity.ActivitySettings;
import pl.zennonex.xmag.AppSession;

/** The scanner test in the reader settings shows what the chosen reader delivers. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTestScreenTest {
    /**
     * Closed by tearDown after the test.
     */
    private AppSession mSession;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** The one fragment the settings screen shows: they replace each other in place. */
    private static Fragment shown(ActivitySettings screen) {
        // Assumes the fragment list is not empty; with no fragment, get(0) throws.
        return screen.getFragmentManager().getFragments().get(0);
    }

    /** Settings, Reader, Scanner test; a code from the intent reader: the code, its length, its characters. */
    @Test
    public void showsTheCodeTheChosenReaderDelivers() throws Exception {
        mSession = AppSession.start();
        CommonSettingsProvider settings = ((XmagApp) mSession.menu().getApplication()).getCommonSettingsProvider();
        // Written before the settings screen opens, so the reader is the intent reader with this
        // action and this extra key.
        settings.setString("pref_barcode_reader", String.valueOf(ScannerModel.INTENT));
        settings.setString("intent_action_barcode", "com.example.scanner.DECODED");
        settings.setString("intent_extra_barcode_data", "code");
        // AppSession.button finds the menu button by its label text.
        AppSession.button(mSession.menu().getWindow().getDecorView(), mSession.menu().getString(R.string.settings)).performClick();
        ActivitySettings screen = mSession.next(mSession.menu());

        // The header is found by its id, not by position, so the header order does not matter; the
        // loop clicks every header with that id.
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) screen.getListAdapter().getItem(i);
            if (header.id == R.id.head_reader) {
                screen.onHeaderClick(header, i);
            }
        }
        AppSession.idle();
        PreferenceFragment readerPrefs = (PreferenceFragment) shown(screen);
        readerPrefs.onPreferenceTreeClick(readerPrefs.getPreferenceScreen(), readerPrefs.findPreference("scanner_test"));
        AppSession.idle();
        // The view is taken once; later updates to its text views are read from it.
        View test = shown(screen).getView();

        // The action and extra key match the stored settings; the tab makes the code contain a
        // character that does not print.
        screen.sendBroadcast(new Intent("com.example.scanner.DECODED").putExtra("code", "A1\t"));
        AppSession.idle();

        assertEquals("A1\t", ((TextView) test.findViewById(R.id.tv_barcode)).getText().toString());
        // A, 1 and the tab make three characters.
        assertEquals("3", ((TextView) test.findViewById(R.id.tv_barcode_length)).getText().toString());
        // Each character gets a line with its 1-based index, the character in quotes, and its code
        // as four hex digits; the tab shows as 0x0009.
        assertEquals("#1: \"A\" (0x0041)\n#2: \"1\" (0x0031)\n#3: \"\t\" (0x0009)\n",
                ((TextView) test.findViewById(R.id.tv_barcode_details)).getText().toString());
    }
}
