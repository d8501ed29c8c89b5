/*
 * Works with the DataWedge service purely through broadcast intents. Each construction sends
 * commands that create a fixed-name profile bound to this app's package and set its intent output
 * plugin to broadcast scans with an action taken from app resources. The first listener to start
 * across all instances also sends a config that turns keystroke output off. Each instance
 * registers one receiver that forwards scan data to its listener and only logs command results and
 * notifications. Key events, beep and vibration are not handled here.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class ZebraDataWedgeScanner implements Scanner {

    public static final String TAG = "ZebraDataWedgeScanner";
    private static final String EXTRA_KEY_APPLICATION_NAME = "com.symbol.datawedge.api.APPLICATION_NAME";
    private static final String EXTRA_CREATE_PROFILE = "com.symbol.datawedge.api.CREATE_PROFILE";
    private static final String EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG";
    private static final String EXTRA_SOFT_SCAN_TRIGGER = "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER";
    private static final String EXTRA_GET_VERSION_INFO = "com.symbol.datawedge.api.GET_VERSION_INFO";
    private static final String EXTRA_REGISTER_NOTIFICATION = "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION";
    private static final String EXTRA_UNREGISTER_NOTIFICATION = "com.symbol.datawedge.api.UNREGISTER_FOR_NOTIFICATION";
    private static final String ACTION_DATAWEDGE = "com.symbol.datawedge.api.ACTION";
    private static final String ACTION_RESULT = "com.symbol.datawedge.api.RESULT_ACTION";
    private static final String EXTRA_COMMAND = "COMMAND";
    private static final String EXTRA_SEND_RESULT = "SEND_RESULT";
    private static final String EXTRA_RESULT = "RESULT";
    private static final String EXTRA_RESULT_INFO = "RESULT_INFO";
    private static final String EXTRA_RESULT_GET_VERSION_INFO = "com.symbol.datawedge.api.RESULT_GET_VERSION_INFO";
    private static final String EXTRA_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION";
    private static final String EXTRA_RESULT_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    private static final String ACTION_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION_ACTION";
    private static final String EXTRA_KEY_NOTIFICATION_TYPE = "com.symbol.datawedge.api.NOTIFICATION_TYPE";
    private static final String EXTRA_KEY_VALUE_SCANNER_STATUS = "SCANNER_STATUS";
    /**
     * Fixed profile name used in every command this class sends, so all instances configure the
     * same profile.
     */
    private static final String EXTRA_PROFILENAME = "ElzabSoftXMAG1";
    private static final String EXTRA_EMPTY = "";
    private static final String EXTRA_KEY_VALUE_CONFIGURATION_UPDATE = "CONFIGURATION_UPDATE";
    private static final String EXTRA_KEY_VALUE_PROFILE_SWITCH = "PROFILE_SWITCH";
    private static final String EXTRA_KEY_VALUE_NOTIFICATION_STATUS = "STATUS";
    private static final String EXTRA_KEY_VALUE_NOTIFICATION_PROFILE_NAME = "PROFILE_NAME";
    private Context mContext;
    private BarcodeDataReceiver mReceiver;
    /**
     * Shared across instances. Only the 0→1 step in startListener sends the keystroke config;
     * stopListener just decrements, so if all listeners stop and one starts again, the config is
     * sent again.
     */
    private static int sNumListeners = 0;
    /**
     * Nothing in this class sets it to true, so outgoing commands carry no SEND_RESULT extra.
     */
    private boolean mRequestSendResult = false;

	public ZebraDataWedgeScanner(Context context) {
		super();
		mContext = context;
		// The profile commands are broadcast on every construction, before any listener is
		// registered.
		createProfileIfNotExist();
	}

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A second start on the same instance is ignored and keeps the first listener.
        if (mReceiver == null) {
            mReceiver = new BarcodeDataReceiver(listener);
            registerReceivers();
            if (sNumListeners++ == 0) {
                disableKeystroke();
            }
        }
    }

    @Override
    public void stopListener() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the field lets a later startListener register a new receiver with a new
            // listener.
            mReceiver = null;
            --sNumListeners;;
        }
    }

    private void registerReceivers() {
        Log.d(TAG, "registerReceivers()");
        // One filter covers scan data, command results and notifications, so onReceive has to
        // branch on the action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RESULT_NOTIFICATION);
        filter.addAction(ACTION_RESULT);
        // An intent matches only if each of its categories is listed in the filter, so adding
        // CATEGORY_DEFAULT lets broadcasts that carry it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // This resource action must equal the intent_action written into the profile in
        // createProfileIfNotExist, or scans will not reach this receiver.
        filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
        filter.addAction(mContext.getResources().getString(R.string.activity_action_from_service));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private class BarcodeDataReceiver extends BroadcastReceiver {
        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            Log.d(TAG, "DataWedge Action:" + action);

            // Version info is checked before the action branches, so it is logged whichever
            // matched action carries it.
            if (intent.hasExtra(EXTRA_RESULT_GET_VERSION_INFO)) {
                Bundle versionInfo = intent.getBundleExtra(EXTRA_RESULT_GET_VERSION_INFO);
                String DWVersion = versionInfo.getString("DATAWEDGE");
                Log.d(TAG, "DataWedge Version: " + DWVersion);
            }
            // The data extra key also comes from resources; if that extra is absent,
            // getStringExtra yields null and the listener receives null.
            if (action.equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                String barcodeData = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                mListener.onReceiveBarcode(barcodeData);
            }
            else if (action.equals(ACTION_RESULT)) {
                // A command result is logged only when RESULT, COMMAND and RESULT_INFO are all
                // present.
                if (intent.hasExtra(EXTRA_RESULT) && intent.hasExtra(EXTRA_COMMAND))
                {
                    String command = intent.getStringExtra(EXTRA_COMMAND);
                    String result = intent.getStringExtra(EXTRA_RESULT);
                    String resultInfo = "";
                    if (intent.hasExtra(EXTRA_RESULT_INFO)) {
                        Bundle resultInfoExtras = intent.getBundleExtra(EXTRA_RESULT_INFO);
                        // Each String value becomes one "key: value" line, a String array gives
                        // one line per element, and other types are skipped. Example: {a:"x",
                        // b:["y","z"]} gives "a: x\nb: y\nb: z\n" in key-set order.
                        for(String key: resultInfoExtras.keySet())
                        {
                            Object keyValue = resultInfoExtras.get(key);
                            if (keyValue instanceof String)
                                resultInfo += key + ": "+ keyValue + "\n";
                            else if (keyValue instanceof String[]) {
                                for (String value : (String[])keyValue) {
                                    resultInfo += key + ": "+ value + "\n";
                                }
                            }
                        }
                        Log.d(TAG,"Command: " + command + "\n" + "Result: " + result + "\n" + "Result Info: " + resultInfo +"\n");
                        Log.d(TAG, "Error Resulted. Command:" + command + "\n" + "Result: " + result + "\n" + "Result Info: " + resultInfo);
                    }
                }
            } else if (action.equals(ACTION_RESULT_NOTIFICATION)){
                if (intent.hasExtra(EXTRA_RESULT_NOTIFICATION)) {
                    Bundle extrasNotification = intent.getBundleExtra(EXTRA_RESULT_NOTIFICATION);
                    String notificationType = extrasNotification.getString(EXTRA_RESULT_NOTIFICATION_TYPE);
                    // A missing type is mapped to the empty string, because switching on a null
                    // String throws NullPointerException. Only scanner status changes are logged.
                    switch (notificationType != null ? notificationType : "")
                    {
                        case EXTRA_KEY_VALUE_SCANNER_STATUS:
                            // change in scanner status occurred
                            String scannerStatus = extrasNotification.getString(EXTRA_KEY_VALUE_NOTIFICATION_STATUS) + ", profile: " + extrasNotification.getString(EXTRA_KEY_VALUE_NOTIFICATION_PROFILE_NAME);
                            Log.d(TAG, "Scanner status: " + scannerStatus);
                            break;
                        case EXTRA_KEY_VALUE_PROFILE_SWITCH:
                            break;
                        case EXTRA_KEY_VALUE_CONFIGURATION_UPDATE:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Builds an UPDATE config for the profile's barcode input plugin, with automatic scanner
     * selection and five decoders enabled plus the app binding, and sends it as one SET_CONFIG
     * command.
     */
    private void setDecoders() {
        Bundle configBundle = new Bundle();
        configBundle.putString("PROFILE_NAME", EXTRA_PROFILENAME);
        configBundle.putString("PROFILE_ENABLED", "true");
        configBundle.putString("CONFIG_MODE", "UPDATE");

        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
        barcodeConfig.putString("RESET_CONFIG", "false");
        Bundle params = new Bundle();
        params.putString("scanner_selection", "auto");
        params.putString("scanner_input_enabled", "true");
        params.putString("decoder_code128", "true");
        params.putString("decoder_code39", "true");
        params.putString("decoder_ean13", "true");
        params.putString("decoder_upca", "true");
        params.putString("decoder_i2of5", "true");
        barcodeConfig.putBundle("PARAM_LIST", params);

        configBundle.putBundle("PLUGIN_CONFIG", barcodeConfig);
        configBundle.putParcelableArray("APP_LIST", new Bundle[] { getAppConfig() });
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, configBundle);
        Log.d(TAG, "In profile " + EXTRA_PROFILENAME + " the selected decoders are being set: \n"
                + "Code128" + "=" + "true" + "\n" + "Code39" + "=" + "true" +"\n"
                + "EAN13" + "=" + "true" +"\n" + "UPCA" + "=" + "true" +"\n"
                + "Interleaved2of5" + "=" + "true");
    }

    /**
     * Sends an UPDATE config for the profile's keystroke plugin with keystroke output set to
     * false, together with the same app binding.
     */
    private void disableKeystroke() {
        Bundle configBundle = new Bundle();
        configBundle.putString("PROFILE_NAME", EXTRA_PROFILENAME);
        configBundle.putString("PROFILE_ENABLED", "true");
        configBundle.putString("CONFIG_MODE", "UPDATE");

        // Configure the created profile (associated app and keyboard plugin).
        Bundle keystrokeConfig = new Bundle();
        keystrokeConfig.putString("PLUGIN_NAME", "KEYSTROKE");
        keystrokeConfig.putString("RESET_CONFIG", "true");

        Bundle params = new Bundle();
        params.putString("keystroke_output_enabled", "false");

        keystrokeConfig.putBundle("PARAM_LIST", params);

        configBundle.putBundle("PLUGIN_CONFIG", keystrokeConfig);
        configBundle.putParcelableArray("APP_LIST", new Bundle[] { getAppConfig() });
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, configBundle);
        Log.d(TAG, "In profile " + EXTRA_PROFILENAME + " keystroke output has been disabled.");
    }

    private void createProfileIfNotExist() {
        // The profile is built in three broadcasts, in this order: a CREATE_PROFILE carrying only
        // the name, a SET_CONFIG with the app binding, then a SET_CONFIG that adds the intent
        // output plugin.
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_CREATE_PROFILE, EXTRA_PROFILENAME);

        Bundle profileConfig = new Bundle();
        profileConfig.putString("PROFILE_NAME", EXTRA_PROFILENAME);
        profileConfig.putString("PROFILE_ENABLED", "true");
        // The same bundle is reused for both SET_CONFIG broadcasts below, so both carry
        // CREATE_IF_NOT_EXIST mode.
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
        Bundle[] appList = new Bundle[1];
        appList[0] = getAppConfig();
        profileConfig.putParcelableArray("APP_LIST", appList);
        // The bundle is new, so this removal leaves it without any plugin, and the first
        // SET_CONFIG carries only the profile settings and the app list.
        profileConfig.remove("PLUGIN_CONFIG");
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig);

        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "INTENT");
        barcodeConfig.putString("RESET_CONFIG", "true");
        Bundle barcodeProps = new Bundle();
        barcodeProps.putString("intent_output_enabled", "true");
        barcodeProps.putString("intent_action", mContext.getResources().getString(R.string.activity_intent_filter_action));
        barcodeProps.putString("intent_delivery", "2");
        barcodeConfig.putBundle("PARAM_LIST", barcodeProps);
        // The reused bundle now carries the intent plugin as well as the earlier profile settings
        // and app list.
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig);
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig);

        Log.d(TAG,"Created profile.  Check DataWedge app UI.");
    }

    private Bundle getAppConfig()
    {
        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", mContext.getApplicationContext().getPackageName());
        // The single "*" entry is a wildcard for every activity of the package, whose name is
        // taken from the application context.
        appConfig.putStringArray("ACTIVITY_LIST", new String[]{ "*" });
        return appConfig;
    }

    /**
     * Used for commands whose payload is a Bundle, such as SET_CONFIG; the argument's type picks
     * this overload and the Bundle form of putExtra.
     */
    private void sendDataWedgeIntentWithExtra(String action, String extraKey, Bundle extras) {
        Intent dwIntent = new Intent();
        dwIntent.setAction(action);
        dwIntent.putExtra(extraKey, extras);

        if (mRequestSendResult)
            dwIntent.putExtra(EXTRA_SEND_RESULT, "true");

         mContext.sendBroadcast(dwIntent);
    }


    /**
     * Used for CREATE_PROFILE, whose payload is just the profile name as a String extra.
     */
    private void sendDataWedgeIntentWithExtra(String action, String extraKey, String extraValue) {
        Intent dwIntent = new Intent();
        dwIntent.setAction(action);
        dwIntent.putExtra(extraKey, extraValue);

        if (mRequestSendResult)
            dwIntent.putExtra(EXTRA_SEND_RESULT, "true");

        mContext.sendBroadcast(dwIntent);
    }

    public static boolean isScannerOn() {
        // Returns a constant; no device check is made here.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are never consumed, since scans are delivered by broadcast from the profile.
        return false;
    }

    @Override
    public boolean enableBeep(boolean checked) {
        // No command is sent for beep settings, and false is returned.
        return false;
    }

    @Override
    public boolean enableVibrations(boolean checked) {
        // No command is sent for vibration settings, and false is returned.
        return false;
    }

}
