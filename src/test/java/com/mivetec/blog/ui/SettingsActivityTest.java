/*
 * Checks the settings screen. It shows the version and toasts after the cache is cleared. The
 * logout entry is shown only when a session cookie is stored, and using it removes the cookie and
 * opens login on a cleared task.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;
import com.mivetec.blog.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {

    @Test
    public void clearCacheToastsAndShowsVersion() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Version No: 1.1", ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString());
        activity.findViewById(R.id.tvCache).performClick();
        // The toast may come after the click returns, so its text is polled.
        waitFor("the toast", () -> "Cache Cleared".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutRemovesCookieAndClearsTask() {
        // The cookie is stored before the screen is created, so the screen shows logout.
        SharedPrefsUtil.setStringPreference(RuntimeEnvironment.getApplication(), "spcookie", "session=x");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLogout).getVisibility());
        activity.findViewById(R.id.tvLogout).performClick();

        // The preference key is removed entirely, not just emptied.
        assertFalse(SharedPrefsUtil.hasPreference(activity, "spcookie"));
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exact equality means no flags other than these two are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    @Test
    public void logoutHiddenWithoutSession() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // GONE also removes the entry from the layout, unlike INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.tvLogout).getVisibility());
    }
}
