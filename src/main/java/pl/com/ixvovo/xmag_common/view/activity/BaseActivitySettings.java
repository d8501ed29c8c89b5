/*
 * Base preference activity for settings screens. Unless the app has to be restarted, onCreate
 * takes the common settings provider from the application and builds the scanner factory from it.
 * The class also whitelists the preference fragments that may be opened and supplies AppCompat
 * widgets on pre-Lollipop devices. It builds a device information string and records user activity
 * time for the synchronization worker.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.XmagApp;
import pl.com.ixvovo.xmag_common.dataobject.ScannerFactory;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.SynchronizationWorker;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.fragment.AbsFragmentBluetoothDevices;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentBluetoothDevices;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentScannerTest;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.FragmentQuantityCodes;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentArticles;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentDatabase;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentDocuments;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentPrinter;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentQtyCodes;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentScanner;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentTransmission;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentUserInterface;

public abstract class BaseActivitySettings extends PreferenceActivity {
    protected CommonSettingsProvider mCommonSettingsProvider;
    protected SharedPreferences.OnSharedPreferenceChangeListener mPrefChangedListener;
    protected ScannerFactory mScannerFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, both fields below stay null, and subclass code running after
        // super.onCreate must not use them.
        if (XmagApp.restartAppIfKilled(this)) {
            return;
        }
        mCommonSettingsProvider = ((XmagApp) getApplication()).getCommonSettingsProvider();
        mScannerFactory = new ScannerFactory(mCommonSettingsProvider);
    }

    protected String getDeviceInfo() {
        // The last label depends on the API level. Above Android 9 (P, API 28) it reads device_id,
        // so an API 29 device shows that label, while API 28 and lower show serial_number. The
        // value always comes from Utilities.getSn.
        return "" + getString(R.string.manufacturer) + ": " + Build.MANUFACTURER
                + "\n" + getString(R.string.model) + ": " + Build.MODEL
                + "\n" + getString(Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? R.string.device_id : R.string.serial_number) + ": " + Utilities.getSn(this);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The platform's own view wins. Only when it returns null on a device below Lollipop are
        // the five listed tags built as AppCompat widgets. Returning null for anything else lets
        // the layout inflater create the view normally.
        View super_def = super.onCreateView(name, context, attrs);
        if (super_def != null)
            return super_def;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switch (name) {
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
            }
        }

        return null;
    }


    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity asks this before it instantiates a fragment named in an intent or
        // header, so only these twelve classes can be opened. Names are compared exactly, so any
        // other class, including a subclass of one of these, is refused.
        return PrefsFragmentDocuments.class.getName().equals(fragmentName)
                || PrefsFragmentArticles.class.getName().equals(fragmentName)
                || PrefsFragmentQtyCodes.class.getName().equals(fragmentName)
                || PrefsFragmentScanner.class.getName().equals(fragmentName)
                || PrefsFragmentTransmission.class.getName().equals(fragmentName)
                || FragmentQuantityCodes.class.getName().equals(fragmentName)
                || PrefsFragmentPrinter.class.getName().equals(fragmentName)
                || PrefsFragmentUserInterface.class.getName().equals(fragmentName)
                || AbsFragmentBluetoothDevices.class.getName().equals(fragmentName)
                || FragmentBluetoothDevices.class.getName().equals(fragmentName)
                || FragmentScannerTest.class.getName().equals(fragmentName)
                || PrefsFragmentDatabase.class.getName().equals(fragmentName);
    }


    @Override
    public void onUserInteraction() {
        // Each user interaction, and each start below, stores the current time in
        // SynchronizationWorker's static timestamp.
        SynchronizationWorker.sLastUserInteractionTimestamp = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    protected void onStart() {
        SynchronizationWorker.sLastUserInteractionTimestamp = System.currentTimeMillis();
        super.onStart();
    }
}
