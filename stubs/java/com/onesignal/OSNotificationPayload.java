package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for a OneSignal notification's payload: the data sent with the push.
 */
public class OSNotificationPayload {
    public JSONObject additionalData;
}
