/*
 * Serves either the regular log list or the event list held by the Logcat singleton, chosen once
 * by the type given to the constructor. It stores no rows itself: count and items are read from
 * Logcat on each call. The owner must therefore call notifyDataSetChanged whenever Logcat's
 * contents change, as LogFragment does from its observer.
 */
package com.nornevel.sdk.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornevel.sdk.logcat.Logcat;
import com.nornevel.sdk.logcat.ui.fragment.LogFragment;

/**
 * <p>
 *     Log 信息列表适配器类
 * </p>
 *
 * @see com.nornevel.sdk.logcat.ui.fragment.LogFragment
 */
public class LogAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Expected to be LogFragment.TYPE_LOG or TYPE_EVENT; any other value makes getCount return 0
     * and getItem return null.
     */
    private int mType = 1;  // 记录信息列表类型（即是 Log 还是 Event）

    public LogAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    @Override
    public int getCount() {
        int result = 0;
        switch (mType) {
            case LogFragment.TYPE_LOG:
                result = Logcat.getInstance().getLogSize();
                break;
            case LogFragment.TYPE_EVENT:
                result = Logcat.getInstance().getEventSize();
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public CharSequence getItem(int position) {
        CharSequence result = null;
        switch (mType) {
            case LogFragment.TYPE_LOG:
                result = Logcat.getInstance().getLog(position);
                break;
            case LogFragment.TYPE_EVENT:
                result = Logcat.getInstance().getEvent(position);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if(convertView == null) {
            tv = new TextView(mContext);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(5, 5, 5, 5);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            convertView = tv;
        }else {
            tv = (TextView) convertView;
        }

        // The text is fetched from Logcat on every bind, so a row shows whatever entry sits at
        // that position at the moment it is drawn.
        tv.setText(getItem(position));
        return convertView;
    }
}
