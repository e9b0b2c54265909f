/*
 * Shows a full-screen dialog holding one text view and a close button. Its theme, layout and both
 * view ids are looked up by name in the running app's package at runtime, not taken from compiled
 * resource constants. Every constructor ends in init, which sets the layout, stretches the window
 * and wires the views, so setMessage works as soon as construction returns.
 */
package com.nornevel.sdk.logcat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DetailDialog extends Dialog {

    private TextView mTvMessage;

    public DetailDialog(Context context) {
        // If no style of that name exists, getIdentifier yields 0, and Dialog then falls back to
        // the theme's default dialog style.
        this(context, context.getResources().getIdentifier("DetailDialogTheme", "style", context.getPackageName()));
    }

    public DetailDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Goes through the one-argument constructor, so the looked-up theme applies before
     * cancelability and the listener are set.
     */
    protected DetailDialog(Context context, boolean cancelalbe, DialogInterface.OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelalbe);
        setOnCancelListener(cancelListener);
    }

    public void setMessage(CharSequence message) {
        mTvMessage.setText(message);
    }

    private void init(Context context) {
        int viewId = context.getResources()
                .getIdentifier("ghw_sdk_layout_detail_dialog", "layout", context.getPackageName());
        // The content must be set before initView, because its findViewById calls search this
        // layout.
        setContentView(viewId);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initView(context);
    }

    private void initView(Context context) {
        int id = context.getResources().getIdentifier("tv_ghw_sdk_detail_text", "id", context.getPackageName());
        mTvMessage = (TextView) findViewById(id);
        id = context.getResources().getIdentifier("btn_ghw_sdk_detail_close", "id", context.getPackageName());
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so a cancel listener set through the
                // protected constructor hears the close.
                cancel();
            }
        });
    }
}
