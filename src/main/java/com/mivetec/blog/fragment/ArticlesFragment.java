/*
 * Shows a paged, pull-to-refresh list of posts fetched by POST requests, where tag_id picks one of
 * three endpoints: the user's own posts, bookmarks, or posts under a tag. getBlogs sends the
 * request and, on success, parses each returned post into a model and appends it to blogList. The
 * adapter displays that same list, so every change to it is followed by an adapter notification.
 * Loading starts in onViewCreated. The scroll listener asks for the next page by raising offset,
 * and pull-to-refresh resets offset and the list before asking for page 0 again. Tapping a post
 * opens it for a result, and onActivityResult uses the remembered position to remove or re-rate
 * that row.
 */
package com.mivetec.blog.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.adapter.UserBlogAdapter;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.EndlessRecyclerViewScrollListener;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ArticlesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticlesFragment extends Fragment {
    private String user_id;
    private VolleyHelper vh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String blogType;
    private RecyclerView rvBlogs;
    private UserBlogAdapter adapter;
    /**
     * Handed to the adapter as its data, so rows are added or removed here and then announced to
     * the adapter rather than given to it anew.
     */
    private ArrayList<AdminBlogModel> blogList = new ArrayList<>();
    private LinearLayoutManager lm;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private int limit = 10;
    /**
     * Page index sent as "page", not an item offset: it starts at 0, rises by one per
     * scroll-triggered load and returns to 0 on refresh.
     */
    private int offset = 0;
    /**
     * Position of the last tapped row, read by onActivityResult to find the post the opened screen
     * reported on.
     */
    private int pos;
    /**
     * Chooses the endpoint in getBlogs: -1 loads bookmarks, 0 loads the user's posts, and any
     * other value such as 7 loads posts for that tag id. Every nonzero value sends only tag_id,
     * while 0 sends user_id and type.
     */
    int tag_id = 0;


    public ArticlesFragment() {
        // Required empty public constructor
    }

    /**
     * blogType is passed to both the server and the adapter. tag selects the endpoint as described
     * for tag_id.
     */
    public static ArticlesFragment newInstance(String userId, String blogType, int tag) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("blog_type", blogType);
        args.putInt("tag",tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, user_id and blogType stay null and tag_id stays 0, so the user-posts
        // endpoint is queried with no user.
        if (getArguments() != null) {
            user_id = getArguments().getString("user_id");
            blogType = getArguments().getString("blog_type");
            tag_id = getArguments().getInt("tag");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_blog_users, container, false);
        rvBlogs = root.findViewById(R.id.rvBlogs);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        vh = new VolleyHelper(getActivity(), false);
        adapter = new UserBlogAdapter(getActivity(), blogList, blogType);
        rvBlogs.setAdapter(adapter);
        lm = new LinearLayoutManager(getActivity());
        rvBlogs.setLayoutManager(lm);
        // Must come after lm is created, because the scroll listener is built on that layout
        // manager.
        setEndlessRecyclerViewScrollListener();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener state, the list and offset are all reset before the request, so
                // page 0 lands in an empty list and scrolling can trigger loads again.
                endlessRecyclerViewScrollListener.resetState();
                blogList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                getBlogs(blogType, offset,limit,tag_id);
            }
        });
        adapter.setOnItemClickListener(new UserBlogAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                pos = position;
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("img_url", blogList.get(position).getCover_image());
                i.putExtra("title", blogList.get(position).getTitle());
                i.putExtra("blog_id", blogList.get(position).getId());
                i.putExtra("type", blogList.get(position).getType());
                // Request code 0 is what onActivityResult checks before applying the returned
                // changes to the row at pos.
                startActivityForResult(i,0);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, not in onCreate, because getBlogs touches swipeRefreshLayout,
        // which exists only once the view is inflated.
        getBlogs(blogType, offset,limit,tag_id);
    }

    private void getBlogs(String type, int offset, int limit, int tag_id) {
        String url = tag_id ==-1?"https://api.lensjournal.example/photoblog/get-bookmarks":tag_id==0?"https://api.lensjournal.example/photoblog/get-user-blogs":"https://api.lensjournal.example/photoblog/get-posts-by-tag";
        swipeRefreshLayout.setRefreshing(true);
        JSONObject data = new JSONObject();
        try {
            if(tag_id!=0) {
                data.put("tag_id", tag_id);
            }else{
                data.put("user_id", user_id);
                data.put("type", type);
            }
            data.put("page", offset);
            data.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost(url, data, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject sObj) {
                try {
                    if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                    ArrayList<AdminBlogModel> tempList = new ArrayList<>();
                    // A missing "blogs" key or any missing post field throws, and the catch
                    // swallows it. Since tempList is appended only after the loop, one bad entry
                    // drops the whole page.
                    JSONArray jArray = sObj.getJSONArray("blogs");
                    if (null != jArray && jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            AdminBlogModel temp = new AdminBlogModel();
                            temp.setId(jArray.getJSONObject(i).getString("id"));
                            temp.setTitle(jArray.getJSONObject(i).getString("title"));
                            temp.setCover_image(jArray.getJSONObject(i).getString("cover_image"));
                            temp.setUnique_id(jArray.getJSONObject(i).getString("unique_id"));
                            temp.setTotalstars(jArray.getJSONObject(i).getInt("total_stars"));
                            temp.setType(jArray.getJSONObject(i).getString("type"));
                            temp.setComments(jArray.getJSONObject(i).getInt("comment_count"));
                            // Posts with no User object get a fixed default avatar and site name,
                            // user id "0" and an empty description.
                            if (!jArray.getJSONObject(i).isNull("User")) {
                                temp.setProfile_image(jArray.getJSONObject(i).getJSONObject("User").getString("profile_image"));
                                temp.setProfile_name(jArray.getJSONObject(i).getJSONObject("User").getString("name"));
                                temp.setUser_id(jArray.getJSONObject(i).getJSONObject("User").getString("id"));
                                temp.setAbout(jArray.getJSONObject(i).getJSONObject("User").getString("description"));
                            } else {
                                temp.setProfile_image("https://cdn.lensjournal.example/photoblog/icon_photographer.jpg");
                                temp.setProfile_name("Lens Journal");
                                temp.setUser_id("0");
                                temp.setAbout("");
                            }
                            temp.setRated(jArray.getJSONObject(i).getBoolean("liked"));
                            // A null average rating is stored as 0.
                            if (!jArray.getJSONObject(i).isNull("avg_stars")) {
                                temp.setAvgstars(jArray.getJSONObject(i).getDouble("avg_stars"));
                            } else {
                                temp.setAvgstars(0);
                            }
                            tempList.add(temp);
                        }
                        // The count is read before addAll so the inserted range starts at the old
                        // end: with 10 rows and 10 new posts, rows 10 to 19 are announced.
                        int currentCount = adapter.getItemCount();
                        blogList.addAll(tempList);
                        adapter.notifyItemRangeInserted(currentCount, tempList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                // A failed request only stops the spinner; the list and offset stay as they were.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            // A deletion removes the row at pos and rebinds every row after it so they pick up
            // their new positions.
            if(data.getBooleanExtra("deleted", false)){
                blogList.remove(pos);
                adapter.notifyItemRemoved(pos);
                adapter.notifyItemRangeChanged(pos,adapter.getItemCount() - pos);
            }else{
                // Otherwise the "total" and "stars" extras replace the row's star count and
                // average, each falling back to 0 when absent.
                blogList.get(pos).setTotalstars(data.getIntExtra("total", 0));
                blogList.get(pos).setAvgstars(data.getDoubleExtra("stars", 0));
                adapter.notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setEndlessRecyclerViewScrollListener() {
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                offset++;
                // offset was raised just above, so the first scroll-triggered load asks for page
                // 1; the listener's own page argument is not used.
                getBlogs(blogType, offset, limit,tag_id);
            }
        };
        // Adds the scroll listener to RecyclerView
        rvBlogs.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

}
