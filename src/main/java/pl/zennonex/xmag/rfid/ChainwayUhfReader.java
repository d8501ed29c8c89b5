/*
 * Reads single UHF RFID tags on demand and hands each tag string to a barcode listener, using a
 * draggable floating button drawn over other apps as the trigger. All state is static, so every
 * instance shares one reader, one listener, one reference count and one button. The first
 * startListener obtains the reader and initializes it in the background, showing the button only
 * on success; the last stopListener removes the button and frees the reader. A tap runs one
 * inventory in an AsyncTask, and init, inventory and free all lock on the class, so a free cannot
 * interleave with the other two.
 */
package pl.zennonex.xmag.rfid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rscja.deviceapi.RFIDWithUHF;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.scanner.BarcodeScannerListener;
import pl.zennonex.xmag.scanner.Scanner;

public class ChainwayUhfReader implements Scanner {
    private Context mContext;
    private static boolean sIsButtonDisplayed = false;
    private static boolean sReaderInitialized = false;
    /**
     * Count of startListener calls not yet matched by stopListener; the reader and button exist
     * only while it is above zero.
     */
    private static int sNumListeners = 0;
    private static BarcodeScannerListener sListener;
    private static WindowManager.LayoutParams sWmParams = null;
    private static LinearLayout sFloatLayout;
    /**
     * Static despite its prefix, so all instances share it; null until initializeReader succeeds
     * and again after the last stopListener.
     */
    private static RFIDWithUHF mReader;
    private static AsyncTask<Void, Integer, String> sTask;
    /**
     * The button position and raw touch point saved at ACTION_DOWN, used as the origin for drag
     * offsets.
     */
    private static int sInitialX;
    private static int sInitialY;
    private static float sInitialTouchX;
    private static float sInitialTouchY;
    /**
     * Set once a drag passes 5 pixels on either axis, so the release that ends the drag does not
     * count as a tap.
     */
    private static boolean sButtonWasMoved = false;

    public ChainwayUhfReader(Context context) {
        // The application context keeps the shared static button and its callbacks from
        // referencing an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Does nothing until init has succeeded, and ignores taps while an earlier inventory task is
     * pending or running, so at most one inventory runs at a time.
     */
    private void readSingleTag() {
        if (mReader == null || !sReaderInitialized) {
            return;
        }

        if (sTask == null || sTask.getStatus() == AsyncTask.Status.FINISHED) {
            sTask = new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    synchronized (ChainwayUhfReader.class) {
                        // Checked under the lock, since stopListener may have freed the reader.
                        if (mReader == null || !sReaderInitialized)
                            return null;
                        return mReader.inventorySingleTag();
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // Copied to a local so the check and the call see the same listener; null or
                    // empty results (no tag, or the reader freed meanwhile) are dropped.
                    BarcodeScannerListener listener = sListener;
                    if (s != null && s.length() != 0 && listener != null) {
                        listener.onReceiveBarcode(new BarcodeInfo(s, mContext));
                    }
                }
            }.execute();
        }
    }

    /**
     * Obtains the reader and then initializes it off the main thread; success shows the button,
     * failure frees the reader.
     */
    private void initUhf() {
        initializeReader();

        if (mReader == null)
            return;
        // Captures the instance this task is for, so both the background step and the main-thread
        // step can tell whether stopListener released it or replaced it meanwhile.
        final RFIDWithUHF reader = mReader;

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                synchronized (ChainwayUhfReader.class) {
                    // Under the lock, a reader already released by stopListener is not initialized
                    // and the task reports failure.
                    if (mReader != reader)
                        return false;
                    try {
                        result = reader.init();
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The reader was stopped or replaced while this task ran.
                if (reader != mReader || sNumListeners == 0)
                    return;
                sReaderInitialized = result;
                if (sReaderInitialized) {
                    if (!sIsButtonDisplayed) {
                        createFloatWindow();
                        getWindowManager().addView(sFloatLayout, sWmParams);
                        sIsButtonDisplayed = true;
                    }
                } else if (mReader != null)
                    freeReader();
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                initializeReader();
            }

        }.execute();
    }

    /**
     * Keeps an existing reader; a failure to obtain one is logged and leaves mReader null, which
     * initUhf treats as no reader.
     */
    private static void initializeReader() {
        if (mReader == null)
            try {
                mReader = RFIDWithUHF.getInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // Every call replaces the shared listener, so the newest caller receives tags.
        sListener = listener;
        // For example, the first call moves the count from 0 to 1 and starts init; a second moves
        // it to 2 and only swaps the listener.
        if (sNumListeners++ == 0)
            initUhf();
    }

    /**
     * Native link errors are logged and swallowed; callers check mReader for null before calling.
     */
    private void freeReader() {
        try {
            mReader.free();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopListener() {
        // Two starts and one stop leave the count at 1, so the button and the reader stay in
        // place.
        if (--sNumListeners == 0) {
            sListener = null;
            if (sIsButtonDisplayed) {
                getWindowManager().removeViewImmediate(sFloatLayout);
                sIsButtonDisplayed = false;
            }
            if (mReader != null) {
                // Taking the class lock waits for a running init or inventory, which then find the
                // reader null and do nothing.
                synchronized (ChainwayUhfReader.class) {
                    freeReader();
                    mReader = null;
                    sReaderInitialized = false;
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are never consumed; only the floating button triggers a read.
        return false;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The layout params are built once and kept, so the dragged position survives hiding and
     * showing; the layout is inflated again on each call, and the caller adds it to the window
     * manager.
     */
    private void createFloatWindow() {
        WindowManager wm = getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (sWmParams == null) {
            sWmParams = new WindowManager.LayoutParams();
            // An overlay window that does not take focus, so key input still goes to the app
            // beneath it.
            sWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            sWmParams.format = 1;

            sWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            sWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Starts 25 by 75 pixels from the top-left corner, with a 60 by 60 pixel size.
            sWmParams.x = 25;
            sWmParams.y = 75;

            sWmParams.width = 60;
            sWmParams.height = 60;
        }

        sFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.float_window, null);

        // Returns true for every event, so the button consumes all touches.
        sFloatLayout.setOnTouchListener((v, event) -> {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    sInitialX = sWmParams.x;
                    sInitialY = sWmParams.y;
                    sInitialTouchX = event.getRawX();
                    sInitialTouchY = event.getRawY();
                    // The pressed background stays until ACTION_UP restores the normal one.
                    sFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_close));
                    break;
                case MotionEvent.ACTION_UP:
                    sFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg));
                    if (sButtonWasMoved)
                        sButtonWasMoved = false;
                    else
                        readSingleTag();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: down at raw (100, 200) with the button at (25, 75), then a move to
                    // (130, 190), puts the button at (55, 65); the 30 pixel shift in x exceeds 5
                    // and marks a drag.
                    sWmParams.x = sInitialX + (int) (event.getRawX() - sInitialTouchX);
                    sWmParams.y = sInitialY + (int) (event.getRawY() - sInitialTouchY);
                    getWindowManager().updateViewLayout(sFloatLayout, sWmParams);
                    if (Math.abs(sInitialX - sWmParams.x) > 5 || Math.abs(sInitialY - sWmParams.y) > 5) {
                        sButtonWasMoved = true;
                    }
                    break;
            }

            return true;
        });

    }

    @Override
    public boolean enableBeep(boolean enable) {
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return false;
    }
}
