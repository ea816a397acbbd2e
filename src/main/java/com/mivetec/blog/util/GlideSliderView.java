/*
 * Builds one slide for the image slider: getView inflates the slider library's text-slide layout,
 * fills in the description, points taps at the slide's click listener and hands the image URL to
 * Glide. Each call to getView makes a new view.
 */
package com.mivetec.blog.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A slide with a description, like the slider's TextSliderView, whose image is loaded with Glide
 * instead of the slider's own loader. A tap is reported to the OnSliderClickListener.
 */
public class GlideSliderView extends BaseSliderView {

    public GlideSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(com.daimajia.slider.library.R.layout.render_type_text, null);
        ImageView target = v.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
        TextView description = v.findViewById(com.daimajia.slider.library.R.id.description);
        description.setText(getDescription());
        // Nothing here hides the loading bar once Glide finishes, so it is hidden from the start.
        v.findViewById(com.daimajia.slider.library.R.id.loading_bar).setVisibility(View.GONE);
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after getView still gets the tap.
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(GlideSliderView.this);
                }
            }
        });
        // For a finishing or destroyed activity the load is skipped and the image view stays
        // empty, but the view is still returned.
        if (Utils.isValidContextForGlide(getContext())) {
            Glide.with(getContext()).load(getUrl()).into(target);
        }
        return v;
    }
}
