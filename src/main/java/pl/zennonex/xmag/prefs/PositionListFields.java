/*
 * Public flags choosing which values a position list shows, plus the titles for its extra fields.
 */
package pl.zennonex.xmag.prefs;

public class PositionListFields {

    public boolean mShowEan,mShowSymbol,mInventoryBalance,mGmQuantity,mShowField1,mShowField2,mShowField3,mShowField4;
    public boolean mShowPositionField1;
    public String mField1Title,mField2Title,mField3Title,mField4Title,mPositionField1Title;
}
