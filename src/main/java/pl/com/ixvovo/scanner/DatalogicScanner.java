/*
 * Wraps the Datalogic decode SDK as a Scanner. When the device reports a barcode scanner, the
 * constructor builds a read listener that forwards each decoded text to the current
 * BarcodeScannerListener, and the first instance in the process creates and configures the shared
 * BarcodeManager. startListener attaches that read listener to the manager and stopListener
 * detaches it, with a non-null mListener marking the attached state. enableBeep and
 * enableVibrations write decoder notification properties and report whether those properties were
 * available. On other devices mDecoder stays null, so each path that reaches it first checks
 * isScannerOn or mListener.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeException;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.configuration.DecodingNotification;
import com.datalogic.decode.configuration.DisplayNotification;
import com.datalogic.decode.configuration.Ean13;
import com.datalogic.decode.configuration.Formatting;
import com.datalogic.decode.configuration.GoodRead;
import com.datalogic.decode.configuration.KeyboardWedge;
import com.datalogic.decode.configuration.ToneNotificationMode;
import com.datalogic.device.ErrorManager;
import com.datalogic.device.info.BarcodeScannerType;
import com.datalogic.device.info.SYSTEM;

public class DatalogicScanner implements Scanner {

    private static final String TAG = DatalogicScanner.class.getSimpleName();

    protected Context mContext;

    /**
     * Decoder instance used to control Datalogic SDK's scanning.
     */
    protected static BarcodeManager mDecoder;

    /**
     * Listener for reacting to scan events.
     */
    protected BarcodeScannerListener mListener;

    /**
     * Null when isScannerOn was false at construction. The lambda reads mListener at delivery
     * time, so it forwards to whatever listener startListener installed.
     */
    protected ReadListener mDecoderListener;

    public DatalogicScanner(Context context) {
        mContext = context;
        if (isScannerOn()) {
            mDecoderListener = decodeResult -> {
                String str = decodeResult.getText();
                mListener.onReceiveBarcode(str);
            };
            // Only the first instance creates and configures the manager; later instances reuse
            // the static one and skip configuration entirely.
            if (mDecoder == null) {
                mDecoder = new BarcodeManager();
                configureBasicScannerSettings(mDecoder);
            }
        }
    }

    /**
     * Method for setting up basic scanner parameters that are the same throughout the entire
     * application's run.
     */
    private void configureBasicScannerSettings(BarcodeManager mDecoder) {
        final GoodRead gr = new GoodRead(mDecoder);
        final KeyboardWedge kw = new KeyboardWedge(mDecoder);
        final DisplayNotification dn = new DisplayNotification(mDecoder);
        final Formatting fm = new Formatting(mDecoder);
        final Ean13 ean = new Ean13(mDecoder);

        // None of these five properties is changed unless all of them exist, so a missing one
        // leaves the whole group untouched; the EAN-13 checksum below is checked separately and
        // can still apply.
        if (gr.goodReadEnable != null
                && kw.enable != null
                && dn.enable != null
                && fm.labelPrefix != null
                && fm.labelSuffix != null) {
            // Enable GoodRead's settings
            gr.goodReadEnable.set(true);
            // Disable keyboard wedge (otherwise we can not receive scanning results
            // in the decoder listener)
            kw.enable.set(false);
            // disable display notification
            dn.enable.set(false);
            // Empty prefix and suffix keep the text passed to the listener equal to the decoded
            // label alone.
            fm.labelPrefix.set("");
            fm.labelSuffix.set("");
            // Changed settings must be stored
            gr.store(mDecoder, false);
            // Each property group is stored on its own; only the EAN-13 group below is stored with
            // true as the second argument.
            kw.store(mDecoder, false);
            dn.store(mDecoder, false);
            fm.store(mDecoder, false);
        }
        if (ean.sendChecksum != null) {
            ean.sendChecksum.set(true);
            ean.store(mDecoder, true);
        }
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A second call while a listener is attached is ignored, and on devices without the
        // scanner nothing runs because mDecoder is null.
        if (mListener == null && isScannerOn()) {
            mListener = listener;
            // To be able to catch DecodeException
            ErrorManager.enableExceptions(true);
            try {
                mDecoder.addReadListener(mDecoderListener);
            } catch (final DecodeException e) {
                Log.e(TAG, "Error while trying to bind a listener to BarcodeManager", e);
                // Clearing mListener on failure leaves the object in the stopped state, so a later
                // startListener can retry.
                mListener = null;
                return;
            }
            KeyboardWedge kw = new KeyboardWedge(mDecoder);
            if (kw.enable != null) {
                kw.enable.set(true);
            }
        }
    }

    @Override
    public void stopListener() {
        // mListener is non-null only after a successful attach, which also keeps this path away
        // from a null mDecoder.
        if (mListener != null) {
            try {
                // Remove this event's listener from our Barcode Manager
                mDecoder.removeReadListener(mDecoderListener);
                // Cleared only after removal succeeds; if removal throws, the object stays
                // started, so startListener keeps ignoring calls and stopListener can be retried.
                mListener = null;
            } catch (final Exception e) {
                Log.e(TAG, "Error while trying to remove a listener from BarcodeManager", e);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are never consumed here, since scans arrive through the read listener.
        return false;
    }

    public static boolean isScannerOn() {
        boolean isDatalogicDevice = false;
        try {
            // Probing for the SDK class first means devices without the SDK end in
            // ClassNotFoundException and a false result, rather than reaching SYSTEM.
            Class.forName("com.datalogic.device.info.SYSTEM");
            // A null type and NONE both count as no scanner.
            if (SYSTEM.BARCODE_SCANNER_TYPE == null
                    || SYSTEM.BARCODE_SCANNER_TYPE == BarcodeScannerType.NONE) {
                isDatalogicDevice = false;
            } else {
                isDatalogicDevice = true;
            }
        } catch (final ClassNotFoundException e) {
            // Datalogic SDK is not installed on device
        }
        return isDatalogicDevice;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        if (!isScannerOn()) return false;

        final DecodingNotification dn = new DecodingNotification(mDecoder);
        if (dn.goodReadAudioMode != null
                && dn.goodReadDuration != null
                && dn.goodReadAudioVolume != null) {
            // The tone mode follows the flag, while duration 70 and volume 60 are written in both
            // cases.
            dn.goodReadAudioMode.set(enable ? ToneNotificationMode.BEEP : ToneNotificationMode.NONE);
            dn.goodReadDuration.set(70);
            dn.goodReadAudioVolume.set(60);
            // store the changes
            dn.store(mDecoder, false);
            return true;
        }
        // Reached when any of the three properties is missing; nothing is changed or stored then.
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        if (!isScannerOn()) return false;

        final GoodRead gr = new GoodRead(mDecoder);
        // Returns false without storing when the SDK exposes no vibrate property.
        if (gr.goodReadVibrateEnable != null) {
            gr.goodReadVibrateEnable.set(enable);
            gr.store(mDecoder, false);
            return true;
        }
        return false;
    }
}
