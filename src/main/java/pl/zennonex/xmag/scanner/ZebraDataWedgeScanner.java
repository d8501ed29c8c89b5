/*
 * Sets up a DataWedge profile for this app and turns its scan broadcasts into listener callbacks.
 * The constructor immediately sends commands that create the profile and enable intent output,
 * using the action from a string resource. startListener then registers one receiver for that
 * action and for the DataWedge result and notification actions. The first active instance also
 * updates the profile's barcode decoders and turns off keystroke output. The receiver forwards
 * barcode text to the listener and only logs command results, version info and scanner status.
 * Every command is a one-way broadcast, and a static counter shared by instances decides when the
 * profile updates are resent.
 */
package pl.zennonex.xmag.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.util.LogUtils;

/**
 * Barcode reader receiver for scanners with Zebra DataWedge app installed.
 */
public class ZebraDataWedgeScanner implements Scanner {
    /**
     * Every configuration bundle uses this profile name, so creation and the later updates all
     * target the same profile.
     */
    private static final String EXTRA_PROFILENAME = "ElzabSoftXMAG1";

    // DataWedge API action
    private static final String ACTION_DATAWEDGE  = "com.symbol.datawedge.api.ACTION";
    // Commands and result extras
    private static final String EXTRA_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION";
    private static final String EXTRA_CREATE_PROFILE = "com.symbol.datawedge.api.CREATE_PROFILE";
    private static final String EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG";
    private static final String EXTRA_SEND_RESULT = "SEND_RESULT";
    private static final String EXTRA_GET_VERSION_INFO = "com.symbol.datawedge.api.GET_VERSION_INFO";
    private static final String EXTRA_RESULT_GET_VERSION_INFO = "com.symbol.datawedge.api.RESULT_GET_VERSION_INFO";
    private static final String EXTRA_COMMAND = "COMMAND";
    private static final String EXTRA_SOFT_SCAN_TRIGGER = "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER";
    private static final String EXTRA_RESULT = "RESULT";
    private static final String EXTRA_RESULT_INFO = "RESULT_INFO";

    // DataWedge Extras
    private static final String EXTRA_KEY_VALUE_SCANNER_STATUS = "SCANNER_STATUS";
    private static final String EXTRA_KEY_VALUE_PROFILE_SWITCH = "PROFILE_SWITCH";
    private static final String EXTRA_KEY_VALUE_CONFIGURATION_UPDATE = "CONFIGURATION_UPDATE";
    private static final String EXTRA_KEY_VALUE_NOTIFICATION_STATUS = "STATUS";
    private static final String EXTRA_KEY_VALUE_NOTIFICATION_PROFILE_NAME = "PROFILE_NAME";
    private static final String EXTRA_KEY_APPLICATION_NAME = "com.symbol.datawedge.api.APPLICATION_NAME";
    private static final String EXTRA_KEY_NOTIFICATION_TYPE = "com.symbol.datawedge.api.NOTIFICATION_TYPE";

    // Notification and result actions
    private static final String ACTION_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION_ACTION";
    private static final String ACTION_RESULT = "com.symbol.datawedge.api.RESULT_ACTION";
    private static final String EXTRA_UNREGISTER_NOTIFICATION = "com.symbol.datawedge.api.UNREGISTER_FOR_NOTIFICATION";
    private static final String EXTRA_REGISTER_NOTIFICATION = "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION";
    private static final String EXTRA_RESULT_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    private static final String EXTRA_EMPTY = "";

    public static final String TAG = ZebraDataWedgeScanner.class.getSimpleName();

    private Context mContext;

    private BarcodeDataReceiver mReceiver;

    /**
     * When true, each outgoing command carries SEND_RESULT, asking for an ACTION_RESULT reply that
     * the receiver logs. While false, no reply is requested.
     */
    private boolean mRequestSendResult = false;

    public ZebraDataWedgeScanner(Context context) {
        mContext = context;
        // Profile setup runs on every construction, before startListener registers a receiver, so
        // this object cannot receive replies to these commands.
        createProfile();
    }

    public static boolean isScannerOn() {
        // Returns false on every device; no detection is done.
        return false;
    }

    // Shared across instances: the profile is configured only for the first listener.
    private static int sNumListeners;

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // Repeated starts on one instance are ignored and keep the first listener.
        if (mReceiver == null) {
            mReceiver = new BarcodeDataReceiver(listener);
            // Must follow the assignment above, because registerReceivers registers whatever
            // mReceiver holds.
            registerReceivers();

            // The old count is compared, so only the first instance to start sends the decoder and
            // keystroke updates. Once the count drops back to 0, the next start sends them again.
            if (sNumListeners++ == 0) {
                setDecoders();
                disableKeystroke();
            }
        }
    }

    @Override
    public void stopListener() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
            // Only the counter drops here; no command is sent, so the profile keeps its last
            // configuration.
            sNumListeners--;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // No key is handled here; every event is left to the caller.
        return false;
    }

    private class BarcodeDataReceiver extends BroadcastReceiver {
        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getExtras();

            LogUtils.LOGD(TAG, "DataWedge Action:" + action);
            // The version reply is a nested bundle, and its DATAWEDGE entry is only logged.
            if (intent.hasExtra(EXTRA_RESULT_GET_VERSION_INFO)) {
                Bundle versionInfo = intent.getBundleExtra(EXTRA_RESULT_GET_VERSION_INFO);
                String datawedgeVersion = versionInfo.getString("DATAWEDGE");

                LogUtils.LOGD(TAG, "DataWedge Version: " + datawedgeVersion);
            }

            // Scan broadcasts arrive with the action that createProfile sets as intent_action, so
            // both places must read the same string resource.
            if (action.equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                // Received a barcode scan
                String barcode = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_label_type));

                mListener.onReceiveBarcode(new BarcodeInfo(barcode, mContext));
            }
            else if (action.equals(ACTION_RESULT)) {
                // Result of a DataWedge command
                if ((intent.hasExtra(EXTRA_RESULT)) && (intent.hasExtra(EXTRA_COMMAND))) {
                    String command = intent.getStringExtra(EXTRA_COMMAND);
                    String result = intent.getStringExtra(EXTRA_RESULT);
                    String dwResult = "Command: " + command + "\nResult: " + result;

                    if (intent.hasExtra(EXTRA_RESULT_INFO)) {
                        Bundle info = intent.getBundleExtra(EXTRA_RESULT_INFO);
                        String resultInfo = "";

                        // Flattens the info bundle into "key: value" lines. A String[] entry gives
                        // one line per element, so key x holding {"a", "b"} becomes "x: a\nx:
                        // b\n". Values of other types are skipped.
                        for (String key : info.keySet()) {
                            Object object = info.get(key);

                            if (object instanceof String) {
                                resultInfo += key + ": " + object + "\n";
                            } else if (object instanceof String[]) {
                                String[] codes = (String[]) object;
                                for (String code : codes) {
                                    resultInfo += key + ": " + code + "\n";
                                }
                            }
                        }

                        dwResult += "\nResult Info: " + resultInfo + "\n";

                        LogUtils.LOGD(TAG, dwResult);
                        LogUtils.LOGD(TAG, "Error Resulted. Command:" + command + "\nResult: " + result + "\nResult Info: " + resultInfo);
                    }
                }
            }
            else if (action.equals(ACTION_RESULT_NOTIFICATION)) {
                // DataWedge status change notification
                if (intent.hasExtra(EXTRA_RESULT_NOTIFICATION)) {
                    Bundle extras = intent.getBundleExtra(EXTRA_RESULT_NOTIFICATION);

                    // A missing type means nothing is done. Only scanner status is logged, with
                    // its status and profile name; profile switch and configuration update are
                    // matched but ignored.
                    String notificationType = extras.getString(EXTRA_RESULT_NOTIFICATION_TYPE);
                    if (notificationType != null) {
                        switch (notificationType) {
                            case EXTRA_KEY_VALUE_SCANNER_STATUS:
                                String status = extras.getString(EXTRA_KEY_VALUE_NOTIFICATION_STATUS) + ", profile: " + extras.getString(EXTRA_KEY_VALUE_NOTIFICATION_PROFILE_NAME);
                                LogUtils.LOGD(TAG, "Scanner status: " + status);
                                break;
                            case EXTRA_KEY_VALUE_PROFILE_SWITCH:
                                break;
                            case EXTRA_KEY_VALUE_CONFIGURATION_UPDATE:
                                break;
                        }
                    }
                }
            }

        }
    }
    private void registerReceivers() {
        LogUtils.LOGD(TAG, "registerReceivers()");

        // One filter covers the result and notification actions plus the two resource-defined
        // actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RESULT_NOTIFICATION);
        filter.addAction(ACTION_RESULT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
        filter.addAction(mContext.getResources().getString(R.string.activity_action_from_service));
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Update the profile's barcode plugin with the selected decoders
     */
    private void setDecoders() {
        // CONFIG_MODE UPDATE changes an existing profile, so this relies on the constructor's
        // createProfile having already sent the create commands.
        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PROFILE_NAME", EXTRA_PROFILENAME);
        barcodeConfig.putString("PROFILE_ENABLED", "true");  // Seems these are all strings
        barcodeConfig.putString("CONFIG_MODE", "UPDATE");  // Updates the application created profile

        Bundle barcodeProps = new Bundle();
        barcodeProps.putString("scanner_selection", "auto");
        barcodeProps.putString("scanner_input_enabled", "true");

        // Set the individual decoder settings
        boolean isCode128 = true;
        boolean isCode39 = true;
        boolean isEAN13 = true;
        boolean isUPCA = true;

        barcodeProps.putString("decoder_code128", String.valueOf(isCode128));
        barcodeProps.putString("decoder_code39", String.valueOf(isCode39));
        barcodeProps.putString("decoder_ean13", String.valueOf(isEAN13));
        barcodeProps.putString("decoder_upca", String.valueOf(isUPCA));

        Bundle barcodeBundle = new Bundle();
        barcodeBundle.putString("PLUGIN_NAME", "BARCODE");
        barcodeBundle.putString("RESET_CONFIG", "true");
        barcodeBundle.putBundle("PARAM_LIST", barcodeProps);
        barcodeConfig.putBundle("PLUGIN_CONFIG", barcodeBundle);

        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", mContext.getApplicationContext().getPackageName());
        // The "*" wildcard ties every activity of this package to the profile.
        appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});
        barcodeConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig});
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, barcodeConfig);
        LogUtils.LOGD(TAG, "In profile " + EXTRA_PROFILENAME + " the selected decoders are being set: " +
                "\nCode128=" + String.valueOf(isCode128) +
                "\nCode39=" + String.valueOf(isCode39) +
                "\nEAN13=" + String.valueOf(isEAN13) +
                "\nUPCA=" + String.valueOf(isUPCA));
    }

    /**
     * Issue the commands to DataWedge to disable Keystroke output
     */
    private void disableKeystroke() {
        // Use the created profile and modify only the keystroke plugin.
        Bundle keystrokeConfig = new Bundle();
        // Only the keystroke plugin is updated, with output disabled, so scans are not also
        // delivered as key events while intent output stays enabled.
        keystrokeConfig.putString("PROFILE_NAME", EXTRA_PROFILENAME);
        keystrokeConfig.putString("PROFILE_ENABLED", "true");  // Seems these are all strings
        keystrokeConfig.putString("CONFIG_MODE", "UPDATE");  // Updates the application created

        Bundle keystrokeBundle = new Bundle();
        keystrokeBundle.putString("PLUGIN_NAME", "KEYSTROKE");
        keystrokeBundle.putString("RESET_CONFIG", "true");

        Bundle keystrokeProps = new Bundle();
        keystrokeProps.putString("keystroke_output_enabled", "false");
        keystrokeBundle.putBundle("PARAM_LIST", keystrokeProps);
        keystrokeConfig.putBundle("PLUGIN_CONFIG", keystrokeBundle);

        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", mContext.getApplicationContext().getPackageName());
        appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});
        keystrokeConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig});
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, keystrokeConfig);
        LogUtils.LOGD(TAG, "In profile " + EXTRA_PROFILENAME + " keystroke output has been disabled.");
    }

    /**
     * Utility function to make a profile for a particular application
     */
    private void createProfile() {
        // create new profile for your application
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_CREATE_PROFILE, EXTRA_PROFILENAME);

        // configure profile to define barcode scanner settings
        Bundle profileConfig = new Bundle();
        profileConfig.putString("PROFILE_NAME", EXTRA_PROFILENAME);
        profileConfig.putString("PROFILE_ENABLED", "true");  // Seems these are all strings
        // CREATE_IF_NOT_EXIST lets each construction send the same command whether or not the
        // profile already exists.
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");  // Create profile if it doesn't exists
        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
        barcodeConfig.putString("RESET_CONFIG", "true");
        Bundle barcodeProps = new Bundle();
        barcodeConfig.putBundle("PARAM_LIST", barcodeProps);
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig);

        // Associate to your application
        // The package name represents your app.  It can contain * wildcards
        // The activity name represents an Activity associated with your app.  It can contain * wildcards.
        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", mContext.getApplicationContext().getPackageName());

        String[] activityList = new String[1];
        activityList[0] = "*";
        appConfig.putStringArray("ACTIVITY_LIST", activityList);
        profileConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig});
        // The barcode plugin with empty parameters is removed before sending, so this first
        // SET_CONFIG carries only the profile settings and the app association.
        profileConfig.remove("PLUGIN_CONFIG");

        // Apply the configuration
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig);

        // Configure intent output for target application
        Bundle appendBundle = new Bundle();
        appendBundle.putString("PLUGIN_NAME", "INTENT");
        appendBundle.putString("RESET_CONFIG", "true");
        Bundle intentBundle = new Bundle();
        intentBundle.putString("intent_output_enabled", "true");
        intentBundle.putString("intent_action", mContext.getResources().getString(R.string.activity_intent_filter_action));
        intentBundle.putString("intent_delivery", "2");
        appendBundle.putBundle("PARAM_LIST", intentBundle);
        // The same profileConfig is reused, so this second SET_CONFIG still carries the name, the
        // CREATE_IF_NOT_EXIST mode and APP_LIST, now with the intent plugin attached.
        profileConfig.putBundle("PLUGIN_CONFIG", appendBundle);
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig);
        LogUtils.LOGD(TAG, "Created profile.  Check DataWedge app UI.");
    }

    /**
     * Send a message to DataWedge
     */
    private void sendDataWedgeIntentWithExtra(String action, String extraKey, Bundle extras) {
        // Builds an implicit broadcast for the given action with the Bundle nested under extraKey.
        // It differs from the String overload below only in the extra's type.
        Intent dwIntent = new Intent();
        dwIntent.setAction(action);
        dwIntent.putExtra(extraKey, extras);
        if (mRequestSendResult)
            dwIntent.putExtra(EXTRA_SEND_RESULT, "true");
        mContext.sendBroadcast(dwIntent);
    }

    private void sendDataWedgeIntentWithExtra(String action, String extraKey, String extraValue) {
        Intent dwIntent = new Intent();
        dwIntent.setAction(action);
        dwIntent.putExtra(extraKey, extraValue);
        if (mRequestSendResult)
            dwIntent.putExtra(EXTRA_SEND_RESULT, "true");
        mContext.sendBroadcast(dwIntent);
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Returns false and changes nothing; this class applies no beep or vibration control.
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return false;
    }
}
