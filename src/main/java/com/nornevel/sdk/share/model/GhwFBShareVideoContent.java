/*
 * Immutable model of a video share: a description, title, optional preview photo and a video, on
 * top of the fields GhwFBShareContent keeps. Instances come either from the Builder or from a
 * Parcel through CREATOR. The Builder runs each photo and video through that type's own Builder
 * before storing it. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, after the superclass part, or later fields would be read from the wrong bytes.
 */
package com.nornevel.sdk.share.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.share.model.ShareVideoContent;

public class GhwFBShareVideoContent extends GhwFBShareContent<GhwFBShareVideoContent, GhwFBShareContent.Builder> {
    /**
     * Rebuilds instances from a Parcel through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<GhwFBShareVideoContent> CREATOR = new Parcelable.Creator<GhwFBShareVideoContent>() {
        public GhwFBShareVideoContent createFromParcel(Parcel in) {
            return new GhwFBShareVideoContent(in);
        }

        public GhwFBShareVideoContent[] newArray(int size) {
            return new GhwFBShareVideoContent[size];
        }
    };
    private final String contentDescription;
    private final String contentTitle;
    private final GhwFBShareVideo video;
    private final GhwFBSharePhoto previewPhoto;

    private GhwFBShareVideoContent(Builder builder) {
        super(builder);
        this.contentDescription = builder.contentDescription;
        this.contentTitle = builder.contentTitle;
        this.previewPhoto = builder.previewPhoto;
        this.video = builder.video;
    }

    GhwFBShareVideoContent(Parcel in) {
        super(in);
        // Read order mirrors writeToParcel: superclass fields, description, title, preview photo,
        // then video.
        this.contentDescription = in.readString();
        this.contentTitle = in.readString();
        GhwFBSharePhoto.Builder previewPhotoBuilder = (new GhwFBSharePhoto.Builder()).readFrom(in);
        // A preview photo with neither an image URI nor a bitmap counts as absent and is restored
        // as null, so getPreviewPhoto stays null after a round trip.
        if (previewPhotoBuilder.getImageUri() == null && previewPhotoBuilder.getBitmap() == null) {
            this.previewPhoto = null;
        } else {
            this.previewPhoto = previewPhotoBuilder.build();
        }

        GhwFBShareVideo.Builder videoBuilder = (new GhwFBShareVideo.Builder()).readFrom(in);
        this.video = videoBuilder.build();
    }

    @Nullable
    public String getContentDescription() {
        return this.contentDescription;
    }

    @Nullable
    public String getContentTitle() {
        return this.contentTitle;
    }

    @Nullable
    public GhwFBSharePhoto getPreviewPhoto() {
        return this.previewPhoto;
    }

    @Nullable
    public GhwFBShareVideo getVideo() {
        return this.video;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.contentDescription);
        out.writeString(this.contentTitle);
        // Flag 0 is passed for both nested parcelables; the Parcel constructor reads them back
        // through their Builders' readFrom(Parcel).
        out.writeParcelable(this.previewPhoto, 0);
        out.writeParcelable(this.video, 0);
    }

    public static final class Builder extends GhwFBShareContent.Builder<GhwFBShareVideoContent, Builder> {
        private String contentDescription;
        private String contentTitle;
        private GhwFBSharePhoto previewPhoto;
        private GhwFBShareVideo video;

        public Builder() {
        }

        public Builder setContentDescription(@Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setPreviewPhoto(@Nullable GhwFBSharePhoto previewPhoto) {
            // Null clears the preview photo; otherwise the stored photo is the one built after
            // copying the argument into a new GhwFBSharePhoto.Builder.
            this.previewPhoto = previewPhoto == null ? null : (new GhwFBSharePhoto.Builder()).readFrom(previewPhoto).build();
            return this;
        }

        public Builder setVideo(@Nullable GhwFBShareVideo video) {
            // Unlike setPreviewPhoto, a null video is ignored and leaves any video set earlier in
            // place.
            if(video != null) {
                this.video = (new GhwFBShareVideo.Builder()).readFrom(video).build();
            }
            return this;
        }

        public GhwFBShareVideoContent build() {
            return new GhwFBShareVideoContent(this);
        }

        /**
         * A null model returns this builder unchanged; otherwise superclass fields are copied
         * first, then every field of this class through its setter.
         */
        public Builder readFrom(GhwFBShareVideoContent model) {
            return model == null ? this : super.readFrom(model).setContentDescription(model.getContentDescription()).setContentTitle(model.getContentTitle()).setPreviewPhoto(model.getPreviewPhoto()).setVideo(model.getVideo());
        }

        public Builder readFrom(Parcel parcel) {
            // Reads one nested parcelable with ShareVideoContent's class loader and casts it to
            // this class before copying it in.
            return this.readFrom((GhwFBShareVideoContent)parcel.readParcelable(ShareVideoContent.class.getClassLoader()));
        }
    }
}
