/*
 * Fetches an article's pictures from the server on a background thread and keeps them for the view
 * to page through. getPictures runs the socket request off the main thread. Back on the main
 * thread it hides the progress dialog, reports any error, and then either shows a not-found
 * message or stores the array and tells the view to display it. getPictureAt and getPicturesCount
 * read that stored array.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;
import android.os.AsyncTask;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.interfejsy.ArticlePicturesContract;

public class ArticlePicturesPresenter implements ArticlePicturesContract.Presenter {

    private ArticlePicturesContract.View mView;
    private Context mContext;

    /**
     * Null until a fetch returns a non-empty array, so the accessors below depend on
     * displayPictures having been signalled first.
     */
    private TowaryProto.Towary.Towar.Obrazek[] mPictures;

    public ArticlePicturesPresenter(ArticlePicturesContract.View view, Context context) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getPictures(Towar towar) {
        new AsyncTask<Void, Void, TowaryProto.Towary.Towar.Obrazek[]>(){

            // Set in the background step and read in onPostExecute, because the UI can only be
            // touched there.
            private DaoException mDaoException;

            @Override
            protected TowaryProto.Towary.Towar.Obrazek[] doInBackground(Void... voids) {
                TowaryProto.Towary.Towar.Obrazek[] images = null;
                try {
                    images = SerwerGtCommands.getImages(mContext, towar.mIdTowaru, SocketSingleton.getForegroundSocket(mContext));
                }catch(DaoException ex){
                    mDaoException = ex;
                }
                return images;
            }

            @Override
            protected void onPostExecute(TowaryProto.Towary.Towar.Obrazek[] obrazki) {
                mView.cancelProgressDialog();

                // A failed request leaves the array null, so the not-found message below follows
                // the error dialog.
                if(mDaoException!=null) {
                    DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
                }

                if(obrazki==null || obrazki.length == 0) {
                    mView.showMessage(mContext.getString(R.string.pictures_not_found));
                }else {
                    // Replaced only when the result is non-empty; an empty result keeps whatever
                    // an earlier call stored.
                    mPictures = obrazki;
                    mView.displayPictures();
                }
            }
        }.execute();
    }

    @Override
    public byte[] getPictureAt(int index) {
        // Returns the raw picture bytes; index must lie in 0 to getPicturesCount() minus 1.
        return mPictures[index].plik;
    }

    @Override
    public int getPicturesCount() {
        return mPictures.length;
    }

    @Override
    public void start() {

    }
}
