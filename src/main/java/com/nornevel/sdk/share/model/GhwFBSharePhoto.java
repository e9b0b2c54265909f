/*
 * Carries one photo to share as an immutable bitmap, image Uri, user-generated flag and caption,
 * set through the nested Builder and copied into the instance by build. It is Parcelable, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The Builder
 * adds helpers that read a single photo, or write and read whole lists through CREATOR. The Open
 * Graph container converts these photos to and from Facebook's SharePhoto.
 */
package com.nornevel.sdk.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GhwFBSharePhoto implements GhwShareContent {
    /**
     * Fields are final and copied from the builder, so later setter calls on that builder do not
     * reach a built photo.
     */
    private final Bitmap bitmap;
    private final Uri imageUri;
    private final boolean userGenerated;
    private final String caption;

    private GhwFBSharePhoto(GhwFBSharePhoto.Builder builder) {
        this.bitmap = builder.bitmap;
        this.imageUri = builder.imageUri;
        this.userGenerated = builder.userGenerated;
        this.caption = builder.caption;
    }

    GhwFBSharePhoto(Parcel in) {
        // Fields are read in the order writeToParcel writes them: bitmap, Uri, flag byte, caption.
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false.
        this.userGenerated = in.readByte() != 0;
        this.caption = in.readString();
    }

    @Nullable
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Nullable
    public Uri getImageUri() {
        return this.imageUri;
    }

    public boolean getUserGenerated() {
        return this.userGenerated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCaption() {
        return this.caption;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.bitmap, 0);
        out.writeParcelable(this.imageUri, 0);
        out.writeByte(this.userGenerated ? (byte) 1 : 0);
        out.writeString(this.caption);
    }

    public static final class Builder implements GhwShareContentBuilder<GhwFBSharePhoto, GhwFBSharePhoto.Builder> {
        private Bitmap bitmap;
        private Uri imageUri;
        /**
         * Stays false unless setUserGenerated is called.
         */
        private boolean userGenerated;
        private String caption;

        public Builder() {
        }

        public GhwFBSharePhoto.Builder setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public GhwFBSharePhoto.Builder setImageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public GhwFBSharePhoto.Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public GhwFBSharePhoto.Builder setCaption(@Nullable String caption) {
            this.caption = caption;
            return this;
        }

        Uri getImageUri() {
            return this.imageUri;
        }

        Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public GhwFBSharePhoto build() {
            return new GhwFBSharePhoto(this);
        }

        @Override
        public GhwFBSharePhoto.Builder readFrom(GhwFBSharePhoto model) {
            // A null model returns the builder unchanged; otherwise all four fields are
            // overwritten, including with nulls taken from the model.
            return model == null ? this : this.setBitmap(model.getBitmap()).setImageUri(model.getImageUri())
                    .setUserGenerated(model.getUserGenerated()).setCaption(model.getCaption());
        }

        @Override
        public GhwFBSharePhoto.Builder readFrom(Parcel parcel) {
            // Expects a photo written with writeParcelable; a null read falls through to the null
            // case above.
            return this.readFrom((GhwFBSharePhoto) parcel.readParcelable(GhwFBSharePhoto.class.getClassLoader()));
        }

        public static void writeListTo(Parcel out, List<GhwFBSharePhoto> photos) {
            // Copies the photos into an ArrayList before writeTypedList; readListFrom reads the
            // result back through CREATOR, so the two are used as a pair.
            ArrayList<GhwFBSharePhoto> fbSharePhotos = new ArrayList<>();
            for (GhwFBSharePhoto photo : photos) {
                fbSharePhotos.add(photo);
            }
            out.writeTypedList(fbSharePhotos);
        }

        public static List<GhwFBSharePhoto> readListFrom(Parcel in) {
            List<GhwFBSharePhoto> fbSharePhotos = new ArrayList<>();
            in.readTypedList(fbSharePhotos, GhwFBSharePhoto.CREATOR);
            return fbSharePhotos;
        }
    }

    public static final Parcelable.Creator<GhwFBSharePhoto> CREATOR = new Parcelable.Creator() {
        @Override
        public GhwFBSharePhoto createFromParcel(Parcel in) {
            return new GhwFBSharePhoto(in);
        }

        @Override
        public GhwFBSharePhoto[] newArray(int size) {
            return new GhwFBSharePhoto[size];
        }
    };
}
