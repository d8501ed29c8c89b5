/*
 * Binds one document row: SetViews finds the row's views once, then SetValues fills them from an
 * AbsDocument each time the row is shown, and hides parts the document lacks. Each part is set or
 * hidden on every call, since a reused row still holds the previous document's values. The
 * extra-fields flag is static, so every holder shares it.
 */
package pl.com.ixvovo.xmag_common.view;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PoleDodatkoweDokumentu;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class DokumentViewHolder implements AbstractListPreference.ViewHolder<AbsDocument> {
    private static boolean sPokazujPolaWlasne = false;
    private TextView mNazwa;
    private TextView mData;
    private TextView mSymbolKontrahenta;
    private TextView mNazwaKontrahenta;
    private TextView mNipKontrahenta;
    private TextView mIloscPozycji;
    private TextView mPolaWlasne;
    private View mColoredBox;
    private TextView mNrOryginalu;

    /**
     * Overwrites the shared static flag, so this also changes holders built earlier.
     */
    public DokumentViewHolder (final boolean pokazujPolaWlasne) {
        sPokazujPolaWlasne = pokazujPolaWlasne;
    }

    @Override
    public void SetValues(int layout, AbsDocument holder, int position) {
        mNazwa.setText(holder.mNazwa);
        ConversionUtils.getStringFromDate(holder.mDataWystawienia);
        // A partner id of zero means no partner, so the symbol, name and NIP lines are all hidden.
        if (holder.mKontrahent == 0) {
            mSymbolKontrahenta.setVisibility(View.GONE);
            mNazwaKontrahenta.setVisibility(View.GONE);
            mNipKontrahenta.setVisibility(View.GONE);
        } else {
            mSymbolKontrahenta.setText(holder.mSymbolKontrahenta);
            mSymbolKontrahenta.setVisibility(View.VISIBLE);
            mNazwaKontrahenta.setText(holder.mNazwaKontrahenta);
            mNazwaKontrahenta.setVisibility(View.VISIBLE);
            // An empty NIP hides only its line; otherwise dashes are stripped, e.g. 123-456-78-90
            // shows as NIP: 1234567890.
            if (holder.mNipKontrahenta.isEmpty()) {
                mNipKontrahenta.setVisibility(View.GONE);
            } else {
                mNipKontrahenta.setText("NIP: "+holder.mNipKontrahenta.replace("-", ""));
                mNipKontrahenta.setVisibility(View.VISIBLE);
            }
        }
        // The second date is added only when its time is after the epoch; a zero time leaves just
        // the issue date.
        if (holder.mData1.getTime() > 0) {
            mData.setText(ConversionUtils.getStringFromDate(holder.mDataWystawienia) + " / " + ConversionUtils.getStringFromDate(holder.mData1));
        } else {
            mData.setText(ConversionUtils.getStringFromDate(holder.mDataWystawienia));
        }
        // With no single unit the pattern has one placeholder and String.format ignores the extra
        // arguments, giving e.g. 12 poz.; otherwise the formatted quantity sum and the unit follow
        // a comma.
        mIloscPozycji.setText(String.format(holder.getOnliestUom().isEmpty() ? "%d poz." : "%d poz., %s %s"
                , holder.getPositionCount()
                , ConversionUtils.quantityToString(holder.getOnliestUomQuantitySum().doubleValue())
                , holder.getOnliestUom()));

        // Only picking documents get a status color; other statuses and documents get a
        // transparent box, so a reused row drops its old color.
        if (holder.mKompletacja) {
            int color = getPickingColorResource(holder.mStatus);
            if (color != 0) {
                mColoredBox.setBackgroundResource(color);
            } else {
                mColoredBox.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            mColoredBox.setBackgroundColor(Color.TRANSPARENT);
        }

        // The counter includes empty fields but drops only when a value is appended, so a newline
        // can trail; e.g. A=x then B empty gives A: x plus a newline, which the trim removes.
        int polaWlasneCount = holder.getPolaDodatkowe().size();
        if (polaWlasneCount > 0 && sPokazujPolaWlasne) {
            StringBuilder polaWlasneText = new StringBuilder();
            for (PoleDodatkoweDokumentu pole: holder.getPolaDodatkowe()) {
                if (pole.mWartosc.isEmpty()) {
                    continue;
                }
                polaWlasneText.append(pole.mNazwa);
                polaWlasneText.append(": ");
                polaWlasneText.append(pole.mWartosc);
                if (--polaWlasneCount > 0) {
                    polaWlasneText.append("\n");
                }
            }
            if (polaWlasneText.length() > 0 && polaWlasneText.charAt(polaWlasneText.length() - 1) == '\n') {
                polaWlasneText.setLength(polaWlasneText.length() - 1);
            }
            // If every value was empty nothing was appended, so the view is cleared and hidden.
            if (polaWlasneText.length() > 0) {
                mPolaWlasne.setText(polaWlasneText.toString());
                mPolaWlasne.setVisibility(View.VISIBLE);
            } else {
                mPolaWlasne.setText("");
                mPolaWlasne.setVisibility(View.GONE);
            }
        } else {
            mPolaWlasne.setText("");
            mPolaWlasne.setVisibility(View.GONE);
        }

        if (holder.mReferencja == null || holder.mReferencja.isEmpty()) {
            mNrOryginalu.setVisibility(View.GONE);
        } else {
            mNrOryginalu.setVisibility(View.VISIBLE);
            mNrOryginalu.setText(holder.mReferencja);
        }
    }

    /**
     * Maps statuses 1, 2 and 3 to green, red and yellow; any other status returns 0, which
     * SetValues treats as no color.
     */
    public static int getPickingColorResource(final int status) {
        int colorResource;
        switch (status) {
            case 1:
                colorResource = R.color.green_200;
                break;
            case 2:
                colorResource = R.color.red_200;
                break;
            case 3:
                colorResource = R.color.yellow_200;
                break;
            default:
                colorResource = 0;
        }
        return colorResource;
    }

    @Override
    public void SetViews(View view) {
        mNazwa = view.findViewById(R.id.LI_dokument_nazwa);
        mData = view.findViewById(R.id.LI_dokument_data);
        mSymbolKontrahenta = view.findViewById(R.id.LI_dokument_symbol_kontrahenta);
        mNazwaKontrahenta = view.findViewById(R.id.LI_dokument_nazwa_kontrahenta);
        mNipKontrahenta = view.findViewById(R.id.LI_dokument_nip_kontrahenta);
        mIloscPozycji = view.findViewById(R.id.LI_dokument_ilosc_pozycji);
        mPolaWlasne = view.findViewById(R.id.LI_dokument_pola_wlasne);
        mColoredBox = view.findViewById(R.id.v_colored_box);
        mNrOryginalu = view.findViewById(R.id.LI_dokument_oryginal);
    }
}
