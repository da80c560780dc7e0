/*
 * Turns an alarm broadcast into a notification. It reads the title, text and number from the
 * Intent extras, builds the notification on the reminders channel where the platform has channels,
 * and posts it under that number with a tap action that opens MainActivity.
 */
package sfm.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the reminder that Util.setAlarm set for a broadcast: its title and text, numbered by
 * alertNumber, opening MainActivity on tap.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("alertTitle");
        String content = intent.getStringExtra("alertContent");
        // Defaults to 0 when absent. The number serves as both the notification id and the
        // PendingIntent request code, so two alarms with the same number replace each other.
        int number = intent.getIntExtra("alertNumber", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8.0, and a notification there needs one to be
            // shown.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Υπενθυμίσεις", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent openIntent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code,
        // updating its extras, while FLAG_IMMUTABLE stops other apps from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, number, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(number, builder.build());
    }
}
