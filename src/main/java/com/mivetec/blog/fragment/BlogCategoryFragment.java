/*
 * Shows blog categories in a two-column staggered grid together with an auto-cycling banner
 * slider. Both are filled from one POST whose response carries "categories" and "banner" arrays.
 * getBlogs clears the category list, sends the request and on success refills the list, then
 * replaces the slides; pull-to-refresh simply calls it again. Tapping a category opens a list
 * screen for it, and tapping a banner of type "blog_admin" opens that post. The slider cycles only
 * between onStart and onStop.
 */
package com.mivetec.blog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.adapter.AdminBlogAdapter;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.ui.AdminBlogListActivity;
import com.mivetec.blog.util.GlideSliderView;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BlogCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BlogCategoryFragment extends Fragment implements BaseSliderView.OnSliderClickListener{
    private VolleyHelper vh;
    private AdminBlogAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<AdminBlogModel> blogList = new ArrayList<>();
    private SliderLayout sliderShow;
    private RecyclerView rvList;
    private int limit = 15;
    private int offset = 0;

    public BlogCategoryFragment() {
        // Required empty public constructor
    }

    public static BlogCategoryFragment newInstance() {
        BlogCategoryFragment fragment = new BlogCategoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_blog_category, container, false);
        sliderShow = root.findViewById(R.id.slider);
        rvList = root.findViewById(R.id.rvCategory);
        // Keeps the grid out of nested scrolling with its parent layout.
        rvList.setNestedScrollingEnabled(false);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        vh = new VolleyHelper(getActivity(), false);
        StaggeredGridLayoutManager sm = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        rvList.setLayoutManager(sm);
        rvList.setHasFixedSize(false);
        adapter = new AdminBlogAdapter(getActivity(),blogList,"category");
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdminBlogAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A category's id and title travel as "cat_id" and "title" to the list screen,
                // which is started without expecting a result.
                Intent i = new Intent(getActivity(),AdminBlogListActivity.class);
                i.putExtra("cat_id",blogList.get(position).getId());
                i.putExtra("title",blogList.get(position).getTitle());
                startActivity(i);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getBlogs clears the list again itself; clearing and notifying here empties the
                // grid at once while the request is in flight.
                blogList.clear();
                adapter.notifyDataSetChanged();
               getBlogs();
            }
        });
        // Loading starts here, after swipeRefreshLayout and the adapter are set, since getBlogs
        // uses both.
        getBlogs();
        return root;
    }




    private void getBlogs() {
        // Clearing at the start keeps repeated calls from appending a second copy of the
        // categories.
        blogList.clear();
        swipeRefreshLayout.setRefreshing(true);
        JSONObject data = new JSONObject();

        // No parameters are sent; the body is an empty JSON object.
        vh.CallApiPost("https://api.lensjournal.example/photoblog/get-blog-categories",data, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject sObj) {
                try {
                    if(swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    // A missing "categories" key throws before the banners are read, so the catch
                    // leaves the slider unchanged and the cleared list unfilled.
                    JSONArray jAr = sObj.getJSONArray("categories");
                    if(null!=jAr && jAr.length()>0){
                        for(int i=0;i<jAr.length();i++){
                            AdminBlogModel temp = new AdminBlogModel();
                            temp.setId(jAr.getJSONObject(i).getString("id"));
                            temp.setTitle(jAr.getJSONObject(i).getString("category"));
                            temp.setCover_image(jAr.getJSONObject(i).getString("cover_image"));
                            blogList.add(temp);
                        }
                        // Categories are added straight to blogList and announced once as a full
                        // data change.
                        adapter.notifyDataSetChanged();
                    }
                    jAr = sObj.getJSONArray("banner");
                    if(null!=jAr && jAr.length()>0) {
                        // Old slides are removed only when the response has banners, so an empty
                        // banner array keeps the previous slides.
                        sliderShow.removeAllSliders();
                        for(int i=0;i<jAr.length();i++){
                            GlideSliderView imageSlider = new GlideSliderView(getActivity());
                            imageSlider
                                    .description(jAr.getJSONObject(i).getString("title"))
                                    .image(jAr.getJSONObject(i).getString("cover_image"));
                            // Each slide gets its own Bundle holding type, type_id, cover_image
                            // and title, which onSliderClick reads back when the slide is tapped.
                            imageSlider.bundle(new Bundle());

                            imageSlider.getBundle()
                                    .putString("type",jAr.getJSONObject(i).getString("type"));
                            imageSlider.getBundle()
                                    .putString("type_id",jAr.getJSONObject(i).getString("type_id"));
                            imageSlider.getBundle()
                                    .putString("cover_image",jAr.getJSONObject(i).getString("cover_image"));
                            imageSlider.getBundle()
                                    .putString("title",jAr.getJSONObject(i).getString("title"));

                            sliderShow.addSlider(imageSlider);
                            imageSlider.setOnSliderClickListener(BlogCategoryFragment.this);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Only banners of type "blog_admin" open a post, with type_id used as the blog id; taps on
        // other banner types do nothing.
        if(slider.getBundle().getString("type").equals("blog_admin")){
            Intent i = new Intent(getActivity(),MainActivity.class);
            i.putExtra("img_url",slider.getBundle().getString("cover_image"));
            i.putExtra("title",slider.getBundle().getString("title"));
            i.putExtra("blog_id",slider.getBundle().getString("type_id"));
            i.putExtra("type",slider.getBundle().getString("type"));
            startActivity(i);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cycling starts again each time the fragment is visible.
        sliderShow.startAutoCycle();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startAutoCycle in onStart so the slider does not cycle while the fragment is
        // stopped.
        sliderShow.stopAutoCycle();
    }
}
