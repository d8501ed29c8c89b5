/*
 * Reads single UHF RFID tags through a Chainway reader and delivers each tag string to the
 * listener, triggered by a draggable floating button. All state is static and shared by every
 * instance. The first startListener gets the reader, initialises it on a background task and, on
 * success, adds the button; the last stopListener removes the button and frees the reader. A tap
 * starts at most one inventory task at a time, and a class-level lock keeps the inventory call and
 * the free in stopListener from overlapping.
 */
package pl.com.ixvovo.scanner.rfid;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rscja.deviceapi.RFIDWithUHF;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.scanner.R;
import pl.com.ixvovo.scanner.Scanner;

/**
 * An implementation of scanner interface for Chainway UHF RFID readers
 */
public class ChainwayUhfReader implements Scanner {

    private static boolean sIsButtonDisplayed;
    private static LinearLayout sFloatLayout;
    /**
     * Set by a drag of more than 5 pixels, so the following ACTION_UP ends a drag instead of
     * counting as a tap.
     */
    private static boolean sButtonWasMoved;
    private static boolean sReaderInitialized;
    private static int sInitialX;
    private static int sInitialY;
    private static float sInitialTouchX;
    private static float sInitialTouchY;
    private static WindowManager.LayoutParams sWmParams;
    /**
     * The listener passed to the latest startListener; with several instances only that one
     * receives tags, and it is cleared only when the count returns to zero.
     */
    private static BarcodeScannerListener sListener;
    private static RFIDWithUHF mReader;
    private static AsyncTask<Void, Integer, String> sTask;
    private static int sNumListeners;

    private Context mContext;

    public ChainwayUhfReader(Context context) {
        // The application context is kept, so the window manager and the layout inflater work from
        // it rather than from the caller's context.
        mContext = context.getApplicationContext();
    }

    private void readSingleTag() {
        if (mReader != null && sReaderInitialized) {
            // A new task is created only when none exists or the last one has finished, so taps
            // made during a read are dropped.
            if (sTask == null || sTask.getStatus() == AsyncTask.Status.FINISHED) {
                sTask = new AsyncTask<Void, Integer, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // Rechecked under the class lock because stopListener may free the reader
                        // between the tap and this background run.
                        synchronized (ChainwayUhfReader.class) {
                            if (mReader == null || !sReaderInitialized) {
                                return null;
                            }
                            return mReader.inventorySingleTag();
                        }
                    }

                    @Override
                    protected void onPostExecute(String tag) {
                        super.onPostExecute(tag);
                        // Reads the listener once so the check and the call see the same value; a
                        // null or empty tag is ignored.
                        BarcodeScannerListener listener = sListener;
                        if (tag != null && tag.length() != 0 && listener != null) {
                            listener.onReceiveBarcode(tag);
                        }
                    }
                }.execute();
            }
        }
    }

    private void initUhf() {
        initializeReader();
        if (mReader != null) {
            // Captured so the background init and any later free act on the reader obtained now,
            // even if the static field is cleared meanwhile.
            final RFIDWithUHF reader = mReader;
            new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        return reader.init();
                    }catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // If every listener stopped while init ran, the button is not shown, and a
                    // reader that did initialise is freed here because stopListener may have run
                    // before init finished.
                    if (sNumListeners == 0) {
                        if (result) {
                            try {
                                reader.free();
                            } catch (UnsatisfiedLinkError e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    sReaderInitialized = result;
                    if (sReaderInitialized) {
                        // The flag stops a second successful init from adding the same layout
                        // twice.
                        if (!sIsButtonDisplayed) {
                            createFloatWindow();
                            getWindowManager().addView(sFloatLayout, sWmParams);
                            sIsButtonDisplayed = true;
                        }
                    } else {
                        /* free resources if  initializing fails */
                        if (mReader != null) {
                            // On failure the reader is freed but the field stays set, so the next
                            // first listener reuses the same instance.
                            freeReader();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    initializeReader();
                }
            }.execute();
        }
    }

    /**
     * Keeps any existing reader; if getInstance throws, the field stays null and initUhf does
     * nothing further.
     */
    private static void initializeReader() {
        if (mReader == null) {
            try {
                mReader = RFIDWithUHF.getInstance();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /* Scanner interface implementation */

    @Override
    public void startListener(BarcodeScannerListener listener) {
        sListener = listener;
        // Post-increment: only the first listener starts init, and later ones just replace
        // sListener.
        if (sNumListeners++ == 0) {
            initUhf();
        }
    }

    private void freeReader() {
        try {
            mReader.free();
        }catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopListener() {
        if (--sNumListeners == 0) {
            sListener = null;
            if (sIsButtonDisplayed) {
                getWindowManager().removeViewImmediate(sFloatLayout);
                sIsButtonDisplayed = false;
            }

            if (mReader != null) {
                // Holding the lock stops the free from overlapping an inventorySingleTag running
                // in readSingleTag's background task.
                synchronized (ChainwayUhfReader.class) {
                    freeReader();
                    mReader = null;
                    sReaderInitialized = false;
                }
            }
        }
    }

    @Override
    public boolean enableBeep(boolean value) {
        return false;
    }

    @Override
    public boolean enableVibrations(boolean value) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Never consumes key events; reads start only from the floating button.
        return false;
    }

    /* Floating button implementation */

    private WindowManager getWindowManager() {
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void createFloatWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // The params are built once and kept, so the button reappears where it was last dragged,
        // while the layout is inflated anew each time.
        if (sWmParams == null) {
            sWmParams = new WindowManager.LayoutParams();
            sWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            sWmParams.format = PixelFormat.RGBA_8888;   // create transparent view
            sWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Left and top gravity makes x and y pixel offsets from the top-left corner: 25 and
            // 75, for a 60 by 60 button.
            sWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            sWmParams.x = 25;
            sWmParams.y = 75;
            sWmParams.width = 60;
            sWmParams.height = 60;
        }
        sFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.float_window, null);
        sFloatLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the window and finger positions at the start of the gesture, and
                    // moves are measured from them.
                    sInitialX = sWmParams.x;
                    sInitialY = sWmParams.y;
                    sInitialTouchX = event.getRawX();
                    sInitialTouchY = event.getRawY();
                    //change background color when button is pressed
                    sFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_close));
                    break;
                case MotionEvent.ACTION_UP:
                    sFloatLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg));
                    // A release after a drag only clears the flag, and a release without one reads
                    // a tag.
                    if (sButtonWasMoved) {
                        sButtonWasMoved = false;
                    } else {
                        //read a single tag
                        readSingleTag();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Example: start with x 25 and raw x 100, then a finger at 112 gives x 37; the
                    // 12-pixel shift exceeds 5, so the release will not read a tag.
                    sWmParams.x = sInitialX + (int) (event.getRawX() - sInitialTouchX);
                    sWmParams.y = sInitialY + (int) (event.getRawY() - sInitialTouchY);
                    /* update button position */
                    getWindowManager().updateViewLayout(sFloatLayout, sWmParams);
                    /* if button was moved for more than 5 pixels it was moved */
                    if (Math.abs(sInitialX - sWmParams.x) > 5 || Math.abs(sInitialY - sWmParams.y) > 5) {
                        sButtonWasMoved = true;
                    }
                    break;
            }
            return true;
        });
    }
}
