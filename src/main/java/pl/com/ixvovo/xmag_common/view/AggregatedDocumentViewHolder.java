/*
 * Binds one DocumentArticleSum to a row that shows the document name, the partner symbol, the
 * quantity and the creation date. The row background comes from the picking status. SetViews must
 * run on a row before SetValues.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.DocumentArticleSum;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.view.AbstractListPreference.ViewHolder;

public class AggregatedDocumentViewHolder implements ViewHolder<DocumentArticleSum> {
    private TextView name, partnerSymbol, createDate, quantity;
    private View mainView;

    @Override
    public void SetViews(View view) {
        name = view.findViewById(R.id.tv_document_name);
        partnerSymbol = view.findViewById(R.id.tv_partner_symbol);
        quantity = view.findViewById(R.id.tv_input_quantity);
        createDate = view.findViewById(R.id.tv_date);
        mainView = view;
    }

    @Override
    public void SetValues(int layoutId, DocumentArticleSum object, int position) {
        name.setText(object.documentName);
        // An empty symbol hides its view. The else branch makes it visible again, because a
        // recycled row may have hidden it earlier.
        if(object.partnerSymbol.isEmpty())
            partnerSymbol.setVisibility(View.GONE);
        else {
            partnerSymbol.setText(object.partnerSymbol);
            partnerSymbol.setVisibility(View.VISIBLE);
        }
        // While picking, the row shows the counted quantity over the target quantity, each with
        // its unit. Otherwise it shows only the quantity and unit.
        if(object.isPicking)
            quantity.setText(ConversionUtils.quantityToString(object.quantity.doubleValue()) + " " +
                    object.uom + " / " + ConversionUtils.quantityToString(object.targetQuantity.doubleValue()) + " " + object.uom);
        else
            quantity.setText(ConversionUtils.quantityToString(object.quantity.doubleValue()) + " " + object.uom);
        createDate.setText(ConversionUtils.getStringFromDate(object.createDate));
        // The colour resource is chosen from the picking status by
        // DokumentViewHolder.getPickingColorResource.
        mainView.setBackgroundResource(DokumentViewHolder.getPickingColorResource(object.pickingStatus));
    }
}
