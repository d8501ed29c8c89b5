/*
 * Holds an article id, unit id, name and mPrzelicznik value, converts to and from the protocol's
 * JmDodatkowa message, and shows as its name.
 */
package pl.zennonex.xmag.dataobject.database;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

public class JednostkaDodatkowa {
    public int mIdTowaru;
    public int mId;
    public String mNazwa;
    public double mPrzelicznik;

    public JednostkaDodatkowa(int IdTowaru, int Id, String Nazwa, double Przelicznik) {
        mIdTowaru = IdTowaru;
        mId = Id;
        mNazwa = Nazwa;
        mPrzelicznik = Przelicznik;
    }

    public JednostkaDodatkowa(TowaryProto.Towary.Towar.JmDodatkowa jmDodatkowa) {
        this(jmDodatkowa.idTowaru, jmDodatkowa.id, jmDodatkowa.nazwa, jmDodatkowa.przelicznik);
    }

    public TowaryProto.Towary.Towar.JmDodatkowa getProto() {
        TowaryProto.Towary.Towar.JmDodatkowa jmDodatkowa = new TowaryProto.Towary.Towar.JmDodatkowa();
        // A negative article id is sent as 0, so -2 becomes 0, while the unit id and mPrzelicznik
        // are sent unchanged.
        jmDodatkowa.idTowaru = mIdTowaru < 0 ? 0 : mIdTowaru;
        jmDodatkowa.id = mId;
        jmDodatkowa.nazwa = mNazwa;
        jmDodatkowa.przelicznik = mPrzelicznik;
        return jmDodatkowa;
    }

    @Override
    public String toString() {
        return mNazwa;
    }
}
