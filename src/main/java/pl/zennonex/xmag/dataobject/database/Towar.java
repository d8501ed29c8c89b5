/*
 * Represents a product with prices, units, extra text fields, extra units and extra barcodes,
 * convertible to and from the protobuf Towar. The no-arg constructor sets strings to empty values
 * and lists and arrays to empty instances. The flat constructor chains to it and then to fill,
 * which overwrites scalar fields and prices but leaves lists, features and components alone. The
 * proto constructor copies the proto directly, and getProtoRecursive rebuilds a proto, converting
 * the extra units and barcodes.
 */
package pl.zennonex.xmag.dataobject.database;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

public class Towar {
    public int mIdTowaru;
    public int mRodzaj;
    public TowaryProto.Towary.Towar.TowarCecha[] mCechy;
    public TowaryProto.Towary.Towar.Skladnik[] mSkladniki;
    public Ceny mCeny;
    public String mJmPodst;
    public String mJmZak;
    public String mJmSprz;
    public int mIdGrupy;
    public String mSymbol;
    public String mNazwa;
    public String mEan;
    /**
     * Marked transient, so serialization that honours the modifier skips this field.
     */
    public transient int mIdVat;
    public String mPole1;
    public String mPole2;
    public String mPole3;
    public String mPole4;
    public ArrayList<Wielokod> mKodyDodatkowe;
    public ArrayList<JednostkaDodatkowa> mJednostkiDodatkowe;
    public double mStan;
    public boolean mZmodyfikowany;

    public Towar() {
        mCeny = new Ceny();
        mKodyDodatkowe = new ArrayList<>();
        mJmPodst = "";
        mJmZak = "";
        mJmSprz = "";
        mEan = "";
        mNazwa = "";
        mSymbol = "";
        mPole1 = "";
        mPole2 = "";
        mPole3 = "";
        mPole4 = "";

        mJednostkiDodatkowe = new ArrayList<>();
        mCechy = new TowaryProto.Towary.Towar.TowarCecha[0];
        mSkladniki = new TowaryProto.Towary.Towar.Skladnik[0];
    }

    public void fill(int idTowaru, String symbol, String ean, String nazwa,
                     int idVat, String pole1, String pole2, String pole3, String pole4, int idGrupy,
                     String jm, double stan, boolean zmodyfikowany, double cena1, double cena2,
                     double cena3, int rodzaj, String jmZak, String jmSprz) {
        // Prices are written straight into the existing mCeny, so fill needs a non-null mCeny,
        // which the no-arg constructor supplies; mKodyDodatkowe, mJednostkiDodatkowe, mCechy and
        // mSkladniki are left untouched.
        mCeny.mTowarId = idTowaru;
        mIdTowaru = idTowaru;
        mCeny.mCena1 = cena1;
        mCeny.mCena2 = cena2;
        mCeny.mCena3 = cena3;
        mEan = ean;
        mNazwa = nazwa;
        mSymbol = symbol;
        mIdVat = idVat;

        mPole1 = pole1;
        mPole2 = pole2;
        mPole3 = pole3;
        mPole4 = pole4;

        mIdGrupy = idGrupy;
        mJmPodst = jm;
        mStan = stan;
        mZmodyfikowany = zmodyfikowany;

        mRodzaj = rodzaj;
        mJmSprz = jmSprz;
        mJmZak = jmZak;
    }

    public Towar(int idTowaru, String symbol, String ean, String nazwa,
            int idVat, String pole1, String pole2, String pole3, String pole4, int idGrupy,
            String jm, double stan, boolean zmodyfikowany, double cena1, double cena2,
            double cena3, int rodzaj, String jmZak, String jmSprz) {
        this();
        fill(idTowaru, symbol, ean, nazwa, idVat, pole1, pole2, pole3, pole4, idGrupy,
                jm, stan, zmodyfikowany, cena1, cena2, cena3, rodzaj, jmZak, jmSprz);
    }

    /**
     * Konstruktor tworzący towar na podstawie obiektu proto
     * @param towar obiekt towaru
     */
    public Towar(TowaryProto.Towary.Towar towar) {
        // Unlike the other constructors this one does not chain to the no-arg constructor, so
        // mStan and mZmodyfikowany keep their Java defaults, and the cechy and skladniki arrays
        // are shared with the proto by reference.
        mEan = towar.ean;
        mNazwa = towar.nazwa;
        mIdTowaru = towar.id;
        mSymbol = towar.symbol;
        mPole1 = towar.pole1;
        mPole2 = towar.pole2;
        mPole3 = towar.pole3;
        mPole4 = towar.pole4;
        mIdGrupy = towar.idGrupy;
        mJmPodst = towar.jmPodst;
        mJmZak = towar.jmZak;
        mJmSprz = towar.jmSprz;
        mIdVat = towar.idVat;
        mCechy = towar.cechy;
        mSkladniki = towar.skladniki;
        mCeny = new Ceny(mIdTowaru, towar.ceny.cena1, towar.ceny.cena2,
                towar.ceny.cena3);
        // Extra units and barcodes are converted element by element, in proto order, into lists
        // presized to the array length.
        mJednostkiDodatkowe = new ArrayList<>(towar.jmDodatkowe.length);
        for (int i=0, size=towar.jmDodatkowe.length; i<size; i++) {
            mJednostkiDodatkowe.add(i, new JednostkaDodatkowa(towar.jmDodatkowe[i]));
        }
        mKodyDodatkowe = new ArrayList<>(towar.wielokody.length);
        for (int i=0, size=towar.wielokody.length; i<size; i++) {
            mKodyDodatkowe.add(i, new Wielokod(towar.wielokody[i]));
        }
        mRodzaj = towar.rodzaj;
    }

    /**
     * Czy artykuł został utworzony na urządzeniu, a nie pobrany z bazy
     * @return true jeśli na urządzeniu
     */
    public boolean isArticleCreatedLocally() {
        // Ids below 1 count as local, including 0 from Towar(ean, nazwa) and any negative id.
        return mIdTowaru < 1;
    }

    public TowaryProto.Towary.Towar getProtoRecursive() {
        TowaryProto.Towary.Towar bu = new TowaryProto.Towary.Towar();
        bu.idGrupy = mIdGrupy;
        // Negative ids are sent as 0, e.g. -5 becomes 0; an id of 0 stays 0.
        bu.id = mIdTowaru >= 0 ? mIdTowaru : 0;
        bu.symbol = mSymbol;
        bu.ean = mEan;
        bu.nazwa = mNazwa;
        bu.jmPodst = mJmPodst;
        // An empty purchase or sales unit falls back to the base unit, e.g. jmZak "" with jmPodst
        // "szt" sends "szt".
        bu.jmZak = mJmZak.isEmpty() ? mJmPodst : mJmZak;
        bu.jmSprz = mJmSprz.isEmpty() ? mJmPodst : mJmSprz;

        bu.idVat = mIdVat;
        bu.pole1 = mPole1;
        bu.pole2 = mPole2;
        bu.pole3 = mPole3;
        bu.pole4 = mPole4;
        bu.ceny = mCeny.getProto();

        // The arrays are replaced only when the list is non-null and nonempty; otherwise the proto
        // keeps the arrays it was created with. The index i follows the list's iteration order.
        if (mJednostkiDodatkowe != null) {
            int size = mJednostkiDodatkowe.size();
            if (size > 0) {
                bu.jmDodatkowe = new TowaryProto.Towary.Towar.JmDodatkowa[size];
                int i = 0;
                for (JednostkaDodatkowa jednostkaDodatkowa : mJednostkiDodatkowe) {
                    bu.jmDodatkowe[i] = jednostkaDodatkowa.getProto();
                    i += 1;
                }
            }
        }

        if (mKodyDodatkowe != null) {
            int size = mKodyDodatkowe.size();
            if (size > 0) {
                bu.wielokody = new TowaryProto.Towary.Towar.Wielokod[size];
                int i = 0;
                for (Wielokod wielokodRec : mKodyDodatkowe) {
                    bu.wielokody[i] = wielokodRec.getProto();
                    i += 1;
                }
            }
        }

        // mCechy, mSkladniki, mStan and mZmodyfikowany are not written into the proto.
        bu.rodzaj = mRodzaj;

        return bu;
    }

    /**
     * Tworzenie towaru tylko z kodem EAN i nazwą
     */
    public Towar(String ean, String nazwa) {
        // Starts from the empty defaults, so the id is 0 and isArticleCreatedLocally returns true;
        // rodzaj is set to 1.
        this();
        mEan = ean;
        mNazwa = nazwa;
        mRodzaj = 1;
    }

    @Override
    public String toString() {
        return mNazwa;
    }
}
