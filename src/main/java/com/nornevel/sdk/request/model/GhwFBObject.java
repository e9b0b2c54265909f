/*
 * A Parcelable bean of a Facebook object: five strings, a scraped flag and a free-form data map.
 * The write and read sides must keep the same field order. The flag travels as one byte and the
 * map as a generic parcel map, so its values must be types a Parcel can write. The map is kept as
 * given and is neither copied nor checked by the setter or getter.
 */
package com.nornevel.sdk.request.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A Facebook Open Graph object of the app, such as a gift, with its custom data.
 */
public class GhwFBObject implements Parcelable {

    private String id;
    private String title;
    private boolean isScraped;
    private String createdTime;
    private String imageUrl;
    private String description;
    private Map<String, Object> data;

    public GhwFBObject() {
    }

    /**
     * readHashMap returns a raw HashMap, hence the unchecked assignment; map values are rebuilt
     * with this class's loader.
     */
    @SuppressWarnings("unchecked")
    private GhwFBObject(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        this.isScraped = in.readByte() != 0;
        this.createdTime = in.readString();
        this.imageUrl = in.readString();
        this.description = in.readString();
        // A null map written by writeToParcel reads back as null; any other map comes back as a
        // HashMap, whatever map type was set.
        this.data = in.readHashMap(GhwFBObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        // The boolean is written as one byte because it must match the readByte call in the
        // constructor.
        dest.writeByte((byte) (this.isScraped ? 1 : 0));
        dest.writeString(this.createdTime);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
        // A HashMap copy is written instead of the map itself; null stays null, which the reader
        // turns back into null.
        dest.writeMap(this.data == null ? null : new HashMap<String, Object>(this.data));
    }

    public static final Creator<GhwFBObject> CREATOR = new Creator<GhwFBObject>() {
        @Override
        public GhwFBObject createFromParcel(Parcel source) {
            return new GhwFBObject(source);
        }

        @Override
        public GhwFBObject[] newArray(int size) {
            return new GhwFBObject[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isScraped() {
        return isScraped;
    }

    /**
     * The setter is named setIsScraped, while the getter is isScraped.
     */
    public void setIsScraped(boolean isScraped) {
        this.isScraped = isScraped;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Leaves out the scraped flag, created time, image URL and description.
        return "GhwFBObject{id='" + id + "', title='" + title + "', data=" + data + "}";
    }
}
