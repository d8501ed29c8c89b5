/*
 * Binds a document to the views of a list row. SetViews must run first to cache the child views,
 * then SetValues fills them. The invoice layout shows contractor symbol, name and tax number;
 * other layouts show the issue date. Every layout shows the position count, an optional done icon
 * and the optional custom fields. The two display flags are static, so every instance follows the
 * flags passed to the most recently constructed holder.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PoleDodatkoweDokumentu;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class DokumentInwViewHolder implements AbstractListPreference.ViewHolder<AbsDocument> {

    /**
     * Static: each constructor call overwrites these for all existing holders.
     */
    private static boolean sPokazujStanyMag;
    private static boolean sPokazujPolaWlasne;

    private TextView mNazwa;
    private TextView mData;
    private TextView mSymbolKontrahenta;
    private TextView mNazwaKontrahenta;
    private TextView mNipKontrahenta;
    private TextView mIloscPozycji;
    private ImageView mImage;
    private TextView mPolaWlasne;

    public DokumentInwViewHolder(boolean pokazujStanyMag, boolean pokazujPolaWlasne) {
        sPokazujStanyMag = pokazujStanyMag;
        sPokazujPolaWlasne = pokazujPolaWlasne;
    }

    @Override
    public void SetValues(int layout, AbsDocument item, int position) {
        mNazwa.setText(item.mNazwa);

        if (layout == R.layout.list_item_faktura) {
            mSymbolKontrahenta.setText(item.mSymbolKontrahenta);
            mNazwaKontrahenta.setText(item.mNazwaKontrahenta);
            // mNipKontrahenta must be non-null here; an empty value hides the tax-number view
            // instead of showing a blank line.
            if (item.mNipKontrahenta.isEmpty()) {
                mNipKontrahenta.setVisibility(View.GONE);
            } else {
                mNipKontrahenta.setVisibility(View.VISIBLE);
                mNipKontrahenta.setText(item.mNipKontrahenta);
            }
        } else {
            String data = ConversionUtils.getStringFromDate(item.mDataWystawienia);
            mData.setText(data);
        }

        // A document with 3 positions shows "3 poz.".
        String ilPoz = String.format("%d poz.", item.getPositionCount());
        mIloscPozycji.setText(ilPoz);

        int oknoMag;
        // The done icon appears only when stock display is enabled and the document status is 1.
        if (sPokazujStanyMag && item.mStatus == 1) {
            oknoMag = R.drawable.ic_done_black_36dp;
        } else {
            // Transparent clears any icon a reused row showed for an earlier document.
            oknoMag = android.R.color.transparent;
        }

        mImage.setImageResource(oknoMag);

        int size = item.getPolaDodatkowe().size();
        if (size > 0 && sPokazujPolaWlasne) {
            mPolaWlasne.setVisibility(View.VISIBLE);
            StringBuilder str = new StringBuilder();
            for (PoleDodatkoweDokumentu pole : item.getPolaDodatkowe()) {
                str.append(pole.mNazwa).append(": ").append(pole.mWartosc);
                // The counter is decremented per entry, so a newline goes between entries but not
                // after the last: two fields give "A: 1\nB: 2".
                if (--size > 0) {
                    str.append("\n");
                }
            }
            mPolaWlasne.setText(str.toString());
        } else {
            // Text is cleared as well as the view hidden when there are no fields or the flag is
            // off.
            mPolaWlasne.setText("");
            mPolaWlasne.setVisibility(View.GONE);
        }

    }

    @Override
    public void SetViews(View view) {
        // Views for every layout variant are looked up here, whichever layout the row uses.
        mNazwa = (TextView) view.findViewById(R.id.LI_dokument_nazwa);
        mData = (TextView) view.findViewById(R.id.LI_dokument_data);
        mSymbolKontrahenta = (TextView) view.findViewById(R.id.LI_dokument_symbol_kontrahenta);
        mNazwaKontrahenta = (TextView) view.findViewById(R.id.LI_dokument_nazwa_kontrahenta);
        mNipKontrahenta = (TextView) view.findViewById(R.id.LI_dokument_nip_kontrahenta);

        mImage = (ImageView) view.findViewById((R.id.ITEM_CPL_image));

        mIloscPozycji = (TextView) view.findViewById(R.id.LI_dokument_ilosc_pozycji);

        mPolaWlasne = (TextView) view.findViewById(R.id.LI_dokument_pola_wlasne);
    }
}
