/*
 * Feeds a swipeable pager with one page per picture held by the presenter. Each page inflates a
 * layout, decodes the presenter's image bytes into a bitmap and shows it. The presenter supplies
 * both the page count and the bytes, so the adapter keeps no picture state of its own. Returning
 * POSITION_NONE makes the pager rebuild every page when its data set is refreshed.
 */
package pl.zennonex.xmag.pageradapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.interfejsy.ArticlePicturesContract;

public class PicturesPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArticlePicturesContract.Presenter mPresenter;

    public PicturesPagerAdapter(Context context, ArticlePicturesContract.Presenter presenter)
    {
        mContext=context;
        mPresenter=presenter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater=LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.page_article_item, container, false);

        byte[] data=mPresenter.getPictureAt(position);

        // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
        // empty.
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

        ImageView iv=(ImageView)layout.findViewById(R.id.imageView);
        iv.setImageBitmap(bm);

        // The adapter itself must attach the page. The returned view is the key that
        // isViewFromObject matches against.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPresenter.getPicturesCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the localized word plus the zero-based position, so the first page ends in
        // "0".
        return mContext.getString(R.string.picture)+position;
    }

    @Override
    public int getItemPosition(Object object) {
        // wymusza ponowne utworzenie wszystkich stron przy odświeżeniu
        return POSITION_NONE;
    }
}
