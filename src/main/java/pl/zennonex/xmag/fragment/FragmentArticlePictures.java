/*
 * Shows an article's pictures in a swipeable pager with a "current of total" caption. The
 * presenter supplies the picture count and, through PicturesPagerAdapter, the pictures themselves,
 * so setPresenter must run before the view is created.
 */
package pl.zennonex.xmag.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.interfejsy.ArticlePicturesContract;
import pl.zennonex.xmag.pageradapter.PicturesPagerAdapter;

public class FragmentArticlePictures extends BaseFragment implements ArticlePicturesContract.View {

    private ArticlePicturesContract.Presenter mPresenter;
    private TextView mTvPictureNumber;

    public static FragmentArticlePictures newInstance() {
        return new FragmentArticlePictures();
    }

    @Override
    public void setPresenter(ArticlePicturesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article_pictures, container, false);

        mTvPictureNumber = v.findViewById(R.id.picture_number);
        // The caption starts at picture 1 because the pager opens on page 0.
        mTvPictureNumber.setText(getString(R.string.picture_number, 1, mPresenter.getPicturesCount()));

        ViewPager mViewPager = v.findViewById(R.id.pager);
        mViewPager.setAdapter(new PicturesPagerAdapter(getActivity(), mPresenter));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Pages are zero-based, so position 2 of 5 pictures is shown as 3 of 5. The total is
            // read again from the presenter on every page change.
            @Override public void onPageSelected(int position) {
                mTvPictureNumber.setText(getString(R.string.picture_number, position + 1, mPresenter.getPicturesCount()));
            }
        });

        return v;
    }

    @Override
    public void displayPictures() {

    }
}
