package com.mivetec.blog.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.ui.MenuActivity;
import com.mivetec.blog.ui.ProfileActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /** Hands the message to the service that the manifest registers for messaging events, off the main thread as FCM does. */
    @SuppressWarnings("unchecked")
    private static Notification deliver(String key, String meta) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
                (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name)).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("title", "Hello").addData("body", "Something new");
        if (key != null) {
            message.addData("key", key);
        }
        message.addData("meta", meta);
        Thread thread = new Thread(() -> service.onMessageReceived(message.build()));
        thread.start();
        thread.join();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void followOpensTheFollowersProfile() throws Exception {
        Intent intent = opens(deliver("follow_user", "{\"type\":\"user\",\"type_id\":\"2\"}"));
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        assertFalse(intent.getBooleanExtra("from_app", true));
    }

    @Test
    public void commentOpensThePost() throws Exception {
        Notification n = deliver("comment_user", "{\"type\":\"blog_photostory\",\"type_id\":\"20\"}");
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        Intent intent = opens(n);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("blog_photostory", intent.getStringExtra("type"));
        assertEquals("20", intent.getStringExtra("blog_id"));
        assertFalse(intent.getBooleanExtra("from_app", true));
    }

    @Test
    public void newPostOpensItWithItsPicture() throws Exception {
        Notification n = deliver("noti_blog", "{\"type\":\"blog_post\",\"type_id\":\"30\",\"image_url\":\""
                + server.baseUrl() + "/images/blue.png\"}");
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("30", opens(n).getStringExtra("blog_id"));
    }

    @Test
    public void otherKeyOrMetaThatDoesNotParseOpensHome() throws Exception {
        Intent intent = opens(deliver(null, "not json"));
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("from_app"));
    }
}
