/*
 * Shows league standings as tabs, one page per StandingsCategory fetched from the URL of the bound
 * menu item. getInstance hands out one shared instance. categories caches the last response, so
 * later onRefresh calls redraw without a network call. onAttach requires the host to implement
 * FragmentInteractionListener, and onDetach clears it.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.R;
import sfm.android.adapters.StandingsPagerAdapter;
import sfm.android.model.Article;
import sfm.android.model.SMenu;
import sfm.android.model.StandingsCategory;

public class StandingsFragment extends BaseFragment {

    ViewGroup rootView;
    TabLayout tabLayout;
    ViewPager viewPager;
    private StandingsPagerAdapter adapter;
    private SMenu item;
    private Article article;
    private List<StandingsCategory> categories;
    private static StandingsFragment instance;


    /**
     * Creates the fragment on first use and rebinds the item; categories is not reset here, so a
     * list already loaded is reused by onRefresh.
     */
    public static StandingsFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new StandingsFragment();
        }

        instance.item = item;
        instance.setTitle(item);
        return instance;
    }

    public void getContent(String url) {
        app.apiService.getStandings(url).enqueue(new Callback<List<StandingsCategory>>() {
            @Override
            public void onFailure(Call<List<StandingsCategory>> call, Throwable t) {
                onContentRefreshed();
            }

            @Override
            public void onResponse(Call<List<StandingsCategory>> call, Response<List<StandingsCategory>> response) {
                if(!isNormalResponse(response))
                    return;

				// A failure or abnormal response leaves categories null, so the next onRefresh
				// tries the fetch again.
				categories = response.body();
				updateContent();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activities containing this fragment must implement its callbacks.
        if (!(context instanceof FragmentInteractionListener)) {
            // The host must implement the listener, so attaching to any other context fails at
            // once.
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        } else {
            listener = (FragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = getArguments().getParcelable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_standings, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);
        onRefresh();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



    @Override
    public void onRefresh() {

        // Called again from onCreateView once the views exist.
        if (rootView == null) {
            return;
        }

        // After the first successful load, refreshes only redraw from the cached categories.
        if (categories != null) {
            updateContent();
        } else {
            if(item!=null && item.getUrl()!=null) {
                getContent(item.getUrl());
            }
        }
    }


    void updateContent() {
        viewPager.removeAllViews();
        // Built once from the categories of that moment; later calls attach the same adapter
        // again.
        if (adapter == null) {
            // The listener is the context if it implements the interface, otherwise null.
            adapter = new StandingsPagerAdapter(categories, (FragmentInteractionListener) (context instanceof FragmentInteractionListener ? context : null));
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

}
