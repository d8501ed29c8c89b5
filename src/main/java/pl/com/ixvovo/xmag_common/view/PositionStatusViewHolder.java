/*
 * Binds one row of a position verification result list: SetViews looks up the row widgets once,
 * and SetValues fills the article name and the scanned and limit quantities, then switches the row
 * between two layouts depending on whether the picking quantity was exceeded.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.PositionVerificationResult;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PositionStatusViewHolder implements AbstractListPreference.ViewHolder<PositionVerificationResult> {
    private TextView mArticleName;
    private TextView mPositionNumber;
    private TextView mInputQty;
    private TextView mLimitQty;
    private ViewGroup mVgPositionNumber;
    private TextView mTitleLimitQty;
    private TextView mReservation;
    private ViewGroup mReservationContainer;


    @Override
    public void SetValues(int layoutId, PositionVerificationResult position, int actualPosition) {
        mArticleName.setText(position.mArticleName);
        mInputQty.setText(ConversionUtils.quantityToString(position.mScannedQty));
        mLimitQty.setText(ConversionUtils.quantityToString(position.mLimitQty));
        // When picking was exceeded, the limit is labelled as the target quantity and the position
        // number is shown while the reservation block is hidden; otherwise the same limit field is
        // labelled as inventory balance and the reservation is shown instead. Both branches set
        // every toggled view, so a recycled row carries nothing over.
        if (position.mPickingQtyExceeded) {
            mVgPositionNumber.setVisibility(View.VISIBLE);
            // String.valueOf is needed because an int passed to setText would be read as a string
            // resource id.
            mPositionNumber.setText(String.valueOf(position.mPositionNumber));
            mTitleLimitQty.setText(R.string.target_qty);
            mReservationContainer.setVisibility(View.GONE);
        } else {
            mVgPositionNumber.setVisibility(View.GONE);
            mTitleLimitQty.setText(R.string.inventory_balance);
            mReservation.setText(ConversionUtils.quantityToString(position.mReservation));
            mReservationContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void SetViews(View v) {
        mArticleName = (TextView) v.findViewById(R.id.tv_name);
        mPositionNumber = (TextView) v.findViewById(R.id.tv_position_number);
        mInputQty = (TextView) v.findViewById(R.id.tv_input_quantity);
        mLimitQty = (TextView) v.findViewById(R.id.tv_limit_quantity);
        mVgPositionNumber = (ViewGroup) v.findViewById(R.id.ll_position_number);
        mTitleLimitQty = (TextView) v.findViewById(R.id.tv_title_limit_qty);
        mReservation = (TextView) v.findViewById(R.id.tv_reservation);
        mReservationContainer = (ViewGroup) v.findViewById(R.id.ll_reservation);
    }
}
