/*
 * Callback contract through which implementers are handed lists of article or partner status
 * records that the server modified.
 */
package pl.com.ixvovo.xmag_common.model;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;

public interface DataModifiedListener {
    void onArticlesModifiedByServer(List<StatusTowaru> articles);
    void onPartnersModifiedByServer(List<StatusKontrahenta> partners);
}
