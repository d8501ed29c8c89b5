/*
 * Drives a camera-based 2D barcode decoder on a set of Chainway devices and passes decoded text to
 * one listener per instance. Static state is shared by all instances. A listener count makes the
 * first startListener open the decoder through the AsyncTask from newInitTask and the last
 * stopListener close it, and the stored init result gates every scan. When the scanner is not
 * fixed, dispatchKeyEvent turns a scan key press into startScan2d and its release into stopScan2d.
 * Results come back through the decoder callback, which stops the scan and hands the text to the
 * listener with optional sound and vibration.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zebra.adc.decoder.Barcode2DWithSoft;

public class ChainWay2DScanner implements Scanner {

    protected static final int SCAN_BUTTON_CODE = 139;            //Button keycode
    protected static final int GUN_SCAN_BUTTON_CODE = 280;            //Button keycode

    static final String HH_MODEL_NAME1 = "C4050";                // model of Chainway HH devices
    static final String HH_MODEL_NAME2 = "C4000";                // model of Chainway HH devices
    static final String HH_MODEL_NAME3 = "C4050-Q4";                // model of Chainway HH devices
    static final String HH_MODEL_NAME4 = "C6000";                // model of Chainway HH devices
    static final String HH_MODEL_NAME5 = "CWJ600";                // model of Chainway HH devices
    static final String WTK_MODEL_NAME1 = "C70";                 // model of Chainway C70
    static final String CHAINWAY_MODEL_NAME1 = "C66";                 // model of Chainway C66
    static final String MANUFACTURER_HANDHELD = "handheld";            // manufacturer of Chainway HH devices
    static final String MANUFACTURER_CHAINWAY = "CHAINWAY";            // manufacturer of Chainway C66
    static final String MANUFACTURER_WTK = "wtk";                // manufacturer of Chainway C70
    /**
     * Set by the most recent InitTask to finish, and shared by every instance; while it is false,
     * startScan2d refuses to scan.
     */
    protected static boolean sInitSuccess;
    /**
     * Recomputed in every constructor from the build; when true, dispatchKeyEvent lets scan keys
     * pass through unhandled.
     */
    protected static boolean sIsScannerFixed;                    // is scanner fixed to device or loose shell?
    /**
     * Count of instances with an active listener; only the change from 0 to 1 opens the decoder
     * and only the change from 1 to 0 closes it.
     */
    protected static int sNumListeners = 0;

    protected Thread mBarcode2DThread;
    protected Barcode2DWithSoft mBarcode2dReader;
    /**
     * True between a handled key down and its key up, so the repeated down events of a held key
     * start only one scan.
     */
    protected boolean mScanKeyDownState;                // scanner button state
    protected BarcodeScannerListener mListener;
    protected Context mContext;

    /**
     * Stops the scan first, so one trigger yields at most one result; a zero count or a missing
     * listener delivers nothing, and the bytes become a String in the platform default charset.
     */
    private Barcode2DWithSoft.ScanCallback mScan2DCallback = (type, count, data) -> {
        mBarcode2dReader.stopScan();
        if (count > 0 && mListener != null) {
            if (mListener.isSoundEnabled()) {
                SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
            }
            if (mListener.isVibrationEnabled()) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
            mListener.onReceiveBarcode(new String(data));
        }
    };

    /**
     * LinkageError is caught as well as Exception, so a device without the decoder library still
     * gets an object, with a null reader that the listener and scan methods check for.
     */
    public ChainWay2DScanner(Context context) {
        mContext = context;
        sIsScannerFixed = isScannerFixed();
        try {
            mBarcode2dReader = Barcode2DWithSoft.getInstance();
        }catch (LinkageError e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manufacturer and model must both match one listed pair exactly and case-sensitively; for
     * example manufacturer wtk with model C72 gives false here.
     */
    public static boolean isScannerOn() {
        return isHandheld() || isWtk() || isChainway();
    }

    private static boolean isHandheld() {
        return MANUFACTURER_HANDHELD.equals(Build.MANUFACTURER)
                && (HH_MODEL_NAME1.equals(Build.MODEL) || HH_MODEL_NAME2.equals(Build.MODEL) || HH_MODEL_NAME3.equals(Build.MODEL) || HH_MODEL_NAME4.equals(Build.MODEL) || HH_MODEL_NAME5.equals(Build.MODEL));

    }

    private static boolean isWtk() {
        return MANUFACTURER_WTK.equals(Build.MANUFACTURER) && WTK_MODEL_NAME1.equals(Build.MODEL);
    }

    private static boolean isChainway() {
        return MANUFACTURER_CHAINWAY.equals(Build.MANUFACTURER) && CHAINWAY_MODEL_NAME1.equals(Build.MODEL);
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A repeated call on the same instance without stopListener is ignored, so each instance
        // raises the shared count at most once.
        if (mListener == null) {
            mListener = listener;
            // Post-increment: only the caller that finds the count at zero opens the decoder;
            // later instances just install their callback on the shared reader.
            if (sNumListeners++ == 0) {
                newInitTask().execute();
            } else {
                if (mBarcode2dReader != null) {
                    mBarcode2dReader.setScanCallback(mScan2DCallback);
                }
            }
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            // Pre-decrement: the reader is closed only when the last listening instance stops.
            if (--sNumListeners == 0) {
                if (mBarcode2dReader != null) {
                    mBarcode2dReader.close();
                }
            }
        }
    }

    @Override
    public boolean enableBeep(boolean value) {
        return true;
    }

    @Override
    public boolean enableVibrations(boolean value) {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key codes 139 and 280 are handled, and only when the scanner is not fixed; any
        // other event returns false so the caller can process it.
        if (!sIsScannerFixed && (event.getKeyCode() == SCAN_BUTTON_CODE || event.getKeyCode() == GUN_SCAN_BUTTON_CODE)) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (!mScanKeyDownState) {
                    mScanKeyDownState = true;
                    startScan2d();
                }
                // Down events are consumed even while a scan is already running, so repeats do not
                // reach other handlers.
                return true;
            } else if (action == KeyEvent.ACTION_UP) {
                if (mScanKeyDownState) {
                    mScanKeyDownState = false;
                    stopScan2d();
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isScannerFixed() {
        // Because && binds tighter than ||, this is true on API 28 (Android 9) or later on any
        // device, or on a CHAINWAY C66 at any version.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ||
                MANUFACTURER_CHAINWAY.equals(Build.MANUFACTURER)
                        && CHAINWAY_MODEL_NAME1.equals(Build.MODEL);
    }

    protected void startScan2d() {
        // Before a successful open, no scan starts; the toast and failure sound appear only when
        // camera permission is missing, and otherwise the key press does nothing.
        if (!sInitSuccess) {
            if (ActivityCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, R.string.no_camera_permission,
                        Toast.LENGTH_SHORT).show();
                SoundManage.PlaySound(mContext, SoundManage.SoundType.FAILURE);
            }

            return;
        }

        if (mBarcode2dReader != null) {
            if (ActivityCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, R.string.no_external_storage_permission,
                        Toast.LENGTH_SHORT).show();
                SoundManage.PlaySound(mContext, SoundManage.SoundType.FAILURE);
                return;
            }
            mBarcode2dReader.setScanCallback(mScan2DCallback);
            mBarcode2DThread = new GetBarcode2D();
            // run() is called directly, so scan() executes on the calling thread rather than on a
            // new one.
            mBarcode2DThread.run();
        }
    }

    protected void stopScan2d() {
        if (mBarcode2dReader != null) {
            mBarcode2dReader.stopScan();
        }
    }

    protected class GetBarcode2D extends Thread {
        @Override
        public void run() {
            mBarcode2dReader.scan();
        }
    }

    /**
     * The task that opens the decoder. A model with its own decoder parameters gives its own task.
     */
    protected AsyncTask<String, Integer, Pair<Boolean, Boolean>> newInitTask() {
        return new InitTask();
    }

    /**
     * Opens the decoder off the main thread and applies three parameter values after a successful
     * open; the first element of the returned pair is always false, and only the second is read.
     */
    protected class InitTask extends AsyncTask<String, Integer, Pair<Boolean, Boolean>> {

        @Override
        protected Pair<Boolean, Boolean> doInBackground(String... params) {
            boolean result2D = false;
            try {
                if (mBarcode2dReader != null) {
                    result2D = mBarcode2dReader.open(mContext);
                    if (result2D) {
                        mBarcode2dReader.setParameter(324, 1);
                        mBarcode2dReader.setParameter(300, 0);
                        mBarcode2dReader.setParameter(361, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result2D = false;
            }
            return new Pair<>(false, result2D);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Boolean> result) {
            super.onPostExecute(result);
            // The callback is set only after a successful open, which also means the reader is
            // non-null here.
            sInitSuccess = result.second;
            if (sInitSuccess) {
                mBarcode2dReader.setScanCallback(mScan2DCallback);
            }
        }
    }
}
