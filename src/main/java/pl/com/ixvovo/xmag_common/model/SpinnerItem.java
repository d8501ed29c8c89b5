/*
 * Pairs a shown label with a technical name; toString returns the label for list widgets that
 * render items as text.
 */
package pl.com.ixvovo.xmag_common.model;

public class SpinnerItem {

    public final String displayName;
    public final String technicalName;

    public SpinnerItem(String displayName, String technicalName) {
        this.displayName = displayName;
        this.technicalName = technicalName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
