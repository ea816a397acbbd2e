/*
 * Shows locally picked images in a RecyclerView, and the user can reorder them by dragging and
 * remove them one at a time. A long press on an image asks the supplied OnStartDragListener to
 * start a drag. onItemMove, from ItemTouchHelperAdapter, then moves the entry within imageList and
 * tells RecyclerView. Deleting goes through deletePhoto, which removes the entry from the same
 * list object the caller passed in, so the caller's list shows both the new order and any
 * removals. A tap anywhere on a row goes to an optional MyClickListener.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mivetec.blog.R;
import com.mivetec.blog.interfaces.ItemTouchHelperAdapter;
import com.mivetec.blog.interfaces.OnStartDragListener;
import com.mivetec.blog.model.ImageUploadModel;
import com.mivetec.blog.util.Utils;

import java.util.Collections;
import java.util.List;

public class ImagesUploadAdapter extends RecyclerView.Adapter<ImagesUploadAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final Context context;
    private List<ImageUploadModel> imageList;
    private final OnStartDragListener mDragStartListener;
    MyClickListener myClickListener;
    private RequestOptions ro;

    public ImagesUploadAdapter(Context context, List<ImageUploadModel> imageList, OnStartDragListener dragListener) {
        this.context = context;
        this.imageList = imageList;
        this.mDragStartListener = dragListener;

        // Crops each thumbnail to fill 300 by 300 pixels and shows the placeholder drawable both
        // while loading and after a failed load.
        ro = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(300, 300)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .centerCrop();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout params on item_images' root element are not
        // applied and RecyclerView supplies default ones when it adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_images, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final ImageUploadModel imageModel = imageList.get(position);

        if (Utils.isValidContextForGlide(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ro.disallowHardwareConfig();

            Glide.with(context)
                    .applyDefaultRequestOptions(ro)
                    .load("file://" + imageModel.getPath())
                    .into(viewHolder.ivImage);
        }

        viewHolder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Dragging starts from a long press on the image, and returning false leaves the
                // event unconsumed.
                mDragStartListener.onStartDrag(viewHolder);
                return false;
            }
        });

        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // a row already on its way out has no position left to remove
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    deletePhoto(viewHolder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        this.myClickListener = clickListener;
    }

    /**
     * Non-static so the row click can reach the adapter's myClickListener, with the whole item
     * view as the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView ivImage;
        public final TextView tvDelete;

        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            tvDelete = view.findViewById(R.id.tvDelete);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (myClickListener != null)
                myClickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the upper bound is checked. When either index is at or past the end, the list and
        // the view are left unchanged and the method still returns true.
        if ((fromPosition < imageList.size() && toPosition < imageList.size())) {
            // Adjacent swaps shift the moved item one step at a time. Moving index 1 to 3 in [A,
            // B, C, D] gives [A, C, B, D] and then [A, C, D, B], so every item between the two
            // positions moves back by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(imageList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(imageList, i, i - 1);
                }
            }
            // One notifyItemMoved covers the whole move, because that matches the net effect of
            // the chain of swaps.
            notifyItemMoved(fromPosition, toPosition);

        }
        return true;
    }

    private void deletePhoto(int position) {
        // After the removal, notifyItemRangeChanged rebinds every row from the gap to the end.
        // With 5 images and position 1 deleted, 4 remain and rows 1 to 3 are rebound.
        imageList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

}
