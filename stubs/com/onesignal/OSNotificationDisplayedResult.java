// Stands in for OneSignal's SDK, which no reachable registry serves: the id a push is shown under.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public final int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
