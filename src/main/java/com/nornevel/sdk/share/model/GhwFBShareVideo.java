/*
 * Wraps one local video Uri for sharing, set through the nested Builder and copied into an
 * immutable instance by build. The Uri is the only value written to and read from a Parcel, and
 * CREATOR rebuilds the video from what writeToParcel wrote.
 */
package com.nornevel.sdk.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class GhwFBShareVideo implements GhwShareContent {
    private final Uri localUri;

    private GhwFBShareVideo(Builder builder) {
        this.localUri = builder.localUri;
    }

    GhwFBShareVideo(Parcel in) {
        this.localUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Nullable
    public Uri getLocalUri() {
        return this.localUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.localUri, 0);
    }

    public final static class Builder implements GhwShareContentBuilder<GhwFBShareVideo, GhwFBShareVideo.Builder> {
        private Uri localUri;

        public Builder() {
        }

        public Builder setLocalUri(@Nullable Uri localUri) {
            this.localUri = localUri;
            return this;
        }

        @Override
        public GhwFBShareVideo build() {
            return new GhwFBShareVideo(this);
        }

        @Override
        public GhwFBShareVideo.Builder readFrom(GhwFBShareVideo model) {
            // A null model leaves the builder unchanged; otherwise the model's Uri, possibly null,
            // replaces the current one.
            return model == null ? this : this.setLocalUri(model.getLocalUri());
        }

        @Override
        public GhwFBShareVideo.Builder readFrom(Parcel parcel) {
            // Expects a video written with writeParcelable; a null read falls back to the null
            // case of readFrom(model).
            return this.readFrom((GhwFBShareVideo) parcel.readParcelable(GhwFBShareVideo.class.getClassLoader()));
        }
    }

    public static final Parcelable.Creator<GhwFBShareVideo> CREATOR = new Parcelable.Creator<GhwFBShareVideo>() {
        @Override
        public GhwFBShareVideo createFromParcel(Parcel in) {
            return new GhwFBShareVideo(in);
        }

        @Override
        public GhwFBShareVideo[] newArray(int size) {
            return new GhwFBShareVideo[size];
        }
    };
}
