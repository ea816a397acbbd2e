/*
 * Lets the user pick up to seven tags from the server's master list and hands the picks back to
 * the calling activity. The caller passes its already chosen tags in the intent under KEY_TAGS.
 * initViews must run before getTagsApi, because it creates the Volley helper and loads those
 * picks, which getTagsApi uses to mark matching tags. tagList feeds the adapter and holds each
 * tag's selected flag, while selectedtagList holds the picks. A tap keeps the two lists in step by
 * id, and the button returns selectedtagList as the result.
 */
package com.mivetec.blog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.R;
import com.mivetec.blog.adapter.TagAdapter;
import com.mivetec.blog.model.TagModel;
import com.mivetec.blog.util.VolleyHelper;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends AppCompatActivity {
    /**
     * Intent extra key used both for the tags passed in and for the list returned.
     */
    public static final String KEY_TAGS = "list_tags";
    private Button bTag;
    private ArrayList<TagModel> tagList = new ArrayList<>();
    /**
     * Replaced in initViews by the caller's list. Entries are matched to master tags by id, not by
     * object.
     */
    private ArrayList<TagModel> selectedtagList = new ArrayList<>();

    private RecyclerView rvTags;
    private TagAdapter tagadapter;
    private VolleyHelper vh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        initViews();
        getTagsApi();


    }

    private void getTagsApi() {

        vh.CallApiPost("https://api.photoblog.example/photoblog/get-master-tags", new JSONObject(), new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("tags");
                    // Each master tag becomes a TagModel whose flag comes from an id search
                    // through the caller's picks. For example, if the caller passed ids 3 and 8,
                    // only those two tags start selected.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        boolean found = false;
                        TagModel tagmodel = new TagModel();
                        tagmodel.setId(jsonArray.getJSONObject(i).getString("id"));
                        tagmodel.setTag(jsonArray.getJSONObject(i).getString("tag"));

                        for (int j = 0; j < selectedtagList.size(); j++) {
                            if (jsonArray.getJSONObject(i).getString("id").equals(selectedtagList.get(j).getId())) {
                                found = true;
                                break;
                            }
                        }
                        if (found == true) {
                            tagmodel.setSelected(true);
                        } else {
                            tagmodel.setSelected(false);
                        }


                        tagList.add(tagmodel);
                    }

                    // The adapter is refreshed once, after every tag has been added.
                    tagadapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    private void initViews() {
        TextView tvHead = findViewById(R.id.tvHead);
        tvHead.setVisibility(View.VISIBLE);
        vh = new VolleyHelper(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        rvTags = findViewById(R.id.rvTags);
        bTag = findViewById(R.id.bTag);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setTitle("Select Tags");
        tagadapter = new TagAdapter(this, tagList);
        FlowLayoutManager fl = new FlowLayoutManager();
        fl.setAutoMeasureEnabled(true);
        rvTags.setLayoutManager(fl);
        rvTags.setAdapter(tagadapter);
        // The caller's picks. A tag chosen earlier is recognised by its id even though these are
        // different objects from the master tags.
        selectedtagList = (ArrayList<TagModel>) getIntent().getSerializableExtra(KEY_TAGS);

        tagadapter.setOnItemClickListener(new TagAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                boolean found = false;
                // An unselected tag is added only if its id is not already among the picks, so a
                // tag passed in by the caller is never added twice.
                if (tagList.get(position).isSelected() == false) {
                    for (int i = 0; i < selectedtagList.size(); i++) {
                        if (selectedtagList.get(i).getId().equals(tagList.get(position).getId())) {
                            found = true;
                            break;
                        }
                    }

                    // at most seven tags can be selected
                    if (found == false) {
                        // With seven tags already picked, a tap changes nothing and the tag stays
                        // unselected.
                        if (selectedtagList.size() < 7) {
                            selectedtagList.add(tagList.get(position));
                            tagList.get(position).setSelected(true);
                        }
                    }
                } else {
                    // Deselecting removes the pick whose id matches this tag's id.
                    for (int i = 0; i < selectedtagList.size(); i++) {
                        if (selectedtagList.get(i).getId().equals(tagList.get(position).getId())) {
                            selectedtagList.remove(i);
                        }
                    }

                    tagList.get(position).setSelected(false);

                }

                System.out.println(selectedtagList.size());
                // Only the tapped item is redrawn to show its new state.
                tagadapter.notifyItemChanged(position);
            }
        });
        bTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The picks go back as a Serializable ArrayList under the same key they arrived
                // with.
                intent.putExtra(KEY_TAGS, selectedtagList);
                setResult(Activity.RESULT_OK, intent);
                finish();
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
}
