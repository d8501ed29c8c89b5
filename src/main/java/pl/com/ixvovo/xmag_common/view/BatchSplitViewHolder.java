/*
 * Fills one row of the batch split list from a PozycjaPartia, after SetViews has cached the views.
 * It shows the batch name, the quantity with its unit, an optional document number and date, and
 * the available quantity. It also highlights the quantity when it exceeds what is available in the
 * same unit.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class BatchSplitViewHolder implements AbstractListPreference.ViewHolder<PozycjaPartia> {
    private TextView mBatchNumber;
    private TextView mBatchQty;
    private TextView mAvailableQty;
    private TextView mDocumentNo;
    private TextView mDate;

    @Override
    public void SetViews(View v) {
        mBatchNumber = (TextView) v.findViewById(R.id.li_batch_number);
        mBatchQty = (TextView) v.findViewById(R.id.li_batch_qty);
        mAvailableQty = (TextView) v.findViewById(R.id.li_available_qty);
        mDocumentNo = (TextView) v.findViewById(R.id.li_document_number);
        mDate = (TextView) v.findViewById(R.id.li_date);
    }

    @Override
    public void SetValues(int layout, PozycjaPartia o, int position) {
        mBatchNumber.setText(o.getName());
        mBatchQty.setText(ConversionUtils.quantityToString(o.getQuantity().doubleValue()) + " " + o.getUom());
        mDocumentNo.setText(o.getDocumentNumber());
        // An empty document number hides its view instead of leaving a blank line.
        mDocumentNo.setVisibility(o.getDocumentNumber().isEmpty() ? View.GONE : View.VISIBLE);
        mDate.setText(ConversionUtils.getStringFromDatePl(o.getDate()));
        // A date whose time is 0 ms is treated as absent and hidden.
        mDate.setVisibility(o.getDate().getTime() == 0L ? View.GONE : View.VISIBLE);
        // The available quantity is shown only when its magnitude reaches getMinErpValue, in
        // either sign, and it has a unit. Values closer to zero than that are treated as none.
        if ((o.getAvailableQuantity().doubleValue() >= PozycjaDokumentu.getMinErpValue() || o.getAvailableQuantity().doubleValue() <= -PozycjaDokumentu.getMinErpValue())
                && !o.getAvailableQtyUom().isEmpty()) {
            mAvailableQty.setText(ConversionUtils.quantityToString(o.getAvailableQuantity().doubleValue()) + " " + o.getAvailableQtyUom());
            mAvailableQty.setVisibility(View.VISIBLE);
        } else {
            mAvailableQty.setVisibility(View.GONE);
        }
        // The amounts are compared only when both units match. Clearing the background to 0
        // (transparent) keeps a reused row from staying red.
        if (o.getUom().equals(o.getAvailableQtyUom()) && o.getQuantity().compareTo(o.getAvailableQuantity()) > 0)
            mBatchQty.setBackgroundResource(R.color.red_200);
        else
            mBatchQty.setBackgroundColor(0);
    }
}
