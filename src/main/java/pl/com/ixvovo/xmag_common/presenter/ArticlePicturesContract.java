/*
 * Defines the contract for an article's picture gallery. The view refreshes the list and moves the
 * pager to the first or last item. The presenter keeps the pictures, tells newly added ones from
 * downloaded ones by their position, uploads the new ones, and supplies the pager adapter.
 */
package pl.com.ixvovo.xmag_common.presenter;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;

public interface ArticlePicturesContract {

    interface View extends BaseView<Presenter> {

        void refreshList();

        void navigateToLastItem();

        void navigateToFirstItem();
    }

    interface Presenter extends BasePresenter {

        void addPicture(InputStream inputStream);

        int getPicturesCount();

        int getNewPicturesCount();

        void uploadPictures();

        File createImageFile() throws IOException;

        byte[] getPictureAt(int position);

        boolean removePictureFromList(int position);

        boolean isNewPicture(int position);

        PagerAdapter getAdapter();

        void getAndDisplayPictures(Towar towar);
    }
}
