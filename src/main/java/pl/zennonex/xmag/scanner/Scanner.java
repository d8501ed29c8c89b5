package pl.zennonex.xmag.scanner;

import android.view.KeyEvent;

/**
 * Generic QR/barcode scanner
 */
public interface Scanner {

    /**
     * Starts listening to the scanner events. Scanned codes are notified by callback onReceiveBarcode
     * method of {@code BarcodeScannerListener}
     *
     * @param listener {@link BarcodeScannerListener}
     */
    void startListener(BarcodeScannerListener listener);

    /**
     * Stops listening to the scanner events
     */
    void stopListener();

    /**
     * Enables or disables success scan beep
     *
     * @param enable enabling flag
     * @return true if operation is successful
     */
    boolean enableBeep(boolean enable);


    /**
     * Enables or disables vibrations after scan
     *
     * @param enable enabling flag
     * @return true if operation is successful
     */
    boolean enableVibrations(boolean enable);

    /**
     * Dispatches keydown/keyup to scanner class.
     *
     * @param event A {@link KeyEvent} object.
     * @return If you handled the event, return true. If you want to allow the event to be handled by the next receiver, return false.
     */
    boolean dispatchKeyEvent(KeyEvent event);

}
