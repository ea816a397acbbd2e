/*
 * Shows a pager of blog photos the user has not liked, one photo per page, and lets the user rate
 * the photo on screen. Pages of photos are fetched from the server in order. Each reply appends
 * its unliked entries to blogList, which the pager adapter shares. A further page is requested
 * when the selected page reaches the third from last. offset counts pages requested after the
 * first and apiCount counts non-empty replies, so a new request goes out only once every earlier
 * one has answered. Selecting a page points the rating bar at that photo, and a change the user
 * makes is posted to the server and kept in the list once accepted.
 */
package com.mivetec.blog.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RatingBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.mivetec.blog.R;
import com.mivetec.blog.adapter.ViewPagerAdapter;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatePhotosActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private Toolbar toolbar;
    private ArrayList<AdminBlogModel> blogList = new ArrayList<>();
    private ViewPagerAdapter mAdapter;
    private ViewPager vpPhotos;
    private VolleyHelper vh;
    private String userId;
    /**
     * Page size sent with every request; offset is the page index and starts at 0.
     */
    private int limit = 10;
    private int offset = 0;
    /**
     * Counts replies that held at least one blog. An empty reply leaves it unchanged, so offset +
     * 1 no longer matches it and no further page is requested.
     */
    private int apiCount = 0;
    private String type = "blog_post";
    private RatingBar ratingBlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_photos);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle("Rate Photos");

        vpPhotos = findViewById(R.id.vpPhotos);
        ratingBlog = findViewById(R.id.ratingBlog);
        vh = new VolleyHelper(this);
        userId = getIntent().getStringExtra("id");
        vpPhotos.addOnPageChangeListener(this);
        // The adapter is given this same list object, so entries appended later appear after
        // notifyDataSetChanged.
        mAdapter = new ViewPagerAdapter(this, blogList);
        vpPhotos.setAdapter(mAdapter);

        getBlogs(type, offset, limit);
    }

    /**
     * Posts the blog type, page index and page size, then appends the reply's unliked blogs to the
     * shared list.
     */
    private void getBlogs(String blogType, int page, int pageSize) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", blogType);
            params.put("page", page);
            params.put("limit", pageSize);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.photoblog.example/photoblog/get-user-blogs", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getJSONArray throws if "blogs" is absent; the catch below logs it, and
                    // nothing is added or requested.
                    JSONArray jsonArray = response.getJSONArray("blogs");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        apiCount++;
                    } else {
                        return;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Only unliked entries are kept, yet the reply still counted above. For
                        // example, a page of ten entries with four liked adds six photos and
                        // raises apiCount by one.
                        if (jsonArray.getJSONObject(i).getBoolean("liked") == false) {
                            AdminBlogModel abm = new AdminBlogModel();
                            abm.setId(jsonArray.getJSONObject(i).getString("id"));
                            abm.setCover_image(jsonArray.getJSONObject(i).getString("image_url"));
                            abm.setTitle("");
                            abm.setType("blog_post");
                            blogList.add(abm);
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    // ViewPager selects no page it opens on, so the first page of photos sets
                    // up the photo shown as onPageSelected does for the others
                    if (apiCount == 1 && !blogList.isEmpty()) {
                        onPageSelected(vpPhotos.getCurrentItem());
                    }
                    // fewer than three photos follow the one shown, so no page reaches the third
                    // from last: the next page is asked for now, unless it already has been
                    if (vpPhotos.getCurrentItem() >= blogList.size() - 3 && offset + 1 == apiCount) {
                        offset++;
                        getBlogs(type, offset, limit);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The bar is set to the stored rating of the photo now on screen.
        ratingBlog.setRating(blogList.get(position).getMyRating());


        // near the end of the list, fetch the next page only if the previous one has arrived
        if (position == blogList.size() - 3) {
            // Example: after the first page arrives apiCount is 1. Reaching the third-from-last
            // page sets offset to 1, so page 1 is requested. Reaching it again before that reply
            // arrives leaves offset at 1, and nothing is sent.
            if (offset + 1 == apiCount) {
                offset++;
                getBlogs(type, offset, limit);
            }

        }
        // A new listener replaces the previous one on each selection, so a change always rates the
        // photo at the selected position. The hasFromUser check ignores rating changes set in
        // code, such as the one above.
        ratingBlog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean hasFromUser) {
                if (hasFromUser) {
                    rateBlog(v, blogList.get(position).getId(),position);
                }
            }
        });


    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Posts the stars for one blog. On success the rating is stored cast to int, so 3.5 stars is
     * kept as 3. On error the bar is reset if the user is still on that photo.
     */
    private void rateBlog(float rating, String id, int pos) {
        JSONObject params = new JSONObject();
        try {
            params.put("type_id", id);
            params.put("type", "blog_post");
            params.put("stars", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.photoblog.example/photoblog/rate-blog", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Stored only after the server accepts it, so returning to this page shows the
                // saved value.
                blogList.get(pos).setMyRating((int) rating);

            }

            @Override
            public void onError(String error) {
                // not saved: the photo still shown goes back to its stored rating
                if (vpPhotos.getCurrentItem() == pos) {
                    ratingBlog.setRating(blogList.get(pos).getMyRating());
                }
            }
        });
    }
}
