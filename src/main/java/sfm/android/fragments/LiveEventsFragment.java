/*
 * Shows the live events of one menu item in a vertical list. Up to five instances are cached in a
 * static list keyed by item id. getInstance moves a reused one to the end, so the oldest drops out
 * first. View creation and pull-to-refresh both go through onRefresh, updateList and getContent,
 * and each successful response replaces the list's adapter.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.R;
import sfm.android.adapters.LiveEventsRecyclerViewAdapter;
import sfm.android.model.LiveEvent;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

public class LiveEventsFragment extends BaseFragment {

    /**
     * Most recently requested instance last; destroyed instances remove themselves in onDestroy.
     */
    private static List<LiveEventsFragment> instances = new ArrayList<>();
    RecyclerView eventsList;

    List<LiveEvent> events;

    private SMenu item;

    private int previousTotal = 0;
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5;

    public LiveEventsFragment() {
    }

    /**
     * The item is set on the field directly, not through arguments; onCreate replaces it only when
     * arguments exist.
     */
    public static LiveEventsFragment getInstance(SMenu item) {
        LiveEventsFragment instance = null;
        boolean found = false;
        if (!instances.isEmpty()) {
            // entries whose item or id is null are skipped
            for (LiveEventsFragment candidate : instances) {
                try {
                    if (candidate.item.getId().equals(item.getId())) {
                        // The loop breaks right after the removal, so the for-each never goes on
                        // over the changed list.
                        instances.remove(candidate);
                        found = true;
                        instance = candidate;
                        break;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            if (!found) {
                instance = new LiveEventsFragment();
                instance.item = item;
            }
        } else {
            instance = new LiveEventsFragment();
            instance.item = item;
        }

        // A sixth entry makes the size 6, and index 0, the least recently requested, is dropped.
        instances.add(instance);

        // keep at most five cached instances
        if (instances.size() > 5) {
            instances.remove(0);
        }

        instance.setTitle(item);
        return instance;
    }

    public void getContent(String url) {
        app.apiService.getLiveEvents(url)
                .enqueue(new Callback<List<LiveEvent>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<LiveEvent>> call, @NonNull Response<List<LiveEvent>> response) {
                        // A rejected response leaves the current adapter and returns without
                        // reporting the refresh.
                        if (!isNormalResponse(response)) return;
                        events = response.body();

                        // A new adapter per response replaces the whole list instead of appending
                        // to it.
                        LiveEventsRecyclerViewAdapter adapter = new LiveEventsRecyclerViewAdapter(events, listener);
                        LiveEventsFragment.this.eventsList.setAdapter(adapter);
                        onContentRefreshed();
                        loading = false;
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<LiveEvent>> call, @NonNull Throwable t) {
                        onContentRefreshed();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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
        // The layout's root is the RecyclerView itself, so it is also the returned view.
        eventsList = (RecyclerView) inflater.inflate(R.layout.fragment_live_events, container, false);
        if (eventsList instanceof RecyclerView) {
            Context context = eventsList.getContext();

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            eventsList.setLayoutManager(layoutManager);
            onRefresh();
        }
        return eventsList;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instances != null) {
            // Keeps getInstance from handing out a destroyed fragment.
            instances.remove(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (item != null) {
            Util.makeToast("Low memory !!!");
        }

    }

    @Override
    public void onRefresh() {
        if ((eventsList != null) & (item != null)) {
            // Clears the rows before reloading; nothing loads without a view and an item.
            eventsList.removeAllViews();
            updateList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateList() {
        if ((eventsList != null) & (item != null)) {
            // An item without a URL loads nothing.
            if (item.getUrl() != null) getContent(item.getUrl());
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }
}
