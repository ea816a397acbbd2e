/*
 * Shows blog categories in a two-column grid under a banner slider, both filled from one request.
 * getBlogs posts an empty body, appends each "categories" entry to blogList for the shared adapter
 * in "category" mode, and rebuilds the slider from "banner". Tapping a category opens
 * AdminBlogListActivity with its id and name. Tapping a banner of type "blog_admin" opens
 * MainActivity. Pull to refresh clears the grid and reloads.
 */
package com.mivetec.blog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.adapter.AdminBlogAdapter;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogCategoryActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener
{
    private ArrayList<AdminBlogModel> blogList=new ArrayList<>();
    private AdminBlogAdapter adapter;
    private SliderLayout sliderShow;
    private RecyclerView rvList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VolleyHelper vh;
    private int limit=15,offset=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_category);

        initViews();
        getBlogs();
    }

    private void initViews()
    {
        sliderShow=findViewById(R.id.slider);
        // Slides advance every 3000 ms. Auto-cycle starts here, is stopped in onStop and starts
        // again in onRestart.
        sliderShow.setDuration(3000);
        sliderShow.startAutoCycle();

        rvList=findViewById(R.id.rvCategory);
        // The grid does not do nested scrolling of its own.
        rvList.setNestedScrollingEnabled(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle("Select Category");

        swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
        vh=new VolleyHelper(this,false);

        // Two vertical columns whose cells may differ in height.
        StaggeredGridLayoutManager lm=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvList.setLayoutManager(lm);
        // The grid's size may change as its content loads.
        rvList.setHasFixedSize(false);

        // For categories the model's id holds the category id and its title holds the category
        // name.
        adapter=new AdminBlogAdapter(this,blogList,"category");
        rvList.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdminBlogAdapter.MyClickListener()
        {
            @Override
            public void onItemClick(int position, View v)
            {
                Intent i=new Intent(BlogCategoryActivity.this, AdminBlogListActivity.class);
                // AdminBlogListActivity uses these as the category for its requests and as its
                // toolbar title.
                i.putExtra(AdminBlogListActivity.CAT_ID,blogList.get(position).getId());
                i.putExtra(AdminBlogListActivity.TITLE,blogList.get(position).getTitle());
                startActivity(i);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Clearing is required because a successful load appends to the list rather than
                // replacing it.
                blogList.clear();
                adapter.notifyDataSetChanged();
                getBlogs();
            }
        });
    }

    private void getBlogs()
    {
        swipeRefreshLayout.setRefreshing(true);
        // Category requests send an empty body with no paging.
        JSONObject params = new JSONObject();
        vh.CallApiPost("https://api.blog-service.example/photoblog/get-blog-categories", params, new VolleyHelper.VolleyCallback()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                try
                {
                    if(swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);

                    // All categories are added first, then the grid is told once with
                    // notifyDataSetChanged.
                    JSONArray ja=result.getJSONArray("categories");

                    if(ja!=null&&ja.length()>0)
                    {
                        for(int index=0;index<ja.length();index++)
                        {
                            AdminBlogModel model=new AdminBlogModel();
                            model.setId(ja.getJSONObject(index).getString("id"));
                            // The category name arrives under "category" and is stored as the
                            // title.
                            model.setTitle(ja.getJSONObject(index).getString("category"));
                            model.setCover_image(ja.getJSONObject(index).getString("cover_image"));
                            blogList.add(model);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Banners are read after categories, so a parse error there skips the banner
                    // step while the categories stay shown.
                    ja=result.getJSONArray("banner");

                    if(ja!=null&&ja.length()>0)
                    {
                        // Old slides are removed only when the new banner array is non-empty; an
                        // empty one keeps the previous slides.
                        sliderShow.removeAllSliders();

                        for(int index=0;index<ja.length();index++)
                        {
                            TextSliderView sliderView = new TextSliderView(BlogCategoryActivity.this);
                            sliderView.description(ja.getJSONObject(index).getString("title"))
                                    .image(ja.getJSONObject(index).getString("cover_image"))
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

                            // The bundle carries the fields onSliderClick needs to open the blog.
                            sliderView.bundle(new Bundle());
                            sliderView.getBundle().putString("type", ja.getJSONObject(index).getString("type"));
                            sliderView.getBundle().putString("type_id", ja.getJSONObject(index).getString("type_id"));
                            sliderView.getBundle().putString("cover_image", ja.getJSONObject(index).getString("cover_image"));
                            sliderView.getBundle().putString("title", ja.getJSONObject(index).getString("title"));

                            sliderShow.addSlider(sliderView);
                            // Each slide gets its own click listener, which is this activity.
                            sliderView.setOnSliderClickListener(BlogCategoryActivity.this);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message)
            {
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Resumes the auto-cycle that onStop halted.
        sliderShow.startAutoCycle();
    }

    @Override
    protected void onStop()
    {
        // The slider is halted before the superclass stops the activity.
        sliderShow.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider)
    {
        // Only "blog_admin" banners open a blog, with type_id sent as blog_id; other types do
        // nothing. The launch is plain startActivity with no "type" extra, so no result comes back
        // here.
        if(slider.getBundle().getString("type").equals("blog_admin"))
        {
            Intent i=new Intent(BlogCategoryActivity.this, MainActivity.class);
            i.putExtra("img_url", slider.getBundle().getString("cover_image"));
            i.putExtra("title", slider.getBundle().getString("title"));
            i.putExtra("blog_id", slider.getBundle().getString("type_id"));
            startActivity(i);
        }
    }
}
