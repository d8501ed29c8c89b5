/*
 * Binds a Dokument to a list row and chooses its fields by layout id. list_item_faktura shows only
 * the contractor symbol and the NIP as stored. Other layouts show the date, the position count
 * and, when a contractor is set, its symbol and a reformatted NIP. Additional fields are appended
 * when the static flag allows. SetViews resolves six views and must come before SetValues.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PoleDodatkoweDokumentu;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.util.ConversionUtils;

public class DokumentViewHolder implements ViewHolder<Dokument> {
    private TextView mNazwa;
    private TextView mData;
    private TextView mSymbolKontrahenta;
    private TextView mNipKontrahenta;
    private TextView mIloscPozycji;
    private TextView mPolaWlasne;

    /**
     * Static and set by the constructor, so the most recently constructed instance decides the
     * flag for all instances.
     */
    private static boolean sPokazujPolaWlasne;

    public DokumentViewHolder(boolean pokazujPolaWlasne) {
        sPokazujPolaWlasne = pokazujPolaWlasne;
    }

    @Override
    public void SetValues(int layoutId, Dokument dokument, int parent) {
        mNazwa.setText(dokument.mNazwa);
        // In the faktura layout the NIP is shown exactly as stored, without the prefix used in the
        // other branch.
        if (layoutId == R.layout.list_item_faktura) {
            mSymbolKontrahenta.setText(dokument.mSymbolKontrahenta);
            if (dokument.mNipKontrahenta.isEmpty()) {
                mNipKontrahenta.setVisibility(View.GONE);
            } else {
                mNipKontrahenta.setVisibility(View.VISIBLE);
                mNipKontrahenta.setText(dokument.mNipKontrahenta);
            }
        } else {
            String date = ConversionUtils.getStringFromDate(dokument.mDataWystawienia);
            // An mKontrahent of 0 is treated as no contractor, and both contractor lines are
            // hidden.
            if (dokument.mKontrahent == 0) {
                mSymbolKontrahenta.setVisibility(View.GONE);
                mNipKontrahenta.setVisibility(View.GONE);
            } else {
                mSymbolKontrahenta.setText(dokument.mSymbolKontrahenta);
                mSymbolKontrahenta.setVisibility(View.VISIBLE);
                if (dokument.mNipKontrahenta.isEmpty()) {
                    mNipKontrahenta.setVisibility(View.GONE);
                } else {
                    // Hyphens are stripped and a prefix is added, so "123-456-78-90" is shown as
                    // "NIP: 1234567890".
                    mNipKontrahenta.setText("NIP: " + dokument.mNipKontrahenta.replace("-", ""));
                    mNipKontrahenta.setVisibility(View.VISIBLE);
                }
            }
            mData.setText(date);
            mIloscPozycji.setText(String.format("%d poz.",dokument.getPositionCount()));
        }
        // Joins fields as "name: value" lines; decrementing ile before the test leaves no newline
        // after the last entry. With the flag off or no fields, the text is cleared and the view
        // hidden.
        int ile = dokument.getPolaDodatkowe().size();
        if (ile > 0 && sPokazujPolaWlasne) {
            mPolaWlasne.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (PoleDodatkoweDokumentu pole : dokument.getPolaDodatkowe()) {
                sb.append(pole.mNazwa);
                sb.append(": ");
                sb.append(pole.mWartosc);
                if (--ile > 0) {
                    sb.append("\n");
                }
            }
            mPolaWlasne.setText(sb.toString());
        } else {
            mPolaWlasne.setText("");
            mPolaWlasne.setVisibility(View.GONE);
        }
    }

    @Override
    public void SetViews(View parentView) {
        mNazwa = parentView.findViewById(R.id.LI_dokument_nazwa);
        mData = parentView.findViewById(R.id.LI_dokument_data);
        mSymbolKontrahenta = parentView.findViewById(R.id.LI_dokument_nazwa_kontrahenta);
        mNipKontrahenta = parentView.findViewById(R.id.LI_dokument_nip_kontrahenta);
        mIloscPozycji = parentView.findViewById(R.id.LI_dokument_ilosc_pozycji);
        mPolaWlasne = parentView.findViewById(R.id.LI_dokument_pola_wlasne);
    }
}
