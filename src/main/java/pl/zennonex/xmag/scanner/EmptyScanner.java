/*
 * Provides one shared scanner that does nothing: listener calls are ignored, and beep, vibration
 * and key handling all report false.
 */
package pl.zennonex.xmag.scanner;

import android.view.KeyEvent;

public class EmptyScanner implements Scanner {

    private static final EmptyScanner SCANNER_INSTANCE = new EmptyScanner();

    private EmptyScanner() {}

    public static EmptyScanner getInstance() {
        return SCANNER_INSTANCE;
    }

    public void startListener(final BarcodeScannerListener listener) {
    }

    public void stopListener() {
    }

    public boolean enableBeep(boolean enabled) {
        return false;
    }

    public boolean enableVibrations(boolean enabled) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
