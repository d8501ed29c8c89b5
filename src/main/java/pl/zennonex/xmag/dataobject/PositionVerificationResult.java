package pl.zennonex.xmag.dataobject;

/**
 * Holds one article's id and name together with the scanned quantity and the stock quantity, all
 * set through the constructor but left public and mutable.
 */
public class PositionVerificationResult {
    public int mArticleId;
    public String mArticleName;
    public double mScannedQty;
    public double mStockQty;

    public PositionVerificationResult(int articleId, String articleName, double scannedQty, double stockQty) {
        this.mArticleId = articleId;
        this.mArticleName = articleName;
        this.mScannedQty = scannedQty;
        this.mStockQty = stockQty;
    }
}
