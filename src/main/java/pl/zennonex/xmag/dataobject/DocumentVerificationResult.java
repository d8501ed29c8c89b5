package pl.zennonex.xmag.dataobject;

import java.util.ArrayList;

import pl.zennonex.xmag.exception.DaoException;

/**
 * Collects the outcome of a document check: a list of position results that starts empty, a
 * stock-exceeded flag, and an exception that stays null until set.
 */
public class DocumentVerificationResult {
    public DaoException mException;
    public ArrayList<PositionVerificationResult> mPositions = new ArrayList<PositionVerificationResult>();
    public boolean mStockExceeded = false;
}
