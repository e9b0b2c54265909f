// Stand-in for the Facebook Android SDK 4.x (not served here): share.model.ShareOpenGraphContent.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(Builder builder) {
        super(builder);
        this.action = builder.action;
        this.previewPropertyName = builder.previewPropertyName;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public String getPreviewPropertyName() {
        return previewPropertyName;
    }

    public static final class Builder extends ShareContent.Builder<ShareOpenGraphContent, Builder> {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        @Override
        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
