/*
 * Lets AbsIntentScanner manage the receiver for the broadcast action that carries decoded data,
 * while this class pulls the barcode out of each intent and broadcasts the requests that open and
 * close the scan service. Beep and vibration toggles go out as settings broadcasts that get no
 * reply, so they report true whatever the outcome.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class EmagicScanner extends AbsIntentScanner {

    public EmagicScanner(Context context) {
        super(context, "shmaker.android.intent.action.SCANER_DECODE_DATA");
    }

    public static boolean isScannerOn() {
        // The match ignores case and needs only a prefix of the manufacturer string.
        return Build.MANUFACTURER.toLowerCase().startsWith("emagic");
    }

    @Override
    protected void handleIntent(Intent intent, BarcodeScannerListener listener) {
        final String data = intent.getStringExtra("extra_decode_data");
        // Null or empty data is dropped without calling the listener.
        if (data != null && !data.isEmpty()) {
            listener.onReceiveBarcode(data);
        }
    }

    @Override
    protected boolean setupDevice() {
        Intent i = new Intent("shmaker.android.intent.action.SCANER_SERVICE_OPEN");
        mContext.sendBroadcast(i);
        // The open request is a plain broadcast with no reply, so setup always reports success.
        return true;
    }

    @Override
    protected void closeDevice() {
        Intent i = new Intent("shmaker.android.intent.action.SCANER_SERVICE_CLOSE");
        mContext.sendBroadcast(i);
    }

    @Override
    public boolean enableBeep(boolean enable) {
        Intent intent = new Intent("com.android.scanner.service_settings");
        intent.putExtra("sound_play", enable);
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        Intent intent = new Intent("com.android.scanner.service_settings");
        // The extra key must stay exactly as written, because the receiving service matches it by
        // name.
        intent.putExtra("viberate", enable);
        mContext.sendBroadcast(intent);
        return true;
    }
}
