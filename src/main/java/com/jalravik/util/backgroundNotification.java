/*
 * Saves each incoming OneSignal push payload to external storage before showing it. The path is
 * built from the last dotted part of the header's appID, then clientID and countryCode, and every
 * outside name used as a path piece goes through pathSegment. A chat message with a non-empty
 * subKey is added to one text file per conversation, which is read whole, passed through
 * mInterfaceUtil.decrypt, extended, and rewritten through encrypt. Any other message gets a
 * dateTime stamp and its payload, minus rawPayload, is written to its own JSON file named by
 * notification ID. JSON and IO failures are only printed, so the notification is still displayed
 * with a white accent afterwards.
 */
package com.jalravik.util;

import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class backgroundNotification extends NotificationExtenderService {

    /**
     * These fields are overwritten on every call and hold only the current notification's data.
     */
    JSONObject msgHeader;
    JSONObject msgBody;
    File fileDirectory;
    File notificationsFile;
    String[] baseDirectory;

    public static final Locale locale = Locale.US;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {

        OverrideSettings overrideSettings = new OverrideSettings();
        // The extender runs when displayNotification builds the notification, and only sets the
        // accent colour.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                return builder.setColor(Color.WHITE);
            }
        };
        try {
            // A missing msgHeader or msgBody throws JSONException, which skips all file work but
            // still reaches the display step below.
            msgHeader = (JSONObject)notification.payload.additionalData.get("msgHeader");
            // Only the last dotted part of appID names the top folder, so
            // "com.jalravik.liugongcare" becomes "liugongcare".
            baseDirectory = msgHeader.getString("appID").split("\\.");
            String clientID = pathSegment(msgHeader.getString("clientID"));
            String countryCode = pathSegment(msgHeader.getString("countryCode"));

            msgBody = (JSONObject)notification.payload.additionalData.get("msgBody");
            String scrID = msgBody.getString("scrID");
            String scrKey = msgBody.getString("key");
            String subKey = msgBody.getString("subKey");

            // create file & assign dateTime
            if(scrID.equals("chat")) {
                // A chat message with an empty subKey is neither stored nor stamped; it is only
                // displayed.
                if (!subKey.equals("")) {
                    fileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pathSegment(baseDirectory[baseDirectory.length - 1]) + "/" + clientID + "/" + countryCode + "/content_store/msvMsg/history/" + pathSegment(scrKey) + "/" + pathSegment(subKey));
                    if (!fileDirectory.exists()) {
                        fileDirectory.mkdirs();
                    }

                    // subKey needs no further check here because it already passed pathSegment
                    // when the directory was built.
                    notificationsFile = new File(fileDirectory, subKey + ".txt");
                    if (notificationsFile.exists()) {
                        System.out.println("Exists");
                        try {
                            FileReader reader = new FileReader(notificationsFile);
                            BufferedReader bufferedReader = new BufferedReader(reader);
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                                System.out.println(line);
                            }
                            bufferedReader.close();
                            String strData = mInterfaceUtil.decrypt(stringBuilder.toString());
                            // The file holds comma-ended JSON objects rather than a closed array.
                            // If the file decrypts to "{A}," and B arrives, it is rewritten as the
                            // encryption of "{A},{B},".
                            strData += msgBody.toString() + ",";
                            // create or append the array
                            FileWriter chatFile = new FileWriter(notificationsFile);
                            chatFile.write(mInterfaceUtil.encrypt(strData));
                            chatFile.close();
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    } else {
                        System.out.println("Does not Exists");
                        try {
                            FileWriter chatFile = new FileWriter(notificationsFile);
                            // For the first message, the text comes straight from the payload
                            // instead of msgBody.toString(), and it gets the same trailing comma
                            // so later appends stay uniform.
                            String strData = notification.payload.additionalData.getString("msgBody");
                            strData += ",";
                            chatFile.write(mInterfaceUtil.encrypt(strData));
                            chatFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else {
                fileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pathSegment(baseDirectory[baseDirectory.length - 1]) + "/" + clientID + "/" + countryCode + "/notifications/unread");
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }
                notificationsFile = new File(fileDirectory, pathSegment(notification.payload.notificationID) + ".json");
                // Will give the date and time at instance when your application receives the notification
                // Date.toString() carries only whole seconds, so the parsed epoch milliseconds
                // always end in 000.
                msgBody.put("dateTime", Date.parse(new Date().toString()));
                JSONObject notificationPayload = notification.payload.toJSONObject();
                // rawPayload is dropped before the payload is written out.
                notificationPayload.remove("rawPayload");
                FileWriter reportFile = new FileWriter(notificationsFile);
                reportFile.write(mInterfaceUtil.encrypt(notificationPayload.toString()));
                reportFile.close();
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // This runs after the try block, so a failure to store the message never stops it from
        // being shown.
        OSNotificationDisplayedResult displayedNotification = displayNotification(overrideSettings);

        // Return true to stop the notification from displaying.
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedNotification.androidNotificationId);

        return false;
    }

    /**
     * Returns the name unchanged, but throws IOException for null, "." or "..", or for any '/',
     * '\\' or NUL character. For example, "us" passes, while "a/b" throws, and the outer catch
     * then prints it.
     */
    private static String pathSegment(String name) throws IOException {
        if (name == null || name.equals(".") || name.equals("..") || name.indexOf('/') >= 0
                || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
            throw new IOException("Invalid path segment: " + name);
        }
        return name;
    }
}
