/*
 * A Parcelable bean of three strings. writeToParcel writes id, name and picture in that order, and
 * the private Parcel constructor reads them back in the same order. CREATOR calls that constructor
 * when the system rebuilds an instance. picture is held as a plain string and is not parsed.
 */
package com.nornevel.sdk.request.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook user as the Graph API gives it: id, name and picture URL.
 */
public class GhwFBUser implements Parcelable {

    private String id;
    private String name;
    private String picture;

    public GhwFBUser() {
    }

    /**
     * Private, so a parcel is read only through CREATOR; the read order must match writeToParcel.
     */
    private GhwFBUser(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.picture = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.picture);
    }

    /**
     * newArray returns an array filled with nulls; createFromParcel builds each element.
     */
    public static final Creator<GhwFBUser> CREATOR = new Creator<GhwFBUser>() {
        @Override
        public GhwFBUser createFromParcel(Parcel source) {
            return new GhwFBUser(source);
        }

        @Override
        public GhwFBUser[] newArray(int size) {
            return new GhwFBUser[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        return "GhwFBUser{id='" + id + "', name='" + name + "', picture='" + picture + "'}";
    }
}
