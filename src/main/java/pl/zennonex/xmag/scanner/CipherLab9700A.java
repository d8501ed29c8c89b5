/*
 * Drives a CipherLab reader through its ReaderManager. The constructor prepares an output
 * configuration with keyboard emulation, auto-enter, prefix and suffix turned off. startListener
 * registers a broadcast receiver, activates the reader and applies that configuration. Scanned
 * data then arrive as broadcasts and are wrapped in BarcodeInfo for the current listener, while a
 * service-connected broadcast reapplies the configuration. A static counter shared by all
 * instances lets stopListener deactivate the reader only when the last started listener stops, and
 * beep and vibration are toggled by reading the notification parameters, changing one field and
 * writing them back.
 */
package pl.zennonex.xmag.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

import pl.zennonex.xmag.BarcodeInfo;

public class CipherLab9700A implements Scanner {

    /**
     * Number of instances whose listener is currently started, summed over all instances; the
     * reader is switched off only when this drops back to 0.
     */
    private static int sNumListeners = 0;

    private ReaderManager mReaderManager;
    private BarcodeScannerListener mListener;
    private Context mContext;
    private ReaderOutputConfiguration mReaderSettings;
    private NotificationParams mNotificationParams;

    /**
     * Registered on the application context in startListener and unregistered in stopListener; it
     * receives only the two actions added to the filter there.
     */
    private final BroadcastReceiver sBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Data broadcasts go to mListener, which is non-null for as long as this receiver is
            // registered.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                mListener.onReceiveBarcode(new BarcodeInfo(intent.getStringExtra("Decoder_Data"), mContext));
            } else {
                // service connected: reactivate the reader and reapply the output settings
                mReaderManager.SetActive(true);
                mReaderManager.Set_ReaderOutputConfiguration(mReaderSettings);
            }
        }
    };

    public CipherLab9700A(final Context context) {
        mContext = context.getApplicationContext();
        // The manager is obtained from the passed context and may be null; later calls tolerate
        // that by catching NullPointerException.
        mReaderManager = ReaderManager.InitInstance(context);
        mReaderSettings = new ReaderOutputConfiguration();
        //Clear text box data output
        mReaderSettings.clearPreviousData = Enable_State.TRUE;
        //No display code type,code length
        mReaderSettings.showCodeLen = mReaderSettings.showCodeType = Enable_State.FALSE;
        //Basic Configure
        mReaderSettings.enableKeyboardEmulation = KeyboardEmulationType.None;
        mReaderSettings.autoEnterWay = OutputEnterWay.Disable;
        mReaderSettings.useDelim = 0;
        mReaderSettings.szPrefixCode = "";
        mReaderSettings.szSuffixCode = "";
        // Decoded bytes are turned into text using the windows-1252 charset.
        mReaderSettings.szCharsetName = "windows-1252";
        mNotificationParams = new NotificationParams();
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A second call while a listener is set is ignored, so the counter is raised once per
        // start and matched by exactly one decrement in stopListener.
        if (mListener == null) {
            mListener = listener;
            IntentFilter filter = new IntentFilter("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            filter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            ++sNumListeners;
            mContext.registerReceiver(sBroadcastReceiver, filter);
            // With no reader the manager is null and the exception is swallowed, so the listener
            // still counts as started and the receiver stays registered.
            try {
                mReaderManager.SetActive(true);
                mReaderManager.Set_ReaderOutputConfiguration(mReaderSettings);
            } catch (NullPointerException e) {
                // we just don't have an active scanner
            }
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mContext.unregisterReceiver(sBroadcastReceiver);
            mListener = null;
            // Pre-decrement: with two started instances the first stop leaves 1 and keeps the
            // reader active, and the second reaches 0 and deactivates it.
            if (--sNumListeners == 0) {
                try {
                    mReaderManager.SetActive(false);
                } catch (NullPointerException e) {
                    // we just don't have an active scanner
                }
            }
        }

    }

    @Override
    public boolean enableBeep(boolean enable) {
        try {
            // Current parameters are read first so only the beep field changes; false is returned
            // when there is no reader manager.
            mReaderManager.Get_NotificationParams(mNotificationParams);
            mNotificationParams.ReaderBeep = enable ? BeepType.Default : BeepType.Mute;
            mReaderManager.Set_NotificationParams(mNotificationParams);
        } catch (NullPointerException e) {
            // we just don't have an active scanner
            return false;
        }
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        try {
            mReaderManager.Get_NotificationParams(mNotificationParams);
            mNotificationParams.enableVibrator = enable ? Enable_State.TRUE : Enable_State.FALSE;
            mReaderManager.Set_NotificationParams(mNotificationParams);
        } catch (NullPointerException e) {
            // we just don't have an active scanner
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are never consumed here because scan data arrive by broadcast.
        return false;
    }

    /**
     * True when ReaderManager can hand out an instance for this context.
     */
    public static boolean isScannerOn(Context context) {
        return ReaderManager.InitInstance(context) != null;
    }
}
