/*
 * Robolectric tests of the home page at start. They check the slider and the first twenty
 * articles, images coming from cache after a restart, and the page no longer refreshing when the
 * authors request fails.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startsIntoTheHomePageWithTheSliderAndTheLatestArticles() {
        MainActivity activity = launch();
        ViewPager slider = activity.findViewById(R.id.pager);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) slider.getParent()).getVisibility());
        RecyclerView latest = activity.findViewById(R.id.list);
        assertEquals(20, latest.getAdapter().getItemCount());
        assertTrue(texts(row(latest, 0).itemView).get(0).startsWith("Ποδόσφαιρο"));
        // Home data is requested with count=20, matching the 20 rows listed.
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/home/?count=20"));
    }

    @Test
    public void imagesOnceLoadedComeFromTheCacheAtTheNextStart() {
        launch();
        assertTrue(api.getRequests().stream().anyMatch(url -> url.contains("/img/")));
        int before = api.getRequests().size();
        restart();
        // Only requests made after the restart are checked, by slicing the list from its earlier
        // size. None of them may fetch an image path.
        assertTrue(api.getRequests().subList(before, api.getRequests().size()).stream().noneMatch(url -> url.contains("/img/")));
    }

    @Test
    public void theHomePageStopsWaitingWhenTheAuthorsAnswerAnError() {
        stationAnswersLate("authors", 500);
        MainActivity activity = launch();
        // The main looper runs two seconds of virtual time so that delayed work can finish. The
        // list must still hold its 20 articles, and the refresh indicator must be off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refrestLayout)).isRefreshing());
    }
}
