package com.nornevel.sdk.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nornevel.sdk.GhwCampaignHelper;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.extend.adapter.AppsAdapter;
import com.nornevel.sdk.extend.bean.App;
import com.nornevel.sdk.extend.observer.AppsObserver;
import com.nornevel.sdk.extend.widget.GuardDialog;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.util.BeanRefUtils;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The entry flow icon: while extend is enabled, a floating icon on the game's activity. Tapping it
 * shows the app wall, the apps of /v1/app_wall.do; each row plays an installed app or opens the
 * download link of one that is not, reporting that install to the app-wall tracking.
 */
public class GhwSdkExtend {

    private static final String TAG = "GhwSdkExtend";
    private static GhwSdkExtend mInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private ImageView mFlowIcon;
    private AppsAdapter mAdapter;

    private final AppsObserver mAppsObserver = new AppsObserver() {
        @Override
        public void onPackageChanged(boolean add, String packageName) {
            if (mAdapter == null) {
                return;
            }
            if (add) {
                mAdapter.onPackageAdded(packageName);
            } else {
                mAdapter.onPackageRemoved(packageName);
            }
        }
    };

    private GhwSdkExtend() {
    }

    public static synchronized GhwSdkExtend getInstance() {
        if (mInstance == null) {
            mInstance = new GhwSdkExtend();
        }
        return mInstance;
    }

    /**
     * Shows the icon on the activity, and the guard dialog the first time it is ever shown.
     */
    public static void showEntryFlowIcon(Activity activity) {
        getInstance().show(activity);
    }

    public static void hideEntryFlowIcon() {
        getInstance().hide();
    }

    /**
     * Hides or shows again an icon that is shown; shows none that was not.
     */
    public void setFlowVisible(boolean visible) {
        if (mFlowIcon != null) {
            mFlowIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void show(Activity activity) {
        if (!GhwSdkProperties.getInstance().isExtendEnabled()) {
            LogUtil.d(TAG, "Extend disabled, no entry icon");
            return;
        }
        if (mFlowIcon != null && mActivity == activity) {
            return;
        }
        hide();
        mActivity = activity;
        AppManager.getInstance().initialize(activity);
        AppManager.getInstance().registerObserver(mAppsObserver);

        mFlowIcon = new ImageView(activity);
        mFlowIcon.setImageResource(activity.getResources().getIdentifier("ghw_sdk_flow_icon", "drawable",
                activity.getPackageName()));
        mFlowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAppWall();
            }
        });
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mFlowIcon, params);

        GhwSharedPrefHelper sp = GhwSharedPrefHelper.newInstance(activity, GhwConfig.SHARE_PRE_CONFIG);
        if (sp.getBoolean(GhwConfig.SP_KEY_SHOW_GUARD, true)) {
            sp.saveBoolean(GhwConfig.SP_KEY_SHOW_GUARD, false);
            new GuardDialog(activity).show();
        }
    }

    private void hide() {
        if (mFlowIcon == null) {
            return;
        }
        if (mFlowIcon.getParent() != null) {
            ((ViewGroup) mFlowIcon.getParent()).removeView(mFlowIcon);
        }
        AppManager.getInstance().unregisterObserver(mAppsObserver);
        mFlowIcon = null;
        mActivity = null;
    }

    /** Fetches the app wall in the background and shows it on the main thread. */
    private void loadAppWall() {
        final Activity activity = mActivity;
        GhwSdkProperties.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                final List<App> apps = requestApps();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == mActivity && !activity.isFinishing()) {
                            showAppWall(activity, apps);
                        }
                    }
                });
            }
        });
    }

    private List<App> requestApps() {
        GhwSdkProperties properties = GhwSdkProperties.getInstance();
        List<App> apps = new ArrayList<App>();
        try {
            String clientId = properties.getClientId();
            SortedMap<String, Object> params = new TreeMap<String, Object>();
            params.put("sdkId", properties.getSdkId());
            params.put("sdkVer", properties.getSdkVer());
            params.put("os", properties.getOS());
            params.put("appId", properties.getSdkAppId());
            params.put("clientId", clientId);
            params.put("osign", GhwUtil.getMD5Hex(properties.getSdkId() + properties.getSdkVer() + properties.getOS()
                    + properties.getSdkAppId() + properties.getSdkAppKey() + clientId));
            HttpResult<String> result = HttpRequest.httpPostRequest(
                    properties.getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_APP_WALL, params);
            JSONObject json = new JSONObject(result.getResponseData());
            if (GhwConfig.HTTP_OK != result.getResponseCode() || GhwConfig.HTTP_OK != json.optInt("code")) {
                LogUtil.e(TAG, "App wall request failed: " + result.getResponseData());
                return apps;
            }
            JSONArray array = json.optJSONArray("apps");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, Object> values = new HashMap<String, Object>();
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, item.get(key));
                }
                App app = new App();
                BeanRefUtils.setFieldValues(app, values);
                app.setInstalled(AppManager.getInstance().isPackageInstalled(app.getPackage_name()));
                apps.add(app);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "App wall request failed: " + LogUtil.getStackTrace(e));
        }
        return apps;
    }

    private void showAppWall(final Activity activity, List<App> apps) {
        mAdapter = new AppsAdapter(activity);
        mAdapter.addAll(apps, false);
        mAdapter.setOnViewClickListener(new AppsAdapter.OnViewClickListener() {
            @Override
            public void onOptClicked(View view, int pos) {
                App app = mAdapter.getItem(pos);
                if (app.isInstalled()) {
                    Intent launch = activity.getPackageManager().getLaunchIntentForPackage(app.getPackage_name());
                    if (launch != null) {
                        activity.startActivity(launch);
                    }
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getDownload_link())));
                    GhwCampaignHelper.getInstance().appWallTracking(activity, app.getPackage_name(), app.getApp_name());
                }
            }
        });
        ListView listView = new ListView(activity);
        listView.setAdapter(mAdapter);
        new AlertDialog.Builder(activity).setView(listView).show();
    }
}
