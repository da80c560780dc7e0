/*
 * Pages through a list of articles in a ViewPager, one PAGER-style ArticleModule per page wrapped
 * in a full-size LinearLayout. The wrapper is both the page view and the key object, so
 * isViewFromObject matches by identity and destroyItem removes it; taps go to the listener with
 * the article at that page's position.
 */
package sfm.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Article;
import sfm.android.widgets.ArticleModule;

public class ArticlesSliderAdapter extends PagerAdapter {
    private List<Article> articles;
    private FragmentInteractionListener mListener;

    public ArticlesSliderAdapter(List<Article> articles, FragmentInteractionListener listener) {
        this.articles = articles;
        this.mListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        // MATCH_PARENT in both directions lets the wrapper fill the whole page.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(lparams);
        ArticleModule articleModule = new ArticleModule(context, articles.get(position), ArticleModule.ARTICLE_MODULE_TYPE.PAGER);
        ll.addView(articleModule);
        articleModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as final, so each page always reports the article at the
                // index it was built for.
                mListener.onArticleClick(articles.get(position));
            }
        });
        container.addView(ll);
        return ll;

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
