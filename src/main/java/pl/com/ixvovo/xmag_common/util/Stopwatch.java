/*
 * Measures elapsed wall-clock milliseconds between start and stop; stop throws if start was never
 * called, and getDifference returns 0 until stop runs.
 */
package pl.com.ixvovo.xmag_common.util;

public class Stopwatch {
    private long mStartTime;
    private long mDifference;

    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    public void stop() {
        if (mStartTime == 0) throw new IllegalStateException("Stopwatch was not started.");
        mDifference = System.currentTimeMillis() - mStartTime;
    }

    public long getDifference() {
        return mDifference;
    }
}
