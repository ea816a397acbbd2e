/*
 * Binds comments into RecyclerView rows, each row showing an author name, body text and a round
 * profile picture. Clicks on either reply control go to an optional MyClickListener, and long
 * presses on the comment body go to an optional LongClickListener. Both read the adapter position
 * at event time. A tap on the profile picture opens ProfileActivity for the comment's user.
 * Profile images come through Glide with one RequestOptions built in the constructor, and the
 * entitytype string is checked at bind time, though both of its branches hide the reply views.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mivetec.blog.R;
import com.mivetec.blog.model.CommentModel;
import com.mivetec.blog.ui.ProfileActivity;
import com.mivetec.blog.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private final Context context;
    private List<CommentModel> commentList;
    MyClickListener myClickListener;
    LongClickListener longClicklistener;
    /**
     * Fits avatars within 200 by 200 pixels and uses icon_user as both placeholder and error
     * image, so a row still shows an icon while loading or after a failed load.
     */
    private RequestOptions ro;
    /**
     * Must be non-null, because onBindViewHolder calls equals on it.
     */
    private String entitytype;

    public CommentAdapter(Context context, List<CommentModel> commentList, String entitytype) {
        this.context = context;
        this.commentList = commentList;
        this.entitytype = entitytype;

        ro = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(200, 200)
                .error(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .centerInside();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final CommentModel commentModel = commentList.get(position);

        viewHolder.tvName.setText(commentModel.getName());
        viewHolder.tvComment.setText(commentModel.getBody());

        // Whichever value entitytype has, the reply icon and the reply label both end up hidden.
        if (entitytype.equals("blog_comment")) {
            viewHolder.tvReply.setVisibility(View.GONE);
            viewHolder.ivReply.setVisibility(View.GONE);

        } else {
            viewHolder.tvReply.setVisibility(View.GONE);
            viewHolder.ivReply.setVisibility(View.GONE);
        }

        // The icon and the label report through the same MyClickListener, and the receiver can
        // tell them apart by the view passed in.
        viewHolder.ivReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myClickListener != null)
                    myClickListener.onItemClick(viewHolder.getAdapterPosition(), view);
            }
        });

        // Returning false leaves the long press unconsumed, so other touch handling on rlBody can
        // still run after the listener is told.
        viewHolder.rlBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClicklistener != null)
                    longClicklistener.onLongItemClick(viewHolder.getAdapterPosition(), view);
                return false;
            }
        });

        viewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myClickListener != null)
                    myClickListener.onItemClick(viewHolder.getAdapterPosition(), view);
            }
        });

        viewHolder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id comes from the commentModel captured at bind rather than from a
                // position, so it stays tied to the comment this row was bound to.
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("id", commentModel.getUserId());
                context.startActivity(intent);
            }
        });

        // Without a context Glide can use, the avatar is not reloaded and the recycled view keeps
        // its previous image.
        if (Utils.isValidContextForGlide(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ro.disallowHardwareConfig();

            Glide.with(context)
                    .applyDefaultRequestOptions(ro)
                    .load(commentModel.getProfile())
                    .into(viewHolder.ivProfile);
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        this.myClickListener = clickListener;
    }

    public void setLongClicklistener(LongClickListener clicklistener) {
        this.longClicklistener = clicklistener;
    }

    /**
     * Holds the row's views. rlBody is the long-press target, and ivProfile is a CircleImageView
     * that draws the avatar as a circle.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvName;
        final CircleImageView ivProfile;
        final TextView tvComment;
        final ImageView ivReply;
        final TextView tvReply;
        final RelativeLayout rlBody;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            ivProfile = view.findViewById(R.id.ivProfile);
            tvComment = view.findViewById(R.id.tvComment);
            ivReply = view.findViewById(R.id.ivReply);
            tvReply = view.findViewById(R.id.tvReply);
            rlBody = view.findViewById(R.id.rlBody);
        }

    }

    public interface LongClickListener {
        void onLongItemClick(int position, View v);
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
