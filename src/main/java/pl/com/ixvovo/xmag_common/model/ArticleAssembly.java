/*
 * Turns a document of assembled articles into pairs of assembly documents. The "Montaż-PW" receipt
 * is placed in the source document's target warehouse. The "Montaż-RW" document is of the
 * corrective-minus type, sits in the source warehouse and consumes the components. Each assembled
 * position looks up its components through SkladnikiDao. Each component adds its per-unit quantity
 * times the scanned quantity to a matching RW line or to a new one. The position's price becomes
 * the sum of each component's price times its per-unit quantity. Callers get either one pair for
 * the whole document or one pair per position.
 */
package pl.com.ixvovo.xmag_common.model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dao.DocumentTypesDao;
import pl.com.ixvovo.xmag_common.dao.ExtraFieldsDao;
import pl.com.ixvovo.xmag_common.dao.SkladnikiDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.SkladnikExt;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class ArticleAssembly {
    private DbSettingsProvider mDbSettingsProvider;
    private SkladnikiDao mSkladnikiDao = new SkladnikiDao();
    private Delegates.Supplier<TowaryParametry> mTpDao;
    private SQLiteDatabase mDb;
    private DocumentTypesDao mDocTypeDao;
    private final int mErpType;

    public ArticleAssembly(DbSettingsProvider dbSettingsProvider, Delegates.Supplier<TowaryParametry> tpDao, SQLiteDatabase db, int erpType) {
        mDbSettingsProvider = dbSettingsProvider;
        mTpDao = tpDao;
        mDb = db;
        mErpType = erpType;
        mDocTypeDao = new DocumentTypesDao(mDb);
    }

    /**
     * Wraps the single pair in a list, giving the same return shape as assemblyPwMultiplePairs.
     */
    public ArrayList<Pair<AbsDocument, AbsDocument>> assemblyPwSinglePair(AbsDocument doc){
        ArrayList<Pair<AbsDocument, AbsDocument>> res = new ArrayList<>();
        res.add(assemblyPw(doc));
        return res;
    }

    public ArrayList<Pair<AbsDocument, AbsDocument>> assemblyPwMultiplePairs(AbsDocument doc){
        ArrayList<Pair<AbsDocument, AbsDocument>> res = new ArrayList<>();
        // Pair numbers start at 1 because of the pre-increment, so names read "#1", "#2". Zero
        // stays reserved for the unnumbered single-pair names. A source with no positions yields
        // an empty list.
        int pairNo = 0;

        for (PozycjaDokumentu p : doc.GetPozycje()) {
            ++pairNo;
            // The price is set on this new object built from p, and this object is the one added
            // to the per-pair PW.
            PozycjaDokumentu posOriginal = new PozycjaDokumentu(p);

            AbsDocument pw = preparePwHeader(doc, pairNo);
            AbsDocument rw = prepareRwHeader(pw, pairNo, doc.mMag);
            preparePosition(rw, posOriginal);
            pw.GetPozycje().add(posOriginal);

            // Both documents of a pair carry the same pid, which links them to each other and to
            // the source position.
            pw.mReferencePositionIdForAssembly = rw.mReferencePositionIdForAssembly = p.mPid; // pid of the original assembly position found in the source PW

            res.add(new Pair<>(pw, rw));
        }

        return res;
    }

    private Pair<AbsDocument, AbsDocument> assemblyPw(AbsDocument doc) {
        AbsDocument pw = preparePwHeader(doc, 0);
        AbsDocument rw = prepareRwHeader(pw, 0, doc.mMag);

        // The PW's own positions are priced in place, and every component of every position is
        // gathered into the one RW.
        preparePositions(pw, rw);

        return new Pair<>(pw, rw);
    }

    private void preparePositions(AbsDocument pw, AbsDocument rw) {
        for (PozycjaDokumentu p : pw.GetPozycje()) {
            preparePosition(rw, p);
        }
    }

    /**
     * The price starts at zero and accumulates. For example, component A (2 per unit, price 5) and
     * component B (1 per unit, price 3) give 2×5 + 1×3 = 13.
     */
    private void preparePosition(AbsDocument rw, PozycjaDokumentu p) {
        p.setCena(BigDecimal.ZERO);
        for (SkladnikExt r : mSkladnikiDao.findSkladnikiRozsz(p.mIdTowaru, mDb)) {
            BigDecimal cena = increaseQuantityOrAddPosition(p.getIloscSkan(), rw.GetPozycje(), r);
            p.setCena(p.getCena().add(cena.multiply(r.getIlosc())));
        }
    }

    private AbsDocument preparePwHeader(AbsDocument doc, int pairNo) {
        AbsDocument pw = new AbsDocument(doc);
        pw.mMagDocelowy = 0;
        // The PW takes the source's target warehouse as its own warehouse, and its target
        // warehouse is zeroed.
        pw.mMag = doc.mMagDocelowy;
        if (pairNo == 0) {
            pw.mNazwa = "Montaż-PW";
        } else {
            pw.mNazwa = "Montaż-PW #" + pairNo;
            // Numbered pairs start with no positions, because the caller adds the single position
            // itself.
            pw.GetPozycje().clear();
        }

        return pw;
    }

    private AbsDocument prepareRwHeader(AbsDocument doc, int pairNo, int mag_src) {
        AbsDocument rw = new AbsDocument(AbsDocument.TYP_DOK_COR_MINUS, doc.mUzytkownik, mDbSettingsProvider.getDefaultDocumentName(), "", ExtraFieldsDao.getInstance().getAll(mDb));
        rw.mMag = mag_src;
        rw.mMagDocelowy = 0;
        // Names follow the PW rule: no number for pair 0, "#n" otherwise.
        rw.mNazwa = (pairNo == 0) ? "Montaż-RW" : "Montaż-RW #" + pairNo;
        rw.mKompletacja = true;
        // The issue date and category are copied from the PW header passed in, which in turn
        // copied them from the source.
        rw.mDataWystawienia = doc.mDataWystawienia;
        rw.mKategoria = doc.mKategoria;

        return rw;
    }

    /**
     * @return articles' price of this kind of article
     */
    private BigDecimal increaseQuantityOrAddPosition(BigDecimal scannedQuantity, ArrayList<PozycjaDokumentu> position_list, SkladnikExt r) {
        for (PozycjaDokumentu p : position_list) {
            // Components are merged by article id. If the same component occurs under two
            // assembled positions, it becomes one RW line whose quantity grows. For example, 2 per
            // unit × 3 scanned adds 6.
            if (p.mIdTowaru == r.getIdSkladnika()) {
                p.addIloscSkan(r.getIlosc().multiply(scannedQuantity), p.getPrzelicznikSkan());
                p.mIloscSgt = p.getIloscSkan();
                // An existing line returns the price it was given when it was created.
                return p.getCena();
            }
        }

        // A new line is priced through the settings provider, using the RW document type of this
        // ERP type.
        PozycjaDokumentu p = new PozycjaDokumentu(r, mDbSettingsProvider.getPriceForDocument(ErpConfig.getRwDocumentType(mErpType), r.mCeny, mTpDao, mDocTypeDao));
        // The new line's quantity, as built from the component, is scaled by the scanned quantity
        // of the assembled position.
        p.setIloscSkan(p.getIloscSkan().multiply(scannedQuantity), p.getPrzelicznikSkan());
        p.mIloscSgt = p.getIloscSkan();
        position_list.add(p);

        return p.getCena();
    }
}
