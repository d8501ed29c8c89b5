/*
 * Checks a document's positions against available stock and against picking limits, and returns a
 * result listing the positions that failed. Stock and reservation values are first filled into
 * each position, from the server when mApi is connected, otherwise from the local stock table for
 * the document's warehouse. The loop then flags positions whose picking quantity is exceeded, and
 * compares each article's total quantity across the document with stock minus reservation. The
 * result, or the DaoException that stopped it, goes to the listener on the UI thread.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dataobject.DocumentVerificationResult;
import pl.com.ixvovo.xmag_common.dataobject.PositionVerificationResult;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Stan;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

/**
 * Sprawdza dostępność towarów, pobiera dostępne ilości towarów
 */
public class TaskVerifyDocument extends AsyncTask<Void, Void, DocumentVerificationResult> {
  private boolean mIsPickingQtyExcessDisabled;
  private AbsDocument mDokument;
  private StanyDao mStanyDao;
  private TaskVerifyDocumentListener mListener;
  private BaseServerApi mApi;
  private SQLiteDatabase mDb;

  public TaskVerifyDocument(
    AbsDocument dokument,
    TaskVerifyDocumentListener listener,
    boolean isPickingQtyExcessDisabled,
    BaseServerApi api,
    SQLiteDatabase db
  ) {
    this.mIsPickingQtyExcessDisabled = isPickingQtyExcessDisabled;
    this.mListener = listener;
    this.mStanyDao = new StanyDao();
    this.mDokument = dokument;
    this.mApi = api;
    this.mDb = db;
  }

  @Override
  public DocumentVerificationResult doInBackground(Void... params) {
    DocumentVerificationResult verificationResult = new DocumentVerificationResult();
    // The name suggests a field, but this is a local list that is assigned to the result only on
    // success.
    ArrayList<PositionVerificationResult> mPositions = new ArrayList<>();

    // Picking limits are checked only for picking documents, and only when exceeding them is
    // disabled.
    boolean checkPickingQty = mDokument.mKompletacja && mIsPickingQtyExcessDisabled;

    try {
      // This must run before the loop, which reads the mStan and mRezerwacja it fills in.
      fetchStock(mDb);
      // Position numbers start at 1.
      int positionNo = 0;
      for (PozycjaDokumentu pozycja : mDokument.GetPozycje()) {
        positionNo++;
        boolean articleExists = false;
        // Only recorded results are searched, so an article is skipped only after an earlier
        // position of it produced a result. Otherwise its total is recomputed at each of its
        // positions.
        for (PositionVerificationResult position : mPositions) {
          if (position.mArticleId == pozycja.mIdTowaru) {
            articleExists = true;
            break;
          }
        }
        if (checkPickingQty && pozycja.isPickingQtyExceeded()) {
          verificationResult.mPickingQtyExceeded = true;
          mPositions.add(PositionVerificationResult.PickingQtyExceeded(
            pozycja.mIdTowaru, pozycja.mNazwa, positionNo,
            pozycja.getIloscSkan().multiply(pozycja.getPrzelicznikSkan()).doubleValue(),
            pozycja.mIloscSgt.multiply(pozycja.mPrzelicznikSgt).doubleValue()));
        }

        if (!articleExists) {
          // The total is the sum over every position of this article of scanned quantity times its
          // conversion factor. For example, 3×1 + 2×6 = 15.
          BigDecimal iloscNaDokumencie = PozycjaDokumentu.getDecimalQuantity(0.0);
          for (PozycjaDokumentu poz : mDokument.GetPozycje()) {
            if (poz.mIdTowaru == pozycja.mIdTowaru) {
              iloscNaDokumencie = iloscNaDokumencie.add(poz.getIloscSkan().multiply(poz.getPrzelicznikSkan()));
            }
          }
          // With a total of 15, a stock of 20 and a reservation of 8, the available amount is 12,
          // so the position is flagged. Positions without stock are never compared.
          if (pozycja.hasStock() && iloscNaDokumencie.doubleValue() > (pozycja.mStan - pozycja.mRezerwacja)) {
            // Single-use services never raise the stock flag.
            if (!pozycja.isSingleUseService()) {
              verificationResult.mStockExceeded = true;
              mPositions.add(PositionVerificationResult.StockExceeded(
                pozycja.mIdTowaru,
                pozycja.mNazwa,
                iloscNaDokumencie.doubleValue(),
                (pozycja.mStan - pozycja.mRezerwacja),
                pozycja.mRezerwacja));
            }
          }
        }
      }
      verificationResult.mPositions = mPositions;
    } catch (DaoException e) {
      // On failure mPositions is not assigned, and the exception is carried in the result instead
      // of being thrown.
      verificationResult.mException = e;
    }
    return verificationResult;
  }



  /**
   * Fills in mStan and mRezerwacja on the document's positions. Offline, each position reads the
   * local stock row for its article in warehouse mMag.
   */
  private void fetchStock(SQLiteDatabase db) throws DaoException {
    if (mApi.isConnected()) {
      mApi.getStanyMagazynoweDokumentu(mDokument, true, db);
    } else {
      for (PozycjaDokumentu pozycja : mDokument.GetPozycje()) {
        Stan stan = mStanyDao.getStanMagazynu(pozycja.mIdTowaru, mDokument.mMag, db);
        pozycja.mStan = stan.mStan;
        pozycja.mRezerwacja = stan.mRezerwa;
      }
    }
  }

  @Override
  public void onPostExecute(DocumentVerificationResult result) {
    // Called on the UI thread with the result in every case, including failure.
    mListener.onDocumentVerified(result);
  }

  public interface TaskVerifyDocumentListener {
    void onDocumentVerified(DocumentVerificationResult result);
  }
}
