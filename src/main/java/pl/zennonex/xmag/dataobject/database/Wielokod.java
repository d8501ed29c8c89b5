/*
 * Holds one extra barcode for a product, with its conversion factor, and copies it to and from the
 * TowaryProto wire message; toString returns the barcode text.
 */
package pl.zennonex.xmag.dataobject.database;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

public class Wielokod {

    public int mPid;
    public int mIdTowaru;
    public int mIdKodu;

    public double mPrzelicznik;
    public String mEanDod;

    @Override
    public String toString() {
        return mEanDod;
    }

    public Wielokod(String kod) {
        super();
        mEanDod = kod;
    }

    /**
     * mPid is not part of the message and stays 0 here; the barcode is set first through the
     * one-argument constructor.
     */
    public Wielokod(TowaryProto.Towary.Towar.Wielokod wielokod){
        this(wielokod.ean);
        mPrzelicznik = wielokod.przelicznik;
        mIdKodu = wielokod.id;
        mIdTowaru = wielokod.idTowaru;
    }

    public Wielokod(int pid, int idTowaru, int idKodu, String eanDod){
        mPid = pid;
        mIdTowaru = idTowaru;
        mIdKodu = idKodu;
        mEanDod = eanDod;
    }

    public TowaryProto.Towary.Towar.Wielokod getProto(){
        TowaryProto.Towary.Towar.Wielokod wielokod = new TowaryProto.Towary.Towar.Wielokod();
        wielokod.przelicznik = mPrzelicznik;
        // A negative product id, e.g. -3, is sent as 0; mPid is not carried over.
        wielokod.idTowaru = mIdTowaru < 0 ? 0 : mIdTowaru;
        wielokod.id = mIdKodu;
        wielokod.ean = mEanDod;
        return wielokod;
    }
}
