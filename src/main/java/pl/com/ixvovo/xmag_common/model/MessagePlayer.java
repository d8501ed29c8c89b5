package pl.com.ixvovo.xmag_common.model;

/**
 * Can play sounds/vibrations corresponding to a success or an error.
 */
public interface MessagePlayer {
	/**
	 * Plays sound/vibration for a successful operation.
	 */
	public void playSuccess();

	/**
	 * Plays sound/vibration for an unsuccessful operation.
	 */
	public void playError();
}
