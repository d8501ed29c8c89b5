/*
 * Immutable description of an extra field: its context, id, name, data type and whether it is
 * editable. Kontekst lists the three context codes, and EMPTY is a shared placeholder.
 */
package pl.com.ixvovo.xmag_common.dataobject;

public class PoleDodatkowe
{
    /**
     * Built by the private constructor with an empty name, not editable, data type 1, id 0 and
     * context 0, which matches no Kontekst code.
     */
    public static final PoleDodatkowe EMPTY = new PoleDodatkowe();


    public interface Kontekst
    {
        int TOWARY         = 1;
        int DOK_POZYCJE    = 2;
        int DOK_NAGLOWKI   = 3;
    }

    private final String     mName;
    private final boolean    mEditable;
    private final int        mDataType;
    private final int        mContext;
    private final int        mId;

    public PoleDodatkowe(int context, int id, String name, int dataType, boolean editable)
    {
        mContext = context;
        mId = id;
        mName = name;
        mEditable = editable;
        mDataType = dataType;
    }

    /**Copy constructor*/
    public PoleDodatkowe(PoleDodatkowe dodatkoweNaglowekDokumentu, boolean isEditable)
    {
        // Copies every attribute except editability, which comes from isEditable, so the same
        // field can be offered as read-only or editable.
        mContext = dodatkoweNaglowekDokumentu.mContext;
        mId = dodatkoweNaglowekDokumentu.mId;
        mName = dodatkoweNaglowekDokumentu.mName;
        mDataType = dodatkoweNaglowekDokumentu.mDataType;
        mEditable = isEditable;
    }

    private PoleDodatkowe()
    {
        mName = "";
        mEditable = false;
        mDataType = 1;
        mContext = 0;
        mId = 0;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isEditable()
    {
        return mEditable;
    }

    public int getDataType()
    {
        return mDataType;
    }

    public int getContext()
    {
        return mContext;
    }

    public int getId()
    {
        return mId;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
