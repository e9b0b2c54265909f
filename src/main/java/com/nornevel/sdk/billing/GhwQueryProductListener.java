/*
 * Query callback whose result is a list of GhwProductInfo. It has two progress stages and an empty
 * onCanceled default for subclasses.
 */
package com.nornevel.sdk.billing;

import java.util.List;

public abstract class GhwQueryProductListener implements GhwProductListener<List<GhwProductInfo>> {

    public static final int PROGRESS_QUERY_IDS = 1;
    public static final int PROGRESS_QUERY_DETAILS = 2;

    @Override
    public void onCanceled() {
        // default implementation does nothing
    }
}
