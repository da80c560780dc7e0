/*
 * Robolectric tests of the TV schedule page's reminder bell. They cover setting an alarm fifteen
 * minutes before a broadcast, the notification it fires, cancelling it, a broadcast listed without
 * a subtitle, and one already past. Rows are found by a text they contain after a layout pass.
 * Alarms and notifications are read from the platform services' shadows.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ScheduleTest extends AppTestBase {

    private RecyclerView openSchedule(MainActivity activity) {
        tapMenuEntry(activity, menuEntries(activity).indexOf("Τηλεοπτικό Πρόγραμμα"));
        return topPage(activity).getView().findViewById(R.id.list);
    }

    /**
     * Scans only the children laid out at present, so the row must be on screen. If no row holds
     * the text, it fails with an AssertionError naming it.
     */
    private static View row(RecyclerView list, String subtitle) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subtitle)) return list.getChildAt(i);
        }
        throw new AssertionError(subtitle + " is not listed");
    }

    @Test
    public void theBellSetsAReminderFifteenMinutesBeforeAndASecondTapCancelsIt() {
        MainActivity activity = launch();
        RecyclerView schedule = openSchedule(activity);
        View broadcast = row(schedule, "Ολυμπιακός - Άρης");
        List<String> texts = texts(broadcast);
        // Index 0 holds the start time as hours:minutes, 1 the competition and 3 the channel.
        assertEquals("Champions League", texts.get(1));
        assertEquals("Cosmote Sport 2", texts.get(3));
        ImageView bell = broadcast.findViewById(R.id.schedule_list_notification_icon);
        assertFalse(bell.isSelected());

        bell.performClick();
        settle();
        assertTrue(bell.isSelected());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        String[] time = texts.get(0).split(":");
        expected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        // The minute can go below zero, and Calendar in its default lenient mode rolls it into the
        // previous hour: a start at 20:05 gives 19:50.
        expected.set(Calendar.MINUTE, Integer.parseInt(time[1]) - 15);
        // Dividing by 60000 compares whole minutes, since expected keeps the current seconds and
        // milliseconds.
        assertEquals(expected.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        assertEquals(app.getString(R.string.alarmSetFor) + "\n" + new SimpleDateFormat("dd/MM HH:mm").format(expected.getTime()), latestToast());

        // The saved intent of the alarm's PendingIntent goes straight to MyAlarmReceiver, so the
        // notification is produced without waiting for the alarm.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new MyAlarmReceiver().onReceive(app, fired);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Ολυμπιακός - Άρης ξεκινάει σε 15 λεπτά!", shadowOf(notifications.get(0)).getContentTitle());
        assertTrue(shadowOf(notifications.get(0)).getContentText().toString().endsWith(" : Cosmote Sport 2"));

        bell.performClick();
        settle();
        assertFalse(bell.isSelected());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(app.getString(R.string.alarmCanceled), latestToast());
        // After a full rebind, the bell of the cancelled broadcast must still read as unset.
        schedule.getAdapter().notifyDataSetChanged();
        assertFalse(row(schedule, "Ολυμπιακός - Άρης").findViewById(R.id.schedule_list_notification_icon).isSelected());

        // a broadcast listed without a subtitle takes a reminder too
        View news = row(schedule, "Αθλητικό Δελτίο");
        news.findViewById(R.id.schedule_list_notification_icon).performClick();
        settle();
        assertTrue(news.findViewById(R.id.schedule_list_notification_icon).isSelected());
    }

    @Test
    public void aBroadcastAlreadyPastHasTheDisabledBellAndRefusesAReminder() {
        MainActivity activity = launch();
        RecyclerView schedule = openSchedule(activity);
        ImageView bell = row(schedule, "ΑΕΚ - ΠΑΟΚ").findViewById(R.id.schedule_list_notification_icon);
        // A past broadcast shows the disabled bell. A tap only shows the past-time toast and
        // schedules no alarm.
        assertEquals(R.mipmap.bell_disable, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        settle();
        assertFalse(bell.isSelected());
        assertEquals(app.getString(R.string.timeInThePast), latestToast());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
