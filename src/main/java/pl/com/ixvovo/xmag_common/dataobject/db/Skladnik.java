/*
 * Holds one component line of an article: the parent article id, the component article id and a
 * quantity kept as BigDecimal. The proto constructor passes its fields to the field constructor,
 * and only the parent id can change afterwards.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.math.BigDecimal;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Skladnik {
    protected int mId;
    protected int mIdTowaru;
    protected int mIdSkladnika;
    protected BigDecimal mIlosc;

    public Skladnik(int id, int idTowaru, int idSkladnika, double ilosc) {
        mId = id;
        mIdTowaru = idTowaru;
        mIdSkladnika = idSkladnika;
        // The double quantity is converted once, here, so getIlosc returns the stored BigDecimal
        // without converting it again.
        mIlosc = PozycjaDokumentu.getDecimalQuantity(ilosc);
    }

    public Skladnik(TowaryProto.Towary.Towar.Skladnik skladnik) {
        this(skladnik.getId(), skladnik.getIdTowaru(), skladnik.getIdSkladnika(), skladnik.getIlosc());
    }

    public int getId() { return mId; }

    public int getIdTowaru() { return mIdTowaru; }

    public int getIdSkladnika() {
        return mIdSkladnika;
    }

    public BigDecimal getIlosc() { return mIlosc; }

    public void setIdTowaru(int idTowaru) { mIdTowaru = idTowaru; }
}
