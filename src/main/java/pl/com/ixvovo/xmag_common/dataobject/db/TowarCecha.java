/*
 * Links an article id to a feature id under the link's own record id. The proto constructor copies
 * the three ids through the field constructor, and only the article id can be changed afterwards.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TowarCecha {
    private int mId;
    private int mIdTowaru;
    private int mIdCechy;

    public TowarCecha(int id, int idTowaru, int idCechy) {
        mId = id;
        mIdTowaru = idTowaru;
        mIdCechy = idCechy;
    }

    public TowarCecha(TowaryProto.Towary.Towar.TowarCecha cecha) {
        this(cecha.getId(), cecha.getIdTowaru(), cecha.getIdCechy());
    }

    public int getId() {
        return mId;
    }

    public int getIdTowaru() {
        return mIdTowaru;
    }

    public int getIdCechy() {
        return mIdCechy;
    }

    public void setIdTowaru(int idTowaru) { mIdTowaru = idTowaru; }

    @Override
    public String toString() {
        // Any string conversion, such as concatenation or logging the object, throws here.
        throw new UnsupportedOperationException();
    }
}
