/*
 * Shows a partner's symbol, name and NIP in a list row, finding the three text views once in
 * SetViews and copying values unchanged in SetValues.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;

public class KontrahentViewHolder implements AbstractListPreference.ViewHolder<Kontrahent> {
    private TextView mSymbol;
    private TextView mNazwa;
    private TextView mNip;

    @Override
    public void SetValues(int layout, Kontrahent holder, int position) {
        mSymbol.setText(holder.mSymbol);
        mNazwa.setText(holder.mNazwa);
        // Unlike the document row, the NIP is shown as stored, with dashes and no prefix, and is
        // never hidden.
        mNip.setText(holder.mNip);
    }

    @Override
    public void SetViews(View view) {
        mSymbol = view.findViewById(R.id.LI_kontrahent_symbol);
        mNazwa = view.findViewById(R.id.LI_kontrahent_nazwa);
        mNip = view.findViewById(R.id.LI_kontrahent_nip);
    }
}
