package pl.com.ixvovo.xmag_common.model;

/**
 * Stores information about which fields should be used in lookup searches. Lookup should be considered to be the
 * process of browsing a collection of items and matching user input to select one of them.
 */
public class LookupFields {
	/**
	 * Each flag enables matching user input against that field during lookup. All are final, so a
	 * changed selection needs a new instance.
	 */
	public final boolean ean;
	public final boolean symbol;
	public final boolean extraField1;
	public final boolean extraField2;
	public final boolean extraField3;
	public final boolean extraField4;
	public final boolean batch;

	public LookupFields(boolean ean, boolean symbol, boolean extraField1, boolean extraField2, boolean extraField3,
						boolean extraField4, boolean batch) {
		this.ean = ean;
		this.symbol = symbol;
		this.extraField1 = extraField1;
		this.extraField2 = extraField2;
		this.extraField3 = extraField3;
		this.extraField4 = extraField4;
		this.batch = batch;
	}
}
