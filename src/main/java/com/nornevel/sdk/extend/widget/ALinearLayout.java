package com.nornevel.sdk.extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A LinearLayout that looks up the host's resources by name and loads images with Picasso.
 */
public class ALinearLayout extends LinearLayout {

    public ALinearLayout(Context context) {
        super(context);
    }

    public ALinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ALinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ALinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected int getIdentifier(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    /** Loads url into view, scaled to width x height and cropped to fill it. */
    protected void loadImageCenterCrop(String url, ImageView view, int width, int height, Callback callback) {
        Picasso.with(getContext()).load(url).resize(width, height).centerCrop().into(view, callback);
    }
}
