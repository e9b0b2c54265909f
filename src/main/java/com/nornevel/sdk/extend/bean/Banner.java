/*
 * Holds an App plus two banner image strings, a vertical one and a horizontal one, and carries
 * them across Parcel boundaries and into copies. The Parcel constructor and writeToParcel each
 * hand App's fields to the superclass first and then handle the two banner fields, so both sides
 * must keep the same order.
 */
package com.nornevel.sdk.extend.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告位
 */
public class Banner extends App {
    // Banner长图
    private String banner_vertical;
    // Banner宽图
    private String banner_horizon;

    public Banner() {
    }

    /**
     * Reads App's fields through super, then the vertical and horizontal strings in exactly the
     * order writeToParcel writes them; swapping either side would mix the two values up.
     */
    public Banner(Parcel in) {
        super(in);
        banner_vertical = in.readString();
        banner_horizon = in.readString();
    }

    public static Creator<App> CREATOR = new Creator<App>() {
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(banner_vertical);
        parcel.writeString(banner_horizon);
    }

    public String getBanner_vertical() {
        return banner_vertical;
    }

    public void setBanner_vertical(String banner_vertical) {
        this.banner_vertical = banner_vertical;
    }

    public String getBanner_horizon() {
        return banner_horizon;
    }

    public void setBanner_horizon(String banner_horizon) {
        this.banner_horizon = banner_horizon;
    }

    @Override
    public Banner clone() {
        // Builds a fresh Banner through setters instead of Object.clone, so any field later added
        // to App or Banner must also be copied here by hand.
        Banner banner = new Banner();
        banner.setApp_name(getApp_name());
        banner.setApp_icon(getApp_icon());
        banner.setDownload_link(getDownload_link());
        banner.setRemark(getRemark());
        banner.setSchema(getSchema());
        banner.setPackage_name(getPackage_name());
        banner.setUts(getUts());
        banner.setInstalled(isInstalled());
        banner.setBanner_horizon(getBanner_horizon());
        banner.setBanner_vertical(getBanner_vertical());
        return banner;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "banner_vertical='" + banner_vertical + '\'' +
                ", banner_horizon='" + banner_horizon + '\'' +
                "} " + super.toString();
    }
}
