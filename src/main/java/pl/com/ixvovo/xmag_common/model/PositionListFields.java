/*
 * Mutable holder of flags saying which columns a position list shows, plus the titles of the extra
 * fields. The empty constructor leaves every flag false and every title null.
 */
package pl.com.ixvovo.xmag_common.model;

public class PositionListFields {

	public boolean mShowEan;
	public boolean mShowSymbol;
	public boolean mShowPrice;
	public boolean mShowField1;
	public boolean mShowField2;
	public boolean mShowField3;
	public boolean mShowField4;
	public boolean mShowPositionField1;
	public boolean mReservedStock;
	public boolean mStock;
	public boolean mGmQuantity;

	public String mPositionField1Title;
	public String mField1Title;
	public String mField2Title;
	public String mField3Title;
	public String mField4Title;

	public PositionListFields() {
	}

}
