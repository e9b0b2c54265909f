/*
 * Backs a list view of crash record files, showing each file's name in a plain black TextView row.
 * Files enter through addCrashFile or addCrashFiles, which drop null, missing and directory
 * entries. They leave only through clear. Every access to the shared file list locks that list,
 * and each change calls notifyDataSetChanged so the list view reads the count and rows again.
 */
package com.nornevel.sdk.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 *     异常记录列表适配器类
 * </p>
 *
 * @see com.nornevel.sdk.logcat.ui.fragment.CrashFragment
 */
public class CrashAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Insertion order is the display order; duplicates are not filtered, so adding the same file
     * twice shows two rows.
     */
    private final List<File> mCrashFiles = new ArrayList<File>();

    public CrashAdapter(Context context) {
        // Keeps the application context rather than the passed-in one, so the adapter holds no
        // reference to the caller's activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        synchronized (mCrashFiles) {
            return mCrashFiles.size();
        }
    }

    @Override
    public File getItem(int position) {
        synchronized (mCrashFiles) {
            return mCrashFiles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (mCrashFiles) {
            // Ids are just row positions, not values tied to a particular file.
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        // Only a fresh row gets styled; a recycled convertView is cast straight to TextView, so
        // this relies on every row having been created here.
        if(convertView == null) {
            tv = new TextView(mContext);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setPadding(8, 12, 8, 12);
            convertView = tv;
        }else {
            tv = (TextView) convertView;
        }

        tv.setText(getItem(position).getName());
        return convertView;
    }

    /**
     * 添加异常文件到列表
     *
     * @param file 异常文件
     */
    public void addCrashFile(File file) {
        synchronized (mCrashFiles) {
            // The checks run only at add time; a file deleted later keeps its row, and its name is
            // still shown.
            if(file != null && file.exists() && !file.isDirectory()) {
                mCrashFiles.add(file);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 添加异常文件列表到列表
     *
     * @param files 异常文件列表
     */
    public void addCrashFiles(Collection<File> files) {
        synchronized (mCrashFiles) {
            if(files != null && !files.isEmpty()) {
                for (File file : files) {
                    if(file != null && file.exists() && !file.isDirectory()) {
                        mCrashFiles.add(file);
                    }
                }
                // A null or empty collection returns without notifying; a non-empty one notifies
                // once even if every entry was rejected above.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 清空异常列表内容
     */
    public void clear() {
        synchronized (mCrashFiles) {
            mCrashFiles.clear();
            notifyDataSetChanged();
        }
    }
}
