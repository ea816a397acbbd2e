package com.mivetec.blog.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.R;
import com.mivetec.blog.adapter.ImagesUploadAdapter;
import com.mivetec.blog.adapter.TagAdapter;
import com.mivetec.blog.interfaces.OnStartDragListener;
import com.mivetec.blog.model.ImageUploadModel;
import com.mivetec.blog.model.TagModel;
import com.mivetec.blog.receiver.UploadReceiver;
import com.mivetec.blog.util.VolleyHelper;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new photo post: the picked images, reordered by long-press drag, are uploaded one post each,
 * in their order, with the chosen tags; an UploadReceiver shows the progress.
 */
public class PostImagesActivity extends AppCompatActivity implements OnStartDragListener {
    private static final int PICK_IMAGES = 1;
    private static final int PICK_TAGS = 2;
    private ArrayList<ImageUploadModel> imageList = new ArrayList<>();
    private ArrayList<TagModel> tagList = new ArrayList<>();
    private ImagesUploadAdapter imagesAdapter;
    private TagAdapter tagAdapter;
    private ItemTouchHelper itemTouchHelper;
    private VolleyHelper vh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_images);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Post");

        RecyclerView rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new GridLayoutManager(this, 2));
        imagesAdapter = new ImagesUploadAdapter(this, imageList, this);
        rvImages.setAdapter(imagesAdapter);
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                // drags start from the adapter's long press, through onStartDrag
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                return imagesAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                imagesAdapter.onItemDismiss(viewHolder.getAdapterPosition());
            }
        });
        itemTouchHelper.attachToRecyclerView(rvImages);

        RecyclerView rvTags = findViewById(R.id.rvTags);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Auto-measure lets the wrap_content list size itself to the wrapped rows of tags.
        flowLayoutManager.setAutoMeasureEnabled(true);
        rvTags.setLayoutManager(flowLayoutManager);
        tagAdapter = new TagAdapter(this, tagList, true);
        rvTags.setAdapter(tagAdapter);

        vh = new VolleyHelper(this, false);

        findViewById(R.id.bPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(i, "Select images"), PICK_IMAGES);
            }
        });
        findViewById(R.id.bTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PostImagesActivity.this, TagActivity.class);
                // a copy, as a parcelled intent hands over, so the result never clears itself below
                i.putExtra(TagActivity.KEY_TAGS, new ArrayList<>(tagList));
                startActivityForResult(i, PICK_TAGS);
            }
        });
        findViewById(R.id.bUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageList.isEmpty()) {
                    // each upload gets its own receiver, so its notification starts at "Uploading"
                    upload(new ArrayList<>(imageList), 0, new UploadReceiver(new Handler(), PostImagesActivity.this));
                }
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_IMAGES) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addImage(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addImage(data.getData());
            }
            imagesAdapter.notifyDataSetChanged();
        } else if (requestCode == PICK_TAGS) {
            tagList.clear();
            tagList.addAll((ArrayList<TagModel>) data.getSerializableExtra(TagActivity.KEY_TAGS));
            tagAdapter.notifyDataSetChanged();
        }
    }

    /** The adapter shows files by path, so a picked image is copied into the cache first. */
    private void addImage(Uri uri) {
        File file = new File(getCacheDir(), "upload_" + System.nanoTime() + ".img");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            ImageUploadModel model = new ImageUploadModel();
            model.setPath(file.getAbsolutePath());
            imageList.add(model);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Sends images[index], then the next once it has arrived; the receiver counts them. */
    private void upload(final ArrayList<ImageUploadModel> images, final int index, final UploadReceiver uploadReceiver) {
        JSONObject params = new JSONObject();
        try (InputStream in = new FileInputStream(images.get(index).getPath())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            params.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            params.put("type", "blog_post");
            JSONArray tags = new JSONArray();
            for (TagModel tag : tagList) {
                tags.put(tag.getId());
            }
            params.put("tags", tags);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return;
        }
        vh.CallApiPost("https://api.photoblog.example/photoblog/upload-blog", params, new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Bundle progress = new Bundle();
                progress.putInt("size", images.size());
                progress.putInt("transfer", index + 1);
                uploadReceiver.send(420, progress);
                if (index + 1 < images.size()) {
                    upload(images, index + 1, uploadReceiver);
                }
            }

            @Override
            public void onError(String errorMsg) {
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
