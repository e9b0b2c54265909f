/*
 * Plain data holder for one app request, carrying an id, a message, a creation time, an action
 * type, sender and recipient users, an object, an application and a free-form data string. It
 * implements Parcelable so it can be passed inside an Android Parcel. writeToParcel and the
 * private Parcel constructor handle the fields in the same fixed order, and CREATOR connects the
 * two when the system rebuilds an instance.
 */
package com.nornevel.sdk.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GhwAppRequestData implements Parcelable {

    private String id;
    private String message;
    private String createdTime;
    private String actionType;
    private GhwFBUser from;
    private GhwFBUser to;
    private GhwFBObject object;
    private GhwFBApplication application;
    private String data;

    public GhwAppRequestData() {

    }

    // for Parcelable
    private GhwAppRequestData(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Moving one line on
        // either side shifts every value that follows into the wrong field.
        this.id = in.readString();
        this.message = in.readString();
        this.createdTime = in.readString();
        this.actionType = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can instantiate it.
        // A null that writeParcelable wrote reads back as null, so any of these fields can stay
        // unset.
        this.from = in.readParcelable(GhwFBUser.class.getClassLoader());
        this.to = in.readParcelable(GhwFBUser.class.getClassLoader());
        this.object = in.readParcelable(GhwFBObject.class
                .getClassLoader());
        this.application = in.readParcelable(GhwFBApplication.class
                .getClassLoader());
        this.data = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.message);
        dest.writeString(this.createdTime);
        dest.writeString(this.actionType);
        // The incoming flags are passed on to the nested objects so they write themselves under
        // the same conditions.
        dest.writeParcelable(this.from, flags);
        dest.writeParcelable(this.to, flags);
        dest.writeParcelable(this.object, flags);
        dest.writeParcelable(this.application, flags);
        dest.writeString(this.data);
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor and to allocate typed
     * arrays of them.
     */
    public static final Creator<GhwAppRequestData> CREATOR = new Creator<GhwAppRequestData>() {
        public GhwAppRequestData createFromParcel(Parcel source) {
            return new GhwAppRequestData(source);
        }

        public GhwAppRequestData[] newArray(int size) {
            return new GhwAppRequestData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public GhwFBUser getFrom() {
        return from;
    }

    public void setFrom(GhwFBUser from) {
        this.from = from;
    }

    public GhwFBUser getTo() {
        return to;
    }

    public void setTo(GhwFBUser to) {
        this.to = to;
    }

    public GhwFBObject getObject() {
        return object;
    }

    public void setObject(GhwFBObject object) {
        this.object = object;
    }

    public GhwFBApplication getApplication() {
        return application;
    }

    public void setApplication(GhwFBApplication application) {
        this.application = application;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes and nested objects through their own toString,
        // so a null field prints as null.
        return "GhwAppRequestData{" +
                "id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", actionType='" + actionType + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", object=" + object +
                ", application=" + application +
                ", data='" + data + '\'' +
                '}';
    }
}
