/*
 * Declares the view and presenter pair for a camera barcode-scanning screen, plus the callback
 * that reports whether the camera could be opened.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.content.Context;

import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.view.CameraPreview;

public interface CameraPreviewContract {
	interface View extends BaseView<Presenter> {

		void setCameraPreview(CameraPreview preview);

		void showBarcode(String scannedBarcode);

	}
	
	interface Presenter extends BasePresenter {

		void onResume(Context context);

		void onPause();

		String getScannedBarcode();

		void acquireCamera(CameraAcquireCallback callback);

		void startCameraPreview();

		void initialize();

	}

	interface CameraAcquireCallback {
		/**
		 * Receives true when a camera is open and usable, false otherwise.
		 */
		void onCameraAcquired(boolean success);
	}
}
