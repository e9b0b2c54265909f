/*
 * A Parcelable bean of five strings. writeToParcel writes id, name, category, namespace and link
 * in that order. The private Parcel constructor reads them back in the same order, and CREATOR
 * calls that constructor when the system rebuilds an instance. Any field added must be written and
 * read at the same position on both sides.
 */
package com.nornevel.sdk.request.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Facebook application an app request was sent from.
 */
public class GhwFBApplication implements Parcelable {

    private String id;
    private String name;
    private String category;
    private String namespace;
    private String link;

    public GhwFBApplication() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving or adding a field on only one side
     * shifts every later value into the wrong field.
     */
    private GhwFBApplication(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.category = in.readString();
        this.namespace = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.category);
        dest.writeString(this.namespace);
        dest.writeString(this.link);
    }

    /**
     * The system finds this field by name when unparceling; newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Creator<GhwFBApplication> CREATOR = new Creator<GhwFBApplication>() {
        @Override
        public GhwFBApplication createFromParcel(Parcel source) {
            return new GhwFBApplication(source);
        }

        @Override
        public GhwFBApplication[] newArray(int size) {
            return new GhwFBApplication[size];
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        // Leaves out category and link.
        return "GhwFBApplication{id='" + id + "', name='" + name + "', namespace='" + namespace + "'}";
    }
}
