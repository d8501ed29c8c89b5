/*
 * Collects the outcome of checking a document: an optional DaoException, one
 * PositionVerificationResult per flagged position, and two document-level flags that start false.
 */
package pl.com.ixvovo.xmag_common.dataobject;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.model.DaoException;

public class DocumentVerificationResult
{
    public DaoException                    mException;
    public ArrayList<PositionVerificationResult> mPositions       = new ArrayList<>();

    /**Stock quantity exceeded*/
    public boolean          mStockExceeded   = false;
    /**Picking quantity exceeded limit*/
    public boolean          mPickingQtyExceeded = false;
}
