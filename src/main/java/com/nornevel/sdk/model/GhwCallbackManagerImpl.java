/*
 * Routes an activity result to a handler chosen by request code. A handler registered on this
 * instance is used first; otherwise the lookup falls back to a process-wide static table. The
 * static table is synchronized and keeps the first handler registered for each code. The instance
 * table is not synchronized, and a later registration replaces an earlier one. Request codes come
 * from RequestCodeOffset, which adds a fixed offset to a base read from GhwSdkCore.
 */
package com.nornevel.sdk.model;

import android.content.Intent;

import com.nornevel.sdk.GhwSdkCore;
import com.nornevel.sdk.share.internal.Validate;

import java.util.HashMap;
import java.util.Map;

public final class GhwCallbackManagerImpl implements GhwCallbackManager {
    private static Map<Integer, Callback> mStaticCallbacks = new HashMap<>();

    public static synchronized void registerStaticCallback(
            int requestCode,
            Callback callback) {
        Validate.notNull(callback, "callback");
        // A second registration for the same code is ignored, and this class never removes
        // entries, so the first handler stays.
        if (!mStaticCallbacks.containsKey(requestCode)) {
            mStaticCallbacks.put(requestCode, callback);
        }
    }

    private static synchronized Callback getStaticCallback(
            Integer requestCode) {
        return mStaticCallbacks.get(requestCode);
    }

    private static boolean runStaticCallback(
            int requestCode,
            int resultCode,
            Intent data) {
        Callback callback = getStaticCallback(requestCode);

        // An unregistered code yields false.
        return (callback != null) ? callback.onActivityResult(resultCode, data) : false;
    }

    private Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        com.facebook.internal.Validate.notNull(callback, "callback");
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);

        return (callback != null) ? callback.onActivityResult(resultCode, data) :
                runStaticCallback(requestCode, resultCode, data);
    }

    /**
     * com.nornevel.sdk.model - sdkcore
     * <p>
     * 回调实现接口
     */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        FacebookLogin(0), // SDK内置Facebook登录返回
        FacebookShare(1), // SDK内置Facebook分享返回
        PickImage(2),//选择图片
        PickVideo(3),//选择视频
        GoogleLogin(4),
        GoogleLoginPickAccount(5),
        GoogleLoginError(6),
        GoogleIabBilling(7),//google内购;
        ;


        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * For example, with a base of 1000, PickImage maps to 1002 and GoogleIabBilling maps to
         * 1007.
         */
        public int toRequestCode() {
            return GhwSdkCore.getCallbackRequestCodeOffset() + offset;
        }
    }
}
