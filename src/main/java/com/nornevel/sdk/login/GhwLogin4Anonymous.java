/*
 * Guest login as a lazily created singleton: login reuses the cached GHW user id and token only
 * when the last cached login type was GUEST, otherwise clears them, and starts a LoginTask with
 * the GUEST type. logout clears every cached login key, and cancel stops the running task.
 */
package com.nornevel.sdk.login;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.util.LogUtil;

/**
 * 游客登录
 * <p/>
 *
 */
public class GhwLogin4Anonymous extends GhwLogin {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GhwLogin4Anonymous mInstance = null;

    private LoginTask mLoginTask;

    private GhwLogin4Anonymous() {

    }

    /**
     * 获取{@link GhwLogin4Anonymous}实例
     *
     * @return {@link GhwLogin4Anonymous}实例
     */
    public static GhwLogin4Anonymous getInstance() {
        if (mInstance == null) {
            synchronized (GhwLogin4Anonymous.class) {
                if (mInstance == null) {
                    mInstance = new GhwLogin4Anonymous();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发起游客登录
     *
     * @param callback 回调接口
     */
    public void login(final GhwCallback<GhwLoginResult> callback) {

        // The preference helper used below is set only by initialize, so a call before it is
        // rejected with a 400 error.
        if (!mInitialized) {
            LogUtil.e(TAG, "FacebookLogin sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "FacebookLogin sdk uninitialized", null, null);
            }
        } else {
            // 执行登录
            mLoginTask = new LoginTask(callback);

            String ghwUserId = "";
            String ghwToken = "";

            String cachedLoginType = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_TYPE, "");
            // E.g. a cached type of FACEBOOK clears the stored GHW id and token, so the guest
            // request goes out with both empty.
            if (GhwLogin.AccountType.GUEST.name().equals(cachedLoginType)) {
                // login type -- guest
                ghwUserId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, "");
                ghwToken = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN, "");

            } else {
                // 只保留本地连续游客登录的游客信息，若切换了登录
                mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID);
                mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN);
            }

            // Three parameters only, so the task sends an empty access token and caches the GHW id
            // and token as platform values.
            mLoginTask.execute(ghwUserId, ghwToken, GhwLogin.AccountType.GUEST.name());
        }
    }

    /**
     * 登出
     * <p/>
     * 需要执行清楚本地游客数据的操作时执行。
     */
    public void logout() {
        //  清除本地缓存的账号
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_PLATFORM_TOKEN);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_TYPE);

    }

    /**
     * 取消正在执行的登录任务并释放资源。
     */
    public void cancel() {
        // Clearing the field afterwards lets a later login start a new task; logout does not call
        // this.
        if (mLoginTask != null && !mLoginTask.isCancelled()) {
            mLoginTask.cancel();
        }
        mLoginTask = null;
    }

}
