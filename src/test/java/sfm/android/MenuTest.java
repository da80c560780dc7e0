/*
 * Robolectric tests of the navigation drawer menu. They cover its entries, opening by itself on
 * the first start, taps that open pages, search filtering, and starring pages as favorites. They
 * also check that favorites survive restarts, a malformed stored entry and a start without
 * network. Each test begins at launch and uses restart where state must come back from storage.
 * The menu is read as a list of labels through menuEntries.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sfm.android.fragments.ArticleListFragment;
import sfm.android.fragments.BaseFragment;
import sfm.android.fragments.StandingsFragment;
import sfm.android.util.Util;

public class MenuTest extends AppTestBase {

    @Test
    public void drawerListsTheMenuAndOpensByItselfOnTheFirstStartOnly() {
        MainActivity activity = launch();
        animate(activity);
        assertEquals("Αρχική", menuEntries(activity).get(0));
        // The full menu has 14 entries. Later tests use this as the baseline, and starring a page
        // raises it to 15 because that page is listed again at the top.
        assertEquals(14, menuEntries(activity).size());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // After a restart the drawer stays closed, so the first start must have been remembered.
        MainActivity second = restart();
        animate(second);
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void tapOnAnEntryOpensThePageOfItsType() {
        MainActivity activity = launch();
        // Entries are found by label rather than by position, so reordering the menu does not
        // break these taps.
        tapMenuEntry(activity, menuEntries(activity).indexOf("Βαθμολογίες"));
        assertTrue(topPage(activity) instanceof StandingsFragment);
        tapMenuEntry(activity, menuEntries(activity).indexOf("Μπάσκετ"));
        assertTrue(topPage(activity) instanceof ArticleListFragment);
        assertEquals("Μπάσκετ", ((BaseFragment) topPage(activity)).getTitle().getName());
    }

    @Test
    public void searchKeepsTheMatchingEntriesExpandedWithoutAccentsOrInLatinLetters() {
        MainActivity activity = launch();
        activity.findViewById(R.id.nav_search).performClick();
        settle();
        EditText search = activity.findViewById(R.id.search_text);
        // The query has no accents yet must still match the accented entry.
        search.setText("μπασκετ");
        settle();
        assertEquals(Arrays.asList("Μπάσκετ"), menuEntries(activity));
        // A Latin-letter query matches a Greek entry. The match is shown under its group, which
        // leaves exactly two labels.
        search.setText("olympiakos");
        settle();
        assertEquals(Arrays.asList("Ομάδες", "Ολυμπιακός"), menuEntries(activity));
        activity.findViewById(R.id.search_close).performClick();
        settle();
        // Closing search leaves the box INVISIBLE rather than GONE and brings back all 14 entries.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_box).getVisibility());
        assertEquals(14, menuEntries(activity).size());
    }

    @Test
    public void aStarredPageStaysAtTheTopOfTheMenuAfterARestartAndTheStarsShowAndRemoveIt() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Μπάσκετ"));
        activity.findViewById(R.id.page_star).performClick();
        settle();
        assertTrue(activity.findViewById(R.id.page_star).isSelected());
        assertEquals("Η κατηγορία «Μπάσκετ» προστέθηκε στις Προσωπικές Επιλογές", latestToast());

        activity = restart();
        List<String> entries = menuEntries(activity);
        assertEquals("Μπάσκετ", entries.get(0));
        // The starred entry now heads the menu and is counted on top of the usual 14, giving 15.
        assertEquals(15, entries.size());

        View drawerStar = activity.findViewById(R.id.nav_star);
        assertTrue(drawerStar.isSelected());
        // The drawer star toggles the favorites at the top. The first tap brings back the usual
        // first entry, and the second returns the starred page.
        drawerStar.performClick();
        settle();
        assertEquals("Αρχική", menuEntries(activity).get(0));
        drawerStar.performClick();
        settle();
        assertEquals("Μπάσκετ", menuEntries(activity).get(0));

        ExpandableListView menu = activity.findViewById(R.id.lvExp);
        layOut(menu);
        // The expansion button on the starred row removes it from the top and deselects the star.
        // A further tap on the star then only shows the empty-favorites toast.
        menu.getChildAt(0).findViewById(R.id.menu_expansion_button).performClick();
        settle();
        assertEquals("Αρχική", menuEntries(activity).get(0));
        assertFalse(drawerStar.isSelected());
        drawerStar.performClick();
        settle();
        assertFalse(drawerStar.isSelected());
        assertEquals(app.getString(R.string.favoritesListEmpty), latestToast());
    }

    @Test
    public void storedFavoritesOutliveAnUnreadableEntryAndAStartWithoutNetwork() {
        MainActivity activity = launch();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Μπάσκετ"));
        activity.findViewById(R.id.page_star).performClick();
        settle();
        // Prepends an empty line and a line with an unknown entry to the newline-separated stored
        // list. The restart must skip what it cannot read and still list the starred page first.
        Util.savePref("favorites", "\nnew\n" + Util.readPref("favorites"));
        activity = restart();
        assertEquals("Μπάσκετ", menuEntries(activity).get(0));

        // With no active network, starring a second page must add to the stored favorites, not
        // replace them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = restart();
        tapMenuEntry(activity, menuEntries(activity).indexOf("Ποδόσφαιρο"));
        activity.findViewById(R.id.page_star).performClick();
        settle();
        assertTrue(Util.readPref("favorites").contains("Μπάσκετ"));
        assertTrue(Util.readPref("favorites").contains("Ποδόσφαιρο"));
    }
}
