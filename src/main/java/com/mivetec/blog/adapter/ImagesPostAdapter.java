/*
 * Shows the cover image of each AdminBlogModel as an image tile in a RecyclerView. Each tile is
 * loaded through Glide with one RequestOptions set up in the constructor, which fits images within
 * 800 by 800 pixels without cropping. A tap on a tile sends the row's position, read at click
 * time, to an optional MyClickListener, and nothing else in the row responds to input.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.mivetec.blog.R;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.Utils;

import java.util.List;

public class ImagesPostAdapter extends RecyclerView.Adapter<ImagesPostAdapter.ViewHolder> {

    private final Context context;
    private List<AdminBlogModel> blogList;
    MyClickListener myClickListener;
    private RequestOptions ro;
    private String type;

    public ImagesPostAdapter(Context context, List<AdminBlogModel> blogList) {
        this.context = context;
        this.blogList = blogList;

        // With DiskCacheStrategy.ALL, both the downloaded source and the resized result are
        // cached, so binding the same URL again can be served from disk.
        ro = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(800, 800)
                .dontAnimate()
                .centerInside();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final AdminBlogModel blogModel = blogList.get(position);
        // Sets the recycled ImageView's bounds to zero size before the new load, and the next
        // layout pass gives it real bounds again.
        viewHolder.ivImage.layout(0, 0, 0, 0);

        // If Glide cannot use the context, no load starts and the recycled view keeps the image
        // from its last bind.
        if (Utils.isValidContextForGlide(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ro.disallowHardwareConfig();

            Glide.with(context)
                    .applyDefaultRequestOptions(ro)
                    .load(blogModel.getCover_image())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.ivImage);
        }

        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks that a listener has been set first. The position passed on can be
                // RecyclerView.NO_POSITION while the row is being removed.
                if (myClickListener != null)
                    myClickListener.onItemClick(viewHolder.getAdapterPosition(), view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return blogList.size();
    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        this.myClickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivImage;

        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);

        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
