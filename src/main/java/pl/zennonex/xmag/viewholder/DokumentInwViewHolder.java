/*
 * Binds a Dokument to a list row whose content depends on the layout id. The list_item_faktura
 * layout shows the contractor symbol and an optional NIP, and any other layout shows the issue
 * date. Every row also gets the position count, a done icon controlled by a display flag, and an
 * optional block of additional fields. SetViews resolves all seven views and must run before
 * SetValues.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PoleDodatkoweDokumentu;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.util.ConversionUtils;

public class DokumentInwViewHolder implements ViewHolder<Dokument> {
    /**
     * Both flags are static and written by the constructor, so creating any new instance changes
     * them for every existing instance of this class.
     */
    private static boolean sPokazujStanyMag;
    private static boolean sPokazujPolaWlasne;

    public DokumentInwViewHolder(boolean pokazujStanyMag, boolean pokazujPolaWlasne) {
        sPokazujStanyMag = pokazujStanyMag;
        sPokazujPolaWlasne = pokazujPolaWlasne;
    }

    private TextView mNazwa;
    private TextView mData;
    private TextView mNazwaKontrahenta;
    private TextView mNipKontrahenta;
    private ImageView mImage;
    private TextView mIloscPozycji;
    private TextView mPolaWlasne;

    @Override
    public void SetValues(int layoutId, Dokument dokument, int parent) {
        mNazwa.setText(dokument.mNazwa);
        if (layoutId == R.layout.list_item_faktura) {
            mNazwaKontrahenta.setText(dokument.mSymbolKontrahenta);
            if (dokument.mNipKontrahenta.isEmpty()) {
                mNipKontrahenta.setVisibility(View.GONE);
            } else {
                mNipKontrahenta.setVisibility(View.VISIBLE);
                mNipKontrahenta.setText(dokument.mNipKontrahenta);
            }

        } else {
            String date = ConversionUtils.getStringFromDate(dokument.mDataWystawienia);
            mData.setText(date);
        }
        mIloscPozycji.setText(String.format("%d poz.", dokument.getPositionCount()));
        // The done icon appears only when stock display is on and mStatus equals 1; otherwise the
        // transparent colour resource replaces any earlier icon.
        mImage.setImageResource(sPokazujStanyMag && dokument.mStatus == 1 ? R.drawable.ic_done_black_36dp : android.R.color.transparent);
        // Fields are joined as "name: value" with a newline between entries and none after the
        // last. For two fields, ile starts at 2, drops to 1 after the first (newline added), then
        // to 0 after the second (none added).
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
        mNazwaKontrahenta = parentView.findViewById(R.id.LI_dokument_nazwa_kontrahenta);
        mNipKontrahenta = parentView.findViewById(R.id.LI_dokument_nip_kontrahenta);
        mImage = parentView.findViewById(R.id.ITEM_CPL_image);
        mIloscPozycji = parentView.findViewById(R.id.LI_dokument_ilosc_pozycji);
        mPolaWlasne = parentView.findViewById(R.id.LI_dokument_pola_wlasne);
    }
}
