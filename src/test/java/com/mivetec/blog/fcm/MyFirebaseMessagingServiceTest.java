/*
 * Tests the app's messaging service: each test builds a message with a title, a body and an
 * optional key and meta, delivers it and inspects the notification that gets posted. Most checks
 * look at the intent its content PendingIntent would start. follow_user opens ProfileActivity,
 * comment_user opens MainActivity with the post, noti_blog opens the post given in meta, and any
 * other key opens MenuActivity. Two deliveries in one test share one service instance, so the
 * tests catch data carried over from one message to the next and notifications that replace one
 * another.
 */
package com.mivetec.blog.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /** The service the manifest registers for messaging events, kept for every message of a test as the platform keeps it running. */
    private FirebaseMessagingService service;

    /** Hands the message to that service, off the main thread as FCM does; the notification it adds stays beside the earlier ones. */
    @SuppressWarnings("unchecked")
    private Notification deliver(String key, String meta) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (service == null) {
            // The query asks for exactly one match, so the service tested is the one the app
            // registers, whatever its class.
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
            assertEquals(1, services.size());
            service = (FirebaseMessagingService) Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name)).create().get();
        }
        // The title and body are always present; key and meta are added only when given, so a null
        // argument tests a message without them.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("title", "Hello").addData("body", "Something new");
        if (key != null) {
            message.addData("key", key);
        }
        if (meta != null) {
            message.addData("meta", meta);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A copy taken before delivery; removeAll against it leaves only the notification this
        // message added.
        List<Notification> all = new ArrayList<>(shadowOf(nm).getAllNotifications());
        // Running the service on a separate thread mirrors the way FCM calls it. join makes
        // delivery synchronous here, so work such as fetching the noti_blog picture is done before
        // the checks.
        Thread thread = new Thread(() -> service.onMessageReceived(message.build()));
        thread.start();
        thread.join();
        // Exactly one more notification means a second message did not replace the first, as it
        // would if both used the same notification id.
        assertEquals(all.size() + 1, shadowOf(nm).size());
        List<Notification> added = new ArrayList<>(shadowOf(nm).getAllNotifications());
        added.removeAll(all);
        return added.get(0);
    }

    private static Intent opens(Notification notification) {
        // Returns the intent wrapped in the PendingIntent, which is the one a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void followOpensTheFollowersProfile() throws Exception {
        Notification follow = deliver("follow_user", "{\"type\":\"user\",\"type_id\":\"2\"}");
        // a meta that does not parse, right after: still posted, and it carries no earlier id
        Notification malformed = deliver("follow_user", "not json");
        Intent intent = opens(follow);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        // from_app false makes Back from the opened screen lead to the home screen.
        assertFalse(intent.getBooleanExtra("from_app", true));
        assertNull(opens(malformed).getStringExtra("id"));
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
    public void newPostsOpenEachItsOwnWithOnlyItsOwnPicture() throws Exception {
        // The picture URL points at an image served by the test server.
        Notification n = deliver("noti_blog", "{\"type\":\"blog_post\",\"type_id\":\"30\",\"image_url\":\""
                + server.baseUrl() + "/images/blue.png\"}");
        // a second one within the same second, without a picture
        Notification next = deliver("noti_blog", "{\"type\":\"blog_post\",\"type_id\":\"31\"}");
        // The first notification carries the fetched picture; the second has none, so the first
        // one's picture was not reused.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertNull(next.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("30", opens(n).getStringExtra("blog_id"));
        assertEquals("31", opens(next).getStringExtra("blog_id"));
    }

    @Test
    public void otherKeyOpensHomeEvenWithoutMeta() throws Exception {
        // Even with no key and no meta, a notification is posted, and it opens the home screen
        // without a from_app extra.
        Intent intent = opens(deliver(null, null));
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("from_app"));
    }
}
