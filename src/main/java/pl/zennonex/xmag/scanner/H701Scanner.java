/*
 * Drives the scanner on alps h701 devices through a bound remote scan service and a draggable
 * floating button drawn over other apps. startListener binds to the service; once connected, the
 * service is initialised unless a static flag says it already is, given a result callback, and the
 * button is added to the window. Tapping the button calls scan on the service. Scanned codes come
 * back through the callback, which posts them to a Handler, so the listener runs on that handler's
 * thread. Static flags and a listener counter shared across instances make stopListener close the
 * service only when the last bound instance stops.
 */
package pl.zennonex.xmag.scanner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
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

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;

public class H701Scanner implements Scanner {
    private static final String MANUFACTURER_NAME = "alps";
    private static final String MODEL_NAME = "h701";

    private static final int INIT_OK = 1;

    /**
     * Shared by all instances: set when init reports INIT_OK, and cleared on disconnect, on a
     * communication error, or when the last listener stops.
     */
    private static boolean sScannerInitialized = false;
    
    /**
     * Message code that marks a scanned-code message for mHandler.
     */
    private final int SCANNED_CODE = 1337;
    
    private static int sNumListeners = 0;
    
    private IScan mService = null;
    
    /**
     * Created with the looper of the thread that constructs this object; scan results are
     * delivered here instead of on the binder thread that calls mCallback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SCANNED_CODE:
                // Results still queued after stopListener cleared the listener are dropped.
                if (mListener != null)
                    mListener.onReceiveBarcode(new BarcodeInfo(msg.obj.toString(), mContext));
                break;
            
            }
        }
        
    };

    private boolean mIsBound;
    private BarcodeScannerListener mListener;
    private final Activity mContext;

    private WindowManager mWindowManager;
    private int mInitialX;
    private int mInitialY;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private boolean mButtonWasMoved;
    private boolean mIsButtonDisplayed;
    /**
     * Static, so a button position changed by dragging is kept for later connections and later
     * instances.
     */
    private static WindowManager.LayoutParams mWmParams;
    private LinearLayout mFloatLayout;


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IScan.Stub.asInterface(service);
            
            try {
                // init is skipped when another instance has already initialised the service.
                if (!sScannerInitialized)
                    sScannerInitialized = mService.init() == INIT_OK;
                mService.setOnResultListener(mCallback);
            } catch (RemoteException e) {
                // On a communication failure a short error toast is shown and the flag stays
                // false, so the button is not added.
                Toast.makeText(mContext, "B\u0142\u0105d komunikacji z us\u0142ug\u0105 skanera.", Toast.LENGTH_SHORT).show();
                sScannerInitialized = false;
            }

            // createFloatWindow inflates a fresh layout before each add, so every connection gets
            // its own view.
            if (sScannerInitialized) {
                createFloatWindow();
                mWindowManager.addView(mFloatLayout, mWmParams);
                mIsButtonDisplayed = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            sScannerInitialized = false;

            // mIsButtonDisplayed prevents removing a view that was never added or was already
            // removed by stopListener.
            if (mIsButtonDisplayed) {
                mWindowManager.removeViewImmediate(mFloatLayout);
                mIsButtonDisplayed = false;
            }
        }

    };
    
    private IScanResult mCallback = new IScanResult.Stub() {
        @Override
        public void onListener(String scannedCode) {
            // hand the scanned code over to the main thread
            Message msg = new Message();
            msg.what = SCANNED_CODE;
            msg.obj = scannedCode;
            mHandler.sendMessage(msg);
        }
    };

    public H701Scanner(Activity context) {
        mContext = context;
        createFloatWindow();
    }

    public static boolean isScannerOn() {
        // Both Build values must match exactly, including case.
        return MANUFACTURER_NAME.equals(Build.MANUFACTURER) && MODEL_NAME.equals(Build.MODEL);
    }

    public void startListener(BarcodeScannerListener listener) {
        // Repeated calls while bound are ignored, so each instance adds at most one to
        // sNumListeners.
        if (!mIsBound) {
            ++sNumListeners;
            mListener = listener;
            Intent intent = new Intent();
            intent.setClassName("com.scan.service", "com.scan.service.ScanService");
            intent.setAction(IScan.class.getName());
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    public void stopListener() {
        // Cleared first so any result still queued in mHandler is dropped.
        mListener = null;
        if (mIsBound) {
            mContext.unbindService(mConnection);
            if (mIsButtonDisplayed) {
                mWindowManager.removeViewImmediate(mFloatLayout);
                mIsButtonDisplayed = false;
            }
            mIsBound = false;
            // The service is closed only when this was the last bound instance and init had
            // succeeded; with two bound instances the first stop leaves 1 and keeps the service
            // open.
            if (--sNumListeners == 0 && sScannerInitialized) {
                if (mService != null) {
                    try {
                        mService.close();
                    } catch (RemoteException e) {
                        Toast.makeText(mContext, "B\u0142\u0105d komunikacji z us\u0142ug\u0105 skanera.", Toast.LENGTH_SHORT).show();
                    }
                }
                sScannerInitialized = false;
            }
        }
    }

    public boolean enableBeep(boolean beep) {
        // Beep and vibration are not configurable on this device and always report false.
        return false;
    }

    public boolean enableVibrations(boolean vibrate) {
        return false;
    }

    private void createFloatWindow() {
        mWindowManager = (WindowManager) mContext.getApplication().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(new DisplayMetrics());

        // Set the LayoutParams of the window
        if (mWmParams == null) {
            // Defaults are set only once: a 60 by 60 overlay at 25,75 from the top-left that does
            // not take input focus.
            mWmParams = new WindowManager.LayoutParams();
            mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            mWmParams.format = PixelFormat.RGBA_8888;
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            mWmParams.x = 25;
            mWmParams.y = 75;
            mWmParams.width = 60;
            mWmParams.height = 60;
        }

        // The layout is inflated from the application, like mWindowManager, and is replaced on
        // every call.
        mFloatLayout = (LinearLayout) LayoutInflater.from(mContext.getApplication()).inflate(R.layout.float_window, null);
        mFloatLayout.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                // Records the window and finger start positions that ACTION_MOVE measures against,
                // and shows the pressed background.
                case MotionEvent.ACTION_DOWN:
                    mInitialX = mWmParams.x;
                    mInitialY = mWmParams.y;
                    mInitialTouchX = event.getRawX();
                    mInitialTouchY = event.getRawY();
                    mFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_close));
                    break;
                case MotionEvent.ACTION_UP:
                    mFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg));
                    // A press without dragging triggers a scan, while a drag only resets the flag
                    // so the next press can scan.
                    if (!mButtonWasMoved) {
                        try {
                            mService.scan();
                        } catch (RemoteException e) {
                            Toast.makeText(mContext, "B\u0142\u0105d komunikacji z us\u0142ug\u0105 skanera.", Toast.LENGTH_SHORT).show();
                            sScannerInitialized = false;
                        }
                    } else {
                        mButtonWasMoved = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The window moves by the finger's offset from the start: starting at x 25, a
                    // finger moving from raw x 100 to 108 puts the window at 33.
                    mWmParams.x = mInitialX + (int) (event.getRawX() - mInitialTouchX);
                    mWmParams.y = mInitialY + (int) (event.getRawY() - mInitialTouchY);
                    mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    // An offset over 5 pixels on either axis marks a drag: in the example above x
                    // went from 25 to 33, a difference of 8, so the following ACTION_UP does not
                    // scan.
                    if (Math.abs(mInitialX - mWmParams.x) > 5 || Math.abs(mInitialY - mWmParams.y) > 5)
                        mButtonWasMoved = true;
                    break;
            }
            // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
            return true;
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

}
