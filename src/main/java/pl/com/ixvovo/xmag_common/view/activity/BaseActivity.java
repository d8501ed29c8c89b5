/*
 * Base class for the program's screens. It ties together app settings, the barcode and RFID
 * readers, the server connection state, sounds, a camera preview and one tracked dialog. onCreate
 * builds the shared objects unless the program is restarted. onContentChanged then requires the
 * online switch, onStart starts the readers and listens for "XMAG_Broadcast", and onStop undoes
 * both. Per-database preferences (quantity codes, sounds, authorization, theme) load at start when
 * a database helper exists, and again whenever the connection becomes connected or offline.
 * Scanned codes go into the focused text field, even one inside the tracked dialog, which can be
 * hidden behind the camera and restored on back.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.scanner.Scanner;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.XmagApp;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.AuthorizationsDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.ScannerFactory;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.CommonSettings;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DataModifiedListener;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettings;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;
import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_common.model.LoginCallback;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.model.MessagePlayer;
import pl.com.ixvovo.xmag_common.model.MyUncaughtExceptionHandler;
import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.model.QuantityCode;
import pl.com.ixvovo.xmag_common.model.SoundPlayer;
import pl.com.ixvovo.xmag_common.presenter.CameraPreviewContract;
import pl.com.ixvovo.xmag_common.presenter.CameraPreviewPresenter;
import pl.com.ixvovo.xmag_common.server_api.ApiErrors;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatusReceiver;
import pl.com.ixvovo.xmag_common.server_api.ServerApiListener;
import pl.com.ixvovo.xmag_common.server_api.SerwerGtConnection;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.server_api.SynchronizationWorker;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.AppUpgrade;
import pl.com.ixvovo.xmag_common.util.AppVersion;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.util.ViewUtil;
import pl.com.ixvovo.xmag_common.view.OnlineSwitch;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogServerConnection;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentCameraPreview;

public abstract class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, BarcodeScannerListener,
        DialogShownListener, DbSettings, CommonSettings, MessageDisplay, MessagePlayer, OnlineSwitch.OnlineSwitchListener,
        DataModifiedListener, LoginCallback, OnlineStateChangedListener {

    /**
     * App-wide settings created in onCreate; it also serves as the barcode config and supplies the
     * reader sound and vibration flags.
     */
    protected CommonSettingsProvider mCommonSettingsProvider;
    protected ScannerFactory mScannerFactory;
    /**
     * Built by mScannerFactory in onCreate, started in onStart and stopped in onStop; every call
     * on it is wrapped so that a failing reader never stops the activity.
     */
    protected Scanner mScanner;
    protected Scanner mRfidReader;
    protected BarcodeInfo.BarcodeConfig mBarcodeConfig;
    protected ServerApiListener mServerApiListener;
    protected QuantityCode.QuantityCodeConfig mQtyCodeConfig;
    /**
     * Not assigned here; promptLoginNeeded calls it without a null check, so it must be set before
     * a login prompt is needed.
     */
    protected Delegates.Consumer<String> mOnLoginNeeded;
    /**
     * Registered for local "XMAG_Broadcast" intents in onStart and unregistered in onStop; it
     * reports back through onOnlineStateChanged.
     */
    protected ConnectionStatusReceiver mMessageReceiver;
    protected Authorizations mAuthorization;
    protected List<Fragment> mFragments;
    /**
     * Reused by showProgressDialog while it is showing, so repeated calls update one dialog
     * instead of stacking several.
     */
    protected MaterialDialog mProgressDialog;
    protected TowaryParametryDao mTpDao;
    /**
     * Null until loadEntityDependendPreferences runs; that method replaces it on each call for the
     * current database.
     */
    protected DbSettingsProvider mDbSettingsProvider;
    /**
     * Captured in onCreateOptionsMenu so that onKeyUp can trigger a menu item from the hardware
     * menu key.
     */
    protected Menu mMenu;
    protected AppVersion mAppVersion;
    /**
     * Looked up in onContentChanged; onStart and onOnlineStateChanged set its state without firing
     * its listener.
     */
    protected OnlineSwitch mSwOnline;
    protected DialogServerConnection mDialogServerConnection;
    protected DialogServerConnection.IDialogServerConnection mDialogServerConnectionListener;
    private CameraPreviewContract.Presenter mCameraPresenter;
    /**
     * Kept apart from the login request codes 3 and 4, which onRequestPermissionsResult handles in
     * another branch.
     */
    private final static int REQUEST_CAMERA = 5;
    private FragmentCameraPreview mFragmentCameraPreview;
    /**
     * View that had focus in the tracked dialog when it was hidden; resumeCurrentDialog gives
     * focus back to it.
     */
    private View mCurrentDialogFocus;
    private boolean mIsDialogHidden;
    private BroadcastReceiver mIdleModeReceiver;
    private SoundPlayer mSoundPlayer;
    private String mSuccessSound;
    private String mErrorSound;
    /**
     * Theme id already applied; onCreate sets it to "1", and preference loading compares the
     * stored theme with it to decide whether to apply a new theme.
     */
    private String mTheme;

    /**
     * The one dialog the activity tracks; it receives scanned text through getCurrentFocus and can
     * be hidden for the camera.
     */
    private Dialog mCurrentDialog;

    /**
     * Shared static executor of the server connection; the camera presenter runs its work on it.
     */
    public Executor getTaskExecutor() {
        return SerwerGtConnection.sExecutor;
    }

    @Override
    public void onOnlineStateChanged(ConnectionStatus status) {
        // The switch is checked only when connected. Online and offline mode reload the
        // per-database preferences, which may recreate the activity if the stored theme differs.
        mSwOnline.setCheckedWithoutTriggeringEvent(status == ConnectionStatus.CONNECTED);
        if (status == ConnectionStatus.CONNECTED || status == ConnectionStatus.OFFLINE_MODE) {
            loadEntityDependendPreferences(false);
        }
    }

    /**
     * Method shows progress dialog with specified title and content
     *
     * @param title   text for title
     * @param content text for content
     */
    @Override
    public void showProgressDialog(String title, String content) {
        // A new indeterminate, non-cancelable dialog is built only when none is showing; otherwise
        // the showing one gets the new title and content.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new MaterialDialog.Builder(this).title(title).content(content).
                    progress(true, 0).cancelable(false).show();
        } else {
            mProgressDialog.setTitle(title);
            mProgressDialog.setContent(content);
            mProgressDialog.setCancelable(false);
        }
    }

    @Override
    public void showMessage(String message) {
        // Every showMessage variant closes a progress dialog first, so the message is not left
        // behind a blocking dialog.
        cancelProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void showMessage(String title, String message, DialogInterface.OnClickListener onOkListener) {
        cancelProgressDialog();
        DialogOk.show(this, title, message, onOkListener);
    }

    @Override
    public void showMessage(int titleRes, int messageRes, DialogInterface.OnClickListener onOkListener) {
        cancelProgressDialog();
        DialogOk.show(this, titleRes, messageRes, onOkListener);
    }

    @Override
    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    public void cancelCurrentDialog() {
        // A dialog hidden by hideCurrentDialog is not showing, so this call leaves it, its saved
        // focus and the hidden flag untouched.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.cancel();

            mCurrentDialog = null;
            mCurrentDialogFocus = null;
            mIsDialogHidden = false;
        }
    }

    /**
     * Clears the saved focus and the hidden flag so that state from an earlier dialog cannot be
     * applied to the new one.
     */
    public void setCurrentDialog(Dialog mCurrentDialog) {
        this.mCurrentDialog = mCurrentDialog;

        mCurrentDialogFocus = null;
        mIsDialogHidden = false;
    }

    public boolean isShowingDialog() {
        return mCurrentDialog != null && mCurrentDialog.isShowing();
    }

    /**
     * Needs a non-null tracked dialog, as when isShowingDialog returned true; it saves the focus
     * before hiding so resume can restore it.
     */
    public void hideCurrentDialog() {
        mCurrentDialogFocus = mCurrentDialog.getCurrentFocus();
        mCurrentDialog.hide();

        mIsDialogHidden = true;
    }

    public void resumeCurrentDialog() {
        // Shows the dialog again only if hideCurrentDialog hid it; the flag is cleared in every
        // case, so a second call does nothing.
        if (mIsDialogHidden && mCurrentDialog != null) {
            mCurrentDialog.show();

            if (mCurrentDialogFocus != null) {
                mCurrentDialogFocus.requestFocus();
                mCurrentDialogFocus = null;
            }
        }

        mIsDialogHidden = false;
    }


    public OnlineSwitch getOnlineSwitch() {
        return mSwOnline;
    }

    public Fragment getCurrentFragment(Activity activity) {
        // Looks in the given activity's fragment manager, not necessarily this one's, for whatever
        // fragment now fills the container.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional; without one the support action bar is left unset and no up
        // button appears.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void requestLogin() {
        // Login uses request code 3, the same code that onRequestPermissionsResult retries after a
        // permission grant.
        if (Utilities.isAndroidNetworkingEnabled(this)) {
            SerwerGtConnection.requestLogin(this, 3, this, mCommonSettingsProvider);
        } else {
            Toast.makeText(this, R.string.err_net_unreach, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ConnectionStatus getNetworkingStatus() {
        return SocketSingleton.getConnectionStatus();
    }

    @Override
    public boolean isLoginDataAvailable() {
        return SocketSingleton.hasConnection();
    }

    @Override
    public void requestLogout() {
        SerwerGtConnection.requestLogout(this, 1);
    }

    protected void goBackToFirstFragment() {
        // Pops until popBackStackImmediate returns false, leaving the fragment that
        // openFirstFragment added outside the back stack.
        while (getFragmentManager().popBackStackImmediate()) {
        }
    }

    protected void goBackToPreviousFragment() {
        getFragmentManager().popBackStackImmediate();
    }

    private void registerIdleModeReceiver() {
        // Registered once, on API 23 and up, with the application context, so onDestroy must
        // unregister it or it outlives the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mIdleModeReceiver == null) {
            mIdleModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // log out when the device enters doze mode
                    if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode())
                        SerwerGtConnection.requestLogout(BaseActivity.this, 9);
                }
            };
            // The filter holds only the idle-mode change action; the receiver checks the current
            // idle state, because the broadcast is sent on both entry and exit.
            IntentFilter idleFilter = new IntentFilter();
            idleFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            getApplicationContext().registerReceiver(mIdleModeReceiver, idleFilter);
        }
    }

    private void unregisterIdleModeReceiver() {
        if (mIdleModeReceiver != null) {
            getApplicationContext().unregisterReceiver(mIdleModeReceiver);
            mIdleModeReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 3:
            case 4: {
                // Only the first result is checked. A grant retries login with the same request
                // code; a denial unchecks the switch without firing its listener.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SerwerGtConnection.requestLogin(this, requestCode, this, mCommonSettingsProvider);
                } else {
                    mSwOnline.setCheckedWithoutTriggeringEvent(false);
                }
                break;
            }

            case REQUEST_CAMERA: {
                // A denied camera permission does nothing further; the user must trigger the
                // camera again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displayZbarCamera();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the super call pops a fragment, such as the camera preview, a dialog hidden for it
        // is shown again.
        resumeCurrentDialog();
    }

    @Override
    public void onUserInteraction() {
        // Records the time of each touch or key for SynchronizationWorker.
        SynchronizationWorker.sLastUserInteractionTimestamp = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // if/else, not switch: the generated R ids are not constants.
        if (item.getItemId() == android.R.id.home) {
            // Debounce drops rapid repeat taps, so a double tap neither goes back twice nor starts
            // the camera twice.
            if (Debounce.debounce()) {
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_display_camera) {
            if (Debounce.debounce()) {
                checkPermissionAndDisplayCamera();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the theme key, and only when the stored value (default "1") differs from
        // mTheme. For example, with mTheme "1" and a new value "2", theme 2 is applied and the
        // activity is recreated.
        if ("pref_theme".equals(key)) {
            if (!mDbSettingsProvider.getString("pref_theme", "1").equals(mTheme)) {
                ViewUtil.setTheme(this, mDbSettingsProvider.getString("pref_theme", "1"));
                recreate();
            }
        }
    }

    public void checkPermissionAndDisplayCamera() {
        boolean hasPermission;
        // Without a camera only a toast appears. A missing permission triggers a request that
        // continues in onRequestPermissionsResult; otherwise the preview opens at once.
        if (Utilities.hasDeviceCamera()) {

            Utilities.hideKeyboard(BaseActivity.this);
            hasPermission = hasPermission(Manifest.permission.CAMERA);
            if (!hasPermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA);
            } else {
                displayZbarCamera();
            }
        } else {
            showToast(R.string.camera_not_available_on_device);
        }
    }

    private void displayZbarCamera() {
        Utilities.hideKeyboard(BaseActivity.this);

        // The progress dialog stays up until the presenter's callback, which closes it on success
        // and on failure alike.
        showProgressDialog("Uruchamianie aparatu", "Proszę czekać...");
        mCameraPresenter.acquireCamera((passed) -> {
            cancelProgressDialog();

            if (passed) {
                // The tracked dialog is hidden so the preview is visible; onBackPressed shows it
                // again when the preview is popped.
                if (isShowingDialog()) {
                    hideCurrentDialog();
                }
                openFragment(mFragmentCameraPreview, null);
            } else {
                showMessage(R.string.failed_to_open_camera);
            }
        });
    }

    public int openFragment(Fragment fragment, Bundle args) {
        // When args is given, the fragment must already hold an arguments Bundle, because the
        // extras are merged into it.
        if (args != null) {
            fragment.getArguments().putAll(args);
        }

        // Replace plus addToBackStack lets back return to the previous fragment; the result is the
        // id returned by commit.
        return (getFragmentManager()
                .beginTransaction())
                .replace(R.id.fragment_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
    }

    protected boolean hasPermission(String permission) {
        int result = ActivityCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean isPermissionGranted(int[] grantResults) {
        // Returns false at the first denial; an empty array returns true.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // The scanner sees each key event first, and normal dispatch runs only if it doesn't
            // consume it. Any exception from the scanner, including a null reader, falls back to
            // normal dispatch.
            return mScanner.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
        } catch (Exception e) {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key triggers the menu_list_item entry, but only once
        // onCreateOptionsMenu has stored a menu.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_MENU
                && mMenu != null) {
            return mMenu.performIdentifierAction(R.id.menu_list_item, 0);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onArticlesModifiedByServer(List<StatusTowaru> statusTowaruSet) {
        // default implementation here, to not force child activities to implement something that
        // wont be used by them
    }

    @Override
    public void onPartnersModifiedByServer(List<StatusKontrahenta> statusKontrahentaSet) {
        // default implementation here, to not force child activities to implement something that
        // wont be used by them
    }

    @Override
    public void onLoginFailed(String errorMessage) {
        // The launcher screen shows the error in its login dialogs (mOnLoginNeeded); the other
        // screens show it in a dialog, as SerwerGtConnection does for a login without a callback.
        if (mOnLoginNeeded != null) {
            promptLoginNeeded(errorMessage);
        } else {
            showMessage(getString(R.string.error), errorMessage, null);
        }
    }

    @Override
    public void onReceiveBarcode(String barcode) {
        // Parsed with the common barcode config and the quantity-code config, which is the empty
        // config until per-database preferences load.
        BarcodeInfo barcodeInfo = new BarcodeInfo(barcode, mBarcodeConfig, mQtyCodeConfig);

        View currentFocus = getCurrentFocus();
        // getCurrentFocus is overridden, so a focused, enabled field inside the tracked dialog
        // receives the code before one in the activity.
        if (currentFocus instanceof EditText && currentFocus.isEnabled()) {
            ((EditText) currentFocus).getText().append(barcodeInfo.getBarcode());
        } else {
            showToast(barcodeInfo.getBarcode());
        }

        // Each scan also requests a synchronization.
        triggerSynchronization();
    }

    @Override
    public View getCurrentFocus() {
        View view = null;
        // Focus inside a showing tracked dialog comes first, and the window's own focus is used
        // only when the dialog has none.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            view = mCurrentDialog.getCurrentFocus();
        }

        if (view == null) {
            view = super.getCurrentFocus();
        }

        return view;
    }

    @Override
    public boolean isVibrationEnabled() {
        // Both reader flags default to true when unset.
        return mCommonSettingsProvider.getBoolean("pref_vibrations_enabled", true);
    }

    @Override
    public boolean isSoundEnabled() {
        return mCommonSettingsProvider.getBoolean("pref_reader_sound_enabled", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each reader is stopped in its own try block, so a failure in one still lets the other
        // stop and the receiver unregister.
        try {
            mScanner.stopListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mRfidReader.stopListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wraps the current default handler, passing the files directory, a version string and a
        // battery-optimization check for crash handling.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
                        Thread.getDefaultUncaughtExceptionHandler(),
                        getFilesDir().getAbsolutePath(),
                        "2.4.12",
                        () -> Utilities.hasBatteryOptimization(getApplicationContext())
                )
        );
        super.onCreate(savedInstanceState);
        // A screen restored after the process was killed starts the program again from the
        // launcher; subclasses check isFinishing() after this.
        if (XmagApp.restartAppIfKilled(this)) {
            return;
        }
        // Reset before preferences load, so a stored theme other than "1" is applied without a
        // recreate.
        mTheme = "1";
        mCommonSettingsProvider = new CommonSettingsProvider(this);
        mServerApiListener = new ServerApiListener(this, mCommonSettingsProvider);
        mMessageReceiver = new ConnectionStatusReceiver(mCommonSettingsProvider);
        mMessageReceiver.setActivity(this);
        mMessageReceiver.setOnlineStateChangedListener(this);

        AppUpgrade appUpgrade = new AppUpgrade();
        // Stays 0 if the package lookup fails, and is still passed to the upgrade handling.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appUpgrade.handleAppUpgrade(versionCode, this, mCommonSettingsProvider);

        mBarcodeConfig = mCommonSettingsProvider;

        mScannerFactory = new ScannerFactory(mCommonSettingsProvider);
        mScanner = mScannerFactory.getScanner(this);
        mRfidReader = mScannerFactory.getRfidReader(this);
        ApiErrors.initializeErrorsDictionary(this);

        // A static flag reset on every screen creation, so quantities use fewer decimal places
        // unless a subclass changes it afterwards.
        ConversionUtils.sUse4DecimalPlacesForQuantity = false;

        mFragments = new ArrayList<>();

        mSoundPlayer = new SoundPlayer(this);

        // With no database helper yet, the empty quantity config is used and mDbSettingsProvider
        // stays null until a connected or offline state triggers loading.
        if (DbHelperSingleton.hasInstance()) {
            loadEntityDependendPreferences(true);
        } else {
            mQtyCodeConfig = QuantityCode.EMPTY_QTY_CODE_CONFIG;
        }

        mAppVersion = new AppVersion(this);

        // One preview fragment and presenter per activity; displayZbarCamera reuses them each
        // time.
        mFragmentCameraPreview = new FragmentCameraPreview();
        mCameraPresenter = new CameraPreviewPresenter(mFragmentCameraPreview, getTaskExecutor());

        // Any back stack change, forward or back, hides the soft keyboard.
        getFragmentManager().addOnBackStackChangedListener(() -> Utilities.hideKeyboard(this));

        mDialogServerConnection = new DialogServerConnection(this);

        registerIdleModeReceiver();
    }

    @Override
    public void onDestroy(){
        // Null when no per-database preferences were ever loaded.
        if (mDbSettingsProvider != null) {
            mDbSettingsProvider.getSharedPref().unregisterOnSharedPreferenceChangeListener(this);
        }
        // Runs on every destroy, even when onCreate returned early.
        LabelPrinterFactory.deletePrinterDataLinkInstance();
        // Null when onCreate restarted the program and returned early.
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
        }
        // Needed because the receiver was registered on the application context.
        unregisterIdleModeReceiver();
        super.onDestroy();
    }

    protected void loadEntityDependendPreferences(boolean isAppStart) {
        // Each call builds a provider for the current database name and registers this activity on
        // its shared preferences for theme changes.
        mDbSettingsProvider = new DbSettingsProvider(this, DbHelperSingleton.getCurrentDbName());
        mDbSettingsProvider.getSharedPref().registerOnSharedPreferenceChangeListener(this);
        mQtyCodeConfig = mDbSettingsProvider;

        // Sound file names default to "success_1.mp3" and "error_1.mp3"; before this runs they are
        // null.
        mSuccessSound = mDbSettingsProvider.getString("success_sound", "success_1.mp3");
        mErrorSound = mDbSettingsProvider.getString("error_sound", "error_1.mp3");

        SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();
        mTpDao = new TowaryParametryDao(db, mDbSettingsProvider);

        // Requires an open SocketSingleton connection with login data whenever preferences are
        // loaded, including at start when DbHelperSingleton already has an instance.
        mAuthorization = new AuthorizationsDao(
                SocketSingleton.getConnection().getLogin().getErp(),
                db,
                mTpDao.get(),
                mDbSettingsProvider
        ).get(SocketSingleton.getConnection().getLogin().getUzytkownik());

        String theme = mDbSettingsProvider.getString("pref_theme", "1");

        // At start the theme is applied and recorded without a recreate. Later, with mTheme "1"
        // and a stored "2", the theme is applied and the activity recreated, and the new instance
        // records it during its own start.
        if (!theme.equals(mTheme)) {
            ViewUtil.setTheme(this, mDbSettingsProvider.getString("pref_theme", "1"));
            if (!isAppStart) {
                recreate();
            } else {
                mTheme = theme;
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setupToolbar();
        // Runs after each setContentView, so every layout must contain the switch, or the activity
        // fails here.
        mSwOnline = findViewById(R.id.SW_ServerConnection);

        if (mSwOnline == null) {
            throw new RuntimeException("Your content must have a Switch whose id attribute is " +
                    "'R.id.SW_ServerConnection'");
        }
        mSwOnline.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Readers start with the current sound and vibration settings, each in its own try
            // block.
            mScanner.startListener(this);
            mScanner.enableBeep(mCommonSettingsProvider.getBoolean("pref_reader_sound_enabled", true));
            mScanner.enableVibrations(mCommonSettingsProvider.getBoolean("pref_vibrations_enabled", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mRfidReader.startListener(this);
            mRfidReader.enableBeep(mCommonSettingsProvider.getBoolean("pref_reader_sound_enabled", true));
            mRfidReader.enableVibrations(mCommonSettingsProvider.getBoolean("pref_vibrations_enabled", true));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The switch shows the current connection state before the receiver starts delivering
        // changes.
        mSwOnline.setCheckedWithoutTriggeringEvent(mServerApiListener.isConnected());
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("XMAG_Broadcast"));
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToastLong(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void openFirstFragment(Fragment fragment, Bundle savedInstanceState, Intent intent) {
        // Nothing is added when the layout has no container.
        if (findViewById(R.id.fragment_container) != null) {

            if (savedInstanceState != null) {
                // On a restore the fragment manager brings back the earlier fragment, so adding
                // again would put a second one into the container.
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                // An empty Bundle keeps getArguments non-null, which openFragment relies on when
                // merging extra arguments.
                extras = new Bundle();
            }

            fragment.setArguments(extras);

            // Not added to the back stack, so goBackToFirstFragment stops at this fragment.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Synchronization is requested when the screen pauses and again when it resumes.
        triggerSynchronization();
    }

    @Override
    protected void onResume() {
        super.onResume();
        triggerSynchronization();
    }

    private void triggerSynchronization() {
        // Passes whether the socket is connected, together with the worker class that does the
        // synchronization.
        SyncManager
                .getInstance(this)
                .triggerSynchronization(
                        getApplicationContext(),
                        SocketSingleton.isConnected(),
                        SynchronizationWorker.class
                );
    }

    @Override
    public void playError() {
        // Sound names come from loadEntityDependendPreferences and follow the current database's
        // settings.
        mSoundPlayer.play(mErrorSound, 0L);
    }

    @Override
    public void playSuccess() {
        mSoundPlayer.play(mSuccessSound, 0L);
    }

    @Override
    public void promptLoginNeeded(String message) {
        mOnLoginNeeded.accept(message);
    }

    @Override
    public void onDialogShown(Dialog dialog) {
        // Any dialog that reports itself as shown becomes the tracked dialog, replacing the one
        // tracked before it.
        setCurrentDialog(dialog);
    }
}
