/*
 * Opens the device camera in the background, shows its preview and scans each preview frame for
 * barcodes with the ZBar scanner, handing the first decoded value to the view. initialize must run
 * before the preview is shown, since it creates the scanner, the autofocus handler and the
 * callbacks the preview uses. onResume acquires the camera through acquireCamera and then builds
 * the preview; onPause sets mPaused and releases the camera, and an acquisition finishing after a
 * pause releases it at once. After one barcode is found, frame delivery stops until
 * startCameraPreview re-arms it.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.SymbolSet;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.view.CameraPreview;

public class CameraPreviewPresenter implements CameraPreviewContract.Presenter {

	private static final String TAG = "XmagCamera";

	/**
	 * Set by the static initializer; when false, acquireCamera reports failure without trying to
	 * open the camera.
	 */
	private static boolean sLibraryLoaded;

	private static final String IMAGE_FORMAT = "Y800";

	private final CameraPreviewContract.View mView;
	private Camera mCamera;
	private Camera.AutoFocusCallback mAutoFocusCB;
	private Handler mAutoFocusHandler;
	private boolean mBarcodeScanned;
	private ImageScanner mScanner;
	private String mScannedBarcode;
	private boolean mPreviewing;
	/**
	 * Milliseconds between the end of one autofocus pass and the next request.
	 */
	private final int AUTOFOCUS_LOOP_DELAY = 500;
	private Runnable mDoAutoFocus;

	private final Executor mExecutor;
	/**
	 * Set by onPause and checked when a background acquisition completes.
	 */
	private boolean mPaused;

	public CameraPreviewPresenter(CameraPreviewContract.View view, Executor executor) {
		mExecutor = executor;
		mView = view;
		mView.setPresenter(this);
	}

	@Override
	public Executor getTaskExecutor() {
		return mExecutor;
	}

	@Override
	public void start() {

	}

	// The scanner is only usable when the native iconv library is present
	static {
		try {
			System.loadLibrary("iconv");
			sLibraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			sLibraryLoaded = false;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Cleared first so a pending autofocus runnable no longer calls into the camera being
			// released.
			mPreviewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "Camera released.");
		mPaused = true;
		releaseCamera();
	}

	@Override
	public void startCameraPreview() {
		// Re-attaches frame delivery that was detached after a barcode was found, and allows the
		// next result to be taken.
		mCamera.setPreviewCallback(this::onPreviewFrameReceived);
		mCamera.startPreview();
		mPreviewing = true;
		mBarcodeScanned = false;
	}

	@Override
	public void initialize() {
		mBarcodeScanned = false;
		mPreviewing = false;
		// Autofocus loops: each completed pass posts this runnable after the delay, and it starts
		// another pass only while previewing.
		mDoAutoFocus = () -> {
			if (mPreviewing) {
				mCamera.autoFocus(mAutoFocusCB);
			}
		};
		mAutoFocusCB = (success, camera) -> mAutoFocusHandler.postDelayed(mDoAutoFocus,
				AUTOFOCUS_LOOP_DELAY);
		mAutoFocusHandler = new Handler();
		mScanner = new ImageScanner();
		// Scan every third pixel row and column for all symbol types.
		mScanner.setConfig(0, Config.X_DENSITY, 3);
		mScanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	private void onPreviewFrameReceived(byte[] cameraPreview, Camera camera) {
		Log.d(TAG, "Preview callback received a frame.");
		Camera.Size cameraSettings = camera.getParameters().getPreviewSize();

		// The frame bytes are passed on as they are and read as an 8-bit grayscale image of the
		// preview's width and height.
		Image grayscaleImage = new Image(cameraSettings.width, cameraSettings.height, IMAGE_FORMAT);
		grayscaleImage.setData(cameraPreview);
		scanBarcodesFromCameraFrame(grayscaleImage);
	}

	private void scanBarcodesFromCameraFrame(Image grayscaleImage) {
		int symbolsCount = mScanner.scanImage(grayscaleImage);
		if (symbolsCount > 0) {
			// Only the first result is taken; frames still arriving afterwards are ignored through
			// mBarcodeScanned.
			if (!mBarcodeScanned) {
				Log.d(TAG, symbolsCount + " symbols has been scanned!");
				SymbolSet symbols = mScanner.getResults();
				if (symbols.size() > 0) {
					String code = symbols.iterator().next().getData();
					Log.d(TAG,
							"Processing first symbol (" + code + ") out of " + symbols.size()
									+ " total symbols.");
					mScannedBarcode = code;
					mBarcodeScanned = true;
					// Detaching the callback stops further frames until startCameraPreview
					// attaches it again.
					mCamera.setPreviewCallback(null);
					mView.showBarcode(mScannedBarcode);
				}
			}
		}
	}

	@Override
	public String getScannedBarcode() {
		return mScannedBarcode;
	}

	@Override
	public void onResume(Context context) {
		mPaused = false;
		// If onPause ran while the camera was opening in the background, the camera is released
		// instead of being shown.
		acquireCamera(cameraAcquired -> {
			if (mPaused) {
				releaseCamera();
			} else if (cameraAcquired) {
				displayCameraPreview(context);
			} else {
				mView.showMessage(R.string.failed_to_open_camera);
			}
		});
		Log.d(TAG, "Camera renewed.");
	}

	private void displayCameraPreview(Context context) {
		try {
			CameraPreview preview = new CameraPreview(context, mCamera, this::onPreviewFrameReceived,
					mAutoFocusCB);
			// Rotates the preview 90 degrees for portrait display.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(preview.getHolder());
			mCamera.setPreviewCallback(this::onPreviewFrameReceived);
			mCamera.startPreview();
			// Autofocus looping resumes only if no barcode has been scanned yet.
			mPreviewing = !mBarcodeScanned;
			mView.setCameraPreview(preview);
		} catch (IOException e) {
			e.printStackTrace();
			releaseCamera();
			mView.showMessage(R.string.failed_to_open_camera);
		}
	}

	private boolean isAutofocusSupported(Camera camera) {
		List<String> focusModes = camera.getParameters().getSupportedFocusModes();
		return (focusModes != null) && (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO));
	}

	@Override
	public void acquireCamera(final CameraPreviewContract.CameraAcquireCallback callback) {
		// An already open camera is reported at once, without a background task.
		if (mCamera != null) {
			callback.onCameraAcquired(true);
		} else if (!sLibraryLoaded) {
			callback.onCameraAcquired(false);
		} else {
			AsyncTask<Void, Void, Void> acquireCamera = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void[] voids) {
					// Camera.open runs on the executor; any exception leaves mCamera null, which
					// the callback then reports as failure.
					if (mCamera == null) {
						try {
							mCamera = Camera.open();
						} catch (Exception e) {
							mCamera = null;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// Runs on the main thread, so the callback may touch the view.
					callback.onCameraAcquired(mCamera != null);
				}
			};
			acquireCamera.executeOnExecutor(getTaskExecutor());
		}
	}
}
