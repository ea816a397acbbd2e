package com.mivetec.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivetec.blog.adapter.TagAdapter;
import com.mivetec.blog.model.TagModel;
import com.mivetec.blog.ui.CommentActivity;
import com.mivetec.blog.ui.MenuActivity;
import com.mivetec.blog.ui.ProfileActivity;
import com.mivetec.blog.util.Utils;
import com.mivetec.blog.util.VolleyHelper;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post, loaded by the "blog_id" extra: its picture, title, author, rating, comment count and
 * tags. Rating it returns "total" and "stars"; its author may delete it, which returns "deleted".
 */
public class MainActivity extends AppCompatActivity {
    private ArrayList<TagModel> tagList = new ArrayList<>();
    private TagAdapter tagAdapter;
    private ImageView ivCover, ivProfile;
    private TextView tvTitle, tvName, tvRating, tvComments, tvDelete;
    private RatingBar ratingBlog;
    private VolleyHelper vh;
    private String blogId, type, authorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        ivCover = findViewById(R.id.ivCover);
        ivProfile = findViewById(R.id.ivProfile);
        tvTitle = findViewById(R.id.tvTitle);
        tvName = findViewById(R.id.tvName);
        tvRating = findViewById(R.id.tvRating);
        tvComments = findViewById(R.id.tvComments);
        tvDelete = findViewById(R.id.tvDelete);
        ratingBlog = findViewById(R.id.ratingBlog);
        RecyclerView rvTags = findViewById(R.id.rvTags);

        blogId = getIntent().getStringExtra("blog_id");
        type = getIntent().getStringExtra("type");
        tvTitle.setText(getIntent().getStringExtra("title"));
        showImage(getIntent().getStringExtra("img_url"));

        tagAdapter = new TagAdapter(this, tagList, true);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Auto-measure lets the wrap_content list size itself to the wrapped rows of tags.
        flowLayoutManager.setAutoMeasureEnabled(true);
        rvTags.setLayoutManager(flowLayoutManager);
        rvTags.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener(new TagAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent i = new Intent(MainActivity.this, MenuActivity.class);
                i.putExtra("tag_id", Integer.parseInt(tagList.get(position).getId()));
                i.putExtra("title", tagList.get(position).getTag());
                startActivity(i);
            }
        });
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authorId != null) {
                    Intent i = new Intent(MainActivity.this, ProfileActivity.class);
                    i.putExtra("id", authorId);
                    startActivity(i);
                }
            }
        });
        tvComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CommentActivity.class);
                i.putExtra("id", blogId);
                i.putExtra("type", type);
                i.putExtra("user_id", authorId);
                startActivity(i);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBlog();
            }
        });

        vh = new VolleyHelper(this, false);
        getBlog();
    }

    private void showImage(String url) {
        if (url != null && Utils.isValidContextForGlide(this)) {
            Glide.with(this).load(url).into(ivCover);
        }
    }

    private void getBlog() {
        JSONObject params = new JSONObject();
        try {
            params.put("blog_id", blogId);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.photoblog.example/photoblog/get-blog", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject blog = result.getJSONObject("blog");
                    type = blog.getString("type");
                    tvTitle.setText(blog.getString("title"));
                    showImage(blog.getString("cover_image"));
                    showRating(blog.getInt("total_stars"), blog.isNull("avg_stars") ? 0 : blog.getDouble("avg_stars"));
                    tvComments.setText(blog.getInt("comment_count") + " Comments");
                    ratingBlog.setRating(blog.getInt("my_rating"));
                    if (!blog.isNull("User")) {
                        JSONObject user = blog.getJSONObject("User");
                        authorId = user.getString("id");
                        tvName.setText(user.getString("name"));
                        if (Utils.isValidContextForGlide(MainActivity.this)) {
                            Glide.with(MainActivity.this).load(user.getString("profile_image")).into(ivProfile);
                        }
                        tvDelete.setVisibility(authorId.equals(result.getString("user_id")) ? View.VISIBLE : View.GONE);
                    }
                    JSONArray tags = blog.getJSONArray("tags");
                    for (int i = 0; i < tags.length(); i++) {
                        TagModel tag = new TagModel();
                        tag.setId(tags.getJSONObject(i).getString("id"));
                        tag.setTag(tags.getJSONObject(i).getString("tag"));
                        tagList.add(tag);
                    }
                    tagAdapter.notifyDataSetChanged();
                    // set after the stored rating is shown, so only the user's own change sends one
                    ratingBlog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            if (fromUser) {
                                rateBlog(rating);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    private void showRating(int total, double stars) {
        tvRating.setText(stars + ", " + total + " Ratings");
    }

    private void rateBlog(float rating) {
        JSONObject params = new JSONObject();
        try {
            params.put("type_id", blogId);
            params.put("type", type);
            params.put("stars", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.photoblog.example/photoblog/rate-blog", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int total = result.getInt("total_stars");
                    double stars = result.getDouble("avg_stars");
                    showRating(total, stars);
                    Intent data = new Intent();
                    data.putExtra("total", total);
                    data.putExtra("stars", stars);
                    setResult(RESULT_OK, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    private void deleteBlog() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", blogId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.photoblog.example/photoblog/delete-blog", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Intent data = new Intent();
                data.putExtra("deleted", true);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!Utils.backToHome(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
