/*
 * Robolectric tests of UserListActivity opened with a user id and a "type" extra. The action bar
 * title follows the type, the list fills with the users matching that type, and tapping a row
 * starts ProfileActivity for the tapped user.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest extends AppTestBase {

    /**
     * The "id" and "type" extras choose whose list is shown and which kind. setup() drives the
     * activity through create, start and resume, so the list can begin loading before the test
     * waits.
     */
    private static UserListActivity open(String id, String type) {
        return Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("id", id).putExtra("type", type)).setup().get();
    }

    @Test
    public void followersListedAndARowOpensTheirProfile() {
        UserListActivity activity = open("1", "followers");
        assertEquals("Followers", activity.getSupportActionBar().getTitle());
        RecyclerView rv = activity.findViewById(R.id.rvList);
        waitFor("the followers", () -> count(rv) == 2);
        layout(activity);
        // The first row is used both for the text checks and for the click that opens the profile.
        RecyclerView.ViewHolder ben = rv.findViewHolderForAdapterPosition(0);
        assertEquals("Ben Ortiz", ((TextView) ben.itemView.findViewById(R.id.tvName)).getText().toString());
        // no description comes as JSON null, shown as nothing
        assertEquals("", ((TextView) ben.itemView.findViewById(R.id.tvAbout)).getText().toString());
        ben.itemView.findViewById(R.id.rlBody).performClick();
        Intent profile = nextStarted(activity);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra is the tapped follower's id, not the "1" the list was opened with.
        assertEquals("2", profile.getStringExtra("id"));
    }

    @Test
    public void followingReadsItsOwnArray() {
        UserListActivity activity = open("1", "following");
        assertEquals("Following", activity.getSupportActionBar().getTitle());
        RecyclerView rv = activity.findViewById(R.id.rvList);
        // One row here where the followers list showed two, so this list is not read from the
        // followers data.
        waitFor("the followed", () -> count(rv) == 1);
    }
}
