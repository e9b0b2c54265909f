// Stand-in for the Facebook Android SDK 4.x (not served here): share.model.ShareOpenGraphObject,
// a bundle of typed values.
package com.facebook.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ShareOpenGraphObject implements Parcelable {

    private final Bundle bundle;

    private ShareOpenGraphObject(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return new Bundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    public static final Creator<ShareOpenGraphObject> CREATOR = new Creator<ShareOpenGraphObject>() {
        public ShareOpenGraphObject createFromParcel(Parcel in) {
            return new ShareOpenGraphObject(in.readBundle(ShareOpenGraphObject.class.getClassLoader()));
        }

        public ShareOpenGraphObject[] newArray(int size) {
            return new ShareOpenGraphObject[size];
        }
    };

    public static final class Builder {
        /**
         * Starts empty, unlike the SDK's builder, which puts fbsdk:create_object as true from the
         * start.
         */
        private final Bundle bundle = new Bundle();

        public Builder putBoolean(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public Builder putBooleanArray(String key, boolean[] value) {
            bundle.putBooleanArray(key, value);
            return this;
        }

        public Builder putDouble(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        public Builder putDoubleArray(String key, double[] value) {
            bundle.putDoubleArray(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public Builder putIntArray(String key, int[] value) {
            bundle.putIntArray(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public Builder putLongArray(String key, long[] value) {
            bundle.putLongArray(key, value);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            bundle.putParcelable(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto value) {
            bundle.putParcelable(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder putObjectArrayList(String key, ArrayList<ShareOpenGraphObject> value) {
            bundle.putParcelableArrayList(key, value);
            return this;
        }

        public Builder putPhotoArrayList(String key, ArrayList<SharePhoto> value) {
            bundle.putParcelableArrayList(key, value);
            return this;
        }

        public Builder putStringArrayList(String key, ArrayList<String> value) {
            bundle.putStringArrayList(key, value);
            return this;
        }

        /**
         * Hands over the builder's own bundle, so puts made after build change the built object;
         * the SDK copies the bundle at build.
         */
        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(bundle);
        }
    }
}
