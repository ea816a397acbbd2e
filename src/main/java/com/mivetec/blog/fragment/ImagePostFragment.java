/*
 * Shows one user's image posts in a two-column staggered grid, loaded page by page from the
 * user-posts endpoint with the type fixed to "blog_post". getBlogs posts the user id, type, page
 * and limit. It turns each returned entry into a model holding only its id and image, then appends
 * the page to blogList, the list the adapter shows. The first page is requested in onCreateView.
 * The scroll listener requests further pages by raising offset, and pull-to-refresh starts over
 * from page 0. Tapping an image opens the post for a result, and a returned deletion removes that
 * row.
 */
package com.mivetec.blog.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.adapter.ImagesPostAdapter;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.EndlessRecyclerViewScrollListener;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImagePostFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImagePostFragment extends Fragment {
    private String user_id;
    private VolleyHelper vh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<AdminBlogModel> blogList = new ArrayList<>();
    private RecyclerView rvBlogs;
    private ImagesPostAdapter adapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private GridLayoutManager gm;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private int limit = 10;
    /**
     * A page number sent as "page" with limit as the page size; it rises by one per
     * scroll-triggered load and is reset to 0 on refresh.
     */
    private int offset = 0;
    /**
     * Request type sent with every call; each parsed entry is tagged "blog_post" as well.
     */
    private String type = "blog_post";
    /**
     * Row tapped last, used by onActivityResult to remove the right row after a deletion.
     */
    private int pos;

    public ImagePostFragment() {
        // Required empty public constructor
    }

    /**
     * userId is the id of the user whose image posts are listed.
     */
    public static ImagePostFragment newInstance(String userId) {
        ImagePostFragment fragment = new ImagePostFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user_id = getArguments().getString("user_id");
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
        adapter = new ImagesPostAdapter(getActivity(), blogList);
        rvBlogs.setAdapter(adapter);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        gm = new GridLayoutManager(getActivity(),2);
        rvBlogs.setLayoutManager(staggeredGridLayoutManager);
        // Must follow the creation of staggeredGridLayoutManager, which the scroll listener is
        // built on.
        setEndlessRecyclerViewScrollListener();
        // The first page is requested here, once swipeRefreshLayout exists, because getBlogs shows
        // the spinner immediately.
        getBlogs(type, offset,limit);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener's paging state, the list and offset are all reset before page 0 is
                // requested, so it lands in an empty list.
                endlessRecyclerViewScrollListener.resetState();
                blogList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                getBlogs(type, offset,limit);
            }
        });
        adapter.setOnItemClickListener(new ImagesPostAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Recorded so onActivityResult knows which row the opened post refers to.
                pos = position;
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("img_url", blogList.get(position).getCover_image());
                i.putExtra("title", blogList.get(position).getTitle());
                i.putExtra("blog_id", blogList.get(position).getId());
                i.putExtra("type", blogList.get(position).getType());
                // On Lollipop and later the tapped view is shared with the opened screen under the
                // transition name "blog"; earlier versions start it plainly. Both use request code
                // 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(getActivity(),v, "blog");
                        startActivityForResult(i,0, options.toBundle());
                }else {
                    startActivityForResult(i,0);
                }
            }
        });
        return root;
    }

    private void getBlogs(String type, int offset, int limit) {
        swipeRefreshLayout.setRefreshing(true);
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("page", offset);
            data.put("limit", limit);
            data.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.CallApiPost("https://api.lensjournal.example/photoblog/get-user-blogs", data, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject sObj) {
                try {
                    if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                    ArrayList<AdminBlogModel> tempList = new ArrayList<>();
                    JSONArray jArray = sObj.getJSONArray("blogs");
                    if (null != jArray && jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            AdminBlogModel temp = new AdminBlogModel();
                            temp.setId(jArray.getJSONObject(i).getString("id"));
                            // Only id and image_url are read; the title is left empty and the type
                            // set to "blog_post", and a tapped row passes these values on.
                            temp.setCover_image(jArray.getJSONObject(i).getString("image_url"));
                            temp.setTitle("");
                            temp.setType("blog_post");
                            tempList.add(temp);
                        }
                        // Counting before addAll makes the insert start at the old end, so 20 rows
                        // plus 10 new announces rows 20 to 29. A missing field throws, and the
                        // catch drops the whole page.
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
                // On failure only the spinner stops; offset keeps the value of the failed page.
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            // Only a deletion is acted on: the row at pos is removed and the rows after it
            // rebound. Any other result changes nothing.
            if(data.getBooleanExtra("deleted", false)){
                blogList.remove(pos);
                adapter.notifyItemRemoved(pos);
                adapter.notifyItemRangeChanged(pos,adapter.getItemCount() - pos);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setEndlessRecyclerViewScrollListener() {
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(staggeredGridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                offset++;
                // offset is raised just above, so the second load asks for page 1; the page passed
                // in by the listener is not used.
                getBlogs(type, offset, limit);
            }
        };
        // Adds the scroll listener to RecyclerView
        rvBlogs.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

}
