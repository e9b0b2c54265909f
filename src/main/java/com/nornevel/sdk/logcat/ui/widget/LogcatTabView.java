/*
 * A plain text view styled as one tab's title: white centered text on a dark gray background, with
 * the same padding on all four sides.
 */
package com.nornevel.sdk.logcat.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The indicator of one tab of the Logcat screen: its title.
 */
public class LogcatTabView extends TextView {

    public LogcatTabView(Context context) {
        super(context);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px; the cast truncates, so
        // density 1.33 gives 15 rather than 16.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
