package com.nornevel.sdk.extend.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the app wall, as /v1/app_wall.do lists it, and whether it is installed here.
 */
public class App implements Parcelable, Cloneable {

    private String app_name;
    private String app_icon;
    private String download_link;
    private String remark;
    private String schema;
    private String package_name;
    private long uts;
    private boolean installed;

    public App() {
    }

    public App(Parcel in) {
        app_name = in.readString();
        app_icon = in.readString();
        download_link = in.readString();
        remark = in.readString();
        schema = in.readString();
        package_name = in.readString();
        uts = in.readLong();
        installed = in.readByte() != 0;
    }

    public static Creator<App> CREATOR = new Creator<App>() {
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        public App[] newArray(int size) {
            return new App[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(app_name);
        parcel.writeString(app_icon);
        parcel.writeString(download_link);
        parcel.writeString(remark);
        parcel.writeString(schema);
        parcel.writeString(package_name);
        parcel.writeLong(uts);
        parcel.writeByte((byte) (installed ? 1 : 0));
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public long getUts() {
        return uts;
    }

    public void setUts(long uts) {
        this.uts = uts;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public App clone() {
        App app = new App();
        app.setApp_name(app_name);
        app.setApp_icon(app_icon);
        app.setDownload_link(download_link);
        app.setRemark(remark);
        app.setSchema(schema);
        app.setPackage_name(package_name);
        app.setUts(uts);
        app.setInstalled(installed);
        return app;
    }

    @Override
    public String toString() {
        return "App{app_name='" + app_name + "', package_name='" + package_name + "', installed=" + installed + "}";
    }
}
