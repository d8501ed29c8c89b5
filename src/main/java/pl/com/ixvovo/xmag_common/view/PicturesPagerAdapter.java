/*
 * Feeds a ViewPager with article pictures held by the presenter, reading the count and each
 * picture's bytes from it on demand, and builds every page as a freshly inflated layout whose
 * ImageView shows those bytes decoded into a bitmap. Because getItemPosition always answers
 * POSITION_NONE, notifyDataSetChanged discards all pages and rebuilds them through
 * instantiateItem, while destroyItem removes each view the pager drops.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.presenter.ArticlePicturesContract;

public class PicturesPagerAdapter extends PagerAdapter {
    private ArticlePicturesContract.Presenter mPresenter;
    private Context mContext;

    public PicturesPagerAdapter(Context context, ArticlePicturesContract.Presenter presenter) {
        this.mContext = context;
        this.mPresenter = presenter;
    }

    @Override
    public int getCount() {
        return mPresenter.getPicturesCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the picture string with the zero-based position appended directly, so the
        // first page ends in 0.
        return mContext.getString(R.string.picture) + position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate its items
        // when we call notifyDataSetChanged()
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflate a new layout from our resources
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_article_item,
                container, false);
        // The presenter must return decodable bytes for every position below getPicturesCount; a
        // null array would fail on image.length.
        byte[] image = mPresenter.getPictureAt(position);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(bitmap);
        // Add the newly created View to the ViewPager
        container.addView(view);
        return view; // Return the View
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the View from ViewPager
        container.removeView((View) object);
    }
}
