/*
 * Holds one value that get returns until the configured number of seconds after the latest set.
 * Once that moment passes, get drops the value and returns null; it also returns null before any
 * set, because the expiry starts at 0.
 */
package pl.com.ixvovo.xmag_common.util;

import android.util.Log;

import java.util.Calendar;

public class SimpleCache<T> {
    private T mCachedObject;
    private long mExpirationTimeMillis;
    private int mExpirationLimitSec;

    public SimpleCache(int expirationLimitSec) {
        mExpirationLimitSec = expirationLimitSec;
        android.util.Log.d("XmagCache", "Cache created");
    }

    public synchronized T get() {
        if (mExpirationTimeMillis < Calendar.getInstance().getTimeInMillis()) {
            mCachedObject = null;
        }

        return mCachedObject;
    }

    public synchronized void set(T object) {
        mCachedObject = object;
        // The 1000L factor keeps the sum in long arithmetic, so large limits cannot overflow int.
        mExpirationTimeMillis = Calendar.getInstance().getTimeInMillis() + mExpirationLimitSec * 1000L;
    }

    public void clearCache() {
        mExpirationTimeMillis = 0;
        mCachedObject = null;
    }
}
