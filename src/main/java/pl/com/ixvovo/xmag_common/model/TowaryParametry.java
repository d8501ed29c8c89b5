/*
 * Holds item settings: the mCena and mOpakowanie strings, a numeric-EAN flag, two deprecated flags
 * and five PoleDodatkowe objects. The proto constructor delegates to the full one. The full
 * constructor resolves each field id through ExtraFieldsDao against the given database, so the
 * database is used only during construction and is not kept. After that the object is read only
 * through its getters, and the has* methods tell whether a resolved field has a non-zero id.
 */
package pl.com.ixvovo.xmag_common.model;

import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.dao.ExtraFieldsDao;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;

public class TowaryParametry {

    private PoleDodatkowe mPole1;
    private PoleDodatkowe mPole2;
    private PoleDodatkowe mPole3;
    private PoleDodatkowe mPole4;
    private PoleDodatkowe mPozycjaPole1;
    private String mCena1;
    private String mCena2;
    private String mCena3;
    private String mOpakowanie1;
    private String mOpakowanie2;
    private String mOpakowanie3;
    private boolean mEanNumeryczny;
    /**
     * The deprecated flags are still copied from the proto and are exposed only through the
     * deprecated getters.
     */
    @Deprecated
    private boolean mDodawanieTowarowNaKompletacji;
    @Deprecated
    private boolean mBlokujNadmierneIlosciKompl;

    /**
     * Passes empty strings for the three mOpakowanie values, so getOpakowanie1 to 3 return "" for
     * objects built this way.
     */
    public TowaryParametry(SchematyProto.TowaryParametry sTowaryParametry, SQLiteDatabase db, ExtraFieldsDao extraFieldsDao) {
        this(sTowaryParametry.getPole1(), sTowaryParametry.getPole2(), sTowaryParametry.getPole3(), sTowaryParametry.getPole4(),
                sTowaryParametry.getPozycjaPole1(), sTowaryParametry.getCena1(), sTowaryParametry.getCena2(), sTowaryParametry.getCena3(),
                sTowaryParametry.getEanNumeryczny(), sTowaryParametry.getDodawanieTowarowWKompletacji(),
                sTowaryParametry.getBlokujNadmierneIlosciKompl(), "", "", "", db, extraFieldsDao);
    }

    /**
     * Stores the scalar arguments as given, then makes five ExtraFieldsDao lookups, one per id.
     * The same id passed twice gives two separate lookups.
     */
    public TowaryParametry(int polId1, int polId2, int polId3, int polId4, int polPozId1,
                           String cena1, String cena2, String cena3, boolean eanNumeryczny,
                           boolean dodawanieTowarowNaKompletacji, boolean blokujNadmierneIlosciKompl, String opak1, String opak2, String opak3,
                           SQLiteDatabase db, ExtraFieldsDao extraFieldsDao) {

        this.mCena1 = cena1;
        this.mCena2 = cena2;
        this.mCena3 = cena3;
        this.mEanNumeryczny = eanNumeryczny;
        this.mDodawanieTowarowNaKompletacji = dodawanieTowarowNaKompletacji;
        this.mBlokujNadmierneIlosciKompl = blokujNadmierneIlosciKompl;
        this.mOpakowanie1 = opak1;
        this.mOpakowanie2 = opak2;
        this.mOpakowanie3 = opak3;
        // extra fields of the item (table 1) and of the document position (table 2)
        this.mPole1 = extraFieldsDao.get(db, 1, polId1);
        this.mPole2 = extraFieldsDao.get(db, 1, polId2);
        this.mPole3 = extraFieldsDao.get(db, 1, polId3);
        this.mPole4 = extraFieldsDao.get(db, 1, polId4);
        this.mPozycjaPole1 = extraFieldsDao.get(db, 2, polPozId1);

    }

    public PoleDodatkowe getPole1() {
        return mPole1;
    }

    public PoleDodatkowe getPole2() {
        return mPole2;
    }

    public PoleDodatkowe getPole3() {
        return mPole3;
    }

    public PoleDodatkowe getPole4() {
        return mPole4;
    }

    public PoleDodatkowe getPozycjaPole1() {
        return mPozycjaPole1;
    }

    /**
     * An id of 0 counts as no field configured. The other has* methods apply the same rule to
     * their own field.
     */
    public boolean hasExtraField1() {
        return mPole1.getId() != 0;
    }

    public boolean hasExtraField2() {
        return mPole2.getId() != 0;
    }

    public boolean hasExtraField3() {
        return mPole3.getId() != 0;
    }

    public boolean hasExtraField4() {
        return mPole4.getId() != 0;
    }

    public boolean hasPositionExtraField1() {
        return mPozycjaPole1.getId() != 0;
    }

    public String getCena1() {
        return mCena1;
    }

    public String getCena2() {
        return mCena2;
    }

    public String getCena3() {
        return mCena3;
    }

    /**
     * A plain stored flag; nothing in this class validates EAN values against it.
     */
    public boolean getEanNumeryczny() {
        return mEanNumeryczny;
    }

    @Deprecated
    public boolean getDodawanieTowarowNaKompletacji() {
        return mDodawanieTowarowNaKompletacji;
    }

    @Deprecated
    public boolean getBlokujNadmierneIlosciKompl() {
        return mBlokujNadmierneIlosciKompl;
    }

    public String getOpakowanie1() {
        return mOpakowanie1;
    }

    public String getOpakowanie2() {
        return mOpakowanie2;
    }

    public String getOpakowanie3() {
        return mOpakowanie3;
    }

}
