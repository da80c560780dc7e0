/*
 * Shows the current radio program's HTML in a WebView and asks the listener to start playback. One
 * static instance is reused. getInstance assigns the given RadioInfo and refreshes. onRefresh
 * renders the held RadioInfo or, when there is none, fetches the list and takes the first entry.
 * The inflated root is kept across onCreateView calls, so the same view and WebView come back.
 */
package sfm.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.R;
import sfm.android.model.RadioInfo;

public class LiveRadioFragment extends BaseFragment {

    private static LiveRadioFragment instance;

    ViewGroup rootView;
    WebView webView;


    private RadioInfo radioInfo;

    public LiveRadioFragment() {
    }

    /**
     * Before the view exists onRefresh returns at once, and onCreateView refreshes later. A null
     * item makes the refresh fetch from the server.
     */
    public static LiveRadioFragment getInstance(RadioInfo item) {
        if (instance == null) {
            instance = new LiveRadioFragment();
        }
        instance.radioInfo = item;
        instance.setTitle(null);
        if (instance.rootView != null) {
            if (instance.rootView instanceof NestedScrollView) {
                ((NestedScrollView) instance.rootView).fullScroll(View.FOCUS_UP);
            }
        }
        instance.setTitle(null);
        instance.onRefresh();
        return instance;
    }

    private void updateContent() {
        // Clears the previous page before the new program HTML is loaded.
        webView.loadUrl("about:blank");
        String data = radioInfo.getProgram();
        // The program text is rendered as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "utf-8", null);

        webView.setVisibility(View.VISIBLE);
        // Every content update also starts playback, once the page is attached.
        if (listener != null) {
            listener.playRadio();
        }
        onContentRefreshed();
    }

    public void getContent() {
        app.apiService.getRadioInfo()
                .enqueue(new Callback<List<RadioInfo>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<RadioInfo>> call, @NonNull Response<List<RadioInfo>> response) {
                        // Only the first entry is used; its URL goes to the listener only when it
                        // is longer than one character.
                        List<RadioInfo> radioInfos = response.body();
                        if (radioInfos != null && radioInfos.size() > 0) {
                            radioInfo = radioInfos.get(0);
                            if (radioInfo.getUrl() != null && radioInfo.getUrl().length() > 1) {
                                listener.setRadioUrl(radioInfo.getUrl());
                            }
                        }
                        // Runs even when the list is empty or missing, keeping the previous
                        // radioInfo; with none there is nothing to show.
                        if (radioInfo == null) {
                            onContentRefreshed();
                            return;
                        }
                        updateContent();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<RadioInfo>> call, @NonNull Throwable t) {
                        onContentRefreshed();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Taken only when arguments were supplied.
            radioInfo = getArguments().getParcelable("radioInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs a non-null container.
        context = container.getContext();

        // A kept root is returned as it is, with no new refresh.
        if (rootView != null) {
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_liveradio, container, false);
        webView = rootView.findViewById(R.id.webView);

        onRefresh();
        return rootView;
    }

    @Override
    public void onRefresh() {
        if (rootView == null) {
            return;
        }

        // Hidden until updateContent has loaded the new page.
        webView.setVisibility(View.GONE);

        if (radioInfo != null) {
            updateContent();
        } else {
            getContent();
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        // Pull-to-refresh is off here; refreshes come from getInstance and view creation.
        return false;
    }
}
