/*
 * Null-object Scanner that never delivers barcodes: one shared instance whose start and stop do
 * nothing and whose key, beep and vibration methods all return false.
 */
package pl.com.ixvovo.scanner;

import android.view.KeyEvent;

public class EmptyScanner implements Scanner {

    /**
     * Created eagerly, and the private constructor makes getInstance the only way to obtain it.
     */
    private static final EmptyScanner SCANNER_INSTANCE = new EmptyScanner();

    private EmptyScanner() {}

    public static EmptyScanner getInstance() {
        return SCANNER_INSTANCE;
    }

    @Override
    public void startListener(BarcodeScannerListener listener) { /* empty */ }

    @Override
    public void stopListener() { /* empty */ }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Do nothing
        return false;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Do nothing
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        // Do nothing
        return false;
    }
}
