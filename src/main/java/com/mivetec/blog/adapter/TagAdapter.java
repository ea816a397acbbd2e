/*
 * Shows tags as rounded pills in a RecyclerView and styles each one at bind time. When isPost is
 * false, which is the two-argument constructor's default, the pill shows the tag's selected state.
 * A selected tag gets an accent fill with white text, and an unselected one gets a white fill with
 * primary text. When isPost is true, every pill gets the same white fill with an accent outline.
 * Taps on the tag text go to an optional MyClickListener with the position read at click time, and
 * the adapter itself never changes a tag's selected state.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.R;
import com.mivetec.blog.model.TagModel;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private final Context context;
    private List<TagModel> tagList;
    MyClickListener myClickListener;
    /**
     * Chooses between the selectable style and the fixed post style, and is set only through the
     * three-argument constructor.
     */
    boolean isPost = false;

    public TagAdapter(Context context, List<TagModel> tagList) {
        this.context = context;
        this.tagList = tagList;
    }

    public TagAdapter(Context context, List<TagModel> tagList, boolean isPost) {
        this.context = context;
        this.tagList = tagList;
        this.isPost = isPost;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the item's own root layout params are dropped and RecyclerView
        // supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final TagModel tagModel = tagList.get(position);
        viewHolder.tvTag.setText(tagModel.getTag());

        // Each branch builds a fresh GradientDrawable and sets both the background and the text
        // colour, so a recycled row never keeps the previous tag's look.
        if (!isPost) {
            if (tagModel.isSelected()) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(ContextCompat.getColor(context, R.color.colorAccent));
                // GradientDrawable takes the stroke width of 3 and the corner radius of 30 as raw
                // pixels, so the outline and rounding look smaller on denser screens.
                drawable.setStroke(3, ContextCompat.getColor(context, R.color.secondaryText));
                drawable.setCornerRadius(30);
                viewHolder.rltag.setBackground(drawable);
                viewHolder.tvTag.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(ContextCompat.getColor(context, R.color.white));
                drawable.setStroke(3, ContextCompat.getColor(context, R.color.secondaryText));
                drawable.setCornerRadius(30);
                viewHolder.rltag.setBackground(drawable);
                viewHolder.tvTag.setTextColor(ContextCompat.getColor(context, R.color.primaryText));
            }
        } else {
            // Post tags ignore isSelected, so every tag here looks the same.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(ContextCompat.getColor(context, R.color.white));
            drawable.setStroke(3, ContextCompat.getColor(context, R.color.colorAccent));
            drawable.setCornerRadius(30);
            viewHolder.rltag.setBackground(drawable);
            viewHolder.tvTag.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        viewHolder.tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RecyclerView.NO_POSITION reaches the listener if the row is tapped while it is
                // being removed.
                if (myClickListener != null)
                    myClickListener.onItemClick(viewHolder.getAdapterPosition(), view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        this.myClickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvTag;
        final RelativeLayout rltag;

        public ViewHolder(View view) {
            super(view);
            tvTag = view.findViewById(R.id.tvTag);
            rltag = view.findViewById(R.id.rltag);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
