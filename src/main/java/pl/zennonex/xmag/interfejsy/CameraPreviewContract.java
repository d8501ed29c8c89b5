/*
 * Ties a camera preview screen to a presenter that follows the screen's resume and pause, acquires
 * the camera and starts the preview, then exposes the scanned barcode. The view receives the
 * preview object and the barcode to show.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.scanner.camscanner.CameraPreview;

public interface CameraPreviewContract {
    interface View extends BaseView<Presenter> {
        void setCameraPreview(CameraPreview cameraPreview);
        void showBarcode(BarcodeInfo barcode);
    }
    interface Presenter extends BasePresenter {
        void initialize();
        void onResume();
        void onPause();
        void startCameraPreview();
        void acquireCamera(CameraAcquireCallback callback);
        BarcodeInfo getScannedBarcode();
    }

    /**
     * Called with the outcome of acquireCamera as a single true or false flag.
     */
    interface CameraAcquireCallback {
        void onCameraAcquired(boolean acquired);
    }
}
