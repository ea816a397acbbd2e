/*
 * Robolectric tests of the post screen, run against the test server. Each test opens MainActivity
 * with the extras a caller passes (blog_id, type, from_app) and then checks what it shows, what it
 * starts and what result it sets. The rating and deletion tests first sign in through signIn, so
 * their requests carry the session cookie. The expected texts and ids come from the server's
 * seeded posts.
 */
package com.mivetec.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.ui.CommentActivity;
import com.mivetec.blog.ui.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Returns only after the post's reply has been bound.
     */
    private static MainActivity open(String blogId, String type, boolean fromApp) {
        Intent intent = new Intent().putExtra("blog_id", blogId).putExtra("type", type).putExtra("from_app", fromApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The post arrives asynchronously, and tvComments is empty until it does, so its text
        // serves as the sign that loading is done.
        waitFor("the post", () -> ((TextView) activity.findViewById(R.id.tvComments)).getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePostAndOpensItsCommentsAuthorAndTags() {
        MainActivity activity = open("20", "blog_photostory", true);
        assertEquals("A week in Porto", text(activity, R.id.tvTitle));
        assertEquals("Asha Rao", text(activity, R.id.tvName));
        assertEquals("4.0, 1 Ratings", text(activity, R.id.tvRating));
        assertEquals("1 Comments", text(activity, R.id.tvComments));
        // No one is signed in here, so the delete action stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tvDelete).getVisibility());
        RecyclerView tags = activity.findViewById(R.id.rvTags);
        assertEquals(2, count(tags));

        activity.findViewById(R.id.tvComments).performClick();
        Intent comments = nextStarted(activity);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("20", comments.getStringExtra("id"));
        assertEquals("blog_photostory", comments.getStringExtra("type"));
        // user_id is the author's id, the same id the profile tap below opens.
        assertEquals("1", comments.getStringExtra("user_id"));

        activity.findViewById(R.id.ivProfile).performClick();
        assertEquals("1", nextStarted(activity).getStringExtra("id"));

        // The tag list creates its rows only during a layout pass; without it,
        // findViewHolderForAdapterPosition would return null.
        layout(activity);
        assertTrue(tags.getHeight() > 0);
        tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTag).performClick();
        Intent tagged = nextStarted(activity);
        assertEquals(MenuActivity.class.getName(), tagged.getComponent().getClassName());
        // The second tag's id and title come from the seeded post.
        assertEquals(4, tagged.getIntExtra("tag_id", 0));
        assertEquals("city", tagged.getStringExtra("title"));
    }

    @Test
    public void ratingSendsItAndReturnsTheNewTotals() throws Exception {
        signIn("1000000001");
        MainActivity activity = open("20", "blog_photostory", true);
        RatingBar bar = activity.findViewById(R.id.ratingBlog);
        // The key press changes the bar, and that sends a rating. The seeded post has 4.0 from one
        // rating, so the expected new totals fit a 1-star rating: (4.0 + 1) / 2 = 2.5 over 2
        // ratings.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The activity sets RESULT_OK only when the rating reply arrives, so the result code marks
        // the end of the call.
        waitFor("the rating", () -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("total", 0));
        assertEquals(2.5, result.getDoubleExtra("stars", 0), 0.001);
        assertEquals("2.5, 2 Ratings", text(activity, R.id.tvRating));
    }

    @Test
    public void authorDeletesThePost() throws Exception {
        signIn("1000000001");
        // No type is passed. The signed-in user is expected to be this post's author, which is why
        // delete is shown.
        MainActivity activity = open("30", null, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDelete).getVisibility());
        activity.findViewById(R.id.tvDelete).performClick();
        // The screen finishes only after the server confirms the deletion.
        waitFor("the deletion", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleted", false));
    }

    @Test
    public void openedFromOutsideBackLeadsHome() {
        // With from_app false, Back goes through Utils.backToHome, so MenuActivity is started and
        // the post screen finishes.
        MainActivity activity = open("1", "blog_admin", false);
        assertEquals("Lisbon in a weekend", text(activity, R.id.tvTitle));
        activity.onBackPressed();
        assertEquals(MenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
