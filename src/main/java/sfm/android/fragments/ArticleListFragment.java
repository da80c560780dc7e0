/*
 * Shows a paged list of articles for one menu item, fetched through the app's API service and
 * extended page by page as the user scrolls. getInstance keeps a static, bounded cache of
 * fragments keyed by the menu item's id, so returning to a screen reuses its view and the articles
 * already loaded. onCreateView builds the RecyclerView once and installs a scroll listener. Near
 * the end of the list, that listener advances page and calls updateList, which picks the URL and
 * passes it to getContent. getContent either reuses pages already loaded or requests the next one,
 * merges the result into articles and hands it to updateContent, which fills the adapter.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.adapters.ArticleListRecyclerViewAdapter;
import sfm.android.model.Article;
import sfm.android.model.SMenu;
import sfm.android.util.Util;
import sfm.android.widgets.ArticleModule;

/**
 * Μια οθόνη με λίστες άρθρων (περιεχόμενο)
 *
 */
public class ArticleListFragment extends BaseFragment {

  /**
   * Fragments ordered by last use, with the most recent at the end; getInstance drops index 0 once
   * the size passes MyApp.getMaxScreenStackSize().
   */
  private static List<ArticleListFragment> instances = new ArrayList<>();
  RecyclerView articleList;
  ArticleListRecyclerViewAdapter adapter;
  int firstVisiblePosition;
  int visibleItemCount;
  int totalItemCount;
  private SMenu item;
  /**
   * Item count at the time of the last page request; loading is cleared only after the count grows
   * past it.
   */
  private int previousTotal = 0;
  /**
   * Starts true so that no page request fires from scrolling before the first content has arrived.
   */
  private boolean loading = true;
  private int visibleThreshold = 5;
  /**
   * page is the page to show or request; loadedPage is the highest page whose response was stored,
   * and getContent skips the network while loadedPage >= page.
   */
  int page = 1;
  int loadedPage = 0;

  /**
   * Articles from every loaded page; page 1 replaces the list and later pages are appended.
   */
  List<Article> articles;

  /**
   * Matches on item id. A match is removed and re-added at the end, so the list stays in order of
   * use, and the break ends iteration right after the removal. An entry whose item or id is null
   * throws NullPointerException, which is logged, and the search continues.
   */
  public static ArticleListFragment getInstance(SMenu item) {

    ArticleListFragment fragment = null;
    boolean found = false;
    if (!instances.isEmpty()) {
      for (ArticleListFragment instance : instances) {
        try {
          if (instance.item.getId().equals(item.getId())) {
            instances.remove(instance);
            found = true;
            fragment = instance;
            break;
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }
      if (!found) {
        fragment = new ArticleListFragment();
        fragment.item = item;
      }
    } else {
      fragment = new ArticleListFragment();
      fragment.item = item;
    }
    instances.add(fragment);
    if (instances.size() > MyApp.getMaxScreenStackSize()) {
      instances.remove(0);
    }
    fragment.setTitle(item);
    return fragment;
  }


  public void getContent(String url) {
    getContent(url, 0);
  }

  /**
   * Sizes the buffer from available() and decodes the bytes with the platform default charset; any
   * IOException yields an empty string.
   */
  public String loadData(String inFile) {
    String contents = "";
    try {
      InputStream stream = getActivity().getAssets().open(inFile);
      int size = stream.available();
      byte[] buffer = new byte[size];
      stream.read(buffer);
      stream.close();
      contents = new String(buffer);
    } catch (IOException e) {
    }
    return contents;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Arguments, when present, replace the item set by getInstance.
      item = getArguments().getParcelable("item");
      setTitle(item); // Title to be used when the fragment is visible
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // A reused fragment keeps its RecyclerView and adapter, so the same view is returned after the
    // listener is re-read from the container's context and the adapter is refreshed.
    if (articleList != null && adapter != null) {

      attachListener(container.getContext());
      if (adapter != null) {
        adapter.updateListener(listener);
        adapter.notifyDataSetChanged();
      }
      return articleList;
    }
    articleList =
        (RecyclerView) inflater.inflate(R.layout.fragment_article_list, container, false);
    if (articleList instanceof RecyclerView) {
      Context context = articleList.getContext();
      final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
      articleList.setLayoutManager(layoutManager);
      articleList.addOnScrollListener(new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          visibleItemCount = articleList.getChildCount();
          totalItemCount = layoutManager.getItemCount();
          firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

          // Growth past previousTotal means the previous page has arrived, so scrolling may
          // request another.
          if (loading) {
            if (totalItemCount > previousTotal) {
              loading = false;
              previousTotal = totalItemCount;
            }
          }

          // Example: 20 items in total, 6 visible and the first visible at position 9 gives 14 <=
          // 9 + 5, so the next page is requested.
          if (!loading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition +
              visibleThreshold)) {
            // Only pageable items load more pages, and page stays below
            // MyApp.getMaxArticlesPages().
            if (item.isItemPageable() && page < MyApp.getMaxArticlesPages()) {
              loading = true;
              previousTotal = totalItemCount;
              page += 1;
              Util.log("Sending request for page " + page);
              updateList();
            }
          }
        }
      });

      // On a fresh view loadedPage is 0, so this unforced load still requests page 1 from the
      // network.
      onRefresh(false);
    }
    return articleList;
  }

  @Override
  public boolean isRefreshEnabled() {
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (instances != null) {
      // Keeps a destroyed fragment from being handed out again by getInstance.
      instances.remove(this);
    }
    if (adapter != null) {
      adapter.onHiddenChanged(true);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (item != null) {
      Util.makeToast("Low memory !!!");
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adapter != null) {
      adapter.onHiddenChanged(true);
    }
  }

  /**
   * A forced refresh drops this item's cached response and resets paging, so the next getContent
   * goes back to the network for page 1.
   */
  public void onRefresh(boolean force) {
    if (articleList == null || item == null) {
      return;
    }
    if (force) {
      app.removeIdFromCache(item.getId());
      page = 1;
      loadedPage = 0;
    }
    updateList();
  }

  @Override
  public void onRefresh() {
    onRefresh(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null) {
      adapter.onHiddenChanged(false);
    }
  }

  void updateContent() {

    if (adapter == null) {
      // The adapter field may be null while the RecyclerView still holds an adapter; that one is
      // reused before a new one is created.
      adapter = (ArticleListRecyclerViewAdapter) articleList.getAdapter();
    }
    if (adapter != null) {
      adapter.updateItems(articles);
      adapter.notifyDataSetChanged();
    } else {
      adapter = new ArticleListRecyclerViewAdapter(ArticleModule.ARTICLE_MODULE_TYPE.LIST, articles,
          listener);
      articleList.setAdapter(adapter);
    }
    // Clearing loading lets the scroll listener request the next page again.
    loading = false;

    if (adapter != null) {
      adapter.onHiddenChanged(false);
    }
  }

  public void updateList() {
    if (articleList == null || item == null) {
      loading = false;
      return;
    }
    String url = null;
    // The articles URL takes precedence over the item's plain URL.
    if (item.getArticles() != null) {
      url = item.getArticles();
    } else if (item.getUrl() != null) {
      url = item.getUrl();
    }
    getContent(url, page);
  }

  public void getContent(final String url, final int page) {

    // Pages already stored are shown again without a request, and the listener is still told that
    // the refresh ended.
    if (loadedPage >= page) {
      updateContent();
      onContentRefreshed();
      return;
    }
    // Paging rewrites the text "page=1" in the URL, so "list?page=1" with page 3 becomes
    // "list?page=3".
    String pagedUrl = url.replace("page=1", "page=" + page);
    app.apiService.getArticleList(pagedUrl).enqueue(new Callback<List<Article>>() {
      @Override
      public void onFailure(Call<List<Article>> call, Throwable t) {
        // The page is asked for again on the next scroll.
        if (page > 1) {
          ArticleListFragment.this.page = page - 1;
        }
        loading = false;
        // Completion is reported to the listener on failure as well.
        onContentRefreshed();
      }

      @Override
      public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {

        if (!isNormalResponse(response)) {
          // isNormalResponse has already shown a toast; onFailure then rolls page back and clears
          // loading.
          onFailure(call, null);
          return;
        }

        // Page 1, including after a forced refresh, replaces the list; later pages are appended to
        // it.
        loadedPage = page;
        if (page > 1 && articles != null) {
          articles.addAll(response.body());
        } else {
          articles = response.body();
        }

        updateContent();
        onContentRefreshed();
      }
    });
  }
}
