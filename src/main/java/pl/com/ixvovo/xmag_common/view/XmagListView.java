/*
 * A ListView that adds a marking on/off flag, a way to check or uncheck every row at once, and a
 * scroll helper that chooses smooth scrolling for short distances and an instant jump for long
 * ones.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XmagListView extends ListView {
    public XmagListView(Context context) {
        super(context);
    }

    public XmagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XmagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean mIsMarkingEnabled;

    /**
     * Walks every adapter position from 0 to getCount() - 1 and sets its checked state, so an
     * empty adapter leaves nothing to do.
     */
    public void setAllItemsChecked(boolean isChecked){
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, isChecked);
        }
    }

    public boolean isMarkingEnabled() {
        return mIsMarkingEnabled;
    }

    /**
     * Turning marking off first unchecks every row, so no stale checks survive. Turning it on
     * keeps whatever checked state the rows already have.
     */
    public void enableMarking(boolean enable){
        if(!enable){
            setAllItemsChecked(false);
        }
        mIsMarkingEnabled = enable;
    }

    /**
     * Odległość (w pozycjach), poniżej której lista przewijana jest płynnie
     */
    private final static int VISIBLE_ITEM_LIMIT = 20;

    /**
     * Przewija listę do podanej pozycji: płynnie dla pozycji bliskich,
     * skokowo dla pozycji odległych.
     *
     * @param targetPosition docelowa pozycja
     */
    public void navigateToPosition(int targetPosition) {
        // Only the upper end is clamped. For example, a target of 50 in a 30-item list becomes 29.
        int maxPosition = this.getCount() - 1;
        if (targetPosition > maxPosition) {
            targetPosition = maxPosition;
        }
        // The distance is measured from the first visible row. With row 5 at the top, a target of
        // 20 is 15 positions away and scrolls smoothly, while a target of 40 is 35 away and jumps
        // with setSelection.
        if (Math.abs(this.getFirstVisiblePosition() - (targetPosition)) < VISIBLE_ITEM_LIMIT) {
            this.smoothScrollToPosition(targetPosition);
        } else {
            this.setSelection(targetPosition);
        }
    }
}
