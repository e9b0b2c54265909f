/*
 * Immutable link-share model that adds a title, a description and an image URI to what
 * GhwFBShareContent holds. The Builder collects the values, and build() hands the builder to the
 * private constructor, which lets the superclass take its part first and then copies the three
 * fields. writeToParcel writes the superclass part and then title, description and image in that
 * order. The package-private Parcel constructor, reached through CREATOR, reads them back in the
 * same order. Builder.readFrom copies an existing instance into a builder so that a changed copy
 * can be built.
 */
package com.nornevel.sdk.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * A link to share, with its title, description and image.
 */
public final class GhwFBShareLinkContent extends GhwFBShareContent<GhwFBShareLinkContent, GhwFBShareLinkContent.Builder> {

    /**
     * Any of the three may be null, because the setters accept null and build() checks nothing.
     */
    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUri;

    private GhwFBShareLinkContent(Builder builder) {
        super(builder);
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.imageUri = builder.imageUri;
    }

    /**
     * Must read in exactly the order writeToParcel writes, after the superclass has read its own
     * part; a change on one side needs the same change on the other.
     */
    GhwFBShareLinkContent(Parcel in) {
        super(in);
        this.contentTitle = in.readString();
        this.contentDescription = in.readString();
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Nullable
    public String getContentTitle() {
        return contentTitle;
    }

    @Nullable
    public String getContentDescription() {
        return contentDescription;
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.contentTitle);
        out.writeString(this.contentDescription);
        out.writeParcelable(this.imageUri, 0);
    }

    public static final Parcelable.Creator<GhwFBShareLinkContent> CREATOR = new Parcelable.Creator<GhwFBShareLinkContent>() {
        public GhwFBShareLinkContent createFromParcel(Parcel in) {
            return new GhwFBShareLinkContent(in);
        }

        public GhwFBShareLinkContent[] newArray(int size) {
            return new GhwFBShareLinkContent[size];
        }
    };

    public static final class Builder extends GhwFBShareContent.Builder<GhwFBShareLinkContent, Builder> {
        private String contentTitle;
        private String contentDescription;
        private Uri imageUri;

        public Builder setContentTitle(@Nullable String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(@Nullable String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        @Override
        public GhwFBShareLinkContent build() {
            return new GhwFBShareLinkContent(this);
        }

        @Override
        public Builder readFrom(GhwFBShareLinkContent model) {
            // A null model leaves the builder untouched; otherwise the superclass values are
            // copied first, then the three link fields.
            return model == null ? this : super.readFrom(model).setContentTitle(model.getContentTitle())
                    .setContentDescription(model.getContentDescription()).setImageUri(model.getImageUri());
        }

        @Override
        public Builder readFrom(Parcel parcel) {
            // Expects the parcel to hold a whole instance written with writeParcelable; if null is
            // read there, the other readFrom returns the builder as it was.
            return this.readFrom((GhwFBShareLinkContent) parcel.readParcelable(GhwFBShareLinkContent.class.getClassLoader()));
        }
    }
}
