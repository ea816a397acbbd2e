package com.mivetec.blog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.mivetec.blog.R;
import com.mivetec.blog.fragment.ArticlesFragment;
import com.mivetec.blog.fragment.ImagePostFragment;
import com.mivetec.blog.util.Utils;
import com.mivetec.blog.util.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of the user given by the "id" extra: name, description, avatar, follower and
 * following counts, the user's photo posts and stories.
 */
public class ProfileActivity extends AppCompatActivity {
    private String userId;
    private TextView tvName, tvAbout, tvFollowers, tvFollowing;
    private ImageView ivProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile");

        userId = getIntent().getStringExtra("id");
        tvName = findViewById(R.id.tvName);
        tvAbout = findViewById(R.id.tvAbout);
        tvFollowers = findViewById(R.id.tvFollowers);
        tvFollowing = findViewById(R.id.tvFollowing);
        ivProfile = findViewById(R.id.ivProfile);
        tvFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserList("followers");
            }
        });
        tvFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserList("following");
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flPhotos, ImagePostFragment.newInstance(userId))
                    .replace(R.id.flStories, ArticlesFragment.newInstance(userId, "blog_photostory", 0))
                    .commit();
        }
        getProfile();
    }

    private void openUserList(String type) {
        Intent i = new Intent(this, UserListActivity.class);
        i.putExtra("id", userId);
        i.putExtra("type", type);
        startActivity(i);
    }

    private void getProfile() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyHelper(this, false).CallApiPost("https://api.photoblog.example/photoblog/get-user-profile", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject user = result.getJSONObject("user");
                    tvName.setText(user.getString("name"));
                    tvAbout.setText(user.isNull("description") ? "" : user.getString("description"));
                    tvFollowers.setText(user.getInt("followers") + " Followers");
                    tvFollowing.setText(user.getInt("following") + " Following");
                    if (Utils.isValidContextForGlide(ProfileActivity.this)) {
                        Glide.with(ProfileActivity.this).load(user.getString("profile_image")).into(ivProfile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
