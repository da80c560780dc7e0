/*
 * Holds one pager page per category key of a LinkedHashMap, in the map's iteration order. Each
 * category's page is the newspapers_page layout, inflated once and cached in viewsMap. It holds an
 * inner ViewPager driven by NewspaperCoverPagerAdapter, a dots TabLayout and a cube transformer.
 * Re-showing a category reattaches the cached view and refreshes its inner adapter instead of
 * inflating again. updateItems replaces the data and drops every cached view. updateListener
 * pushes a new listener into each cached inner adapter.
 */
package sfm.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfm.android.R;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Newspaper;
import sfm.android.util.CubeOutTransformer;
import sfm.android.util.Util;

/**
 * Holds multiple categories according to categories origin in newspaper data.
 * Uses views defined in newspapers_page.
 */
public class NewspaperPagerAdapter extends PagerAdapter {
    FragmentInteractionListener listener;
    /**
     * Maps each category name to its newspapers.
     */
    private Map<String, List<Newspaper>> newspapersMap;
    /**
     * Maps each category name to its inflated page. Entries are filled by instantiateItem and
     * reset by updateItems.
     */
    private Map<String, ViewGroup> viewsMap;
    /**
     * Page positions index this list to get the category key for both maps.
     */
    private List<String> categories = new ArrayList<String>();

    public NewspaperPagerAdapter(LinkedHashMap<String, List<Newspaper>> items, FragmentInteractionListener listener) {
        this.listener = listener;
        // updateItems must run here, because it creates viewsMap before any page can be
        // instantiated.
        updateItems(items);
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
        return categories.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public ViewGroup getViewAt(int position) {
        // Returns null for a category whose page has not been built yet, or whose page was dropped
        // by updateItems.
        ViewGroup view = viewsMap.get(categories.get(position));
        Util.log("MainView requested from adapter:" + ((view == null) ? "null" : view.getId()));
        return view;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        String category = categories.get(position);
        ViewGroup view = viewsMap.get(category);
        // destroyItem only detaches a view, so a cached page is reattached here. Its inner adapter
        // is notified, and because that adapter returns POSITION_NONE, its cover pages are
        // rebuilt.
        if (view != null) {
            container.addView(view);
            ViewPager subPager = view.findViewById(R.id.pager);
            if (subPager != null) {
                NewspaperCoverPagerAdapter subPagerAdapter = (NewspaperCoverPagerAdapter) subPager.getAdapter();
                if (subPagerAdapter != null)
                    subPagerAdapter.notifyDataSetChanged();
            }
            return view;
        }

        // attachToRoot is false because the view is added to the container further down, after
        // setup.
        view = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.newspapers_page, container, false);

        final ViewPager pager = view.findViewById(R.id.pager);
        TabLayout dotsIndicator = view.findViewById(R.id.tabDots);
        // The second argument true lets the dots refresh when the inner adapter's data changes.
        dotsIndicator.setupWithViewPager(pager, true);
        try {
            // If the transformer throws, the stack trace is printed and the pager carries on
            // without the cube effect.
            pager.setPageTransformer(true, new CubeOutTransformer());
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewsMap.put(category, view);
        NewspaperCoverPagerAdapter adapter = (NewspaperCoverPagerAdapter) pager.getAdapter();
        // Both branches leave the inner pager with this category's newspaper list and the current
        // listener.
        if (adapter != null && newspapersMap.get(category) != null) {
            adapter.updateItems(newspapersMap.get(category));
            adapter.notifyDataSetChanged();
        } else {
            pager.setAdapter(new NewspaperCoverPagerAdapter(newspapersMap.get(category), listener));
        }
        container.addView(view);
        return view;
    }

    public void updateItems(LinkedHashMap<String, List<Newspaper>> items) {
        // A null map becomes an empty one, so the count drops to zero.
        newspapersMap = (items == null) ? new LinkedHashMap<String, List<Newspaper>>() : items;

        // Category order follows the map's iteration, which for a LinkedHashMap is insertion
        // order.
        categories = new ArrayList<String>();
        for (Map.Entry<String, List<Newspaper>> e : newspapersMap.entrySet()) {
            categories.add(e.getKey());
        }

        // Cached pages are discarded so every category is inflated fresh against the new data.
        // This relies on POSITION_NONE so that notifyDataSetChanged makes the pager ask for the
        // pages again.
        viewsMap = new ArrayMap<String, ViewGroup>();
        notifyDataSetChanged();
    }

    public void updateListener(FragmentInteractionListener listener) {
        this.listener = listener;
        // Only categories with a cached page and adapter are updated here. Pages built later
        // receive the listener when their adapter is created in instantiateItem.
        for (String category : categories) {
            ViewGroup viewGroup = viewsMap.get(category);
            ViewPager viewPager = null;
            if (viewGroup != null) {
                viewPager = viewGroup.findViewById(R.id.pager);
            }
            if (viewPager == null || viewPager.getAdapter() == null) continue;
            ((NewspaperCoverPagerAdapter) viewPager.getAdapter()).updateListener(listener);
        }
        notifyDataSetChanged();
    }

    // POSITION_NONE makes the pager recreate its pages on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
