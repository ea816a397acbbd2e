package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatePhotosActivityTest extends AppTestBase {

    @Test
    public void showsPhotosNotYetLikedAndSendsTheRating() throws Exception {
        signIn("1000000001");
        RatePhotosActivity activity = Robolectric.setupActivity(RatePhotosActivity.class);
        ViewPager pager = activity.findViewById(R.id.vpPhotos);
        // five photo posts, one of them rated by this user already
        waitFor("the photos", () -> pager.getAdapter().getCount() == 4);

        // the first photo shown takes a rating; coming back to it shows what the server took
        RatingBar bar = activity.findViewById(R.id.ratingBlog);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor("the stored rating", () -> {
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            return bar.getRating() == 1f;
        });
        assertEquals(1, server.calls("/photoblog/rate-blog"));
        // the server has it: opened again, the screen leaves that photo out
        ViewPager again = Robolectric.setupActivity(RatePhotosActivity.class).findViewById(R.id.vpPhotos);
        waitFor("the photos not yet liked", () -> again.getAdapter().getCount() == 3);
    }

    @Test
    public void nextPageIsAskedOnlyOnceTheLastHasArrived() {
        RatePhotosActivity activity = Robolectric.setupActivity(RatePhotosActivity.class);
        ViewPager pager = activity.findViewById(R.id.vpPhotos);
        waitFor("the photos", () -> pager.getAdapter().getCount() == 5);
        // third from last: page 1 is asked for
        pager.setCurrentItem(2);
        waitFor("page 1", () -> server.calls("/photoblog/get-user-blogs") == 2);
        // page 1 came back empty, so reaching it again asks for nothing
        pager.setCurrentItem(3);
        pager.setCurrentItem(2);
        waitFor("a pause", () -> true);
        assertEquals(2, server.calls("/photoblog/get-user-blogs"));
    }
}
