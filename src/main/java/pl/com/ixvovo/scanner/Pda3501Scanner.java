/*
 * Reads barcodes from a serial port after powering the engine through a GPIO helper. initScanner
 * opens /dev/ttyMT0 at 9600 baud, sends a fixed command and keeps the input stream, and a
 * single-thread executor runs a loop that polls the stream and posts each accepted read to a
 * Handler. The Handler beeps and vibrates if the listener asks for it, then passes the trimmed
 * text on. All state is static, so instances share one stream, one reader, one listen count and
 * one listener, the most recently started one. Only the first start creates the reader, and only
 * the stop that brings the count to zero cancels it.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.zkc.pc700.helper.ScanGpio;
import com.zkc.pc700.helper.SerialPort;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Pda3501Scanner implements Scanner {
    /**
     * Created lazily by initScanner and kept for the life of the process.
     */
    public static ScanGpio scanGpio;

    static final int FRONT_BUTTON_CODE = 136;
    static final int SIDE_BUTTON_CODE = 135;

    private Context mContext;

    private static final byte[] leaveSetting = {0x04,(byte) 0xc8,0x04,0x00,(byte) 0xff,0x30};
    /**
     * Command bytes written to the port right after it is opened.
     */
    private static final byte[] packedData = {0x07,(byte) 0xc6,0x04,0x08,0x00,(byte) 0xeb,0x07,(byte) 0xfe,0x35};
    private static final String SERIAL_DEVICE = "/dev/ttyMT0";
    private static final int BAUD = 9600;
    private static int sNumListeners;
    private static InputStream sInputStream;
    private static boolean sScannerInitialized;
    /**
     * Each startListener replaces this for every instance.
     */
    private static BarcodeScannerListener sListener;
    private static Future sExecutorFuture;
    private static ExecutorService sExecutor;
    private static Handler sHandler;

    public Pda3501Scanner(Context context) {
        mContext = context;
    }

    public static boolean isScannerOn() {
        return "alps".equals(Build.MANUFACTURER) && ("ww808_emmc".equals(Build.MODEL));
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        sListener = listener;
        // Only the start that takes the count from 0 to 1 builds the handler, executor and reader;
        // later starts only raise the count and swap the listener.
        if (sNumListeners++ == 0) {
            sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Beep and vibration use the context of the instance that made the first
                    // start, while the listener is whatever sListener holds now. Messages posted
                    // after the last stop are dropped because sListener is null.
                    if (msg != null && mContext != null && sListener != null) {
                        if (sListener.isSoundEnabled()) {
                            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.beep);
                            // Each player releases itself when playback ends, so a new player per
                            // scan is not left open.
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();
                        }
                        if (sListener.isVibrationEnabled()) {
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                        // Trimmed to remove whitespace and line endings around the raw read.
                        sListener.onReceiveBarcode(msg.obj.toString().trim());
                    }
                }
            };
            sExecutor = Executors.newSingleThreadExecutor();
            BarcodeListeningThread thread = new BarcodeListeningThread();
            // If port setup fails, nothing is submitted and no barcodes arrive until the count
            // drops to zero and a later first start tries again.
            if (sScannerInitialized || initScanner())
                sExecutorFuture = sExecutor.submit(thread);
        }
    }

    @Override
    public void stopListener() {
        // Because the last stop clears sListener, extra stops cannot push the count below zero.
        if (sListener != null)
            if (--sNumListeners == 0) {
                // cancel(true) interrupts the worker thread, and the sleep or the interrupted()
                // check in the loop then ends it.
                if (sExecutorFuture != null && !sExecutorFuture.isDone())
                    sExecutorFuture.cancel(true);
                // The executor is shut down too, so the next first start builds a fresh one.
                sExecutor.shutdownNow();
                sListener = null;
            }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Reports success without changing anything; sound and vibration are decided per scan by
        // the listener's isSoundEnabled and isVibrationEnabled.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return true;
    }

    /**
     * Extends Thread but is only submitted as a Runnable, so interrupted() tests the executor's
     * worker thread.
     */
    public class BarcodeListeningThread extends Thread {
        @Override
        public void run() {
            try {
                byte[] buffer = new byte[1024];
                int len;
                // Reads that arrive before time t are ignored; starting at 0 lets the first read
                // through.
                long t = 0;
                do {
                    len = sInputStream.read(buffer);
                    // A read of zero or fewer bytes is skipped, and the loop just sleeps.
                    if (len > 0) {
                        long c = SystemClock.elapsedRealtime();
                        // Debounce: if a barcode is accepted at 10000 ms, t becomes about 10650,
                        // so a read at 10400 is discarded and one at 10700 is accepted.
                        if (c > t) {
                            if (isBarcodeValid(buffer, len)) {
                                Message msg = new Message();
                                // Only the first len bytes are decoded, with the platform default
                                // charset.
                                String barcode = new String(buffer, 0, len);
                                msg.obj = barcode;
                                sHandler.sendMessage(msg);
                                t = SystemClock.elapsedRealtime() + 650;
                            }
                        }
                    }
                    // The 50 ms pause between reads is also where an interrupt throws, and the
                    // catch below ends the loop.
                    Thread.sleep(50);
                } while (!interrupted());
            } catch(Exception e) {
                // Any I/O error or interrupt ends the reader for good; it is only rebuilt by a
                // later first start.
                e.printStackTrace();
            }
        }
    }

    private boolean initScanner() {
        try {
            if (scanGpio == null) {
                scanGpio = new ScanGpio();
            }
            // The engine is powered before the port is opened.
            scanGpio.openPower();

            SerialPort port = new SerialPort(SERIAL_DEVICE, BAUD, 0);
            sInputStream = port.getInputStream();
            port.send_Instruct(packedData);
            // Set only after the command is sent, so a failure at any earlier step repeats the
            // whole setup on the next first start.
            sScannerInitialized = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A chunk is accepted only if every byte lies in 0 to 127; a single byte with the high bit set
     * rejects the whole read.
     */
    private boolean isBarcodeValid(byte[] buffer, int len) {
        for (int i = 0; i < len; i++) {
            if (buffer[i] < 0) {
                return false;
            }
        }
        return true;
    }

}
