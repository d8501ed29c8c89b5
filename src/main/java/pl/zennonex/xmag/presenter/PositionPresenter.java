/*
 * Edits one document position through a working copy. setSelection stores the document, the
 * original position and its list index, then makes a copy that the view edits through
 * getWorkingPosition. verifyObjectFields checks the copy, and applyChange (also reached through
 * save) writes a fresh copy of it back into the document's list at the stored index. The
 * constructor loads the VAT rates and article parameters once and registers itself with the view.
 * All other calls assume setSelection has already run.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;

import java.util.ArrayList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dao.sqlite.JednostkiMiaryDao;
import pl.zennonex.xmag.dao.sqlite.StawkiVatDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.interfejsy.PositionContract;

public abstract class PositionPresenter implements PositionContract.Presenter {

    private Context mContext;
    private PositionContract.View mView;

    private PozycjaDokumentu mOriginalPosition;
    private PozycjaDokumentu mPositionCopy;
    private Dokument mDocument;
    private Towar mArticle;
    private JednostkiMiaryDao mJmDao;
    private ArrayList<StawkaVat> mVatRates;
    private boolean mIsTemporaryPosition;
    private DbContract.PoleDodatkowe mExtraPositionField1 = null;

    private int mPositionIndex;

    SchematyProto.TowaryParametry mTowaryParametry;

    public PositionPresenter(PositionContract.View view, Context context) {
        mView = view;
        mContext = context;
        mJmDao = new JednostkiMiaryDao(context);
        StawkiVatDao vd = new StawkiVatDao(context);
        mVatRates = vd.getStawki();
        TowaryParametryDao tpd = new TowaryParametryDao(context);
        mTowaryParametry = tpd.getParameters();
        view.setPresenter(this);
    }

    @Override
    public boolean isTemporaryPosition() {
        return mIsTemporaryPosition;
    }

    @Override
    public void isTemporaryPosition(boolean isTemporary) {
        mIsTemporaryPosition = isTemporary;
    }

    @Override
    public DbContract.PoleDodatkowe getExtraPositionField1() {
        return mExtraPositionField1;
    }

    @Override
    public Towar getArticle() {
        return mArticle;
    }

    @Override
    public Dokument getDocument() {
        return mDocument;
    }

    @Override
    public int getPositionIndex() {
        return mPositionIndex;
    }

    @Override
    public void save() {
        applyChange();
    }

    @Override
    public void applyChange() {
        // Copies again instead of storing mPositionCopy itself, so edits made to the working copy
        // after applying do not reach the document until applyChange runs again.
        mOriginalPosition = new PozycjaDokumentu(mPositionCopy);
        mDocument.GetPozycje().set(mPositionIndex, mOriginalPosition);
    }

    @Override
    public void setSelection(Dokument doc, PozycjaDokumentu pozycja, Towar towar, int index) {
        mDocument = doc;
        mOriginalPosition = pozycja;
        mPositionIndex = index;
        mPositionCopy = new PozycjaDokumentu(pozycja);
        mArticle = towar;
        // The extra field is created only while it is still null, so a later setSelection keeps
        // the definition and the !mKompletacja flag taken from the document at the first
        // selection. If pozycjaPole1 is 0 or out of range, it stays null.
        if(mExtraPositionField1 == null && mTowaryParametry.pozycjaPole1 > 0 && mTowaryParametry.pozycjaPole1 < DbContract.POLA_DODATKOWE_POZYCJI.length) {
            mExtraPositionField1 = new DbContract.PoleDodatkowe(DbContract.POLA_DODATKOWE_POZYCJI[mTowaryParametry.pozycjaPole1],
                    !mDocument.mKompletacja);
        }
    }

    @Override
    public boolean verifyObjectFields() {
        if (mPositionCopy.mNazwa.length() == 0) {
            mView.showMessage(mContext.getString(R.string.enter_position_text));
        } else if (mDocument.mTypDok == -2 || mDocument.mTypDok == -1
                || mDocument.mTypDok == -9 || mDocument.mTypDok == -16) {
            if (mPositionCopy.mVatId == 0)
                mView.showMessage(mContext.getString(R.string.enter_tax));
            else if (mPositionCopy.getIloscSkan() == 0.0)
                mView.showMessage(mContext.getString(R.string.enter_quantity));
            else if (mPositionCopy.getCena() == 0.0)
                mView.showMessage(mContext.getString(R.string.enter_price));
            else return true;
        } else if (mPositionCopy.mIdTowaru == 0 && Utilities.isTextFieldEmptyForSubiekt(mPositionCopy.mJm))
            mView.showMessage(mContext.getString(R.string.enter_quantity_unit));
        else
            return true;
        return false;
    }

    @Override
    public PozycjaDokumentu getWorkingPosition() {
        return mPositionCopy;
    }

    @Override
    public PozycjaDokumentu getOriginalPosition() {
        return mOriginalPosition;
    }

    @Override
    public ArrayList<String> getAllUnits() {
        return mJmDao.findAll();
    }

    @Override
    public ArrayList<StawkaVat> getVatRates() {
        return mVatRates;
    }

    @Override
    public void start() {}
}
