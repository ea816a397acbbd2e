package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;

import org.json.JSONObject;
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
        RatePhotosActivity second = Robolectric.setupActivity(RatePhotosActivity.class);
        ViewPager again = second.findViewById(R.id.vpPhotos);
        waitFor("the photos not yet liked", () -> again.getAdapter().getCount() == 3);

        // with one more rated, two are left: no page is third from last, and page 1 is asked for at once
        ((RatingBar) second.findViewById(R.id.ratingBlog)).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor("the second rating", () -> server.calls("/photoblog/rate-blog") == 2);
        int asked = server.calls("/photoblog/get-user-blogs");
        ViewPager third = Robolectric.setupActivity(RatePhotosActivity.class).findViewById(R.id.vpPhotos);
        waitFor("two photos and page 1", () -> third.getAdapter().getCount() == 2
                && server.calls("/photoblog/get-user-blogs") == asked + 2);
    }

    @Test
    public void nextPageIsAskedOnlyOnceTheLastHasArrived() throws Exception {
        // six more photos: ten on page 0, one on page 1
        signIn("1000000003");
        for (int i = 0; i < 6; i++) {
            send("https://api.photoblog.example/photoblog/upload-blog", new JSONObject().put("image", "AQ=="), false);
        }
        RatePhotosActivity activity = Robolectric.setupActivity(RatePhotosActivity.class);
        ViewPager pager = activity.findViewById(R.id.vpPhotos);
        waitFor("the photos", () -> pager.getAdapter().getCount() == 10);
        // third from last, left and reached again before page 1 arrives: page 1 is asked for once
        pager.setCurrentItem(7);
        pager.setCurrentItem(8);
        pager.setCurrentItem(7);
        waitFor("page 1", () -> pager.getAdapter().getCount() == 11);
        assertEquals(2, server.calls("/photoblog/get-user-blogs"));
        // the new third from last asks for page 2
        pager.setCurrentItem(8);
        waitFor("page 2", () -> server.calls("/photoblog/get-user-blogs") == 3);
        // page 2 came back empty, so reaching it again asks for nothing
        pager.setCurrentItem(9);
        pager.setCurrentItem(8);
        waitFor("a pause", () -> true);
        assertEquals(3, server.calls("/photoblog/get-user-blogs"));
    }
}
