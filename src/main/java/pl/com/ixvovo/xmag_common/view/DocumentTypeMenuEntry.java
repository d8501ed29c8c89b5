/*
 * Builds one main-menu entry from a layout and adds it to the given container. The entry has a
 * main button with the type's name and a second button, which shows a count when the message
 * button is enabled and is hidden otherwise. The type is kept so callers can match the entry with
 * getType.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pl.com.ixvovo.xmag_common.R;

public class DocumentTypeMenuEntry {

    private final Button mButton2;
    private final int mType;

    public DocumentTypeMenuEntry(LayoutInflater inflater, ViewGroup container, int type, String name, boolean showMessageButton, View.OnClickListener onClickListener, View.OnClickListener onMessageClickListener) {
        super();

        mType = type;

        // The layout is inflated without a parent and added to the container afterwards, so the
        // layout_* attributes on its root are not applied.
        View mainMenuEntry = inflater.inflate(R.layout.document_type_menu_entry, null);
        Button button = (Button) mainMenuEntry.findViewById(R.id.bt_1);
        button.setText(name);
        button.setOnClickListener(onClickListener);

        mButton2 = (Button) mainMenuEntry.findViewById(R.id.bt_2);
        if (showMessageButton){
            mButton2.setOnClickListener(onMessageClickListener);
        } else {
            mButton2.setVisibility(View.GONE);
        }

        container.addView(mainMenuEntry);
    }

    /**
     * Writes the count as the second button's text. This runs even when the button is hidden.
     */
    public void setCount(int count){
        mButton2.setText(String.valueOf(count));
    }

    public int getType() {
        return mType;
    }
}
