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
        return "Πρωτοσέλιδα " + day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
    }

    private static int covers(NewspapersFragment page, int tab) {
        ViewPager tabs = page.getView().findViewById(R.id.newspaperPager);
        tabs.setCurrentItem(tab, false);
        ViewPager covers = ((NewspaperPagerAdapter) tabs.getAdapter()).getViewAt(tab).findViewById(R.id.pager);
        return covers.getAdapter().getCount();
    }

    private ClearableDatePickerDialog pickDate(MainActivity activity) {
        activity.findViewById(R.id.page_title_emblem).performClick();
        settle();
        ClearableDatePickerDialog dialog = (ClearableDatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void frontPagesOfAPickedDateAndTodayAfterClearingWithAToastForADateWithNone() {
        MainActivity activity = launch();
        activity.findViewById(R.id.newspapers).performClick();
        animate(activity);
        NewspapersFragment page = (NewspapersFragment) topPage(activity);
        TabLayout tabs = page.getView().findViewById(R.id.tabs);
        assertEquals("ΑΘΛΗΤΙΚΕΣ", tabs.getTabAt(0).getText().toString());
        assertEquals("ΠΟΛΙΤΙΚΕΣ", tabs.getTabAt(1).getText().toString());
        assertEquals(2, covers(page, 0));
        assertEquals(1, covers(page, 1));
        Calendar today = Calendar.getInstance();
        assertEquals(dated(today), header(activity));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ClearableDatePickerDialog dialog = pickDate(activity);
        dialog.onDayOfMonthSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        settle();
        assertEquals(dated(yesterday), header(activity));
        assertEquals(1, covers(page, 0));
        assertEquals(3, covers(page, 1));

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        dialog = pickDate(activity);
        dialog.onDayOfMonthSelected(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        settle();
        assertEquals(app.getString(R.string.noNewspapersForThisDate), latestToast());

        dialog = pickDate(activity);
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.cancel).performClick();
        settle();
        assertEquals(dated(today), header(activity));
        assertEquals(2, covers(page, 0));
    }

    @Test
    public void aTapOnACoverShowsItFullScreenAndBackHidesIt() {
        MainActivity activity = launch();
        activity.findViewById(R.id.newspapers).performClick();
        animate(activity);
        NewspapersFragment page = (NewspapersFragment) topPage(activity);
        ViewPager tabs = page.getView().findViewById(R.id.newspaperPager);
        ViewPager covers = ((NewspaperPagerAdapter) tabs.getAdapter()).getViewAt(0).findViewById(R.id.pager);
        layOut(covers);
        settle();
        ((android.view.ViewGroup) covers.getChildAt(0)).getChildAt(0).performClick();
        View photo = activity.findViewById(R.id.fullScreenImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, photo.getVisibility());
        assertTrue(topPage(activity) instanceof NewspapersFragment);
    }
}
