package com.nornevel.sdk.share;

import com.nornevel.sdk.model.GhwResult;

/**
 * The outcome of a share, with extra detail such as the post id.
 */
public class GhwShareResult extends GhwResult {

    private String extra;

    public GhwShareResult(int code, String message) {
        super(code, message);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "GhwShareResult{extra='" + extra + "'} " + super.toString();
    }
}
