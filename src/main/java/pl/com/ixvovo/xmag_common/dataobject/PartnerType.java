package pl.com.ixvovo.xmag_common.dataobject;

/**
 * A partner type offered in the spinner: id as stored in kon_typ, and its name, which toString
 * returns so the spinner shows it.
 */
public class PartnerType
{
    public int mId;
    public String mNazwa;

    public PartnerType(int id, String nazwa)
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
