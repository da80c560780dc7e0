/*
 * Robolectric tests of the app's lists: a category that pages while scrolling and refreshes from
 * page one, and one next-page request at a time with a retry after a failure. Further tests cover
 * the latest-news tabs, also when the popular request fails, plus team tiles with their emblems
 * and the authors list. Assertions compare the request URLs the API server logged with the rows
 * bound in each RecyclerView, which exist only after layOut.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import sfm.android.adapters.LatestArticlesPagerAdapter;
import sfm.android.adapters.TeamsRecyclerViewAdapter;
import sfm.android.fragments.ArticleListFragment;
import sfm.android.fragments.BaseFragment;
import sfm.android.fragments.LatestArticlesFragment;
import sfm.android.fragments.TeamsFragment;
import sfm.android.model.SMenu;

public class ListsTest extends AppTestBase {

    /**
     * Returns the URLs logged after the first count of them, so a test compares only the traffic
     * its own actions caused.
     */
    private List<String> requestsSince(int count) {
        List<String> requests = api.getRequests();
        return requests.subList(count, requests.size());
    }

    /**
     * Lays the list out, binds row 0 and returns the first TextView text found depth first in it.
     */
    private static String firstTitle(RecyclerView list) {
        return texts(row(list, 0).itemView).get(0);
    }

    @Test
    public void aCategoryPagesWhileScrollingAndARefreshStartsAgainAtPageOne() {
        MainActivity activity = launch();
        int before = api.getRequests().size();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Ποδόσφαιρο"));
        RecyclerView list = (RecyclerView) topPage(activity).getView();
        // The list needs a layout pass before it shows rows or asks for more, and settle then
        // waits for page 1.
        layOut(list);
        settle();
        String page1 = "http://www.radio.example/json/new/articles/?category=football&page=1";
        String page2 = "http://www.radio.example/json/new/articles/?category=football&page=2";
        assertTrue(requestsSince(before).contains(page1));
        assertEquals("Ποδόσφαιρο: ήττα για τον Παναθηναϊκός (1)", firstTitle(list));

        // Jumping to the last row and laying out again reaches the end of the list, which asks for
        // page 2.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
        settle();
        assertTrue(requestsSince(before).indexOf(page2) > requestsSince(before).indexOf(page1));
        // More than 6 rows means page 2's articles were appended after page 1's.
        assertTrue(list.getAdapter().getItemCount() > 6);

        int beforeRefresh = api.getRequests().size();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        settle();
        // The refresh's first request is page 1 again, not the next page.
        assertEquals(page1, requestsSince(beforeRefresh).get(0));
        list.scrollToPosition(0);
        assertEquals("Ποδόσφαιρο: ήττα για τον Παναθηναϊκός (1)", firstTitle(list));
    }

    @Test
    public void aNextPageIsAskedForOnceAtATimeAndAgainAfterItFails() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Ποδόσφαιρο"));
        RecyclerView list = (RecyclerView) topPage(activity).getView();
        layOut(list);
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        int before = api.getRequests().size();
        // Page 3 is held 500 ms and then its connection drops, so the first scroll's request
        // fails.
        stationAnswersLate("page=3", 0);
        scrollDown(list);
        settle();
        // The interceptor throws before proceeding, so the failed attempt never reaches the
        // server. The single logged page-3 URL is therefore the retry, and the two scrolls in a
        // row started only one request.
        stationAnswersLate(null, 0);
        scrollDown(list);
        scrollDown(list);
        settle();
        assertEquals(Arrays.asList("http://www.radio.example/json/new/articles/?category=football&page=3"),
                requestsSince(before).stream().filter(url -> url.contains("/articles/")).collect(Collectors.toList()));
        // 12 rows from the first load plus 2 from page 3.
        assertEquals(14, list.getAdapter().getItemCount());
    }

    /**
     * Makes the popular request fail with the given status (0 drops the connection) before
     * launching, then checks that the latest tab still fills and the popular tab stays empty.
     */
    private void latestNewsShowsWhenThePopularFail(int status) {
        stationAnswersLate("popular", status);
        MainActivity activity = launch();
        activity.findViewById(R.id.latestNews).performClick();
        animate(activity);
        ViewPager pager = topPage(activity).getView().findViewById(R.id.pager);
        LatestArticlesPagerAdapter adapter = (LatestArticlesPagerAdapter) pager.getAdapter();
        assertEquals("Ποδόσφαιρο: ήττα για τον Παναθηναϊκός (1)", firstTitle((RecyclerView) adapter.getViewAt(0)));
        // Switching without smooth scrolling makes the pager create the second tab's list at once.
        pager.setCurrentItem(1, false);
        settle();
        assertEquals(0, ((RecyclerView) adapter.getViewAt(1)).getAdapter().getItemCount());
    }

    @Test
    public void latestNewsShowsTheLatestTabWhenThePopularAnswerAnError() {
        latestNewsShowsWhenThePopularFail(500);
    }

    @Test
    public void latestNewsShowsTheLatestTabWhenThePopularCantBeReached() {
        latestNewsShowsWhenThePopularFail(0);
    }

    @Test
    public void latestNewsHasTabsForTheLatestAndThePopularArticles() {
        MainActivity activity = launch();
        activity.findViewById(R.id.latestNews).performClick();
        animate(activity);
        LatestArticlesFragment latest = (LatestArticlesFragment) topPage(activity);
        TabLayout tabs = latest.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Τελευταιες Ειδησεις", tabs.getTabAt(0).getText().toString());
        assertEquals("Δημοφιλεστερες", tabs.getTabAt(1).getText().toString());
        ViewPager pager = latest.getView().findViewById(R.id.pager);
        LatestArticlesPagerAdapter adapter = (LatestArticlesPagerAdapter) pager.getAdapter();
        assertEquals("Ποδόσφαιρο: ήττα για τον Παναθηναϊκός (1)", firstTitle((RecyclerView) adapter.getViewAt(0)));
        pager.setCurrentItem(1, false);
        settle();
        assertEquals("Μπάσκετ: τραυματισμός για τον Ολυμπιακός (30)", firstTitle((RecyclerView) adapter.getViewAt(1)));
        // The popular list comes from a different host than the article lists.
        assertTrue(api.getRequests().contains("http://www.radioone.example/json/new/popular/"));
    }

    @Test
    public void aTeamTileOpensItsArticlesAndTheTeamEmblemLeadsBackToTheTeams() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Ομάδες"));
        RecyclerView teams = topPage(activity).getView().findViewById(R.id.list);
        // Five team tiles; tapping the third one opens that team's articles, titled with its name.
        assertEquals(5, teams.getAdapter().getItemCount());
        row(teams, 2).itemView.performClick();
        settle();
        assertTrue(topPage(activity) instanceof ArticleListFragment);
        assertEquals("ΑΕΚ", ((BaseFragment) topPage(activity)).getTitle().getName());
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/articles/?category=team-aek&page=1"));
        assertTrue(firstTitle((RecyclerView) topPage(activity).getView()).contains("ΑΕΚ"));

        // The emblem in the page title leads back to the teams page.
        activity.findViewById(R.id.page_title_emblem).performClick();
        settle();
        assertTrue(topPage(activity) instanceof TeamsFragment);

        // a row scrolled on to another team before its emblem came gives each team its own
        TeamsRecyclerViewAdapter adapter = (TeamsRecyclerViewAdapter) teams.getAdapter();
        // One holder is bound to team 0 with its emblem cleared, then rebound to team 1 before the
        // load settles; team 0 must still receive its own emblem.
        TeamsRecyclerViewAdapter.ViewHolder holder = adapter.createViewHolder(teams, 0);
        adapter.bindViewHolder(holder, 0);
        SMenu first = holder.mItem;
        first.setEmblemBitmap(null);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        settle();
        assertNotNull(first.getEmblemBitmap());
    }

    @Test
    public void anAuthorInTheListOpensThatAuthorsArticles() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Αρθρογράφοι"));
        RecyclerView authors = (RecyclerView) topPage(activity).getView();
        // The second author row opens a page whose title type is author and whose request uses
        // that author's category.
        assertEquals(3, authors.getAdapter().getItemCount());
        assertEquals("Μαρία Νικολάου", texts(row(authors, 1).itemView).get(0));
        row(authors, 1).itemView.performClick();
        settle();
        assertEquals("author", ((BaseFragment) topPage(activity)).getTitle().getType());
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/articles/?category=author-nikolaou&page=1"));
    }
}
