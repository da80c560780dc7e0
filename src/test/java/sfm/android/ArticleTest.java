/*
 * Robolectric tests of the article page: opening one from the latest list, its title, web content
 * and related articles, and full-screen images shown from the header image or from the content's
 * JavaScript bridge. Further tests cover live events opening as articles and push notifications
 * opening an article in a running activity or in one they start. Each test launches MainActivity
 * through AppTestBase and checks the page's views and the request URLs the API server logged.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;
import org.junit.Test;

import sfm.android.fragments.ArticleFragment;
import sfm.android.fragments.BaseFragment;

public class ArticleTest extends AppTestBase {

    /**
     * Taps the first row of the home screen's latest list and settles so the article's loads
     * finish; the cast fails if the tap opened another page type.
     */
    private ArticleFragment openFirstLatestArticle(MainActivity activity) {
        RecyclerView latest = activity.findViewById(R.id.list);
        row(latest, 0).itemView.performClick();
        settle();
        return (ArticleFragment) topPage(activity);
    }

    @Test
    public void anArticleShowsItsTitleContentAndRelatedArticlesAndARelatedOneOpens() {
        MainActivity activity = launch();
        ArticleFragment article = openFirstLatestArticle(activity);
        View page = article.getView();
        assertEquals("Ποδόσφαιρο: ήττα για τον Παναθηναϊκός (1)", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.page_title).getVisibility());
        // The article body is handed to the WebView as data with a base URL, so the shadow's last
        // loadDataWithBaseURL call holds the HTML built for it.
        String content = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(content.contains("Το κείμενο του άρθρου 101 για τον Παναθηναϊκός."));
        ViewGroup related = page.findViewById(R.id.moreArticles);
        assertEquals(5, related.getChildCount());
        // The related-articles request carries the category percent-encoded as UTF-8 in the query,
        // together with the opened article's id.
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/more_articles/?category=%CE%A0%CE%BF%CE%B4%CF%8C%CF%83%CF%86%CE%B1%CE%B9%CF%81%CE%BF&articleid=101"));
        String relatedTitle = texts(related.getChildAt(0)).get(0);
        // The first related article comes from the same category but is not the opened one, whose
        // title ends in (1).
        assertTrue(!relatedTitle.endsWith("(1)") && relatedTitle.startsWith("Ποδόσφαιρο"));

        related.getChildAt(0).performClick();
        settle();
        assertEquals(relatedTitle, ((BaseFragment) topPage(activity)).getTitle().getName());
    }

    @Test
    public void tappingTheImageOrAnImageInTheContentShowsItFullScreenAndBackHidesIt() throws Exception {
        MainActivity activity = launch();
        closeDrawer(activity);
        View page = openFirstLatestArticle(activity).getView();
        page.findViewById(R.id.img).performClick();
        View photo = activity.findViewById(R.id.fullScreenImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, photo.getVisibility());

        // The WebView's JavaScript interface named Images is taken from the shadow, and its open
        // method is called by reflection as page script would call it, because only Object is
        // known for it here.
        Object images = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Images");
        java.lang.reflect.Method open = images.getClass().getMethod("open", String.class);
        open.setAccessible(true);
        open.invoke(images, "http://www.radio.example/img/article2.png");
        settle();
        WebView webImage = activity.findViewById(R.id.fullScreenWebImage);
        assertEquals(View.VISIBLE, webImage.getVisibility());
        assertEquals("http://www.radio.example/img/article2.png", shadowOf(webImage).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(View.GONE, webImage.getVisibility());
        // Back hides only the full-screen web image; the article stays the top page.
        assertTrue(topPage(activity) instanceof ArticleFragment);
    }

    @Test
    public void aLiveEventOpensAsAnArticleWithItsEmbeddedContent() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Live Γεγονότα"));
        RecyclerView events = (RecyclerView) topPage(activity).getView();
        assertEquals(2, events.getAdapter().getItemCount());
        assertEquals("Live: Ολυμπιακός - ΠΑΟΚ", texts(row(events, 0).itemView).get(0));
        row(events, 0).itemView.performClick();
        settle();
        View page = ((ArticleFragment) topPage(activity)).getView();
        assertEquals("Live: Ολυμπιακός - ΠΑΟΚ", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // A live event's content embeds its live page as an iframe.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("<iframe src=\"http://www.radio.example/live/1.html\""));
    }

    /**
     * Builds a OneSignal open result whose additional data holds only article_id, passes it to the
     * app's handler and returns the activity Intent that the handler started; the assertion fails
     * if the handler started none.
     */
    private Intent openPush(String articleId) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put("article_id", articleId);
        app.notificationOpenedHandler.notificationOpened(result);
        settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void aPushOpensItsArticleInARunningAppAndInOneItStarts() throws Exception {
        MainActivity activity = launch();
        // First case: the Intent reaches the already running activity as a new intent, and the top
        // page becomes article 110.
        deliver(openPush("110"));
        assertEquals("110", ((BaseFragment) topPage(activity)).getTitle().getId());

        // Second case: once the activity is destroyed, the Intent launches a fresh MainActivity,
        // which must open article 120 directly.
        close();
        activity = launch(openPush("120"));
        assertTrue(topPage(activity) instanceof ArticleFragment);
        assertEquals("120", ((BaseFragment) topPage(activity)).getTitle().getId());
    }
}
