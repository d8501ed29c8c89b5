/*
 * The presenter fetches pictures for an article and exposes them by count and index as raw bytes,
 * which the view shows through displayPictures.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.database.Towar;

public interface ArticlePicturesContract {
    interface View extends BaseView<Presenter>{
        void displayPictures();
    }

    interface Presenter extends BasePresenter{
        int getPicturesCount();
        void getPictures(Towar article);
        byte[] getPictureAt(int position);
    }
}
