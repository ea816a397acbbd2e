/*
 * Exercises the menu screen and its categories home. Category rows and banner slides open the post
 * list and post screens, and pull-to-refresh reloads. Toolbar items open their screens for a
 * signed-in user, and a guest's sign-in item leads to login and back to the menu. A tag extra
 * turns the screen into a list of posts with that tag. slide finds a banner by its text, and
 * signInItem idles the main looper first so the toolbar menu exists.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.fragment.ArticlesFragment;
import com.mivetec.blog.fragment.BlogCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestBase {

    /** The slide's own view: the one that reports a tap on it. */
    private static View slide(View root, String title) {
        // The text view sits two levels below the slide view. A null result while the slide is not
        // yet shown lets the waits poll this helper.
        View description = findText(root, title);
        return description == null ? null : (View) description.getParent().getParent();
    }

    /** The toolbar's "Sign in" item, once the menu is made. */
    private static MenuItem signInItem(MenuActivity activity) {
        // Runs pending main-thread work so the options menu has been built before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sign_in);
    }

    @Test
    public void homeShowsCategoriesAndBannersThatOpenTheirScreens() throws Exception {
        // Without extras, the screen puts the category fragment in its container.
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof BlogCategoryFragment);
        RecyclerView rv = activity.findViewById(R.id.rvCategory);
        View root = activity.getWindow().getDecorView();
        // Layout is redone inside the condition, because rows and slides appear only after the
        // replies arrive and must be laid out to be found.
        waitFor("categories and banners", () -> {
            layout(activity);
            return count(rv) == 3 && slide(root, "Editor's pick") != null;
        });

        // Position 0 is the category with id 1 titled Travel.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCover).performClick();
        Intent list = nextStarted(activity);
        assertEquals(AdminBlogListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra(AdminBlogListActivity.CAT_ID));
        assertEquals("Travel", list.getStringExtra(AdminBlogListActivity.TITLE));

        slide(root, "Editor's pick").performClick();
        Intent post = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("blog_id"));

        // The second categories call still yielding three rows shows the list was replaced rather
        // than appended to.
        pull(activity.findViewById(R.id.swipe_refresh_layout));
        waitFor("the reload", () -> server.calls("/photoblog/get-blog-categories") == 2 && count(rv) == 3);
    }

    @Test
    public void categoriesScreenDoesTheSame() {
        BlogCategoryActivity activity = Robolectric.setupActivity(BlogCategoryActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rvCategory);
        View root = activity.getWindow().getDecorView();
        waitFor("categories and banners", () -> {
            layout(activity);
            return count(rv) == 3 && slide(root, "Editor's pick") != null;
        });
        // The third row opens category 3.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivCover).performClick();
        assertEquals("3", nextStarted(activity).getStringExtra(AdminBlogListActivity.CAT_ID));
        slide(root, "Editor's pick").performClick();
        assertEquals("1", nextStarted(activity).getStringExtra("blog_id"));
    }

    @Test
    public void menuOpensBookmarksRatePhotosNewPostAndSettings() throws Exception {
        // Signing in first makes the menu hide its sign-in item, as the last assertion checks.
        signIn("1000000001");
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_bookmarks);
        // Lets the fragment transaction from the menu click complete before the container is
        // inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ArticlesFragment);
        RecyclerView rv = activity.findViewById(R.id.rvBlogs);
        waitFor("the bookmarks", () -> count(rv) == 2);
        // a refresh starts again from page 0: the same two, not two more
        int calls = server.calls("/photoblog/get-bookmarks");
        // The list's direct parent is the refresh layout.
        pull((SwipeRefreshLayout) rv.getParent());
        // A refresh empties the list at once, before the new page arrives.
        assertEquals(0, count(rv));
        // The call count is taken before the pull, so the wait needs at least one new bookmarks
        // call.
        waitFor("the refresh", () -> server.calls("/photoblog/get-bookmarks") > calls && count(rv) == 2);

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(RatePhotosActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_post);
        assertEquals(PostImagesActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(signInItem(activity).isVisible());
    }

    @Test
    public void guestSignsInFromTheMenuAndBackLeadsHome() {
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        // Without a session, the sign-in item is shown.
        assertTrue(signInItem(activity).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_sign_in);
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is opened with a from extra, and the menu finishes itself as it opens login.
        assertTrue(login.hasExtra("from"));
        assertTrue(activity.isFinishing());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Back on that login screen starts the menu again and finishes the login screen.
        screen.onBackPressed();
        assertEquals(MenuActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTagShowsPostsCarryingIt() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("tag_id", 7).putExtra("title", "sunset")).setup().get();
        assertNotNull(activity.findViewById(R.id.rvBlogs));
        RecyclerView rv = activity.findViewById(R.id.rvBlogs);
        waitFor("the tagged posts", () -> count(rv) == 2);
        // The title extra becomes the action bar title.
        assertEquals("sunset", activity.getSupportActionBar().getTitle());
    }
}
