/*
 * Checks the profile screen: its header counts, its links to the follower and following lists, and
 * how results from an opened post update its photos and stories lists. Both lists use the same
 * rvBlogs id inside different frames. open builds the screen, keeps its controller and waits until
 * the follower count and both lists have loaded. returnFromPost uses that controller to stop and
 * restart the screen around a delivered result.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestBase {

    /**
     * Kept so returnFromPost can drive the same screen's lifecycle.
     */
    private ActivityController<ProfileActivity> controller;
    /**
     * Set by open for the screen it builds.
     */
    private RecyclerView photos, stories;

    private ProfileActivity open(String id) {
        controller = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("id", id)).setup();
        ProfileActivity activity = controller.get();
        // Both frames hold a list with the same id, so each is looked up within its own frame.
        photos = activity.findViewById(R.id.flPhotos).findViewById(R.id.rvBlogs);
        stories = activity.findViewById(R.id.flStories).findViewById(R.id.rvBlogs);
        // Profile 1 is expected to load two photos and one story, along with a non-empty follower
        // count.
        waitFor("the profile", () -> ((TextView) activity.findViewById(R.id.tvFollowers)).getText().length() > 0
                && count(photos) == 2 && count(stories) == 1);
        layout(activity);
        return activity;
    }

    /** The post covers the profile, which gets the result as it comes back. */
    private void returnFromPost(Intent post, Intent result) {
        // The screen is paused and stopped before the result arrives, then restarted and resumed,
        // matching a return from an activity that covered it.
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(post, Activity.RESULT_OK, result);
        controller.restart().start().resume();
    }

    @Test
    public void showsUserWithPhotosAndStoriesAndOpensFollowers() {
        ProfileActivity activity = open("1");
        assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("2 Followers", ((TextView) activity.findViewById(R.id.tvFollowers)).getText().toString());
        assertEquals("1 Following", ((TextView) activity.findViewById(R.id.tvFollowing)).getText().toString());
        activity.findViewById(R.id.tvFollowers).performClick();
        Intent list = nextStarted(activity);
        assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("id"));
        assertEquals("followers", list.getStringExtra("type"));
        activity.findViewById(R.id.tvFollowing).performClick();
        assertEquals("following", nextStarted(activity).getStringExtra("type"));
    }

    @Test
    public void returnedRatingUpdatesAStoryAndDeletionRemovesAPhoto() {
        ProfileActivity activity = open("1");
        stories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCover).performClick();
        Intent post = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("20", post.getStringExtra("blog_id"));
        // The post hands back a new total and star average for the story.
        returnFromPost(post, new Intent().putExtra("total", 2).putExtra("stars", 3.5));
        waitFor("the story updated", () -> {
            layout(activity);
            // The story's rating view shows the returned star average.
            return "3.5".equals(((TextView) stories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRating)).getText().toString());
        });

        // The second photo opens post 31.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImage).performClick();
        post = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("31", post.getStringExtra("blog_id"));
        // A deleted flag in the result removes that photo from the list.
        returnFromPost(post, new Intent().putExtra("deleted", true));
        waitFor("the photo removed", () -> count(photos) == 1);
    }
}
