/*
 * Models a warehouse document: header fields, a list of extra fields and a list of positions, with
 * searches and totals over those positions. Instances come from four sources: database column
 * values, an extra-field template for a new document, a deep copy of another document, or a
 * protobuf message received from the server. Both lists are created lazily by their getters, so
 * callers never see null lists. getPickingStatus and computeVisiblePositionNumbers derive picking
 * state from the positions. getProto turns the document back into a protobuf message, undoing the
 * line-ending change made when it was read from protobuf.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

import android.content.Context;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

/**
 * Most fields are public and are changed directly by other code; only the positions, extra fields,
 * read-only and deletion flags, and the single-unit cache go through methods.
 */
public class AbsDocument {

    /**
     * These two type codes mark assembly documents; getProto replaces them with ERP document types
     * before sending.
     */
    public static final int TYP_DOK_COR_PLUS = -999000001;
    public static final int TYP_DOK_COR_MINUS = -999000002;

    public int mIdSgt;
    public int mTypDok;
    public int mKontrahent;
    public int mOdbiorcaId;
    public int mMag;
    public int mMagDocelowy;
    public int mStatus;
    public String mNazwa;
    public Date mDataWystawienia;
    public Date mData1;
    public Date mDataZmiany;
    public String mReferencja;
    public String mUwagi;
    public String mNazwaKontrahenta = "";
    public String mUzytkownik;
    /**
     * Stored count, used when the positions themselves are not loaded; getPositionCount overwrites
     * it with the list size once the list exists.
     */
    protected int mPositionCount;
    public int mTypDokumentuPowiazanego;
    public int mIdDokumentuPowiazanego;
    public boolean mKompletacja;
    public boolean mZachowanyNaKolektorze;
    public ControlProto.Status mStatusWyslania;
    public boolean mNewDocument;
    protected boolean mReadOnly;
    public int mVisiblePositionNumber;
    public String mOdbiorca = "";
    protected ArrayList<PoleDodatkoweDokumentu> mPolaDodatkowe;
    public boolean mStockLevelExceeded;
    public int mTypDocelowy;
    public int mKategoria;
    public String mSymbolKontrahenta = "";
    public String mNipKontrahenta = "";
    private boolean mDeletionFlag;
    public boolean mSkutekMagazynowy;
    public int mReferencePositionIdForAssembly;
    private ArrayList<PozycjaDokumentu> mPozycje;
    /**
     * Cache set from outside through setOnliestUomAndQuantitySum; computeOnliestUom does not write
     * it.
     */
    private String mOnliestUom = "";
    private BigDecimal mOnliestUomQuantitySum = BigDecimal.ZERO;

    /**
     * Values returned by getPickingStatus, also used for mStatus.
     */
    public interface StatusDokumentu {
        int NIEPRZETWORZONY = 0;
        int PRZETWORZONY = 1;
        int KOMPLETACJA_PRZEKROCZONA_ILOSC = 2;
        int KOMPLETACJA_W_TRAKCIE = 3;
    }

    /**
     * Builds a document from stored values; null strings become "" so later equals and replace
     * calls on them do not fail.
     */
    public AbsDocument(int idsgt, int typdok, int kontrahent, int odbiorcaId, int mag,
                       int magdocelowy, int status, String nazwa, Date datawystawienia, Date data1,
                       String referencja, String kontrahentnazwa, String nip, String uwagi, String uzytkownik,
                       Date datazmiany, String symbol, int typDokumentuPowiazanego, int idDokumentuPowiazanego,
                       boolean kompletacja, boolean readonly, int idKategorii,
                       boolean deletionFlag, String odbiorca) {

        mIdSgt = idsgt;
        mTypDok = typdok;
        mKontrahent = kontrahent;
        mOdbiorcaId = odbiorcaId;
        mMag = mag;
        mMagDocelowy = magdocelowy;
        mStatus = status;
        mNazwa = nazwa == null ? "" : nazwa;
        mDataWystawienia = datawystawienia;
        mData1 = data1;
        mDataZmiany = datazmiany;
        mReferencja = referencja == null ? "" : referencja;
        mNazwaKontrahenta = kontrahentnazwa == null ? "" : kontrahentnazwa;
        mSymbolKontrahenta = symbol == null ? "" : symbol;
        mNipKontrahenta = nip == null ? "" : nip;
        mUwagi = uwagi == null ? "" : uwagi;
        mUzytkownik = uzytkownik == null ? "" : uzytkownik;
        mTypDokumentuPowiazanego = typDokumentuPowiazanego;
        mIdDokumentuPowiazanego = idDokumentuPowiazanego;
        mKompletacja = kompletacja;
        mReadOnly = readonly;
        mKategoria = idKategorii;
        mDeletionFlag = deletionFlag;
        mOdbiorca = odbiorca;
    }

    /**
     * Starting state for a new document: the issue date is now, and Date(0) in the other two dates
     * means "no date", the same marker used by the protobuf constructor.
     */
    public AbsDocument(String uzytkownik, List<PoleDodatkowe> extraFieldsTemplate) {
        mDataWystawienia = Calendar.getInstance().getTime();
        mData1 = new Date(0);
        mDataZmiany = new Date(0);
        mNazwa = "";
        mReferencja = "";
        mUwagi = "";
        mUzytkownik = uzytkownik;
        mNazwaKontrahenta = "";
        mSymbolKontrahenta = "";
        mNipKontrahenta = "";
        setExtraFields(extraFieldsTemplate);
    }

    /**
     * Deep copy: the dates are cloned because Date is mutable, and each extra field and position
     * is copied, so editing the copy does not change the source. The source's dates must be
     * non-null.
     */
    public AbsDocument(AbsDocument document) {
        mIdSgt = document.mIdSgt;
        mTypDok = document.mTypDok;
        mKontrahent = document.mKontrahent;
        mOdbiorcaId = document.mOdbiorcaId;
        mMag = document.mMag;
        mMagDocelowy = document.mMagDocelowy;
        mStatus = document.mStatus;
        mNazwa = document.mNazwa;
        mDataWystawienia = (Date) document.mDataWystawienia.clone();
        mData1 = (Date) document.mData1.clone();
        mDataZmiany = (Date) document.mDataZmiany.clone();
        mReferencja = document.mReferencja;
        mUwagi = document.mUwagi;
        mNazwaKontrahenta = document.mNazwaKontrahenta;
        mSymbolKontrahenta = document.mSymbolKontrahenta;
        mNipKontrahenta = document.mNipKontrahenta;
        mUzytkownik = document.mUzytkownik;
        mPositionCount = document.mPositionCount;
        mIdDokumentuPowiazanego = document.mIdDokumentuPowiazanego;
        mKompletacja = document.mKompletacja;
        // Reading the lists through their getters means a source with null lists gives empty lists
        // here.
        mPolaDodatkowe = new ArrayList<PoleDodatkoweDokumentu>(document.getPolaDodatkowe().size());
        for (PoleDodatkoweDokumentu extraField : document.getPolaDodatkowe()) {
            mPolaDodatkowe.add(new PoleDodatkoweDokumentu(extraField));
        }
        mReadOnly = document.mReadOnly;
        mKategoria = document.mKategoria;
        mPozycje = new ArrayList<PozycjaDokumentu>(document.GetPozycje().size());
        for (PozycjaDokumentu position : document.GetPozycje()) {
            mPozycje.add(new PozycjaDokumentu(position));
        }
        mDeletionFlag = document.mDeletionFlag;
    }

    /**
     * Builds a read-side document from a server message; the type comes from the caller, not from
     * the message, and the status always starts as unprocessed.
     */
    public AbsDocument(DokumentyProto.Dokumenty.Dokument protoDocument, String uzytkownik,
                       Context context, boolean readOnly, int documentType) throws DaoException {
        mIdSgt = protoDocument.getIdDokumentu();
        mReadOnly = readOnly;
        mTypDok = documentType;
        mKontrahent = protoDocument.getIdKontrahenta();
        mMag = protoDocument.getIdMag();
        mMagDocelowy = protoDocument.getIdMagDocel();
        mStatus = StatusDokumentu.NIEPRZETWORZONY;
        mNazwa = protoDocument.getNumerDokumentu();
        try {
            // An unparsable issue date stops construction with a parse error carrying a localized
            // message, unlike date 1 below, which falls back to no date.
            mDataWystawienia = ConversionUtils.getDateFromString(protoDocument.getData());
        } catch (ParseException e) {
            throw new DaoException(DaoException.ErrorType.PARSE_ERROR,
                    context.getString(R.string.incorrect_date_format, protoDocument.getData()), 0, "");
        }
        // Windows line breaks become "\n" here; getProto turns them back into "\r\n".
        mUwagi = protoDocument.getUwagi().replace("\r\n", "\n");
        mReferencja = protoDocument.getNrPowiazany();
        mUzytkownik = uzytkownik;
        // Only the count is taken here; mPozycje stays unset, so getPositionCount reports this
        // number until positions are loaded.
        mPositionCount = protoDocument.getPozycjeCount();
        // Documents built from protobuf always count as picking documents, which enables the
        // picking logic in getPickingStatus, computeVisiblePositionNumbers and
        // getRemainingQuantityInBaseUom.
        mKompletacja = true;

        // Pola dodatkowe dokumentu
        mPolaDodatkowe = new ArrayList<PoleDodatkoweDokumentu>();
        for (DokumentyProto.Dokumenty.Dokument.PoleWlasne protoExtraField : protoDocument.getPolaWlasneList()) {
            // Uses mTypDok and mIdSgt, so those must be assigned before this loop.
            mPolaDodatkowe.add(new PoleDodatkoweDokumentu(mTypDok, mIdSgt, protoExtraField));
        }

        mKategoria = protoDocument.getIdKategorii();

        // Pusta lub niepoprawna data 1 oznacza brak daty
        final String dataRealizacjiStr = protoDocument.getData1();
        if (dataRealizacjiStr.isEmpty()) {
            mData1 = new Date(0);
        } else {
            try {
                mData1 = ConversionUtils.getDateFromString(dataRealizacjiStr);
            } catch (ParseException e) {
                mData1 = new Date(0);
            }
        }
        mDataZmiany = new Date(0);

        mOdbiorca = protoDocument.getOdbiorca();
    }

    /**
     * Chains to the template constructor, which fills the extra fields, then marks the document as
     * new and sets its type, number and comment.
     */
    public AbsDocument(int documentType, String uzytkownik, String idAndNumber, String comment,
                       List<PoleDodatkowe> extraFieldsTemplate) {
        this(uzytkownik, extraFieldsTemplate);
        mNewDocument = true;
        mTypDok = documentType;
        mUzytkownik = uzytkownik;
        mDataWystawienia = Calendar.getInstance().getTime();
        mData1 = new Date(0);
        mDataZmiany = new Date(0);
        mNazwa = idAndNumber;
        mUwagi = comment;
    }

    /**
     * Keeps only template entries whose getContext() returns 3 and wraps each one in a
     * PoleDodatkoweDokumentu; any other entry is skipped.
     */
    private void setExtraFields(List<PoleDodatkowe> extraFieldsTemplate) {
        mPolaDodatkowe = new ArrayList<>();
        for (PoleDodatkowe extraField : extraFieldsTemplate) {
            if (extraField.getContext() != 3) continue;

            mPolaDodatkowe.add(new PoleDodatkoweDokumentu(extraField));
        }
    }

    public ArrayList<PoleDodatkoweDokumentu> getPolaDodatkowe() {
        // Lazy creation lets callers iterate without a null check, for example when the list was
        // cleared through setPolaDodatkowe(null).
        if (mPolaDodatkowe == null) {
            mPolaDodatkowe = new ArrayList<>();
        }
        return mPolaDodatkowe;
    }

    public void setPolaDodatkowe(ArrayList<PoleDodatkoweDokumentu> polaDodatkowe) {
        mPolaDodatkowe = polaDodatkowe;
    }

    /**
     * Returns the value of the first field whose name matches exactly, or "" when none matches;
     * sort picks the sortable form of the value instead of the displayed one.
     */
    public String getExtraFieldValue(String fieldName, boolean sort) {
        String fieldValue = "";
        for (PoleDodatkoweDokumentu extraField : getPolaDodatkowe()) {
            if (extraField.mNazwa.equals(fieldName)) {
                fieldValue = sort ? extraField.mWartoscSort : extraField.mWartosc;
                break;
            }
        }
        return fieldValue;
    }

    /**
     * A null partner clears the partner id to 0 and empties the name, symbol and NIP.
     */
    public void setPartner(Kontrahent partner) {
        if (partner != null) {
            mKontrahent = partner.mIdSgt;
            mNipKontrahenta = partner.mNip;
            mSymbolKontrahenta = partner.mSymbol;
            mNazwaKontrahenta = partner.mNazwa;
        } else {
            mKontrahent = 0;
            mNazwaKontrahenta = "";
            mSymbolKontrahenta = "";
            mNipKontrahenta = "";
        }
    }

    public void setDeletionFlag(boolean deletionFlag) {
        mDeletionFlag = deletionFlag;
    }

    /**
     * Minimal message carrying only the id and type, enough to identify the document.
     */
    public DokumentyProto.Dokumenty.Dokument getShortProto() {
        return DokumentyProto.Dokumenty.Dokument.newBuilder()
                .setIdDokumentu(mIdSgt)
                .setTypDokumentu(mTypDok)
                .build();
    }

    /**
     * Server ids start at 1, so 0 or a negative id means the document has not been sent yet.
     */
    public boolean isDocumentCreatedLocally() {
        return mIdSgt < 1;
    }

    /**
     * Compares ids only; it overloads rather than overrides equals(Object), so it is chosen only
     * when the argument's static type is AbsDocument.
     */
    public boolean equals(AbsDocument document) {
        return mIdSgt == document.mIdSgt;
    }

    /**
     * Returns the list index, counted over all positions including hidden ones, not the visible
     * number; stops at the first match.
     */
    public int findFirstPositionNumberByEan(String Ean) {
        int i = -1;
        for (PozycjaDokumentu position : GetPozycje()) {
            i++;
            if (position.mEan.equals(Ean)) return i;
        }

        return -1;
    }

    /**
     * Scans the whole list and keeps the last matching index, for example 2 for EANs [A, B, A] and
     * A.
     */
    public int findLastPositionNumberByEan(String Ean) {
        int result = -1;
        int i = -1;
        for (PozycjaDokumentu position : GetPozycje()) {
            i++;
            if (position.mEan.equals(Ean)) {
                result = i;
            }
        }

        return result;
    }

    public boolean eanExists(String ean) {
        return findFirstPositionNumberByEan(ean) != -1;
    }

    /**
     * Returns the position object itself rather than a copy, so changes made by the caller affect
     * this document.
     */
    public PozycjaDokumentu findFirstPositionByEan(String ean) {
        for (PozycjaDokumentu position : GetPozycje()) {
            if (position.mEan.equals(ean)) return position;
        }

        return null;
    }

    /**
     * Walks every position and keeps overwriting the result, so the last match wins.
     */
    public PozycjaDokumentu findLastPositionByEan(String ean) {
        PozycjaDokumentu foundPosition = null;

        for (PozycjaDokumentu position : GetPozycje()) {
            if (position.mEan.equals(ean)) {
                foundPosition = position;
            }
        }

        return foundPosition;
    }

    public PozycjaDokumentu findLastPositionByArticleId(int articleId) {
        PozycjaDokumentu foundPosition = null;

        for (PozycjaDokumentu position : GetPozycje()) {
            if (position.mIdTowaru == articleId) {
                foundPosition = position;
            }
        }

        return foundPosition;
    }

    public PozycjaDokumentu findFirstPositionByArticleId(int articleId) {
        for (PozycjaDokumentu position : GetPozycje()) {
            if (position.mIdTowaru == articleId) return position;
        }

        return null;
    }

    @Override
    public String toString() {
        return mNazwa;
    }

    public ArrayList<PozycjaDokumentu> GetPozycje() {
        if (mPozycje == null) {
            mPozycje = new ArrayList<PozycjaDokumentu>();
        }

        return mPozycje;
    }

    /**
     * Stores the caller's list as it is; later changes to that list show up in this document.
     */
    public void SetPozycje(ArrayList<PozycjaDokumentu> aPozycje) {
        mPozycje = aPozycje;
    }

    /**
     * Numbers the visible positions from 0. When picking is on and the flag is set, complete
     * positions are skipped and keep their old number. Example: [complete, open, open] gives the
     * two open positions 0 and 1.
     */
    public void computeVisiblePositionNumbers(boolean isSkipPickingYetFullyComplete) {
        int p = 0;
        for (PozycjaDokumentu position : GetPozycje()) {
            // Kompletacja i pozycja ma być omijana. Nie zwiększamy zatem licznika widocznych pozycji.
            if (mKompletacja && isSkipPickingYetFullyComplete && position.isPickingComplete()) {
                continue;
            }
            position.mVisiblePositionNumber = p++;
        }
    }

    /**
     * Sums the value of each position; an empty document gives zero.
     */
    public BigDecimal getDocumentValue() {
        BigDecimal value = PozycjaDokumentu.getDecimalQuantity(0.0);
        for (PozycjaDokumentu position : GetPozycje()) {
            value = value.add(position.getWartosc());
        }

        return value;
    }

    /**
     * Example: a document read from protobuf with 5 positions and no list loaded returns 5; after
     * three positions are loaded it returns 3 and stores that.
     */
    public int getPositionCount() {
        if (mPozycje != null) {
            mPositionCount = mPozycje.size();
        }

        return mPositionCount;
    }

    public void setPositionCount(int positionCount) {
        mPositionCount = positionCount;
    }

    /**
     * True also for a document with no positions, because getPickingStatus then returns
     * PRZETWORZONY.
     */
    public boolean isPickingFinished() {
        return getPickingStatus() == StatusDokumentu.PRZETWORZONY;
    }

    /**
     * Derives one status from the positions. Any over-picked position wins outright. A position
     * being picked, or a not-started position together with a complete one, means in progress.
     * Only not-started positions means unprocessed. Anything else, including an empty list or all
     * complete, means processed.
     */
    public int getPickingStatus() {
        boolean isAnyPositionPickingQuantityExceeded = false;
        boolean isAnyPositionPickingStarted = false;
        boolean isAnyPositionBeingPicked = false;
        boolean isAnyPositionPickingFullyComplete = false;

        for (PozycjaDokumentu position : GetPozycje()) {
            // Break is allowed here because this status overrides every other combination.
            if (position.isPickingQtyExceeded()) {
                isAnyPositionPickingQuantityExceeded = true;
                break;
            }

            // After a position being picked is found, the outcome is already in progress unless an
            // over-picked position follows, so the other checks stop.
            if (!isAnyPositionBeingPicked) {
                // The first flag records a not-started position; after it is set, later
                // not-started positions fall through to the other checks.
                if (!isAnyPositionPickingStarted && position.isPickingNotStarted()) {
                    isAnyPositionPickingStarted = true;
                    continue;
                }

                if (position.isBeingPicked()) {
                    isAnyPositionBeingPicked = true;
                    continue;
                }

                if (!isAnyPositionPickingFullyComplete && position.isPickingComplete()) {
                    isAnyPositionPickingFullyComplete = true;
                }
            }
        }

        final int retval;

        if (isAnyPositionPickingQuantityExceeded) {
            retval = AbsDocument.StatusDokumentu.KOMPLETACJA_PRZEKROCZONA_ILOSC;
        } else if (isAnyPositionBeingPicked || isAnyPositionPickingStarted && isAnyPositionPickingFullyComplete) {
            retval = AbsDocument.StatusDokumentu.KOMPLETACJA_W_TRAKCIE;
        } else if (isAnyPositionPickingStarted) {
            retval = AbsDocument.StatusDokumentu.NIEPRZETWORZONY;
        } else {
            retval = AbsDocument.StatusDokumentu.PRZETWORZONY;
        }

        return retval;
    }

    /**
     * Sets each position's scanned quantity and conversion factor to its expected quantity and
     * factor, as if everything had been scanned.
     */
    public void writeTargetQuantity() {
        for (PozycjaDokumentu position : GetPozycje()) {
            position.setIloscSkan(position.mIloscSgt, position.mPrzelicznikSgt);
        }
    }

    /**
     * Appends copies of the source positions after any existing ones, then renumbers them.
     */
    public void copyPositions(AbsDocument sourceDocument, boolean isSkipPickingYetFullyComplete) {
        ArrayList<PozycjaDokumentu> myPositions = GetPozycje();
        for (PozycjaDokumentu srcPosition : sourceDocument.GetPozycje()) {
            PozycjaDokumentu newPosition = new PozycjaDokumentu(srcPosition);
            newPosition.mDokTyp = mTypDok;
            // Clearing the ids makes the copies new positions of this document instead of
            // references to the source's stored rows; the type is switched to this document's
            // type.
            newPosition.mPid = 0;
            newPosition.mIdSgt = 0;
            newPosition.mDokIdSgt = 0;

            myPositions.add(newPosition);
        }

        computeVisiblePositionNumbers(isSkipPickingYetFullyComplete);
    }

    /**
     * Adds up the remaining base-unit quantity of every position with this article; it returns
     * zero when the document is not a picking document or the article is absent.
     */
    public BigDecimal getRemainingQuantityInBaseUom(int targetArticleId) {
        BigDecimal totalQuantity = PozycjaDokumentu.getDecimalQuantity(0.0);

        if (mKompletacja) {
            for (PozycjaDokumentu srcPosition : GetPozycje()) {
                if (srcPosition.mIdTowaru == targetArticleId) {
                    totalQuantity = totalQuantity.add(srcPosition.getRemainingQuantityInBaseUom());
                }
            }
        }
        return totalQuantity;
    }

    public boolean isNewDocument() {
        return this.mNewDocument;
    }

    public void clearPositionHighlight() {
        for (PozycjaDokumentu position : GetPozycje()) {
            position.mHighlighted = false;
        }
    }

    /**
     * Delegates to each position in list order.
     */
    public void reducePickingQuantity() {
        for (PozycjaDokumentu pozycjaDokumentu : GetPozycje()) {
            pozycjaDokumentu.reducePickingQuantity();
        }
    }

    public int findLastPositionNumberByArticleId(int articleId) {
        int result = -1;
        int i = -1;
        for (PozycjaDokumentu position : GetPozycje()) {
            i++;
            if (position.mIdTowaru == articleId) {
                result = i;
            }
        }

        return result;
    }

    public int findFirstPositionNumberByArticleId(int articleId) {
        int i = -1;
        for (PozycjaDokumentu position : GetPozycje()) {
            i++;
            if (position.mIdTowaru == articleId) {
                return i;
            }
        }

        return -1;
    }

    public boolean snExists(String sn) {
        return findPositionBySn(sn) != -1;
    }

    /**
     * Compares with sn as the receiver, so positions whose serial number is null simply do not
     * match; sn itself must not be null.
     */
    public int findPositionBySn(String sn) {
        int i = -1;
        for (PozycjaDokumentu position : GetPozycje()) {
            i++;
            if (sn.equals(position.mSerialNumber)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A document flagged for deletion counts as read-only even if it was not created read-only.
     */
    public boolean isReadOnly() {
        return mReadOnly || mDeletionFlag;
    }

    public boolean hasDeletionFlag() {
        return mDeletionFlag;
    }

    /**
     * Builds the full message: header, each position and each extra field. The related document id
     * and ERP config id come from the caller, not from this object's fields.
     */
    public DokumentyProto.Dokumenty.Dokument getProto(PoleDodatkowe sourceExtraFieldSpec,
                                                      int idSgtDokumentuPowiazanego, int erpConfigId) {
        DokumentyProto.Dokumenty.Dokument.Builder builder = DokumentyProto.Dokumenty.Dokument.newBuilder();

        // The same formatted issue date also fills the related-document date for assembly
        // documents below.
        final String data = ConversionUtils.getStringFromDate(mDataWystawienia);

        builder.setData(data)
                .setNumerDokumentu(mNazwa)
                .setIdDokumentu(mIdSgt)
                .setIdKontrahenta(mKontrahent)
                .setIdMag(mMag)
                .setIdMagDocel(mMagDocelowy)
                .setUwagi(mUwagi.replace("\n", "\r\n"))
                .setNrPowiazany(mReferencja)
                .setBlokujPobieranieDokumentu(mZachowanyNaKolektorze ? 1 : 0)
                .setTypDocelowy(mTypDocelowy)
                .setIdKategorii(mKategoria)
                .setIdSgtDokumentuPowiazanego(idSgtDokumentuPowiazanego)
                .setOdbiorca(mOdbiorca);

        // Dokumenty kompletacji wysyłane są z typem PW lub RW z konfiguracji ERP
        if (isArticleAssembly()) {
            // An assembly document is sent with a type looked up in the ERP config, because its
            // own type code is local only.
            if (mTypDok == TYP_DOK_COR_PLUS) {
                builder.setTypDokumentu(ErpConfig.getPwDocumentType(erpConfigId));
            } else if (mTypDok == TYP_DOK_COR_MINUS) {
                builder.setTypDokumentu(ErpConfig.getRwDocumentType(erpConfigId));
            }
            builder.setDataDokPowiazanego(data);
        } else {
            builder.setTypDokumentu(mTypDok);
        }

        // Without a target type, stock effect is always sent as 1; with one, the mSkutekMagazynowy
        // flag decides.
        if (mTypDocelowy != 0) {
            builder.setSkutekMagazynowy(mSkutekMagazynowy ? 1 : 0);
        } else {
            builder.setSkutekMagazynowy(1);
        }

        // Positions are serialized with this document's type and picking flag, so those must be
        // final before this call.
        for (PozycjaDokumentu position : GetPozycje()) {
            builder.addPozycje(position.getProto(mTypDok, mKompletacja, sourceExtraFieldSpec));
        }
        for (PoleDodatkoweDokumentu field : getPolaDodatkowe()) {
            builder.addPolaWlasne(field.getProto());
        }

        return builder.build();
    }

    /**
     * True only for the two assembly type codes declared at the top of the class.
     */
    public boolean isArticleAssembly() {
        return mTypDok == TYP_DOK_COR_PLUS || mTypDok == TYP_DOK_COR_MINUS;
    }

    public String getOnliestUom() {
        return mOnliestUom;
    }

    public BigDecimal getOnliestUomQuantitySum() {
        return mOnliestUomQuantitySum;
    }

    /**
     * Stores both values as given; nothing here checks them against the positions.
     */
    public void setOnliestUomAndQuantitySum(String onliestUom, BigDecimal onliestSum) {
        mOnliestUom = onliestUom;
        mOnliestUomQuantitySum = onliestSum;
    }

    /**
     * Sums the scanned quantities as recorded, with no unit conversion, so positions in different
     * units are added together.
     */
    public BigDecimal computeTotalQuantity() {
        BigDecimal totalQuantity = PozycjaDokumentu.getDecimalQuantity(0.0);

        for (PozycjaDokumentu position : GetPozycje()) {
            totalQuantity = totalQuantity.add(position.getIloscSkan());
        }

        return totalQuantity;
    }

    /**
     * Returns the one scan unit shared by the positions, or "" when they differ. Positions with no
     * unit are skipped, and a differing unit is ignored when its scanned quantity is zero.
     * Example: [szt qty 2, kg qty 0, szt qty 1] gives "szt"; [szt, kg qty 3] gives "".
     */
    public String computeOnliestUom() {
        String onliestUom = "";

        for (PozycjaDokumentu position : GetPozycje()) {
            if (position.mJmSkan == null || position.mJmSkan.isEmpty()) continue;

            // The first position with a unit sets the candidate even when its own scanned quantity
            // is zero.
            if (onliestUom.isEmpty()) {
                onliestUom = position.mJmSkan;
            } else if (!onliestUom.equals(position.mJmSkan) && !position.isScannedQuantityZero()) {
                return "";
            }
        }

        return onliestUom;
    }
}
