package pl.zennonex.xmag.dataobject;

/**
 * Holds an article type id and name; toString returns only the name.
 */
public class TypTowaru {
    public String mNazwa;
    public int mId;

    public TypTowaru(int id, String nazwa) {
        mId = id;
        mNazwa = nazwa;
    }

    @Override
    public String toString() {
        return mNazwa;
    }
}
