/*
 * Records one failed position check. The two static factories are the only way to construct it,
 * and each sets exactly one of the two flags.
 */
package pl.com.ixvovo.xmag_common.dataobject;

public class PositionVerificationResult
{
    public int     mArticleId;
    public String  mArticleName;
    public double  mScannedQty; /*After conversion*/
    public double  mLimitQty; /*If stockExceeded is set then limitQty indicates max qty in stock otherwise it
     indicates max qty in document*/
    public int     mPositionNumber; /*Zero indicates article qty in stock exceeded*/
    public boolean mStockExceeded;
    public boolean mPickingQtyExceeded;
    public double mReservation;

    /**
     * In the stock case the position number is forced to 0, which marks the result as a stock
     * overrun. mLimitQty holds the stock maximum and the reservation is kept.
     */
    public static PositionVerificationResult StockExceeded(int articleId, String articleName, double scannedQuantity, double maxQuantity, double reservation)
    {
        return new PositionVerificationResult(articleId, articleName, scannedQuantity, maxQuantity, 0, true, false, reservation);
    }

    /**
     * In the picking case the real position number is kept, mLimitQty is the document maximum, and
     * the reservation is always 0.0.
     */
    public static PositionVerificationResult PickingQtyExceeded(int articleId, String articleName, int positionNumber, double scannedQuantity, double maxQuantity)
    {
        return new PositionVerificationResult(articleId, articleName, scannedQuantity, maxQuantity, positionNumber, false, true, 0.0);
    }

    private PositionVerificationResult(int articleId, String articleName, double scannedQuantity, double maxQuantity, int positionNumber,
            boolean stockExceeded, boolean pickingQtyExceeded, double reservation)
    {
        mArticleId = articleId;
        mArticleName = articleName;
        mScannedQty = scannedQuantity;
        mLimitQty = maxQuantity;
        mPositionNumber = positionNumber;
        mStockExceeded = stockExceeded;
        mPickingQtyExceeded = pickingQtyExceeded;
        mReservation = reservation;
    }
}
