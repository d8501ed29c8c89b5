/*
 * Drives a 1D barcode engine from the hardware scan keys: key down queues a scan on a worker pool,
 * key up queues a stop, and a successful result goes through a Handler that plays a sound,
 * vibrates per user settings and passes the trimmed code to this instance's listener. Each
 * instance holds at most one listener, but the opened flag, listener count and executor are
 * static, so across all instances the first startListener creates a six-thread pool and opens the
 * engine, and the last stopListener shuts the pool down and closes the engine. isScannerOn reports
 * whether the device's manufacturer and model match a supported pair.
 */
package pl.zennonex.xmag.scanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class ChainWay1DScanner implements Scanner {

    static final int SCAN_SUCCESS = 1;
    static final int SCAN_FAILURE = 0;
    /**
     * Filters key auto-repeat: only the first ACTION_DOWN starts a scan, and only the matching
     * ACTION_UP stops it.
     */
    boolean mScanKeyDownState;
    static final int SCAN_BUTTON_CODE = 139;
    static final int GUN_SCAN_BUTTON_CODE = 280;
    private Barcode1D mInstance;
    private Context mContext;
    private static boolean sIsBarcodeOpened = false;
    /**
     * Volatile because a worker thread clears it; true from scan() until the worker has posted its
     * result.
     */
    private volatile boolean mIsScanning;
    private Handler mHandler;
    private BarcodeScannerListener mListener;
    private static int sNumListeners = 0;
    /**
     * Created by the first start and shut down by the last stop; shutdownNow also interrupts
     * running workers.
     */
    private static ExecutorService sExecutor;

    private static boolean isChainway() {
        return "ChainWay".equals(Build.MANUFACTURER) && ("C4000".equals(Build.MODEL) || "C4050".equals(Build.MODEL));
    }

    private static boolean isSim() {
        return "SIM".equals(Build.MANUFACTURER) && "C6000".equals(Build.MODEL);
    }

    private static boolean isWtk() {
        return "wtk".equals(Build.MANUFACTURER) && "C72".equals(Build.MODEL);
    }

    public static boolean isScannerOn() {
        return isChainway() || isSim() || isWtk();
    }

    public ChainWay1DScanner(Context context) {
        this.mContext = context;
        try {
            mInstance = Barcode1D.getInstance();

        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        // A Handler made without a Looper binds to the constructing thread's looper, so results
        // are handled on that thread, and the constructor must run on a thread that has one.
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg != null) {
                    // Failed scans are dropped silently; sound and vibration are on when their
                    // preference is unset.
                    if (msg.arg1 == SCAN_SUCCESS) {
                        if (SettingsProvider.getBoolean(mContext, "pref_reader_sound_enabled", true))
                            SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
                        if (SettingsProvider.getBoolean(mContext, "pref_vibrations_enabled", true))
                            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                        if (mListener != null)
                            mListener.onReceiveBarcode(new BarcodeInfo(msg.obj.toString().trim(), mContext));
                    }
                }
            }
        };
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A second start on the same instance without a stop is ignored, so each instance adds at
        // most one to the count.
        if (mListener == null) {
            this.mIsScanning = false;
            mListener = listener;

            if (sNumListeners++ == 0) {
                sExecutor = Executors.newFixedThreadPool(6);
                new InitTask().execute();
            }
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            this.mIsScanning = false;

            if (--sNumListeners == 0) {
                sExecutor.shutdownNow();
                // Closes only when InitTask reported the engine as opened.
                if (sIsBarcodeOpened) {
                    this.mInstance.close();
                    sIsBarcodeOpened = false;
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Other keys and other actions return false, so the caller can handle them.
        if (event.getKeyCode() == SCAN_BUTTON_CODE || event.getKeyCode() == GUN_SCAN_BUTTON_CODE) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (!mScanKeyDownState) {
                        mScanKeyDownState = true;
                        scan();
                    }
                    return true;

                case KeyEvent.ACTION_UP:
                    if (mScanKeyDownState) {
                        mScanKeyDownState = false;
                        stopScan();
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * The flag is set here on the calling thread before queuing, so a second press before the
     * worker starts is skipped as well.
     */
    private void scan() {
        // Skips starting while a scan is queued or still running.
        if (mIsScanning || mInstance == null) {
            return;
        }
        mIsScanning = true;
        sExecutor.execute(new GetBarcode());
    }

    /**
     * The stop is queued only while a scan is running and runs on another pool thread, since the
     * scanning worker is waiting on scan() for its result.
     */
    private void stopScan() {
        if (mIsScanning) {
            sExecutor.execute(new StopBarcode());
        }
    }

    /**
     * One scan per task; an empty result becomes SCAN_FAILURE with an empty payload.
     */
    private class GetBarcode implements Runnable {
        String barCode = "";
        Message msg = null;

        @Override
        public void run() {
            mIsScanning = true;
            barCode = mInstance.scan();
            this.msg = new Message();
            if (StringUtility.isEmpty(barCode)) {
                msg.arg1 = SCAN_FAILURE;
                msg.obj = "";
            } else {
                msg.arg1 = SCAN_SUCCESS;
                msg.obj = barCode;
            }
            mHandler.sendMessage(msg);
            // Cleared only after the message is posted, which lets scan() start the next one.
            mIsScanning = false;
        }
    }

    private class StopBarcode implements Runnable {
        @Override
        public void run() {
            mInstance.stopScan();
        }
    }

    /**
     * Opens the engine off the main thread; no instance or a missing native library gives false,
     * and the result is stored in the shared flag on the main thread.
     */
    class InitTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (mInstance == null)
                return false;
            try {
                return mInstance.open();

            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            sIsBarcodeOpened = result;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Returns true and ignores the argument; sound and vibration follow the preferences read
        // in the handler.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return true;
    }
}
