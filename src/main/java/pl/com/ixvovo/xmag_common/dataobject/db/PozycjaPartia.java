/*
 * Holds one batch on a document line: its name, the assigned quantity mIlosc in unit mJm, and the
 * available quantity mIloscDostepna in unit mJmDost, with a date, document number and article id.
 * Batches are built from entered values, stored values or received protobuf messages.
 * PozycjaDokumentu converts mIlosc to its scan unit through setQuantity and setUom, and getProto
 * sends only the name and the assigned quantity.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PozycjaPartia {
	private String mNazwa;

	/**
	 * ilosc partii dla pozycji dokumentu, podana w jednostce mJm
	 */
	private BigDecimal mIlosc;

	private BigDecimal mIloscDostepna;

	private Date mData;

	private String mNumerDokumentu;
	private String mJmDost;
	
	/**
	 * Jednostka w jakiej podajemy ilosc partii dla pozycji
	 */
	private String mJm;

	private int mIdTowaru;

	public PozycjaPartia(String nazwa, double ilosc, String jm) {
		mNazwa = nazwa;
		mIlosc = PozycjaDokumentu.getDecimalQuantity(ilosc);
		mIloscDostepna = BigDecimal.ZERO;
		mJmDost = "";
		// The date defaults to epoch time 0, the same value used when a received date cannot be
		// parsed.
		mData = new Date();
		mData.setTime(0);
		mNumerDokumentu = "";
		mJm = jm;
	}

	public PozycjaPartia(String nazwa, double ilosc, double iloscDostepna, String numerDok, Date data) {
		mNazwa = nazwa;
		mIlosc = PozycjaDokumentu.getDecimalQuantity(ilosc);
		mIloscDostepna = PozycjaDokumentu.getDecimalQuantity(iloscDostepna);
		mData = data;
		mNumerDokumentu = numerDok;
		mJmDost = "";
		mJm = "";
	}
	
	public PozycjaPartia(DokumentyProto.Partia proto) {
		mNazwa = proto.getPartia();
		// Received batches start with nothing assigned, and the assigned unit is set equal to the
		// available-quantity unit.
		mIlosc = BigDecimal.ZERO;
		mIloscDostepna = PozycjaDokumentu.getDecimalQuantity(proto.getDostepne());
		try {
			mData = ConversionUtils.getDateFromString(proto.getData());
		} catch (ParseException e) {
			mData = new Date();
			mData.setTime(0);
		}
		mNumerDokumentu = proto.getNrDokumentu();
		mJmDost = proto.getJm();
		mJm = mJmDost;
		mIdTowaru = proto.getIdTowaru();
	}
	
	public static List<PozycjaPartia> fromProtoList(List<DokumentyProto.Partia> protoList) {
		List<PozycjaPartia> result = new ArrayList<PozycjaPartia>();
		for (DokumentyProto.Partia proto : protoList) {
			result.add(new PozycjaPartia(proto));
		}
		return result;
	}

	public PozycjaPartia(PozycjaPartia praw) {
		mNazwa = praw.mNazwa;
		mIlosc = praw.mIlosc;
		mIloscDostepna = praw.mIloscDostepna;
		// Shallow copy: the mutable Date object is shared with the source, while the BigDecimals
		// are immutable.
		mData = praw.mData;
		mNumerDokumentu = praw.mNumerDokumentu;
		mJm = praw.mJm;
		mJmDost = praw.mJmDost;
		mIdTowaru = praw.mIdTowaru;
	}

	public DokumentyProto.Dokumenty.Dokument.Pozycja.Partia getProto() {
		// The unit is not sent, so the quantity is read in whatever unit mJm holds at that moment.
		return DokumentyProto.Dokumenty.Dokument.Pozycja.Partia.newBuilder().setNazwa(mNazwa).setIlosc(mIlosc.doubleValue()).build();
	}

	public String getName() {
		return mNazwa;
	}

	public BigDecimal getQuantity() {
		return mIlosc;
	}

	public void setQuantity(BigDecimal ilosc) {
		mIlosc = ilosc;
	}
	
	public BigDecimal getAvailableQuantity() {
		return mIloscDostepna;
	}

	public String getDocumentNumber() {
		return mNumerDokumentu;
	}

	public Date getDate() {
		return mData;
	}

	public String getUom() {
		return mJm;
	}

	public void setUom(String jm) {
		mJm = jm;
	}
	
	public String getAvailableQtyUom() {
		return mJmDost;
	}

	public int getArticleId() {
		return mIdTowaru;
	}

}
