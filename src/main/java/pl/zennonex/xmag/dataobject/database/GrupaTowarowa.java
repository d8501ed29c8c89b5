/*
 * Holds a fixed group id and name, built directly or from a protocol group message, and shows as
 * its name wherever it is turned into text.
 */
package pl.zennonex.xmag.dataobject.database;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.protobuffers.GrupyProto;

/**
 * Obiekt danych przechowujący id grupy oraz nazwę
 */
public class GrupaTowarowa {
    public final int mId;
    public final String mNazwaGrupy;

    public GrupaTowarowa(int id, String nazwaGrupy) {
        mId = id;
        mNazwaGrupy = nazwaGrupy;
    }

    public GrupaTowarowa(GrupyProto.Grupy.Grupa grupaProto) {
        this(grupaProto.id, grupaProto.nazwa);
    }

    @Override
    public String toString() {
        return mNazwaGrupy;
    }

    /**
     * Converts the protocol array in order, one object per element, into a list sized to match. An
     * empty array gives an empty list.
     */
    public static ArrayList<GrupaTowarowa> convertProtoArray(GrupyProto.Grupy.Grupa[] array) {
        ArrayList<GrupaTowarowa> outputArray = new ArrayList<>(array.length);
        for(int i = 0; i < array.length; i++) {
            outputArray.add(i, new GrupaTowarowa(array[i]));
        }
        return outputArray;
    }
}
