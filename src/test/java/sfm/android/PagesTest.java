/*
 * Robolectric tests of three pages reached from the menu. The first is the standings page with its
 * competition spinner. The second is the web TV list, with paging, thumbnails and the player
 * screen it opens. The third is the terms page rendered into a WebView. Assertions read views,
 * intents, and the request URLs that api records.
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
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import sfm.android.adapters.WebTvRecyclerViewAdapter;
import sfm.android.model.WebTvItem;

public class PagesTest extends AppTestBase {

    @Test
    public void pickingACompetitionShowsItsTableAndThePromptEmptiesIt() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Βαθμολογίες"));
        View page = topPage(activity).getView();
        TabLayout tabs = page.findViewById(R.id.tabs);
        // Two tabs, the second being basketball.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Μπάσκετ", tabs.getTabAt(1).getText().toString());
        ViewGroup standings = (ViewGroup) ((ViewPager) page.findViewById(R.id.pager)).getChildAt(0);
        Spinner competitions = standings.findViewById(R.id.championships);
        // The spinner's popup is a private field, so its showing state is read by reflection. The
        // page must open the competition list by itself.
        assertEquals(true, ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(competitions, "mPopup"), "isShowing"));
        assertEquals("Σούπερ Λίγκα", competitions.getAdapter().getItem(2));
        RecyclerView table = standings.findViewById(R.id.list);

        // Index 2 picks the third competition. layOut follows each setSelection because, with
        // SpinnerShadow, the listener hears of the selection at the next layout.
        competitions.setSelection(2);
        layOut(standings);
        settle();
        assertEquals(View.VISIBLE, standings.findViewById(R.id.standings_header).getVisibility());
        // Five rows; the first row's first two texts are the team name and the value 30.
        assertEquals(5, table.getAdapter().getItemCount());
        assertEquals("Ολυμπιακός", texts(row(table, 0).itemView).get(0));
        assertEquals("30", texts(row(table, 0).itemView).get(1));

        // Index 0 is the prompt: choosing it must empty the table and hide the header.
        competitions.setSelection(0);
        layOut(standings);
        settle();
        assertEquals(0, table.getAdapter().getItemCount());
        assertEquals(View.GONE, standings.findViewById(R.id.standings_header).getVisibility());
    }

    @Test
    public void webTvListsTheVideosAndATapPlaysOneFullScreen() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Web TV"));
        RecyclerView videos = (RecyclerView) topPage(activity).getView();
        // The first page of videos is requested with page=1.
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/webtv/?page=1"));
        assertEquals("Βίντεο 1: τα γκολ της αγωνιστικής", texts(row(videos, 0).itemView).get(0));
        // Tapping the second row starts the player. The player is then built from that same intent
        // to check that it plays the second video's URL.
        row(videos, 1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebTvPlayerActivity.class.getName(), intent.getComponent().getClassName());

        WebTvPlayerActivity player = Robolectric.buildActivity(WebTvPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.webtv_video_view);
        assertEquals("http://www.radio.example/video/2.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void webTvAsksAgainForAPageThatFailedAndKeepsEachThumbnailOnItsVideo() {
        MainActivity activity = launch();
        // stationAnswersLate is given page=2 and 500 before the list opens, and null and 0 before
        // the scroll. After the scroll the page-2 URL must be among the requests and the seventh
        // video must be listed.
        stationAnswersLate("page=2", 500);
        tapMenuEntry(activity, menuEntries(activity).indexOf("Web TV"));
        RecyclerView videos = (RecyclerView) topPage(activity).getView();
        layOut(videos);
        settle();
        stationAnswersLate(null, 0);
        scrollDown(videos);
        settle();
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/webtv/?page=2"));
        videos.scrollToPosition(6);
        assertEquals("Βίντεο 7: τα γκολ της αγωνιστικής", texts(row(videos, 6).itemView).get(0));

        videos.scrollToPosition(0);
        layOut(videos);
        WebTvRecyclerViewAdapter adapter = (WebTvRecyclerViewAdapter) videos.getAdapter();
        // The holder is created and bound directly, outside the list's own layout, so binding can
        // be driven item by item.
        WebTvRecyclerViewAdapter.ViewHolder holder = adapter.createViewHolder(videos, 1);
        adapter.bindViewHolder(holder, 10);
        WebTvItem first = holder.mItem;
        // The bitmap of item 10 is cleared and the holder rebound to it, then at once to item 11.
        // After settling, item 10 must still have its image, so loading has to follow the item and
        // not the holder's last binding.
        first.setBitmap(null);
        adapter.bindViewHolder(holder, 10);
        adapter.bindViewHolder(holder, 11);
        settle();
        assertNotNull(first.getBitmap());
    }

    @Test
    public void theTermsPageLoadsTheTermsIntoItsWebView() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Όροι Χρήσης"));
        WebView terms = topPage(activity).getView().findViewById(R.id.webView);
        // The terms are loaded as HTML with a base URL, so the data of the last such load is read
        // from the WebView shadow.
        String html = shadowOf(terms).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>Όροι Χρήσης</h3>"));
        assertTrue(html.contains("<p>Δεν συλλέγουμε προσωπικά δεδομένα χωρίς τη συναίνεσή σας.</p>"));
    }
}
