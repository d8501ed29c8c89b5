// Stand-in for the CipherLab barcode SDK's ReaderManager (device only). The reader service hands
// decoded data to the app by broadcast; simulateScan(code) sends that broadcast while the reader
// is active.
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;

import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

public class ReaderManager {
    public static final String ACTION_PASS_DATA = "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP";
    public static final String EXTRA_DECODER_DATA = "Decoder_Data";

    private static ReaderManager sInstance;

    private final Context mContext;
    private boolean mActive;
    private ReaderOutputConfiguration mOutputConfiguration = new ReaderOutputConfiguration();
    private final NotificationParams mNotificationParams = new NotificationParams();

    private ReaderManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ReaderManager InitInstance(Context context) {
        if (sInstance == null)
            sInstance = new ReaderManager(context);
        return sInstance;
    }

    public void SetActive(boolean active) {
        mActive = active;
    }

    /**
     * Only keeps the configuration: nothing here reads it, so prefix, suffix and keyboard
     * emulation settings never change the broadcast data, unlike the SDK, which hands them to the
     * reader service.
     */
    public void Set_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        mOutputConfiguration = configuration;
    }

    public void Get_NotificationParams(NotificationParams params) {
        params.ReaderBeep = mNotificationParams.ReaderBeep;
        params.enableVibrator = mNotificationParams.enableVibrator;
    }

    public void Set_NotificationParams(NotificationParams params) {
        mNotificationParams.ReaderBeep = params.ReaderBeep;
        mNotificationParams.enableVibrator = params.enableVibrator;
    }

    public static void simulateScan(String code) {
        ReaderManager manager = sInstance;
        if (manager != null && manager.mActive)
            manager.mContext.sendBroadcast(new Intent(ACTION_PASS_DATA).putExtra(EXTRA_DECODER_DATA, code));
    }
}
