/*
 * Holds three price values for one article id and turns them into the price message of the article
 * protocol.
 */
package pl.zennonex.xmag.dataobject.database;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

public class Ceny {
    public double mCena1;
    public double mCena2;
    public double mCena3;
    public int mTowarId;

    public Ceny() {}

    public Ceny(int towarId, double cena1, double cena2, double cena3) {
        mTowarId = towarId;
        mCena1 = cena1;
        mCena2 = cena2;
        mCena3 = cena3;
    }

    public TowaryProto.Towary.Towar.Cena getProto() {
        TowaryProto.Towary.Towar.Cena cena = new TowaryProto.Towary.Towar.Cena();
        // A negative article id is sent as 0, so -5 becomes 0, while 0 and positive ids pass
        // through unchanged.
        cena.idTowaru = mTowarId < 0 ? 0 : mTowarId;
        cena.cena1 = mCena1;
        cena.cena2 = mCena2;
        cena.cena3 = mCena3;
        return cena;
    }
}
