/*
 * Models one document line: identifiers, product data, quantities, price and units, with a private
 * cached value. Every path that changes price, scanned quantity or scanned conversion factor calls
 * setWartosc, so getWartosc matches the current fields. Constructors build a line from raw values,
 * from a copy, from a product component or from a product. getProto turns a line into the protobuf
 * Pozycja sent with a document.
 */
package pl.zennonex.xmag.dataobject.database;

import android.content.Context;

import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dbaccess.DbContract;

public class PozycjaDokumentu {
    public int mPid;
    public int mDokIdSgt;
    public int mIdSgt;
    public int mIdTowaru;
    public double mIloscSgt;
    public String mSerialNumber = "";
    public String mPozycjaPole1 = "";
    public String mDescription = "";
    public String mEan = "";
    public String mSymbol = "";
    public String mNazwa = "";
    public int mVatId;
    public String mJm = "";
    public String mJmSkan = "";
    public double mPrzelicznikSgt = 1;
    /**
     * Starts at -Double.MIN_VALUE, a negative number of the smallest magnitude, which does not
     * compare equal to 0.
     */
    public double mStan = -Double.MIN_VALUE;
    public String mPole1 = "";
    public String mPole2 = "";
    public String mPole3 = "";
    public String mPole4 = "";
    /**
     * These private fields feed the cached mWartosc, so they change only through setters that
     * recompute it.
     */
    private double mCena;
    private double mIloscSkan;
    private double mWartosc;
    private double mPrzelicznikSkan = 1;

    public PozycjaDokumentu() {
    }

    public PozycjaDokumentu(
            int pid,
            int dokId,
            int idSgt,
            int idTowaru,
            double cena,
            double iloscSgt,
            double iloscSkan,
            String nazwa,
            String ean,
            int vatId,
            String serialNumber,
            String jm,
            String jmSkan,
            String posPole1,
            String description,
            double przelic,
            double przelicSkan,
            String symbol,
            String pole1,
            String pole2,
            String pole3,
            String pole4
    ) {
        mPid = pid;
        mDokIdSgt = dokId;
        mIdSgt = idSgt;
        mIdTowaru = idTowaru;
        mCena = cena;
        mIloscSgt = iloscSgt;
        mIloscSkan = iloscSkan;
        mEan = ean != null ? ean : "";
        mSymbol = symbol != null ? symbol : "";
        mNazwa = nazwa != null ? nazwa : "";
        mSerialNumber = serialNumber != null ? serialNumber : "";
        mVatId = vatId;
        mJm = jm != null ? jm : "";
        mJmSkan = jmSkan != null ? jmSkan : "";
        mPozycjaPole1 = posPole1 != null ? posPole1 : "";
        mDescription = description != null ? description : "";
        mPrzelicznikSgt = przelic;
        mPrzelicznikSkan = przelicSkan;
        mPole1 = pole1 != null ? pole1 : "";
        mPole2 = pole2 != null ? pole2 : "";
        mPole3 = pole3 != null ? pole3 : "";
        mPole4 = pole4 != null ? pole4 : "";
        // The value is computed last, after price, scanned quantity and scanned factor are all
        // set; e.g. cena 2.5, iloscSkan 4 and przelicSkan 1 give 10.
        setWartosc();
    }

    public PozycjaDokumentu(PozycjaDokumentu pozycjaDokumentu) {
        mPid = pozycjaDokumentu.mPid;
        mDokIdSgt = pozycjaDokumentu.mDokIdSgt;
        mIdSgt = pozycjaDokumentu.mIdSgt;
        mIdTowaru = pozycjaDokumentu.mIdTowaru;
        mCena = pozycjaDokumentu.mCena;
        mIloscSgt = pozycjaDokumentu.mIloscSgt;
        mIloscSkan = pozycjaDokumentu.mIloscSkan;
        mEan = pozycjaDokumentu.mEan;
        mSymbol = pozycjaDokumentu.mSymbol;
        mNazwa = pozycjaDokumentu.mNazwa;
        mVatId = pozycjaDokumentu.mVatId;
        mSerialNumber = pozycjaDokumentu.mSerialNumber;
        mJm = pozycjaDokumentu.mJm;
        mJmSkan = pozycjaDokumentu.mJmSkan;
        mPrzelicznikSgt = pozycjaDokumentu.mPrzelicznikSgt;
        mPrzelicznikSkan = pozycjaDokumentu.mPrzelicznikSkan;
        mPole1 = pozycjaDokumentu.mPole1 != null ? pozycjaDokumentu.mPole1 : "";
        mPole2 = pozycjaDokumentu.mPole2 != null ? pozycjaDokumentu.mPole2 : "";
        mPole3 = pozycjaDokumentu.mPole3 != null ? pozycjaDokumentu.mPole3 : "";
        mPole4 = pozycjaDokumentu.mPole4 != null ? pozycjaDokumentu.mPole4 : "";
        mStan = pozycjaDokumentu.mStan;
        mPozycjaPole1 = pozycjaDokumentu.mPozycjaPole1 != null ? pozycjaDokumentu.mPozycjaPole1 : "";
        mDescription = pozycjaDokumentu.mDescription;
        // mWartosc itself is not copied; recomputing it from the copied inputs reproduces the
        // source's value.
        setWartosc();
    }

    /**
     * Builds a line from a component: the scanned quantity starts equal to the component's
     * quantity, the price is chosen by the helper from the component's price set, and the scanned
     * unit equals the base unit.
     */
    public PozycjaDokumentu(SkladnikExt skladnik, Context ctx) {
        mIdTowaru = skladnik.mSkladnik.idSkladnika;
        mCena = Utilities.getPriceForDocument(skladnik.mCeny, ctx);
        mIloscSgt = skladnik.mSkladnik.ilosc;
        mIloscSkan = mIloscSgt;
        // Running before the text fields are set is enough, because setWartosc reads only
        // quantity, price and the scanned factor, which is still at its default of 1.
        setWartosc();
        mEan = skladnik.mEan;
        mSymbol = skladnik.mSymbol;
        mNazwa = skladnik.mNazwa;
        mJm = skladnik.mJmPodst;
        mJmSkan = mJm;
        mVatId = skladnik.mIdVat;
    }

    /**
     * Constructor tworzący pozycję dokumentu z towaru.
     *
     * @param towar         Towar
     * @param typDokumentu  Typ dokumentu
     */
    public PozycjaDokumentu(Towar towar, int typDokumentu, Context ctx) {
        // Purchase documents take the purchase unit and sales documents the sales unit, each only
        // when nonempty; otherwise the base unit is used, or an empty string if it is null. mJm
        // and mJmSkan always end up equal.
        if (DbContract.isPurchaseDocument(typDokumentu) && !towar.mJmZak.isEmpty())
            mJm = mJmSkan = towar.mJmZak;
        else if (DbContract.isSalesDocument(typDokumentu) && !towar.mJmSprz.isEmpty())
            mJm = mJmSkan = towar.mJmSprz;
        else
            mJmSkan = mJm = towar.mJmPodst == null ? "" : towar.mJmPodst;
        mIdTowaru = towar.mIdTowaru;
        mNazwa = towar.mNazwa == null ? "" : towar.mNazwa;
        mEan = towar.mEan;
        mSymbol = towar.mSymbol;
        // A new line from a product counts one scanned unit and leaves mIloscSgt at 0, so its
        // value equals the chosen price and isComplete is false until the quantities match.
        mIloscSkan = 1;
        mCena = Utilities.getPriceForDocument(towar.mCeny, ctx);
        setWartosc();
        mSerialNumber = "";
        mPole1 = towar.mPole1;
        mPole2 = towar.mPole2;
        mPole3 = towar.mPole3;
        mPole4 = towar.mPole4;
        mVatId = towar.mIdVat;
    }

    private void setWartosc() {
        mWartosc = mIloscSkan * mPrzelicznikSkan * mCena;
    }

    public PozycjaDokumentu(Towar towar, int typDokumentu, String serial, Context ctx) {
        this(towar, typDokumentu, ctx);
        // Chains to the product constructor, then replaces its empty serial number, with null
        // mapped to empty.
        mSerialNumber = serial == null ? "" : serial;
    }

    public DokumentyProto.Dokumenty.Dokument.Pozycja getProto(int idDokumentu,
                boolean zablokowany, DbContract.PoleDodatkowe poleDod) {
        DokumentyProto.Dokumenty.Dokument.Pozycja pozycja =
                new DokumentyProto.Dokumenty.Dokument.Pozycja();

        // idPozycji comes from mIdSgt and jm from the scanned unit, not mJm; mPid, mDokIdSgt, the
        // conversion factors and mWartosc are not written to the proto.
        pozycja.idPozycji = mIdSgt;
        pozycja.cena = mCena;
        pozycja.idTowaru = mIdTowaru;
        pozycja.nazwa = mNazwa != null ? mNazwa : "";
        pozycja.idVat = mVatId;
        pozycja.iloscSu = mIloscSgt;
        pozycja.iloscTerm = mIloscSkan;
        pozycja.jm = mJmSkan;
        pozycja.sn = mSerialNumber != null ? mSerialNumber : "";

        pozycja.opis = mDescription;
        // Pole dodatkowe wysyłane tylko, gdy jest edytowalne; dla typów liczbowych (2, 3) kropka zamieniana na przecinek
        if (!zablokowany && poleDod != null && poleDod.mEditable) {
            if (poleDod.mDataType == 2 || poleDod.mDataType == 3)
                pozycja.pole1 = mPozycjaPole1.replace('.', ',');
            else
                pozycja.pole1 = mPozycjaPole1;
        }

        return pozycja;
    }

    public void setCena(double value) {
        mCena = value;
        setWartosc();
    }
    public double getCena() { return mCena; }

    public double getWartosc() { return mWartosc; }

    public void setIloscSkan(double value) {
        mIloscSkan = value;
        setWartosc();
    }

    /**
     * Adds to the scanned quantity, e.g. 2 plus 1.5 gives 3.5, and recomputes the value.
     */
    public void addIloscSkan(double value) {
        mIloscSkan += value;
        setWartosc();
    }

    public double getIloscSkan() { return mIloscSkan; }

    /**
     * The scanned factor scales the value: iloscSkan 3, factor 12 and cena 0.5 give 18.
     */
    public void setPrzelicznikSkan(double value) {
        mPrzelicznikSkan = value;
        setWartosc();
    }

    public double getPrzelicznikSkan() { return mPrzelicznikSkan; }

    /**
     * Exact double comparison of the scanned and target quantities, so values that differ only by
     * rounding, such as 0.1+0.2 against 0.3, count as incomplete.
     */
    public boolean isComplete() {
        return mIloscSkan == mIloscSgt;
    }
}
