/*
 * Binds a list of blog models to cards in a RecyclerView, one card per entry. The constructor
 * builds two Glide option sets: a larger one for cover images, and a smaller one with a user-icon
 * fallback for profile pictures. onBindViewHolder applies both each time a row is shown. Taps on
 * the cover go to the listener set through setOnItemClickListener, while taps on the profile
 * picture open ProfileActivity directly. The type string given at construction labels every card
 * alike.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mivetec.blog.R;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.ui.ProfileActivity;
import com.mivetec.blog.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserBlogAdapter extends RecyclerView.Adapter<UserBlogAdapter.ViewHolder> {

    private final Context context;
    private List<AdminBlogModel> blogList;
    /**
     * ro decodes covers at most 400 by 400 pixels with no placeholder. ro2 decodes profile
     * pictures at most 200 by 200 and shows the user icon while loading or after a failure. Both
     * scale the image down to fit whole.
     */
    private RequestOptions ro, ro2;
    MyClickListener myClickListener;
    /**
     * Applies to the whole list: exactly "blog_photostory" labels every card "Story", and any
     * other value labels it "Article".
     */
    private String type;

    public UserBlogAdapter(Context context, List<AdminBlogModel> blogList, String type) {
        this.context = context;
        this.blogList = blogList;
        this.type = type;


        ro = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(400, 400)
                .centerInside();

        ro2 = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(200, 200)
                .error(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .centerInside();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // The view-type argument is not consulted, so every row uses the same item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_blog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        final AdminBlogModel blogModel = blogList.get(i);

        viewHolder.tvTitle.setText(blogModel.getTitle());

        // An average of zero is shown as "N/A"; any other value is shown through string
        // concatenation.
        if (blogModel.getAvgstars() == 0)
            viewHolder.tvRating.setText("N/A");
        else
            viewHolder.tvRating.setText(blogModel.getAvgstars() + "");

        viewHolder.tvName.setText(blogModel.getProfile_name());

        // No image request is made for this row when the helper rejects the context; from API 26,
        // hardware bitmap configuration is disallowed on the cover options first.
        if (Utils.isValidContextForGlide(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ro.disallowHardwareConfig();
            }
            Glide.with(context)
                    .applyDefaultRequestOptions(ro)
                    .load(blogModel.getCover_image())
                    .into(viewHolder.ivCover);

            Glide.with(context)
                    .applyDefaultRequestOptions(ro2)
                    .load(blogModel.getProfile_image())
                    .into(viewHolder.ivProfile);

        }

        // A count of 5 reads "5 Comments".
        viewHolder.tvComments.setText(blogModel.getComments() + " Comments");

        // The position and the listener are both read when the tap happens, not captured at bind
        // time. So a moved row reports where it is now, and a listener set after binding still
        // receives taps.
        viewHolder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myClickListener != null) {
                    myClickListener.onItemClick(viewHolder.getAdapterPosition(), v);
                }
            }
        });

        // Opens the poster's profile with the model's user id under "id", without going through
        // the adapter listener.
        viewHolder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("id", blogModel.getUser_id());
                context.startActivity(intent);
            }
        });

        if (type.equals("blog_photostory")) {
            viewHolder.tvType.setText("Story");
        } else {
            viewHolder.tvType.setText("Article");
        }

        // The literal text "null" from the model is shown as an empty field rather than as that
        // word.
        if (!blogModel.getAbout().equals("null")) {
            viewHolder.tvAbout.setText(blogModel.getAbout());
        } else {
            viewHolder.tvAbout.setText("");
        }

        // Raises the title above its sibling views in the same parent so it is drawn over them.
        viewHolder.tvTitle.bringToFront();
    }

    @Override
    public int getItemCount() {
        return blogList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final ImageView ivCover;
        final TextView tvComments;
        final CardView cvBlog;
        final CircleImageView ivProfile;
        final TextView tvName;
        final TextView tvAbout;
        final TextView tvRating;
        final TextView tvType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvComments = itemView.findViewById(R.id.tvComments);
            cvBlog = itemView.findViewById(R.id.cvBlog);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvName = itemView.findViewById(R.id.tvName);
            tvAbout = itemView.findViewById(R.id.tvAbout);
            tvRating = itemView.findViewById(R.id.tvRating);
            tvType = itemView.findViewById(R.id.tvType);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Keeps a single listener; a later call replaces it, and null makes cover taps do nothing.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;

    }
}
