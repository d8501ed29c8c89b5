/*
 * Fills one stock level row with a document position's name, its scanned quantity in the scan
 * unit, and its stock and reservation in the base unit. SetViews must be called once on the
 * inflated row before SetValues writes to those views.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class StockLevelViewHolder implements AbstractListPreference.ViewHolder<PozycjaDokumentu> {

    private TextView mNazwaTowaru;

    private TextView mIlosc;
    private TextView mStan;
    private TextView mRezerwacja;

    @Override
    public void SetValues(int layoutId, PozycjaDokumentu pozycja, int position) {

        mNazwaTowaru.setText(pozycja.mNazwa);
        // Each quantity is formatted by ConversionUtils and followed by a space and its unit, for
        // example "5 szt".
        mIlosc.setText(ConversionUtils.quantityToString(pozycja.getIloscSkan().doubleValue()) + " " + pozycja.mJmSkan);
        String stan = ConversionUtils.quantityToString(pozycja.mStan) + " " + pozycja.mJmPodst;
        // Stock and reservation share the base unit, while the quantity above uses the scan unit.
        String rezerwacja = ConversionUtils.quantityToString(pozycja.mRezerwacja) + " " + pozycja.mJmPodst;
        mStan.setText(stan);
        mRezerwacja.setText(rezerwacja);
    }

    @Override
    public void SetViews(View v) {
        mNazwaTowaru = v.findViewById(R.id.tv_name);
        mIlosc      = v.findViewById(R.id.tv_input_quantity);
        mStan       = v.findViewById(R.id.tv_limit_quantity);
        mRezerwacja = v.findViewById(R.id.tv_reservation);
    }
}
