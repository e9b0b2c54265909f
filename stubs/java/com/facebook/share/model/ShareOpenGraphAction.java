// Stand-in for the Facebook Android SDK 4.x (not served here): share.model.ShareOpenGraphAction.
package com.facebook.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ShareOpenGraphAction implements Parcelable {

    private final Bundle bundle;

    private ShareOpenGraphAction(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getActionType() {
        return bundle.getString("og:type");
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

    public static final Creator<ShareOpenGraphAction> CREATOR = new Creator<ShareOpenGraphAction>() {
        public ShareOpenGraphAction createFromParcel(Parcel in) {
            return new ShareOpenGraphAction(in.readBundle(ShareOpenGraphAction.class.getClassLoader()));
        }

        public ShareOpenGraphAction[] newArray(int size) {
            return new ShareOpenGraphAction[size];
        }
    };

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder setActionType(String actionType) {
            bundle.putString("og:type", actionType);
            return this;
        }

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        /**
         * Hands over the builder's own bundle, so puts made after build change the built action;
         * the SDK copies the bundle at build.
         */
        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(bundle);
        }
    }
}
