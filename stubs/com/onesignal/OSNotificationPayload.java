// Stands in for OneSignal's SDK, which no reachable registry serves. A push is the JSON
// {"notificationID": ..., "title": ..., "body": ..., "additionalData": {...}}.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {

    public String notificationID;
    public String title;
    public String body;
    public String rawPayload;
    public JSONObject additionalData;

    OSNotificationPayload(String json) throws JSONException {
        JSONObject push = new JSONObject(json);
        rawPayload = json;
        notificationID = push.optString("notificationID", null);
        title = push.optString("title", null);
        body = push.optString("body", null);
        additionalData = push.optJSONObject("additionalData");
    }

    /**
     * Writes only these five fields; OneSignal's own toJSONObject writes more, such as launchURL
     * and sound.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put("notificationID", notificationID)
                .put("title", title)
                .put("body", body)
                .put("additionalData", additionalData)
                .put("rawPayload", rawPayload);
    }
}
