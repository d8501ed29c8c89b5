package pl.zennonex.xmag.util;

import java.util.Calendar;

/**
 * Simple cache which timeout after specified limit.
 * It doesn't support multiple object caching.
 */
public class SimpleCache<T> {
    private T mCachedObject;
    private long mExpirationTimeMillis;
    private int mExpirationLimitSec;

    public SimpleCache(int durationSeconds) {
        mExpirationLimitSec = durationSeconds;
        LogUtils.LOGD("XmagCache", "Cache created");
    }

    /**
     * @return If timeout is not reached return cached object, otherwise null.
     */
    public synchronized T get() {
        long now = Calendar.getInstance().getTimeInMillis();
        if (mExpirationTimeMillis < now) {
            mCachedObject = null;
        }

        return mCachedObject;
    }

    /**
     * Sets cached object and resets timeout.
     */
    public synchronized void set(T object) {
        mCachedObject = object;
        mExpirationTimeMillis = Calendar.getInstance().getTimeInMillis() + mExpirationLimitSec * 1000;
    }

    public void clearCache() {
        mExpirationTimeMillis = 0;
        mCachedObject = null;
    }
}
