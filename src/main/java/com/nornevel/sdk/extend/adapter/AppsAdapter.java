/*
 * List adapter that shows App items in recycled AppsItemView rows and keeps each item's installed
 * flag in step with package changes. Callers append with addAll or empty with clear, and can
 * choose whether each call refreshes the list. onPackageAdded and onPackageRemoved change the
 * installed flag of the matching item and then refresh. Option clicks from any row go to the one
 * listener set with setOnViewClickListener.
 */
package com.nornevel.sdk.extend.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornevel.sdk.extend.bean.App;
import com.nornevel.sdk.extend.widget.AppsItemView;
import com.nornevel.sdk.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppsAdapter extends BaseAdapter {
    private Context mContext;
    private List<App> mData = new ArrayList<App>();
    private OnViewClickListener mViewClickListener;
    
    public AppsAdapter(Context context) {
        this.mContext = context;
    }
    
    /**
     * Passing false lets a caller run clear and addAll together and refresh only once.
     */
    public void addAll(Collection<App> data, boolean isNotify) {
        // Null or empty input changes nothing and does not refresh.
        if(data == null || data.isEmpty()) {
            return;
        }
        
        mData.addAll(data);
        if(isNotify) {
            notifyDataSetChanged();
        }
    }
    
    public void clear(boolean isNotify) {
        mData.clear();
        if(isNotify) {
            notifyDataSetChanged();
        }
    }
    
    public void onPackageAdded(String packagename) {
        if(StringUtil.isEmpty(packagename)) {
            return ;
        }
        
        // The scan stops at the first matching item, and the list refreshes only when a match is
        // found.
        for(App curt : mData) {
            if(packagename.equals(curt.getPackage_name())) {
                curt.setInstalled(true);
                
                notifyDataSetChanged();
                
                break;
            }
        }
    }
    
    public void onPackageRemoved(String packagename) {
        if(StringUtil.isEmpty(packagename)) {
            return ;
        }
        
        for(App curt : mData) {
            if(packagename.equals(curt.getPackage_name())) {
                curt.setInstalled(false);
                
                notifyDataSetChanged();
                
                break;
            }
        }
    }
    
    public void setOnViewClickListener(OnViewClickListener listener) {
        this.mViewClickListener = listener;
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }
    
    @Override
    public App getItem(int pos) {
        return mData.get(pos);
    }
    
    @Override
    public long getItemId(int pos) {
        // The id is the position, so an id names a different item once the list changes.
        return pos;
    }
    
    @Override
    public View getView(final int pos, View converView, ViewGroup parent) {
        AppsItemView itemView;
        // Rows are built only when there is no view to reuse, so each row gets its click forwarder
        // only once.
        if(converView == null) {
            itemView = new AppsItemView(mContext);
            itemView.setOnViewClickListener(new OnViewClickListener() {
                
                @Override
                public void onOptClicked(View view, int index) {
                    // The listener is read at click time, so one set after the rows were built is
                    // still used.
                    if(mViewClickListener != null) {
                        mViewClickListener.onOptClicked(view, index);
                    }
                }
            });
            
            converView = itemView;
        } else {
            // The cast holds only if every view handed back for reuse was created by this adapter.
            itemView = (AppsItemView) converView;
        }
        
        // Binding runs on every call, so a reused row shows the item now at this position.
        itemView.setData(getItem(pos), pos);
        return converView;
    }
    
    protected int getIdentifier(String suffix, String type) {
        // Looks up a resource id by name in the app's own package, giving 0 when no resource
        // matches.
        return mContext.getResources().getIdentifier(suffix, type, mContext.getPackageName());
    }
    
    protected void loadImage(String url, ImageView iconView, int width, int height, int placeHolder, int error) {
        // Picasso loads the image in the background, shows placeholder until then, shows error if
        // the load fails, and scales the image to width by height.
        Picasso.with(mContext).load(Uri.parse(url))
                    .placeholder(placeHolder).error(error)
                    .resize(width, height)
                    .into(iconView);
    }

    /**
     * Gets the clicked view and the index that the row passed to its own listener.
     */
    public interface OnViewClickListener {
        public void onOptClicked(View view, int pos);
    }
}
