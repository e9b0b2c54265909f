/*
 * Immutable model of a photo share: a list of photos on top of the GhwFBShareContent fields, built
 * through Builder or restored from a Parcel. The Builder collects photos in a mutable list, and
 * build copies it into an unmodifiable list. Later changes to the builder therefore never reach
 * content already built.
 */
package com.nornevel.sdk.share.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GhwFbSharePhotoContent extends GhwFBShareContent<GhwFbSharePhotoContent, GhwFBShareContent.Builder> {
    public static final Parcelable.Creator<GhwFbSharePhotoContent> CREATOR = new Parcelable.Creator<GhwFbSharePhotoContent>() {
        public GhwFbSharePhotoContent createFromParcel(Parcel in) {
            return new GhwFbSharePhotoContent(in);
        }

        public GhwFbSharePhotoContent[] newArray(int size) {
            return new GhwFbSharePhotoContent[size];
        }
    };
    private final List<GhwFBSharePhoto> photos;

    private GhwFbSharePhotoContent(GhwFbSharePhotoContent.Builder builder) {
        super(builder);
        this.photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    GhwFbSharePhotoContent(Parcel in) {
        super(in);
        // Photos come back through readListFrom, the counterpart of writeListTo in writeToParcel;
        // both run after the superclass part.
        this.photos = Collections.unmodifiableList(GhwFBSharePhoto.Builder.readListFrom(in));
    }

    @Nullable
    public List<GhwFBSharePhoto> getPhotos() {
        return this.photos;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        GhwFBSharePhoto.Builder.writeListTo(out, this.photos);
    }

    public static class Builder extends GhwFBShareContent.Builder<GhwFbSharePhotoContent, GhwFbSharePhotoContent.Builder> {
        private final List<GhwFBSharePhoto> photos = new ArrayList<>();

        public Builder() {
        }

        /**
         * Null photos are skipped, so the list never holds null; each kept photo is first run
         * through a fresh GhwFBSharePhoto.Builder.
         */
        public GhwFbSharePhotoContent.Builder addPhoto(@Nullable GhwFBSharePhoto photo) {
            if (photo != null) {
                this.photos.add((new GhwFBSharePhoto.Builder()).readFrom(photo).build());
            }

            return this;
        }

        public GhwFbSharePhotoContent.Builder addPhotos(@Nullable List<GhwFBSharePhoto> photos) {
            if (photos != null) {
                for (GhwFBSharePhoto photo : photos) {
                    this.addPhoto(photo);
                }
            }

            return this;
        }

        public GhwFbSharePhotoContent build() {
            return new GhwFbSharePhotoContent(this);
        }

        /**
         * addPhotos appends, so photos already in this builder stay ahead of the model's ones;
         * call setPhotos to replace instead.
         */
        public GhwFbSharePhotoContent.Builder readFrom(GhwFbSharePhotoContent model) {
            return model == null ? this : super.readFrom(model).addPhotos(model.getPhotos());
        }

        public GhwFbSharePhotoContent.Builder readFrom(Parcel parcel) {
            // Casts the nested parcelable, loaded with SharePhotoContent's class loader, to this
            // class.
            return this.readFrom((GhwFbSharePhotoContent) parcel.readParcelable(SharePhotoContent.class.getClassLoader()));
        }

        /**
         * Clears then adds, so a null list leaves the builder with no photos.
         */
        public GhwFbSharePhotoContent.Builder setPhotos(@Nullable List<GhwFBSharePhoto> photos) {
            this.photos.clear();
            this.addPhotos(photos);
            return this;
        }
    }
}
