// Stand-in for the Facebook Android SDK 4.x (not served here): share.model.ShareContent and its
// Builder, with the fields every content has.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public abstract class ShareContent {

    private final Uri contentUrl;
    private final List<String> peopleIds;
    private final String placeId;
    private final String ref;

    protected ShareContent(Builder<?, ?> builder) {
        this.contentUrl = builder.contentUrl;
        this.peopleIds = builder.peopleIds;
        this.placeId = builder.placeId;
        this.ref = builder.ref;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public List<String> getPeopleIds() {
        return peopleIds;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getRef() {
        return ref;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {
        private Uri contentUrl;
        private List<String> peopleIds;
        private String placeId;
        private String ref;

        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return (E) this;
        }

        /**
         * The list is kept as given, so callers of getPeopleIds can modify it; the SDK wraps it as
         * an unmodifiable list.
         */
        public E setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return (E) this;
        }

        public E setPlaceId(String placeId) {
            this.placeId = placeId;
            return (E) this;
        }

        public E setRef(String ref) {
            this.ref = ref;
            return (E) this;
        }

        public abstract P build();
    }
}
