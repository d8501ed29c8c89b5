/*
 * Integer result codes where NO_ERROR is 0 and every other constant is a positive failure or
 * warning code.
 */
package pl.com.ixvovo.xmag_common.server_api;

public interface SgtErrorCode {
    int NO_ERROR = 0;
    int INCORRECT_LOGIN_PASSWD    = 1;
    int NO_SUBIEKT_CONNECTION     = 2;
    int CANNOT_CREATE_MOD_ARTICLE = 3;
    int CANNOT_CHANGE_PRICE_OF_ARTICLE = 4;
    int NO_RIGHTS_TO_CREATE_DOC = 5;
    int NO_DOCUMENT_TO_COMPLETE = 6;
    int CANNOT_CREATE_DOC_HEADER = 7;
    int NO_BLUE_EXTENSION_AVAILABLE = 8;
    int NO_SN_FOUND = 9;
    int CANNOT_SAVE_DOCUMENT = 10;
    int NO_SUCH_ORDER = 11;
    int NO_ID_IN_DOC_POSITION = 12;
    int SFERA_LICENSE_EXPIRED = 13;
    int SUBIEKT_NOT_INSTALLED = 14;
    int NO_LICENSE = 15;

    /**
     * Numbering jumps from 15 to 19 and skips 22, so the codes do not form a contiguous range.
     */
    int TOO_OLD_COMMUNICATION_PROTOCOL = 19;
    int PARTNER_SYMBOL_OCCUPIED = 20;
    int PARTNER_CREATION_OTHER_ERROR = 21;
    int WARNING_LICENSE_VALIDITY = 23;
}
