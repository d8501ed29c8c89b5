/*
 * Checks that ScannerFactory turns the pref_barcode_reader setting into the matching Scanner
 * class, and that each reader passes codes to a BarcodeScannerListener only between startListener
 * and stopListener. Each test writes the setting through the shared CommonSettingsProvider and
 * builds the reader with chooseReader. The listener collects delivered codes in mReceived, and
 * each test compares that whole list at the end. The Datalogic and ChainWay cases feed codes
 * through the device libraries' simulateScan calls, and the intent case sends broadcasts on the
 * Robolectric main looper. A setting that is no number falls back to the EmptyScanner singleton.
 */
package pl.com.ixvovo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.device.info.BarcodeScannerType;
import com.datalogic.device.info.SYSTEM;
import com.rscja.deviceapi.Barcode1D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.ScannerFactory;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;

/** The reader chosen in the settings hands a scanned code to the screen's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the readers need no start of the program
public class ScannerJobTest {

    /**
     * A Robolectric activity built before the fields below, because their initialisers run in
     * order and settings() needs this context.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CommonSettingsProvider mSettings = settings();
    /**
     * Codes in the order the listener got them; a late or extra delivery makes the final list
     * comparison fail.
     */
    private final List<String> mReceived = new ArrayList<>();

    /**
     * Answers false to the sound and vibration queries, so onReceiveBarcode is the only callback
     * that records anything.
     */
    private final BarcodeScannerListener mListener = new BarcodeScannerListener() {
        @Override
        public void onReceiveBarcode(String barcode) { mReceived.add(barcode); }

        @Override
        public boolean isSoundEnabled() { return false; }

        @Override
        public boolean isVibrationEnabled() { return false; }
    };

    /** The device's ANDROID_ID names a new terminal; Robolectric has none, so a name is set first. */
    private CommonSettingsProvider settings() {
        mActivity.getSharedPreferences(CommonSettingsProvider.S_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(CommonSettingsProvider.C_PREF_TERMINAL_NAME, "test terminal").commit();
        return new CommonSettingsProvider(mActivity);
    }

    private Scanner chooseReader(String prefBarcodeReader) {
        // The factory reads this string as the number of a ScannerModel, so the tests pass
        // String.valueOf of the constant.
        mSettings.setString("pref_barcode_reader", prefBarcodeReader);
        return new ScannerFactory(mSettings).getScanner(mActivity);
    }

    @Test
    public void datalogicReaderDeliversTheDecodedCode() {
        // A static device value set for this test only; the finally block restores NONE so it does
        // not carry over into other tests.
        SYSTEM.BARCODE_SCANNER_TYPE = BarcodeScannerType.IMAGER;
        try {
            Scanner scanner = chooseReader(String.valueOf(ScannerModel.DATALOGIC));
            assertEquals(DatalogicScanner.class, scanner.getClass());
            scanner.startListener(mListener);
            BarcodeManager.simulateScan("5901234123457");
            scanner.stopListener();
            // Sent after stopListener, so it must not reach mReceived; the assertion expects only
            // the first code.
            BarcodeManager.simulateScan("0000000000000");
        } finally {
            SYSTEM.BARCODE_SCANNER_TYPE = BarcodeScannerType.NONE;
        }
        assertEquals(List.of("5901234123457"), mReceived);
    }

    @Test
    public void customIntentReaderTakesTheCodeFromTheConfiguredBroadcast() {
        // The action and extra name of the intent reader are settings; the broadcasts below use
        // the same two strings.
        mSettings.setString("intent_action_barcode", "com.example.scanner.DECODED");
        mSettings.setString("intent_extra_barcode_data", "code");
        Scanner scanner = chooseReader(String.valueOf(ScannerModel.INTENT));
        assertEquals(CustomIntentScanner.class, scanner.getClass());
        scanner.startListener(mListener);

        mActivity.sendBroadcast(new Intent("com.example.scanner.DECODED").putExtra("code", "KUB-01"));
        // Same action without the configured extra: the reader must ignore it, so one code is
        // expected, not two.
        mActivity.sendBroadcast(new Intent("com.example.scanner.DECODED").putExtra("other", "X"));
        // Broadcasts are delivered on the main looper, so it is run before stopListener; without
        // this step nothing would have arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
        scanner.stopListener();

        assertEquals(List.of("KUB-01"), mReceived);
    }

    /** A ChainWay 1D code that arrives after the screen has stopped listening is dropped. */
    @Test
    public void chainWay1DCodeArrivingAfterStopIsDropped() throws Exception {
        Scanner scanner = chooseReader(String.valueOf(ScannerModel.CHAINWAY_1D));
        assertEquals(ChainWay1DScanner.class, scanner.getClass());
        scanner.startListener(mListener);
        // Runs whatever startListener posted to the main looper before the key event is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The reader must consume this key-down event before the scan is fed through Barcode1D.
        assertTrue(scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 139)));

        Barcode1D.simulateScan("5901234123457");
        // The decoded code comes back on another thread and is posted to the main looper; this
        // loop waits up to 5 seconds until the looper has work queued, so the code is pending when
        // the stop comes.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Stopping with the code still queued and then running the looper checks that the late
        // code is dropped and mReceived stays empty.
        scanner.stopListener();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), mReceived);
    }

    @Test
    public void settingThatIsNoNumberGivesTheEmptyScanner() {
        // A non-numeric setting returns the shared EmptyScanner instance itself, as assertSame
        // requires, not a new object.
        assertSame(EmptyScanner.getInstance(), chooseReader("datalogic"));
    }
}
