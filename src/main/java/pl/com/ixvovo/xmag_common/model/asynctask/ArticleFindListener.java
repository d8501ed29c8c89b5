/*
 * Callback for an article lookup: gets the article or null, the barcode data, a matching extra
 * code and, when the caller has them, batches.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;

public interface ArticleFindListener {
    void onArticleFound(Towar towar, BarcodeInfo barcodeInfo, Wielokod extraCode, List<PozycjaPartia> batches);
}
