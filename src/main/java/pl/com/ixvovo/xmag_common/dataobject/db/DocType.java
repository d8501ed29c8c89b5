/*
 * Immutable pairing of a document type number with a price identifier string.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

public class DocType {
    public final int documentType;
    public final String priceId;

    public DocType(int documentType, String priceId) {
        this.documentType = documentType;
        this.priceId = priceId;
    }
}
