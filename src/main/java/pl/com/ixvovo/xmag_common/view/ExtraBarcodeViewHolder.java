/*
 * Fills an extra-barcode row with the barcode and, when enabled, the unit followed by its
 * conversion factor in parentheses.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class ExtraBarcodeViewHolder implements AbstractListPreference.ViewHolder<Wielokod> {
    /**
     * Static, so each constructor call sets unit visibility for every holder whose SetViews runs
     * afterwards.
     */
    private static boolean sDisplayUom = false;
    private TextView mEan;
    private TextView mUom;

    public ExtraBarcodeViewHolder (final boolean displayUom) {
        sDisplayUom = displayUom;
    }

    @Override
    public void SetValues(int layout, Wielokod holder, int position) {
        mEan.setText(holder.mEanDod);
        // The unit text is set even when hidden; the factor is formatted by
        // ConversionUtils.quantityToString.
        mUom.setText(holder.mJm+" ("+ ConversionUtils.quantityToString(holder.mPrzelicznik.doubleValue())+")");
    }

    @Override
    public void SetViews(View view) {
        mEan = view.findViewById(R.id.tv_extra_barcode);
        mUom = view.findViewById(R.id.tv_uom);
        mUom.setVisibility(sDisplayUom ? View.VISIBLE : View.GONE);
    }
}
