/*
 * Fetches terms entries from the API and renders them as one HTML page in a WebView, each entry
 * shown as a centred heading and a paragraph. getInstance rebinds one shared instance and clears
 * terms. The root view is inflated once and returned as is on later onCreateView calls. onRefresh
 * always starts a fetch, and the response goes through updateContent into the WebView.
 */
package sfm.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.Anim;
import sfm.android.R;
import sfm.android.model.SMenu;
import sfm.android.model.TermsItem;

public class TermsFragment extends BaseFragment {

    ViewGroup rootView;
    WebView webView;
    private List<TermsItem> terms;
    private String categoryIdForOtherArticles;
    private SMenu item;
    private static TermsFragment instance;

    public static TermsFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new TermsFragment();
        }
        instance.item = item;
        instance.setTitle(item);
        // Drops the previous entries so nothing is shown until the new fetch answers.
        instance.terms=null;
        return instance;
    }

    private void updateContent() {
        // Nothing is rendered before a response arrives.
        if (terms == null) {
            return;
        }
        String text="<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"+
                "<style>\n" +
                "body {max-width: 100%;}\n" +
                "h3   { text-align: center; }\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n";

        for(TermsItem termsItem: terms){
            // Titles and contents go in unescaped, so any HTML in them renders as markup; content
            // "<b>x</b>" shows a bold x.
            text+= "<h3>"+termsItem.getTitle()+"</h3>\n"+
                    "<p>"+termsItem.getContent()+"</p>\n";
        }
        text+= "<BR><BR>\n</body>\n" +
                "</html>";

        // Relative links in the content resolve against the fixed base URL; the data is declared
        // UTF-8 to match the meta tag.
        webView.loadDataWithBaseURL("http://www.radio-station.example", text, "text/html", "utf-8","");

    }


    public void getContent() {
        app.apiService.getTerms().enqueue(new Callback<List<TermsItem>>() {
            @Override
            public void onFailure(Call<List<TermsItem>> call, Throwable t) {
                onContentRefreshed();
            }

            @Override
            public void onResponse(Call<List<TermsItem>> call, Response<List<TermsItem>> response) {
                if(!isNormalResponse(response))
                    return;

                terms = response.body();
                updateContent();
                onContentRefreshed();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The context is refreshed from the container on every call, even when the cached view is
        // returned.
        this.context=container.getContext();
        // Returning the existing view skips inflation and does not start a new fetch.
        if (rootView != null) {
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_terms, container, false);
        webView = rootView.findViewById(R.id.webView);
        rootView.setAnimation(Anim.getAnim(1));
        onRefresh();
        return rootView;
    }

    @Override
    public void onRefresh() {

        if (rootView == null) {
            return;
        }
        webView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
        // getContent is asynchronous, so onContentRefreshed runs here right after enqueueing and
        // again from the callback.
        getContent();
        onContentRefreshed();
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

}
