/*
 * Shows a paged two-column grid of web TV items for one menu entry, fetching pages through the API
 * service and appending them as the user scrolls. onCreateView builds the grid once and calls
 * onRefresh, which resets the page counters and calls updateList; updateList calls getContent for
 * currentPage, whose enqueued callback stores or appends the items and hands them to the adapter
 * through updateContent. The scroll listener and the callback share the loading flag, currentPage,
 * previousTotal and loadedPage. A single static instance is shared by every getInstance caller.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.adapters.WebTvRecyclerViewAdapter;
import sfm.android.model.SMenu;
import sfm.android.model.WebTvItem;
import sfm.android.util.Util;

public class WebTvFragment extends BaseFragment {
    private static WebTvFragment instance;
    RecyclerView recyclerView;
    List<WebTvItem> items;
    /**
     * Snapshot of the grid taken on each scroll event and read by the load trigger.
     */
    int firstVisibleItem;
    int childCount;
    int totalItemCount;
    private SMenu item;
    /**
     * Item count recorded when the last load was triggered; loading clears once the count grows
     * past it.
     */
    private int previousTotal = 0;
    /**
     * Starts true so no further page is requested before the first result arrives.
     */
    private boolean loading = true;
    /**
     * How close, in items, the first visible position may come to the end of the loaded list
     * before the next page is requested.
     */
    private int visibleThreshold = 5;
    int currentPage = 1;
    /**
     * Highest page whose result has been stored; getContent skips the network for any page not
     * above it.
     */
    int loadedPage = 0;


    /**
     * Creates the fragment on the first call and returns the same object afterwards; a later call
     * with another entry only replaces item and the title, while the grid and stored items stay
     * until onRefresh runs.
     */
    public static WebTvFragment getInstance(SMenu item) {
        if (instance == null) instance = new WebTvFragment();
        instance.item = item;
        instance.setTitle(item);
        return instance;
    }

    /**
     * Page 0 is never above loadedPage, which holds 0 or a stored page number, so this call only
     * redraws the current items and makes no request.
     */
    public void getContent(String url) {
        getContent(url, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must supply the listener that updateContent hands to the adapter, so
        // any other host fails at attach time.
        if (!(context instanceof FragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement FragmentInteractionListener");
        } else {
            listener = (FragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A parceled entry under the key "item" replaces one set by getInstance.
            item = getArguments().getParcelable("item");
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // When the fragment returns, the existing grid and adapter are reused and no request is
        // made; only a refresh reloads.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
            return recyclerView;
        }
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_webtv, container, false);
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 fills both columns of the two-column grid and every other item
                    // takes one, so each row after the first holds two items.
                    return position == 0 ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // Adds the scroll listener to RecyclerView
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);

                    childCount = WebTvFragment.this.recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Waits until the adapter reports more items than at the last trigger, meaning
                    // the page has arrived, before another load is allowed.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: with 20 items, 6 children on screen and first visible position 9,
                    // 20 - 6 = 14 <= 9 + 5, so page currentPage + 1 is requested, but only if the
                    // entry is pageable and the page cap from MyApp has not been reached.
                    if (!loading && (totalItemCount - childCount) <= (firstVisibleItem + visibleThreshold) && item.isItemPageable() && currentPage < MyApp.getMaxArticlesPages()) {
                        loading = true;
                        previousTotal = totalItemCount;
                        currentPage++;
                        Util.log("Sending request for page " + currentPage);
                        updateList();
                    }
                }
            });
            // Starts the first load of page 1.
            onRefresh();
        }
        return recyclerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference set in onAttach, so an adapter created after this receives
        // null.
        listener = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (item != null) Util.makeToast("Low memory !!!");
    }

    @Override
    public void onRefresh() {
        // Resetting both counters puts loadedPage below page 1, so getContent sends a fresh
        // request instead of reusing the stored list.
        if ((recyclerView != null) & (item != null)) {
            currentPage = 1;
            loadedPage = 0;
            recyclerView.removeAllViews();
            updateList();
        }
    }

    void updateContent() {
        // Reuses an existing adapter and swaps in the items; the first call creates the adapter
        // with the host listener.
        WebTvRecyclerViewAdapter adapter = (WebTvRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.updateItems(items);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WebTvRecyclerViewAdapter(items, listener);
            recyclerView.setAdapter(adapter);
        }
    }

    public void updateList() {
        // Without a grid, an entry or a URL nothing is requested, and loading is cleared so the
        // scroll listener is not left waiting.
        if (recyclerView != null && item != null && item.getUrl() != null) {
            getContent(item.getUrl(), currentPage);
        } else loading = false;
    }

    public void getContent(String url, final int page) {
        // Pages that are already stored are only redrawn.
        if (loadedPage >= page) {
            updateContent();
            onContentRefreshed();
            return;
        }
        // Rewrites the first-page parameter of the entry's URL: for page 3, "...page=1" becomes
        // "...page=3".
        String requestUrl = url.replace("page=1", "page=" + page);
        app.apiService.getWebTv(requestUrl).enqueue(new Callback<List<WebTvItem>>() {
            @Override
            public void onFailure(Call<List<WebTvItem>> call, Throwable t) {
                // The page is asked for again on the next scroll.
                if (page > 1) currentPage = page - 1;
                loading = false;
                onContentRefreshed();
            }

            @Override
            public void onResponse(Call<List<WebTvItem>> call, Response<List<WebTvItem>> response) {
                // A response that isNormalResponse rejects takes the failure path, with a null
                // throwable.
                if (!isNormalResponse(response)) {
                    onFailure(call, null);
                    return;
                }
                // Records the page as loaded; a page above 1 is appended to the existing list,
                // while page 1, or any page when no list exists yet, replaces the list with the
                // response body.
                if ((loadedPage = page) > 1 && items != null) items.addAll(response.body());
                else items = response.body();
                updateContent();
                onContentRefreshed();
                // Cleared only after the adapter holds the new items.
                loading = false;
            }
        });
    }
}
