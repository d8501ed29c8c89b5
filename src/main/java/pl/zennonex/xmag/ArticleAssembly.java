/*
 * Builds assembly document pairs from a PW document. Each pair holds a PW document whose row
 * prices are rebuilt from component costs, and an RW document that lists the components those rows
 * consume. For every PW row, the article's components come from SkladnikiDao.findSkladnikiRozsz.
 * Each component then passes through increaseQuantityOrAddPosition, which merges it into the RW
 * position list and returns the price used for the roll-up. assemblyPwSinglePair keeps all rows in
 * one pair. assemblyPwMultiplePairs makes one pair per source row and ties both documents to that
 * row's mPid.
 */
package pl.zennonex.xmag;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import pl.zennonex.xmag.dao.sqlite.SkladnikiDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.SkladnikExt;

public class ArticleAssembly
{
    private Context mContext;
    /**
     * Source of component lists per article id; created once per instance and reused for every
     * row.
     */
    private SkladnikiDao mSkladnikiDao;

    public ArticleAssembly(Context context)
    {
        this.mContext = context;
        mSkladnikiDao = new SkladnikiDao(context);
    }

    /**
     * All rows are processed against one shared RW list, so a component used by several rows
     * becomes a single RW position with the summed quantity.
     */
    private Pair<Dokument, Dokument> assemblyPw(Dokument pwDocument)
    {
        Dokument pwCopy = new Dokument(pwDocument);

        // RW document collecting the components used by the assembly
        Dokument rwDocument = new Dokument(-6, pwCopy.mUzytkownik, true, mContext);

        pwCopy.mNazwa = "Monta\u017c-PW";
        rwDocument.mNazwa = "Monta\u017c-RW";
        rwDocument.mKompletacja = true;

        rwDocument.mMag = pwCopy.mMag;
        rwDocument.mMagDocelowy = pwCopy.mMagDocelowy;

        rwDocument.mDataWystawienia = pwCopy.mDataWystawienia;

        for (PozycjaDokumentu pwRow : pwCopy.GetPozycje())
        {
            // The price is reset so that the loop below makes it exactly the sum of component
            // price times component ilosc. Example: components priced 2.0 with ilosc 3 and 5.0
            // with ilosc 1 give 2.0*3 + 5.0*1 = 11.0.
            pwRow.setCena(0.0);

            for (SkladnikExt SkladnikExt : mSkladnikiDao.findSkladnikiRozsz(pwRow.mIdTowaru))
            {
                // The row's scanned quantity scales the RW quantity of the component. The returned
                // price is that of the RW position the component landed in, which may be an
                // existing one.
                double skladnikCost = increaseQuantityOrAddPosition(pwRow.getIloscSkan(), rwDocument.GetPozycje(), SkladnikExt);
                pwRow.setCena(pwRow.getCena() + (skladnikCost * SkladnikExt.mSkladnik.ilosc));
            }
        }

        return new Pair<>(pwCopy, rwDocument);
    }

    /**
     * Returns a one-element list, the same shape that assemblyPwMultiplePairs returns.
     */
    public ArrayList<Pair<Dokument, Dokument>> assemblyPwSinglePair(Dokument pwDocument)
    {
        ArrayList<Pair<Dokument, Dokument>> documentPairs = new ArrayList<>();
        documentPairs.add(assemblyPw(pwDocument));

        return documentPairs;
    }

    /**
     * Numbering starts at 1, so three source rows give "Montaż-PW #1" through "Montaż-PW #3", each
     * with a matching RW name.
     */
    public ArrayList<Pair<Dokument, Dokument>> assemblyPwMultiplePairs(Dokument pwDocument)
    {
        ArrayList<Pair<Dokument, Dokument>> documentPairs = new ArrayList<>();
        int nthPw = 0;

        for (PozycjaDokumentu pwRow : pwDocument.GetPozycje())
        {
            nthPw++;
            // The price reset and roll-up are applied to pwRowCopy, and only pwRowCopy goes into
            // the new PW document; pwRow itself is not passed to setCena.
            PozycjaDokumentu pwRowCopy = new PozycjaDokumentu(pwRow);
            pwRowCopy.setCena(0.0);

            Dokument newPwDocument = new Dokument(pwDocument);
            newPwDocument.mNazwa = "Monta\u017c-PW #" + nthPw;
            // Emptied so the new PW ends up holding only pwRowCopy, which is added after the
            // component loop.
            newPwDocument.GetPozycje().clear();

            Dokument newRwDocument = new Dokument(-6, newPwDocument.mUzytkownik, true, mContext);
            newRwDocument.mNazwa = "Monta\u017c-RW #" + nthPw;
            newRwDocument.mKompletacja = true;

            newRwDocument.mMag = newPwDocument.mMag;
            newRwDocument.mMagDocelowy = newPwDocument.mMagDocelowy;

            newRwDocument.mDataWystawienia = newPwDocument.mDataWystawienia;

            for (SkladnikExt SkladnikExt : mSkladnikiDao.findSkladnikiRozsz(pwRowCopy.mIdTowaru))
            {
                double skladnikCost = increaseQuantityOrAddPosition(pwRowCopy.getIloscSkan(), newRwDocument.GetPozycje(), SkladnikExt);
                pwRowCopy.setCena(pwRowCopy.getCena() + (skladnikCost * SkladnikExt.mSkladnik.ilosc));
            }

            newPwDocument.GetPozycje().add(pwRowCopy);

            // Chained assignment: both documents of the pair get the source row's mPid as
            // mReferencePositionIdForAssembly.
            newRwDocument.mReferencePositionIdForAssembly =
                    newPwDocument.mReferencePositionIdForAssembly = pwRow.mPid;

            documentPairs.add(new Pair<Dokument, Dokument>(newPwDocument, newRwDocument));
        }

        return documentPairs;
    }

    /**
     * Linear search matching on article id against the component's idSkladnika. On a hit, the
     * position's scanned quantity grows by ilosc * quantity: ilosc 2 and quantity 3 turn 4 into
     * 10. On a miss, a new position is built from skladnikExt, its constructor-set scanned
     * quantity is multiplied by quantity, and the position is appended. Either way, mIloscSgt is
     * kept equal to the scanned quantity, and the position's price is returned.
     */
    private double increaseQuantityOrAddPosition(double quantity, ArrayList<PozycjaDokumentu> rwPositions,
                                                      SkladnikExt skladnikExt)
    {

        for (PozycjaDokumentu pozycjaDokumentu : rwPositions)
        {
            if (pozycjaDokumentu.mIdTowaru == skladnikExt.mSkladnik.idSkladnika)
            {
                pozycjaDokumentu.setIloscSkan(pozycjaDokumentu.getIloscSkan() + (skladnikExt.mSkladnik.ilosc * quantity));
                pozycjaDokumentu.mIloscSgt = pozycjaDokumentu.getIloscSkan();
                return pozycjaDokumentu.getCena();
            }
        }

        PozycjaDokumentu newPosition = new PozycjaDokumentu(skladnikExt, mContext);
        newPosition.setIloscSkan(newPosition.getIloscSkan() * quantity);
        newPosition.mIloscSgt = newPosition.getIloscSkan();
        rwPositions.add(newPosition);

        return newPosition.getCena();
    }
}
