/*
 * Callback that receives a found article, its barcode info, and whether an extra code matched.
 */
package pl.zennonex.xmag.asynctask;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.dataobject.database.Towar;

public interface ArticleFindListener {
    void onArticleFound(Towar foundArticle, BarcodeInfo barcodeInfo, boolean foundByExtraCode);
}
