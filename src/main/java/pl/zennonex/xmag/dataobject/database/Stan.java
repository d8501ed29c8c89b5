/*
 * Immutable pair of mStan and mRezerwa for one towar id and magazyn id, fixed at construction.
 */
package pl.zennonex.xmag.dataobject.database;

public class Stan {
    final public int mTowarId;
    final public int mMagazynId;
    final public double mStan;
    final public double mRezerwa;

    public Stan(int towarId, int magazynId, double stan, double rezerwa) {
        mTowarId = towarId;
        mMagazynId = magazynId;
        mStan = stan;
        mRezerwa = rezerwa;
    }
}
