/*
 * Fills a row with a Kontrahent's mSymbol and mNazwa, copied straight into two TextViews. SetViews
 * looks up those views by id and has to run before SetValues, which only writes to them.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class KontrahentViewHolder implements ViewHolder<Kontrahent> {
    private TextView mSymbol;
    private TextView mNazwa;
    @Override
    public void SetValues(int layoutId, Kontrahent dokument, int parent) {
        mSymbol.setText(dokument.mSymbol);
        mNazwa.setText(dokument.mNazwa);
    }

    @Override
    public void SetViews(View parentView) {
        mSymbol = parentView.findViewById(R.id.LI_kontrahent_symbol);
        mNazwa = parentView.findViewById(R.id.LI_kontrahent_nazwa);
    }
}
