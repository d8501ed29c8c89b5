/*
 * Settings screen built on framework preference headers. onCreate sets up a common settings
 * provider, a per-database provider only when a database helper exists, a barcode scanner, an RFID
 * reader and, in header mode, a footer button that downloads server presets and applies the chosen
 * one. Scanned codes go to a fragment that registered through setScannerListener, or else appear
 * in a toast. Header clicks are gated by login state and user, and the database header first
 * forces a logout, then reopens once the connection reports state 0. Both devices listen only
 * between onStart and onStop.
 */
package pl.zennonex.xmag.prefs;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.scanner.Scanner;
import pl.com.ixvovo.xmag_common.dao.UsersDao;
import pl.com.ixvovo.xmag_common.dataobject.ScannerFactory;
import pl.com.ixvovo.xmag_common.model.BaseBarcodeScannerListener;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettings;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbSettings;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_common.model.OnlineStateChangedListener;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskGetAndApplyPreset;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskGetPresetList;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.util.ViewUtil;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.fragment.AbsFragmentBluetoothDevices;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentScannerTest;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.FragmentQuantityCodes;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentAdminSettings;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentPrinter;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentQtyCodes;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentScanner;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentUserInterface;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SynchronizationWorker;
import pl.zennonex.xmag.activity.ConnectionStatusReceiver;
import pl.zennonex.xmag.activity.SerwerGtConnection;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class ActivitySettings extends PreferenceActivity implements FragmentScannerTest.IChangeScannerListener, CommonSettings, DbSettings, OnlineStateChangedListener {

    /**
     * Static, so every instance shares one lazily computed name; getDefaultSharedPrefName fills it
     * under the class lock.
     */
    private static String mDefaultSharedPreferencesName;
    private ScannerFactory mScannerFactory;
    private CommonSettingsProvider mCommonSettingsProvider;
    private DbSettingsProvider mDbSettingsProvider;
    protected Scanner mScanner;
    protected Scanner mRfidReader;
    /**
     * Set and cleared by a fragment through setScannerListener and unsetScannerListener; while
     * set, it takes every scanned code in place of the toast.
     */
    protected BarcodeScannerListener mFragmentScannerListener;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefChangedListener;
    private BarcodeScannerListener mDefaultScannerListener;
    private List<SchematyProto.NaglowekSchematu> mPresetList;
    private AlertDialog mDialogPresetList;
    /**
     * Set when the database header is clicked while online. onOnlineStateChanged uses it to reopen
     * that header after the logout, and onStart clears it so a stale request is not replayed.
     */
    public boolean mDataBaseFragmentPressed = false;

    /**
     * Registered for "XMAG_Broadcast" only between onStart and onStop, and given this activity
     * both as context and as the online-state listener.
     */
    protected BroadcastReceiver mMessageReceiver = new ConnectionStatusReceiver(this, this);

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // The default preferences file is always refused, so settings must live in "common" or in
        // the database provider's file.
        if (getDefaultSharedPrefName().equals(name)) {
            throw new IllegalArgumentException("Default shared preferences may not be used.");
        }

        // Any other name passes only while mDbSettingsProvider is null, that is before onCreate
        // sets it or when no database exists; once it is set, only "common" and its file name are
        // allowed.
        if (!"common".equals(name)
                && mDbSettingsProvider != null
                && !mDbSettingsProvider.getSharedPreferencesName().equals(name)) {
            throw new IllegalArgumentException("Illegal shared preferences name: " + name);
        }

        return super.getSharedPreferences(name, mode);
    }

    @Override
    public void onOnlineStateChanged(int state) {
        // Only state 0 reopens the header, and the flag is cleared first so a repeated callback
        // does not open it twice. The click is replayed at the fixed list position 7, with no view
        // and id 0.
        if (state == 0 && mDataBaseFragmentPressed) {
            mDataBaseFragmentPressed = false;
            onListItemClick(getListView(), null, 7, 0);
        }
    }

    private String getDefaultSharedPrefName() {
        // Double-checked lazy initialisation on the class lock, because the cached field is static
        // and shared.
        if (mDefaultSharedPreferencesName == null) {
            synchronized (ActivitySettings.class) {
                if (mDefaultSharedPreferencesName == null) {
                    mDefaultSharedPreferencesName = Utilities.getDefaultSharedPreferencesName(this);
                }
            }
        }
        return mDefaultSharedPreferencesName;
    }

    public BaseServerApi getApi() {
        return SocketSingleton.getConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommonSettingsProvider = new CommonSettingsProvider(this);
        mScannerFactory = new ScannerFactory(mCommonSettingsProvider);

        // Reacts only to the two device-type keys: it stops the current device, asks the factory
        // for a new one and restarts it with the default listener, so a change takes effect while
        // the screen stays open. Every other key is ignored.
        mPrefChangedListener = (sharedPreferences, key) -> {
            switch (key) {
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

        // Per-database settings exist only when a database helper instance exists. The current
        // database name is added to the launch intent as "entity_db_name", and the theme comes
        // from that database's settings, defaulting to "1". Without it mDbSettingsProvider stays
        // null, which getSharedPreferences and onDestroy both check.
        if (DbHelper.hasInstance()) {
            String db_name = DbHelper.getCurrentDbName();
            Intent intent = getIntent();
            intent.putExtra("entity_db_name", db_name);
            mDbSettingsProvider = new DbSettingsProvider(this, db_name);
            ViewUtil.setTheme(this, mDbSettingsProvider.getString("pref_theme", "1"));
        }

        // Both devices are created here but start listening only in onStart.
        mScanner = mScannerFactory.getScanner(this);
        mRfidReader = mScannerFactory.getRfidReader(this);

        // The change listener is registered on the common preferences only, so the device keys are
        // watched there.
        mCommonSettingsProvider.getSharedPref().registerOnSharedPreferenceChangeListener(mPrefChangedListener);
        // Needs super.onCreate to have set the content first, because prepareLayout moves the
        // content view's first child.
        prepareLayout();
        if (hasHeaders()) {
            Button button = new Button(this);
            button.setText(R.string.donload_preset);
            button.setOnClickListener(v -> {
                if (SerwerGtConnection.isNetworkingEnabled()) {
                    BaseServerApi api = getApi();
                    // Presets are fetched asynchronously on the shared executor. An empty list
                    // shows a toast and opens no dialog.
                    new TaskGetPresetList(this, presetList -> {
                        if (presetList.isEmpty()) {
                            Toast.makeText(this, R.string.no_defined_presets, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Kept in a field so the positive button can map the spinner position back
                        // to a preset; the spinner items are added in presetList order, so
                        // position i names preset i.
                        this.mPresetList = presetList;
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_preset_list, null, false);
                        Spinner spinner = view.findViewById(R.id.spPreset);
                        ArrayList<String> list = new ArrayList<>(presetList.size());
                        for (SchematyProto.NaglowekSchematu schemat : presetList) {
                            list.add(schemat.getNazwaSchematu());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, list);
                        spinner.setAdapter(adapter);
                        mDialogPresetList = new AlertDialog.Builder(this)
                                .setView(view)
                                .setCancelable(true)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    // The preset is applied with both providers and the api
                                    // captured at click time. On success the label printer data
                                    // link instance is deleted, and the activity is recreated only
                                    // after the user dismisses the confirmation dialog.
                                    new TaskGetAndApplyPreset(mPresetList.get(spinner.getSelectedItemPosition()).getIdSchematu(), this, () -> {
                                        LabelPrinterFactory.deletePrinterDataLinkInstance();
                                        DialogOk.show(this, R.string.settings, R.string.preset_loaded_successfully, (dialog1, which1) -> recreate());
                                    }, mCommonSettingsProvider, mDbSettingsProvider, api).executeOnExecutor(getTaskExecutor());
                                })
                                .create();
                        mDialogPresetList.show();
                    }, api).executeOnExecutor(getTaskExecutor());
                } else {
                    Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_SHORT).show();
                }
            });

            setListFooter(button);
        }

        // Created after the devices but before onStart starts them, so startListener always
        // receives this listener.
        mDefaultScannerListener = new BaseBarcodeScannerListener(mCommonSettingsProvider) {
            @Override
            public void onReceiveBarcode(String barcode) {
                if (mFragmentScannerListener != null) {
                    mFragmentScannerListener.onReceiveBarcode(barcode);
                } else {
                    Toast.makeText(getApplicationContext(), barcode, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Preset tasks run on the executor held by SerwerGtConnection.
     */
    public static Executor getTaskExecutor() {
        return SerwerGtConnection.sExecutor;
    }

    /**
     * Three lines of manufacturer, model and an identifier from Utilities.getSn. Above Android P
     * the identifier is labelled as a device id, otherwise as a serial number.
     */
    private String getDeviceInfo() {
        return getString(R.string.manufacturer) + ": " + Build.MANUFACTURER + "\n"
                + getString(R.string.model) + ": " + Build.MODEL + "\n"
                + getString((Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? R.string.device_id : R.string.serial_number)) + ": " + Utilities.getSn(this);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // Device info is shown in a dialog here and never passed to the superclass, so it works
        // without login.
        if(header.id == R.id.pref_device_info){
            DialogOk.show(this, getString(R.string.device_info), getDeviceInfo(), null);
        }else if (isCommonPreference(header.id) || DbHelper.getInstance() != null) {

            // While online, the database header does not open directly: the flag is set and a
            // logout is requested, and onOnlineStateChanged opens it afterwards. Offline it opens
            // at once.
            if (header.id == R.id.pref_header_database && SerwerGtConnection.isNetworkingEnabled()) {
                mDataBaseFragmentPressed = true;
                SerwerGtConnection.requestLogout(this, 1);
                return;
            }
            if(header.id == R.id.pref_admin_header){
                // The admin header opens only when the logged-in user equals the admin user name
                // stored for the current entity in the common database, or equals the literal
                // "Szef"; anyone else gets a toast.
                if (getApi().getLogin().getUzytkownik().equals(new UsersDao().getAdminUsername(getApi().getLogin().getPodmiot(), CommonDbHelper.getInstance(this).getReadableDatabase())) ||
                        getApi().getLogin().getUzytkownik().equals("Szef")){
                    super.onHeaderClick(header, position);
                }else {
                    Toast.makeText(this, R.string.no_permissions, Toast.LENGTH_SHORT).show();
                }
            }else {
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
        // Paired with the stopListener calls in onStop, so devices are active only while the
        // screen is visible.
        mScanner.startListener(mDefaultScannerListener);
        mRfidReader.startListener(mDefaultScannerListener);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("XMAG_Broadcast"));
    }

    @Override
    public void onStop() {
        super.onStop();
        mScanner.stopListener();
        mRfidReader.stopListener();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scanner sees each key event first; if it consumes one, normal key handling is
        // skipped.
        return mScanner.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }


    @Override
    public void onDestroy() {
        mCommonSettingsProvider.getSharedPref().unregisterOnSharedPreferenceChangeListener(mPrefChangedListener);
        // Guarded because the database provider is null when no database existed in onCreate.
        if(mDbSettingsProvider != null)
            mDbSettingsProvider.getSharedPref().unregisterOnSharedPreferenceChangeListener(mPrefChangedListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View result = super.onCreateView(name, context, attrs);

        // A view made by the framework is returned unchanged. Below Lollipop, known widget names
        // are replaced by AppCompat versions, and any other name returns null so normal inflation
        // goes on.
        if (result != null) {
            return result;
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = null;

            switch (name) {
                case "EditText":
                    result = new AppCompatEditText(this, attrs);
                    break;
                case "CheckBox":
                    result = new AppCompatCheckBox(this, attrs);
                    break;
                case "RadioButton":
                    result = new AppCompatRadioButton(this, attrs);
                    break;
                case "Spinner":
                    result = new AppCompatSpinner(this, attrs);
                    break;
                case "CheckedTextView":
                    result = new AppCompatCheckedTextView(this, attrs);
                    break;
            }
        }

        return result;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Allowlist of the fragment classes headers may open; PreferenceActivity refuses any
        // fragment not listed, so a new header fragment must be added here.
        return PrefsFragmentDatabase.class.getName().equals(fragmentName)
                || PrefsFragmentDocuments.class.getName().equals(fragmentName)
                || PrefsFragmentArticles.class.getName().equals(fragmentName)
                || PrefsFragmentQtyCodes.class.getName().equals(fragmentName)
                || PrefsFragmentScanner.class.getName().equals(fragmentName)
                || PrefsFragmentTransmission.class.getName().equals(fragmentName)
                || FragmentQuantityCodes.class.getName().equals(fragmentName)
                || PrefsFragmentPrinter.class.getName().equals(fragmentName)
                || PrefsFragmentUserInterface.class.getName().equals(fragmentName)
                || AbsFragmentBluetoothDevices.class.getName().equals(fragmentName)
                || PrefsFragmentAdminSettings.class.getName().equals(fragmentName)
                || FragmentScannerTest.class.getName().equals(fragmentName);
    }

    private void prepareLayout() {
        // Moves the existing content, the header list, into the inflated toolbar layout and puts
        // that layout back, so the toolbar sits above the list. The content view must already have
        // at least one child.
        ViewGroup root = findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.activity_prefs, null);

        root.removeAllViews();
        toolbarContainer.addView(content);
        root.addView(toolbarContainer);

        Toolbar toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material_copy);
        drawable = DrawableCompat.wrap(drawable);
        // Tinted opaque white; DrawableCompat.wrap is needed first so the tint also applies on
        // older platform versions.
        DrawableCompat.setTint(drawable, 0xFFFFFFFF);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    public void setScannerListener(BarcodeScannerListener listener) {
        mFragmentScannerListener = listener;
    }

    @Override
    public void unsetScannerListener() {
        mFragmentScannerListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Synchronisation is triggered on both resume and pause, passing whether networking is
        // enabled and whether the socket is open.
        triggerSynchronization(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        triggerSynchronization(getApplicationContext());
    }

    private void triggerSynchronization(Context context) {
        int DELAY_MINUTES = 20;
        SyncManager syncManager = SyncManager.getInstance(context, DELAY_MINUTES);
        syncManager.triggerSynchronization(getApplicationContext(), SerwerGtConnection.isNetworkingEnabled(), SocketSingleton.isSocketOpen(), SynchronizationWorker.class);
    }

    private boolean isCommonPreference(long headerId) {
        // Headers treated as common open without a database; header id 0 is accepted as well.
        return headerId == 0 || headerId == R.id.pref_device_info || headerId == R.id.pref_scanner_header || headerId == R.id.pref_transmission_header;
    }
}
