/*
 * Holds a trading partner's id, type, name, symbol, tax id and address fields. It is filled from
 * plain values or a protocol message and turned back into that message with negative ids sent as
 * zero. It shows as its name, and an id below 1 marks it as local.
 */
package pl.zennonex.xmag.dataobject.database;

import pl.zennonex.xmag.dataobject.protobuffers.KontrahenciProto;

/**
 * Obiekt danych. Reprezentuje kontrahenta
 */
public class Kontrahent {
    public int mIdSgt;
    public int mTyp;
    public String mNazwa;
    public String mSymbol;
    public String mMiejscowosc;
    public String mKodPocztowy;
    public String mUlica;
    public String mNip;

    /**
     * Overwrites all eight fields at once, so one object can be refilled with another row's
     * values. Null strings are stored as given.
     */
    public void fill(int idSgt, String symbol, String nazwa, int typ, String nip, String miejscowosc, String ulica, String kodPocztowy) {
        mIdSgt = idSgt;
        mSymbol = symbol;
        mNazwa = nazwa;
        mTyp = typ;
        mNip = nip;
        mMiejscowosc = miejscowosc;
        mUlica = ulica;
        mKodPocztowy = kodPocztowy;
    }

    public Kontrahent(int idSgt, String symbol, String nazwa, int typ, String nip, String miejscowosc, String ulica, String kodPocztowy) {
        fill(idSgt, symbol, nazwa, typ, nip, miejscowosc, ulica, kodPocztowy);
    }

    /**
     * Every string starts empty, so display and comparison never meet null, while the id and type
     * stay 0 and isCreatedLocally reports true.
     */
    public Kontrahent() {
        mKodPocztowy = "";
        mUlica = "";
        mMiejscowosc = "";
        mNip = "";
        mNazwa = "";
        mSymbol = "";
    }

    public Kontrahent(KontrahenciProto.Kontrahenci.Kontrahent kontrahentProto) {
        this(kontrahentProto.id, kontrahentProto.symbol, kontrahentProto.nazwa, kontrahentProto.typ,
                kontrahentProto.nip, kontrahentProto.miejscowosc, kontrahentProto.ulica, kontrahentProto.kodPocztowy);
    }

    /**
     * Id 0 and all negative ids count as local, the same rule Dokument uses in
     * isDocumentCreatedLocally.
     */
    public boolean isCreatedLocally() {
        return mIdSgt < 1;
    }

    public KontrahenciProto.Kontrahenci.Kontrahent getProto() {
        KontrahenciProto.Kontrahenci.Kontrahent kontrahent = new KontrahenciProto.Kontrahenci.Kontrahent();
        // Ids below 0 are sent as 0, so -3 becomes 0, while positive ids pass through unchanged.
        kontrahent.id = mIdSgt < 0 ? 0 : mIdSgt;
        kontrahent.symbol = mSymbol;
        kontrahent.nazwa = mNazwa;
        kontrahent.typ = mTyp;
        kontrahent.nip = mNip;
        kontrahent.miejscowosc = mMiejscowosc;
        kontrahent.ulica = mUlica;
        kontrahent.kodPocztowy = mKodPocztowy;
        return kontrahent;
    }

    @Override
    public String toString() {
        return mNazwa;
    }
}
