package pl.zennonex.xmag;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives Robolectric's device an ANDROID_ID before the application starts, as every device has:
 * XmagApp's settings name the terminal after it. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class DeviceAndroidId implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1e0c0ffee00001");
    }
}
