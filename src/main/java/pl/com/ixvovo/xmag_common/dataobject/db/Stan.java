/*
 * Immutable stock snapshot for one article in one warehouse: quantity on hand and reserved
 * quantity, kept as raw doubles with no BigDecimal rounding.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

@SuppressWarnings({"WeakerAccess", "unused", "CanBeFinal"})
public class Stan {
    public final int mTowarId;
    public final int mMagazynId;
    public final double mStan;
    public final double mRezerwa;

    public Stan(int idTowaru, int idMagazynu, double stan, double rezerwa) {
        mTowarId = idTowaru;
        mMagazynId = idMagazynu;
        mStan = stan;
        mRezerwa = rezerwa;
    }
}
