/*
 * Shows a list of user models as RecyclerView rows, each with a name, an about text and a round
 * profile picture. The Glide options are built once in the constructor and reused on every bind.
 * Tapping anywhere on a row's body reports that row's current adapter position to the listener
 * registered through setOnItemClickListener.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mivetec.blog.R;
import com.mivetec.blog.model.UserModel;
import com.mivetec.blog.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private final Context context;
    private List<UserModel> userList;
    private RequestOptions ro;

    private MyClickListener myClickListener;

    public UserListAdapter(Context context, List<UserModel> userList) {
        this.context = context;
        this.userList = userList;

        // Profile pictures are decoded at most 200 by 200 pixels and scaled down to fit whole. The
        // user icon fills the view while loading or when the load fails.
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

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is unused, so every row inflates the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        final UserModel model = userList.get(i);

        viewHolder.tvName.setText(model.getName());
        viewHolder.tvAbout.setText(model.getAbout());

        // Both the position and the listener are read at tap time. A row moved after binding
        // reports where it is now, and a listener set later still applies. A row already being
        // removed can report RecyclerView.NO_POSITION.
        viewHolder.rlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myClickListener != null) {
                    myClickListener.onItemClick(viewHolder.getAdapterPosition(), v);
                }
            }
        });

        // No image request is made when the helper rejects the context; on API 26 and up, hardware
        // bitmaps are disallowed before the options are applied.
        if (Utils.isValidContextForGlide(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ro.disallowHardwareConfig();
            }
            Glide.with(context)
                    .applyDefaultRequestOptions(ro)
                    .load(model.getProfile())
                    .into(viewHolder.ivProfile);

        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final CircleImageView ivProfile;
        final TextView tvAbout;
        final RelativeLayout rlBody;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvAbout = itemView.findViewById(R.id.tvAbout);
            rlBody = itemView.findViewById(R.id.rlBody);
        }
    }

    //----handling click event----------//
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Holds one listener only; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }
}
