/*
 * Fills a stock-level row from a PozycjaDokumentu. SetViews finds the name TextView and two
 * quantity TextViews in the row. SetValues then writes mNazwa, getIloscSkan() and mStan into them,
 * formatting both quantities with ConversionUtils.quantityToString. SetViews must run first,
 * because SetValues writes through the fields that it assigns.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.util.ConversionUtils;

public class StockLevelViewHolder implements ViewHolder<PozycjaDokumentu> {
    private TextView mNazwaTowaru;
    private TextView mIlosc;
    private TextView mStan;

    @Override
    public void SetValues(int pPosition, PozycjaDokumentu pValue, int pCount) {
        mNazwaTowaru.setText(pValue.mNazwa);
        mIlosc.setText(ConversionUtils.quantityToString(pValue.getIloscSkan()));
        mStan.setText(ConversionUtils.quantityToString(pValue.mStan));
    }

    @Override
    public void SetViews(View pBaseView) {
        mNazwaTowaru = (TextView) pBaseView.findViewById(R.id.tv_name);
        mIlosc = (TextView) pBaseView.findViewById(R.id.tv_input_quantity);
        mStan = (TextView) pBaseView.findViewById(R.id.tv_inventory_balance);
    }
}
