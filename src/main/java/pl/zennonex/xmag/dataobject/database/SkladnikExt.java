/*
 * Wraps a product component record. It builds a protobuf Skladnik from the flat values and keeps
 * the symbol, name, EAN, base unit, VAT id and three prices alongside it; PozycjaDokumentu's
 * component constructor reads these fields.
 */
package pl.zennonex.xmag.dataobject.database;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

public class SkladnikExt {
    public int _id;
    public int mIdVat;
    public TowaryProto.Towary.Towar.Skladnik mSkladnik;
    public String mSymbol;
    public String mNazwa;
    public String mJmPodst;
    public String mEan;
    public Ceny mCeny;

    public SkladnikExt(int idRecordNum, int intRecNum, int idTowaru, int idSkladnika, double ilosc,
                       String symbol, String nazwa, String ean, double cena1, double cena2,
                       double cena3, int idVat, String jmPodst){
        _id = idRecordNum;
        mSkladnik = new TowaryProto.Towary.Towar.Skladnik();
        mSkladnik.id = intRecNum;
        mSkladnik.idTowaru = idTowaru;
        mSkladnik.idSkladnika = idSkladnika;
        mSkladnik.ilosc = ilosc;
        mSymbol = symbol;
        mNazwa = nazwa;
        mEan = ean;

        // The price set is keyed by the component record number intRecNum, not by idTowaru or
        // idSkladnika.
        mCeny = new Ceny(mSkladnik.id, cena1, cena2, cena3);

        mIdVat = idVat;
        mJmPodst = jmPodst;
    }
}
