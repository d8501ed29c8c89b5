/*
 * Holds one extra document field, tied to a document by type and id, with its name, raw value and
 * a second value used for ordering. Numeric field types get a zero-padded ordering value, and the
 * proto constructor reuses the main constructor so it gets the same treatment.
 */
package pl.zennonex.xmag.dataobject.database;

import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;

public class PoleDodatkoweDokumentu {
    public String mNazwa = "";
    public String mWartosc = "";
    public String mWartoscSort = "";
    public int mTypDok;
    public int mIdDok;
    public int mTypPola;

    public PoleDodatkoweDokumentu(int typDok, int idDok, int typPola, String nazwa, String wartosc) {
        mTypDok = typDok;
        mIdDok = idDok;
        mTypPola = typPola;
        mNazwa = nazwa;
        mWartosc = wartosc;

        if (!wartosc.isEmpty() && typPola != TypyPol.S) {
            if (typPola == TypyPol.I || typPola == TypyPol.D)
                mWartoscSort = Utilities.padQuantityStringWithZeros(wartosc, 13, 3);
            else
                mWartoscSort = wartosc;
        } else
            mWartoscSort = wartosc;
    }

    public PoleDodatkoweDokumentu(PoleDodatkoweDokumentu pole) {
        mTypDok = pole.mTypDok;
        mIdDok = pole.mIdDok;
        mTypPola = pole.mTypPola;
        mNazwa = pole.mNazwa;
        mWartosc = pole.mWartosc;
        mWartoscSort = pole.mWartoscSort;
    }

    public PoleDodatkoweDokumentu(int typDok, int idDok, DokumentyProto.Dokumenty.Dokument.PoleWlasne pole) {
        this(typDok, idDok, pole.typ, pole.nazwa, pole.wartosc);
    }

    public interface TypyPol {
        int S = 0;
        int I = 1;
        int D = 2;
    }
}
