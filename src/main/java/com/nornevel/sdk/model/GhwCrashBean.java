/*
 * Collects a crash report as three key-sorted groups (device, app and SDK details) plus a
 * timestamp, the exception text and extra text. The add methods ignore keys that
 * StringUtil.isEmpty rejects. The keyed lookups return an empty string for such a key or for a
 * missing one. formatDeviceInfo renders the device group in key order, one pair per line.
 */
package com.nornevel.sdk.model;

import com.nornevel.sdk.util.StringUtil;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 收集到的崩溃信息封装
 */
public class GhwCrashBean {
    //设备信息
    private SortedMap<String, String> deviceInfo = new TreeMap<>();
    //应用信息
    private SortedMap<String, String> appInfo = new TreeMap<>();
    //SDK信息
    private SortedMap<String, String> sdkInfo = new TreeMap<>();
    //崩溃时间戳
    private long timestamp;
    //崩溃信息
    private String exception = "";
    //额外信息
    private String extInfo = "";

    public SortedMap<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(SortedMap<String, String> deviceInfo) {
        // Replaces the map itself, so later addDeviceInfo calls write into the map the caller
        // passed in.
        this.deviceInfo = deviceInfo;
    }

    public SortedMap<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(SortedMap<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public SortedMap<String, String> getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(SortedMap<String, String> sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void addDeviceInfo(String key, String value) {
        if (!StringUtil.isEmpty(key)) {
            // Values are stored as given, including null, and a repeated key overwrites the
            // earlier value.
            deviceInfo.put(key, value);
        }
    }

    //安全获取
    public String getDeviceInfo(String key) {
        // A key that is present but mapped to null returns null. Only an empty key or a missing
        // key yields the empty string.
        return StringUtil.isEmpty(key) ? "" : deviceInfo.containsKey(key) ? deviceInfo.get(key) : "";
    }

    public void addAppInfo(String key, String value) {
        if (!StringUtil.isEmpty(key)) {
            appInfo.put(key, value);
        }
    }

    //安全获取
    public String getAppInfo(String key) {
        return StringUtil.isEmpty(key) ? "" : appInfo.containsKey(key) ? appInfo.get(key) : "";
    }

    public void addSdkInfo(String key, String value) {
        if (!StringUtil.isEmpty(key)) {
            sdkInfo.put(key, value);
        }
    }

    //安全获取
    public String getSdkInfo(String key) {
        return StringUtil.isEmpty(key) ? "" : sdkInfo.containsKey(key) ? sdkInfo.get(key) : "";
    }

    //按照 key : value的格式化成字符串
    public String formatDeviceInfo() {
        // An empty map yields the empty string rather than a blank line.
        String content = "";
        if (!deviceInfo.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            Set<String> keys = deviceInfo.keySet();
            for (String key : keys) {
                // TreeMap walks keys in ascending natural order. For example, {model=X, brand=Y}
                // prints "brand : Y" then "model : X", and every line, including the last, ends
                // with a newline.
                stringBuilder.append(key).append(" : ").append(deviceInfo.get(key)).append("\n");
            }
            content = stringBuilder.toString();
        }

        return content;
    }

    @Override
    public String toString() {
        return "GhwCrashBean{" +
                "deviceInfo=" + deviceInfo +
                ", appInfo=" + appInfo +
                ", sdkInfo=" + sdkInfo +
                ", timestamp=" + timestamp +
                ", exception='" + exception + '\'' +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }
}
