/*
 * Reads barcodes from a scan engine on a serial port and delivers them through a Handler that also
 * plays a beep and vibrates according to stored settings. Nearly all state is static, so every
 * instance shares one handler, executor, input stream and listener, and the listener from the
 * latest startListener receives all codes. The first startListener powers the engine, opens the
 * port and sends a configuration command once per process, then runs BarcodeListeningThread on a
 * single-thread executor. The stopListener that brings the count back to zero cancels it, while
 * the port stays open.
 */
package pl.zennonex.xmag.scanner;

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

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.prefs.SettingsProvider;

/**
 * Scanner listener implementation for Alps PDA-3501
 */
public class Pda3501Scanner implements Scanner {

    /**
     * Starts minus stops; only the step from 0 to 1 builds the handler and starts reading, and
     * only the drop back to 0 stops it.
     */
    private static int sNumListeners;

    private static final byte[] leaveSetting = {0x04, (byte) 0xC8, 0x04, 0x00, (byte) 0xFF, 0x30};
    /**
     * Sent by initScanner right after the port opens.
     */
    private static final byte[] packedData = {0x07, (byte) 0xC6, 0x04, 0x08, 0x00, (byte) 0xEB, 0x07, (byte) 0xFE, 0x35};


    private static final String SERIAL_DEVICE = "/dev/ttyMT0";
    private static final int BAUD = 9600;

    //Keyboard scan code of side and front button
    static final int SIDE_BUTTON_CODE = 135;
    static final int FRONT_BUTTON_CODE = 136;


    private static Handler sHandler;
    private static InputStream sInputStream;
    private static ExecutorService sExecutor;
    private static Future sExecutorFuture;
    private static BarcodeScannerListener sListener;
    private static boolean sScannerInitialized;
    /**
     * Public and created at class load, so power control is shared by all instances.
     */
    public static ScanGpio scanGpio = new ScanGpio();
    private static SerialPort serialPort;

    private Context mContext;

    public Pda3501Scanner(Context context) {
        mContext = context;
    }

    public static boolean isScannerOn() {
        return "alps".equals(Build.MANUFACTURER) && "ww808_emmc".equals(Build.MODEL);
    }


    @Override
    public void startListener(BarcodeScannerListener scannerListener) {
        // Replaced on every call, even when reading is already running.
        sListener = scannerListener;
        if (sNumListeners++ == 0) {
            // Created on the calling thread, whose Looper then runs listener callbacks, beeps and
            // vibrations, so the first start must happen on a thread with a Looper.
            sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null && mContext != null && sListener != null) {
                        boolean soundEnabled =
                                SettingsProvider.getBoolean(mContext, "pref_reader_sound_enabled", true);
                        if (soundEnabled) {
                            // Each scan gets its own player, released on completion so finished
                            // players are freed.
                            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.beep);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();
                        }

                        boolean vibrationEnabled =
                                SettingsProvider.getBoolean(mContext, "pref_vibrations_enabled", true);
                        if (vibrationEnabled) {
                            Vibrator v = (Vibrator)
                                    mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(500);
                        }
                        // Leading and trailing whitespace is trimmed before the code reaches the
                        // listener.
                        sListener.onReceiveBarcode(new BarcodeInfo(msg.obj.toString().trim(), mContext));
                    }
                }
            };
            sExecutor = Executors.newSingleThreadExecutor();
            Thread listeningThread = new BarcodeListeningThread();
            // A failed initialization leaves sScannerInitialized false, so the next start from a
            // count of zero tries again.
            if (sScannerInitialized || initScanner()) {
                sExecutorFuture = sExecutor.submit(listeningThread);
            }

        }
    }

    @Override
    public void stopListener() {
        // Requires sListener to be set, so a stop without a prior start leaves the count
        // unchanged.
        if (sListener != null && --sNumListeners == 0) {
            // cancel(true) interrupts the reading thread; Thread.sleep then throws, and the loop
            // ends in its catch.
            if (sExecutorFuture != null) {
                if (!sExecutorFuture.isDone())
                    sExecutorFuture.cancel(true);
            }
            sExecutor.shutdownNow();
            sListener = null;
        }
    }

    private boolean initScanner() {
        try {
            scanGpio.openPower();
            // Opens the port at 9600 baud with flags 0.
            serialPort = new SerialPort(SERIAL_DEVICE, BAUD, 0);
            sInputStream = serialPort.getInputStream();
            serialPort.send_Instruct(packedData);
            sScannerInitialized = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public class BarcodeListeningThread extends Thread {
        public void run() {
            try {
                Message msg;
                byte[] buffer = new byte[1024];
                int readBytes;
                long lastTime = 0;
                do {
                    // Blocks until the engine sends data, and each read is handled as one whole
                    // barcode.
                    readBytes = sInputStream.read(buffer);
                    if (readBytes > 0) {
                        // Debounce example: a code accepted at t=1000 ms sets lastTime to 1650, so
                        // a read at 1400 is dropped and one at 1700 is sent.
                        long currentTime = SystemClock.elapsedRealtime();
                        //discard invalid data and barcode scanned multiple times consecutively
                        if (currentTime > lastTime && isBarcodeValid(buffer, readBytes)) {
                            msg = new Message();
                            msg.obj = new String(buffer, 0, readBytes);
                            sHandler.sendMessage(msg);
                            lastTime = SystemClock.elapsedRealtime() + 650;
                        }
                    }
                    // Here interrupted() is the static Thread method, which checks the executor's
                    // worker thread and clears its flag.
                    Thread.sleep(50);
                } while (!interrupted());
            } catch (Exception emp) {
                emp.printStackTrace();
            }
        }

    }

    /**
     * Rejects any buffer holding a byte of 0x80 or above (negative as a Java byte), so only 7-bit
     * data is forwarded to the default-charset String conversion.
     */
    private boolean isBarcodeValid(byte[] barcodeBytes, int length) {
        boolean ret = true;
        for (int i = 0; i < length; i++) {
            if (barcodeBytes[i] < 0) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Both methods return true without changing anything; beep and vibration follow only the
        // settings read in the handler.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

}
