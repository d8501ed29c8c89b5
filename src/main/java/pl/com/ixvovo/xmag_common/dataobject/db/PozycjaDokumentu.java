/*
 * Holds one document line with two quantities: a target quantity mIloscSgt in unit mJm with ratio
 * mPrzelicznikSgt, and a scanned quantity mIloscSkan in unit mJmSkan with ratio mPrzelicznikSkan.
 * Multiplying either quantity by its ratio converts it to the common base unit. Constructors build
 * a line from a Towar, a SkladnikExt, stored column values or another line. The scan setters,
 * batch methods and reducePickingQuantity then change the amounts, and each of them that changes
 * price, scanned quantity or scan ratio recomputes mWartosc through setWartosc. Picking checks
 * compare base-unit amounts with the static threshold sMinErpValue, which all instances share.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;

public class PozycjaDokumentu {
	/**
	 * Smallest amount treated as non-zero; enable4DecimalPlaces keeps it matched to
	 * sQuantityDecimalPlaces (0.001 for 3 places, 0.0001 for 4).
	 */
	private static double sMinErpValue = 0.001;

	public int mPid;
	public int mDokTyp;
	public int mDokIdSgt;
	public int mIdSgt;
	public int mIdTowaru;
	private BigDecimal mCena;
	/**
	 * ilosc docelowa w jednostce pozycji (mJm)
	 */
	public BigDecimal mIloscSgt;
	/**
	 * ilosc zeskanowana w jednostce skanowania (mJmSkan)
	 */
	private BigDecimal mIloscSkan;
	public int mVatId;
	public String mSerialNumber;
	public String mJm;
	public String mJmSkan;
	public String mPozycjaPole1;
	public String mDescription;
	public BigDecimal mPrzelicznikSgt;
	private BigDecimal mPrzelicznikSkan;
	public String mPole1;
	public String mPole2;
	public String mPole3;
	public String mPole4;
	public String mEan;
	public String mSymbol;
	public String mNazwa;
	public int mVisiblePositionNumber;
	public boolean mHighlighted;
	public boolean mFlagPositionModified;
	public boolean mFlagPositionAdded;
	/**
	 * mStan and mRezerwacja hold Double.MAX_VALUE when no stock is known; hasStock tests for that
	 * value.
	 */
	public double mStan;
	public double mRezerwacja;
	public String mJmPodst;

	private List<PozycjaPartia> mBatchList;

	/**
	 * Derived only by setWartosc as scanned quantity times scan ratio times price.
	 */
	private BigDecimal mWartosc;

	/**
	 * The value 2 makes isMultipleUseService true.
	 */
	private int mRodzajTowaru;

	/**
	 * Scale used by getDecimalQuantity and by every quantity division in this class; being static,
	 * a change affects all instances from then on.
	 */
	private static int sQuantityDecimalPlaces = 3;

	/**
	 * Leaves mCena, mIloscSgt and mIloscSkan null, so they must be set before setWartosc or any
	 * picking check runs, as the SkladnikExt constructor does.
	 */
	public PozycjaDokumentu() {
		mSerialNumber = "";
		mPozycjaPole1 = "";
		mDescription = "";
		mEan = "";
		mSymbol = "";
		mNazwa = "";
		mJm = "";
		mJmSkan = "";
		// A ratio of 1 means the unit equals the base unit.
		mPrzelicznikSgt = getDecimalQuantity(1);
		mPrzelicznikSkan = getDecimalQuantity(1);
		mStan = Double.MAX_VALUE;
		mRezerwacja = Double.MAX_VALUE;
		mJmPodst = "";
		mBatchList = new ArrayList<>();
		mPole1 = "";
		mPole2 = "";
		mPole3 = "";
		mPole4 = "";
	}

	/**
	 * Quantities already created keep their scale; only later getDecimalQuantity calls and
	 * divisions use the new precision.
	 */
	public static void enable4DecimalPlaces(boolean enable) {
		if (enable) {
			sQuantityDecimalPlaces = 4;
			sMinErpValue = 0.0001;
		} else {
			sQuantityDecimalPlaces = 3;
			sMinErpValue = 0.001;
		}
	}

	/**
	 * Zwraca jednostkę miary
	 * @param isZamowienieZakupu - czy dany formularz to zamówienie zakupu
	 * @param isZamowienieSprzedazy - czy dany formularz to zamówienie sprzedazy
	 */
	public static String getSuitableUom(boolean isZamowienieZakupu, boolean isZamowienieSprzedazy, Towar towar) {
		// Preference order is purchase unit, then sales unit, then base unit, and an empty
		// purchase or sales unit falls through. mJmZak and mJmSprz are dereferenced only when
		// their flag is true, so they must then be non-null; only mJmPodst is null-checked.
		if (isZamowienieZakupu && !towar.mJmZak.isEmpty()) {
			return towar.mJmZak;
		} else if (isZamowienieSprzedazy && !towar.mJmSprz.isEmpty()) {
			return towar.mJmSprz;
		} else if (towar.mJmPodst == null) {
			return "";
		} else {
			return towar.mJmPodst;
		}
	}

	private void setWartosc() {
		// Example: 2.000 boxes with ratio 12.000 at price 1.50 gives 36.00000000, since the scales
		// 3+3+2 add up to 8 places.
		mWartosc = ((mIloscSkan.multiply(mPrzelicznikSkan)).multiply(mCena));
	}

	public PozycjaDokumentu(Towar towar, int dokTyp, boolean isZam_zakup, boolean isZam_sprzedaz, double cena) {
		mSerialNumber = "";
		mPozycjaPole1 = "";
		mDescription = "";
		mEan = "";
		mSymbol = "";
		mNazwa = "";
		mJm = "";
		mJmSkan = "";
		mPrzelicznikSgt = getDecimalQuantity(1);
		mPrzelicznikSkan = getDecimalQuantity(1);
		mStan = Double.MAX_VALUE;
		mRezerwacja = Double.MAX_VALUE;
		mJmPodst = "";
		mBatchList = new ArrayList<>();
		mPole1 = "";
		mPole2 = "";
		mPole3 = "";
		mPole4 = "";
		// Target and scan units start out equal, so both ratios refer to the same unit.
		mJm = mJmSkan = PozycjaDokumentu.getSuitableUom(isZam_zakup, isZam_sprzedaz, towar);
		// The target starts at 0, and the scanned quantity is then set to 1, so a line built from
		// a Towar counts one scanned unit.
		mIloscSgt = mIloscSkan = getDecimalQuantity(0);
		mIloscSkan = getDecimalQuantity(1);
		mCena = getDecimalPrice(cena);
		// This value uses the default scan ratio of 1; setPrzelicznikSkan on the next line
		// recomputes it with the article's real ratio for mJmSkan.
		setWartosc();
		setPrzelicznikSkan(towar);
		mIdTowaru = towar.mIdTowaru;
		mNazwa = towar.mNazwa == null ? "" : towar.mNazwa;
		mEan = towar.mEan;
		mSymbol = towar.mSymbol;
		mSerialNumber = "";
		mPole1 = towar.mPole1;
		mPole2 = towar.mPole2;
		mPole3 = towar.mPole3;
		mPole4 = towar.mPole4;

		mVatId = towar.mIdVat;
		mJmPodst = towar.mJmPodst;

		mDokTyp = dokTyp;
		// Without stock, mStan and mRezerwacja keep the MAX_VALUE marker.
		if(towar.hasStock()) {
			mStan = towar.getStock().doubleValue();
			mRezerwacja = towar.getReservedStock().doubleValue();
		}
		mRodzajTowaru = towar.mRodzaj;
	}

	public PozycjaDokumentu(Towar towar, int dokTyp, String serialN, boolean isZam_zakup, boolean isZam_sprzedaz, double cena) {
		this(towar, dokTyp, isZam_zakup, isZam_sprzedaz, cena);
		// A null serial number becomes an empty string.
		mSerialNumber = serialN == null ? "" : serialN;
	}

	/**
	 * A component of an assembled article: its quantity is both target and scanned quantity, in
	 * its base unit.
	 */
	public PozycjaDokumentu(SkladnikExt skladnik, BigDecimal cena) {
		this();
		mIdTowaru = skladnik.getIdSkladnika();
		// Rounded the same way as getDecimalPrice: 2 places, half up.
		mCena = cena.setScale(2, BigDecimal.ROUND_HALF_UP);
		// Both fields share one BigDecimal, which is immutable, and keep whatever scale getIlosc
		// returns.
		mIloscSgt = mIloscSkan = skladnik.getIlosc();
		mEan = skladnik.mEan;
		mSymbol = skladnik.mSymbol;
		mNazwa = skladnik.mNazwa == null ? "" : skladnik.mNazwa;
		mJm = mJmSkan = skladnik.mJmPodst == null ? "" : skladnik.mJmPodst;
		mVatId = skladnik.mIdVat;
		// The scan ratio is still the default 1 here, so the value is quantity times price.
		setWartosc();
	}

	public static BigDecimal getDecimalQuantity(double value) {
		// new BigDecimal(double) takes the exact binary value before rounding half up, for example
		// 1.23456 becomes 1.235, or 1.2346 with four places.
		return new BigDecimal(value).setScale(sQuantityDecimalPlaces, BigDecimal.ROUND_HALF_UP);
	}
	public static BigDecimal getDecimalPrice(double value) {
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Null strings become empty, except pole1, which is stored as given.
	 */
	public PozycjaDokumentu(int pid, int dokTyp, int dokIdSgt, int id, int idTowaru, double cena, double ilosc, double iloscSkan, String nazwa, String ean, int idVat, String sn, String jm, String jmSkan, String pole1, String description, double przelicznik, double przelicznikSkan, String symbol, String pole1T, String pole2, String pole3, String pole4, String jmPodst, int rodzaj, List<PozycjaPartia> batchList) {
		mSerialNumber = "";
		mPozycjaPole1 = "";
		mDescription = "";
		mEan = "";
		mSymbol = "";
		mNazwa = "";
		mJm = "";
		mJmSkan = "";
		mPrzelicznikSgt = getDecimalQuantity(1);
		mPrzelicznikSkan = getDecimalQuantity(1);
		mStan = Double.MAX_VALUE;
		mRezerwacja = Double.MAX_VALUE;
		mJmPodst = "";
		mBatchList = new ArrayList<>();
		mPole1 = "";
		mPole2 = "";
		mPole3 = "";
		mPole4 = "";
		mPid = pid;
		mDokTyp = dokTyp;
		mDokIdSgt = dokIdSgt;
		mIdSgt = id;
		mIdTowaru = idTowaru;
		mCena = getDecimalPrice(cena);
		mIloscSgt = getDecimalQuantity(ilosc);
		mIloscSkan = getDecimalQuantity(iloscSkan);
		mEan = ean == null ? "" : ean;
		mSymbol = symbol == null ? "" : symbol;
		mNazwa = nazwa == null ? "" : nazwa;
		mSerialNumber = sn == null ? "" : sn;
		mVatId = idVat;
		mJm = jm == null ? "" : jm;
		mJmSkan = jmSkan == null ? "" : jmSkan;
		mPozycjaPole1 = pole1;
		mDescription = description == null ? "" : description;
		mPrzelicznikSgt = getDecimalQuantity(przelicznik);
		mPrzelicznikSkan = getDecimalQuantity(przelicznikSkan);
		mPole1 = pole1T == null ? "" : pole1T;
		mPole2 = pole2 == null ? "" : pole2;
		mPole3 = pole3 == null ? "" : pole3;
		mPole4 = pole4 == null ? "" : pole4;
		mJmPodst = jmPodst == null ? "" : jmPodst;
		mRodzajTowaru = rodzaj;
		// Stored by reference, not copied; it must be non-null, because getProto, the copy
		// constructor and getBatchQuantitySum iterate it.
		mBatchList = batchList;
		setWartosc();
	}

	/**
	 * Kopiuje obiekt
	 * @param praw
	 */
	public PozycjaDokumentu(PozycjaDokumentu praw) {
		mSerialNumber = "";
		mPozycjaPole1 = "";
		mDescription = "";
		mEan = "";
		mSymbol = "";
		mNazwa = "";
		mJm = "";
		mJmSkan = "";
		mPrzelicznikSgt = getDecimalQuantity(1);
		mPrzelicznikSkan = getDecimalQuantity(1);
		mStan = Double.MAX_VALUE;
		mRezerwacja = Double.MAX_VALUE;
		mJmPodst = "";
		mBatchList = new ArrayList<>();
		mPole1 = "";
		mPole2 = "";
		mPole3 = "";
		mPole4 = "";
		mPid = praw.mPid;
		mDokTyp = praw.mDokTyp;
		mDokIdSgt = praw.mDokIdSgt;
		mIdSgt = praw.mIdSgt;
		mIdTowaru = praw.mIdTowaru;
		// BigDecimal values are immutable, so sharing them with the source is enough.
		mCena = praw.mCena;
		mIloscSgt = praw.mIloscSgt;
		mIloscSkan = praw.mIloscSkan;
		mEan = praw.mEan;
		mSymbol = praw.mSymbol;
		mNazwa = praw.mNazwa;
		mVatId = praw.mVatId;
		mSerialNumber = praw.mSerialNumber;
		mJm = praw.mJm;
		mJmSkan = praw.mJmSkan;
		mPrzelicznikSgt = praw.mPrzelicznikSgt;
		mPrzelicznikSkan = praw.mPrzelicznikSkan;
		mPole1 = praw.mPole1 == null ? "" : praw.mPole1;
		mPole2 = praw.mPole2 == null ? "" : praw.mPole2;
		mPole3 = praw.mPole3 == null ? "" : praw.mPole3;
		mPole4 = praw.mPole4 == null ? "" : praw.mPole4;
		mStan = praw.mStan;
		mRezerwacja = praw.mRezerwacja;
		mPozycjaPole1 = praw.mPozycjaPole1 == null ? "" : praw.mPozycjaPole1;
		mDescription = praw.mDescription;
		mJmPodst = praw.mJmPodst;
		mHighlighted = praw.mHighlighted;
		mFlagPositionModified = praw.mFlagPositionModified;
		mFlagPositionAdded = praw.mFlagPositionAdded;
		mRodzajTowaru = praw.mRodzajTowaru;
		// Batches are copied one by one, so quantity or unit changes on the copy's batches do not
		// reach the source.
		for (PozycjaPartia partia : praw.mBatchList) {
			mBatchList.add(new PozycjaPartia(partia));
		}
		setWartosc();
	}

	public DokumentyProto.Dokumenty.Dokument.Pozycja getProto(int index, boolean isServerDoesNotUsePole1, PoleDodatkowe poleDodatkowePozycji) {
		// Amounts are sent as doubles, and the unit sent is the scan unit mJmSkan, not mJm. Line
		// breaks in the description are sent as CRLF.
		DokumentyProto.Dokumenty.Dokument.Pozycja.Builder pozBuilder = DokumentyProto.Dokumenty.Dokument.Pozycja.newBuilder().setIdPozycji(mIdSgt).setCena(mCena.doubleValue()).setIdTowaru(mIdTowaru).setNazwa(mNazwa != null ? mNazwa : "").setIdVat(mVatId).setIloscSu(mIloscSgt.doubleValue()).setIloscTerm(mIloscSkan.doubleValue())
				.setJm(mJmSkan).setSn(mSerialNumber != null ? mSerialNumber : "").setOpis(mDescription.replace("\n", "\r\n"));
		// pole1 is sent only when the server uses it and the field definition is editable.
		if(!isServerDoesNotUsePole1) { 
			if(poleDodatkowePozycji != null && poleDodatkowePozycji.isEditable()) {
				// For data types 2 and 3 decimal points become commas, for example "1.5" becomes
				// "1,5".
				if(poleDodatkowePozycji.getDataType() == 2 || poleDodatkowePozycji.getDataType() == 3) {
					pozBuilder.setPole1(mPozycjaPole1.replace('.', ','));
				} else {
					pozBuilder.setPole1(mPozycjaPole1);
				}
			}
		}
		for (PozycjaPartia pp : mBatchList) {
			pozBuilder.addPartie(pp.getProto());
		}
		return pozBuilder.build();
	}

	public void setCena(double cena) {
		// The double is rounded to 2 places here, and the BigDecimal overload rounds it again with
		// no change.
		setCena(getDecimalPrice(cena));
	}

	public void setCena(BigDecimal cena) {
		mCena = cena.setScale(2, BigDecimal.ROUND_HALF_UP);
		setWartosc();
	}

	public BigDecimal getCena() {
		return mCena;
	}

	public BigDecimal getWartosc() {
		return mWartosc;
	}

	public void setIloscSkan(BigDecimal ilosc, BigDecimal przelicznikSkan) {
		// Converts the given amount into this line's scan unit and replaces the scanned quantity.
		// Example: scan unit box with ratio 12, input 30 pieces with ratio 1, gives 30 × 1 / 12 =
		// 2.500. A zero scan ratio makes divide throw ArithmeticException.
		mIloscSkan = ilosc.multiply(przelicznikSkan).divide(mPrzelicznikSkan, sQuantityDecimalPlaces, BigDecimal.ROUND_HALF_UP);
		setWartosc();
	}

	public void setIloscSkan(double ilosc, double przelicznikSkan) {
		setIloscSkan(getDecimalQuantity(ilosc), getDecimalQuantity(przelicznikSkan));
	}

	public void addIloscSkan(BigDecimal ilosc, BigDecimal przelicznikSkan) {
		// Same conversion as setIloscSkan, but the converted amount is added to the scanned
		// quantity instead of replacing it.
		mIloscSkan = mIloscSkan.add(ilosc.multiply(przelicznikSkan).divide(mPrzelicznikSkan, sQuantityDecimalPlaces, BigDecimal.ROUND_HALF_UP));
		setWartosc();
	}
	public void addIloscSkan(double ilosc, double przelicznikSkan) {
		addIloscSkan(getDecimalQuantity(ilosc), getDecimalQuantity(przelicznikSkan));
	}

	public BigDecimal getRemainingQuantityInBaseUom() {
		// Positive means still to pick and negative means over-picked, both in base units.
		// Example: target 5 pieces (ratio 1) and 1 box scanned (ratio 12) gives 5 - 12 = -7.
		return mIloscSgt.multiply(mPrzelicznikSgt).subtract(mIloscSkan.multiply(mPrzelicznikSkan));
	}

	public boolean isPickingQtyExceeded() {
		// Exceeded once the over-pick reaches the threshold; a smaller rounding excess does not
		// count.
		return getRemainingQuantityInBaseUom().doubleValue() <= -getMinErpValue();
	}

	public boolean isBeingPicked() {
		// True only when something is scanned and at least the threshold still remains to pick.
		return getIloscSkan().doubleValue() >= getMinErpValue() && getRemainingQuantityInBaseUom().doubleValue() >= getMinErpValue();
	}

	public BigDecimal getIloscSkan() {
		return mIloscSkan;
	}

	private void setPrzelicznikSkan(BigDecimal przelicznikSkan) {
		mPrzelicznikSkan = przelicznikSkan;
		setWartosc();
	}

	public void setScanUom(String uom, BigDecimal przeliczSkan) {
		// mIloscSkan is not converted, so its number is now read in the new unit; the value is
		// recomputed with the new ratio.
		mJmSkan = uom;
		setPrzelicznikSkan(przeliczSkan);
	}

	private void setPrzelicznikSkan(Towar towar) {
		// The Towar supplies the ratio for the current scan unit.
		BigDecimal przeliczSkan = towar.getUomRatio(mJmSkan);
		setPrzelicznikSkan(przeliczSkan);
	}

	public BigDecimal getPrzelicznikSkan() {
		return mPrzelicznikSkan;
	}

	public BigDecimal getPrzelicznikSgt() {
		return mPrzelicznikSgt;
	}

	public boolean isPickingComplete() {
		// Example with 3 places: 11.9995 scanned against 12 target in base units differ by 0.0005,
		// which is below 0.001, so picking counts as complete.
		return Math.abs(mIloscSkan.multiply(mPrzelicznikSkan).subtract(mIloscSgt.multiply(mPrzelicznikSgt)).doubleValue()) < sMinErpValue;
	}

	public boolean isPickingNotStarted() {
		// Compares raw quantities in their own units, not base units; a target of exactly the
		// threshold or less returns false.
		return mIloscSkan.doubleValue() < sMinErpValue && mIloscSgt.doubleValue() > sMinErpValue;
	}

	public BigDecimal getTargetQtyInScanUom() {
		// Example: target 24 pieces (ratio 1) with scan unit box (ratio 12) gives 2.000.
		return mIloscSgt.multiply(mPrzelicznikSgt).divide(mPrzelicznikSkan, sQuantityDecimalPlaces, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal getScanQuantityInTargetUom() {
		// Inverse of getTargetQtyInScanUom, used by reducePickingQuantity to subtract in the
		// target unit.
		return mIloscSkan.multiply(mPrzelicznikSkan).divide(mPrzelicznikSgt, sQuantityDecimalPlaces, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Zmniejsza ilosc docelowa o ilosc zeskanowana (lub zeruje ja, gdy zeskanowano co najmniej tyle)
	 * i zeruje ilosc zeskanowana
	 */
	public void reducePickingQuantity() {
		// The comparison is in base units. Example: target 10 pieces and 1 box of ratio 6 scanned
		// gives a new target of 4.000; scanning 2 boxes gives 0.
		if(mIloscSkan.multiply(mPrzelicznikSkan).doubleValue() < mIloscSgt.multiply(mPrzelicznikSgt).doubleValue()) {
			mIloscSgt = mIloscSgt.subtract(getScanQuantityInTargetUom());
		} else {
			mIloscSgt = getDecimalQuantity(0);
		}
		// Zero times any ratio is zero, so the scanned quantity and the value both become 0.
		setIloscSkan(getDecimalQuantity(0), getDecimalQuantity(1));
	}

	public boolean hasStock() {
		return mStan != Double.MAX_VALUE;
	}

	public Uom getUom() {
		return new Uom(mJmSkan, mPrzelicznikSkan);
	}

	public boolean isSingleUseService() {
		// An article id of 0 marks a single-use service.
		return mIdTowaru == 0;
	}

	public boolean isMultipleUseService() {
		return mRodzajTowaru == 2;
	}
	
	public boolean isService() {
		return this.isSingleUseService() || this.isMultipleUseService();
	}

	public boolean isLocallyCreatedPosition() {
		// Ids of 0 or below are treated as locally created.
		return mIdSgt < 1;
	}

	public static double getMinErpValue() {
		return sMinErpValue;
	}

	public boolean isScannedQuantityZero() {
		// The absolute value makes small negative amounts count as zero as well.
		return Math.abs(mIloscSkan.doubleValue()) < PozycjaDokumentu.getMinErpValue();
	}

	public List<PozycjaPartia> getBatchList() {
		// Returns the live list, so changes made through it change this line.
		return mBatchList;
	}

	/**
	 * Metoda nadpisująca liste partii danej pozycji
	 * @param batchList
	 * @throws IllegalArgumentException
	 */
	public void setBatchList(List<PozycjaPartia> batchList, List<Uom> przeliczniki) throws IllegalArgumentException {
		// The old list object is emptied before replacement, so a reference taken earlier from
		// getBatchList sees it empty. A null argument leaves the line with no batches.
		mBatchList.clear();
		if(batchList != null) {
			// The given list is adopted by reference, and its batches are converted in place.
			mBatchList = batchList;
			BigDecimal iloscPartii = new BigDecimal(BigInteger.ZERO);

			//Przeliczenie Uomów
			for (PozycjaPartia partia : batchList) {
				Uom przelicznik = findUom(przeliczniki, partia.getUom());
				// divide(divisor, RoundingMode) keeps the product's scale. Example: 6.000 pieces ×
				// 1.000 / 12.000 gives 0.500000 in boxes.
				partia.setQuantity(partia.getQuantity().multiply(przelicznik.mRatio).divide(mPrzelicznikSkan, RoundingMode.HALF_UP));
				partia.setUom(mJmSkan);
				iloscPartii = iloscPartii.add(partia.getQuantity());
			}
			// The scanned quantity is raised to the batch total but never lowered. Passing the
			// line's own ratio leaves the amount unchanged apart from rescaling.
			if(iloscPartii.compareTo(mIloscSkan) > 0)
				setIloscSkan(iloscPartii, mPrzelicznikSkan);
		}
	}


	private Uom findUom(List<Uom> przeliczniki, String name) {
		// Exact, case-sensitive name match, and the first match wins. A missing unit throws,
		// leaving batches converted earlier in the loop already changed.
		for (Uom uom : przeliczniki) {
			if(uom.mName.equals(name))
				return uom;
		}
		throw new IllegalArgumentException("Brak przelicznika dla jednostki miary " + name);
	}

	/**
	 * Dopasowuje przekazaną liste partii i ilosci do danej pozycji, podane partie zostaną dodane do pozycji.
	 * Ilosci partii przekonwertowane zostaną na uom pozycji.
	 * @param batchList
	 * @throws IllegalArgumentException
	 */
	public void mergeBatchList(List<PozycjaPartia> batchList, List<Uom> przeliczniki) throws IllegalArgumentException {
		if(batchList != null) {
			loop1:
			for (PozycjaPartia partiaZastepcza : batchList) {
				Uom przelicznik = findUom(przeliczniki, partiaZastepcza.getUom());
				for (PozycjaPartia partia : mBatchList) {
					// A batch with the same name gets the converted amount added, and its unit is
					// left as it was.
					if(partia.getName().equals(partiaZastepcza.getName())) {
						partia.setQuantity(partia.getQuantity().add(partiaZastepcza.getQuantity().multiply(przelicznik.mRatio).divide(mPrzelicznikSkan, RoundingMode.HALF_UP)));
						continue loop1;
					}
				}
				// The incoming batch object itself is converted, relabelled and appended, not
				// copied.
				partiaZastepcza.setQuantity(partiaZastepcza.getQuantity().multiply(przelicznik.mRatio).divide(mPrzelicznikSkan, RoundingMode.HALF_UP));
				partiaZastepcza.setUom(mJmSkan);
				mBatchList.add(partiaZastepcza);
			}
			// The sum covers all batches, including those already present before the merge.
			BigDecimal iloscPartii = getBatchQuantitySum();
			// The batch sum is compared with the scanned qty, both in the scan unit.
			if(iloscPartii.compareTo(mIloscSkan) > 0) {
				setIloscSkan(iloscPartii, mPrzelicznikSkan);
			}
		}
	}

	/**
	 * Suma ilosci partii dla danej Pozycji Dokumentu
	 * @return suma ilosci partii dla pozycji
	 * @throws IllegalArgumentException
	 */
	public BigDecimal getBatchQuantitySum() throws IllegalArgumentException {
		// Adds quantities as stored, with no unit conversion; an empty list gives 0.
		BigDecimal ilosc = BigDecimal.ZERO;
		for (PozycjaPartia partia : mBatchList) {
			ilosc = ilosc.add(partia.getQuantity());
		}
		return ilosc;
	}
}
