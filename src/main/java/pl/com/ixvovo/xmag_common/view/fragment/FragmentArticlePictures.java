/*
 * Shows an article's pictures in a ViewPager whose adapter and data come from the presenter, and
 * lets the user add pictures from a gallery chooser or the camera, remove new ones and upload
 * them. Both add paths end in onActivityResult, which opens an input stream on the chosen or
 * captured image and passes it to the presenter. For a capture, the target file's URI is kept in
 * mCurrentPhotoPath before the camera starts and saved in the instance state, so the result can
 * still be read if the fragment is recreated meanwhile. Page changes and list edits call
 * refreshList, which updates the "n of m" label and invalidates the options menu, so that
 * onCreateOptionsMenu re-checks whether the current page may be deleted.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.ArticlePicturesContract;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

public class FragmentArticlePictures extends BaseFragment implements ArticlePicturesContract.View {

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 122;
	public static final int PICK_IMAGE = 121;

	private static final int CAMERA_PERMISSION_REQUEST_CODE = 7;
	/**
	 * Id of the delete item that onCreateOptionsMenu adds by hand; onOptionsItemSelected checks
	 * for it.
	 */
	private static final int REMOVE_ITEM = 21;
	private static final String STATE_CURRENT_PHOTO_PATH = "current_photo_path";

	/**
	 * A file: URI of the image file the presenter created for the capture. It is set before the
	 * camera starts and read in onActivityResult.
	 */
	private Uri mCurrentPhotoPath;
	private ViewPager mViewPager;
	private TextView mTvPictureNumber;
	/**
	 * Reset to false in onActivityCreated; onStart then jumps to the first page once and sets it,
	 * so later restarts, such as coming back from the camera, keep the current page.
	 */
	private boolean mFullyInitialized;

	private ArticlePicturesContract.Presenter mPresenter;

	public static FragmentArticlePictures newInstance() {
		return new FragmentArticlePictures();
	}

	@Override
	public void setPresenter(ArticlePicturesContract.Presenter presenter) {
		mPresenter = presenter;
	}

	/**
	 * Collects only the permissions not yet granted; if only CAMERA is missing, the request array
	 * has one element. The camera starts only when none are missing. Otherwise the method returns,
	 * and it asks for the permissions only when withRequest is true, so with false nothing visible
	 * happens.
	 */
	public void checkPermissionsAndDispatchTakePictureIntent(boolean withRequest) {
		if (Utilities.hasDeviceCamera()) {
			List<String> permissionsToRequest = new ArrayList<>();
			if (!hasPermission(Manifest.permission.CAMERA)) {
				permissionsToRequest.add(Manifest.permission.CAMERA);
			}
			if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (!permissionsToRequest.isEmpty()) {
				if (withRequest) {
					// The request goes through the activity, so the grant result is delivered to
					// the activity's callback.
					ActivityCompat.requestPermissions(this.getActivity(),
							permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
							CAMERA_PERMISSION_REQUEST_CODE);
				}
				return;
			}
			dispatchTakePictureIntent();
		} else {
			showMessage(R.string.camera_not_available_on_device);
		}
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A null result means no app can handle image capture, so only a toast is shown.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = mPresenter.createImageFile();
				// The camera gets a FileProvider content URI for this file, but the file: URI of
				// the same path is what onActivityResult later opens.
				mCurrentPhotoPath = Uri.parse("file:" + photoFile.getAbsolutePath());
			} catch (IOException ex) {
				// no file to write the photo to, so the camera is not started
				Toast.makeText(getActivity(), R.string.failed_to_open_camera, Toast.LENGTH_SHORT).show();
			}
			// photoFile is still null only if createImageFile threw, and the toast has already
			// been shown.
			if (photoFile != null) {
				startActivityToTakePicture(takePictureIntent, photoFile);
			}
		} else {
			Toast.makeText(getActivity(), R.string.failed_to_open_camera, Toast.LENGTH_SHORT).show();
		}
	}

	private void startActivityToTakePicture(Intent takePictureIntent, File photoFile) {
		// The authority must match a FileProvider declared for this package; if it doesn't,
		// getUriForFile throws IllegalArgumentException.
		final String authority = getActivity().getPackageName() + ".provider";
		Uri photoURI = FileProvider.getUriForFile(getActivity(), authority, photoFile);
		// With EXTRA_OUTPUT, the camera writes the full image to the file, so the capture branch
		// ignores the result intent's data.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			// Relies on mCurrentPhotoPath, which onCreate restores if the fragment was recreated
			// while the camera was open.
			if (requestCode == REQUEST_IMAGE_CAPTURE) {
				try {
					mPresenter.addPicture(
							getActivity().getContentResolver().openInputStream(mCurrentPhotoPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICK_IMAGE && data != null) {
				try {
					Uri imgUri = data.getData();
					if (imgUri != null) {
						mPresenter.addPicture(getActivity().getContentResolver().openInputStream(
								imgUri));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// Restores the capture target saved by onSaveInstanceState.
			mCurrentPhotoPath = savedInstanceState.getParcelable(STATE_CURRENT_PHOTO_PATH);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_article_pictures, container, false);

		mTvPictureNumber = rootView.findViewById(R.id.picture_number);
		FloatingActionButton fabAdd = rootView.findViewById(R.id.fab_add_picture);
		fabAdd.setOnClickListener(this::startActivityToSelectPicture);
		FloatingActionButton fabTakePhoto = rootView.findViewById(R.id.fab_take_photo);
		fabTakePhoto.setOnClickListener(view -> {
			// The permission check and launch happen only when Debounce allows the click; this
			// filters rapid repeated taps.
			if (Debounce.debounce()) {
				checkPermissionsAndDispatchTakePictureIntent(true);
			}
		});
		mViewPager = rootView.findViewById(R.id.pager);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A finishing activity skips setup, so the adapter and listeners are never attached.
		if (getActivity().isFinishing()) {
			return;
		}
		int picturesCount = mPresenter.getPicturesCount();
		// This shows page 1 even when there are no pictures; refreshList below replaces it with
		// the no_pictures text when the count is 0.
		mTvPictureNumber.setText(getString(R.string.picture_number, 1, picturesCount));
		PagerAdapter pagerAdapter = mPresenter.getAdapter();
		mViewPager.setAdapter(pagerAdapter);
		// Every page change refreshes the label and the menu, so the delete action follows the
		// visible picture.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshList();
			}
		});
		mViewPager.invalidate();
		refreshList();
		mFullyInitialized = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mFullyInitialized) {
			navigateToFirstItem();
			mFullyInitialized = true;
		}
	}

	private void startActivityToSelectPicture(View view) {
		if (!Debounce.debounce()) {
			return;
		}

		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooserIntent = Intent.createChooser(
				pickIntent,
				getActivity().getString(R.string.select_picture)
		);

		startActivityForResult(chooserIntent, PICK_IMAGE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_article_pictures, menu);

		// Drops the save action if it is present in the menu.
		if (menu.findItem(R.id.action_save) != null) {
			menu.removeItem(R.id.action_save);
		}

		// Delete is offered only when the presenter reports the current page as a new picture.
		// refreshList invalidates the menu, so this is re-evaluated after each page change.
		final int currentItem = mViewPager.getCurrentItem();
		if (mPresenter.isNewPicture(currentItem)) {
			MenuItem menuItem = menu.add(0, REMOVE_ITEM, 0, R.string.delete);
			menuItem.setIcon(R.drawable.ic_clear_white_24dp);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_upload_pictures) {
			if (!Debounce.debounce()) {
				return true;
			}
			// Confirmation is asked only when there is something to upload; with zero new
			// pictures, an information dialog is shown instead.
			if (mPresenter.getNewPicturesCount() > 0) {
				DialogYesNo dialogYesNo = new DialogYesNo(
						getActivity(),
						(dialog, which) -> {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								mPresenter.uploadPictures();
							}
						});
				dialogYesNo.Show("", getString(R.string.ask_upload_pictures),
						getString(R.string.yes), getString(R.string.no));
			} else {
				DialogOk.show(getActivity(), R.string.information, R.string.no_pictures_to_send, null);
			}
			return true;
		} else if (item.getItemId() == REMOVE_ITEM) {
			if (!Debounce.debounce()) {
				return true;
			}
			DialogYesNo dialogYesNo = new DialogYesNo(
					getActivity(),
					(dialog, which) -> {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Uses the page that is current when the user confirms, and refreshes
							// only if the presenter reports that it removed the picture.
							if (mPresenter.removePictureFromList(mViewPager.getCurrentItem())) {
								refreshList();
							}
						}
					}
			);
			dialogYesNo.Show(getString(R.string.picture),
					getString(R.string.ask_remove_picture_from_list),
					getString(R.string.yes), getString(R.string.no));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void refreshList() {
		// The label arguments are the 1-based page and the total; for example, current item 0 of 3
		// pictures gives (1, 3).
		int curr = mViewPager.getCurrentItem();
		final int picturesCount = mPresenter.getPicturesCount();
		final String pictureNumber = getString(R.string.picture_number,
				curr + 1,
				picturesCount);
		mTvPictureNumber.setText(picturesCount > 0 ? pictureNumber : getString(R.string.no_pictures));

		// Forces onCreateOptionsMenu to run again, which adds or omits the delete item for the new
		// page.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void navigateToLastItem() {
		final int picturesCount = mPresenter.getPicturesCount();
		// With no pictures there is no valid page, so nothing changes; with 4 pictures it selects
		// index 3.
		if (picturesCount > 0) {
			mViewPager.setCurrentItem(picturesCount - 1);
			refreshList();
		}
	}

	@Override
	public void navigateToFirstItem() {
		final int picturesCount = mPresenter.getPicturesCount();
		if (picturesCount > 0) {
			// Being already on page 0 may not fire onPageSelected, so refreshList is called
			// explicitly.
			mViewPager.setCurrentItem(0);
			refreshList();
		}
	}

}
