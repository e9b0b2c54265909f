// Stand-in for the Facebook Android SDK 4.x (not served here): share.model.ShareVideo.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Not Parcelable, unlike the SDK's ShareVideo.
 */
public final class ShareVideo {

    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        this.localUrl = builder.localUrl;
    }

    public Uri getLocalUrl() {
        return localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
