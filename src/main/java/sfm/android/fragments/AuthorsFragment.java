/*
 * Shows the list of authors for a menu item of type "authors", fetched through the API service
 * into a new adapter on each load. A single static instance serves every call to getInstance,
 * which replaces its item and title. onCreateView inflates a fresh RecyclerView each time and
 * calls onRefresh. onRefresh loads only when the view exists and the item's type is "authors".
 * Swipe refresh is switched off through isRefreshEnabled.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.R;
import sfm.android.adapters.AuthorsRecyclerViewAdapter;
import sfm.android.model.Author;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

/**
 * Μια οθόνη με λίστα συντακτών (περιεχόμενο)
 */
public class AuthorsFragment extends BaseFragment {

  private static AuthorsFragment instance;
  RecyclerView authorsList;
  private SMenu item;

  public static AuthorsFragment getInstance(SMenu item) {
    if (instance == null) {
      instance = new AuthorsFragment();
    }
    instance.item = item;
    instance.setTitle(item);
    return instance;
  }

  /**
   * columnCount is not read; the empty bundle makes onCreate read a null item, so onRefresh will
   * not load until an item is set.
   */
  public static AuthorsFragment newInstance(int columnCount) {
    AuthorsFragment fragment = new AuthorsFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public void getContent(final RecyclerView view, String url) {

    final RecyclerView recyclerView = view;
    app.apiService.getAuthors().enqueue(new Callback<List<Author>>() {
      @Override
      public void onFailure(Call<List<Author>> call, Throwable t) {
        // A failed request shows a connection toast, and completion is still reported to the
        // listener.
        Util.makeToast(R.string.check_your_connection);
        onContentRefreshed();
      }

      @Override
      public void onResponse(Call<List<Author>> call, Response<List<Author>> response) {

        // isNormalResponse has already shown the toast and reported completion, so returning is
        // enough.
        if (!isNormalResponse(response)) {
          return;
        }
        List<Author> authors = response.body();
        // The adapter is rebuilt from each response and receives the current listener for author
        // clicks.
        recyclerView.setAdapter(new AuthorsRecyclerViewAdapter(authors, listener));
        onContentRefreshed();
      }
    });
  }

  @Override
  public boolean isRefreshEnabled() {
    return false;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof FragmentInteractionListener) {
      listener = (FragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement FragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments, when present, replace the item set by getInstance.
    if (getArguments() != null) {
      item = getArguments().getParcelable("item");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    authorsList =
        (RecyclerView) inflater.inflate(R.layout.fragment_authors_list, container, false);
    onRefresh();
    return authorsList;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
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
    // Requires a view, an item and the type "authors"; any other case returns without a request.
    if (authorsList == null || item == null || !item.getType().equals("authors")) {
      return;
    }
    // Removes the current child views before the new adapter arrives.
    authorsList.removeAllViews();
    getContent(authorsList, item.getArticles());
  }

  @Override
  public void onResume() {
    super.onResume();
  }


}
