package pl.com.ixvovo.xmag_common.dataobject.db;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class Wielokod {
    /**
     * Only the six-argument constructor sets mPid. The proto constructor leaves it at 0.
     */
    public int mPid;
    public int mIdTowaru;
    public int mIdKodu;
    public String mEanDod;
    public String mJm;
    public BigDecimal mPrzelicznik;

    @Override
    public String toString() {
        return mEanDod;
    }

    public Wielokod(String eanDod, String jm, double przelicznik) {
        mEanDod = eanDod;
        mJm = jm;
        mPrzelicznik = getDecimalQuantity(przelicznik);
    }

    /**
     * Zwraca wartość podaną jako argument jako wartość typu "BigDecimal" zaokrągloną do 3 miejsc po przecinku
     * @param value wartość, która zostanie przetworzona
     * @return zaokrąglona do 3 miejsc po przecinku wartość typu "BigDecimal"
     */
    public static BigDecimal getDecimalQuantity(double value) {
        // Always uses 3 places, independent of Towar.sQuantityDecimalPlaces. Rounding is HALF_UP
        // on the shortest decimal form of the double, so 0.12345 becomes 0.124.
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP);
    }

    public Wielokod(TowaryProto.Towary.Towar.Wielokod wielokod) {
        this(wielokod.getEan(), wielokod.getJm(), wielokod.getPrzelicznik());
        mIdKodu = wielokod.getId();
        mIdTowaru = wielokod.getIdTowaru();
    }

    public Wielokod(int pid, int idTowaru, int idKodu, String eanDod, String jm, double przelicznik) {
        this(eanDod, jm, przelicznik);

        mPid = pid;
        mIdTowaru = idTowaru;
        mIdKodu = idKodu;
    }

    public TowaryProto.Towary.Towar.Wielokod getProto() {
        // A negative article id is sent as 0, as in Towar.getProtoRecursive. mPid is not sent, and
        // the ratio is sent back as a double.
        return TowaryProto.Towary.Towar.Wielokod.newBuilder().
                setPrzelicznik(mPrzelicznik.doubleValue()).
                setIdTowaru(Math.max(mIdTowaru, 0)).
                setId(mIdKodu).
                setEan(mEanDod).
                setJm(mJm).
                build();
    }
}
