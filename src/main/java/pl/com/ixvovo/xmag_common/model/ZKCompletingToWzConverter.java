/*
 * Converts a header only when mIdSgt is positive and mTypDok is -8. It then sets mTypDocelowy to
 * -4 and mSkutekMagazynowy to the constructor flag and returns true; any other header is left
 * unchanged and gives false.
 */
package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;

public class ZKCompletingToWzConverter implements IDocumentConverter {

    private boolean mStockEffect;

    public ZKCompletingToWzConverter(boolean stockEffect) {
        mStockEffect = stockEffect;
    }

    @Override
    public boolean convert(AbsDocument documentHeader) {
        if(documentHeader.mIdSgt > 0 && documentHeader.mTypDok == -8) {
            documentHeader.mTypDocelowy = -4;
            documentHeader.mSkutekMagazynowy = mStockEffect;
            return true;
        }

        return false;
    }

}
