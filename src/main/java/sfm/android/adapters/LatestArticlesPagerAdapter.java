/*
 * Builds one ViewPager page per category from an ordered map of category to articles, each page
 * being a RecyclerView with a LIST-style ArticleListRecyclerViewAdapter. Pages are cached in
 * viewsMap by category: destroyItem only detaches them, and instantiateItem re-adds the cached
 * view after pushing the current articles into it. updateItems rebuilds the category order from
 * the map, and updateListener passes a new listener down to every cached page adapter.
 */
package sfm.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Article;
import sfm.android.model.SMenu;
import sfm.android.util.Util;
import sfm.android.widgets.ArticleModule;

public class LatestArticlesPagerAdapter extends PagerAdapter {

    private Map<SMenu, List<Article>> articlesMap;
    /**
     * Page order, copied from the map's key order; getCount and every position lookup depend on
     * it.
     */
    private List<SMenu> categories;
    /**
     * Keeps each category's RecyclerView after its page is destroyed; entries are never removed,
     * even when updateItems drops a category.
     */
    private Map<SMenu, ViewGroup> viewsMap = new ArrayMap<>();
    FragmentInteractionListener listener;

    public LatestArticlesPagerAdapter(LinkedHashMap<SMenu, List<Article>> articlesMap, FragmentInteractionListener listener) {
        this.listener = listener;
        updateItems(articlesMap);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles are shown with accents removed by Util.deAccent.
        return Util.deAccent(categories.get(position).getName());
    }

    /**
     * Returns null for a category whose page has not been instantiated yet.
     */
    public ViewGroup getViewAt(int position) {
        ViewGroup mainView = viewsMap.get(categories.get(position));
        Util.log("MainView requested from adapter:" + (mainView == null ? "null" : mainView.getId()));
        return mainView;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        SMenu category = categories.get(position);
        RecyclerView recyclerView = (RecyclerView) viewsMap.get(category);
        // A cached page is reused: its adapter gets the category's current articles before the
        // view is attached again.
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null)
                ((ArticleListRecyclerViewAdapter) recyclerView.getAdapter()).updateItems(articlesMap.get(category));
            container.addView(recyclerView);
            return recyclerView;
        }

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        viewsMap.put(category, recyclerView);
        ArticleListRecyclerViewAdapter adapter = (ArticleListRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.updateItems(articlesMap.get(category));
            adapter.notifyDataSetChanged();
        } else {
            // The new adapter takes the category's list, which becomes an empty list if null, and
            // the current listener.
            recyclerView.setAdapter(new ArticleListRecyclerViewAdapter(ArticleModule.ARTICLE_MODULE_TYPE.LIST, articlesMap.get(category), listener));
        }
        container.addView(recyclerView);
        return recyclerView;

    }

    /**
     * A null map becomes empty, giving zero pages; otherwise a LinkedHashMap with keys A, B and C
     * yields pages 0, 1 and 2 in that order.
     */
    public void updateItems(LinkedHashMap<SMenu, List<Article>> articles) {
        if (articles == null) {
            articles = new LinkedHashMap<>();
        }
        this.articlesMap = articles;
        categories = new ArrayList<>();
        Iterator<Map.Entry<SMenu, List<Article>>> iterator = articles.entrySet().iterator();
        for (; iterator.hasNext(); ) {
            categories.add(iterator.next().getKey());
        }
        notifyDataSetChanged();
    }

    public void updateListener(FragmentInteractionListener listener) {
        this.listener = listener;
        for (SMenu category : categories) {
            // Categories without a cached page are skipped; they pick up the listener field when
            // instantiateItem builds them.
            if (viewsMap.get(category) == null) {
                continue;
            }
            ((ArticleListRecyclerViewAdapter) (((RecyclerView) viewsMap.get(category)).getAdapter())).updateListener(listener);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the RecyclerView itself, so an identity comparison is enough.
        return view == o;
    }
}
