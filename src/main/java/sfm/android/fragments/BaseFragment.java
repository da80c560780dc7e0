/*
 * Common base for the content screens: it holds the host context, the application object and the
 * activity listener, and answers SwipeRefreshLayout refreshes through the abstract onRefresh.
 * Subclasses rely on onCreate setting app before any API call, and on onAttach binding the
 * listener. isNormalResponse is the shared check for Retrofit responses. When the response or its
 * body is missing, it logs, shows a connection toast and reports completion, so callers only need
 * to return.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Response;

import sfm.android.MainActivity;
import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  Context context;
  FragmentInteractionListener listener;
  MyApp app;
  private SMenu titleItem;

  /**
   * Throws a RuntimeException when the context does not implement FragmentInteractionListener.
   */
  protected void attachListener(Context c) {

    if (c instanceof FragmentInteractionListener) {
      listener = (FragmentInteractionListener) c;
    } else {
      throw new RuntimeException(c.toString()
          + " must implement FragmentInteractionListener");
    }
  }

  public SMenu getTitle() {
    return titleItem;
  }

  public boolean isNormalResponse(Response response) {

    if (response == null) {
      Util.logE("Null Response at " + this.getClass().getName());
      Util.makeToast(R.string.check_your_connection);
      onContentRefreshed();
      return false;
    } else if (response.body() == null) {
      Util.logE("Null Response body at " + this.getClass().getSimpleName() + " (url:" + response
          .raw().request().url() + ")");
      Util.makeToast(R.string.check_your_connection);
      onContentRefreshed();
      return false;
    }
    return true;
  }

  public abstract boolean isRefreshEnabled();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    attachListener(context);
  }

  /**
   * After onDetach the listener is null and the call is skipped.
   */
  public void onContentRefreshed() {
    if (listener != null) {
      listener.onContentRefreshed();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = (MyApp) getActivity().getApplication();
    context = getActivity();
    // A retained instance keeps its fields across configuration changes; subclasses reuse their
    // views and adapters from them.
    setRetainInstance(true);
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
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  public abstract void onRefresh();

  public void setTitle(SMenu titleItem) {
    this.titleItem = titleItem;
  }

  void hideWaitingIndicator() {
    // The waiting indicator exists only when the host is a MainActivity; other hosts are ignored.
    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
      ((MainActivity) getActivity()).hideWaiting();
    }
  }

  void showWaitingIndicator() {
    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
      ((MainActivity) getActivity()).showWaiting();
    }
  }

}
