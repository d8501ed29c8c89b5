/*
 * Three integer contractor kinds coded 0, 1 and 2.
 */
package pl.com.ixvovo.xmag_common.server_api;

public interface TypKontrahenta {
    int UNIWERSALNY = 0;
    int DOSTAWCA = 1;
    int ODBIORCA = 2;
}
