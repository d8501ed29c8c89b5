/*
 * Drives a scanner exposed as a bound remote service, with a draggable floating button drawn over
 * other apps that triggers scans. startListener binds the service; onServiceConnected initializes
 * the scanner once per process, registers mCallback and adds the button. A tap on the button calls
 * scan(), and results arrive on a binder thread through mCallback, are posted to mHandler and
 * reach the listener on the main thread. stopListener unbinds, hides the button and closes the
 * scanner when the static count of bound instances falls to zero. Because mWmParams, sNumListeners
 * and sScannerInitialized are static, button position and scanner state are shared by all
 * instances.
 */
package pl.com.ixvovo.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scan.service.IScan;
import com.scan.service.IScanResult;

public class H701Scanner implements Scanner {

    private static final String MODEL_NAME = "h701";
    private static final String MANUFACTURER_NAME = "alps";

    /**
     * The value that init() must return for the scanner to count as initialized.
     */
    private static final int INIT_OK = 1;

    /**
     * Built once and kept, so a position set by dragging carries over to later instances.
     */
    private static WindowManager.LayoutParams mWmParams;
    /**
     * Number of instances currently bound; the scanner is closed only when it returns to zero.
     */
    private static int sNumListeners;
    /**
     * True once init() returned INIT_OK; reset on disconnect, on remote errors and at the last
     * stop, so the next connection initializes again.
     */
    private static boolean sScannerInitialized;

    private Activity mContext;

    /**
     * Variables used for controlling the "float view" button.
     */
    private LinearLayout mFloatLayout;
    private WindowManager mWindowManager;
    /**
     * Tracks whether mFloatLayout is attached to the window manager, so removal happens only for
     * an attached view.
     */
    private boolean mIsButtonDisplayed;
    /**
     * Set during a drag and consumed by the next ACTION_UP, so releasing after a drag does not
     * start a scan.
     */
    private boolean mButtonWasMoved;

    /**
     * Variables used for measuring move of the "float view" button within the screen so that we
     * know if we should run the scan (user clicked), or the button was moved by dragging it.
     */
    private int mInitialX;
    private int mInitialY;
    private float mInitialTouchX;
    private float mInitialTouchY;

    /**
     * The what value that tags scan results in messages sent to mHandler.
     */
    private final int SCANNED_CODE = 1337;

    /**
     * Remote service of the scanner.
     */
    private IScan mService = null;

    /**
     * True from bindService until unbindService, which makes repeated start and stop calls no-ops.
     */
    private boolean mIsBound;

    /** Listener on scanning results */
    private BarcodeScannerListener mListener;

    /**
     * Scanning results arrive from the remote service on a binder thread; mHandler delivers
     * them to the listener on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read once into a local so the null check and the call see the same listener; results
            // arriving after stopListener cleared it are dropped.
            BarcodeScannerListener listener = mListener;
            if (msg.what == SCANNED_CODE && listener != null) {
                listener.onReceiveBarcode(msg.obj.toString());
            }
        }
    };

    /**
     * Used for binding to H701 scanning service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IScan.Stub.asInterface(service);
            try {
                if (!sScannerInitialized) {
                    // Only the first connection in the process calls init(); later instances reuse
                    // the state, and success requires exactly INIT_OK.
                    sScannerInitialized = (mService.init() == INIT_OK);
                }
                mService.setOnResultListener(mCallback);
            } catch (RemoteException e) {
                Toast.makeText(mContext, "Błąd komunikacji z usługą skanera.", Toast.LENGTH_SHORT).show();
                // Marking failure keeps the button hidden below and makes the next connection try
                // init() again.
                sScannerInitialized = false;
            }
            if (sScannerInitialized) {
                // Scanner started correctly - display the button for scanning
                createFloatWindow();
                mWindowManager.addView(mFloatLayout, mWmParams);
                mIsButtonDisplayed = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Hides the button but leaves mIsBound set, so stopListener still unbinds later.
            sScannerInitialized = false;

            // Hide the button for scanning
            if (mIsButtonDisplayed) {
                mWindowManager.removeViewImmediate(mFloatLayout);
                mIsButtonDisplayed = false;
            }
        }
    };

    /**
     * Handles a callback from the scanner.
     */
    private IScanResult mCallback = new IScanResult.Stub() {

        @Override
        public void onListener(String result) {
            // Runs on a binder thread; sending the message hands delivery to mHandler, whose
            // no-argument constructor tied it to the looper of the thread that built this object.
            Message msg = new Message();
            msg.what = SCANNED_CODE;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void createFloatWindow() {
        mWindowManager = (WindowManager) mContext.getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        /* Window manager settings */
        if (mWmParams == null) {
            mWmParams = new WindowManager.LayoutParams();
            // TYPE_PHONE lets the button float over other windows, and FLAG_NOT_FOCUSABLE leaves
            // key input with the window beneath.
            mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            mWmParams.format = 1;
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWmParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The button starts near the top-left corner at (25, 75) and is 60 by 60 pixels.
            mWmParams.x = 25;
            mWmParams.y = 75;
            mWmParams.width = 60;
            mWmParams.height = 60;
        }

        /* Float button */
        mFloatLayout = (LinearLayout) LayoutInflater.from(mContext.getApplication()).inflate(
                R.layout.float_window, null);
        mFloatLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Window and finger start positions are recorded so ACTION_MOVE can compute
                    // offsets from them.
                    mInitialX = mWmParams.x;
                    mInitialY = mWmParams.y;
                    mInitialTouchX = event.getRawX();
                    mInitialTouchY = event.getRawY();
                    mFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.bg_close));

                    break;
                case MotionEvent.ACTION_UP:
                    mFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.bg));
                    // A release after a drag only clears the flag; only a tap without a drag calls
                    // scan().
                    if (mButtonWasMoved) {
                        mButtonWasMoved = false;
                    } else {
                        try {
                            mService.scan();
                        } catch (RemoteException e) {
                            Toast.makeText(mContext, "Błąd komunikacji z usługą skanera.", Toast.LENGTH_SHORT).show();
                            // Mark the scanner as uninitialized so that it is initialized again
                            // on the next service connection
                            sScannerInitialized = false;
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // New position is start position plus finger travel in raw screen coordinates,
                    // e.g. window x 25 with the finger moving from 100 to 130 gives x 55.
                    mWmParams.x = mInitialX + (int) (event.getRawX() - mInitialTouchX);
                    mWmParams.y = mInitialY + (int) (event.getRawY() - mInitialTouchY);
                    mWindowManager.updateViewLayout(mFloatLayout, mWmParams);

                    // Travel of more than 5 pixels on either axis counts as a drag, so a 4-pixel
                    // wobble still scans on release; once set, the flag stays until ACTION_UP.
                    if (Math.abs(mInitialX - mWmParams.x) > 5
                            || Math.abs(mInitialY - mWmParams.y) > 5) {
                        mButtonWasMoved = true;
                    }
                    break;
            }
            // Returning true consumes each event, so the later MOVE and UP events for the same
            // gesture keep arriving.
            return true;
        });
    }

    public H701Scanner(Activity context) {
        mContext = context;
        // Creating the window here gives mWindowManager and mFloatLayout values before any
        // connection, though the button is not shown until the service connects.
        createFloatWindow();
    }

    public static boolean isScannerOn() {
        // Both manufacturer and model must match exactly, with case counting.
        return MANUFACTURER_NAME.equals(Build.MANUFACTURER) && MODEL_NAME.equals(Build.MODEL);
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // Calls while already bound are ignored and do not replace the listener.
        if (!mIsBound) {
            sNumListeners++;
            mListener = listener;
            Intent i = new Intent();
            i.setClassName("com.scan.service", "com.scan.service.ScanService");
            i.setAction(IScan.class.getName());
            // Binding completes asynchronously, so the callback and button appear later in
            // onServiceConnected.
            mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    @Override
    public void stopListener() {
        // Need to remove the button from the screen also
        mListener = null;
        // The listener was cleared above even when not bound, so results still queued in mHandler
        // are dropped.
        if (mIsBound) {
            mContext.unbindService(mConnection);

            // Hide the button for scanning
            if (mIsButtonDisplayed) {
                mWindowManager.removeViewImmediate(mFloatLayout);
                mIsButtonDisplayed = false;
            }

            mIsBound = false;
            --sNumListeners;
            // Only the last bound instance closes the scanner, and only if it was initialized;
            // mService is checked because a connection may never have happened.
            if (sNumListeners == 0 && sScannerInitialized) {
                if (mService != null) {
                    try {
                        mService.close();
                    } catch (RemoteException e) {
                        Toast.makeText(mContext, "Błąd komunikacji z usługą skanera.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reset even if close() failed, so the next connection calls init() again.
                sScannerInitialized = false;
            }
        }
    }

    /**
     * Do nothing - it's not possible to simulate the key pressed this way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Beep and vibration control are not offered here, so both report false.
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return false;
    }
}
