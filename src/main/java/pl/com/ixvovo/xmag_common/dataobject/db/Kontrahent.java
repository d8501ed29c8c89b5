/*
 * Mutable party record filled through fill by both the field constructor and the proto
 * constructor. The no-argument constructor instead leaves the ints at 0 and every string empty.
 * getProto writes the fields back to a KontrahenciProto message. isCreatedLocally and getProto
 * both treat an mIdSgt below 1 as having no positive id.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;

public class Kontrahent {
	public int mIdSgt;
	public String mSymbol;
	public String mNazwa;
	public int mTyp;
	public String mNip;
	public String mMiejscowosc;
	public String mUlica;
	public String mKodPocztowy;
	
	public void fill(int idSgt, String symbol, String nazwa, int typ, String nip, String miejscowosc,
	                    String ulica, String kodPocztowy) {
		mIdSgt = idSgt;
		mSymbol = symbol;
		mNazwa = nazwa;
		mTyp = typ;
		mNip = nip;
		mMiejscowosc = miejscowosc;
		mUlica = ulica;
		mKodPocztowy = kodPocztowy;
	}
	
	public Kontrahent(int idSgt, String symbol, String nazwa, int typ, String nip, String miejscowosc,
	                  String ulica, String kodPocztowy) {
		super();
		fill(idSgt, symbol, nazwa, typ, nip, miejscowosc, ulica, kodPocztowy);
	}
	
	/**
	 * Empty strings rather than null let getProto and getCleanedTaxNumber run on a fresh instance,
	 * since protobuf builders reject null strings.
	 */
	public Kontrahent() {
        mKodPocztowy = "";
        mUlica = "";
        mMiejscowosc = "";
        mNip = "";
        mNazwa = "";
        mSymbol = "";
    }

    public Kontrahent(KontrahenciProto.Kontrahenci.Kontrahent kontrahent) {
	    fill(kontrahent.getId(),
        kontrahent.getSymbol(),
        kontrahent.getNazwa(),
        kontrahent.getTyp(),
        kontrahent.getNip(),
        kontrahent.getMiejscowosc(),
        kontrahent.getUlica(),
        kontrahent.getKodPocztowy());
    }

	public boolean isCreatedLocally() {
	    return mIdSgt < 1;
    }

    public KontrahenciProto.Kontrahenci.Kontrahent getProto(){
		// An id of 0 or below is sent as 0, so -7 and 0 both go out as 0.
		return KontrahenciProto.Kontrahenci.Kontrahent.newBuilder()
                .setId(Math.max(mIdSgt,0))
                .setSymbol(mSymbol)
                .setNazwa(mNazwa)
                .setTyp(mTyp)
                .setNip(mNip)
                .setMiejscowosc(mMiejscowosc)
                .setUlica(mUlica)
                .setKodPocztowy(mKodPocztowy)
                .build();
    }

	@Override
	public String toString() {
		return mNazwa;
	}
	
	/**
	 * Strips every space and hyphen, so "123-456 78-90" gives "1234567890".
	 */
	public String getCleanedTaxNumber() {
		return mNip.replaceAll(" ", "").replaceAll("-", "");
	}
}
