package pl.com.ixvovo.xmag_common.dataobject.db;

/**
 * Klasa obsługi przechowywania wybranych parametrów przez użytkownika
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UserSelection {
    // Every constructor except UserSelection(String) and the full one sets this to "". Those two
    // store the given name as passed, so it may be null.
    private String mUserName;

    // Constructors that take no docType leave it at 0. Warehouse, customer and vendor ids stay 0
    // unless the full constructor or the setters provide them.
    private int mDocType;
    private int mWarehouse1Id;
    private int mWarehouse2Id;
    private int mCustomerId;
    private int mVendorId;

    /**
     * Konstruktor klasy
     */
    public UserSelection() {
        mUserName = "";
    }

    /**
     * Konstruktor klasy
     * @param docType typ dokumentu
     */
    public UserSelection(final int docType) {
        mDocType = docType;
        mUserName = "";
    }

    /**
     * Konstruktor klasy
     * @param userName nazwa użytkownika
     */
    public UserSelection(final String userName) {
        mUserName = userName;
    }

    /**
     * Konstruktor klasy
     * @param docType typ dokumentu
     * @param userName nazwa użytkownika
     */
    public UserSelection(final int docType, final String userName) {
        mDocType = docType;
        mUserName = userName;
    }

    /**
     * Konstruktor klasy
     * @param docType typ dokumentu
     * @param userName nazwa użytkownika
     * @param warehouse1Id ID magazynu 1
     * @param warehouse2Id ID magazynu 2
     * @param customerId ID klienta
     * @param vendorId ID dostawcy
     */
    public UserSelection(final int docType, final String userName, final int warehouse1Id, final int warehouse2Id,
                         final int customerId, final int vendorId) {
        mDocType = docType;
        mUserName = userName;
        mWarehouse1Id = warehouse1Id;
        mWarehouse2Id = warehouse2Id;
        mCustomerId = customerId;
        mVendorId = vendorId;
    }

    public int getDocumentType() {
        return mDocType;
    }
    public String getUsername() {
        return mUserName;
    }
    public int getWarehouse1Id() {
        return mWarehouse1Id;
    }
    public int getWarehouse2Id() {
        return mWarehouse2Id;
    }
    public int getVendorId() {
        return mVendorId;
    }
    public int getCustomerId() {
        return mCustomerId;
    }

    public void setWarehouse1Id(int warehouse1Id) {
        mWarehouse1Id = warehouse1Id;
    }
    public void setWarehouse2Id(int warehouse2Id) {
        mWarehouse2Id = warehouse2Id;
    }
    public void setVendorId(int vendorId) {
        mVendorId = vendorId;
    }
    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }
}
