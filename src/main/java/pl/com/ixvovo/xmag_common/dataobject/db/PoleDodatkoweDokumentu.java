/*
 * Holds a document's named field with its text value and a derived sort key, mWartoscSort. The
 * four-value constructor, and the proto constructor through it, compute that key from the field
 * type. getProto sends only name, value and type, so a receiver rebuilding the field through that
 * constructor recomputes the key.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;

public class PoleDodatkoweDokumentu {
    public int mTypDok;
    public int mIdDok;
    public int mTypPola;
    public String mNazwa = "";
    public String mWartosc = "";
    public String mWartoscSort = "";

    /**
     * Leaves the document ids at 0 and both the value and the sort key empty.
     */
    public PoleDodatkoweDokumentu(PoleDodatkowe pole) {
        mTypPola = pole.getDataType();
        mNazwa = pole.getName();
    }

    public PoleDodatkoweDokumentu(PoleDodatkoweDokumentu source) {
        mTypDok = source.mTypDok;
        mIdDok = source.mIdDok;
        mTypPola = source.mTypPola;
        mNazwa = source.mNazwa;
        mWartosc = source.mWartosc;
        mWartoscSort = source.mWartoscSort;
    }

    /**
     * wartosc must be non-null, because isEmpty is called on it before any type check.
     */
    public PoleDodatkoweDokumentu(int typDok, int idDok, int typPola, String nazwa, String wartosc) {
        mTypDok = typDok;
        mIdDok = idDok;
        mNazwa = nazwa;
        mWartosc = wartosc;
        mTypPola = typPola;
        // Field types 5, 2 and 3 are zero-padded so their values sort correctly as text
        if (mWartosc.isEmpty() || mTypPola == 1) {
            mWartoscSort = mWartosc;
        } else if (mTypPola == 5
                || mTypPola == 2
                || mTypPola == 3) {
            mWartoscSort = padQuantityStringWithZeros(mWartosc, 13, 3);
        } else {
            mWartoscSort = mWartosc;
        }
    }

    public PoleDodatkoweDokumentu(int typDok, int idDok, DokumentyProto.Dokumenty.Dokument.PoleWlasne pole) {
        this(typDok, idDok, pole.getTyp(), pole.getNazwa(), pole.getWartosc());
    }

    /**
     * Splits on dots and commas and keeps only the first two pieces. It left-pads the integer part
     * with zeros to leftZeroPad characters and right-pads the fraction to rightZeroPad, truncating
     * neither. So "12,5" becomes "0000000000012.500" and "7" becomes "0000000000007", with a comma
     * always written out as a dot.
     */
    private String padQuantityStringWithZeros(String text, int leftZeroPad, int rightZeroPad) {
        String[] elements = text.split("\\.|\\,");
        text = String.format("%" + leftZeroPad + "s", elements[0]).replace(' ', '0');
        if (elements.length > 1) {
            String nd = String.format("%-" + rightZeroPad + "s", elements[1]).replace(' ', '0');
            text += "." + nd;
        }
        return text;
    }



    public DokumentyProto.Dokumenty.Dokument.PoleWlasne getProto() {
        DokumentyProto.Dokumenty.Dokument.PoleWlasne.Builder polePB =
                DokumentyProto.Dokumenty.Dokument.PoleWlasne.newBuilder();
        polePB.setNazwa(mNazwa);
        polePB.setWartosc(mWartosc);
        polePB.setTyp(mTypPola);
        return polePB.build();
    }
}
