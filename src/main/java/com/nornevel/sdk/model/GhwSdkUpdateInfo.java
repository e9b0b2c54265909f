/*
 * Adds the fields of one patch to the inherited code and message: whether there is an update,
 * patch id and version, MD5, module id, whether it is forced, and the download URL. Every field is
 * set on its own, and none is checked against another. A result whose hasUpdate is false can
 * therefore still carry values in the other fields, so readers should test hasUpdate first.
 */
package com.nornevel.sdk.model;

/**
 * What the server answers to a patch update check.
 */
public class GhwSdkUpdateInfo extends GhwResult {

    private boolean hasUpdate;
    private int patchId;
    private int patchVersion;
    private String md5;
    private String moduleId;
    private boolean forceUpdate;
    private String downloadUrl;

    /**
     * The getter is named hasUpdate rather than isHasUpdate, unlike isForceUpdate below.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public int getPatchId() {
        return patchId;
    }

    public void setPatchId(int patchId) {
        this.patchId = patchId;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        // The inherited code and message are read through their getters because the parent's
        // fields are private; every field of this class follows.
        return "GhwSdkUpdateInfo{code=" + getCode() + ", message='" + getMessage() + "', hasUpdate=" + hasUpdate
                + ", patchId=" + patchId + ", patchVersion=" + patchVersion + ", md5='" + md5 + "', moduleId='"
                + moduleId + "', forceUpdate=" + forceUpdate + ", downloadUrl='" + downloadUrl + "'}";
    }
}
