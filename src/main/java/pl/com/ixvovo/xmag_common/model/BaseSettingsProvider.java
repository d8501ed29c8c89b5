/*
 * Thin wrapper over one named, private SharedPreferences file opened in the constructor. The typed
 * getters return the given default when a key is absent. Every setter and clearPreferences write
 * through apply(), so the disk write is asynchronous while reads in the same process see the new
 * value at once.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class BaseSettingsProvider {
    private String mSharedPreferencesName;
    private SharedPreferences mSharedPref;
    protected Context mContext;
    protected final Set<String> sDefaultSet = new HashSet<>();

    public BaseSettingsProvider(Context c, String sharedPreferencesName){
        mSharedPreferencesName = sharedPreferencesName;
        mSharedPref = c.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        // Keeps the application context rather than the one passed in, so the provider never holds
        // a short-lived Context.
        mContext = c.getApplicationContext();
    }

    public String getSharedPreferencesName() {
        return mSharedPreferencesName;
    }

    public SharedPreferences getSharedPref() {
        return mSharedPref;
    }

    public void clearPreferences(){
        // Removes every key in this file, so later reads fall back to their defaults.
        mSharedPref.edit().clear().apply();
    }

    public String getString(String key, String defaultVal) {
        return mSharedPref.getString(key, defaultVal);
    }

    public void setString(String key, String value) {
        mSharedPref.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return mSharedPref.getBoolean(key, defaultVal);
    }

    public void setBoolean(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultVal) {
        return mSharedPref.getInt(key, defaultVal);
    }

    public void setInt(String key, int value) {
        mSharedPref.edit().putInt(key, value).apply();
    }
}
