// Stands in for OneSignal's SDK, which no reachable registry serves: the push handed to the extender.
package com.onesignal;

public class OSNotificationReceivedResult {

    public final OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
