/*
 * Immutable holder for the intent action and extra names that CustomIntentScanner uses. An empty
 * string disables the matching broadcast or lookup. The constructor takes the names as action and
 * extra pairs, in the order read, vibration, beep, open, close. That order differs from the field
 * declarations, so arguments must follow the constructor.
 */
package pl.com.ixvovo.scanner;

import androidx.annotation.NonNull;

public class CustomIntentScannerConfig {
    /**
     * Actions sent or received by CustomIntentScanner; an empty read action stops AbsIntentScanner
     * from registering at all.
     */
    public final String INTENT_ACTION_DEVICE_CLOSE;
    public final String INTENT_ACTION_DEVICE_OPEN;
    public final String INTENT_ACTION_READ_BARCODE;
    public final String INTENT_ACTION_TOGGLE_BEEP;
    public final String INTENT_ACTION_TOGGLE_VIBRATION;

    /**
     * Names the string extra that carries the barcode; the other extras carry booleans.
     */
    public final String INTENT_EXTRA_BARCODE_DATA;
    public final String INTENT_EXTRA_DEVICE_CLOSE;
    public final String INTENT_EXTRA_DEVICE_OPEN;
    public final String INTENT_EXTRA_TOGGLE_BEEP;
    public final String INTENT_EXTRA_TOGGLE_VIBRATION;

    /**
     * Each action is followed by its extra: read and data, vibration, beep, device open, device
     * close.
     */
    public CustomIntentScannerConfig(
            @NonNull String intentActionReadBarcode,
            @NonNull String intentExtraBarcodeData,
            @NonNull String intentActionToggleVibration,
            @NonNull String intentExtraToggleVibration,
            @NonNull String intentActionToggleBeep,
            @NonNull String intentExtraToggleBeep,
            @NonNull String intentActionDeviceOpen,
            @NonNull String intentExtraDeviceOpen,
            @NonNull String intentActionDeviceClose,
            @NonNull String intentExtraDeviceClose
    ) {
        INTENT_ACTION_READ_BARCODE = intentActionReadBarcode;
        INTENT_EXTRA_BARCODE_DATA = intentExtraBarcodeData;
        INTENT_ACTION_TOGGLE_VIBRATION = intentActionToggleVibration;
        INTENT_EXTRA_TOGGLE_VIBRATION = intentExtraToggleVibration;
        INTENT_ACTION_TOGGLE_BEEP = intentActionToggleBeep;
        INTENT_EXTRA_TOGGLE_BEEP = intentExtraToggleBeep;
        INTENT_ACTION_DEVICE_OPEN = intentActionDeviceOpen;
        INTENT_EXTRA_DEVICE_OPEN = intentExtraDeviceOpen;
        INTENT_ACTION_DEVICE_CLOSE = intentActionDeviceClose;
        INTENT_EXTRA_DEVICE_CLOSE = intentExtraDeviceClose;
    }
}
