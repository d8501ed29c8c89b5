/*
 * Contract every device scanner implements: start and stop of listening, beep and vibration
 * toggles, and key-event handling.
 */
package pl.com.ixvovo.scanner;

import android.view.KeyEvent;

public interface Scanner {
    void startListener(BarcodeScannerListener listener);
    void stopListener();
    boolean enableBeep(boolean enable);
    boolean enableVibrations(boolean enable);
    boolean dispatchKeyEvent(KeyEvent event);
}
