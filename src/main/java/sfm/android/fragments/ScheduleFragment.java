/*
 * Lists the day's TV broadcast schedule from the API and lets single entries set or cancel a local
 * alarm. getInstance rebinds one shared instance to a menu item. onCreateView fills in the title,
 * today's date and the layout manager, then onRefresh goes through updateList to getContent with
 * the item's URL. The response replaces scheduleItems, which enableAlarm indexes by position, so
 * an alarm can only be set after a response has arrived. Each alarm's request code is a fixed
 * offset plus that position, which lets disableAlarm rebuild the matching PendingIntent.
 */
package sfm.android.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.MyAlarmReceiver;
import sfm.android.R;
import sfm.android.adapters.ScheduleRecyclerViewAdapter;
import sfm.android.model.SMenu;
import sfm.android.model.ScheduleItem;
import sfm.android.util.Util;

public class ScheduleFragment extends BaseFragment {
    RecyclerView recyclerView;
    /**
     * Latest fetched schedule; positions in this list are the ids passed to enableAlarm and
     * disableAlarm.
     */
    List<ScheduleItem> scheduleItems;
    private int mColumnCount = 1;
    private SMenu item;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    private static ScheduleFragment instance;


    /**
     * Creates the fragment on first use and rebinds it to the given item; the last schedule stays
     * in place until a new response arrives.
     */
    public static ScheduleFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new ScheduleFragment();
        }
        instance.item = item;
        instance.setTitle(item);
        return instance;
    }

    public ScheduleFragment() {
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code as enableAlarm so
     * AlarmManager matches and cancels it; intent extras do not affect that match.
     */
    public void disableAlarm(int scheduleItemId){
        Intent intent = new Intent(getActivity(), MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),(98123650+scheduleItemId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void enableAlarm(int scheduleItemId){

        Calendar calendar=Calendar.getInstance();

        // Both formats share the yyyy:MM:dd prefix, so today's date can be joined with the item's
        // HH:mm time, e.g. a programme at 20:30 today.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy:MM:dd");
        SimpleDateFormat dayTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm");

        String currentDay= dayFormat.format(calendar.getTime());

        Date programTime;
        boolean ok=false;
        // A successful parse sets ok and a failed parse returns, so the body runs at most once.
        while (!ok) {
            try {
                // The item time must be HH:mm; anything else throws ParseException, which is
                // logged, and no alarm is set.
                programTime=dayTimeFormat.parse(currentDay+" "+scheduleItems.get(scheduleItemId).getTime());
                Util.log("ProgramTime "+ programTime.toString());
                ok=true;


            // alarm fires 15 minutes before the programme starts
            calendar.setTime(programTime);
            calendar.add(Calendar.MINUTE, -15);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            // The date is taken after the 15-minute shift, so a programme at 00:10 alarms at 23:55
            // and shows the previous day's date.
            String date=dateFormat.format(calendar.getTime());

            Intent intent = new Intent(getActivity(), MyAlarmReceiver.class);

            intent.putExtra("alertTitle",scheduleItems.get(scheduleItemId).getSubtitle());
            intent.putExtra("alertContent",date+" - "+scheduleItems.get(scheduleItemId).getTime()+" "+scheduleItems.get(scheduleItemId).getChannel());
            intent.putExtra("alertNumber",scheduleItemId);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so enabling an entry twice leaves a single alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),(98123650+scheduleItemId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Uses wall-clock time and wakes the device; a time that has already passed fires at
            // once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }

    }

    public void getContent(String category) {
        app.apiService.getSchedule(category).enqueue(new Callback<List<ScheduleItem>>() {
            @Override
            public void onFailure(Call<List<ScheduleItem>> call, Throwable t) {
                onContentRefreshed();
            }

            @Override
            public void onResponse(Call<List<ScheduleItem>> call, Response<List<ScheduleItem>> response) {
                if(!isNormalResponse(response))
                    return;

                // The new list replaces the old one, and alarm ids refer to positions in it from
                // now on.
                scheduleItems = response.body();
                ScheduleRecyclerViewAdapter adapter =
                        ((ScheduleRecyclerViewAdapter) recyclerView.getAdapter());
                // Both branches set a new adapter built on the fresh list, so the view always
                // shows the latest response.
                if (adapter == null) {
                    adapter = new ScheduleRecyclerViewAdapter(
                            scheduleItems, (FragmentInteractionListener)getActivity());
                    recyclerView.setAdapter(adapter);

                } else {
                    adapter = new ScheduleRecyclerViewAdapter(
                            scheduleItems, (FragmentInteractionListener)getActivity());
                    recyclerView.setAdapter(adapter);
                }

                onContentRefreshed();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An item passed in the arguments takes precedence over the one set by getInstance.
        if (getArguments() != null) {
            item = getArguments().getParcelable("item");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);


        recyclerView = view.findViewById(R.id.list);
        TextView title=view.findViewById(R.id.schedule_title);
        TextView descr=view.findViewById(R.id.schedule_descr);

        title.setText("Πρόγραμμα Τηλεοπτικών Μεταδόσεων");
        Calendar calendar=Calendar.getInstance();
        // Today's date is formatted with the full month name in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        descr.setText("Οι παρακάτω μεταδόσεις είναι προγραμματισμένες για σήμερα "+dateFormat.format(calendar.getTime()));
        // instanceof also rejects null, so a layout without the list skips setup and fetch.
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            onRefresh();
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(item!=null) {
            Util.makeToast("Low memory !!!");
        }
    }

    @Override
    public void onRefresh() {
        // Needs both the view and a bound item; updateList then also requires a URL.
        if (recyclerView != null & item != null) {
            recyclerView.removeAllViews();
            updateList();
        }
    }

    public void updateList() {
        if (recyclerView != null && item != null && item.getUrl() != null) {
            getContent(item.getUrl());
        }

    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

}
