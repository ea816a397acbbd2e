/*
 * Robolectric tests of a category's post list, run against the test server. The activity loads
 * pages into rvBlog, asks for the next page on scroll, opens a post for a result and rewrites that
 * row's rating from the returned totals. The last test calls VolleyHelper directly to show how a
 * refused connection reaches onError.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.util.VolleyHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminBlogListActivityTest extends AppTestBase {

    /**
     * setup runs create, start and resume. The controller is returned so a test can drive the
     * lifecycle further.
     */
    private static ActivityController<AdminBlogListActivity> open(String catId) {
        Intent intent = new Intent().putExtra(AdminBlogListActivity.CAT_ID, catId).putExtra(AdminBlogListActivity.TITLE, "Travel");
        return Robolectric.buildActivity(AdminBlogListActivity.class, intent).setup();
    }

    @Test
    public void showsCategoryPostsAndNextPageOnScroll() {
        AdminBlogListActivity activity = open("1").get();
        RecyclerView rv = activity.findViewById(R.id.rvBlog);
        // A first page of 10, then 12 after the scroll, shows that the server pages ten at a time
        // and that category 1 holds twelve posts.
        waitFor("the first page", () -> count(rv) == 10);
        layout(activity);
        // scrollToPosition takes effect only during layout, which is why layout also runs inside
        // the wait below.
        rv.scrollToPosition(9);
        waitFor("the second page", () -> {
            layout(activity);
            return count(rv) == 12;
        });
        rv.scrollToPosition(0);
        // The list is laid out again after scrolling back, so row 0 is bound before it is read.
        layout(activity);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        assertEquals("Lisbon in a weekend", ((TextView) first.itemView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("4.5, 2 Ratings", ((TextView) first.itemView.findViewById(R.id.tvRating)).getText().toString());
    }

    @Test
    public void postOpensAndReturnedRatingUpdatesItsRow() {
        ActivityController<AdminBlogListActivity> controller = open("2");
        AdminBlogListActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rvBlog);
        waitFor("the posts", () -> count(rv) == 3);
        layout(activity);
        // A tap on the cover of row 1 starts the post for a result.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivCover).performClick();
        Intent post = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("14", post.getStringExtra("blog_id"));

        // the post covers the list, which gets the result as it comes back
        controller.pause().stop();
        // Returned totals of 3 and stars of 4.0 should become "4.0, 3 Ratings" in row 1.
        shadowOf(activity).receiveResult(post, Activity.RESULT_OK, new Intent().putExtra("total", 3).putExtra("stars", 4.0));
        controller.restart().start().resume();
        waitFor("the row updated", () -> {
            layout(activity);
            return "4.0, 3 Ratings".equals(((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvRating)).getText().toString());
        });
        // Row 0 keeps its seeded text, so only the row that was opened changed.
        assertEquals("0.0, 0 Ratings", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRating)).getText().toString());
    }

    @Test
    public void callWithServerDownEndsInOnError() throws Exception {
        // With the server stopped, the connection is refused.
        server.stop();
        final String[] error = {null};
        // An Activity context makes the helper show its dialog, so the error path also has a
        // dialog to dismiss.
        new VolleyHelper(Robolectric.setupActivity(Activity.class)).CallApiPost("https://api.blog-service.example/photoblog/get-admin-blogs",
                new JSONObject(), new VolleyHelper.VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        throw new AssertionError("no server, no reply");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        error[0] = errorMsg;
                    }
                });
        waitFor("onError", () -> error[0] != null);
        // With no networkResponse, errorText falls back to the error's message, which for a
        // refused connection names the ConnectException.
        assertTrue(error[0], error[0].contains("Connect"));
    }
}
