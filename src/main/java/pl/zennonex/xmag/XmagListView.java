/*
 * A ListView that can check or uncheck every row with one call.
 */
package pl.zennonex.xmag;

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

    public XmagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAllItemsChecked(boolean checked)
	{
		// Walks all adapter rows from getCount(), not only the visible ones; with zero rows
		// nothing changes.
		for (int i=0; i < getCount(); i++)
			setItemChecked(i, checked);
	}
}
