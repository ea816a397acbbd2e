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

/**
 * Turns each FCM data message into a system notification whose tap target depends on the "key"
 * field.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These are fields, not locals, so they keep values from the previous message. If "meta"
     * cannot be parsed, or lacks image_url, the earlier values are reused.
     */
    String image_url, type, type_id;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        System.out.println("noti: " + remoteMessage.getData().get("key") + ", " + remoteMessage.getData().get("body"));

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String key = remoteMessage.getData().get("key");

        try {
            // "meta" is a JSON string with required type and type_id and an optional image_url. A
            // parse failure is only logged, and the notification is still posted.
            JSONObject json = new JSONObject(remoteMessage.getData().get("meta"));
            type = json.getString("type");
            type_id = json.getString("type_id");
            if (json.has("image_url")) {
                image_url = json.getString("image_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, MenuActivity.class);
        // A missing or unrecognised key opens MenuActivity.
        if (key != null) {
            switch (key) {
                // from_app is false on every launch made from a notification.
                case "follow_user":
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("id", type_id);
                    intent.putExtra("from_app", false);
                    break;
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

        // If the target activity is already in the task, the activities above it are finished
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder;

        // Only "noti_blog" gets the big-picture style. Its image is downloaded synchronously from
        // image_url before the notification is built.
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
            String channelName = "photoholic";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel with an existing id keeps the user's settings for it. On API 26+
            // the channel must exist before notify.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);

            }
        }
        long id = new Date().getTime();
        // Example: 1,700,000,000,123 ms becomes 1,700,000,000 s, which is under Integer.MAX_VALUE
        // (2,147,483,647), so the modulo leaves it unchanged. Notifications posted within the same
        // second share an ID, and the later one replaces the earlier.
        int notiID = (int) (id / 1000L % Integer.MAX_VALUE);

        if (notificationManager != null) {
            notificationManager.notify(notiID, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    /**
     * Blocks the calling thread while downloading. FCM calls onMessageReceived off the main
     * thread. Any failure, including a null or malformed URL, returns null.
     */
    private Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

}
