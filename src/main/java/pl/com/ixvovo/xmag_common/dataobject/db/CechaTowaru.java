/*
 * Immutable pair of an integer id and a name, set once in the constructor and read through two
 * getters.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

public class CechaTowaru {
    private int mId;
    private String mNazwa;

    public CechaTowaru(int id, String nazwa) {
        mId = id;
        mNazwa = nazwa;
    }

    public int getId() {
        return mId;
    }

    public String getNazwa() {
        return mNazwa;
    }
}
