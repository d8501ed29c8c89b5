/*
 * Models a warehouse document with its header data, positions and extra fields. It can be built
 * from stored values, from an incoming protocol message, as a deep copy, or as a new document
 * filled with the user's defaults. Positions and extra fields are lists created on first access,
 * so GetPozycje and getPolaDodatkowe never return null, and the search, total and completion
 * methods all walk the positions through GetPozycje. getProto turns the document and each position
 * back into a protocol message, while getShortProto carries only the id and type.
 */
package pl.zennonex.xmag.dataobject.database;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dao.sqlite.UzytkownicyDao;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.ConversionUtils;

public class Dokument {
    public int mIdSgt;
    public int mTypDok;
    public int mKontrahent;
    public String mNazwa;
    public int mMag;
    public int mStatus;
    public int mOdbiorca;
    public Date mDataWystawienia;
    public Date mDataMagazynowa;
    public String mReferencja;
    private ArrayList<PozycjaDokumentu> mPozycje;
    public String mUwagi;
    public boolean mMontazZestawu;
    public boolean mKompletacja;
    public String mUzytkownik;
    public boolean mStockLevelExceeded;
    public boolean mZachowanyNaKolektorze;
    public int mMagDocelowy;
    public Date mDataZmiany;
    public int mIdDokumentuPowiazanego = 0;
    private ArrayList<PoleDodatkoweDokumentu> mPolaDodatkowe;
    public int mReferencePositionIdForAssembly;
    public boolean mSkutekMagazynowy;
    public int mTypDocelowy;
    private int mPositionCount;
    public String mNazwaKontrahenta = "";
    public String mSymbolKontrahenta = "";
    public String mNipKontrahenta = "";
    public ControlProto.Status mStatusWyslania;
    private boolean mReadOnly = false;

    /**
     * When a positions list is attached, its size is cached and returned. Otherwise the stored
     * count is returned, so a document read from a proto message with 12 positions reports 12
     * before any list is set.
     */
    public int getPositionCount() {
        if(mPozycje != null)
            mPositionCount = mPozycje.size();
        return mPositionCount;
    }

    public void setPositionCount(int mPositionCount) {
        this.mPositionCount = mPositionCount;
    }

    /**
     * Null strings become empty strings, so later string calls such as mUwagi.replace in getProto
     * don't meet null. Dates are kept exactly as given, and positions and extra fields stay unset
     * until set or first read.
     */
    public Dokument(int idSgt, int typDok, int kontrahent, int odbiorca, int mag, int magDocelowy,
                    int status,
                    String nazwa, Date dataWystawienia, Date dataMagazynowa, String referencja,
                    String nazwaKontrahenta, String nipKontrahenta, String uwagi, String uzytkownik,
                    Date dataZmiany, String symbolKontrahenta, boolean montazZestawu, int idDokPowiazanego,
                    boolean kompletacja, boolean readOnly) {
        mIdSgt = idSgt;
        mTypDok = typDok;
        mKontrahent = kontrahent;
        mOdbiorca = odbiorca;
        mMag = mag;
        mMagDocelowy = magDocelowy;
        mStatus = status;
        mNazwa = nazwa == null ? "" : nazwa;
        mDataWystawienia = dataWystawienia;
        mDataMagazynowa = dataMagazynowa;
        mDataZmiany = dataZmiany;
        mReferencja = referencja == null ? "" : referencja;
        mNazwaKontrahenta = (nazwaKontrahenta == null ? "" : nazwaKontrahenta);
        mSymbolKontrahenta = (symbolKontrahenta == null ? "" : symbolKontrahenta);
        mNipKontrahenta = (nipKontrahenta == null ? "" : nipKontrahenta);
        mUwagi = uwagi == null ? "" : uwagi;
        mUzytkownik = uzytkownik == null ? "" : uzytkownik;
        mDataZmiany = dataZmiany;
        mMontazZestawu = montazZestawu;
        mIdDokumentuPowiazanego = idDokPowiazanego;
        mKompletacja = kompletacja;
        mReadOnly = readOnly;
    }

    //ustawia wartości domyślne nowego dokumentu
    private Dokument(String uzytkownik) {
        // Both the issue and warehouse dates start at the current date, while the change date
        // starts at time 0.
        mDataWystawienia = Utilities.getCurrentDate();
        mDataMagazynowa = Utilities.getCurrentDate();
        mDataZmiany = new Date(0);
        mNazwa = "";
        mReferencja = "";
        mUwagi = "";
        mNazwaKontrahenta = "";
        mSymbolKontrahenta = "";
        mNipKontrahenta = "";
        mUzytkownik = uzytkownik;
    }

    //konstruktor kopiujący, kopiuje również pozycje i pola dodatkowe
    public Dokument(Dokument doRozebrania) {
        mIdSgt = doRozebrania.mIdSgt;
        mTypDok = doRozebrania.mTypDok;
        mKontrahent = doRozebrania.mKontrahent;
        mOdbiorca = doRozebrania.mOdbiorca;
        mMag = doRozebrania.mMag;
        mMagDocelowy = doRozebrania.mMagDocelowy;
        mStatus = doRozebrania.mStatus;
        mNazwa = doRozebrania.mNazwa;
        // Dates are cloned because Date is mutable, so changing a date on the copy leaves the
        // source untouched.
        mDataWystawienia = (Date)doRozebrania.mDataWystawienia.clone();
        mDataMagazynowa = (Date)doRozebrania.mDataMagazynowa.clone();
        mDataZmiany = (Date)doRozebrania.mDataZmiany.clone();
        mReferencja = doRozebrania.mReferencja;
        // The source must already have its positions list set, because it is read directly here
        // rather than through GetPozycje. Each position is copied through its own copy
        // constructor.
        mPozycje = new ArrayList<>(doRozebrania.mPozycje.size());
        for(PozycjaDokumentu pozycja : doRozebrania.mPozycje) {
            PozycjaDokumentu nowaPozycja = new PozycjaDokumentu(pozycja);
            mPozycje.add(nowaPozycja);
        }
        mUwagi = doRozebrania.mUwagi;
        mNazwaKontrahenta = doRozebrania.mNazwaKontrahenta;
        mSymbolKontrahenta = doRozebrania.mSymbolKontrahenta;
        mNipKontrahenta = doRozebrania.mNipKontrahenta;
        mUzytkownik = doRozebrania.mUzytkownik;
        mPositionCount = doRozebrania.mPositionCount;
        mMontazZestawu = doRozebrania.mMontazZestawu;
        mIdDokumentuPowiazanego = doRozebrania.mIdDokumentuPowiazanego;
        mKompletacja = doRozebrania.mKompletacja;
        // Extra fields are read through getPolaDodatkowe, so a source without them gives an empty
        // list. mTypDocelowy, mSkutekMagazynowy, mZachowanyNaKolektorze and mStatusWyslania are
        // not copied and keep their defaults.
        mPolaDodatkowe = new ArrayList<>(doRozebrania.getPolaDodatkowe().size());
        for(PoleDodatkoweDokumentu poleDodatkoweDokumentu : doRozebrania.getPolaDodatkowe()) {
            PoleDodatkoweDokumentu copiedPole = new PoleDodatkoweDokumentu(poleDodatkoweDokumentu);
            mPolaDodatkowe.add(copiedPole);
        }
        mReadOnly = doRozebrania.mReadOnly;
    }
    
    //tworzy dokument na podstawie obiektu proto
    public Dokument(DokumentyProto.Dokumenty.Dokument dokument, String uzytkownik, Context context) throws DaoException {
        mIdSgt = dokument.idDokumentu;
        // Read-only is decided from the incoming type before it is remapped, so a type of -44 is
        // judged as -44.
        mReadOnly = DbContract.isDocumentTypeReadOnly(dokument.typDokumentu);
        // Type -44 is stored as -4, and every other type is kept as received.
        mTypDok = dokument.typDokumentu == -44 ? -4 : dokument.typDokumentu;
        mKontrahent = dokument.idKontrahenta;
        mMag = dokument.idMag;
        mMagDocelowy = dokument.idMagDocel;
        mStatus = 0;
        mNazwa = dokument.numerDokumentu;
        
        // A date the converter can't parse is rethrown as a DaoException of type PARSE_ERROR, with
        // a localized message that contains the raw text. mDataMagazynowa is never set by this
        // constructor and stays null.
        try {
            mDataWystawienia = ConversionUtils.getDateFromString(dokument.data);
        } catch (ParseException e) {
            throw new DaoException(DaoException.ErrorType.PARSE_ERROR, context.getString(R.string.incorrect_date_format,dokument.data), 0);
        }
        mDataZmiany = new Date(0);

        // Remarks are kept as received, so the \r\n line endings that getProto writes are not
        // turned back into \n here.
        mUwagi = dokument.uwagi;
        mReferencja = dokument.nrPowiazany;
        mUzytkownik = uzytkownik;
        // Only the number of incoming positions is stored. GetPozycje returns an empty list until
        // SetPozycje attaches the real ones.
        mPositionCount = dokument.pozycje.length;
        mKompletacja = true;
        mPolaDodatkowe = new ArrayList<>();
        // Each custom field is tagged with the already remapped type and the document id.
        for(DokumentyProto.Dokumenty.Dokument.PoleWlasne poleWlasne : dokument.polaWlasne)
            mPolaDodatkowe.add(new PoleDodatkoweDokumentu(mTypDok, mIdSgt, poleWlasne));
    }

    /**
     * Subtracts the scanned quantity from each target and clamps at zero, then clears the scanned
     * quantity. For example, target 10 with 4 scanned leaves 6, while 10 or 12 scanned leaves 0.
     */
    public void reducePickingQuantity() {
        for(PozycjaDokumentu pozycjaDokumentu : GetPozycje()) {
            if(pozycjaDokumentu.getIloscSkan() < pozycjaDokumentu.mIloscSgt) {
                pozycjaDokumentu.mIloscSgt -= pozycjaDokumentu.getIloscSkan();
            } else
                pozycjaDokumentu.mIloscSgt = 0.0;
            pozycjaDokumentu.setIloscSkan(0.0);
        }
    }

    public Dokument(int typDok, String nazwaUzytkownika,
                    boolean montazZestawu, Context context) {
        // The private defaults are applied first. After that, the source warehouse comes from the
        // user's mMagazyn1, and for type -27 the target warehouse comes from mMagazyn2.
        this(nazwaUzytkownika);
        Uzytkownik uzytkownikObj = UzytkownicyDao.getUser(context, nazwaUzytkownika);
        mMag = uzytkownikObj.mMagazyn1;

        if (typDok == -27) {
            mMagDocelowy = uzytkownikObj.mMagazyn2;
        }

        mTypDok = typDok;


        mUzytkownik = nazwaUzytkownika;
        mDataWystawienia = Utilities.getCurrentDate();
        mDataMagazynowa = Utilities.getCurrentDate();
        mDataZmiany = new Date(0);
        mMontazZestawu = montazZestawu;

        mNazwa = SettingsProvider.getDefaultDocumentName(context);

        // Only type -8 gets a default remark from preferences, with an empty string when that
        // preference is missing.
        if (typDok == -8)
            mUwagi = SettingsProvider.getString(context, "pref_default_remark_for_zk", "");
    }

    public boolean isDocumentCreatedLocally() {
        // Any id below 1, including 0 and every negative id, counts as local.
        return mIdSgt < 1;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and equals(Object) still
     * compare by identity. Here, two documents with the same id are equal whatever their other
     * fields hold.
     */
    public boolean equals(Dokument doPorownania) {
        return mIdSgt == doPorownania.mIdSgt;
    }

    /**
     * Fills the header first, then one message per position from PozycjaDokumentu.getProto,
     * passing this document's type, the mKompletacja flag and the given extra-field setting, in
     * list order.
     */
    public DokumentyProto.Dokumenty.Dokument getProto(DbContract.PoleDodatkowe poleDodatkoweOgolnie) {
        DokumentyProto.Dokumenty.Dokument dokument = new DokumentyProto.Dokumenty.Dokument();

        dokument.data = ConversionUtils.getStringFromDate(mDataWystawienia);
        dokument.numerDokumentu = mNazwa;
        dokument.idDokumentu = mIdSgt;
        dokument.idKontrahenta = mKontrahent;
        dokument.idMag = mMag;
        dokument.idMagDocel = mMagDocelowy;
        dokument.typDokumentu = mTypDok;
        dokument.uwagi = mUwagi.replace("\n","\r\n"); //zamiana końców linii "\n" na "\r\n"
        dokument.nrPowiazany = mReferencja;
        dokument.pozycje = new DokumentyProto.Dokumenty.Dokument.Pozycja[mPozycje.size()];
        dokument.blokujPobieranieDokumentu = mZachowanyNaKolektorze ? 1 : 0;
        dokument.typDocelowy = mTypDocelowy;
        // The stock-effect flag comes from mSkutekMagazynowy only when a target type is set. With
        // target type 0 it is always sent as 1.
        if(mTypDocelowy != 0) {
            dokument.skutekMagazynowy = mSkutekMagazynowy ? 1 : 0;
        } else {
            dokument.skutekMagazynowy = 1;
        }

        // For kit assembly, the linked-document date is set to the same formatted issue date.
        if(mMontazZestawu)
            dokument.dataDokPowiazanego = dokument.data;

        // The array was sized from the list, so this loop fills every slot in order.
        int i = 0;
        for (PozycjaDokumentu poz : mPozycje) {
            dokument.pozycje[i++] = poz.getProto(mTypDok, mKompletacja, poleDodatkoweOgolnie);
        }

        return dokument;
    }

    /**
     * Only the id and type are filled, and every other field keeps the value a new message starts
     * with.
     */
    public DokumentyProto.Dokumenty.Dokument getShortProto() {
        DokumentyProto.Dokumenty.Dokument dok = new DokumentyProto.Dokumenty.Dokument();
        dok.idDokumentu = mIdSgt;
        dok.typDokumentu = mTypDok;
        return dok;
    }

    /**
     * Returns the zero-based index of the first position whose EAN equals kod, or -1 if none does.
     * The counter is raised before the test, so the first position is index 0. Every position's
     * mEan must be non-null.
     */
    public int findFirstPositionNumberByEan(String kod) {
        int positionNumber = -1;
        for (PozycjaDokumentu pozycja : GetPozycje()) {
            positionNumber++;
            if (pozycja.mEan.equals(kod)) {
                return positionNumber;
            }
        }
        return -1;
    }

    /**
     * Scans the whole list and keeps the last match. For EANs [A, B, A] and kod A this gives 2,
     * where the first-match search gives 0.
     */
    public int findLastPositionNumberByEan(String kod) {
        int positionNumberToReturn = -1;
        int positionNumber = -1;
        for (PozycjaDokumentu pozycja : GetPozycje()) {
            positionNumber++;
            if (pozycja.mEan.equals(kod)) {
                positionNumberToReturn = positionNumber;
            }
        }
        return positionNumberToReturn;
    }

    public boolean eanExists(final String eanToSearchFor) {
        return findFirstPositionNumberByEan(eanToSearchFor) != -1;
    }

    public PozycjaDokumentu findFirstPositionByEan(String kod) {
        for (PozycjaDokumentu pozycja : GetPozycje()) {
            if (pozycja.mEan.equals(kod))
                return pozycja;
        }
        return null;
    }

    /**
     * Returns the last position with a matching EAN, or null when there is none or the list is
     * empty.
     */
    public PozycjaDokumentu findLastPositionByEan(String kod) {
        PozycjaDokumentu positionToReturn = null;
        for (PozycjaDokumentu pozycja : GetPozycje()) {
            if (pozycja.mEan.equals(kod))
                positionToReturn = pozycja;
        }
        return positionToReturn;
    }

    /**
     * Returns the first position with this article id, or null when none has it.
     */
    public PozycjaDokumentu findFirstPositionByArticleId(final int articleIdToSearchFor) {
        for(PozycjaDokumentu pozycja: GetPozycje()) {
            if(pozycja.mIdTowaru == articleIdToSearchFor) {
                return pozycja;
            }
        }
        return null;
    }

    public boolean snExists(final String snToSearchFor) {
        return findPositionBySn(snToSearchFor) != -1;
    }

    /**
     * The search string sits on the left of equals, so positions with a null serial number are
     * skipped, while a null argument throws.
     */
    public int findPositionBySn(String snToSearchFor) {
        int positionNumber = -1;

        for (PozycjaDokumentu pozycja : GetPozycje()) {
            positionNumber++;
            if (snToSearchFor.equals(pozycja.mSerialNumber)) {
                return positionNumber;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return mNazwa;
    }

    /**
     * Creates and keeps the list on first access, so positions added through the returned
     * reference become part of the document.
     */
    public ArrayList<PozycjaDokumentu> GetPozycje() {
        if(mPozycje == null)
            mPozycje = new ArrayList<>();
        return mPozycje;
    }

    /**
     * Stores the given list itself, and passing null makes the next GetPozycje start a fresh empty
     * list.
     */
    public void SetPozycje(ArrayList<PozycjaDokumentu> list) {
        mPozycje = list;
    }

    public ArrayList<PoleDodatkoweDokumentu> getPolaDodatkowe() {
        if(mPolaDodatkowe == null)
            mPolaDodatkowe = new ArrayList<>();
        return mPolaDodatkowe;
    }

    public void setPolaDodatkowe(ArrayList<PoleDodatkoweDokumentu> mPolaDodatkowe) {
        this.mPolaDodatkowe = mPolaDodatkowe;
    }

    /**
     * Copies the id, mNip and mSymbol from the partner but not its name, so mNazwaKontrahenta
     * keeps its earlier value.
     */
    public void setPartner(Kontrahent kon) {
        mKontrahent = kon.mIdSgt;
        mNipKontrahenta = kon.mNip;
        mSymbolKontrahenta = kon.mSymbol;
    }

    /**
     * Sums getWartosc over all positions, so a document without positions is worth 0.0.
     */
    public double getDocumentValue() {
        double wartoscDokumentu = 0.0;
        for(PozycjaDokumentu pozycjaDokumentu : GetPozycje())
            wartoscDokumentu += pozycjaDokumentu.getWartosc();
        return wartoscDokumentu;
    }

    /**
     * True only when every position reports complete, which includes a document with no positions.
     */
    public boolean isCompletingFinished() {
        for(PozycjaDokumentu p : GetPozycje())
        {
            if(!p.isComplete())
                return false;
        }

        return true;
    }

    /**
     * Sets each scanned quantity to its target, the reverse of the clearing done in
     * reducePickingQuantity.
     */
    public void writeTargetQuantity() {
        for(PozycjaDokumentu p : GetPozycje()) {
            p.setIloscSkan(p.mIloscSgt);
        }
    }

    public boolean isOrder() {
        return mTypDok == -8 || mTypDok == -7;
    }

    /**
     * Allowed only when neither mKompletacja nor mMontazZestawu is set and the type is -4, -45, -3
     * or -43.
     */
    public boolean isPackageDescriptionSupported() {
        return !mKompletacja && !mMontazZestawu &&
                (mTypDok == -4 || mTypDok == -45 || mTypDok == -3 || mTypDok == -43);
    }

    /**
     * Returns the first extra field with this exact name, using the sort value when sorted is
     * true, or an empty string when no name matches.
     */
    public String getExtraFieldValue(String fieldName, boolean sorted) {
        for(PoleDodatkoweDokumentu pole : getPolaDodatkowe())
            if(pole.mNazwa.equals(fieldName))
                return sorted ? pole.mWartoscSort : pole.mWartosc;
        return "";
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    /**
     * Appends copies of the other document's positions and sets mPid, mIdSgt and mDokIdSgt on each
     * copy to 0, so the copies hold no ids from the source. The other document's positions list
     * must already be set.
     */
    public void copyPositions(Dokument listToCopyFrom) {
        ArrayList<PozycjaDokumentu> localCopy = GetPozycje();

        for(PozycjaDokumentu poz : listToCopyFrom.mPozycje) {
            PozycjaDokumentu newPoz = new PozycjaDokumentu(poz);
            newPoz.mPid = 0;
            newPoz.mIdSgt = 0;
            newPoz.mDokIdSgt = 0;
            localCopy.add(newPoz);
        }
    }
}
