/*
 * Sums one article's quantities on one document. The constructor copies header fields from the
 * document and the article id and base unit from the product. It then walks the positions, adding
 * up scanned and target quantities for that article, and derives a picking status from the two
 * totals. Only quantity and targetQuantity are non-final, so they are the only fields that can
 * change after construction.
 */
package pl.com.ixvovo.xmag_common.dataobject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;

public class DocumentArticleSum
{
    public final Date   createDate;
    public final int    documentType;
    public final int    documentId;
    public final int    refDocumentType;
    public final int    refDocumentId;
    public final String documentName;
    public final String partnerSymbol;

    public final int    articleId;
    public final String uom;
    public BigDecimal   quantity;
    public BigDecimal   targetQuantity;

    public final boolean isPicking;
    public final int     pickingStatus;

    public DocumentArticleSum(AbsDocument document, List<PozycjaDokumentu> positions, Towar product)
    {
        createDate = document.mDataWystawienia;
        documentType = document.mTypDok;
        documentId = document.mIdSgt;
        refDocumentType = document.mTypDokumentuPowiazanego;
        refDocumentId = document.mIdDokumentuPowiazanego;
        documentName = document.mNazwa;
        partnerSymbol = document.mSymbolKontrahenta;
        articleId = product.mIdTowaru;
        uom = product.mJmPodst;
        quantity = PozycjaDokumentu.getDecimalQuantity(0.0);
        targetQuantity = PozycjaDokumentu.getDecimalQuantity(0.0);
        isPicking = document.mKompletacja;

        // Positions for other articles are skipped. Each matching position adds its scanned
        // quantity times its scan ratio, e.g. 2 scanned at ratio 6 adds 12, and its target
        // quantity times its ratio.
        for (PozycjaDokumentu position : positions)
        {
            if (position.mIdTowaru == articleId)
            {
                quantity = quantity.add(position.getIloscSkan().multiply(position.getPrzelicznikSkan()));
                targetQuantity = targetQuantity.add(position.mIloscSgt.multiply(position.mPrzelicznikSgt));
            }
        }

        if (isPicking)
        {
            // Status is 2 when scanned exceeds target, 1 when they are equal, 3 when some but not
            // all is scanned, and 0 otherwise. With no matching positions both totals are zero, so
            // a picking document gets 1, not 0.
            int comparison = quantity.compareTo(targetQuantity);
            if (comparison > 0)
                pickingStatus = 2;
            else if (comparison == 0)
                pickingStatus = 1;
            else if (quantity.compareTo(BigDecimal.ZERO) > 0)
                pickingStatus = 3;
            else
                pickingStatus = 0;
        }
        else
        {
            pickingStatus = 0;
        }

    }
}
