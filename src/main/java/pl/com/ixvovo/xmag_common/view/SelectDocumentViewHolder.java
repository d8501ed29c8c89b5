/*
 * Fills one row of the document selection list: the name, an optional reference and partner
 * symbol, one or two dates, and optionally the document's extra fields as "name: value" lines.
 * SetViews must run once on the inflated row before SetValues, because SetValues only writes to
 * the views found there. Each branch sets visibility both ways, so a recycled row never keeps the
 * previous document's layout.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PoleDodatkoweDokumentu;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class SelectDocumentViewHolder implements AbstractListPreference.ViewHolder<AbsDocument> {

    /**
     * Per instance, so every holder keeps the flag passed to its own constructor.
     */
    private final boolean mPokazujPolaWlasne;

    private TextView mNazwa;
    private TextView mReferencja;
    private TextView mData;
    private TextView mSymbolKontrahenta;
    private TextView mPolaWlasne;

    public SelectDocumentViewHolder(boolean pokazujPolaWlasne) {
        super();
        mPokazujPolaWlasne = pokazujPolaWlasne;
    }

    @Override
    public void SetValues(int layoutId, AbsDocument dok, int position) {
        mNazwa.setText(dok.mNazwa);
        // An empty reference hides the view and takes up no space in the row.
        if (dok.mReferencja.isEmpty())
            mReferencja.setVisibility(View.GONE);
        else {
            mReferencja.setVisibility(View.VISIBLE);
            mReferencja.setText(dok.mReferencja);
        }
        // The partner symbol is shown only when the partner id is non-zero, whatever the symbol
        // text holds.
        if (dok.mKontrahent == 0)
            mSymbolKontrahenta.setVisibility(View.GONE);
        else {
            mSymbolKontrahenta.setVisibility(View.VISIBLE);
            mSymbolKontrahenta.setText(dok.mSymbolKontrahenta);
        }
        // A second date with a positive time is appended after the issue date, for example "issue
        // / second"; otherwise only the issue date is shown.
        if (dok.mData1.getTime() > 0)
            mData.setText(ConversionUtils.getStringFromDate(dok.mDataWystawienia) + " / " + ConversionUtils.getStringFromDate(dok.mData1));
        else
            mData.setText(ConversionUtils.getStringFromDate(dok.mDataWystawienia));
        int pw = dok.getPolaDodatkowe().size();
        // Fields are listed only when the document has at least one and the flag from the
        // constructor is set.
        if (pw > 0 && mPokazujPolaWlasne) {
            mPolaWlasne.setVisibility(View.VISIBLE);
            StringBuilder buf = new StringBuilder();
            for (PoleDodatkoweDokumentu pole : dok.getPolaDodatkowe()) {
                buf.append(pole.mNazwa);
                buf.append(": ");
                buf.append(pole.mWartosc);
                // pw counts the fields still to write, so lines are separated by newlines with no
                // trailing one; two fields give "A: 1\nB: 2".
                if (--pw > 0)
                    buf.append('\n');
            }
            mPolaWlasne.setText(buf.toString());
        }
        else {
            // The text is cleared as well as hidden, so a reused row holds no stale field list.
            mPolaWlasne.setText("");
            mPolaWlasne.setVisibility(View.GONE);
        }
    }

    @Override
    public void SetViews(View v) {
        mNazwa = v.findViewById(R.id.tv_document_name);
        mReferencja = v.findViewById(R.id.tv_reference);
        mData = v.findViewById(R.id.tv_date);
        mSymbolKontrahenta = v.findViewById(R.id.tv_partner_symbol);
        mPolaWlasne = v.findViewById(R.id.LI_dokument_pola_wlasne);
    }
}
