/*
 * Static entry points that forward to the PclAPI singleton. initPclTrackingSDK sends ghw_launch
 * once per install, using a flag saved in preferences. It also sends ghw_startup on every call.
 */
package com.nornevel.sdk.tracking.pclapi;

import android.content.Context;

import com.nornevel.sdk.GhwSharedPrefHelper;

import java.util.Map;

/**
 * PCL Tracking SDK类
 */
public class PclTrackingSDK {
    /**
     * 初始化PCL Tracking SDK并统计启动事件
     */
    public static void initPclTrackingSDK(Context context) {
        // Read before initialize(), so a repeat call while PclAPI is still initialized skips the
        // first-install check entirely.
        boolean isPclInited = PclAPI.getInstance().isInitialized();

        //本地维护的信息初始化
        PclAPI.getInstance().initialize(context);
        if(!isPclInited) {
            //isPclInited标记为true表示应用已经新打开，是在后台唤起了Activity
            GhwSharedPrefHelper config =
                    GhwSharedPrefHelper.newInstance(context, PCLConfig.PCL_SHARED_PREF_CONFIG);
            if(!config.getBoolean(PCLConfig.SP_KEY_INSTALLED, false)) {
                //第一次启动应用
                trackingEvent(context, "ghw_launch", 0.0f, null);
                // Saved only after trackingEvent returns, so later runs find true and never send
                // ghw_launch again.
                config.saveBoolean(PCLConfig.SP_KEY_INSTALLED, true);
            }
        }
        // Sent on every call. On a first install it follows ghw_launch, which gives two events for
        // that call.
        trackingEvent(context,"ghw_startup", 0.0f, null);
    }

    /**
     * 启动心跳包
     */
    public static void startHeartBeat(Context context) {
        PclAPI.getInstance().startHeartBeat();
    }
    /**
     * 停止心跳包
     */
    public static void stopHeartBeat(Context context) {
        PclAPI.getInstance().stopHeartBeat();
    }

    /**
     * 统计事件
     * @param context 上下文环境
     * @param eventName 事件名称
     * @param eventValue 事件值
     * @param extendsMap 扩展信息
     */
    public static void trackingEvent(Context context,
                                    String eventName, float eventValue, Map<String, Object> extendsMap) {
        PclAPI.getInstance().trackingEvent(context, eventName, eventValue, extendsMap);
    }
}
