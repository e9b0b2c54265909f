/*
 * Shows the guard layout as a full-screen dialog that ignores the back key but cancels itself when
 * a touch is released, so any OnCancelListener passed to the constructor runs at that moment.
 */
package com.nornevel.sdk.extend.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * 保护层
 */
public class GuardDialog extends Dialog {

    public GuardDialog(Context context) {
        // The theme is looked up by name in the host application's package.
        this(context, getIdentifier(context, "GuardDialogTheme", "style"));
    }

    public GuardDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
        this(context);
        setOnCancelListener(cancelListener);
    }

    public GuardDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        int layoutId = context.getResources().getIdentifier(
                "ghw_sdk_layout_guard", "layout", context.getPackageName());
        // Resources.getIdentifier returns 0 for an unknown name, so a missing layout fails here at
        // construction instead of inside setContentView.
        if (layoutId == 0) {
            throw new IllegalArgumentException("layout file named \"ghw_sdk_layout_guard\" not found");
        }
        setContentView(layoutId);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        setCancelable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP; cancel() still fires the cancel listener even though
        // setCancelable(false) blocks back-key cancels.
        if (1 == event.getAction()) {
            cancel();
        }
        return super.onTouchEvent(event);
    }

    private static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
