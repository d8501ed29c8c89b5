/*
 * Fills a document-picker row with the document name, partner symbol, issue date and, when
 * enabled, its additional fields joined into one multi-line text. SetViews stores the row's views,
 * and SetValues writes into them, so SetViews must run first.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PoleDodatkoweDokumentu;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.util.ConversionUtils;

public class SelectDocumentViewHolder implements ViewHolder<Dokument> {

	/**
	 * Per instance, so every holder keeps the flag passed to its own constructor.
	 */
	private final boolean mPokazujPolaWlasne;
	private TextView mNazwa;
    private TextView mSymbolKontrahenta;
    private TextView mData;
    private TextView mPolaWlasne;

    public SelectDocumentViewHolder(boolean pokazujPolaWlasne){
    	mPokazujPolaWlasne = pokazujPolaWlasne;
    }
	
	@Override
	public void SetValues(int position, Dokument item, int positionNumber) {
		mNazwa.setText(item.mNazwa);
		// A partner id of 0 hides the partner symbol view.
		if(item.mKontrahent == 0){
			 mSymbolKontrahenta.setVisibility(View.GONE);
		}
		else {
			mSymbolKontrahenta.setVisibility(View.VISIBLE);
			mSymbolKontrahenta.setText(item.mSymbolKontrahenta);
		}
		
		mData.setText(ConversionUtils.getStringFromDate(item.mDataWystawienia));
		
		// The countdown puts a newline between entries but not after the last; three fields give
		// "n1: v1\nn2: v2\nn3: v3".
		int countFields = item.getPolaDodatkowe().size();
		if( countFields > 0 && mPokazujPolaWlasne)
		{
			mPolaWlasne.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			for(PoleDodatkoweDokumentu item2: item.getPolaDodatkowe()){
				sb.append(item2.mNazwa + ": " + item2.mWartosc);
				countFields--;
				if( countFields > 0)
					sb.append("\n");
			}
			mPolaWlasne.setText(sb.toString());
		}
		else{
			// The text is cleared as well as hidden, so a later SetValues call keeps no fields
			// from a previous document.
			mPolaWlasne.setText("");
			mPolaWlasne.setVisibility(View.GONE);
		}
	}

	@Override
	public void SetViews(View row) {
		mNazwa             = (TextView) row.findViewById(R.id.tv_document_name);
		mData              = (TextView) row.findViewById(R.id.tv_date);
		mSymbolKontrahenta = (TextView) row.findViewById(R.id.tv_partner_symbol);
		mPolaWlasne        = (TextView) row.findViewById(R.id.LI_dokument_pola_wlasne);
	}

}
