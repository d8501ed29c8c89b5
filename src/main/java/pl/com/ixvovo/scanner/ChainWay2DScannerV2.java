/*
 * Drives a 2D decoder obtained from BarcodeFactory. Scan key presses start and stop decoding, and
 * results arrive through mCallback, which forwards successful reads to the current listener. The
 * first listener across instances opens the decoder, counted by a static field, and the last
 * stopListener closes it. On Android 14 (API 34) and above, startListener does nothing.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeFactory;

import java.util.Set;

public class ChainWay2DScannerV2 implements Scanner {
    static final String CHAINWAY_MODEL_NAME1 = "C66";
    static final String HH_MODEL_NAME1 = "C4050";
    static final String HH_MODEL_NAME2 = "C4000";
    static final String HH_MODEL_NAME3 = "C4050-Q4";
    static final String HH_MODEL_NAME4 = "C6000";
    static final String HH_MODEL_NAME5 = "CWJ600";
    static final String MANUFACTURER_CHAINWAY = "CHAINWAY";
    static final String MANUFACTURER_HANDHELD = "handheld";
    static final String MANUFACTURER_WTK = "wtk";
    static final String WTK_MODEL_NAME1 = "C70";

    private BarcodeDecoder mDecoder;
    private BarcodeScannerListener mListener;
    private Context mAppContext;
    private Set<Integer> mScanKeys;
    protected boolean mScanKeyDownState;

    private static int sNumListeners;

    private Supplier<Set<Integer>> getScanKeys;

    public ChainWay2DScannerV2(Context appContext, Supplier<Set<Integer>> getScanKeys) {
        this.getScanKeys = getScanKeys;
        mScanKeys = getScanKeys.get();
        // The decoder is fetched once and kept for the instance's lifetime.
        mDecoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        mAppContext = appContext;
    }

    @Override
    public void startListener(@NonNull BarcodeScannerListener listener) {
        // On API 34 and above no listener is stored and the count never rises, so stopListener
        // also stays a no-op.
        if (mListener == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mScanKeys = getScanKeys.get();
            mListener = listener;
            // Only the start that moves the shared count from 0 to 1 opens the decoder, using the
            // stored context.
            if (sNumListeners++ == 0) {
                mDecoder.open(mAppContext);
            }
            if (mDecoder != null) {
                // Setting the callback on each start routes decoded results to this instance's
                // listener.
                mDecoder.setDecodeCallback(mCallback);
            }
        }
    }

    public static boolean isScannerOn() {
        // True on every device above Android 9 (API 28) whatever its maker; the model checks
        // matter only on older versions.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P || isHandheld() || isWtk() || isChainway();
    }

    private static boolean isHandheld() {
        // Exact, case-sensitive matches; C4050-Q4 is listed separately because it does not equal
        // C4050.
        return  (MANUFACTURER_HANDHELD.equals(Build.MANUFACTURER) && (HH_MODEL_NAME1.equals(Build.MODEL) ||
                HH_MODEL_NAME2.equals(Build.MODEL) || HH_MODEL_NAME3.equals(Build.MODEL) ||
                HH_MODEL_NAME4.equals(Build.MODEL) || HH_MODEL_NAME5.equals(Build.MODEL)));
    }

    private static boolean isWtk() {
        return MANUFACTURER_WTK.equals(Build.MANUFACTURER) && WTK_MODEL_NAME1.equals(Build.MODEL);
    }

    private static boolean isChainway() {
        return MANUFACTURER_CHAINWAY.equals(Build.MANUFACTURER) && CHAINWAY_MODEL_NAME1.equals(Build.MODEL);
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            // The count drops even when mDecoder is null; close runs only on the stop that reaches
            // zero.
            if (--sNumListeners == 0 && mDecoder != null)
                mDecoder.close();
        }
    }

    // Result code 1 means a successful decode
    private final BarcodeDecoder.DecodeCallback mCallback = entity -> {
        // Copied once so a stopListener that clears mListener between the check and the call
        // cannot null it out mid-use.
        BarcodeScannerListener listener = mListener;
        if (entity.getResultCode() == 1 && listener != null)
            listener.onReceiveBarcode(entity.getBarcodeData());
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mScanKeys.contains(event.getKeyCode())) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // Key repeats are consumed but start decoding only once per press.
                if (!mScanKeyDownState) {
                    mScanKeyDownState = true;
                    mDecoder.startScan();
                }
                return true;
            } else if (action == KeyEvent.ACTION_UP) {
                if (mScanKeyDownState) {
                    mScanKeyDownState = false;
                    mDecoder.stopScan();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false: beep and vibration are not configurable through this class.
     */
    @Override
    public boolean enableBeep(boolean enabled) { return false; }

    @Override
    public boolean enableVibrations(boolean enabled) { return false; }
}
