/*
 * Settings screen built on a header-based preference activity. It picks the theme and the
 * per-database preference store before the base onCreate builds the views, wraps the header list
 * in a toolbar layout, and adds a footer button that downloads a server preset and applies it.
 * Barcode scanner and RFID reader listeners start in onStart and stop in onStop. Their events go
 * to a scanner-test fragment when one has registered through setScannerListener, and to a toast
 * otherwise. A preference listener swaps the scanner or reader when its setting changes. Opening
 * the database header while connected first requests a logout, and onOnlineStateChanged reopens
 * that entry once the connection drops.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.scanner.Scanner;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.BaseBarcodeScannerListener;
import pl.com.ixvovo.xmag_common.model.CommonSettings;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettings;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.model.SystemLogExport;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskGetAndApplyPreset;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskGetPresetList;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.ServerSession;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.server_api.SynchronizationWorker;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.util.ViewUtil;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentScannerTest;

public class ActivitySettings extends BaseActivitySettings
        implements FragmentScannerTest.IChangeScannerListener, CommonSettings, DbSettings, OnlineStateChangedListener {

    /**
     * Static, so it is shared by all instances; getDefaultSharedPrefName fills it on first use.
     */
    private static String mDefaultSharedPreferencesName;
    private BarcodeScannerListener mDefaultScannerListener;
    protected BarcodeScannerListener mFragmentScannerListener;
    private CharSequence mMainTitle;
    private Toolbar mToolbar;
    private SystemLogExport mSystemLogExport;
    protected Scanner mScanner;
    protected Scanner mRfidReader;
    private DbSettingsProvider mDbSettingsProvider;
    /**
     * Set when the database header is clicked while connected, and consumed by
     * onOnlineStateChanged after the logout; onStart clears it so a stale value can't reopen the
     * entry later.
     */
    public boolean mDataBaseFragmentPressed = false;


    public ActivitySettings() {
    }

    /**
     * Limits which preference files this activity may open. The default file is always rejected,
     * "common" is always allowed, and any other name must match the database provider's file. When
     * no database is open the provider is null, so every name except the default passes.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (getDefaultSharedPrefName().equals(name)) {
            throw new IllegalArgumentException("Default shared preferences may not be used.");
        }
        if (!"common".equals(name)
                && mDbSettingsProvider != null && !mDbSettingsProvider.getSharedPreferencesName().equals(name)) {
            throw new IllegalArgumentException("Illegal shared preferences name: " + name);
        }
        return super.getSharedPreferences(name, mode);
    }

    /**
     * The ERP type comes from the current connection's login, so getApi() must return a connection
     * with a login set.
     */
    protected void setExtrasForPreferenceFragments(Intent intent, String dbName) {
        intent.putExtra("entity_db_name", dbName);
        intent.putExtra("erp_type", getApi().getLogin().getErp());
    }

    @Override
    public void onOnlineStateChanged(ConnectionStatus status) {
        // Only a disconnect or a switch to offline mode that follows the logout from onHeaderClick
        // reopens the list entry. The flag is cleared first so a later status change doesn't
        // repeat the click.
        if ((status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.OFFLINE_MODE) && mDataBaseFragmentPressed) {
            mDataBaseFragmentPressed = false;
            onListItemClick(getListView(), null, 7, 0);
        }
    }

    private String getDefaultSharedPrefName() {
        if (mDefaultSharedPreferencesName == null) {
            // Double-checked lock on the class, so concurrent first calls compute the name only
            // once.
            synchronized (ActivitySettings.class) {
                if (mDefaultSharedPreferencesName == null) {
                    mDefaultSharedPreferencesName = Utilities.getDefaultSharedPreferencesName(this);
                }
            }
        }
        return mDefaultSharedPreferencesName;
    }

    /**
     * These headers open without a database; onHeaderClick shows a login toast for any other
     * header while DbHelperSingleton has no instance.
     */
    private boolean isCommonPreference(long id) {
        return id == 0 || id == R.id.head_read_serial_number || id == R.id.head_transmission || id == R.id.head_database || id == R.id.head_reader;
    }

    public BaseServerApi getApi() {
        return SocketSingleton.getConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSystemLogExport = new SystemLogExport();

        // Built before super.onCreate but registered later on the common preferences. On a scanner
        // or reader setting change, the old device's listener is stopped before the factory builds
        // the new device. The new one restarts with the default listener, so events keep flowing.
        mPrefChangedListener = (sharedPrefs, prefKey) -> {
            switch (prefKey) {
                case "pref_barcode_reader":
                    mScanner.stopListener();
                    mScanner = mScannerFactory.getScanner(this);
                    mScanner.startListener(mDefaultScannerListener);
                    break;

                case "pref_enable_rfid_reader":
                    mRfidReader.stopListener();
                    mRfidReader = mScannerFactory.getRfidReader(this);
                    mRfidReader.startListener(mDefaultScannerListener);
                    break;
            }
        };

        // Theme and database provider are set before super.onCreate, because the base class builds
        // the views there and getSharedPreferences checks names against the provider.
        if (DbHelperSingleton.hasInstance()) {
            String currentDbName = DbHelperSingleton.getCurrentDbName();
            setExtrasForPreferenceFragments(getIntent(), currentDbName);
            mDbSettingsProvider = new DbSettingsProvider(this, currentDbName);
            ViewUtil.setTheme(this, mDbSettingsProvider.getString("pref_theme", "1"));
        }
        super.onCreate(savedInstanceState);
        // The base onCreate returns before setting mScannerFactory and mCommonSettingsProvider
        // when it restarts the app, and the lines below use both.
        if (isFinishing()) {
            return;
        }
        mScanner = mScannerFactory.getScanner(this);
        mRfidReader = mScannerFactory.getRfidReader(this);
        mCommonSettingsProvider.getSharedPref().registerOnSharedPreferenceChangeListener(mPrefChangedListener);
        prepareLayout();
        // The preset download button is added only when the header list is shown.
        if (hasHeaders()) {
            Button button = getButtonForSettingsDownload();
            setListFooter(button);
        }

        mDefaultScannerListener = new BaseBarcodeScannerListener(mCommonSettingsProvider) {
            @Override
            public void onReceiveBarcode(String barcode) {
                // A fragment set through setScannerListener takes every barcode; with none set,
                // the barcode is only shown as a toast.
                if (mFragmentScannerListener != null) {
                    mFragmentScannerListener.onReceiveBarcode(barcode);
                } else {
                    Toast.makeText(getApplicationContext(), barcode, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Button getButtonForSettingsDownload() {
        Button button = new Button(this);
        button.setText(R.string.donload_preset);
        // The api is read once per click and passed to both the list task and, through
        // showDialogPresetList, the apply task, so both use the same connection.
        button.setOnClickListener(view -> {
            if (SocketSingleton.isConnected()) {
                BaseServerApi api = getApi();
                new TaskGetPresetList(this, list -> {
                    if (list.isEmpty()) {
                        Toast.makeText(this, R.string.no_defined_presets, Toast.LENGTH_SHORT).show();
                    } else {
                        showDialogPresetList(list, api);
                    }
                }, api).executeOnExecutor(getTaskExecutor());
            } else {
                Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_SHORT).show();
            }
        });
        return button;
    }

    private void showDialogPresetList(List<SchematyProto.NaglowekSchematu> list, BaseServerApi api) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_preset_list, null, false);
        Spinner spinner = view.findViewById(R.id.spPreset);
        // Names are added in list order, so the spinner position indexes straight back into list.
        // For example, picking the third name applies the schema id of list.get(2).
        List<String> names = new ArrayList<>(list.size());
        for (SchematyProto.NaglowekSchematu schematu : list) {
            names.add(schematu.getNazwaSchematu());
        }
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item, names));

        new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) ->
                        new TaskGetAndApplyPreset(list.get(spinner.getSelectedItemPosition()).getIdSchematu(), this, () ->
                        {
                            // After a successful apply, the label printer data link instance is
                            // dropped. Once the user confirms, recreate() rebuilds the activity,
                            // so onCreate reads the theme and settings again.
                            LabelPrinterFactory.deletePrinterDataLinkInstance();
                            DialogOk.show(this, R.string.settings, R.string.preset_loaded_successfully, (dialog1, which1) -> recreate());
                        }, mCommonSettingsProvider, mDbSettingsProvider, api)
                                .executeOnExecutor(getTaskExecutor()))
                .create().show();
    }

    public static Executor getTaskExecutor() {
        return SocketSingleton.sExecutor;
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // Device info and system log export work without a database; all other headers need a
        // common id or a DbHelperSingleton instance, otherwise a login toast is shown.
        if (header.id == R.id.head_read_serial_number) {
            DialogOk.show(this, getString(R.string.device_info), getDeviceInfo(), null);
        } else if (header.id == R.id.head_read_system_log) {
            mSystemLogExport.sendDbTargetDirectoryRequest(this);
        } else if (isCommonPreference(header.id) || DbHelperSingleton.hasInstance()) {
            // The database header is not opened while connected. The flag is set and a logout is
            // requested, and onOnlineStateChanged opens the header once the status becomes
            // disconnected or offline.
            if (header.id == R.id.head_database && SocketSingleton.isConnected()) {
                mDataBaseFragmentPressed = true;
                requestLogout(1);
            } else {
                // The toolbar title follows the opened header; onBackPressed restores the main
                // one.
                mToolbar.setTitle(header.titleRes);
                super.onHeaderClick(header, position);
            }
        } else {
            Toast.makeText(this, R.string.login_needed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mDataBaseFragmentPressed = false;
        // Both devices feed the same default listener; onStop stops them so a hidden screen
        // receives no scans.
        mScanner.startListener(mDefaultScannerListener);
        mRfidReader.startListener(mDefaultScannerListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mScanner.stopListener();
        mRfidReader.stopListener();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scanner sees each key event first, and only the events it doesn't consume reach
        // normal dispatch.
        return (mScanner.dispatchKeyEvent(event) || super.dispatchKeyEvent(event));
    }

    @Override
    public void onDestroy() {
        // Unregisters from both stores; either provider can be null when onCreate returned early
        // or no database was open.
        if (mPrefChangedListener != null) {
            if (mCommonSettingsProvider != null) {
                mCommonSettingsProvider.getSharedPref().unregisterOnSharedPreferenceChangeListener(mPrefChangedListener);
            }
            if (mDbSettingsProvider != null) {
                mDbSettingsProvider.getSharedPref().unregisterOnSharedPreferenceChangeListener(mPrefChangedListener);
            }
        }
        super.onDestroy();
    }

    // Wraps the preference content in a layout that adds a toolbar on top.
    private void prepareLayout() {
        // The first child of the content frame is the view built by the preference activity. It is
        // detached before being added to the container, because a view can have only one parent.
        ViewGroup rootView = findViewById(android.R.id.content);
        View content = rootView.getChildAt(0);

        LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.activity_prefs, null);

        rootView.removeAllViews();
        toolbarContainer.addView(content);
        rootView.addView(toolbarContainer);

        mToolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
        mMainTitle = getTitle();
        mToolbar.setTitle(mMainTitle);
        Drawable back = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material_copy));
        DrawableCompat.setTint(back, Color.WHITE);
        mToolbar.setNavigationIcon(back);
        // The tinted back arrow goes through onBackPressed, so the title reset applies to it too.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The log export handles its own results first; any result it returns false for goes to
        // the base class.
        if (!mSystemLogExport.onActivityResult(requestCode, resultCode, data, this))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Checked before super pops anything: with an empty back stack, the title captured in
        // prepareLayout is restored.
        if (getFragmentManager().getBackStackEntryCount() == 0)
            mToolbar.setTitle(mMainTitle);
        super.onBackPressed();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    public void setScannerListener(BarcodeScannerListener scannerListener) {
        mFragmentScannerListener = scannerListener;
    }

    @Override
    public void unsetScannerListener() {
        mFragmentScannerListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        triggerSynchronization(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        triggerSynchronization(getApplicationContext());
    }

    /**
     * Called on both resume and pause, passing the current connection state to the sync manager.
     */
    private void triggerSynchronization(Context context) {
        SyncManager syncManager = SyncManager.getInstance(context);
        syncManager.triggerSynchronization(getApplicationContext(), SocketSingleton.isConnected(),
                SynchronizationWorker.class);
    }

    protected void requestLogout(int param) {
        // Requires the application object to implement ServerSession; otherwise the cast throws
        // ClassCastException.
        var activeSession = (ServerSession) getApplication();
        activeSession.requestLogout(this, param);
    }
}
