/*
 * Shows one Article held in memory. getInstance stores it with a title menu item, and onCreateView
 * builds the views once and fills them through onRefresh. onRefresh sets the title and the
 * relative date, and loads the content into a WebView behind a script that routes image taps to
 * the Java "Images" object. It then shows the cached or downloaded image and asks the API for
 * related articles, which become ArticleModule rows. Taps on images and on related articles go to
 * the listener inherited from BaseFragment.
 */
package sfm.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.model.Article;
import sfm.android.model.SMenu;
import sfm.android.util.Util;
import sfm.android.widgets.ArticleModule;

/**
 * The page of one article: title, how long ago it was published, image, HTML content and the
 * related articles of its category. Tapping the image or an image in the content shows it full
 * screen.
 */
public class ArticleFragment extends BaseFragment {

  /**
   * Sent by the content's images when tapped, to the "Images" JavaScript interface.
   */
  private static final String IMAGE_CLICK_SCRIPT = "<script>document.addEventListener('click', function(e) {"
      + " if (e.target.tagName == 'IMG') { e.preventDefault(); Images.open(e.target.src); } });</script>";
  /**
   * Kept only in a field, not in the arguments, so a fragment the system recreates has it null,
   * and onRefresh then does nothing.
   */
  private Article article;
  ViewGroup rootView;
  TextView titleView, dateView;
  ImageView imageView;
  WebView webView;
  LinearLayout moreArticlesView;

  public static ArticleFragment getInstance(Article article) {
    ArticleFragment fragment = new ArticleFragment();
    fragment.article = article;
    SMenu titleItem = new SMenu();
    titleItem.setType("single-article");
    titleItem.setId(String.valueOf(article.getArticleId()));
    titleItem.setName(article.getTitle());
    fragment.setTitle(titleItem);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The first inflated view is returned again on later calls, so the content is not reloaded and
    // the JavaScript interface is not added twice.
    if (rootView != null) {
      return rootView;
    }
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_article, container, false);
    titleView = rootView.findViewById(R.id.title);
    dateView = rootView.findViewById(R.id.date);
    imageView = rootView.findViewById(R.id.img);
    webView = rootView.findViewById(R.id.webView);
    moreArticlesView = rootView.findViewById(R.id.moreArticles);
    webView.getSettings().setJavaScriptEnabled(true);
    // JavaScript calls arrive on a WebView thread, not the UI thread, so open posts the listener
    // call to the view.
    webView.addJavascriptInterface(new Object() {
      @JavascriptInterface
      public void open(final String url) {
        webView.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) listener.onWebImageClick(url);
          }
        });
      }
    }, "Images");
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tap does nothing until showImage has set or downloaded the bitmap.
        if (listener != null && article.getBitmap() != null) {
          listener.onImageClick(article.getBitmap(), imageView);
        }
      }
    });
    onRefresh();
    return rootView;
  }

  @Override
  public void onRefresh() {
    // onCreateView also calls this, so it must return quietly when the views or the article are
    // missing.
    if (rootView == null || article == null) {
      return;
    }
    titleView.setText(article.getTitle());
    dateView.setText(article.getPublished() != null ? Util.howLongAgo(article.getPublished()) : "");
    // The script goes before the content so that its click handler sees every image tap. With null
    // content, only the script is loaded.
    webView.loadDataWithBaseURL("http://www.radio.example/", IMAGE_CLICK_SCRIPT
        + (article.getContent() != null ? article.getContent() : ""), "text/html", "utf-8", null);
    showImage();
    getMoreArticles();
  }

  private void showImage() {
    // A bitmap cached on the Article by an earlier load is reused without a download.
    if (article.getBitmap() != null) {
      imageView.setImageBitmap(article.getBitmap());
      imageView.setVisibility(View.VISIBLE);
      return;
    }
    // Hidden until the download arrives; on failure it stays hidden.
    imageView.setVisibility(View.GONE);
    MyApp.loadUrlBitmap(article.getImg(), new MyApp.OnLoadListener() {
      @Override
      public void onLoad(final Object item) {
        // Cached on the Article for the next refresh and for the image tap; the view update is
        // posted to the UI thread.
        article.setBitmap((Bitmap) item);
        imageView.post(new Runnable() {
          @Override
          public void run() {
            imageView.setImageBitmap((Bitmap) item);
            imageView.setVisibility(View.VISIBLE);
          }
        });
      }

      @Override
      public void onFailure() {
      }
    });
  }

  private void getMoreArticles() {
    app.apiService.getMoreArticles(article.getCategory(), article.getArticleId())
        .enqueue(new Callback<List<Article>>() {
          @Override
          public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
            // Skipped once the fragment is detached, since the rows need the activity as their
            // context.
            if (response.body() == null || getActivity() == null) {
              return;
            }
            // Cleared first, so a refresh replaces the related rows instead of adding to them.
            moreArticlesView.removeAllViews();
            for (final Article moreArticle : response.body()) {
              ArticleModule module = new ArticleModule(getActivity(), moreArticle, ArticleModule.ARTICLE_MODULE_TYPE.LIST);
              module.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (listener != null) listener.onArticleClick(moreArticle);
                }
              });
              moreArticlesView.addView(module);
            }
          }

          // A failed request leaves the rows shown before in place.
          @Override
          public void onFailure(Call<List<Article>> call, Throwable t) {
          }
        });
  }

  @Override
  public boolean isRefreshEnabled() {
    return false;
  }
}
