/*
 * Hosts a barcode-scanning camera preview driven by a presenter: the presenter supplies the
 * preview view through setCameraPreview and reports scans through showBarcode, which shows the
 * retry and accept buttons and vibrates. Accept passes the presenter's scanned barcode to the
 * hosting activity, which must implement BarcodeScannerListener. onResume resumes the presenter
 * and locks portrait orientation, onPause pauses it and removes the preview view, and onDetach
 * releases the orientation lock.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.presenter.CameraPreviewContract;
import pl.com.ixvovo.xmag_common.view.CameraPreview;

public class FragmentCameraPreview extends BaseFragment
		implements CameraPreviewContract.View {

	private BarcodeScannerListener mListener;
	private CameraPreviewContract.Presenter mPresenter;

	private TextView mTvScannedBarcode;
	private FloatingActionButton mFabRetry;
	private FloatingActionButton mFabAccept;
	private FrameLayout mFrameLayout;

	public FragmentCameraPreview() {
		// Gives the fragment an empty arguments bundle, so getArguments() returns a bundle rather
		// than null.
		setArguments(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_camera_preview, container, false);

		mTvScannedBarcode = (TextView) rootView.findViewById(R.id.scanText);
		mFabRetry = (FloatingActionButton) rootView.findViewById(R.id.fab_retry);
		// Retry restores the scanning text, hides both buttons until the next showBarcode, and
		// restarts the preview.
		mFabRetry.setOnClickListener(view -> {
			mTvScannedBarcode.setText(getString(R.string.scanning) + getString(R.string.ellipsis));
			mFabRetry.setVisibility(View.GONE);
			mFabAccept.setVisibility(View.GONE);
			mPresenter.startCameraPreview();
		});
		mFabAccept = (FloatingActionButton) rootView.findViewById(R.id.fab_accept);
		mFabAccept.setOnClickListener(view -> mListener.onReceiveBarcode(mPresenter.getScannedBarcode()));
		mFrameLayout = (FrameLayout) rootView.findViewById(R.id.cameraPreview);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity().isFinishing()) {
			return;
		}
		mPresenter.initialize();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BarcodeScannerListener) {
			mListener = (BarcodeScannerListener) activity;
		} else {
			// Attaching to an activity that cannot receive barcodes fails at once, before accept
			// could be used.
			throw new RuntimeException(activity.toString() + " must implement BarcodeScannerListener");
		}
	}

	@Override
	public void showBarcode(String barcodeNumber) {
		mTvScannedBarcode.setText(barcodeNumber);

		mFabRetry.setVisibility(View.VISIBLE);
		mFabAccept.setVisibility(View.VISIBLE);

		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 250 ms on each reported scan.
		vibrator.vibrate(250);
	}

	@Override
	public void setPresenter(CameraPreviewContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onPause() {
		super.onPause();
		mPresenter.onPause();
		// Removing the preview while paused leaves the frame empty until the presenter supplies a
		// view again through setCameraPreview.
		mFrameLayout.removeAllViews();
	}

	@Override
	public void setCameraPreview(@NonNull CameraPreview cameraPreview) {
		// Clearing first keeps at most one preview child in the frame.
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(cameraPreview);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPresenter.onResume(getActivity());
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
