package com.nornevel.sdk.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes the data for a Facebook Open Graph object to be shared. It inherits from
 * {@link GhwFBShareOpenGraphValueContainer} to add retrieval and/or storage of
 * params for the object, which are also represented by values keyed by param names.
 */
public final class GhwFBShareOpenGraphObject extends
        GhwFBShareOpenGraphValueContainer<GhwFBShareOpenGraphObject, GhwFBShareOpenGraphObject.Builder> {

    /**
     * Private so that instances come only from Builder, which always sets the create flag first.
     */
    private GhwFBShareOpenGraphObject(Builder builder) {
        super(builder);
    }
    /**
     * Package-private so CREATOR can rebuild an instance; all fields are read by the superclass.
     */
    GhwFBShareOpenGraphObject(Parcel in) {
        super(in);
    }

    /**
     * Provides a mechanism to build {@link GhwFBShareOpenGraphObject} instances a piece at a time.
     */
    public static final class Builder extends
            GhwFBShareOpenGraphValueContainer.Builder<GhwFBShareOpenGraphObject, Builder> {

        /**
         * Constructs a new Builder.
         */
        public Builder() {
            // every object built here is flagged for creation when shared
            putBoolean("fbsdk:create_object", true);
        }

        @Override
        public GhwFBShareOpenGraphObject build() {
            return new GhwFBShareOpenGraphObject(this);
        }

        @Override
        public Builder readFrom(Parcel parcel) {
            // Expects an object written with writeParcelable. A null read is passed to
            // readFrom(model), which ignores it and leaves the builder unchanged.
            return this.readFrom((GhwFBShareOpenGraphObject) parcel.readParcelable(GhwFBShareOpenGraphObject.class.getClassLoader()));
        }
    }

    public static final Parcelable.Creator<GhwFBShareOpenGraphObject> CREATOR = new Parcelable.Creator<GhwFBShareOpenGraphObject>() {
        @Override
        public GhwFBShareOpenGraphObject createFromParcel(Parcel in) {
            return new GhwFBShareOpenGraphObject(in);
        }

        @Override
        public GhwFBShareOpenGraphObject[] newArray(int size) {
            return new GhwFBShareOpenGraphObject[size];
        }
    };
}
