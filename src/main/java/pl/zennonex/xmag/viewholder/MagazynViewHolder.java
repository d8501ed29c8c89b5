/*
 * Puts a Magazyn's mSymbol and mNazwa into two TextViews with no formatting. The views are found
 * once in SetViews, which must be called before SetValues because SetValues reads those fields
 * directly.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class MagazynViewHolder implements ViewHolder<Magazyn> {
    private TextView mSymbol;
    private TextView mNazwa;
    @Override
    public void SetValues(int layoutId, Magazyn dokument, int parent) {
        mSymbol.setText(dokument.mSymbol);
        mNazwa.setText(dokument.mNazwa);
    }

    @Override
    public void SetViews(View parentView) {
        mSymbol = parentView.findViewById(R.id.LI_magazyn_symbol);
        mNazwa = parentView.findViewById(R.id.LI_magazyn_nazwa);
    }
}
