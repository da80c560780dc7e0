package com.onesignal;

/**
 * Stand-in for a OneSignal notification.
 */
public class OSNotification {
    public OSNotificationPayload payload;
}
