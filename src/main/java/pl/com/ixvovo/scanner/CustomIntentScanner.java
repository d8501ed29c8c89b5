/*
 * An intent scanner whose action and extra names all come from a CustomIntentScannerConfig.
 * Barcodes are read from a string extra on the read action. Device open and close and the beep and
 * vibration toggles are sent as broadcasts. An empty name in the config turns off the matching
 * feature. AbsIntentScanner calls setupDevice on the first listener and closeDevice after the
 * last.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class CustomIntentScanner extends AbsIntentScanner {
    private final CustomIntentScannerConfig mConfig;

    public CustomIntentScanner(@NonNull Context context, @NonNull CustomIntentScannerConfig config) {
        super(context, config.INTENT_ACTION_READ_BARCODE);
        mConfig = config;
    }

    @Override
    protected boolean setupDevice() {
        // With no open action configured nothing is sent, yet true is still returned so the
        // receiver gets registered.
        if (!mConfig.INTENT_ACTION_DEVICE_OPEN.isEmpty()) {
            Intent intent = new Intent(mConfig.INTENT_ACTION_DEVICE_OPEN);
            // The open extra, when named, is sent as the boolean true.
            if (!mConfig.INTENT_EXTRA_DEVICE_OPEN.isEmpty())
                intent.putExtra(mConfig.INTENT_EXTRA_DEVICE_OPEN, true);
            mContext.sendBroadcast(intent);
        }
        return true;
    }

    @Override
    protected void closeDevice() {
        if (!mConfig.INTENT_ACTION_DEVICE_CLOSE.isEmpty()) {
            Intent intent = new Intent(mConfig.INTENT_ACTION_DEVICE_CLOSE);
            if (!mConfig.INTENT_EXTRA_DEVICE_CLOSE.isEmpty())
                intent.putExtra(mConfig.INTENT_EXTRA_DEVICE_CLOSE, true);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void handleIntent(Intent intent, @NonNull BarcodeScannerListener listener) {
        // Without a data extra name every received intent is ignored.
        if (!mConfig.INTENT_EXTRA_BARCODE_DATA.isEmpty()) {
            String barcodeData = intent.getStringExtra(mConfig.INTENT_EXTRA_BARCODE_DATA);
            // Missing or empty data is dropped rather than passed to the listener.
            if (barcodeData != null && !barcodeData.isEmpty())
                listener.onReceiveBarcode(barcodeData);
        }
    }

    @Override
    public boolean enableBeep(boolean enabled) {
        // Needs both the action and the extra; true means the broadcast was sent, not that the
        // device applied it.
        if (!mConfig.INTENT_ACTION_TOGGLE_BEEP.isEmpty() && !mConfig.INTENT_EXTRA_TOGGLE_BEEP.isEmpty()) {
            Intent intent = new Intent(mConfig.INTENT_ACTION_TOGGLE_BEEP);
            intent.putExtra(mConfig.INTENT_EXTRA_TOGGLE_BEEP, enabled);
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enabled) {
        // As with beep, both names are required, and the boolean goes in the configured extra.
        if (!mConfig.INTENT_ACTION_TOGGLE_VIBRATION.isEmpty() && !mConfig.INTENT_EXTRA_TOGGLE_VIBRATION.isEmpty()) {
            Intent intent = new Intent(mConfig.INTENT_ACTION_TOGGLE_VIBRATION);
            intent.putExtra(mConfig.INTENT_EXTRA_TOGGLE_VIBRATION, enabled);
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }
}
