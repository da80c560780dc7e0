package com.onesignal;

/**
 * Stand-in for OneSignal's result of an opened notification.
 */
public class OSNotificationOpenResult {
    public OSNotification notification;
}
