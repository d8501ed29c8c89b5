/*
 * User record with a name, a hash, a warehouse id and a user id. toString shows the name.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Uzytkownik {
    public String mNazwa;
    public String mHasz;
    public int mMagazynSgt;
    public int mId;

    public Uzytkownik() {
        mNazwa = "";
        mHasz = "";
    }

    public Uzytkownik(String name) {
        this();
        mNazwa = name;
    }

    // This constructor does not call this(), so the name and hash are exactly as passed and may be
    // null.
    public Uzytkownik(String nazwa, int magazynSgt, String hasz, int id) {
        mNazwa = nazwa;
        mMagazynSgt = magazynSgt;
        mHasz = hasz;
        mId = id;
    }

    @Override
    public String toString() {
        return mNazwa;
    }
}
