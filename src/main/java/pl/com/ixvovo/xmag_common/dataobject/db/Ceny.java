/*
 * Holds an article id with three double prices and turns them into a TowaryProto price message.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class Ceny {
    public int mTowarId;
    public double mCena1;
    public double mCena2;
    public double mCena3;

    public Ceny() {

    }

    public Ceny(int towarid, double cena1, double cena2, double cena3) {
        mTowarId = towarid;
        mCena1 = cena1;
        mCena2 = cena2;
        mCena3 = cena3;
    }

    /**
     * A negative article id is sent as 0, for example -5 becomes 0; the prices pass through
     * unchanged.
     */
    public TowaryProto.Towary.Towar.Cena getProto() {
        return TowaryProto.Towary.Towar.Cena.newBuilder()
                .setIdTowaru(Math.max(mTowarId, 0))
                .setCena1(mCena1)
                .setCena2(mCena2)
                .setCena3(mCena3)
                .build();
    }
}
