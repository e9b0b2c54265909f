package com.nornevel.sdk.model;

import android.content.Intent;

/**
 * Hands activity results on to the callbacks registered for their request codes.
 */
public interface GhwCallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static GhwCallbackManager create() {
            return new GhwCallbackManagerImpl();
        }
    }
}
