/*
 * Builds the home screen from three parts: a slider pager, a two-column grid of latest articles
 * and a row of authors. One static instance is shared. onCreate reads the menu item from the
 * arguments, and onCreateView then calls onRefresh(false), which fetches only once both the view
 * and the item exist. getContent chains two requests: the home page first, then the authors
 * request, which is made only after the home page succeeds. updateContent redraws after each of
 * them from the mainPageItems and authors fields.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.MainActivity;
import sfm.android.R;
import sfm.android.adapters.ArticleListRecyclerViewAdapter;
import sfm.android.adapters.ArticlesSliderAdapter;
import sfm.android.adapters.AuthorsHomeRecyclerViewAdapter;
import sfm.android.model.Author;
import sfm.android.model.MainPageArrayItem;
import sfm.android.model.SMenu;
import sfm.android.util.CubeOutTransformer;
import sfm.android.widgets.ArticleModule;

public class HomeFragment extends BaseFragment {

    /**
     * Shared by every getInstance call, so only the item passed on the first call is stored in the
     * arguments.
     */
    private static HomeFragment instance;
    List<MainPageArrayItem> mainPageItems;
    List<Author> authors;
    ViewGroup rootView;
    ViewPager sliderPager;
    View latestNewsView, liveRadioView;
    RecyclerView latestList,authorsList;
    TextView authorsTitle;

    private SMenu item;

    public HomeFragment() {
    }

    /**
     * Only the first call creates the fragment and stores its arguments; later calls reuse it and
     * only replace the title with the new item.
     */
    public static HomeFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new HomeFragment();
            Bundle args = new Bundle();
            args.putParcelable("item", item);
            instance.setArguments(args);
        }
        instance.setTitle(item);
        return instance;
    }

    public void getContent() {
        showWaitingIndicator();
        // The waiting indicator stays up across both requests and is hidden in every callback
        // branch that ends the chain.
        app.apiService.getHomePage(20)
                .enqueue(new Callback<List<MainPageArrayItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<MainPageArrayItem>> call,
                                           @NonNull Response<List<MainPageArrayItem>> response) {
                        if (!isNormalResponse(response)) {
                            // Goes through the failure path, which hides the indicator and reports
                            // the refresh, so the authors request is never made.
                            onFailure(call, null);
                            return;
                        }
                        mainPageItems = response.body();
                        // Draws the slider and grid at once; the authors section still shows
                        // whatever authors list an earlier refresh left.
                        updateContent();

                        app.apiService.getAuthors()
                        .enqueue(new Callback<List<Author>>() {
                            @Override
                            public void onResponse(@NonNull Call<List<Author>> call, @NonNull Response<List<Author>> response) {
                                if (!isNormalResponse(response)) {
                                    // Keeps the previous authors value and only hides the
                                    // indicator.
                                    hideWaitingIndicator();
                                    return;
                                }
                                authors =  response.body();
                                updateContent();
                                onContentRefreshed();
                                hideWaitingIndicator();
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<Author>> call, @NonNull Throwable t) {
                                onContentRefreshed();
                                hideWaitingIndicator();
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<MainPageArrayItem>> call, Throwable t) {
                        hideWaitingIndicator();
                        onContentRefreshed();
                    }
                });
    }

    /**
     * Throws if the host does not implement FragmentInteractionListener; onDetach clears the
     * listener again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = getArguments().getParcelable("item");
            if (item != null) {
                setTitle(item);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        latestNewsView = rootView.findViewById(R.id.latestNewsHome);
        liveRadioView = rootView.findViewById(R.id.liveRadioHome);
        // Expects context to be a MainActivity, which handles clicks on both shortcut views.
        latestNewsView.setOnClickListener((MainActivity) context);
        liveRadioView.setOnClickListener((MainActivity) context);

        sliderPager = rootView.findViewById(R.id.pager);
        ((View) sliderPager.getParent()).setVisibility(View.GONE);
        try {
            sliderPager.setPageTransformer(true, new CubeOutTransformer());

        } catch (Exception e) {
            // Rethrown unchecked so a transformer failure stops view creation instead of leaving a
            // half-built screen.
            throw new RuntimeException(e);
        }

        TabLayout tabs = rootView.findViewById(R.id.tabDots);
        // The tabs act as page dots; passing true lets them follow later adapter changes.
        tabs.setupWithViewPager(sliderPager, true);

        latestList = rootView.findViewById(R.id.list);
        GridLayoutManager lm = new GridLayoutManager(context, 2);
        lm.setAutoMeasureEnabled(true);
        latestList.setLayoutManager(lm);
        // Nested scrolling is off so the grid scrolls with its outer container; the size is not
        // fixed because it depends on the loaded articles.
        latestList.setNestedScrollingEnabled(false);
        latestList.setHasFixedSize(false);

        authorsList = rootView.findViewById(R.id.authorsList);
        authorsTitle = rootView.findViewById(R.id.authorsTitle);

        // false keeps the cache, so showing the view again may reuse the cached home page.
        onRefresh(false);

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRefresh() {
        onRefresh(true);
    }

    /**
     * Within one item a slider wins over a latest list because of the else-if; when several items
     * carry sliders, the last one's adapter stays. Expects the views from onCreateView to exist.
     */
    void updateContent() {

        if (mainPageItems != null) {
            for (MainPageArrayItem item : mainPageItems) {
                if (item.getSlider() != null  && sliderPager != null) {
                    sliderPager.removeAllViews();
                    ArticlesSliderAdapter adapter = new ArticlesSliderAdapter(item.getSlider(), listener);
                    sliderPager.setAdapter(adapter);
                    ((View) sliderPager.getParent()).setVisibility(View.VISIBLE);
                } else if (item.getLatest() != null && latestList != null) {
                    latestList.removeAllViews();
                    latestList.setAdapter(
                            new ArticleListRecyclerViewAdapter(ArticleModule.ARTICLE_MODULE_TYPE.GRID, item.getLatest(), listener));
                }
            }
        }

        // Only the title is hidden when authors is null; the list keeps any adapter it had.
        if (authors != null) {
            authorsTitle.setVisibility(View.VISIBLE);
            authorsList.setAdapter(new AuthorsHomeRecyclerViewAdapter(authors, listener));
        } else {
            authorsTitle.setVisibility(View.GONE);
        }
    }


    /**
     * true removes the "home" entry from the app cache before fetching; onRefresh() passes true,
     * while view creation passes false.
     */
    public void onRefresh(boolean disableCache) {
        if (rootView == null || item == null) {
            return;
        }

        if (disableCache) {
            app.removeIdFromCache("home");
        }

        if (sliderPager != null && latestList != null && item != null) {
            getContent();
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }


}
