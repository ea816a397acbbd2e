/*
 * Supplies ViewPager pages, one per blog model, each showing that blog's cover image.
 * instantiateItem inflates a page, starts a Glide load into it, adds it to the container and
 * returns the page view itself as its key. isViewFromObject matches pages by that identity, and
 * destroyItem removes the same view.
 */
package com.mivetec.blog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.mivetec.blog.R;
import com.mivetec.blog.model.AdminBlogModel;
import com.mivetec.blog.util.Utils;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    // ----initializing variables-----//
    private Context mContext;
    private ArrayList<AdminBlogModel> blogList;
    private RequestOptions ro;

    public ViewPagerAdapter(Context c, ArrayList<AdminBlogModel> blogList) {
        this.mContext = c;
        this.blogList = blogList;
        // Covers are decoded at most 500 by 500 pixels and scaled to fit inside the view; these
        // options serve as defaults for every page's request.
        ro = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(Bitmap.CompressFormat.JPEG)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.HIGH)
                .override(500, 500)
                .dontAnimate()
                .fitCenter();
    }

    @Override
    public int getCount() {
        return blogList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its root view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {

        // -----setting up layout--------//
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the page is added to the container explicitly below, after
        // its image request is set up.
        View itemView = mLayoutInflater.inflate(R.layout.item_pager, container, false);

        AdminBlogModel model = blogList.get(pos);

        AppCompatImageView ivView = itemView.findViewById(R.id.img_pager_item);

        if (Utils.isValidContextForGlide(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ro.disallowHardwareConfig();
            }
            // The cross-fade set on this request blends the cover in as it arrives.
            Glide.with(mContext)
                    .applyDefaultRequestOptions(ro)
                    .load(model.getCover_image())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivView);

        }


        // Adding the view here is what puts the page on screen; the pager later hands the returned
        // view back to destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        container.removeView((View) object);
    }
}
