/*
 * Holds a fixed warehouse id, symbol and name, built from plain values or a protocol message, and
 * shows as its name.
 */
package pl.zennonex.xmag.dataobject.database;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.protobuffers.MagazynyProto;

/**
 * Obiekt danych. Przechowuje informacje o magazynie
 */
public class Magazyn {
    public final int mId;
    public final String mSymbol;
    public final String mNazwa;

    public Magazyn(int id, String symbol, String nazwa) {
        mId = id;
        mSymbol = symbol;
        mNazwa = nazwa;
    }

    public Magazyn(MagazynyProto.Magazyny.Magazyn magazyn) {
        this(magazyn.id, magazyn.symbol, magazyn.nazwa);
    }

    @Override
    public String toString() {
        return mNazwa;
    }

    /**
     * Builds the list in array order, one object per element, with its capacity set to the array
     * length. An empty array gives an empty list.
     */
    public static ArrayList<Magazyn> convertProtoArray(MagazynyProto.Magazyny.Magazyn[] array) {
        ArrayList<Magazyn> outputArray = new ArrayList<>(array.length);
        for(int i = 0; i < array.length; i++) {
            outputArray.add(i, new Magazyn(array[i]));
        }
        return outputArray;
    }
}
