/*
 * Drives a 1D engine through the Barcode1D device API. Pressing a scan key submits a blocking scan
 * to a shared thread pool, and the result is posted as a Message to a Handler. The Handler plays a
 * sound, vibrates, and passes the trimmed barcode to the listener. The first listener across all
 * instances creates the pool and opens the device asynchronously, and the last stopListener shuts
 * both down. mIsScanning and mScanKeyDownState keep scans from overlapping and key repeats from
 * starting new ones.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChainWay1DScanner implements Scanner {
    static final int SCAN_SUCCESS = 1;
    static final int SCAN_FAILURE = 0;

    /**
     * Volatile because GetBarcode writes it on a pool thread while scan and stopScan read it on
     * the key-event thread.
     */
    private volatile boolean mIsScanning;
    boolean mScanKeyDownState;
    private static int sNumListeners;
    private static ExecutorService sExecutor;

    private final Barcode1D mInstance;

    private Context mContext;
    private final Handler mHandler;
    private BarcodeScannerListener mListener;
    private Set<Integer> mScanKeys;

    private Supplier<Set<Integer>> getScanKeys;

    public ChainWay1DScanner(Context context, Supplier<Set<Integer>> getScanKeys) {
        mContext = context;
        this.getScanKeys = getScanKeys;
        // Read here so dispatchKeyEvent has a set before startListener; each start reads it again.
        mScanKeys = getScanKeys.get();

        Barcode1D instance = null;
        // If getInstance throws, mInstance stays null, so InitTask reports false and scan does
        // nothing.
        try {
            instance = Barcode1D.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        mInstance = instance;

        // A Handler built without a Looper binds to the constructing thread's looper, so listener
        // callbacks, sound and vibration run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Failed scans and results that arrive after stopListener cleared the listener are
                // dropped.
                if (msg != null && msg.arg1 == SCAN_SUCCESS && mListener != null) { // Success
                    if (mListener.isSoundEnabled())
                        SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
                    if (mListener.isVibrationEnabled())
                        ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                    mListener.onReceiveBarcode(msg.obj.toString().trim());
                }
            }
        };
    }

    private static boolean isChainway() {
        // Manufacturer and model must match exactly, including case.
        return "ChainWay".equals(Build.MANUFACTURER) && ("C4000".equals(Build.MODEL) || "C4050".equals(Build.MODEL));
    }

    private static boolean isSim() {
        return "SIM".equals(Build.MANUFACTURER) && "C6000".equals(Build.MODEL);
    }

    private static boolean isWtk() {
        return "wtk".equals(Build.MANUFACTURER) && "C72".equals(Build.MODEL);
    }

    /**
     * True only for the three manufacturer and model pairs checked above.
     */
    public static boolean isScannerOn() {
        return isChainway() || isSim() || isWtk();
    }

    /**
     * Opens the device on a background thread and reports whether open succeeded.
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
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If every listener stopped while the open was running, the stop has already passed,
            // so a successful open is closed here instead.
            if (sNumListeners == 0 && result) {
                mInstance.close();
            }
        }
    }

    @Override
    public void startListener(@NonNull BarcodeScannerListener listener) {
        if (mListener == null) {
            mScanKeys = getScanKeys.get();
            mIsScanning = false;
            mListener = listener;
            // The post-increment makes only the start that moves the count from 0 to 1 create the
            // pool and open the device.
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
            mIsScanning = false;
            if (--sNumListeners == 0) {
                // shutdownNow interrupts queued and running tasks; the next first start builds a
                // new pool.
                sExecutor.shutdownNow();
                if (mInstance != null) {
                    mInstance.close();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are checked against the set read at the latest start.
        if (mScanKeys.contains(event.getKeyCode())) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // Auto-repeated ACTION_DOWN events are consumed but start only one scan until the
                // key is released.
                if (!mScanKeyDownState) {
                    mScanKeyDownState = true;
                    scan();
                }
                return true;
            } else if (action == KeyEvent.ACTION_UP) {
                if (mScanKeyDownState) {
                    mScanKeyDownState = false;
                    stopScan();
                }
                return true;
            }
        }
        return false;
    }

    private class GetBarcode implements Runnable {
        String barCode = "";
        Message msg = null;

        @Override
        public void run() {
            // Set again even though scan already set it; it stays true while mInstance.scan
            // blocks.
            mIsScanning = true;
            barCode = mInstance.scan();
            msg = new Message();
            // An empty result becomes SCAN_FAILURE, which the Handler ignores.
            if (StringUtility.isEmpty(barCode)) {
                msg.arg1 = SCAN_FAILURE;
                msg.obj = "";
            } else {
                msg.arg1 = SCAN_SUCCESS;
                msg.obj = barCode;
            }
            mHandler.sendMessage(msg);
            // Cleared after posting, so the next press can start a new scan; a release after this
            // point sends no stop.
            mIsScanning = false;
        }
    }

    private class StopBarcode implements Runnable {
        @Override
        public void run() {
            mInstance.stopScan();
        }
    }

    private void scan() {
        // Presses while a scan is in flight are ignored.
        if (!mIsScanning && mInstance != null) {
            mIsScanning = true;
            sExecutor.execute(new GetBarcode());
        }
    }

    private void stopScan() {
        // Submitted to the pool so it can run on another thread while GetBarcode is still blocked
        // in scan.
        if (mIsScanning)
            sExecutor.execute(new StopBarcode());
    }

    /**
     * Returns true without touching the device; sound and vibration are decided per barcode from
     * the listener in the Handler.
     */
    @Override
    public boolean enableBeep(boolean enabled) { return true; }

    @Override
    public boolean enableVibrations(boolean enabled) { return true; }
}
