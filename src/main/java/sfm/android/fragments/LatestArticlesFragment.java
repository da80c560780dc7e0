/*
 * Shows two tabs of articles in a pager: the given menu item's list and a derived list whose URL
 * has "latest" replaced with "popular". onCreate seeds items and articlesMap with a null entry per
 * tab. getContent sends one request per tab, and each callback fills that tab's entry, with an
 * empty list on failure. updateContent builds the pager only once no entry is null.
 * disableAnalytics also acts as the forced-refresh flag: onRefresh(true) clears the cache and
 * refetches, and a programmatic restore of the previous page is kept out of the analytics log.
 */
package sfm.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.R;
import sfm.android.adapters.LatestArticlesPagerAdapter;
import sfm.android.model.Article;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

public class LatestArticlesFragment extends BaseFragment {

    private static LatestArticlesFragment instance;
    ViewGroup rootView;

    /**
     * Insertion order fixes the tab order: the menu item first, the popular list second.
     */
    private LinkedHashMap<SMenu, List<Article>> articlesMap = new LinkedHashMap<>();
    private boolean disableAnalytics = false;
    /**
     * Page index saved by onRefresh so updateContent can return to it after the adapter is reset.
     */
    private int pagerLastPageNumber;

    TabLayout tabLayout;
    ViewPager pager;

    private List<SMenu> items = new ArrayList<>();

    private LatestArticlesPagerAdapter adapter;
    private Article article;

    public LatestArticlesFragment() {

    }

    /**
     * Arguments are stored only when the single instance is first created; later items are ignored
     * here.
     */
    public static LatestArticlesFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new LatestArticlesFragment();
            Bundle args = new Bundle();
            args.putParcelable("item", item);
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * Clears each tab's id, including "popular".
     */
    private void removeFromCache() {
        for (SMenu item : items) {
            if (item != null) {
                app.removeIdFromCache(item.getId());
            }
        }
    }

    /**
     * True when no entry is still null; an empty map also returns true because the loop never
     * runs. With one of the two callbacks back, the other entry is null, so it returns false.
     */
    boolean hasAllArticles() {
        if (articlesMap == null) return false;
        for (Map.Entry<SMenu, List<Article>> entry : articlesMap.entrySet()) {
            if (entry.getValue() == null) return false;
        }
        return true;
    }

    public void getContent() {
        Util.log("------------------- getContent() --------------------");
        String url;
        // A menu with neither a URL nor an articles value is skipped, and its entry stays null, so
        // hasAllArticles stays false.
        for (int i = 0; i < items.size(); i++) {
            final SMenu menu = items.get(i);
            if (menu.getUrl() != null) {
                url = menu.getUrl();
            } else {
                url = menu.getArticles();
            }

            if (url != null) {
                Util.log("-------------  going for  " + url);
                // Final copy for the callback, since url is reassigned on each pass of the loop.
                final String requestedUrl = url;
                app.apiService.getArticleList(url)
                        .enqueue(new Callback<List<Article>>() {
                            @Override
                            public void onResponse(@NonNull Call<List<Article>> call,
                                                   @NonNull Response<List<Article>> response) {
                                if (!isNormalResponse(response)) {
                                    // A rejected response is stored as an empty list too, so the
                                    // tab still completes.
                                    onFailure(call, null);
                                    return;
                                }
                                Util.log("-------------  back from  " + requestedUrl);
                                articlesMap.put(menu, response.body());
                                // Runs after each callback but returns early until both tabs have
                                // a value; onContentRefreshed is called once per tab.
                                updateContent();
                                onContentRefreshed();
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<Article>> call, @NonNull Throwable t) {
                                // An empty list rather than null lets the pager be built with the
                                // other tab's articles.
                                articlesMap.put(menu, new ArrayList<>());
                                Util.log("Error fetching " + menu.getUrl());
                                updateContent();
                                onContentRefreshed();
                            }
                        });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            SMenu item = getArguments().getParcelable("item");
            // Fresh collections on every onCreate drop entries left by an earlier view.
            items = new ArrayList<>();
            articlesMap = new LinkedHashMap<>();
            if (item != null) {
                setTitle(item);
                SMenu popularItem = new SMenu();
                // Expects the item to have a URL; every occurrence is replaced, so "/latest/x"
                // becomes "/popular/x".
                popularItem.setUrl(item.getUrl().replace("latest", "popular"));
                popularItem.setId("popular");
                popularItem.setName("Δημοφιλέστερες");
                items.add(item);
                items.add(popularItem);
                // Null values mark both tabs as not yet loaded.
                articlesMap.put(item, null);
                articlesMap.put(popularItem, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_latest_articles, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        pager = rootView.findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (app != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if (tab != null) {
                        if (!disableAnalytics) {
                            app.analyticsLogEvent("In-page controls",
                                    getTitle().getName() + ": Επιλογή Tab",
                                    (String) tabLayout.getTabAt(position).getText());
                        }
                    }
                }
                if (disableAnalytics) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disableAnalytics = false;
                        }
                    }, 300);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        onRefresh(false);

        return rootView;
    }


    /**
     * Entries are not reset to null on a forced refresh, so the first callback already rebuilds
     * the pager with one new list and the other tab's old one.
     */
    public void onRefresh(boolean disableAnalytics) {

        if (rootView == null) {
            return;
        }

        this.disableAnalytics = disableAnalytics;

        // Read before any rebuild, since setting a new adapter sends the pager back to page 0.
        pagerLastPageNumber = pager.getCurrentItem();

        // An unforced refresh with all lists present redraws from memory without a request.
        if (hasAllArticles() && !disableAnalytics) {
            updateContent();
            return;
        }

        if (disableAnalytics) {
            removeFromCache();
        }

        getContent();
    }

    /**
     * The adapter is reused and updated in place after the first build.
     */
    void updateContent() {

        if (!hasAllArticles()) return;

        if (adapter == null) {
            adapter = new LatestArticlesPagerAdapter(articlesMap, listener);
        } else {
            adapter.updateItems(articlesMap);
            adapter.updateListener(listener);
        }
        pager.setAdapter(adapter);
        if (pagerLastPageNumber != 0) {
            // Posted so the page change runs after the pager takes the new adapter;
            // disableAnalytics is set first so onPageSelected does not log it.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    disableAnalytics = true;
                    pager.setCurrentItem(pagerLastPageNumber, false);
                }
            });
        }
        // Builds the tabs from the adapter's pages, so it must follow setAdapter.
        tabLayout.setupWithViewPager(pager);
        if (app != null && !disableAnalytics) {
            app.analyticsLogEvent("In-page controls",
                    getTitle().getName() + ": Επιλογή Tab",
                    (String) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText());
        }
    }

    @Override
    public void onRefresh() {
        onRefresh(true);
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }



}
