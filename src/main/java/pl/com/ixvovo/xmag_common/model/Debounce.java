/*
 * Lets at most one click through per 400 ms window, using a single static timestamp shared by all
 * callers.
 */
package pl.com.ixvovo.xmag_common.model;

public class Debounce {

	private final static long S_CLICK_INTERVAL_MS = 400;
	private static long mLastClickTimestamp = 0;

	public static boolean debounce() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis > mLastClickTimestamp + S_CLICK_INTERVAL_MS) {
			mLastClickTimestamp = currentTimeMillis;
			return true;
		}
		// If the clock went backwards, the timestamp is reset so later clicks are not blocked.
		if (currentTimeMillis < mLastClickTimestamp) {
			mLastClickTimestamp = currentTimeMillis;
		}
		return false;
	}
}
