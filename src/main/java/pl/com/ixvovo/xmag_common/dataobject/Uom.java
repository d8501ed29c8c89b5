/*
 * A unit of measure held as a name and a conversion ratio. It can be built from a multi-code, an
 * extra unit, a document position's scan unit, explicit values, or defaults.
 */
package pl.com.ixvovo.xmag_common.dataobject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class Uom
{
    public String    mName;
    public BigDecimal mRatio;

    public Uom(String name, BigDecimal ratio)
    {
        mName = name;
        mRatio = ratio;
    }

    public Uom(Wielokod multiCode)
    {
        mName = multiCode.mJm;
        mRatio = multiCode.mPrzelicznik;
    }

    public Uom(JednostkaDodatkowa uom)
    {
        mName = uom.mNazwa;
        mRatio = uom.mPrzelicznik;
    }

    public Uom(PozycjaDokumentu pozycja)
    {
        mName = pozycja.mJmSkan;
        mRatio = pozycja.getPrzelicznikSkan();
    }

    /**
     * Defaults to an unnamed unit with ratio 1, so multiplying by it leaves quantities unchanged.
     */
    public Uom()
    {
        mName = "";
        mRatio = BigDecimal.ONE;
    }

    @Override
    public String toString()
    {
        return mName + " (" +
                ConversionUtils.quantityToString(mRatio.doubleValue()) +
                ")";
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, then setting scale 3 with HALF_UP
     * rounds it, e.g. 0.1 becomes 0.100.
     */
    public static BigDecimal getDecimalQuantity(double quantity)
    {
        return new BigDecimal(quantity).setScale(3, RoundingMode.HALF_UP);
    }
}
