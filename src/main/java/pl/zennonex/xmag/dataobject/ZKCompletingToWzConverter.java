package pl.zennonex.xmag.dataobject;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.interfejsy.IDocumentConverter;

/**
 * For a document with a positive mIdSgt and mTypDok of -8, sets mTypDocelowy to -4 and the
 * stock-effect flag given at construction, then returns true. Any other document is left unchanged
 * and the result is false.
 */
public class ZKCompletingToWzConverter implements IDocumentConverter {

    private boolean mStockEffect;

    public ZKCompletingToWzConverter(boolean stockEffect) {
        mStockEffect = stockEffect;
    }

    @Override
    public boolean convert(Dokument document) {
        if (document.mIdSgt > 0 && document.mTypDok == -8) {
            document.mTypDocelowy = -4;
            document.mSkutekMagazynowy = mStockEffect;
            return true;
        } else
            return false;
    }
}
