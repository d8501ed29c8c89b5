/*
 * Gathers integer and string constants for document types, partner roles, article kinds, request
 * codes, menu ids, extra-name keys and statuses, plus static lookups that classify a document type
 * code. Each lookup takes a TypDokumentuV2 code and answers through a switch or an equality test:
 * which partner role the document needs, whether it counts as sales or purchase, whether serial
 * numbers or stock balance are checked, whether it is read-only or needs a partner, and its short
 * name. It also builds the article type list and holds fixed tables of extra-field descriptors for
 * articles and document positions.
 */
package pl.zennonex.xmag.dbaccess;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.TypTowaru;

public class DbContract {

    /**
     * Older positive numbering; none of the lookups in this class accept these codes.
     */
    @Deprecated
    public interface TypDokumentuV1 {
        int DOWOLNY = 0;
        int FAKTURA_SPRZEDAZY = 2;
        int KOREKTA_FAKTURY_ZAKUPU = 5;
        int KOREKRA_FAKTURY_SPRZEDAZY = 6;
        int PRZESUNIECIE_MIEDZYMAGAZYNOWE = 9;
        int PRZYJECIE_Z_ZEWNATRZ = 10;
        int WYDANIE_NA_ZEWNATRZ = 11;
        int PRZYJĘCIE_WEWNETRZNE = 12;
        int ROZCHOD_DO_WEWNATRZ = 13;
        int ZWROT_ZE_SPRZEDAZY_DETALICZNEJ = 14;

        int ZAMOWIENIE_DO_DOSTAWCY = 15;

        int ZAMOWIENIE_OD_KLIENTA = 16;

        int INWENTARYZACJA = 29;
        int PARAGON_DETALICZNY = 21;

        int ZWROT_TOWARU_PRZYJETEGO = 35;
        int ZWROT_TOWARU_WYDANEGO_WUZETKA = 36;

        int FAKTURA_VAT_MARZA = 62;
    }

    /**
     * Codes are zero or negative. Values that appear together in one switch below must stay
     * distinct, or that switch will not compile.
     */
    public interface TypDokumentuV2 {
        int Dowolny = 0;
        int FZ = -1;
        int FS = -2;
        int PA = -9;
        int PAf = -40;
        int PAi = -16;
        int PAk = -41;
        int PZ = -3;
        int PW = -5;
        int RR = -35;
        int RW = -6;
        int WZ = -4;
        int ZD = -7;
        int ZK = -8;

        int FZz = -36;

        int KFZ = -38;
        int KFZn = -39;
        int KFS = -26;
        int KFSn = -37;
        int KFSzc = -81;
        int FSzc = -79;
        int FSzk = -80;

        int PZv = -43;
        int WZv = -45;
        int WZa = -44;

        int ZWn = -46;
        int ZWZ = -47;
        int ZW = -31;
        int ZPZ = -30;

        int FSzal = -34;
        int RZ = -29;/*relalizacja zamówienia*/
        int RS = -28;/*reserwacja sprzedaży*/

        /*MM - Międzymagazynowe*/ /*Przesunięcie między magazynowe co wielkość przyjęcia i natępnie wydania*/
        int MM = -27;

        /*IW - Inwentaryzacja*/
        int IW = -25;

        int KKD = -93;
        int KKDw = -94;

        int FM = -135;

        int FSz = -33;
        int ZKzal = -78;
        int FSzalkonc = -74;
        int FSd = -32;
        int KFM = -140;
        int KFMn = -141;
    }

    public interface TypKontrahenta {
        int UNIWERSALNY = 0;
        int DOSTAWCA = 1;
        int ODBIORCA = 2;
    }

    /**
     * Maps a document code to the partner role it needs; for example, FZ (-1) gives DOSTAWCA and
     * Dowolny gives ODBIORCA. Unlisted codes such as PW (-5) or MM (-27) reach the throw, so
     * callers must pass a listed type or handle IllegalArgumentException.
     */
    public static int getPartnerTypeByDocumentType(final int pTypDokumentu) {
        switch (pTypDokumentu) {
            case TypDokumentuV2.WZ:
                return TypKontrahenta.ODBIORCA;
            case TypDokumentuV2.WZv:
                return TypKontrahenta.ODBIORCA;
            case TypDokumentuV2.FS:
                return TypKontrahenta.ODBIORCA;
            case TypDokumentuV2.FZ:
                return TypKontrahenta.DOSTAWCA;
            case TypDokumentuV2.PZ:
                return TypKontrahenta.DOSTAWCA;
            case TypDokumentuV2.ZD:
                return TypKontrahenta.DOSTAWCA;
            case TypDokumentuV2.ZK:
                return TypKontrahenta.ODBIORCA;
            case TypDokumentuV2.PAi:
                return TypKontrahenta.ODBIORCA;
            case TypDokumentuV2.Dowolny:
                return TypKontrahenta.ODBIORCA;
        }
        throw new IllegalArgumentException("Typ kontrahenta nie jest zdefiniowany dla danego typu dokumentu.");
    }

    /**
     * MM counts as sales here, while WZ and PA do not; every unlisted code yields false.
     */
    public static boolean isSalesDocument(final int pTypDokumentu) {
        switch (pTypDokumentu) {
            case TypDokumentuV2.FS:
                return true;
            case TypDokumentuV2.ZK:
                return true;
            case TypDokumentuV2.PAi:
                return true;
            case TypDokumentuV2.MM:
                return true;
        }
        return false;
    }

    /**
     * Only ZD, PZ and FZ are purchases; their corrections, such as KFZ, return false.
     */
    public static boolean isPurchaseDocument(final int pTypDokumentu) {
        switch (pTypDokumentu) {
            case TypDokumentuV2.ZD:
                return true;
            case TypDokumentuV2.PZ:
                return true;
            case TypDokumentuV2.FZ:
                return true;
        }
        return false;
    }

    /**
     * Checks a subset of the types that isSerialNumberSupportedForDocumentType accepts: PZ
     * supports serial numbers but is not verified here.
     */
    public static boolean isSerialNuberVerifiedForDocumentType(final int pTypDokumentu) {
        return pTypDokumentu == TypDokumentuV2.WZ || pTypDokumentu == TypDokumentuV2.WZv;
    }

    /**
     * Each listed name equals its constant's name. Every other code, including Dowolny, PA and
     * KFS, falls to the default and yields "Dowolny".
     */
    public static String getDocumentTypeName(final int pTypDokumentu) {
        switch (pTypDokumentu) {
            case TypDokumentuV2.FS:
                return "FS";
            case TypDokumentuV2.FZ:
                return "FZ";
            case TypDokumentuV2.PZ:
                return "PZ";
            case TypDokumentuV2.PZv:
                return "PZv";
            case TypDokumentuV2.PW:
                return "PW";
            case TypDokumentuV2.WZ:
                return "WZ";
            case TypDokumentuV2.WZv:
                return "WZv";
            case TypDokumentuV2.ZD:
                return "ZD";
            case TypDokumentuV2.ZK:
                return "ZK";
            case TypDokumentuV2.PAi:
                return "PAi";
            case TypDokumentuV2.MM:
                return "MM";
            case TypDokumentuV2.IW:
                return "IW";
            case TypDokumentuV2.RW:
                return "RW";
            case TypDokumentuV2.ZW:
                return "ZW";
            default:
                return "Dowolny";
        }
    }

    public static boolean isSerialNumberSupportedForDocumentType(final int pDocumentType) {
        return pDocumentType == DbContract.TypDokumentuV2.WZ ||
                pDocumentType == DbContract.TypDokumentuV2.PZ ||
                pDocumentType == DbContract.TypDokumentuV2.WZv;
    }

    /**
     * Eight codes fall through to a shared true; PA is included here even though isSalesDocument
     * rejects it.
     */
    public static boolean isBalanceVerifiedForDocumentType(final int pDocumentType) {
        switch (pDocumentType) {
            case DbContract.TypDokumentuV2.WZ:
            case DbContract.TypDokumentuV2.FS:
            case DbContract.TypDokumentuV2.WZv:
            case DbContract.TypDokumentuV2.ZK:
            case TypDokumentuV2.MM:
            case TypDokumentuV2.PAi:
            case TypDokumentuV2.RW:
            case TypDokumentuV2.PA:
                return true;

        }
        return false;
    }

    /**
     * WZa (-44) is the only read-only type.
     */
    public static boolean isDocumentTypeReadOnly(final int pDocumentType) {
        switch (pDocumentType) {
            case DbContract.TypDokumentuV2.WZa:
                return true;
        }
        return false;
    }

    /**
     * Each of these eight types is also handled by getPartnerTypeByDocumentType, so a type that
     * needs a partner never makes that lookup throw.
     */
    public static boolean isPartnerRequiredForDocumentType(final int pDocumentType) {
        switch (pDocumentType) {
            case TypDokumentuV2.FZ:
            case TypDokumentuV2.FS:
            case TypDokumentuV2.WZ:
            case TypDokumentuV2.WZv:
            case TypDokumentuV2.PZ:
            case TypDokumentuV2.PAi:
            case TypDokumentuV2.ZK:
            case TypDokumentuV2.ZD:
                return true;
            default:
                return false;
        }
    }

    /**
     * The values 1, 2, 4 and 8 are distinct powers of two; getArticleTypes pairs each one with a
     * display label.
     */
    public interface RodzajTowaru {
        int TOWAR = 1;
        int USLUGA = 2;
        int OPAKOWANIE = 4;
        int KOMPLET = 8;
    }

    /**
     * Codes stored in PoleDodatkowe.mDataType for the descriptor tables below.
     */
    public interface DataType {
        int STRING = 1;
        int NUMERIC_2 = 2;
        int NUMERIC_3 = 3;
        int DATE = 4;
    }

    public interface Request {
        int CONNECTION_LOST = 2;
        int CONNECTION_SWITCHED_OFF_MANUALLY = 1;
        int CONNECTION_SWITCHED_ON_MANUALLY = 3;
        int INITIAL_LOGIN = 4;
        int MY_CAMERA_PERMISSION_REQUEST = 5;
        int SHOW_INITIAL_DIALOG = 6;
    }

    public interface ExtraNames {
        String INITIAL_SYNC_FINISHED = "initial_full_sync_finished";
        String SERVER_GT_CONNECTION_STATUS_CHANGE_CAUSE = "server_gt_connection_status_change_cause";
        String SERVER_GT_CONNECTION_STATUS = "server_gt_connection_status";
        String TYP_DOKUMENTU = "typ_dokumentu";
        String EXCEPTION_MESSAGE = "exception_message";
        String ARTICLE_ASSEMBLY = "article_assembly";
    }

    /**
     * All eighteen ids are distinct.
     */
    public interface ContextMenuId {
        int SELECT_ARTICLE = 19;
        int ADD_ARTICLE_TO_DOCUMENT = 7;
        int DELETE_ARTICLE = 5;
        int DELETE_DOCUMENT = 6;
        int DELETE_EXTRA_CODE = 11;
        int DELETE_EXTRA_UNIT = 15;
        int DELETE_POSITION = 17;
        int DELETE_QTY_CODE = 13;
        int EDIT_ARTICLE = 3;
        int EDIT_DOCUMENT = 4;
        int EDIT_EXTRA_CODE = 10;
        int EDIT_EXTRA_UNIT = 14;
        int EDIT_POSITION = 16;
        int EDIT_POSITION_QUANTITY = 18;
        int EDIT_QTY_CODE = 12;
        int EDIT_QUANTITY_AND_DESCRIPTION = 20;
        int PREVIEW_ARTICLE = 1;
        int SEND_DOCUMENT = 8;
    }

    /**
     * Values 0, 1 and 2; PRZETWORZONY is 1, between the two initialization states.
     */
    public interface StatusDokumentu {
        int PRZETWORZONY = 1;
        int INICJALIZACJA_ILOSCIA_ZEROWA = 0;
        int INICJALIZACJA_ILOSCIA_DOCELOWA = 2;
    }

    public interface StatusTowaru {
        int SGT_NIEZMODYFIKOWANY = 0;
        int SGT_ZMODYFIKOWANY = 1;
    }

    /**
     * Builds a new list on every call, so a caller may change it without affecting other callers;
     * the order is TOWAR, USLUGA, OPAKOWANIE, KOMPLET.
     */
    public static ArrayList<TypTowaru> getArticleTypes() {
        ArrayList<TypTowaru> articleTypes = new ArrayList<>();
        articleTypes.add(new TypTowaru(DbContract.RodzajTowaru.TOWAR, "Towar"));
        articleTypes.add(new TypTowaru(DbContract.RodzajTowaru.USLUGA, "Usługa"));
        articleTypes.add(new TypTowaru(DbContract.RodzajTowaru.OPAKOWANIE, "Opakowanie"));
        articleTypes.add(new TypTowaru(DbContract.RodzajTowaru.KOMPLET, "Komplet"));
        return articleTypes;
    }

    /**
     * Slot 0 holds null, so real descriptors sit at indices 1 to 15; index 6, for example, is
     * "Ostatnia cena zakupu", which is not editable and is typed NUMERIC_3.
     */
    public static final PoleDodatkowe[] POLA_DODATKOWE_TOWARU = {
            null,
            new PoleDodatkowe("PKWiU", true, DataType.STRING),
            new PoleDodatkowe("Opis", true, DataType.STRING),
            new PoleDodatkowe("Podstawowy dostawca", false, DataType.STRING),
            new PoleDodatkowe("Symbol towaru u dostawcy", true, DataType.STRING),
            new PoleDodatkowe("Uwagi", true, DataType.STRING),
            new PoleDodatkowe("Ostatnia cena zakupu", false, DataType.NUMERIC_3),
            new PoleDodatkowe("Pole1", true, DataType.STRING),
            new PoleDodatkowe("Pole2", true, DataType.STRING),
            new PoleDodatkowe("Pole3", true, DataType.STRING),
            new PoleDodatkowe("Pole4", true, DataType.STRING),
            new PoleDodatkowe("Pole5", true, DataType.STRING),
            new PoleDodatkowe("Pole6", true, DataType.STRING),
            new PoleDodatkowe("Pole7", true, DataType.STRING),
            new PoleDodatkowe("Pole8", true, DataType.STRING),
            new PoleDodatkowe("Masa", true, DataType.NUMERIC_3)
    };

    /**
     * Slot 0 holds null and descriptors sit at 1 to 7; index 5, "Termin ważn.", is editable and
     * typed DATE.
     */
    public static final PoleDodatkowe[] POLA_DODATKOWE_POZYCJI = {
            null,
            new PoleDodatkowe("Symbol towaru u dost.", false, DataType.STRING),
            new PoleDodatkowe("PKWiU", false, DataType.STRING),
            new PoleDodatkowe("Opis towaru z kartot.", false, DataType.STRING),
            new PoleDodatkowe("Opis dostawy", true, DataType.STRING),
            new PoleDodatkowe("Termin ważn.", true, DataType.DATE),
            new PoleDodatkowe("Cena mag.", false, DataType.NUMERIC_2),
            new PoleDodatkowe("Kod dostawy", true, DataType.STRING)};

    /**
     * Immutable descriptor for one extra field: its label, whether it may be edited, and a
     * DataType code.
     */
    public static class PoleDodatkowe {

        public final String mName;
        public final boolean mEditable;
        public final int mDataType;

        public PoleDodatkowe(String pName, boolean pEditable, int pDataType) {
            mName = pName;
            mEditable = pEditable;
            mDataType = pDataType;
        }

        /**
         * Copies the name and data type from another descriptor but takes the editable flag from
         * the argument, for example to make a read-only copy; passing null throws
         * NullPointerException.
         */
        public PoleDodatkowe(PoleDodatkowe pPoleDodatkowe, boolean pEditable) {
            mName = pPoleDodatkowe.mName;
            mDataType = pPoleDodatkowe.mDataType;
            mEditable = pEditable;
        }
    }

}
