/*
 * Checks one document position in the background against serial-number and stock data, then hands
 * the findings to a listener as a Bundle. When the server API is connected it asks the server;
 * otherwise it reads the same facts through the local SQLite DAOs. onPreExecute shows a blocking
 * progress dialog, doInBackground adds a key only for each check that fails, and onPostExecute
 * closes the dialog before calling the listener. The balance check also writes the fresh stock and
 * reservation values into both the copy and the original position objects.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Stan;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskVerifyPosition extends AsyncTask<Void, Void, Bundle> {
    private Context mContext;
    MaterialDialog mProgressDialog;
    private TaskPositionVerifierListener mListener;
    private StanyDao mStanyDao;

    private PozycjaDokumentu mPozycjaKopia, mPozycjaOryginal;
    private boolean mVerifyBalance, mVerifySnExists, mVerifyPickingQtyExcess;
    private AbsDocument mDokument;

    /**
     * These keys are added to the result bundle only when a check fails, so a bundle without them
     * means no enabled check reported a problem.
     */
    public static final String EXTRA_KEY_SN_DOESNT_EXIST = "sn_doesnt_exist";
    public static final String EXTRA_KEY_BALANCE_EXCEEDED = "balance";
    public static final String EXTRA_KEY_PICKING_QTY_EXCEEDED="picking_qty_exceeded";

    private TowarDao mTowaryDaoSqlite;
    private BaseServerApi mApi;
    private SQLiteDatabase mDb;

    public TaskVerifyPosition(AbsDocument dokument, PozycjaDokumentu pozycjaKopia, PozycjaDokumentu pozycjaOryginal, Context context,
                              TaskPositionVerifierListener listener, boolean verifyBalance, boolean verifySnExists,
                              boolean verifyPickingQtyExcess, BaseServerApi api, SQLiteDatabase db, TowarDao ta, StanyDao stanyDao) {
        mContext = context;
        mListener = listener;
        mStanyDao = stanyDao;
        mTowaryDaoSqlite = ta;

        mVerifyBalance = verifyBalance;
        mVerifySnExists = verifySnExists;
        mVerifyPickingQtyExcess = verifyPickingQtyExcess;

        mDokument = dokument;
        mPozycjaKopia = pozycjaKopia;
        mPozycjaOryginal = pozycjaOryginal;

        mApi = api;
        mDb = db;
    }

    @Override
    public Bundle doInBackground(Void... voids) {
        Bundle bundle = new Bundle();
        try {
            if (mApi.isConnected()) {
                if (mVerifySnExists) {
                    String sn = mPozycjaKopia.mSerialNumber;
                    // A null result from the server lookup counts as the serial number not
                    // existing in the document's warehouse, and the missing number is returned
                    // under the key.
                    if (mApi.findSn(sn, mDokument.mMag) == null) {
                        bundle.putString(EXTRA_KEY_SN_DOESNT_EXIST, sn);
                    }
                }
                if (mVerifyBalance && !mPozycjaKopia.isSingleUseService()) {
                    List<StanyProto.Stany.Stan> list = mApi.getStanyMagazynowe(mDokument.mMag, mPozycjaKopia.mIdTowaru);
                    // Only the first returned row is used, and an empty list gives stock and
                    // reservation of 0. The chained assignment stores the same value in both the
                    // copy and the original.
                    mPozycjaOryginal.mStan = mPozycjaKopia.mStan = list.isEmpty() ? 0 : list.get(0).getStan();
                    mPozycjaOryginal.mRezerwacja = mPozycjaKopia.mRezerwacja = list.isEmpty() ? 0 : list.get(0).getRezerwacja();
                    // The available balance is stock minus reservation. For example, stock 10 and
                    // reservation 3 give 7; scanning 4 units with a conversion factor of 2 needs
                    // 8, which is more than 7, so 7 is stored under the balance key.
                    double balance = mPozycjaKopia.mStan - mPozycjaKopia.mRezerwacja;

                    if (mPozycjaKopia.getIloscSkan().multiply(mPozycjaKopia.getPrzelicznikSkan()).doubleValue() > balance) {
                        bundle.putDouble(EXTRA_KEY_BALANCE_EXCEEDED, balance);
                    }
                }
            } else {
                if (mVerifySnExists) {
                    String sn = mPozycjaKopia.mSerialNumber;

                    // Offline, the serial number is looked up in the local article table for the
                    // same warehouse, and null again means it is missing.
                    if (mTowaryDaoSqlite.findBySn(sn, mDokument.mMag, mDb) == null) {
                        bundle.putString(EXTRA_KEY_SN_DOESNT_EXIST, sn);
                    }
                }
                if (mVerifyBalance && !mPozycjaKopia.isSingleUseService()) {
                    // The offline branch takes stock and reservation from the local stock record,
                    // then runs the same balance comparison as the online branch.
                    Stan stanMagazynu = mStanyDao.getStanMagazynu(mPozycjaKopia.mIdTowaru, mDokument.mMag, mDb);

                    mPozycjaOryginal.mStan = mPozycjaKopia.mStan = stanMagazynu.mStan;
                    mPozycjaOryginal.mRezerwacja = mPozycjaKopia.mRezerwacja = stanMagazynu.mRezerwa;
                    double balance = mPozycjaKopia.mStan - mPozycjaKopia.mRezerwacja;

                    if (mPozycjaKopia.getIloscSkan().multiply(mPozycjaKopia.getPrzelicznikSkan()).doubleValue() > balance) {
                        bundle.putDouble(EXTRA_KEY_BALANCE_EXCEEDED, balance);
                    }
                }
            }

            // The picking-quantity check depends only on the position itself, so it runs after the
            // other checks whether or not the server is connected.
            if(mVerifyPickingQtyExcess && mPozycjaKopia.isPickingQtyExceeded()){
                bundle.putBoolean(EXTRA_KEY_PICKING_QTY_EXCEEDED, true);
            }

        } catch (DaoException e) {
        }

        // If a DaoException is thrown, it is swallowed and the bundle keeps only the keys set
        // before the failure, so any later checks are skipped.
        return bundle;
    }

    @Override
    public void onPreExecute() {
        // The dialog is indeterminate and not cancelable, so it stays up until onPostExecute
        // dismisses it.
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.position_verification)
                .content(R.string.please_wait
                )
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(Bundle result) {
        // The dialog is closed before the listener runs, so the listener can open its own dialogs
        // based on the result.
        mProgressDialog.dismiss();
        mListener.onPositionVerified(result);
    }


    /**
     * The listener is called on the UI thread with the bundle of failed-check keys.
     */
    public interface TaskPositionVerifierListener {
        void onPositionVerified(Bundle result);
    }
}
