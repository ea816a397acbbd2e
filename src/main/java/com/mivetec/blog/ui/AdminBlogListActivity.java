/*
 * Shows a paged list of blogs for the one category passed in the CAT_ID extra, with TITLE as the
 * toolbar title. getBlogs posts the category, a page counter and a limit, then appends the parsed
 * rows to blogList, which the adapter displays. The endless scroll listener advances the page
 * counter and calls getBlogs again. Pull to refresh clears the list, resets the listener and the
 * counter, and reloads from the start. Tapping a row opens MainActivity for a result, and
 * onActivityResult writes the returned star counts back into the tapped row.
 */
package com.mivetec.blog.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.MainActivity;
import com.mivetec.blog.R;
import com.mivetec.blog.adapter.AdminBlogAdapter;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.EndlessRecyclerViewScrollListener;
import com.mivetec.blog.util.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminBlogListActivity extends AppCompatActivity
{
    /**
     * Intent extra keys read in onCreate and initViews; BlogCategoryActivity fills both when it
     * opens this screen.
     */
    public static final String TITLE="title";
    public static final String CAT_ID="cat_id";
    /**
     * Shared with the adapter and changed in place, so every add or clear must be followed by an
     * adapter notification.
     */
    private ArrayList<AdminBlogModel> blogList=new ArrayList<>();
    private AdminBlogAdapter adapter;
    private RecyclerView rvList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VolleyHelper vh;
    private LinearLayoutManager lm;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * limit is the rows asked for per request. offset is the page counter sent as "page", 0 on
     * first load and one more on each scroll load. pos remembers the row opened in MainActivity.
     */
    private int limit=10,pos,offset=0;
    private String CatId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_blog);

        initViews();
        // Kept in a field because refresh and scroll loads reuse the same category.
        CatId=getIntent().getStringExtra(CAT_ID);
        // Must run after initViews, because getBlogs uses swipeRefreshLayout, vh and adapter.
        getBlogs(CatId,offset,limit);
    }

    private void initViews()
    {
        rvList=findViewById(R.id.rvBlog);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE));
        swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
        vh=new VolleyHelper(this,false);

        // The same adapter serves the category grid with "category"; here "blog" is passed.
        adapter=new AdminBlogAdapter(this,blogList,"blog");
        rvList.setAdapter(adapter);

        lm=new LinearLayoutManager(this);
        rvList.setLayoutManager(lm);
        // Called after lm is assigned, because the listener is built around that layout manager.
        setEndlessRecyclerViewScrollListener();

        adapter.setOnItemClickListener(new AdminBlogAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v)
            {

                // Saved so onActivityResult can find the row; request code 0 matches the check
                // there.
                pos=position;
                Intent i=new Intent(AdminBlogListActivity.this, MainActivity.class);
                i.putExtra("img_url",blogList.get(position).getCover_image());
                i.putExtra("title",blogList.get(position).getTitle());
                i.putExtra("blog_id",blogList.get(position).getId());
                i.putExtra("type",blogList.get(position).getType());

                // On Lollipop and later the tapped view v is shared into MainActivity under the
                // transition name "blog".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(AdminBlogListActivity.this, v, "blog");
                    ActivityCompat.startActivityForResult(AdminBlogListActivity.this,i,0,options.toBundle());
                }
                else
                {
                    startActivityForResult(i,0);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The listener is reset so it fires again from the top, and the list is cleared
                // and the adapter told before offset returns to 0 and the first page is asked for.
                endlessRecyclerViewScrollListener.resetState();
                blogList.clear();
                adapter.notifyDataSetChanged();
                offset=0;
                getBlogs(CatId,offset,limit);
            }
        });
    }

    private void getBlogs(String catId, int off, int lim)
    {
        // The spinner shows for every request, scroll loads included; both callbacks hide it.
        swipeRefreshLayout.setRefreshing(true);
        JSONObject params = new JSONObject();
        try
        {
            params.put("category_id", catId);
            // The page counter is sent, not an item count: the third load sends page 2 with limit
            // 10.
            params.put("page", off);
            params.put("limit", lim);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        vh.CallApiPost("https://api.blog-service.example/photoblog/get-admin-blogs", params, new VolleyHelper.VolleyCallback()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                try
                {
                    if(swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);

                    // Rows are parsed into a separate list first, so the exact inserted range is
                    // known.
                    ArrayList<AdminBlogModel> tempList=new ArrayList<>();
                    JSONArray ja=result.getJSONArray("blogs");

                    // An empty array adds nothing to the list.
                    if(ja!=null&&ja.length()>0)
                    {
                        for(int index=0;index<ja.length();index++)
                        {
                            AdminBlogModel model=new AdminBlogModel();
                            model.setId(ja.getJSONObject(index).getString("id"));
                            model.setTitle(ja.getJSONObject(index).getString("title"));
                            model.setCover_image(ja.getJSONObject(index).getString("cover_image"));
                            model.setUnique_id(ja.getJSONObject(index).getString("unique_id"));
                            model.setType(ja.getJSONObject(index).getString("type"));
                            model.setTotalstars(ja.getJSONObject(index).getInt("total_stars"));

                            // A JSON null average falls back to 0.0 instead of being read as a
                            // number.
                            if(!ja.getJSONObject(index).isNull("avg_stars"))
                                model.setAvgstars(ja.getJSONObject(index).getDouble("avg_stars"));
                            else
                                model.setAvgstars(0.0);
                            tempList.add(model);
                        }

                        if(adapter!=null)
                        {
                            // Example: 10 rows shown and 10 parsed give an insert at position 10
                            // with count 10.
                            int curSize = adapter.getItemCount();
                            blogList.addAll(tempList);
                            adapter.notifyItemRangeInserted(curSize, tempList.size());
                        }
                    }
                }
                catch (JSONException e)
                {
                    // If any key is missing, no row from this response is added, because addAll
                    // only runs after the loop ends.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message)
            {
                // A failed request only stops the spinner; the list and offset stay as they were.
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setEndlessRecyclerViewScrollListener()
    {
        // Retain an instance so that you can call `resetState()` for fresh searches
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(lm)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                // Triggered only when new data needs to be appended to the list
                offset++;
                getBlogs(CatId,offset,limit);
            }
        };

        // Adds the scroll listener to RecyclerView
        rvList.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from a row launch with request code 0 are handled.
        if(requestCode==0)
        {
            if(resultCode==RESULT_OK)
            {
                // The returned "total" and "stars" extras replace the counts on the row at pos,
                // defaulting to 0 and 0.0 when absent.
                blogList.get(pos).setTotalstars(data.getIntExtra("total",0));
                blogList.get(pos).setAvgstars(data.getDoubleExtra("stars",0.0));
                adapter.notifyItemChanged(pos);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        vh=null;
        // Detaching the adapter lets the RecyclerView release it along with the other dropped
        // references.
        rvList.setAdapter(null);
        adapter=null;
        lm=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow acts like the back button.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
