/*
 * Constants shared by the PCL tracking code: SharedPreferences file names and keys, a maximum
 * repeat count, and intervals and timeouts in milliseconds. The private constructor stops anyone
 * from creating an instance.
 */
package com.nornevel.sdk.tracking.pclapi;

/**
 * PCL的配置信息
 */
public class PCLConfig {

    private PCLConfig(){};

    /**
     * SharedPreferences的名字
     */
    public static final String PCL_SHARED_PREF_CONFIG = "pcl_tracking_config";
    /**
     * Second preferences file; PclTrackingSDK reads only the config file above and its installed
     * key.
     */
    public static final String PCL_SHARED_PREF_DATA = "pcl_tracking_data";
    /**
     * SharedPreferences中存取值的key
     */
    public static final String SP_KEY_INSTALLED = "installed";
    public static final String SP_KEY_CHANNEL_REQUEST_CODE = "pcl_channel_request_code";
    public static final String SP_KEY_CHANNEL_REQUEST_DATA = "pcl_channel_request_data";
    /**
     * 最大重复次数
     */
    public static final int PCL_MAX_REPEAT_TIMES = 15;

    /**
     * 心跳包发送间隔,单位毫秒
     */
    public static final int PCL_POST_HEARTBEAT_INTERVAL = 30000;
    /**
     * 重复请求的时间间隔,单位毫秒
     */
    public static final int PCL_REPEAT_INTERVAL = 120000;
    /**
     * 请求读取超时时间,单位毫秒
     */
    public static final int PCL_POST_READ_TIMEOUT = 8000;
    /**
     * 心跳包发送超时时间,单位毫秒
     */
    public static final int PCL_POST_HEARTBEAT_TIMEOUT = 90000;
    /**
     * 停止心跳包发送延迟时间,单位毫秒
     */
    public static final int PCL_STOP_HEARTBEAT_DELAY = 3000;

}
