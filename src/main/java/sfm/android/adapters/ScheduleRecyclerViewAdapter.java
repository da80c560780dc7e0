/*
 * Binds a list of ScheduleItems to schedule_item cards in a RecyclerView. Each bind fills in the
 * time, title, subtitle and channel, then sets the alarm icon. If the moment 15 minutes before the
 * item has already passed, a disabled bell is shown. Otherwise the alarm icon's selected state
 * comes from Util.isAlarmSet, keyed by the item's hashCode. Tapping the alarm asks the
 * FragmentInteractionListener to switch the alarm to the opposite state, and shows whatever state
 * the listener returns.
 */
package sfm.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import sfm.android.R;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.ScheduleItem;
import sfm.android.util.Util;

/**
 * Adapter for schedule recycler view.
 * Member class ViewHolder defines inner view in schedule cardView.
 * Setting of notifications takes place here.
 */
public class ScheduleRecyclerViewAdapter extends RecyclerView.Adapter<ScheduleRecyclerViewAdapter.ViewHolder> {
    /**
     * ViewHolder click handlers read this field when tapped, not when the holder is created.
     */
    FragmentInteractionListener listener;
    private List<ScheduleItem> items;
    private Context context;

    public ScheduleRecyclerViewAdapter(List<ScheduleItem> items, FragmentInteractionListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(List<ScheduleItem> items) {
        // This does not notify the RecyclerView. The caller must trigger a notify call for the new
        // list to be shown.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.item = items.get(position);
        holder.subtitleView.setText(items.get(position).getSubtitle());
        holder.titleView.setText(items.get(position).getTitle());
        holder.channelView.setText(items.get(position).getChannel());
        holder.timeView.setText(items.get(position).getTime());
        Calendar calendar = Util.calendarFromScheduleItem(holder.item);
        // Example: an item at 20:00 gives 19:45. If it is 19:50 now, that time is past, so the
        // bell is disabled.
        calendar.add(Calendar.MINUTE, -15);
        if (!Util.isCalendarInTheFuture(calendar)) {
            holder.alarmView.setImageResource(R.mipmap.bell_disable);
            holder.alarmView.setSelected(false);
        } else {
            holder.alarmView.setImageResource(R.drawable.alarm);
            // Alarm state is looked up by the item's hashCode, so it depends on how ScheduleItem
            // computes that hash.
            holder.alarmView.setSelected(Util.isAlarmSet(holder.item.hashCode()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // This stops any animation still running on a card that scrolls off screen.
        holder.mView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView timeView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView channelView;
        public final ImageView alarmView;
        /**
         * This is set on every bind and stays null until the first one. The click handler ignores
         * taps while it is null.
         */
        public ScheduleItem item;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            subtitleView = view.findViewById(R.id.schedule_list_subtitle);
            titleView = view.findViewById(R.id.schedule_list_title);
            channelView = view.findViewById(R.id.schedule_list_channel);
            timeView = view.findViewById(R.id.schedule_list_time);
            alarmView = view.findViewById(R.id.schedule_list_notification_icon);
            alarmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && item != null) {
                        // The requested state is the opposite of the current one. The icon then
                        // shows the listener's result: if the listener returns false, the icon
                        // stays unselected.
                        v.setSelected(listener.onAlertClick(item, !v.isSelected()));
                    }
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.getTitle() + "'";
        }
    }
}
