/*
 * Mutable record of an id, a name, an owner id mIdTowaru and a multiplier, convertible to and from
 * TowaryProto.Towary.Towar.JmDodatkowa. Both constructors pass the multiplier through
 * getDecimalQuantity, so it is stored at scale 3 on construction. getProto turns it back into a
 * double.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class JednostkaDodatkowa {
    public int mIdTowaru;
    public int mId;
    public BigDecimal mPrzelicznik;
    public String mNazwa;

    /**
     * Rounds to three decimal places, half up. The shortest decimal form of the double is rounded,
     * so 0.1 gives 0.100, 2.5 gives 2.500 and 0.12345 gives 0.124.
     */
    public static BigDecimal getDecimalQuantity(double qty) {
        BigDecimal dec = BigDecimal.valueOf(qty);
        dec = dec.setScale(3, RoundingMode.HALF_UP);
        return dec;
    }

    public JednostkaDodatkowa(int idTowaru, int id, String nazwa, double przelicznik) {
        super();
        mIdTowaru = idTowaru;
        mId = id;
        mNazwa = nazwa;
        mPrzelicznik = getDecimalQuantity(przelicznik);
    }

    public JednostkaDodatkowa(TowaryProto.Towary.Towar.JmDodatkowa jmDodatkowa) {
        this(jmDodatkowa.getIdTowaru(),
                jmDodatkowa.getId(),
                jmDodatkowa.getNazwa(),
                jmDodatkowa.getPrzelicznik());
    }

    /**
     * Negative owner ids are sent as 0, so -4 goes out as 0. A stored factor of 1.250 goes out as
     * the double 1.25.
     */
    public TowaryProto.Towary.Towar.JmDodatkowa getProto() {
        return TowaryProto.Towary.Towar.JmDodatkowa.newBuilder()
                .setIdTowaru(Math.max(mIdTowaru, 0))
                .setId(mId)
                .setNazwa(mNazwa)
                .setPrzelicznik(mPrzelicznik.doubleValue())
                .build();
    }

    @Override
    public String toString() {
        return mNazwa;
    }


}
