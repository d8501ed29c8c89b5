/*
 * Camera barcode-scanning screen driven by a presenter. The presenter puts its preview view in
 * place through setCameraPreview and reports a read code through showBarcode. The user then either
 * retries, which restarts the preview, or accepts, which passes the scanned code to the host
 * activity as a BarcodeScannerListener. setPresenter must be called before onCreateView, and the
 * host activity must implement the listener.
 */
package pl.zennonex.xmag.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.interfejsy.CameraPreviewContract;
import pl.zennonex.xmag.scanner.BarcodeScannerListener;
import pl.zennonex.xmag.scanner.camscanner.CameraPreview;

public class FragmentCameraPreview extends BaseFragment implements CameraPreviewContract.View {

    private BarcodeScannerListener mListener;
    private FrameLayout mFrameLayout;
    private CameraPreviewContract.Presenter mPresenter;
    private TextView mTvScannedBarcode;
    private FloatingActionButton mFabRetry;
    private FloatingActionButton mFabAccept;

    /**
     * An empty bundle is set up front so getArguments() returns a bundle rather than null.
     */
    public FragmentCameraPreview() {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_camera_preview, container, false);

        mTvScannedBarcode = view.findViewById(R.id.scanText);

        mFabRetry = view.findViewById(R.id.fab_retry);
        // Retry returns the screen to its scanning state: the caption is reset, both buttons stay
        // hidden until the next barcode arrives, and the preview is restarted.
        mFabRetry.setOnClickListener(v -> {
            mTvScannedBarcode.setText(getString(R.string.scanning) + getString(R.string.ellipsis));
            mFabRetry.setVisibility(View.GONE);
            mFabAccept.setVisibility(View.GONE);
            mPresenter.startCameraPreview();
        });

        mFabAccept = view.findViewById(R.id.fab_accept);
        mFabAccept.setOnClickListener(v -> mListener.onReceiveBarcode(mPresenter.getScannedBarcode()));

        mFrameLayout = view.findViewById(R.id.cameraPreview);

        // Called only after all views are bound, since setCameraPreview and showBarcode work on
        // the frame, caption and buttons found above.
        mPresenter.initialize();

        // The screen is locked to portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time so the accept button can call mListener without a type check.
        if (!(activity instanceof BarcodeScannerListener)) {
            throw new RuntimeException(activity.toString() + " must implement BarcodeScannerListener");
        }
        mListener = (BarcodeScannerListener) activity;
    }

    @Override
    public void showBarcode(BarcodeInfo barcode) {
        // The buttons appear only once a code has been read, and a 250 ms vibration signals the
        // read.
        mTvScannedBarcode.setText(barcode.getBarcode());
        mFabRetry.setVisibility(View.VISIBLE);
        mFabAccept.setVisibility(View.VISIBLE);

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(250);
    }

    @Override public void setPresenter(CameraPreviewContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
        // The preview view is removed after the presenter pauses; setCameraPreview later replaces
        // whatever the frame holds.
        mFrameLayout.removeAllViews();
    }

    @Override public void setCameraPreview(CameraPreview mPreview) {
        // Clearing first keeps at most one preview in the frame.
        mFrameLayout.removeAllViews();
        mFrameLayout.addView(mPreview);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }
}
