/*
 * VAT rate record with id, symbol, name and rate value. convertProtoArray maps a list of proto
 * rates to instances in the same order, and toString returns the name for display.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.StawkiProto;

@SuppressWarnings({"WeakerAccess", "unused", "CanBeFinal"})
public class StawkaVat {
    public final int mId;
    public final String mSymbol;
    private String mNazwa;
    public final double mStawka;

    public StawkaVat(int id, String symbol, String nazwa, double stawka) {
        mId = id;
        mSymbol = symbol;
        mNazwa = nazwa;
        mStawka = stawka;
    }

    public static ArrayList<StawkaVat> convertProtoArray(List<StawkiProto.Stawki.Stawka> stawkiProto) {
        // The list is sized to the input up front. An empty input gives an empty list.
        ArrayList<StawkaVat> ret = new ArrayList<>(stawkiProto.size());

        for (StawkiProto.Stawki.Stawka stawka : stawkiProto) {
            ret.add(new StawkaVat(stawka.getId(), stawka.getSymbol(), stawka.getSymbol(), stawka.getWartosc()));
        }

        return ret;
    }

    @Override
    public String toString() {
        return mNazwa;
    }
}
