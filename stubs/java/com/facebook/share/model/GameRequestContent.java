// Stand-in for the Facebook Android SDK 4.x (not served here): share.model.GameRequestContent.
package com.facebook.share.model;

public final class GameRequestContent {

    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    private final String title;
    private final String message;
    private final String to;
    private final String data;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.to = builder.to;
        this.data = builder.data;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTo() {
        return to;
    }

    public String getData() {
        return data;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String to;
        private String data;
        private ActionType actionType;
        private String objectId;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
