/*
 * Checks the login screen's start-up branches. Without a session it shows the Facebook button and
 * the browse link. A saved cookie skips straight to the menu, and a view link opens the post.
 * Sign-in through the Facebook SDK's activity stores a session cookie and opens the menu. Every
 * test starts the screen through launch, because the screen settles on a branch only after an
 * asynchronous link check.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.facebook.FacebookActivity;
import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    /**
     * Runs the screen through create, start and resume, then waits for either outcome and returns
     * the activity; callers assert which branch it took.
     */
    private static LoginActivity launch(Intent intent) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // One outcome shows the sign-in button and the other finishes the screen to forward
        // elsewhere, so the wait accepts both.
        waitFor("the link check", () -> controller.get().findViewById(R.id.bFb).getVisibility() == View.VISIBLE
                || controller.get().isFinishing());
        return controller.get();
    }

    @Test
    public void withoutSessionShowsFacebookButtonAndBrowse() {
        LoginActivity activity = launch(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bFb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBrowsing).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookSignInSavesCookieAndOpensMenu() {
        LoginActivity activity = launch(new Intent());
        activity.findViewById(R.id.bFb).performClick();

        Intent signIn = nextStarted(activity);
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        // Runs the Facebook activity with the exact intent the screen started, then feeds its
        // result code and data back to the login screen as a real return would.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, signIn).setup().get();
        shadowOf(activity).receiveResult(signIn, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        waitFor("MenuActivity", () -> activity.isFinishing());
        assertEquals(MenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The session is kept under the spcookie preference as a session= cookie string.
        assertTrue(SharedPrefsUtil.getStringPreference(activity, "spcookie").startsWith("session="));
    }

    @Test
    public void deepLinkOpensThePost() {
        // The link carries type and blog_id as query parameters; the post screen gets them as
        // string extras of the same names.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.blog-service.example/post?type=blog_admin&blog_id=3"));
        LoginActivity activity = launch(link);
        Intent post = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("blog_admin", post.getStringExtra("type"));
        assertEquals("3", post.getStringExtra("blog_id"));
        // The default passed here is true, so a false result proves the screen set from_app to
        // false explicitly.
        assertFalse(post.getBooleanExtra("from_app", true));
    }

    @Test
    public void savedSessionGoesStraightToMenu() {
        // The cookie is stored before the screen is created, so the screen finds it at start-up.
        SharedPrefsUtil.setStringPreference(RuntimeEnvironment.getApplication(), "spcookie", "session=x");
        LoginActivity activity = launch(new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(MenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void browseOpensMenuAndNoNetworkShowsSnackbar() {
        LoginActivity activity = launch(new Intent());
        activity.findViewById(R.id.tvBrowsing).performClick();
        assertEquals(MenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // A fresh screen is used; with no active network, neither the sign-in tap nor the browse
        // tap may start anything.
        activity = launch(new Intent());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.bFb).performClick();
        activity.findViewById(R.id.tvBrowsing).performClick();
        View root = activity.getWindow().getDecorView();
        waitFor("the snackbar", () -> findText(root, "Please Check your internet connection.") != null);
        assertNull(nextStarted(activity));
    }
}
