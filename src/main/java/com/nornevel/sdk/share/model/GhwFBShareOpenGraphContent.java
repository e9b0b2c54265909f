/*
 * Immutable Open Graph share model that adds a Facebook ShareOpenGraphAction and the name of the
 * preview property to the GhwFBShareContent part. Its Builder sets both, and build() passes the
 * builder to the private constructor, which runs the superclass first. writeToParcel writes the
 * superclass part, then the action as a nested Parcelable, then the property name. The Parcel
 * constructor, reached through CREATOR, reads them back in that order. Builder.readFrom fills a
 * builder from an existing instance.
 */
package com.nornevel.sdk.share.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.share.model.ShareOpenGraphAction;

/**
 * An Open Graph story to share: its Facebook action and the property shown as its preview.
 */
public final class GhwFBShareOpenGraphContent
        extends GhwFBShareContent<GhwFBShareOpenGraphContent, GhwFBShareOpenGraphContent.Builder> {

    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private GhwFBShareOpenGraphContent(Builder builder) {
        super(builder);
        this.action = builder.action;
        this.previewPropertyName = builder.previewPropertyName;
    }

    GhwFBShareOpenGraphContent(Parcel in) {
        super(in);
        // The action is read with its own class's loader, from the slot right after the superclass
        // part, matching writeToParcel.
        this.action = in.readParcelable(ShareOpenGraphAction.class.getClassLoader());
        this.previewPropertyName = in.readString();
    }

    @Nullable
    public ShareOpenGraphAction getFBAction() {
        return action;
    }

    @Nullable
    public String getPreviewPropertyName() {
        return previewPropertyName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.action, 0);
        out.writeString(this.previewPropertyName);
    }

    public static final Parcelable.Creator<GhwFBShareOpenGraphContent> CREATOR =
            new Parcelable.Creator<GhwFBShareOpenGraphContent>() {
                public GhwFBShareOpenGraphContent createFromParcel(Parcel in) {
                    return new GhwFBShareOpenGraphContent(in);
                }

                public GhwFBShareOpenGraphContent[] newArray(int size) {
                    return new GhwFBShareOpenGraphContent[size];
                }
            };

    public static final class Builder extends GhwFBShareContent.Builder<GhwFBShareOpenGraphContent, Builder> {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(@Nullable ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(@Nullable String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        @Override
        public GhwFBShareOpenGraphContent build() {
            return new GhwFBShareOpenGraphContent(this);
        }

        @Override
        public Builder readFrom(GhwFBShareOpenGraphContent model) {
            // Null gives back the builder unchanged; otherwise the superclass values are copied,
            // then the action and the preview property name.
            return model == null ? this : super.readFrom(model).setAction(model.getFBAction())
                    .setPreviewPropertyName(model.getPreviewPropertyName());
        }

        @Override
        public Builder readFrom(Parcel parcel) {
            // Expects the parcel to hold a whole instance written with writeParcelable; reading
            // null there leaves the builder as it was, through the null check of the other
            // readFrom.
            return this.readFrom((GhwFBShareOpenGraphContent) parcel.readParcelable(
                    GhwFBShareOpenGraphContent.class.getClassLoader()));
        }
    }
}
