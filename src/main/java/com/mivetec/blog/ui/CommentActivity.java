/*
 * Shows the comments on one item, chosen by the "id", "type" and "user_id" intent extras, in a
 * paged RecyclerView, and lets the user post and delete comments. onCreate sets up the views
 * through initViews and then requests the first page. Each later page is requested by the endless
 * scroll listener, which advances offset, and a swipe refresh clears everything and starts again
 * at offset 0. All three server calls share one VolleyHelper. Each success callback edits the
 * shared commentList and then notifies the adapter, so the list and the adapter have to change
 * together.
 */
package com.mivetec.blog.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.R;
import com.mivetec.blog.adapter.CommentAdapter;
import com.mivetec.blog.model.CommentModel;
import com.mivetec.blog.util.EndlessRecyclerViewScrollListener;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity{

    private VolleyHelper vh;
    private CommentAdapter commentAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Id of the item whose comments are shown, taken from the "id" extra and sent as type_id on
     * every fetch and post.
     */
    private String entityId;
    /**
     * type is passed to the server and to the adapter, and user_id is sent as post_user_id when
     * posting.
     */
    private String type,user_id;
    private RecyclerView rvList;
    private EditText etComment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager lm;
    /**
     * The same list instance is handed to the adapter, so every add, remove or clear here must be
     * followed by a notify call on the adapter.
     */
    private ArrayList<CommentModel> commentList = new ArrayList<>();
    /**
     * limit is the page size and offset counts pages, not items. It goes 0, 1, 2 as pages load and
     * is sent as "page", so the third load asks for page 2 of size 10.
     */
    private int limit = 10;
    private int offset = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        initViews();

        // entityId is only assigned inside initViews, so this first fetch has to come after it.
        getComments(entityId,offset,limit);
    }

    private void initViews() {
        // getStringExtra returns null for any extra the launching intent leaves out. A null value
        // put into the request JSON removes that key instead of sending it.
        entityId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        user_id = getIntent().getStringExtra("user_id");
        rvList = findViewById(R.id.rvList);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView ivSend = findViewById(R.id.ivSend);
        etComment = findViewById(R.id.etComment);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle("Comments");
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        vh = new VolleyHelper(this,false);

        // The adapter is built on commentList itself, so later adds and removes here show up in it
        // once it is notified.
        commentAdapter = new CommentAdapter(this,commentList,type);
        rvList.setAdapter(commentAdapter);
        lm = new LinearLayoutManager(this);
        rvList.setLayoutManager(lm);
        // Called after lm exists, because the scroll listener is built from this layout manager.
        setEndlessRecyclerViewScrollListener();

        commentAdapter.setOnItemClickListener(new CommentAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Opens this same screen again for the tapped comment, so the fetch uses type
                // "blog_comment" and that comment's id as type_id. No user_id extra is passed, so
                // posts from that screen carry no post_user_id key.
                Intent i = new Intent(CommentActivity.this,CommentActivity.class);
                i.putExtra("id",commentList.get(position).getId());
                i.putExtra("type","blog_comment");
                startActivity(i);
            }
        });

        commentAdapter.setLongClicklistener(new CommentAdapter.LongClickListener() {
            @Override
            public void onLongItemClick(final int position, View v) {
                // Only rows flagged canDelete get the confirmation dialog. getComments sets that
                // flag only on the signed-in user's own comments, and other rows ignore long
                // presses.
                if(commentList.get(position).isCanDelete())
                    new AlertDialog.Builder(CommentActivity.this)
                        .setTitle("Delete Comment")
                        .setMessage("Are you sure you want to delete this comment")
                        .setNegativeButton("No",null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is captured when the dialog opens, but only the id is
                                // handed on, and deleteComment finds the row by that id when the
                                // server answers.
                                deleteComment(commentList.get(position).getId());
                            }
                        }).show();
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll listener's counters, the list and the adapter are all cleared before
                // offset goes back to 0. This keeps the refetched first page from being appended
                // after stale rows.
                endlessRecyclerViewScrollListener.resetState();
                commentList.clear();
                commentAdapter.notifyDataSetChanged();

                offset = 0;
                getComments(entityId,offset,limit);
            }
        });

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored, but a non-blank comment is sent as
                // typed, without trimming.
                if(!etComment.getText().toString().trim().equals(""))
                    commentApi(etComment.getText().toString());
            }
        });

    }

    /**
     * Posts the comment. On success it builds a CommentModel from the response's commentData and
     * userData objects and appends it at the end of the list, marked deletable because the poster
     * owns it. The input box is cleared only on success. On error nothing happens and the typed
     * text stays.
     */
    private void commentApi(String comment) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("comment",comment);
            obj.put("type",type);
            obj.put("type_id",entityId);
            obj.put("post_user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.app-backend.example/photoblog/post-comment", obj, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject resObj) {
                try {
                    etComment.setText("");
                    CommentModel post = new CommentModel();
                    post.setId(resObj.getJSONObject("commentData").getString("id"));
                    post.setName(resObj.getJSONObject("userData").getString("name"));

                    post.setBody(resObj.getJSONObject("commentData").getString("comment"));

                    post.setProfile(resObj.getJSONObject("userData").getString("profile_image"));
                    post.setUserId(resObj.getJSONObject("userData").getString("id"));
                    post.setCanDelete(true);
                    commentList.add(post);
                    // The new row is the last index. With 10 rows already shown it lands at index
                    // 10, which is commentList.size() - 1 after the add.
                    commentAdapter.notifyItemInserted(commentList.size() -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

    }

    /**
     * Fetches one page and appends its rows. It never clears the list, so callers that restart
     * must clear it first, as onRefresh does. The offset parameter shadows the field and is sent
     * as "page".
     */
    private void getComments(String id, int offset,int limit) {

        // The spinner is shown for every load, including scroll-triggered pages, and both
        // callbacks hide it again.
        swipeRefreshLayout.setRefreshing(true);

        JSONObject obj = new JSONObject();
        try {
            obj.put("type",type);
            obj.put("type_id",id);
            obj.put("page",offset);
            obj.put("limit",limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.app-backend.example/photoblog/get-comments", obj, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if(swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);

                    // A missing "commentData" throws and is caught below. If a later row lacks a
                    // field, the rows already added stay in commentList, but the
                    // notifyDataSetChanged below is skipped.
                    JSONArray jArray = result.getJSONArray("commentData");

                    // An empty page leaves the list and the adapter untouched.
                    if (jArray != null && jArray.length()> 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            CommentModel post = new CommentModel();
                            post.setId(jArray.getJSONObject(i).getString("id"));
                            post.setName(jArray.getJSONObject(i).getJSONObject("User").getString("name"));
                            post.setBody(jArray.getJSONObject(i).getString("comment"));
                            post.setProfile(jArray.getJSONObject(i).getJSONObject("User").getString("profile_image"));
                            post.setUserId(jArray.getJSONObject(i).getJSONObject("User").getString("id"));

                            // A row is deletable only when its author's id equals the top-level
                            // "user_id" that the server returns with the page.
                            if(result.getString("user_id").equals(jArray.getJSONObject(i).getJSONObject("User").getString("id")))
                                post.setCanDelete(true);
                            else
                                post.setCanDelete(false);

                            commentList.add(post);
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Asks the server to delete the comment by id. The row is removed locally only after the
     * server reports success, and a failure leaves the list as it was.
     */
    private void deleteComment(String comment_id) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("id",comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.app-backend.example/photoblog/delete-comment", obj, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // the list may have changed while the request was out, so the comment is found by id
                for (int position = 0; position < commentList.size(); position++) {
                    if (commentList.get(position).getId().equals(comment_id)) {
                        commentList.remove(position);
                        commentAdapter.notifyItemRemoved(position);
                        // The rows after the removed one shift up, so their bound positions are
                        // refreshed. For example, removing index 3 of 10 leaves 9 rows, and 9 - 3
                        // = 6 rows are refreshed, indices 3 to 8.
                        commentAdapter.notifyItemRangeChanged(position,commentList.size() - position);
                        break;
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });

    }


    private void setEndlessRecyclerViewScrollListener() {
        // The page and count arguments are ignored. The offset field is advanced instead, so each
        // trigger requests the next page number after the last one asked for.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                offset+=1;
                getComments(entityId,offset,limit);
            }
        };
        // Adds the scroll listener to RecyclerView
        rvList.addOnScrollListener(endlessRecyclerViewScrollListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like Back, and the super result is still returned.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
