/*
 * Drives a software 2D decoder from the hardware scan keys: key down checks permissions, registers
 * the scan callback and starts a scan, and key up stops it. The callback stops the scan, gives
 * sound and vibration per settings, and passes the decoded bytes as a string to the listener. The
 * listener count and the init flag are static: the first startListener runs the task from
 * newInitTask, which opens and configures the decoder and registers the callback on success, later
 * starts only register their own callback, and the last stopListener closes the decoder. When
 * isScannerFixed holds, key events are neither consumed nor turned into scans, and subclasses
 * supply their own decoder parameters by overriding newInitTask.
 */
package pl.zennonex.xmag.scanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class ChainWay2DScanner implements Scanner {

    static final String CHAINWAY_MODEL_NAME1 = "C66";
    static final String MANUFACTURER_CHAINWAY = "CHAINWAY";

    static final String HH_MODEL_NAME1 = "C4050";
    static final String HH_MODEL_NAME2 = "C4000";
    static final String HH_MODEL_NAME3 = "C4050-Q4";
    static final String HH_MODEL_NAME4 = "C6000";
    static final String HH_MODEL_NAME5 = "CWJ600";

    static final String MANUFACTURER_HANDHELD = "handheld";

    static final String WTK_MODEL_NAME1 = "C70";
    static final String MANUFACTURER_WTK = "wtk";

    protected Barcode2DWithSoft mBarcode2dReader;
    protected Context mContext;
    protected static boolean sInitSuccess = false;
    protected static final int SCAN_BUTTON_CODE = 139;
    protected static final int GUN_SCAN_BUTTON_CODE = 280;
    protected boolean mScanKeyDownState;
    protected Thread mBarcode2DThread;
    protected BarcodeScannerListener mListener;
    protected static int sNumListeners = 0;
    protected static boolean sIsScannerFixed = false;

    public ChainWay2DScanner(Context context) {
        this.mContext = context;
        // Recomputed by each constructor, but it depends only on Build values, so every instance
        // stores the same result.
        sIsScannerFixed = isScannerFixed();
        try {
            // LinkageError is an Error, not an Exception, so it needs its own catch; either
            // failure leaves mBarcode2dReader null, which the listener and scan methods check
            // before use.
            mBarcode2dReader = Barcode2DWithSoft.getInstance();

        } catch (LinkageError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops scanning on every callback, so one key press yields at most one code; a second
     * argument above zero counts as a decode, and the bytes become text through the platform
     * default charset.
     */
    private Barcode2DWithSoft.ScanCallback mScan2DCallback = (i, i1, bytes) -> {
        mBarcode2dReader.stopScan();
        BarcodeScannerListener listener = mListener;
        if (i1 > 0 && listener != null) {
            if (SettingsProvider.getBoolean(mContext, "pref_reader_sound_enabled", true))
                SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
            if (SettingsProvider.getBoolean(mContext, "pref_vibrations_enabled", true))
                ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
            listener.onReceiveBarcode(new BarcodeInfo(new String(bytes), mContext));
        }
    };

    public static boolean isScannerOn() {
        return isHandheld() || isWtk() || isChainway();
    }

    private static boolean isHandheld() {
        return MANUFACTURER_HANDHELD.equals(Build.MANUFACTURER) &&
                (HH_MODEL_NAME1.equals(Build.MODEL) ||
                        HH_MODEL_NAME2.equals(Build.MODEL) ||
                        HH_MODEL_NAME3.equals(Build.MODEL) ||
                        HH_MODEL_NAME4.equals(Build.MODEL) ||
                        HH_MODEL_NAME5.equals(Build.MODEL));
    }

    private static boolean isWtk() {
        return MANUFACTURER_WTK.equals(Build.MANUFACTURER) &&
                WTK_MODEL_NAME1.equals(Build.MODEL);
    }

    private static boolean isChainway() {
        return MANUFACTURER_CHAINWAY.equals(Build.MANUFACTURER) &&
                CHAINWAY_MODEL_NAME1.equals(Build.MODEL);
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mListener == null) {
            mListener = listener;
            // The first instance moves the count from 0 to 1 and runs the init task; a later one
            // moves it to 2 and only registers its own callback, since the decoder is already
            // opening or open.
            if (sNumListeners++ == 0)
                newInitTask().execute();
            else if (mBarcode2dReader != null)
                mBarcode2dReader.setScanCallback(mScan2DCallback);
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            // Only the last listener to stop closes the decoder; earlier stops just drop this
            // instance's listener.
            if (--sNumListeners == 0) {
                if (mBarcode2dReader != null)
                    mBarcode2dReader.close();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Returning false here leaves the scan keys to other handlers.
        if (sIsScannerFixed)
            return false;

        if (event.getKeyCode() == SCAN_BUTTON_CODE || event.getKeyCode() == GUN_SCAN_BUTTON_CODE) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (!mScanKeyDownState) {
                        mScanKeyDownState = true;
                        startScan2d();
                    }
                    return true;

                case KeyEvent.ACTION_UP:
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
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || (MANUFACTURER_CHAINWAY.equals(Build.MANUFACTURER) &&
                CHAINWAY_MODEL_NAME1.equals(Build.MODEL));
    }

    protected void startScan2d() {
        // Presses do nothing until init succeeds; if camera permission is missing, that is shown
        // with a toast and the failure sound.
        if (!sInitSuccess) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                SoundManage.PlaySound(mContext, SoundManage.SoundType.FAILURE);
            }
            return;
        }

        if (mBarcode2dReader != null) {
            // Read storage permission is checked before every scan, and a press without it gives a
            // toast and the failure sound.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, R.string.no_external_storage_permission, Toast.LENGTH_SHORT).show();
                SoundManage.PlaySound(mContext, SoundManage.SoundType.FAILURE);
                return;
            }
            // Registered again before each scan, so the instance whose key started it receives the
            // result.
            mBarcode2dReader.setScanCallback(mScan2DCallback);
            mBarcode2DThread = new GetBarcode2D();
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
     * The pair's first value is always false and the second tells whether the decoder opened; any
     * exception gives (false, false), and parameters are set only after a successful open.
     */
    protected class InitTask extends AsyncTask<String, Integer, Pair<Boolean, Boolean>> {

        @Override
        protected Pair<Boolean, Boolean> doInBackground(String... params) {
            boolean is2DOpen = false;
            try {
                if (mBarcode2dReader != null) {
                    is2DOpen = mBarcode2dReader.open(mContext);
                    if (is2DOpen) {
                        // decoder configuration
                        mBarcode2dReader.setParameter(324, 1);
                        mBarcode2dReader.setParameter(300, 0);
                        mBarcode2dReader.setParameter(361, 0);
                    }
                }
                return new Pair<>(false, is2DOpen);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Pair<>(false, false);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Boolean> result) {
            super.onPostExecute(result);
            // Runs on the main thread and sets the flag shared by every instance, which
            // startScan2d checks.
            sInitSuccess = result.second;
            if (sInitSuccess) {
                mBarcode2dReader.setScanCallback(mScan2DCallback);
            }
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Returns true and ignores the argument; feedback follows the preferences read in the
        // callback.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return true;
    }
}
