/*
 * Carries basic platform configuration on top of the shared result fields: several string keys and
 * channel ids, plus two boolean switches, one of which enables hot patching. Every field is a
 * plain property with no checks. Strings default to null and both switches default to false until
 * set.
 */
package com.nornevel.sdk.model;

/**
 * 平台基本配置信息返回结果
 */
public class GhwParameterResult extends GhwResult {

    private String fbSecretKey;
    private String afadChannelId;
    private String rycadChannelId;

    private String afadAppKey;

    private boolean enableExtend;

    /**
     * 是否打开HotPatch功能
     */
    private boolean enableHotPatch;

    //=================================Get Set================================
    public String getFbSecretKey() {
        return fbSecretKey;
    }

    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public String getAfadChannelId() {
        return afadChannelId;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public String getRycadChannelId() {
        return rycadChannelId;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    public String getAfadAppKey() {
        return afadAppKey;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    public boolean isEnableExtend() {
        return enableExtend;
    }

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    /**
     * Only stores the flag; nothing in this class reads it to start or stop patching.
     */
    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, then a space and the parent's own toString.
        return "GhwParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                "} " + super.toString();
    }
}
