/*
 * Wraps the Datalogic BarcodeManager, which is kept in a static field and shared by all instances.
 * The first instance built on a device with a scanner creates the manager and stores settings:
 * good-read notification on, keyboard wedge and display notification off, empty label prefix and
 * suffix, and the EAN-13 checksum sent. Each instance owns a ReadListener that forwards decoded
 * text as BarcodeInfo to its current BarcodeScannerListener. startListener adds that read listener
 * to the manager and stopListener removes it. Beep and vibration are changed by building a
 * configuration object over the manager, setting fields and storing it.
 */
package pl.zennonex.xmag.scanner;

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

import pl.zennonex.xmag.BarcodeInfo;

class DatalogicScanner implements Scanner {
    private static final String TAG = DatalogicScanner.class.getSimpleName();

    /**
     * Created by the first constructor that finds a scanner and not replaced afterwards; it stays
     * null on devices without one.
     */
    protected static BarcodeManager mDecoder;

    protected Context mContext;

    protected BarcodeScannerListener mListener;
    protected ReadListener mDecoderListener;

    public DatalogicScanner(Context context) {
        mContext = context;

        // Without a scanner, mDecoderListener and mDecoder stay unset; the methods that use them
        // first check isScannerOn or a listener that can only be set when it is true.
        if (isScannerOn()) {
            // Setup Datalogic decoder listener.
            ReadListener decoderListener = decodeResult -> {
                // mListener is read at call time; it is non-null while this read listener is
                // added, since startListener sets it before adding and stopListener clears it
                // after removing.
                String code = decodeResult.getText();
                mListener.onReceiveBarcode(new BarcodeInfo(code, mContext));
            };

            mDecoderListener = decoderListener;

            // Create the shared BarcodeManager once and configure it.
            if (null == mDecoder) {
                // Initialize Barcode Manager.
                mDecoder = new BarcodeManager();

                // Create a class that will handle all the extra settings
                GoodRead gr = new GoodRead(mDecoder);
                KeyboardWedge kw = new KeyboardWedge(mDecoder);
                DisplayNotification dn = new DisplayNotification(mDecoder);
                Formatting ft = new Formatting(mDecoder);
                Ean13 ean = new Ean13(mDecoder);

                // Apply the fields on the class
                if ((null != gr.goodReadEnable) &&
                        (null != kw.enable) &&
                        (null != dn.enable) &&
                        (null != ft.labelPrefix) &&
                        (null != ft.labelSuffix)) {
                    gr.goodReadEnable.set(true);
                    kw.enable.set(false);
                    dn.enable.set(false);
                    ft.labelPrefix.set("");
                    ft.labelSuffix.set("");

                    gr.store(mDecoder, false);
                    kw.store(mDecoder, false);
                    dn.store(mDecoder, false);
                    ft.store(mDecoder, false);
                }

                // Checked on its own so EAN-13 checksum transmission is set even when the general
                // fields are missing.
                if (null != ean.sendChecksum) {
                    ean.sendChecksum.set(true);
                    ean.store(mDecoder, true);
                }
            }
        }

    }

    public void startListener(BarcodeScannerListener listener) {
        // Ignored when already listening or when no scanner exists, so each start adds the read
        // listener at most once.
        if ((mListener == null) && isScannerOn()) {
            mListener = listener;

            // Makes SDK failures surface as exceptions, so a failed addReadListener lands in the
            // catch below.
            ErrorManager.enableExceptions(true);

            try {
                mDecoder.addReadListener(mDecoderListener);
            } catch (DecodeException e) {
                Log.e(TAG, "Error while trying to bind a listener to BarcodeManager", e);
                // Clearing the listener lets a later startListener try again.
                mListener = null;
                return;
            }
            KeyboardWedge kw = new KeyboardWedge(mDecoder);
            if (null != kw.enable) {
                kw.enable.set(true);
            }
        }
    }

    public void stopListener() {
        if (mListener != null) {
            try {
                mDecoder.removeReadListener(mDecoderListener);
                // Cleared only after a successful removal; if removal throws, the listener stays
                // set and a later stopListener retries.
                mListener = null;
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to remove a listener from BarcodeManager", e);
            }
        }
    }

    public static boolean isScannerOn() {
        try {
            // Loading the class first makes devices without the Datalogic SDK return false here
            // instead of failing when SYSTEM is touched below.
            Class.forName("com.datalogic.device.info.SYSTEM");
        } catch (ClassNotFoundException exception) {
            // the required class is not here
            return false;
        }
        return (SYSTEM.BARCODE_SCANNER_TYPE != null) && (SYSTEM.BARCODE_SCANNER_TYPE != BarcodeScannerType.NONE);
    }

    public boolean enableBeep(boolean enabled) {
        if (!isScannerOn())
            return false;
        DecodingNotification dn = new DecodingNotification(mDecoder);
        // Returns false with no change if any of the three fields is missing; otherwise it sets
        // the tone mode plus a fixed duration of 70 and volume of 60.
        if ((null != dn.goodReadAudioMode) &&
                (null != dn.goodReadDuration) &&
                (null != dn.goodReadAudioVolume)) {
            dn.goodReadAudioMode.set(enabled ? ToneNotificationMode.BEEP : ToneNotificationMode.NONE);
            dn.goodReadDuration.set(70);
            dn.goodReadAudioVolume.set(60);
            dn.store(mDecoder, false);
            return true;
        }
        return false;
    }

    public boolean enableVibrations(boolean enabled) {
        if (!isScannerOn())
            return false;
        GoodRead gr = new GoodRead(mDecoder);
        // Returns false when the device exposes no good-read vibration field.
        if (null != gr.goodReadVibrateEnable) {
            gr.goodReadVibrateEnable.set(enabled);
            gr.store(mDecoder, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
