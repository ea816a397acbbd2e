/*
 * Lists either the followers of a user or the users they follow, chosen by the "type" extra, and
 * opens a profile on tap. Both lists use one paged fetch, getfollowers, whose endpoint is picked
 * from type. The response array is read under a key equal to type, and each entry's user object
 * under "User" for followers or "following" otherwise. offset is the page index: scrolling near
 * the end raises it and fetches the next page. A pull to refresh clears the list, resets the
 * scroll listener and offset, and fetches page 0 again. Each reply appends to userList, which the
 * adapter shares.
 */
package com.mivetec.blog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.R;
import com.mivetec.blog.adapter.UserListAdapter;
import com.mivetec.blog.model.UserModel;
import com.mivetec.blog.util.EndlessRecyclerViewScrollListener;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends AppCompatActivity {
    private VolleyHelper vh;
    private RecyclerView rvList;
    private UserListAdapter userAdapter;
    private LinearLayoutManager lm;

    private ArrayList<UserModel> userList = new ArrayList<>();
    private int limit = 10;
    private int offset = 0;
    /**
     * "followers" selects the followers list and any other value the following list. The same
     * string also names the response array.
     */
    private String type;
    private String user_id;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the comment screen's layout; its input row and divider are hidden below.
        setContentView(R.layout.activity_comment);
        initViews();
    }

    private void initViews() {
        user_id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        rvList = findViewById(R.id.rvList);

        findViewById(R.id.rlComment).setVisibility(View.GONE);
        findViewById(R.id.viewline).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        vh = new VolleyHelper(this, false);
        userAdapter = new UserListAdapter(this, userList);
        rvList.setAdapter(userAdapter);

        lm = new LinearLayoutManager(this);
        rvList.setLayoutManager(lm);
        setEndlessRecyclerViewScrollListener();

        userAdapter.setOnItemClickListener(new UserListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent intent = new Intent(UserListActivity.this, ProfileActivity.class);
                // Passes the tapped user's id, so the profile opens for that user.
                intent.putExtra("id", userList.get(position).getUserId());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll listener is reset along with the list and offset, so paging starts
                // again from page 0.
                endlessRecyclerViewScrollListener.resetState();
                userList.clear();
                userAdapter.notifyDataSetChanged();
                // Set before the request below, which is what makes page 0 be fetched.
                offset = 0;

                if (type.equals("followers")) {
                    getfollowers("https://api.photoblog.example/photoblog/get-user-followers", user_id, offset, limit);
                } else {
                    getfollowers("https://api.photoblog.example/photoblog/get-user-following", user_id, offset, limit);
                }

            }
        });

        // Same endpoint choice as in onRefresh and onLoadMore; the title follows type as well.
        if (type.equals("followers")) {
            getfollowers("https://api.photoblog.example/photoblog/get-user-followers", user_id, offset, limit);
            if (actionBar != null)

            {
                actionBar.setTitle("Followers");
            }
        } else {
            getfollowers("https://api.photoblog.example/photoblog/get-user-following", user_id, offset, limit);
            if (actionBar != null)

            {
                actionBar.setTitle("Following");
            }
        }

    }

    private void getfollowers(String url, String userid, int page, int pageSize) {
        // The spinner is shown for every fetch, including scroll loads, and turned off on reply or
        // error.
        swipeRefreshLayout.setRefreshing(true);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userid);
            params.put("page", page);
            params.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        vh.CallApiPost(url, params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // getJSONArray throws if the key is missing; the catch below logs it, nothing
                    // is added, and the spinner is already off.
                    JSONArray jsonArray = response.getJSONArray(type);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry has its own try, so a malformed entry is logged and skipped
                        // while the rest are still added.
                        try {
                            String temp = "";

                            if (type.equals("followers")) {
                                temp = "User";
                            } else {
                                temp = "following";
                            }
                            JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject(temp);
                            UserModel userModel = new UserModel();
                            userModel.setUserId(jsonObject.getString("id"));
                            userModel.setName(jsonObject.getString("name"));
                            // org.json returns the text "null" for a JSON null, so a missing
                            // description is shown as empty text.
                            userModel.setAbout((jsonObject.getString("description").equals("null")) ? "" : jsonObject.getString("description"));
                            userModel.setProfile(jsonObject.getString("profile_image"));
                            userList.add(userModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    userAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // An error only stops the spinner; the list is left as it was.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }

    private void setEndlessRecyclerViewScrollListener() {
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // offset is raised before the request. For example, after page 0 has loaded, the
                // first load-more asks for page 1.
                offset++;
                if (type.equals("followers")) {
                    getfollowers("https://api.photoblog.example/photoblog/get-user-followers", user_id, offset, limit);
                } else {
                    getfollowers("https://api.photoblog.example/photoblog/get-user-following", user_id, offset, limit);
                }
            }
        };
        rvList.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
