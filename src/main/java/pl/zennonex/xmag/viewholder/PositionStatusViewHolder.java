/*
 * Displays one PositionVerificationResult as the article name, the scanned quantity and the stock
 * quantity. Both quantities pass through ConversionUtils.quantityToString. SetViews binds the
 * three TextViews and must be called first.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.PositionVerificationResult;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.util.ConversionUtils;

public class PositionStatusViewHolder implements ViewHolder<PositionVerificationResult> {
    private TextView mArticleName;
    private TextView mInputQty;
    private TextView mStockQty;

    @Override
    public void SetValues(int layoutId, PositionVerificationResult position, int parent) {
        mArticleName.setText(position.mArticleName);
        // mInputQty is the tv_input_quantity view and receives mScannedQty, while mStockQty shows
        // the stock balance.
        mInputQty.setText(ConversionUtils.quantityToString(position.mScannedQty));
        mStockQty.setText(ConversionUtils.quantityToString(position.mStockQty));
    }

    @Override
    public void SetViews(View parentView) {
        mArticleName = parentView.findViewById(R.id.tv_name);
        mInputQty = parentView.findViewById(R.id.tv_input_quantity);
        mStockQty = parentView.findViewById(R.id.tv_inventory_balance);
    }
}
