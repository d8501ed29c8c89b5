/*
 * Pairs an integer id with a name; string conversion shows only the name.
 */
package pl.com.ixvovo.xmag_common.dataobject;

public class TypTowaru
{
    public int mId;
    public String mNazwa;

    public TypTowaru(int id, String nazwa)
    {
        mId = id;
        mNazwa = nazwa;
    }

    @Override
    public String toString()
    {
        return mNazwa;
    }
}
