package pl.zennonex.xmag.dataobject;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.interfejsy.IDocumentConverter;

/**
 * For a document with a positive mIdSgt and mTypDok of -7, sets mTypDocelowy to -3 and the
 * stock-effect flag given at construction, then returns true. Any other document is left unchanged
 * and the result is false.
 */
public class ZDCompletingToPZConverter implements IDocumentConverter {
    private boolean mStockEffect;

    public ZDCompletingToPZConverter(boolean stockEffect) {
        mStockEffect = stockEffect;
    }

    @Override
    public boolean convert(Dokument document) {
        if (document.mIdSgt > 0 && document.mTypDok == -7) {
            document.mTypDocelowy = -3;
            document.mSkutekMagazynowy = mStockEffect;
            return true;
        } else
            return false;
    }

}
