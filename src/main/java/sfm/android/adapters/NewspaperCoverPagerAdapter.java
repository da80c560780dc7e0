/*
 * Shows one category's newspapers as ViewPager pages, each a white LinearLayout wrapping a
 * full-size ImageView with the cover. A cover bitmap cached on the Newspaper is used directly.
 * Otherwise it is downloaded through MyApp.loadUrlBitmap, stored on the model and set on the UI
 * thread, which needs the container's context to be an Activity. Taps pass the newspaper and its
 * image view to the FragmentInteractionListener. Because getItemPosition returns POSITION_NONE,
 * each notifyDataSetChanged from updateItems or updateListener rebuilds every page.
 */
package sfm.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import sfm.android.MyApp;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Newspaper;

/**
 * Adapter backing the newspaper covers, for each category individually.
 * Uses MyApp and Newspaper model.
 */
public class NewspaperCoverPagerAdapter extends PagerAdapter {
    private List<Newspaper> newspapers;
    private FragmentInteractionListener listener;

    public interface OnPagerClickListener {
        void onPageClick(View v, int position);
    }

    public NewspaperCoverPagerAdapter(List<Newspaper> items, FragmentInteractionListener listener) {
        this.newspapers = items;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This removes the LinearLayout that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return newspapers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Context context = container.getContext();
        // The same MATCH_PARENT params object serves both the page and its image.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout innerView = new LinearLayout(context);
        innerView.setLayoutParams(layoutParams);

        innerView.setBackgroundColor(Color.WHITE);

        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        innerView.addView(imageView);

        final Newspaper newspaper = newspapers.get(position);
        Bitmap nBitmap = newspaper.getBitmap();
        if (nBitmap != null) {
            imageView.setImageBitmap(nBitmap);
        } else {
            // The image is cleared so the page is blank while the download runs.
            imageView.setImageDrawable(null);
            MyApp.loadUrlBitmap(newspaper.getImg(), new MyApp.OnLoadListener() {
                @Override
                public void onLoad(Object result) {
                    final Bitmap bitmap = (Bitmap) result;
                    // Caching the bitmap on the model lets later pages for the same newspaper skip
                    // the download.
                    newspaper.setBitmap(bitmap);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
                @Override
                public void onFailure() {

                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field and the list are read at tap time, so a listener swapped in
                // through updateListener takes effect on pages that already exist.
                listener.onNewspaperClick(newspapers.get(position), imageView);
            }
        });
        container.addView(innerView);
        return innerView;
    }

    public void updateItems(List<Newspaper> items) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        newspapers = (items == null) ? new ArrayList<Newspaper>() : items;
        notifyDataSetChanged();
    }

    public void updateListener(FragmentInteractionListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // POSITION_NONE makes the pager recreate its pages on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
