/*
 * Checks whether a document's positions ask for more of any article than is in stock. The first
 * pass fills each position's mStan: a position reuses the stock of an earlier position with the
 * same article; otherwise the stock is read from the server for the document's warehouse when
 * networking is enabled, or from the local stock table when it is not. The second pass sums each
 * article's scanned quantity times its conversion factor across all positions and records every
 * article whose sum exceeds its stock. The result, or a DaoException, goes to the listener in
 * onPostExecute.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dao.sqlite.StanyDao;
import pl.zennonex.xmag.dataobject.DocumentVerificationResult;
import pl.zennonex.xmag.dataobject.PositionVerificationResult;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.exception.DaoException;

public class TaskVerifyDocument extends AsyncTask<Void, Void, DocumentVerificationResult> {
    MaterialDialog mProgressDialog;
    private Context mContext;
    private TaskVerifyDocumentListener mListener;
    private StanyDao mStanyDao;
    /**
     * The task overwrites mStan on this document's positions in place.
     */
    private Dokument mDokument;

    public TaskVerifyDocument(Dokument dokument, Context context, TaskVerifyDocumentListener listener) {
        mContext = context;
        mListener = listener;
        mStanyDao = new StanyDao(mContext);
        mDokument = dokument;
    }

    @Override
    public DocumentVerificationResult doInBackground(Void... nothing) {
        DocumentVerificationResult verificationResult = new DocumentVerificationResult();

        ArrayList<PositionVerificationResult> positions = new ArrayList<>();
        try
        {
            // i is the index of the outer position and j the index of the inner one. The check j <
            // i limits matches to earlier positions. For positions A, B, A, the third (i=2) copies
            // the stock of the first (j=0) without a second lookup.
            int i = 0;
            int j;
            boolean found;
            StanyProto.Stany.Stan[] stany;
            for (PozycjaDokumentu poz1 : mDokument.GetPozycje()) {
                found = false;
                j = 0;
                // reuse the stock of an earlier position with the same article
                for (PozycjaDokumentu poz2 : mDokument.GetPozycje()) {
                    if (j < i && poz1.mIdTowaru == poz2.mIdTowaru) {
                        poz1.mStan = poz2.mStan;
                        found = true;
                        break;
                    }
                    j++;
                }

                if (!found) {

                    if (SerwerGtConnection.isNetworkingEnabled())
                    {
                        stany = SerwerGtCommands.getStanyMagazynowe(mContext, mDokument.mMag, poz1.mIdTowaru,
                                                                       SocketSingleton.getForegroundSocket(mContext));
                        // Only the first entry returned is used. An empty answer counts as stock
                        // 0.
                        if (stany.length > 0)
                            poz1.mStan = stany[0].stan;
                        else
                            poz1.mStan = 0;
                    }
                    else
                    {
                        poz1.mStan = mStanyDao.getStanMagazynu(poz1.mIdTowaru, mDokument.mMag);
                    }
                }
                i++;
            }

            // Only articles that exceed their stock enter positions. An article within stock is
            // summed again at each of its positions, but it can never be added twice, because all
            // its positions carry the same copied stock.
            for (PozycjaDokumentu poz1 : mDokument.GetPozycje()) {
                found = false;
                for (PositionVerificationResult pos : positions)
                {
                    if (pos.mArticleId == poz1.mIdTowaru)
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    // Example: two positions of one article, with quantity 3 × factor 1 and
                    // quantity 2 × factor 5, give a sum of 13. Against a stock of 12, this adds
                    // one entry holding 13 and 12.
                    double sum = 0;
                    for (PozycjaDokumentu poz2 : mDokument.GetPozycje())
                    {
                        if (poz2.mIdTowaru == poz1.mIdTowaru)
                            sum += (poz2.getIloscSkan() * poz2.getPrzelicznikSkan());
                    }
                    // A position whose stock equals -Double.MIN_VALUE is never reported, whatever
                    // the sum.
                    if (sum > poz1.mStan && poz1.mStan != -Double.MIN_VALUE)
                    {
                        verificationResult.mStockExceeded = true;
                        positions.add(new PositionVerificationResult(poz1.mIdTowaru, poz1.mNazwa, sum, poz1.mStan));
                    }
                }
            }

            // Assigned only when no DaoException was thrown. On failure the result carries the
            // exception instead.
            verificationResult.mPositions = positions;
        }
        catch (DaoException ex)
        {
            verificationResult.mException = ex;
        }


        return verificationResult;
    }

    @Override
    public void onPostExecute(DocumentVerificationResult result) {
        // The listener is called in both cases and must check mException itself.
        mListener.onDocumentVerified(result);
    }

    public interface TaskVerifyDocumentListener {
        void onDocumentVerified(DocumentVerificationResult result);
    }
}
