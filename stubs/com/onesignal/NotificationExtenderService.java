// Stands in for OneSignal's SDK, which no reachable registry serves: it hands the push that an
// Intent carries to onNotificationProcessing and shows it through the NotificationManager.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;

public abstract class NotificationExtenderService extends Service {

    /**
     * Holds only the extender; OneSignal's OverrideSettings also has an androidNotificationId,
     * which this stub lacks, so ids here always come from lastId.
     */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static int lastId;
    private OSNotificationPayload payload;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            payload = new OSNotificationPayload(intent.getStringExtra("push"));
            onNotificationProcessing(new OSNotificationReceivedResult(payload));
        } catch (JSONException e) {
            Log.e("OneSignal", "Bad push", e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(payload.title)
                .setContentText(payload.body);
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        int id = ++lastId;
        manager.notify(id, builder.build());
        return new OSNotificationDisplayedResult(id);
    }
}
