/*
 * Shows one app row: an icon, a title, a note and an action button labelled play when the app is
 * installed and install otherwise. The views are inflated and found once in initView, and then
 * setData refills them for each position. setData also starts a spinning progress image that only
 * the icon load's success callback hides. Clicks on the action button go to the listener from
 * setOnViewClickListener, along with the position last passed to setData.
 */
package com.nornevel.sdk.extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevel.sdk.extend.adapter.AppsAdapter;
import com.nornevel.sdk.extend.bean.App;
import com.nornevel.sdk.extend.widget.round.RoundImageView;
import com.squareup.picasso.Callback;

/**
 * 应用每个item View
 */
public class AppsItemView extends ALinearLayout implements View.OnClickListener {

    private Button mBtnOpt;
    private RoundImageView mIvIcon;
    private ImageView mIvProgress;
    private TextView mTvTitle;
    private TextView mTvMemo;
    private int mIconSize = 0;

    /**
     * Stays -1 until setData runs, so a click before binding reports position -1.
     */
    private int mPosition = -1;

    private AppsAdapter.OnViewClickListener mOnViewClickListener;

    public AppsItemView(Context context) {
        super(context);
        initView(context);
    }

    public AppsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AppsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        if (null != mOnViewClickListener) {
            // Only the action button is registered with this listener, and its id is matched by
            // resource name before the click is forwarded.
            if (v.getId() == getIdentifier("btn_ghw_sdk_apps_item_opt", "id")) {
                // 点击功能按钮
                mOnViewClickListener.onOptClicked(v, mPosition);
            }
        }
    }

    public void setOnViewClickListener(AppsAdapter.OnViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
    }

    public void setData(App app, int position) {
        this.mPosition = position;

        // Clearing the old icon and restarting the spinner first keeps a reused row from showing
        // the previous app's image while the new one loads.
        mIvIcon.setImageDrawable(null);
        startProgress();

        // With a null app, the texts and button label keep whatever they held before.
        if (null != app) {
            loadImageCenterCrop(app.getApp_icon(), mIvIcon, mIconSize, mIconSize, new Callback() {
                @Override
                public void onSuccess() {
                    stopProgress();
                }

                // A failed load leaves the spinner running and the icon empty.
                @Override
                public void onError() {
                }
            });

            mTvTitle.setText(app.getApp_name());
            mTvMemo.setText(app.getRemark());
            if (app.isInstalled()) {
                // setText with an int treats it as a string resource id, found here by name.
                mBtnOpt.setText(getIdentifier("play", "string"));
            } else {
                mBtnOpt.setText(getIdentifier("install", "string"));
            }
        }
    }

    private void initView(Context context) {
        inflate(context, getIdentifier("ghw_sdk_item_apps", "layout"), this);
        mIvIcon = (RoundImageView) findViewById(getIdentifier("iv_ghw_sdk_item_apps_icon", "id"));
        mIvProgress = (ImageView) findViewById(getIdentifier("iv_ghw_sdk_item_apps_progress", "id"));
        mTvTitle = (TextView) findViewById(getIdentifier("tv_ghw_sdk_apps_item_title", "id"));
        mTvMemo = (TextView) findViewById(getIdentifier("tv_ghw_sdk_apps_item_memo", "id"));

        mBtnOpt = (Button) findViewById(getIdentifier("btn_ghw_sdk_apps_item_opt", "id"));
        mBtnOpt.setOnClickListener(this);

        // Before the first layout pass, getWidth usually returns 0, so the 100 pixel fallback is
        // normally the size passed to the image loader.
        mIconSize = mIvIcon.getWidth();
        if (mIconSize <= 0) {
            mIconSize = 100;
        }
    }

    /**
     * 开始加载动画
     */
    private void startProgress() {
        mIvProgress.setVisibility(VISIBLE);
        // 设置动画
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1200);
        mIvProgress.startAnimation(animation);
    }

    /**
     * 停止加载动画
     */
    private void stopProgress() {
        mIvProgress.setVisibility(GONE);
        mIvProgress.clearAnimation();
    }
}
