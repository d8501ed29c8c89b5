/*
 * Works with the CipherLab reader service through ReaderManager. startListener registers for two
 * service broadcasts and activates the reader with fixed output settings. Decoded text arrives as
 * a PASS_DATA_2_APP broadcast and goes to the listener. When SERVICE_CONNECTED arrives, activation
 * and settings are applied again. A static count shared by instances deactivates the reader only
 * when the last listener stops. Beep and vibration use a read-modify-write of the reader's
 * notification parameters.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

public class CipherLab9700A implements Scanner {
    private static int sNumListeners;

    private Context mContext;
    private NotificationParams mNotificationParams;
    private ReaderManager mReaderManager;
    private ReaderOutputConfiguration mReaderSettings;
    private BarcodeScannerListener mListener;

    /**
     * Despite the s prefix this is an instance field, so each instance registers and unregisters
     * its own receiver.
     */
    private final BroadcastReceiver sBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SERVICE_CONNECTED is the only other registered action. Applying activation and
            // settings there covers a startListener attempt that failed silently before the
            // service was reachable.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP"))
                mListener.onReceiveBarcode(intent.getStringExtra("Decoder_Data"));
            else {
                mReaderManager.SetActive(true);
                mReaderManager.Set_ReaderOutputConfiguration(mReaderSettings);
            }
        }
    };

	public CipherLab9700A(Context context) {
        // The receiver is registered on the application context, not on the caller's context.
        mContext = context.getApplicationContext();
        mReaderManager = ReaderManager.InitInstance(context);
        mReaderSettings = new ReaderOutputConfiguration();
        // With keyboard emulation off and no auto enter, prefix, suffix or delimiter, the decoded
        // text reaches the broadcast without extra characters.
        mReaderSettings.clearPreviousData          = Enable_State.TRUE;
        mReaderSettings.showCodeLen                = mReaderSettings.showCodeType          = Enable_State.FALSE;
        mReaderSettings.enableKeyboardEmulation    = KeyboardEmulationType.None;
        mReaderSettings.autoEnterWay               = OutputEnterWay.Disable;
        mReaderSettings.useDelim                   = 0;
        mReaderSettings.szPrefixCode               = "";
        mReaderSettings.szSuffixCode               = "";
        // Character set the reader uses for the decoded text.
        mReaderSettings.szCharsetName              = "windows-1252";
        mNotificationParams = new NotificationParams();
    }

    public static boolean isScannerOn(Context context) {
        // Also requires the manufacturer to read cipherlab, ignoring case.
        return ReaderManager.InitInstance(context) != null && "cipherlab".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Returns false so no key event is consumed; the reader's own trigger produces the data.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { return false; }

    @Override
    public void startListener(@NonNull BarcodeScannerListener listener) {
        if (mListener == null) {
            mListener = listener;
            IntentFilter filter = new IntentFilter("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            filter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");

            // Counted before registering, so stopListener's decrement matches every start that
            // stored a listener.
            sNumListeners++;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mContext.registerReceiver(sBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                mContext.registerReceiver(sBroadcastReceiver, filter);
            // Failures here are swallowed; the SERVICE_CONNECTED broadcast retries the same two
            // calls.
            try {
                mReaderManager.SetActive(true);
                mReaderManager.Set_ReaderOutputConfiguration(mReaderSettings);
            } catch (NullPointerException | AssertionError e) {}
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mContext.unregisterReceiver(sBroadcastReceiver);
            mListener = null;
            // Only the last active listener across instances deactivates the reader.
            if (--sNumListeners == 0) {
                try {
                    mReaderManager.SetActive(false);
                } catch (NullPointerException | AssertionError e) {}
            }
        }
    }

    @Override
    public boolean enableBeep(boolean enabled) {
        try {
            // The current parameters are read first so only the beep field changes; any caught
            // failure returns false.
            mReaderManager.Get_NotificationParams(mNotificationParams);
            mNotificationParams.ReaderBeep = (enabled) ? BeepType.Default : BeepType.Mute;
            mReaderManager.Set_NotificationParams(mNotificationParams);
        } catch (NullPointerException | AssertionError e) { return false; }

        return true;
    }

    @Override
    public boolean enableVibrations(boolean enabled) {
        try {
            // Same read-modify-write as enableBeep, changing only the vibrator flag.
            mReaderManager.Get_NotificationParams(mNotificationParams);
            mNotificationParams.enableVibrator = (enabled) ? Enable_State.TRUE : Enable_State.FALSE;
            mReaderManager.Set_NotificationParams(mNotificationParams);
        } catch (NullPointerException | AssertionError e) { return false; }

        return true;
    }
}
