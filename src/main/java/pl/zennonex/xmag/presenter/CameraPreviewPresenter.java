/*
 * Scans barcodes from the camera with ZBar. It opens the camera off the main thread, shows its
 * preview, decodes each preview frame and stops at the first decoded symbol. initialize must run
 * before onResume, because it creates the frame and autofocus callbacks, the Handler and the
 * scanner that onResume passes to CameraPreview. Autofocus loops by having each focus completion
 * post the next request after a delay, as long as previewing continues. onPause releases the
 * camera, and a camera that finishes opening after a pause is released at once.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.interfejsy.CameraPreviewContract;
import pl.zennonex.xmag.scanner.camscanner.CameraPreview;
import pl.zennonex.xmag.util.LogUtils;

public class CameraPreviewPresenter implements CameraPreviewContract.Presenter {

    private static final String TAG = "XmagCamera";
    /**
     * Milliseconds between one autofocus completion and the next autofocus request.
     */
    private final int AUTOFOCUS_LOOP_DELAY = 500;
    /**
     * ZBar's 8-bit greyscale format name, used to wrap each raw preview frame.
     */
    private static final String IMAGE_FORMAT = "Y800";

    private Camera mCamera;
    private Context mContext;
    /**
     * Latched after the first decoded symbol, so frames already queued are ignored until
     * startCameraPreview resets it.
     */
    private boolean mBarcodeScanned;
    private boolean mPreviewing;
    private ImageScanner mScanner;
    private Runnable mDoAutoFocus;
    private Handler mAutoFocusHandler;
    private Camera.PreviewCallback mPreviewCb;
    private Camera.AutoFocusCallback mAutoFocusCB;
    private BarcodeInfo mScannedBarcode;
    private CameraPreview mPreview;
    private CameraPreviewContract.View mView;
    /**
     * Checked when the asynchronous camera acquisition completes, to detect a pause that happened
     * meanwhile.
     */
    private boolean mPaused;

    static {
        // Runs once when the class loads, before any ZBar scanner is created here.
        System.loadLibrary("iconv");
    }

    public CameraPreviewPresenter(CameraPreviewContract.View view, Context context) {
        mContext = context;
        mView = view;
        mView.setPresenter(this);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing mPreviewing stops a pending autofocus runnable from calling into the
            // camera, and detaching the callback stops further frames before release.
            mPreviewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    public void onPause() {
        LogUtils.LOGD(TAG, "Camera released.");
        mPaused = true;
        releaseCamera();
    }

    /**
     * Resumes scanning after a result by reattaching the frame callback and clearing the latch;
     * mCamera must not be null.
     */
    public void startCameraPreview() {
        mCamera.setPreviewCallback(mPreviewCb);
        mCamera.startPreview();
        mPreviewing = true;
        mBarcodeScanned = false;
    }

    public void initialize() {

        mBarcodeScanned = false;
        mPreviewing = false;

	    mDoAutoFocus = () -> {
            // Checked on every cycle, so the autofocus loop ends once previewing stops.
            if (mPreviewing) mCamera.autoFocus(mAutoFocusCB);
	    };

	    mPreviewCb = (data, camera) -> {

            LogUtils.LOGD(TAG, "Preview callback received a frame.");

            Camera.Size size = camera.getParameters().getPreviewSize();
            Image barcode = new Image(size.width, size.height, IMAGE_FORMAT);
            barcode.setData(data);

            // Returns the number of symbols found; a value above 0 means at least one decode.
            int result = mScanner.scanImage(barcode);

            if (result > 0 && !mBarcodeScanned) {

                LogUtils.LOGD(TAG, result + " symbols has been scanned!");

                SymbolSet syms = mScanner.getResults();

                if (syms.size() > 0) {
                    Iterator<Symbol> it = (syms.iterator());
                    // Only the first symbol is used, even when a frame holds several.
                    Symbol symbol = (Symbol) it.next();
                    String resultStr = symbol.getData();

                    LogUtils.LOGD(TAG, "Processing first symbol (" + resultStr + ") out of " + syms.size() + " total symbols.");

                    mScannedBarcode = new BarcodeInfo(resultStr, mContext);
                    mBarcodeScanned = true;
                    mCamera.setPreviewCallback(null);

                    mView.showBarcode(mScannedBarcode);
                }
            }
        };

	    mAutoFocusCB = (success, camera) -> {
            // Запуск цикла автофокуса с паузой AUTOFOCUS_LOOP_DELAY
            mAutoFocusHandler.postDelayed(mDoAutoFocus, AUTOFOCUS_LOOP_DELAY);
        };

	    mAutoFocusHandler = new Handler();
        mScanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third row and column, which trades some detection
        // for speed.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    public BarcodeInfo getScannedBarcode() {
        return mScannedBarcode;
    }

    public void onResume() {
        mPaused = false;
        acquireCamera((acquired) -> {
            // If onPause ran while the camera was opening, the new camera is released instead of
            // shown.
            if (mPaused) {
                releaseCamera();
            } else if (acquired) {
                try {
                    // Создать наш Preview view и установить его как главный контент
                    mPreview = new CameraPreview(mContext, mCamera, mPreviewCb, mAutoFocusCB);
                    // Rotates the preview by 90 degrees for portrait display.
                    mCamera.setDisplayOrientation(90);
                    mCamera.setPreviewDisplay(mPreview.getHolder());
                    mCamera.setPreviewCallback(mPreviewCb);
                    mCamera.startPreview();
                    // Возобновить предпросмотр только если сканирование не будет завершено
                    mPreviewing = !mBarcodeScanned;

                    mView.setCameraPreview(mPreview);

                } catch (IOException e) {
                    e.printStackTrace();
                    // Releasing on failure lets the next onResume open the camera afresh.
                    releaseCamera();
                    mView.showMessage(mContext.getString(R.string.failed_to_open_camera));
                }
            } else {
                mView.showMessage(mContext.getString(R.string.failed_to_open_camera));
            }
        });

        LogUtils.LOGD(TAG, "Camera renewed.");
    }

    private boolean isAutofocusSupported(Camera camera) {
        List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
        // A null list of focus modes is treated as no autofocus support.
        return supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void acquireCamera(final CameraPreviewContract.CameraAcquireCallback callback) {
        // An already held camera answers the callback synchronously, without a background task.
        if(mCamera != null) {
            callback.onCameraAcquired(true);
        }else {
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... longs) {

                    // Rechecked on the worker thread. Any exception from Camera.open leaves
                    // mCamera null, which is reported as a failure in onPostExecute.
                    if(mCamera == null) {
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
                    callback.onCameraAcquired(mCamera!=null);
                }

            }.execute();
        }
    }

    @Override
    public void start() {
    }
}
