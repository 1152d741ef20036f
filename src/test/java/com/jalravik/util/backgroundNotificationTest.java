/*
 * Checks backgroundNotification end to end under Robolectric. Each test calls send, which builds a
 * push JSON string by hand and runs it through a fresh service instance. The test then inspects
 * what landed under the storage folder for client c1 and country IN and what the
 * NotificationManager shows. Robolectric resets the application between tests, so shown() counts
 * only the current test's notifications.
 */
package com.jalravik.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class backgroundNotificationTest {

    /**
     * Values are pasted in without JSON escaping, so they must not contain quotes or backslashes;
     * key is fixed as k.
     */
    static String body(String scrID, String subKey, String text) {
        return "{\"scrID\":\"" + scrID + "\",\"key\":\"k\",\"subKey\":\"" + subKey + "\",\"text\":\"" + text + "\"}";
    }

    static void send(String id, String clientID, String body) {
        String push = "{\"notificationID\":\"" + id + "\",\"title\":\"T\",\"body\":\"B\",\"additionalData\":{\"msgHeader\":"
                + "{\"appID\":\"com.jalravik.liugongcare\",\"clientID\":\"" + clientID + "\",\"countryCode\":\"IN\"},\"msgBody\":" + body + "}}";
        Robolectric.buildService(backgroundNotification.class, new Intent().putExtra("push", push)).create().startCommand(0, 1);
    }

    static File stored(String path) {
        // Matches only pushes sent with clientID c1, since send always uses countryCode IN.
        return new File(Environment.getExternalStorageDirectory(), "liugongcare/c1/IN/" + path);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    static List<Notification> shown() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void chatMessagesAppendToEncryptedHistory() throws Exception {
        send("c0", "c1", body("chat", "", "none"));
        // A chat push with an empty subKey writes no history, so content_store is never created.
        assertFalse(stored("content_store").exists());

        send("c1", "c1", body("chat", "s1", "hello"));
        send("c2", "c1", body("chat", "s1", "again"));
        String raw = read(stored("content_store/msvMsg/history/k/s1/s1.txt"));
        assertFalse(raw.contains("hello"));
        // Messages pile up in one file as each msgBody followed by a comma, and the whole file is
        // a single encrypted blob, so it decrypts to body1,body2, and the plain text never shows
        // in it.
        assertEquals(body("chat", "s1", "hello") + "," + body("chat", "s1", "again") + ",", mInterfaceUtil.decrypt(raw));
        // All three chat pushes are shown, the empty-subKey one included.
        assertEquals(3, shown().size());
    }

    @Test
    public void otherPushIsStoredUnreadWithDateTime() throws Exception {
        long before = System.currentTimeMillis();
        send("n1", "c1", body("news", "", "sale"));
        JSONObject stored = new JSONObject(mInterfaceUtil.decrypt(read(stored("notifications/unread/n1.json"))));
        // The stored copy is the payload JSON without rawPayload, named after notificationID under
        // notifications/unread.
        assertFalse(stored.has("rawPayload"));
        assertEquals("n1", stored.getString("notificationID"));
        long dateTime = stored.getJSONObject("additionalData").getJSONObject("msgBody").getLong("dateTime");
        assertEquals(0, dateTime % 1000);
        // dateTime is stamped in whole seconds, so it may lie up to 999 ms before the start: with
        // before at 10500, a stamp of 10000 passes because it exceeds 9500.
        assertTrue(dateTime > before - 1000 && dateTime <= System.currentTimeMillis());
    }

    @Test
    public void refusedPushIsStillShownInWhite() {
        // With clientID .. nothing is created under liugongcare, yet the push is still shown, in
        // colour 0xFFFFFFFF, opaque white.
        send("n2", "..", body("news", "", "sale"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "liugongcare").exists());
        assertEquals(1, shown().size());
        assertEquals(0xFFFFFFFF, shown().get(0).color);
    }
}
