package pl.com.ixvovo.xmag_common.dataobject.db;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Towar {
    /**
     * Liczba miejsc po przecinku wykorzystywana przy zaokrąglaniu ilości
     */
    private static int sQuantityDecimalPlaces = 3;

    public String mNazwa;
    public String mSymbol;
    public String mJmPodst;
    public String mJmZak;
    public String mJmSprz;

    public String mEan;

    public int mIdTowaru;
    public int mIdGrupy;
    public transient int mIdVat;

    /**
     * Rodzaj artykułu
     */
    public int mRodzaj;

    private BigDecimal mStan;
    private BigDecimal mStanRez;
    private int mStockId;

    private boolean mHasStock = false;
    private boolean mStockFromLocalDb = true;

    public String mPole1;
    public String mPole2;
    public String mPole3;
    public String mPole4;

    public Ceny mCeny;
    public ArrayList<Wielokod> mKodyDodatkowe;
    public ArrayList<JednostkaDodatkowa> mJednostkiDodatkowe;
    public List<TowarCecha> mCechy;
    public List<Skladnik> mSkladniki;

    public boolean mZmodyfikowany;

    /**
     * Pusty konstruktor klasy
     */
    public Towar() {
        // Every list and string starts empty rather than null, so the lookup methods and
        // getProtoRecursive can run on a new object. mStan and mStanRez stay null until fill or
        // setStock runs.
        mCeny = new Ceny();
        mKodyDodatkowe = new ArrayList<>();
        mJednostkiDodatkowe = new ArrayList<>();
        mCechy = new ArrayList<>();
        mSkladniki = new ArrayList<>();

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

        mRodzaj = 1;
    }

    /**
     * Konstruktor klasy
     * @param towarProto kontener protobuf z danymi
     */
    public Towar(TowaryProto.Towary.Towar towarProto) {
        mEan = towarProto.getEan();

        mNazwa = towarProto.getNazwa();

        mIdTowaru = towarProto.getId();
        mSymbol = towarProto.getSymbol();

        mPole1 = towarProto.getPole1();
        mPole2 = towarProto.getPole2();
        mPole3 = towarProto.getPole3();
        mPole4 = towarProto.getPole4();

        mIdGrupy = towarProto.getIdGrupy();

        mJmPodst = towarProto.getJmPodst();
        mJmZak = towarProto.getJmZak();
        mJmSprz = towarProto.getJmSprz();

        mIdVat = towarProto.getIdVat();

        mCeny = new Ceny(mIdTowaru, towarProto.getCeny().getCena1(), towarProto.getCeny().getCena2(),
                towarProto.getCeny().getCena3());

        mJednostkiDodatkowe = new ArrayList<>(towarProto.getJmDodatkoweCount());
        for (TowaryProto.Towary.Towar.JmDodatkowa jmd : towarProto.getJmDodatkoweList()) {
            mJednostkiDodatkowe.add(new JednostkaDodatkowa(jmd));
        }

        mKodyDodatkowe = new ArrayList<>(towarProto.getWielokodyCount());
        for (TowaryProto.Towary.Towar.Wielokod wielokod : towarProto.getWielokodyList()) {
            mKodyDodatkowe.add(new Wielokod(wielokod));
        }

        mSkladniki = new ArrayList<>(towarProto.getSkladnikiCount());
        for (TowaryProto.Towary.Towar.Skladnik skladnik : towarProto.getSkladnikiList()) {
            mSkladniki.add(new Skladnik(skladnik));
        }

        mCechy = new ArrayList<>(towarProto.getCechyCount());
        for (TowaryProto.Towary.Towar.TowarCecha cecha : towarProto.getCechyList()) {
            mCechy.add(new TowarCecha(cecha));
        }

        mRodzaj = towarProto.getRodzaj();
    }

    /**
     * Konstruktor klasy. Puste struktury "tablicowe" są inicjalizowane pustymi obiektami
     */
    public Towar(int idTowaru, String symbol, String ean, String nazwa, int idVat, String pole1, String pole2,
                 String pole3, String pole4, int idGrupy, String jmPodst, double stan, double stanRez,
                 boolean zmodyfikowany, double cena1, double cena2, double cena3, int rodzaj, String jmZak,
                 String jmSprz, int stockId, boolean hasStock, boolean stockFromLocalDb) {

        // Must run before fill, because fill writes into mCeny and would fail if it were null.
        this();

        fill(idTowaru, symbol, ean, nazwa, idVat, pole1, pole2, pole3, pole4, idGrupy, jmPodst, stan, stanRez,
                zmodyfikowany, cena1, cena2, cena3, rodzaj, jmZak, jmSprz, stockId, hasStock, stockFromLocalDb);
    }

    public void fill(int idTowaru, String symbol, String ean, String nazwa, int idVat, String pole1, String pole2,
                     String pole3, String pole4, int idGrupy, String jmPodst, double stan, double stanRez,
                     boolean zmodyfikowany, double cena1, double cena2, double cena3, int rodzaj, String jmZak,
                     String jmSprz, int stockId, boolean hasStock, boolean stockFromLocalDb) {

        // This overwrites the existing mCeny in place rather than replacing it, so other holders
        // of that Ceny object see the new values. Stock values pass through the 3-place rounding.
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

        mJmPodst = jmPodst;

        mStan = getDecimalQuantity(stan);
        mStanRez = getDecimalQuantity(stanRez);

        mHasStock = hasStock;
        mStockId = stockId;

        mZmodyfikowany = zmodyfikowany;
        mRodzaj = rodzaj;

        mJmSprz = jmSprz;
        mJmZak = jmZak;
        mStockFromLocalDb = stockFromLocalDb;
    }

    /**
     * Zwraca wartość przekazaną podaną jako "double" w postaci "BigDecimal" zaokrągloną do 3 miejsc po przecinku
     * @param value wartość do konwersji
     * @return wartość "BigDecimal" zaokrągloną do 3 miejsc po przecinku
     */
    public static BigDecimal getDecimalQuantity(double value){
        // new BigDecimal(double) takes the exact binary value, which is then rounded HALF_UP to
        // sQuantityDecimalPlaces. For example, 1.23456 becomes 1.235 and 2 becomes 2.000. A
        // decimal that sits exactly on a half can round down, because its binary value lies
        // slightly below it.
        return new BigDecimal(value).setScale(sQuantityDecimalPlaces, RoundingMode.HALF_UP);
    }

    /**
     * Informacja czy artykuł został utworzony lokalnie
     * @return true = artykuł utworzony lokalnie; false = artykul utworzony po stronie serwera
     */
    public boolean isArticleCreatedLocally() {
        // Ids of 0 and below count as local.
        return mIdTowaru < 1;
    }

    /**
     * Metoda konwertująca artykuł do protocol buffera wraz z kodami dodatkowymi i przeliczeniami
     * @return artykuł w postaci protocol buffera
     */
    public TowaryProto.Towary.Towar getProtoRecursive() {
        TowaryProto.Towary.Towar.Builder builder = TowaryProto.Towary.Towar.newBuilder();

        builder.setIdGrupy(mIdGrupy);
        // Local ids, which are 0 or negative, are sent as 0.
        builder.setId(Math.max(mIdTowaru, 0));

        builder.setSymbol(mSymbol);
        builder.setEan(mEan);
        builder.setNazwa(mNazwa);

        builder.setJmPodst(mJmPodst);
        // An empty purchase or sales unit falls back to the base unit. Both fields must be
        // non-null here.
        builder.setJmZak(mJmZak.isEmpty() ? mJmPodst : mJmZak);
        builder.setJmSprz(mJmSprz.isEmpty() ? mJmPodst : mJmSprz);

        builder.setIdVat(mIdVat);

        builder.setPole1(mPole1);
        builder.setPole2(mPole2);
        builder.setPole3(mPole3);
        builder.setPole4(mPole4);

        builder.setCeny(mCeny.getProto());

        // Jeżeli istnieją to kopiujemy dodatkowe przeliczenia
        if (mJednostkiDodatkowe != null) {
            for (final JednostkaDodatkowa jd : mJednostkiDodatkowe) {
                builder.addJmDodatkowe(jd.getProto());
            }
        }

        // Dodanie kodów dodatkowych kreskowych
        if (mKodyDodatkowe != null) {
            for (final Wielokod wielokod : mKodyDodatkowe) {
                builder.addWielokody(wielokod.getProto());
            }
        }

        builder.setRodzaj(mRodzaj);

        return  builder.build();
    }

    public Towar(String ean, String nazwa) {
        this();

        mEan = ean;
        mNazwa = nazwa;
        mRodzaj = 1;
    }

    /**
     * Metoda zwraca listę jednostek miary zawierającą JM podstawową oraz wszystkie się przelicznikami
     * @return lista wszystkich jednostek miary
     */
    public ArrayList<Uom> getAllUom() {
        ArrayList<Uom> uomList = new ArrayList<>();
        // The base unit always comes first, with a ratio of 1.000, followed by the extra units in
        // list order.
        uomList.add(new Uom(mJmPodst, Uom.getDecimalQuantity(1.0)));

        for (JednostkaDodatkowa uom : mJednostkiDodatkowe) {
            uomList.add(new Uom(uom.mNazwa, uom.mPrzelicznik));
        }

        return uomList;
    }

    /**
     * Metoda zwraca kod dodatkowy o podanej jednostce miary jeżeli taki istnieje
     * @param jm jednostka miary kodu do znalezienia
     * @return odnaleziony kod czy null jeżeli ne istnieje
     */
    public Wielokod findExtraBarcodeByUom(final String jm) {
        // Returns the first match only. Each code's mJm must be non-null.
        for (Wielokod wielokod : mKodyDodatkowe) {
            if (wielokod.mJm.equals(jm)) {
                return wielokod;
            }
        }

        return null;
    }

    /**
     * Metoda zwraca kod dodatkowy o podanym kodzie kreskowym jeżeli taki istnieje
     * @param ean kod kreskowy do znalezienia
     * @return odnaleziony kod czy null jeżeli nie istnieje
     */
    public Wielokod findExtraBarcodeByEan(final String ean) {
        // A null EAN never matches, so the method returns early.
        if (ean == null) {
            return null;
        }

        for (Wielokod wielokod : mKodyDodatkowe) {
            if (wielokod.mEanDod.equals(ean)) {
                return wielokod;
            }
        }

        return null;
    }

    /**
     * Metoda aktualizuje przelicznik wszystkich kodów dodatkowych na podstawie JM podstawowej i dodatkowych (po
     * modyfikacji przeliczników)
     */
    public void updateExtraCodesRatio() {
        // Codes in the base unit get a ratio of 1. The base unit is checked first, so it wins over
        // an extra unit with the same name.
        for (Wielokod wielokod : mKodyDodatkowe) {
            if (mJmPodst.equals(wielokod.mJm)) {
                wielokod.mPrzelicznik = Wielokod.getDecimalQuantity(1.0);
                continue;
            }

            // The first extra unit with a matching name supplies the ratio. A code whose unit
            // matches nothing keeps its previous ratio.
            for (JednostkaDodatkowa uom : mJednostkiDodatkowe) {
                if (uom.mNazwa.equals(wielokod.mJm)) {
                    wielokod.mPrzelicznik = uom.mPrzelicznik;
                    break;
                }
            }
        }
    }

    // Values are stored as given, without rounding. hasStock() becomes true and only fill can
    // reset it.
    public void setStock(BigDecimal stanTowaru, BigDecimal stanRez, int magazynId, boolean stockFromLocalDb) {
        mStan = stanTowaru;
        mStanRez = stanRez;

        mHasStock = true;
        mStockId = magazynId;
        mStockFromLocalDb = stockFromLocalDb;
    }

    public void setStock(double stanTowaru, double stanRez, int magazynId, boolean stockFromLocalDb) {
        // The double overload rounds both values to 3 places first.
        setStock(getDecimalQuantity(stanTowaru), getDecimalQuantity(stanRez), magazynId, stockFromLocalDb);
    }

    /**
     * Metoda zwraca informację czy towar ma ustawiony stan magazynowy
     * @return true = ma stan, false = nie ma ustawionego stanu
     */
    public boolean hasStock() {
        return mHasStock;
    }

    /**
     * Metoda zwraca ID magazynu dla którego pobrano stan magazynowy
     * @return ID magazynu dla którego pobrano stan magazynowy
     */
    public int getStockId() {
        return mStockId;
    }

    public boolean isStockFromLocalDb() {
        return mStockFromLocalDb;
    }

    public BigDecimal getStock() {
        return mStan;
    }

    public BigDecimal getReservedStock() {
        return mStanRez;
    }

    @Override
    public String toString() {
        return mNazwa;
    }

    /**
     * Metoda zwraca przelicznik jednostki miary podanej w argumencie
     * @param uom jm do znalezienia
     * @return przelicznik jak JM "uom" lub null jeżeli ne znaleziono podanej jm
     */
    public BigDecimal getUomRatio(final String uom) {
        // uom must be non-null. The base unit is checked before the extra units and always yields
        // 1.000. The method returns null when the unit is unknown.
        if (uom.equals(mJmPodst)) {
            return getDecimalQuantity(1.0);
        }

        for (JednostkaDodatkowa jd : mJednostkiDodatkowe) {
            if (uom.equals(jd.mNazwa)) {
                return jd.mPrzelicznik;
            }
        }

        return null;
    }
}
