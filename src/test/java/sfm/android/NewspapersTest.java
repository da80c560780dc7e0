/*
 * Robolectric tests of the newspaper front-pages page. They cover its two category tabs, cover
 * counts per tab for today and for picked dates, and the date in the header. They also cover the
 * toast for a date with no covers and full-screen viewing of a cover. Helpers open the page from
 * its home button, read cover counts from each tab's inner pager, and drive the date picker
 * dialog.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Test;

import sfm.android.adapters.NewspaperPagerAdapter;
import sfm.android.fragments.NewspapersFragment;
import sfm.android.widgets.ClearableDatePickerDialog;

public class NewspapersTest extends AppTestBase {

    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.page_title_text)).getText().toString();
    }

    private static String dated(Calendar day) {
        // Day and month are written without leading zeros, and the month is Calendar's zero-based
        // value plus one.
        return "Πρωτοσέλιδα " + day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
    }

    private static int covers(NewspapersFragment page, int tab) {
        ViewPager tabs = page.getView().findViewById(R.id.newspaperPager);
        // The tab is made current before its page is read. The count comes from the adapter of the
        // cover pager inside that page.
        tabs.setCurrentItem(tab, false);
        ViewPager covers = ((NewspaperPagerAdapter) tabs.getAdapter()).getViewAt(tab).findViewById(R.id.pager);
        return covers.getAdapter().getCount();
    }

    /** Opens the date picker from the header's emblem, picks a day (none: clears the date) and confirms. */
    private void pickDate(MainActivity activity, Calendar day) {
        activity.findViewById(R.id.page_title_emblem).performClick();
        settle();
        // The picker is looked up through the platform fragment manager by the tag it is shown
        // under.
        ClearableDatePickerDialog dialog = (ClearableDatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(dialog.getDialog().isShowing());
        if (day != null) {
            dialog.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        // In the null case this presses cancel. The test then expects today's date and covers to
        // return.
        dialog.getDialog().findViewById(day != null ? com.wdullaer.materialdatetimepicker.R.id.ok : com.wdullaer.materialdatetimepicker.R.id.cancel).performClick();
        settle();
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Counts back from the current moment, so only the day changes and the time of day is
        // kept.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private NewspapersFragment openNewspapers(MainActivity activity) {
        activity.findViewById(R.id.newspapers).performClick();
        animate(activity);
        return (NewspapersFragment) topPage(activity);
    }

    @Test
    public void frontPagesOfAPickedDateAndTodayAfterClearingWithAToastForADateWithNone() {
        MainActivity activity = launch();
        NewspapersFragment page = openNewspapers(activity);
        TabLayout tabs = page.getView().findViewById(R.id.tabs);
        assertEquals("ΑΘΛΗΤΙΚΕΣ", tabs.getTabAt(0).getText().toString());
        assertEquals("ΠΟΛΙΤΙΚΕΣ", tabs.getTabAt(1).getText().toString());
        // Today gives 2 and 1 covers in the two tabs, and yesterday gives 1 and 3. The swapped
        // counts therefore show which day was loaded.
        assertEquals(2, covers(page, 0));
        assertEquals(1, covers(page, 1));
        Calendar today = Calendar.getInstance();
        assertEquals(dated(today), header(activity));

        pickDate(activity, daysAgo(1));
        assertEquals(dated(daysAgo(1)), header(activity));
        assertEquals(1, covers(page, 0));
        assertEquals(3, covers(page, 1));

        pickDate(activity, daysAgo(2));
        // Two days ago has no covers, so only the toast is checked and the header is not.
        assertEquals(app.getString(R.string.noNewspapersForThisDate), latestToast());

        pickDate(activity, null);
        assertEquals(dated(today), header(activity));
        assertEquals(2, covers(page, 0));
    }

    @Test
    public void aTapOnACoverShowsItFullScreenAndBackHidesIt() {
        MainActivity activity = launch();
        NewspapersFragment page = openNewspapers(activity);
        ViewPager tabs = page.getView().findViewById(R.id.newspaperPager);
        ViewPager covers = ((NewspaperPagerAdapter) tabs.getAdapter()).getViewAt(0).findViewById(R.id.pager);
        layOut(covers);
        settle();
        ((android.view.ViewGroup) covers.getChildAt(0)).getChildAt(0).performClick();
        View photo = activity.findViewById(R.id.fullScreenImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Back first closes the full-screen image and leaves the newspapers page on top.
        activity.onBackPressed();
        assertEquals(View.GONE, photo.getVisibility());
        assertTrue(topPage(activity) instanceof NewspapersFragment);
    }
}
