/*
 * Keeps the four optional fields shared by the Facebook share models, filled either from a Builder
 * or from a Parcel. Subclasses pass their builder or parcel to the protected constructors. The
 * Parcel constructor reads the fields in the order writeToParcel writes them. The builder setters
 * return E, the concrete builder type, so a chain of calls keeps the subclass's own setters
 * available. readFrom copies a model's base fields back into a builder.
 */
package com.nornevel.sdk.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the Facebook share models: the content link, the people tagged, the place and the ref.
 */
public abstract class GhwFBShareContent<P extends GhwFBShareContent, E extends GhwFBShareContent.Builder>
        implements GhwShareContent {

    private final Uri contentUri;
    private final List<String> peopleIds;
    private final String placeId;
    private final String ref;

    protected GhwFBShareContent(Builder builder) {
        this.contentUri = builder.contentUri;
        // Wraps the builder's own copy in a read-only view. The builder only ever replaces that
        // list and never changes it, so the content's list stays fixed.
        this.peopleIds = builder.peopleIds == null ? null : Collections.unmodifiableList(builder.peopleIds);
        this.placeId = builder.placeId;
        this.ref = builder.ref;
    }

    protected GhwFBShareContent(Parcel in) {
        this.contentUri = in.readParcelable(Uri.class.getClassLoader());
        List<String> ids = new ArrayList<>();
        in.readStringList(ids);
        // writeStringList writes a null list and an empty list so that both arrive here as an
        // empty list, and both are restored as null.
        this.peopleIds = ids.isEmpty() ? null : Collections.unmodifiableList(ids);
        this.placeId = in.readString();
        this.ref = in.readString();
    }

    @Nullable
    public Uri getContentUri() {
        return contentUri;
    }

    @Nullable
    public List<String> getPeopleIds() {
        return peopleIds;
    }

    @Nullable
    public String getPlaceId() {
        return placeId;
    }

    @Nullable
    public String getRef() {
        return ref;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor: URI, people ids, place id, then ref.
        out.writeParcelable(this.contentUri, 0);
        out.writeStringList(this.peopleIds);
        out.writeString(this.placeId);
        out.writeString(this.ref);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<P extends GhwFBShareContent, E extends Builder>
            implements GhwShareContentBuilder<P, E> {
        private Uri contentUri;
        private List<String> peopleIds;
        private String placeId;
        private String ref;

        public E setContentUri(@Nullable Uri contentUri) {
            this.contentUri = contentUri;
            // The unchecked cast holds only when a subclass declares E as its own builder type;
            // each setter relies on it.
            return (E) this;
        }

        public E setPeopleIds(@Nullable List<String> peopleIds) {
            // Copies the caller's list, so later changes to it reach neither the builder nor any
            // content built from it.
            this.peopleIds = peopleIds == null ? null : new ArrayList<>(peopleIds);
            return (E) this;
        }

        public E setPlaceId(@Nullable String placeId) {
            this.placeId = placeId;
            return (E) this;
        }

        public E setRef(@Nullable String ref) {
            this.ref = ref;
            return (E) this;
        }

        /** Copies the base fields of model; a null model leaves the builder as it is. */
        @Override
        public E readFrom(P model) {
            // The chain runs through the setters, so peopleIds is copied again from the model's
            // read-only list into a new ArrayList.
            return model == null ? (E) this : (E) this.setContentUri(model.getContentUri())
                    .setPeopleIds(model.getPeopleIds()).setPlaceId(model.getPlaceId()).setRef(model.getRef());
        }
    }
}
