/*
 * Holds one VAT rate with id, symbol, name and numeric rate. convertProtoArray turns a protobuf
 * array into a list in the same order, and toString returns the name.
 */
package pl.zennonex.xmag.dataobject.database;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.protobuffers.StawkiProto;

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

    public static ArrayList<StawkaVat> convertProtoArray(StawkiProto.Stawki.Stawka[] array) {
        ArrayList<StawkaVat> r = new ArrayList<>(array.length);
        for (int i = 0, size = array.length; i < size; i++) {
            StawkiProto.Stawki.Stawka proto = array[i];
            // The proto symbol fills both symbol and name, so toString on converted entries
            // returns the symbol.
            r.add(i, new StawkaVat(proto.id,
                    proto.symbol, proto.symbol, proto.wartosc));
        }
        return r;
    }

    @Override
    public String toString() {
        return mNazwa;
    }

}
