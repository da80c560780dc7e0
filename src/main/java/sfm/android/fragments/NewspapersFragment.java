/*
 * Shows one day's newspapers in two tabbed categories, fetched from the API for a chosen date. One
 * shared instance is reused across menu selections. newspapersMap keeps one list per category,
 * where null means not loaded yet, and isAllLoaded holds back drawing until every category has a
 * list. onCreateView and the refresh entry points go through onRefresh, which either redraws the
 * cached lists or calls getContent; the async response fills the map, then updateContent builds or
 * refreshes the pager adapter and tabs. setDate clears the map so the next refresh fetches the new
 * day.
 */
package sfm.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.R;
import sfm.android.adapters.NewspaperPagerAdapter;
import sfm.android.model.Article;
import sfm.android.model.NewsPapersArrayItem;
import sfm.android.model.Newspaper;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

public class NewspapersFragment extends BaseFragment {

    ViewGroup rootView;
    TabLayout tabLayout;
    ViewPager viewPager;
    private NewspaperPagerAdapter adapter;
    private SMenu item;
    private Article article;
    private Calendar date;
    /**
     * Pager position saved before a reload so that updateContent can bring the user back to the
     * same tab after the adapter is refreshed.
     */
    private int pagerLastPageNumber;
    private List<String> categories;
    /**
     * Insertion-ordered, so tabs follow the order of categories; a null value marks a category
     * whose list has not arrived yet.
     */
    private LinkedHashMap<String,List<Newspaper>> newspapersMap;
    /**
     * Shared instance returned by getInstance; init also assigns it, so the most recently
     * constructed fragment becomes the shared one.
     */
    private static NewspapersFragment instance;

    public NewspapersFragment() {
        init();
    }

    /**
     * Creates the fragment on first use, then rebinds it to the given menu item. The cached lists
     * and date carry over from earlier calls.
     */
    public static NewspapersFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new NewspapersFragment();
        }

        instance.setTitle(item);
        instance.item = item;
        return instance;
    }

    /**
     * Sets two category keys in a fixed order, with index 0 filled from sports results and index 1
     * from politics results in getContent. Both start unloaded, and the date defaults to now.
     */
    private void init() {
        categories=new ArrayList<>();
        categories.add("ΑΘΛΗΤΙΚΕΣ");
        categories.add("ΠΟΛΙΤΙΚΕΣ");

        newspapersMap=new LinkedHashMap<>();
        newspapersMap.put(categories.get(0),null);
        newspapersMap.put(categories.get(1),null);

        date = Calendar.getInstance();
        instance=this;
    }

    private void removeFromCache() {
        if(item!=null){
            app.removeIdFromCache(item.getId());
        }
    }

    /**
     * Setting every category back to null makes isAllLoaded false, so the next onRefresh fetches
     * instead of redrawing.
     */
    void clearNewspapers(){
        for(String newspapersCat: categories){
            newspapersMap.put(newspapersCat,null);
        }
    }

    /**
     * True only when every entry has a non-null list; an empty list still counts as loaded.
     */
    boolean isAllLoaded(){
        if(newspapersMap==null){
            return false;
        }else{
            for (Map.Entry<String,List<Newspaper>> newspapersEntry: newspapersMap.entrySet()){
                if(newspapersEntry.getValue()==null){
                    return false;
                }
            }
        }
        return true;
    }

    public void getContent() {
        Util.log("------------------- getContent() --------------------");


        // A null date falls back to today.
        Calendar requestDate=date;
        if(requestDate==null){
            requestDate=Calendar.getInstance();
        }
        int day= requestDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so March reads as 2 and is sent as 3.
        int month= requestDate.get(Calendar.MONTH)+1;
        int year= requestDate.get(Calendar.YEAR);

        app.apiService.getNewspapers(day, month, year).enqueue(new Callback<List<NewsPapersArrayItem>>() {
            @Override
            public void onFailure(Call<List<NewsPapersArrayItem>> call, Throwable t) {
                // The map is left as it was; only onContentRefreshed runs.
                onContentRefreshed();
            }

            @Override
            public void onResponse(Call<List<NewsPapersArrayItem>> call, Response<List<NewsPapersArrayItem>> response) {
                if(!isNormalResponse(response))
                    return;

                List<NewsPapersArrayItem> resultItemList = response.body();
                // Rebuilds the categories if they were lost, so the index 0 and 1 lookups below
                // stay in range; init also resets the map and the date.
                if(categories==null || categories.size()<2){
                    init();
                }
                // Each item fills the sports slot if it has a sports list, otherwise the politics
                // slot. A category absent from the response stays null, so updateContent will not
                // draw.
                for(NewsPapersArrayItem resultItem: resultItemList){
                    if(resultItem.getSports()!=null){
                        newspapersMap.put(categories.get(0),resultItem.getSports());
                    }else if(resultItem.getPolitics()!=null){
                        newspapersMap.put(categories.get(1),resultItem.getPolitics());
                    }
                }
                updateContent();
                onContentRefreshed();
            }
        });

    }


    public Calendar getDate(){
        return date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_newspapers, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.newspaperPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(app!=null){
                    app.analyticsLogEvent("In-page controls",getTitle().getName()+": Επιλογή Tab",(String) tabLayout.getTabAt(position).getText());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });



        // Fills the pager straight away from cached lists when they are all present, otherwise
        // starts a fetch.
        onRefresh(false);
        return rootView;
    }

    public void onRefresh(boolean clearCache) {
        if (rootView == null) {
            return;
        }
        pagerLastPageNumber = viewPager.getCurrentItem();
        // Cached lists are reused unless the caller asks for a cache clear.
        if (isAllLoaded() && !clearCache) {
            updateContent();
        }else{
             //Find menu Id And remove it from cache
             if (clearCache) {
                 removeFromCache();
             }
             getContent();
        }
    }


    public void setDate(Calendar date) {
        this.date=date;
        clearNewspapers();
        // The map was just cleared, so this always takes the fetch path.
        onRefresh(false);
    }

    void updateContent() {
        // Nothing is drawn until every category is loaded, which also guarantees that no list is
        // null further down.
        if(!isAllLoaded()){
            return;
        }

        // The first call builds the adapter; later calls feed it the new map and listener. The
        // posted runnable runs after setAdapter and setupWithViewPager below, so the saved page
        // wins over the position those calls reset.
        if (adapter == null) {
            adapter = new NewspaperPagerAdapter(newspapersMap, listener );

        } else {
            adapter.updateItems(newspapersMap);
            adapter.updateListener(listener);
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(pagerLastPageNumber, false);
                }
            });
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if(app!=null){
            app.analyticsLogEvent("In-page controls",getTitle().getName()+": Επιλογή Tab",(String) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText());
        }

        // The toast appears only when every category is empty; for example, no sports papers and 3
        // political papers shows no toast.
        boolean isNoNewspapers=true;
        for (Map.Entry<String, List<Newspaper>> newspapersEntry: newspapersMap.entrySet()){
            if(newspapersEntry!=null && newspapersEntry.getValue()!=null && newspapersEntry.getValue().size()>0){
                isNoNewspapers=false;
                break;
            }
        }

        if(isNoNewspapers)
            Util.makeToast(getString(R.string.noNewspapersForThisDate));
    }

    @Override
    public void onRefresh() {
        // Clears the lists and passes true so the menu item's cached response is dropped before
        // refetching.
        clearNewspapers();
        onRefresh(true);
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

}
