/*
 * Feeds a ViewPager with one page per standings category, where each page holds a spinner of that
 * category's competitions and a list of the chosen competition's standings. The constructor builds
 * the spinner labels up front, in the same order as the categories. instantiateItem inflates a
 * page once, stores it in the views map and reattaches that same view later, because destroyItem
 * only detaches it. The spinner listener fills the page's list and records it as the main view,
 * which getMainView returns to callers.
 */
package sfm.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Standing;
import sfm.android.model.StandingsCategory;
import sfm.android.util.Util;

public class StandingsPagerAdapter extends PagerAdapter {

    /**
     * Page order: getCount, getPageTitle and instantiateItem all index this list by pager
     * position.
     */
    private List<StandingsCategory> categories;
    /**
     * Spinner labels per category, index-aligned with categories, so instantiateItem can fetch a
     * page's labels with the same position.
     */
    private List<List<String>> subCategories;
    /**
     * Page cache keyed by category; entries are never removed, so each page keeps its spinner
     * selection and list for the adapter's lifetime.
     */
    private Map<StandingsCategory, View> views = new ArrayMap<>();
    /**
     * Taken from the hosting Activity on every instantiateItem call and used only for analytics
     * logging.
     */
    MyApp app;
    // The main view in the screen of the adapter
    private ViewGroup mainView;

    public StandingsPagerAdapter(List<StandingsCategory> categories, FragmentInteractionListener listener) {
        this.categories = categories;
        this.subCategories = new ArrayList<>();
        // For a category with subs A and B the labels become prompt, blank, A, B, so a label's
        // index is always its sub's index plus two.
        for (StandingsCategory category : categories) {
            List<String> list = new ArrayList<>();
            list.add("Επιλέξτε διοργάνωση...");
            list.add("");
            for (StandingsCategory sc : category.getSubs()) {
                list.add(sc.getName());
            }
            this.subCategories.add(list);
        }
    }

    /**
     * Only detaches the page; it stays in the views map, and instantiateItem re-adds that same
     * view next time.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key
     * object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns null until a competition has been chosen on some page, and afterwards the list of
     * whichever page was chosen on last.
     */
    public ViewGroup getMainView() {
        Util.log("MainView requested from adapter:" + (mainView == null ? "null":mainView.getId()));
        return mainView;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        // Requires the container's context to be an Activity; the cast fails otherwise.
        app = (MyApp) ((Activity) context).getApplication();
        final StandingsCategory category = categories.get(position);
        View page = views.get(category);
        // A cached page is reattached without rebuilding, so its listeners and current selection
        // carry over.
        if (page != null) {
            container.addView(page);
            return page;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        page = inflater.inflate(R.layout.standings_pager, container, false);
        views.put(category, page);


        final AppCompatSpinner spinner = page.findViewById(R.id.championships);
        final RecyclerView list = page.findViewById(R.id.list);
        final ViewGroup header = page.findViewById(R.id.standings_header);

        ArrayAdapter<String> adapter;

        adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, subCategories.get(position));

        spinner.setAdapter(adapter);

        // Starts with a null list, which the list adapter shows as zero rows until a competition
        // is chosen.
        StandingsRecyclerViewAdapter standingsAdapter = new StandingsRecyclerViewAdapter(null);
        list.setAdapter(standingsAdapter);

        // The first two spinner entries are the prompt and a blank line
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
                StandingsRecyclerViewAdapter listAdapter = (StandingsRecyclerViewAdapter) list.getAdapter();
                // Picking the blank line (index 1) snaps back to the prompt, and either case
                // empties the list and hides the header.
                if (selectedPosition <= 1) {
                    spinner.setSelection(0);
                    listAdapter.updateList(null);
                    header.setVisibility(View.GONE);
                } else {
                    List<StandingsCategory> subs = category.getSubs();
                    // The offset of two skips the prompt and blank entries: selecting index 3
                    // shows subs.get(1).
                    List<Standing> standings = subs.get(selectedPosition - 2).getContent();
                    listAdapter.updateList(standings);
                    if (app != null) {
                        app.analyticsLogEvent("In-page controls", "Επιλογή διοργάνωσης", category.getSubs().get(selectedPosition - 2).getName());
                    }
                    header.setVisibility(View.VISIBLE);
                    list.scrollToPosition(0);
                    // Shared across pages, so the last selection on any page decides what
                    // getMainView returns.
                    StandingsPagerAdapter.this.mainView = list;
                    Util.log("MainView set in adapter:" + StandingsPagerAdapter.this.mainView.getId());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Open the spinner of the page on screen
        if (position == ((ViewPager) container).getCurrentItem())
            spinner.performClick();

        // Consume clicks on the page itself
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        container.addView(page);
        return page;
    }


}
