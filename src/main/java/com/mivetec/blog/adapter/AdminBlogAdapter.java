/*
 * Binds a list of AdminBlogModel items to cards that show a title, a rating line and a cover image
 * loaded through Glide. The type string given at construction picks one of two looks at bind time.
 * With "category" the rating is hidden, the cover gets a random height and the title is centred.
 * Any other value shows the rating and keeps the cover's layout size. One RequestOptions instance,
 * built in the constructor, is applied to every image load, and taps on a cover go to an optional
 * MyClickListener with the row's current adapter position.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import java.util.Random;

public class AdminBlogAdapter extends RecyclerView.Adapter<AdminBlogAdapter.ViewHolder> {

    private final Context context;
    private List<AdminBlogModel> blogList;
    MyClickListener myClickListener;
    /**
     * Shared by every bind: disk-caches both the source and the transformed image, decodes as
     * ARGB_8888, and scales each cover to fit within 600 by 600 pixels without cropping.
     */
    private RequestOptions ro;
    /**
     * Compared with "category" in onBindViewHolder by calling equals on it, so it must not be
     * null.
     */
    private String type;

    public AdminBlogAdapter(Context context, List<AdminBlogModel> blogList, String type) {
        this.context = context;
        this.blogList = blogList;
        this.type = type;

        ro = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(600, 600)
                .centerInside();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the item the parent's kind of
        // layout params, and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_blog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final AdminBlogModel blogModel = blogList.get(position);

        viewHolder.tvTitle.setText(blogModel.getTitle());
        // Joins the average and the count into one line, for example an average of 4.5 over 12
        // ratings shows as "4.5, 12 Ratings".
        viewHolder.tvRating.setText(
                blogModel.getAvgstars() + ", "
                        + blogModel.getTotalstars() + " Ratings");

        if (type.equals("category")) {
            viewHolder.tvRating.setVisibility(View.GONE);

            // Random cover height between 105 and 229 dp, converted to pixels
            Random rand = new Random();
            float d = context.getResources().getDisplayMetrics().density;
            // Adding 0.5f before the int cast rounds to the nearest pixel. At density 1.5 with a
            // draw of 0 the height is 105 dp, and 157.5 + 0.5 gives 158 px. A new Random is drawn
            // on each bind, so the same item can get a different height each time it is bound
            // again.
            int height = (int) (d * (rand.nextInt(125) + 105) + 0.5f);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, height);
            viewHolder.ivCover.setLayoutParams(params);

            // When Glide cannot use the context, no load starts and the recycled ImageView keeps
            // whatever image its last bind gave it.
            if (Utils.isValidContextForGlide(context)) {
                // Hardware bitmaps exist from Android O onward, and here they are turned off for
                // the cover loads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ro.disallowHardwareConfig();

                Glide.with(context)
                        .applyDefaultRequestOptions(ro)
                        .load(blogModel.getCover_image())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolder.ivCover);
            }

            // setPadding takes raw pixels, so the title gets 10 px on each side whatever the
            // screen density.
            viewHolder.tvTitle.setPadding(10, 10, 10, 10);
            viewHolder.tvTitle.setGravity(Gravity.CENTER);
        } else {
            viewHolder.tvRating.setVisibility(View.VISIBLE);

            if (Utils.isValidContextForGlide(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ro.disallowHardwareConfig();

                Glide.with(context)
                        .applyDefaultRequestOptions(ro)
                        .load(blogModel.getCover_image())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolder.ivCover);
            }
        }

        viewHolder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows later moves, and it is
                // RecyclerView.NO_POSITION if the row is being removed.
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

    /**
     * Looks up the row's views once per inflated item, so later binds reuse them instead of
     * calling findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvTitle;
        final ImageView ivCover;
        final TextView tvRating;
        final CardView cvBlog;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            ivCover = view.findViewById(R.id.ivCover);
            tvRating = view.findViewById(R.id.tvRating);
            cvBlog = view.findViewById(R.id.cvBlog);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
