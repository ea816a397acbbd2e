/*
 * Turns each incoming Firebase data message into a posted system notification. The title, body and
 * key fields, plus a JSON meta field, are read from the message data. The key chooses which screen
 * the notification opens and with which extras, and a "noti_blog" key also downloads image_url to
 * show as a large picture. A static counter, guarded by the class lock, gives each notification a
 * distinct id, which also serves as its pending intent's request code.
 */
package com.mivetec.blog.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.ui.MenuActivity;
import com.mivetec.blog.ui.ProfileActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** The last notification id given: each message gets its own. */
    private static int lastNotiID;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // All the work, including any image download, happens within this call before it returns.
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        // Prints the key and body to standard output for every message.
        System.out.println("noti: " + remoteMessage.getData().get("key") + ", " + remoteMessage.getData().get("body"));

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String key = remoteMessage.getData().get("key");
        // each message starts from none of the previous message's values
        String image_url = null, type = null, type_id = null;

        try {
            // "meta" is a JSON string with required type and type_id and an optional image_url. A
            // missing meta or a parse failure is only logged, and the notification is still posted.
            String meta = remoteMessage.getData().get("meta");
            JSONObject json = new JSONObject(meta != null ? meta : "{}");
            // getString throws when a field is absent. So a meta without type leaves both type and
            // type_id null, while one with type but no type_id keeps only type.
            type = json.getString("type");
            type_id = json.getString("type_id");
            if (json.has("image_url")) {
                image_url = json.getString("image_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing key keeps this MenuActivity intent, and unknown keys also end on MenuActivity.
        Intent intent = new Intent(this, MenuActivity.class);
        if (key != null) {
            switch (key) {
                // Opens the profile of the user named by type_id.
                case "follow_user":
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("id", type_id);
                    intent.putExtra("from_app", false);
                    break;
                // A comment and a blog notice both open MainActivity with the blog's type and id,
                // and with from_app set to false.
                case "comment_user":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("blog_id", type_id);
                    intent.putExtra("from_app", false);
                    break;
                case "noti_blog":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("blog_id", type_id);
                    intent.putExtra("from_app", false);
                    break;
                default:
                    intent = new Intent(this, MenuActivity.class);
                    break;
            }
        }

        // If the target activity is already in the task, the activities above it are closed and it
        // is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        long id = new Date().getTime();
        // The time in seconds, or one more than the last id when that is not larger, so that
        // messages within one second each keep their own notification.
        int notiID;
        synchronized (MyFirebaseMessagingService.class) {
            // Dividing milliseconds by 1000 gives seconds, and the remainder keeps the value
            // within int range before the cast. For example, if the counter was below the current
            // second s, two messages in that second get s and then s + 1, and a third gets s + 2.
            lastNotiID = Math.max(lastNotiID + 1, (int) (id / 1000L % Integer.MAX_VALUE));
            notiID = lastNotiID;
        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once. The notification's own id as
        // the request code keeps each notification's intent apart from the others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notiID /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder;

        // Only "noti_blog" uses the picture style. getBitmapfromUrl returns null when image_url is
        // absent or cannot be fetched, and the notification is still built.
        if (key != null && key.equals("noti_blog")) {
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_stat_ph)
                            .setTicker(title)
                            .setWhen(0)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapfromUrl(image_url))
                                    .setSummaryText(body))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(title)
                            .setDefaults(Notification.DEFAULT_SOUND).setContentText(body)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
        } else {
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_stat_ph)
                            .setTicker(title)
                            .setWhen(0)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(title)
                            .setDefaults(Notification.DEFAULT_SOUND).setContentText(body)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no new channel, so this can run for
            // every message.
            String channelName = "photoholic";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);

            }
        }
        if (notificationManager != null) {
            notificationManager.notify(notiID, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    /**
     * Blocks on a network fetch and decodes the response body into a bitmap. Any exception,
     * including one from a missing or malformed URL, is printed and yields null. The connection is
     * closed whenever one was opened.
     */
    private Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
