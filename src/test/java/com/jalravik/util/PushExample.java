/*
 * Drives backgroundNotification from a JSON array file and feeds every element to it in array
 * order. Only after all of them are processed does it read the shared results: the notifications
 * the shadow NotificationManager recorded and each regular file under the emulated external
 * storage.
 */
package com.jalravik.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: hands each push of the file -Dpush names to the service, then prints what a user gets. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        // Without a -Dpush property Paths.get receives null and the run ends in a
        // NullPointerException; the file must hold a top-level JSON array.
        JSONArray pushes = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("push")))));
        for (int i = 0; i < pushes.length(); i++) {
            Intent intent = new Intent().putExtra("push", pushes.getJSONObject(i).toString());
            // Each element gets its own service instance, started with startId i, the id the
            // service's onStartCommand passes to stopSelf.
            Robolectric.buildService(backgroundNotification.class, intent).create().startCommand(0, i);
        }
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // %08X prints the ARGB colour as eight hex digits, so opaque white shows as FFFFFFFF.
            System.out.printf("Shown: %s: %s (colour #%08X)%n", n.extras.getCharSequence(Notification.EXTRA_TITLE),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT), n.color);
        }
        Path external = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> files = Files.walk(external)) {
            // Stream is not Iterable, so its iterator method reference is cast to Iterable for the
            // for loop; directories are filtered out.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The printed path is relative to the storage root, such as
                // liugongcare/c1/IN/notifications/unread/n1.json, and the file's text is read as
                // mInterfaceUtil.encrypt output.
                System.out.println("Stored: " + external.relativize(file) + "\n  " + mInterfaceUtil.decrypt(new String(Files.readAllBytes(file))));
            }
        }
    }
}
