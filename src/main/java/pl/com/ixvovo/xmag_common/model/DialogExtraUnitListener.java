package pl.com.ixvovo.xmag_common.model;

/**
 * A listener for extra-units dialog.
 */
public interface DialogExtraUnitListener {
	/**
	 * Receives the chosen unit name and the quantity entered for it.
	 */
	void onGetExtraUnit(String unitName, double quantity);
}
