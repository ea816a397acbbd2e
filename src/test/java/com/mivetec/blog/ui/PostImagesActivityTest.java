/*
 * Walks the new-post screen end to end. It picks three images through a chooser, reorders them by
 * calling the drag callback directly, removes one, adds a tag from the tag picker and uploads. It
 * then asks the test server whether the posts arrived in list order with the tag. A second upload
 * is stepped one main-thread task at a time to catch its first progress notification. Each image
 * is a cache-dir file holding one distinct byte, so the stored copies can be told apart.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;
import com.mivetec.blog.model.TagModel;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PostImagesActivityTest extends AppTestBase {

    /**
     * Writes the bytes to a file in the cache directory, replacing any earlier one of that name,
     * and returns its file Uri.
     */
    private static Uri image(Activity activity, String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    @Test
    public void picksReordersRemovesTagsAndUploadsInOrder() throws Exception {
        signIn("1000000002");
        PostImagesActivity activity = Robolectric.setupActivity(PostImagesActivity.class);
        RecyclerView images = activity.findViewById(R.id.rvImages);

        activity.findViewById(R.id.bPick).performClick();
        // The pick is started for a result, so the result can be delivered back with
        // receiveResult.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The three images arrive as items of one ClipData, as a multi-select pick returns them.
        ClipData clip = ClipData.newRawUri("a", image(activity, "a.png", new byte[]{1}));
        clip.addItem(new ClipData.Item(image(activity, "b.png", new byte[]{2})));
        clip.addItem(new ClipData.Item(image(activity, "c.png", new byte[]{3})));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        // Each clip item becomes one row.
        assertEquals(3, count(images));

        // a dragged from first to last gives b, c, a; the middle one removed leaves b, a
        layout(activity);
        // Reaches the private itemTouchHelper field and ItemTouchHelper's mCallback by reflection,
        // so onMove can be called as a finished drag would call it. Renaming either field breaks
        // this lookup.
        Field helper = PostImagesActivity.class.getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper.get(activity))).onMove(images,
                images.findViewHolderForAdapterPosition(0), images.findViewHolderForAdapterPosition(2));
        // Layout again so holder positions follow the new order.
        layout(activity);
        // a second tap before the row is gone removes nothing more
        View delete = images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDelete);
        delete.performClick();
        delete.performClick();
        // Only one row is removed, despite the two taps.
        assertEquals(2, count(images));

        activity.findViewById(R.id.bTag).performClick();
        Intent tags = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(TagActivity.class.getName(), tags.getComponent().getClassName());
        // the picker hands back the list it was given, with its choice added
        @SuppressWarnings("unchecked")
        ArrayList<TagModel> chosen = (ArrayList<TagModel>) tags.getSerializableExtra(TagActivity.KEY_TAGS);
        TagModel sunset = new TagModel();
        sunset.setId("7");
        sunset.setTag("sunset");
        chosen.add(sunset);
        shadowOf(activity).receiveResult(tags, Activity.RESULT_OK, new Intent().putExtra(TagActivity.KEY_TAGS, chosen));
        assertEquals(1, count(activity.findViewById(R.id.rvTags)));
        layout(activity);
        // Laying out the tag list gives it a height greater than zero once it has a row.
        assertTrue(activity.findViewById(R.id.rvTags).getHeight() > 0);

        activity.findViewById(R.id.bUpload).performClick();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the upload", () -> !shadowOf(nm).getAllNotifications().isEmpty()
                && "Uploaded".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));

        // on a channel, as Android 8 and later need to post it
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId()));

        // uploaded in that order, so the server lists a, then b (newest first), each with the tag
        JSONArray blogs = new JSONObject(new String(post("/photoblog/get-user-blogs", "{\"user_id\":\"2\",\"type\":\"blog_post\"}"), "UTF-8")).getJSONArray("blogs");
        assertEquals(3, blogs.length());
        // The first byte of a stored image tells which file it came from: 1 was written to a.png
        // and 2 to b.png.
        assertEquals(1, get(blogs.getJSONObject(0).getString("image_url"))[0]);
        assertEquals(2, get(blogs.getJSONObject(1).getString("image_url"))[0]);
        // Tag 7 lists the same two post ids in the same order.
        JSONArray tagged = new JSONObject(new String(post("/photoblog/get-posts-by-tag", "{\"tag_id\":7}"), "UTF-8")).getJSONArray("blogs");
        assertEquals(blogs.getJSONObject(0).getString("id"), tagged.getJSONObject(0).getString("id"));
        assertEquals(blogs.getJSONObject(1).getString("id"), tagged.getJSONObject(1).getString("id"));

        // a second upload, run one main-thread task at a time: its first step reads "Uploading"
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        activity.findViewById(R.id.bUpload).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ten-second limit on stepping.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(nm).getAllNotifications().get(0) == done && System.currentTimeMillis() < end) {
            // While the looper is idle, a short sleep lets background work post tasks. Otherwise
            // exactly one task runs, so the first new notification is seen before a later one
            // overwrites it.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        Notification first = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Uploading", first.extras.getString(Notification.EXTRA_TITLE));
        // Progress 1 marks the first of the two images.
        assertEquals(1, first.extras.getInt(Notification.EXTRA_PROGRESS));
        // The upload ends with progress 2 of two and the Uploaded title.
        waitFor("the second upload", () -> shadowOf(nm).getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS) == 2
                && "Uploaded".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
    }

    /**
     * Sends the body as a request with output enabled, which HttpURLConnection makes a POST, and
     * returns the whole reply.
     */
    private byte[] post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Reads the whole body at the URL the server returned for an image.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
