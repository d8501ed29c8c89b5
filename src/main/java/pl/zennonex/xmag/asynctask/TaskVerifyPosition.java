/*
 * Checks one document line against warehouse data on a worker thread and hands the result to a
 * listener as a Bundle. With networking enabled it queries the server over the foreground socket;
 * otherwise it reads the local SQLite tables through TowarDao and StanyDao. Either path can check
 * that the line's serial number exists in the document's warehouse and that the converted scanned
 * quantity fits the stock, and it writes the stock it finds into both the copy and the original
 * line.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.StanyDao;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.exception.DaoException;

public class TaskVerifyPosition extends AsyncTask<Void, Void, Bundle> {

    private Context mContext;

    private TaskPositionVerifierListener mListener;

    private TowarDao mTowaryDaoSqlite;
    private StanyDao mStanyDao;
    /**
     * Set only when the serial number was not found; the value is that serial number.
     */
    public static final String EXTRA_KEY_SN_DOESNT_EXIST = "sn_doesnt_exists";
    /**
     * Set only when the converted scanned quantity exceeds stock; the value is the stock as a
     * double.
     */
    public static final String EXTRA_KEY_BALANCE_EXCEEDED = "balance";

    private String mSerialNumber;

    MaterialDialog mProgressDialog;
    private DaoException mDaoException;

    private boolean mVerifyBalance;
    private boolean mVerifySnExists;
    private Dokument mDokument;
    private PozycjaDokumentu mPozycjaKopia;
    private PozycjaDokumentu mPozycjaOryginal;


    /**
     * Both lines receive the stock found; the flags choose which checks run, and with both false
     * the listener gets an empty Bundle.
     */
    public TaskVerifyPosition(Dokument dokument, PozycjaDokumentu pozycjaKopia, PozycjaDokumentu pozycjaOryginal,
                              Context context, TaskPositionVerifierListener listener,
                              boolean verifyBalance, boolean verifySnExists) {
        mContext = context;

        mListener = listener;
        mStanyDao = new StanyDao(mContext);
        mTowaryDaoSqlite = new TowarDao(mContext);

        mVerifyBalance = verifyBalance;
        mVerifySnExists = verifySnExists;

        mDokument = dokument;
        mPozycjaKopia = pozycjaKopia;
        mPozycjaOryginal = pozycjaOryginal;

    }

    @Override
    public Bundle doInBackground(Void... params) {
        // An empty Bundle means every requested check passed. A DaoException is kept in
        // mDaoException, and the Bundle is returned holding only the keys set before the failure.
        Bundle resultExtra = new Bundle();
        try {
            if (SerwerGtConnection.isNetworkingEnabled()) {
                if (mVerifySnExists) {
                    mSerialNumber = mPozycjaKopia.mSerialNumber;
                    if (SerwerGtCommands.findSn(mContext, mSerialNumber, mDokument.mMag, SocketSingleton.getForegroundSocket(mContext)) == null) {
                        resultExtra.putString(EXTRA_KEY_SN_DOESNT_EXIST, mSerialNumber);
                    }
                }

                if (mVerifyBalance) {
                    // Both lines start at zero, so if the fetch throws they hold zero rather than
                    // an older stock.
                    mPozycjaOryginal.mStan = mPozycjaKopia.mStan = 0d;
                    StanyProto.Stany.Stan[] mStanyProto =
                            SerwerGtCommands.getStanyMagazynowe(mContext, mDokument.mMag, mPozycjaKopia.mIdTowaru, SocketSingleton.getForegroundSocket(mContext));
                    // Only the first returned entry is used; with no entries the stock stays zero,
                    // so any positive scanned quantity is reported as exceeding it.
                    if (mStanyProto.length > 0) {
                        mPozycjaOryginal.mStan = mPozycjaKopia.mStan = mStanyProto[0].stan;
                    } else {
                        mPozycjaKopia.mStan = 0d;
                        mPozycjaOryginal.mStan = 0d;
                    }

                    // For example, 3 scanned units with a factor of 2 give 6; against a stock of 5
                    // the Bundle gets 5.0 under EXTRA_KEY_BALANCE_EXCEEDED.
                    double iloscSkanDokumentPrzeliczona = mPozycjaKopia.getIloscSkan() * mPozycjaKopia.getPrzelicznikSkan();
                    if (iloscSkanDokumentPrzeliczona > mPozycjaKopia.mStan) {
                        resultExtra.putDouble(EXTRA_KEY_BALANCE_EXCEEDED, mPozycjaKopia.mStan);
                    }
                }
            } else {
                if (mVerifySnExists) {
                    mSerialNumber = mPozycjaKopia.mSerialNumber;
                    if (mTowaryDaoSqlite.findBySn(mSerialNumber, mDokument.mMag) == null) {
                        resultExtra.putString(EXTRA_KEY_SN_DOESNT_EXIST, mSerialNumber);
                    }
                }

                if (mVerifyBalance) {
                    mPozycjaOryginal.mStan = mPozycjaKopia.mStan = mStanyDao.getStanMagazynu(mPozycjaKopia.mIdTowaru, mDokument.mMag);

                    double iloscSkanDokumentPrzeliczona = mPozycjaKopia.getIloscSkan() * mPozycjaKopia.getPrzelicznikSkan();
                    if (iloscSkanDokumentPrzeliczona > mPozycjaKopia.mStan) {
                        resultExtra.putDouble(EXTRA_KEY_BALANCE_EXCEEDED, mPozycjaKopia.mStan);
                    }
                }
            }
        } catch (DaoException e) {
            mDaoException = e;
        }
        return resultExtra;
    }

    @Override
    public void onPreExecute() {
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.searching_article_balance)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(Bundle extras) {
        mProgressDialog.dismiss();
        mListener.onPositionVerified(extras);
    }

    public interface TaskPositionVerifierListener {
        void onPositionVerified(Bundle extra);
    }

}
