/*
 * Facebook login as a singleton: each login call stores the caller's callback and the
 * only-platform flag, then hands off to the Facebook LoginManager, whose result comes back through
 * onActivityResult into mLoginCallback. With the flag set, the Facebook id and token are returned
 * directly; otherwise a LoginTask exchanges them at the server, reusing cached GHW credentials
 * only for the same Facebook user, and forwards the server result to the stored callback. In that
 * server path initialize must have run before the result arrives, because the preference helper is
 * read and written there.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.model.GhwCallback;

import java.util.Arrays;
import java.util.Collection;

/**
 * 使用Facebook帐号登录
 * <p/>
 *
 */
public class GhwLogin4Fb extends GhwLogin {

    /**
     * Not volatile; getInstance takes the class lock on every call instead.
     */
    private static GhwLogin4Fb mInstance;

    /**
     * Created once with the singleton, so the callback registered on LoginManager stays the same
     * for all logins.
     */
    private CallbackManager mCallbackManager;

    /**
     * Only one callback is held; a second login before the first result arrives replaces it, and
     * logout sets it to null so a late result is dropped.
     */
    private GhwCallback<GhwLoginResult> mGhwCallback = null;

    /**
     * Shadows the static mContext of GhwLogin and is set only from the first activity's
     * application context.
     */
    private Context mContext;

    public static GhwLogin4Fb getInstance() {
        synchronized (GhwLogin4Fb.class) {
            if (mInstance == null) {
                mInstance = new GhwLogin4Fb();
            }
        }
        return mInstance;
    }

    private GhwLogin4Fb() {
        // Field initializers run before the constructor body, so mLoginCallback is already built
        // when it is registered below.
        mCallbackManager = CallbackManager.Factory.create();

        // 注册Facebook回调接口
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
    }

    /**
     * 发起Facebook登录，请求public_profile和user_friends读权限。
     * <p>
     * 登录结果需经{@link #onActivityResult(int, int, android.content.Intent)}交付给CallbackManager。
     *
     * @param activity Android平台的Activity类
     * @param onlyLoginPlatform 是否只登录第三方
     * @param needLogout 是否需要强制登出
     * @param callback 回调接口，用于接收登录成功与否的结果
     */
    public void login(Activity activity, boolean onlyLoginPlatform, boolean needLogout, GhwCallback<GhwLoginResult> callback) {
        // Requests the public_profile and user_friends read permissions; the callee takes
        // needLogout before onlyLoginPlatform, the reverse of this method's order.
        loginWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"), needLogout, onlyLoginPlatform, callback);
    }

    /**
     * 以指定的读权限发起Facebook登录。
     *
     * @param activity Android平台的Activity类
     * @param permissions 需要授权的Facebook权限列表
     * @param needLogout 是否需要强制登出
     * @param onlyLoginPlatform 是否只登录第三方
     * @param callback 回调接口，用于接收登录成功与否的结果
     */
    public void loginWithReadPermissions(Activity activity, Collection<String> permissions, boolean needLogout, boolean onlyLoginPlatform, GhwCallback<GhwLoginResult> callback) {
        if (needLogout) {
            LoginManager.getInstance().logOut();
        }
        // The flag and callback must be set before the login starts, because mLoginCallback reads
        // both when the result arrives.
        mOnlyLoginPlatform = onlyLoginPlatform;
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        mGhwCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * 以指定的发布权限发起Facebook登录。
     *
     * @see #loginWithReadPermissions(Activity, Collection, boolean, boolean, GhwCallback)
     */
    public void loginWithPublishPermissions(Activity activity, Collection<String> permissions, boolean needLogout, boolean onlyLoginPlatform, GhwCallback<GhwLoginResult> callback) {
        if (needLogout) {
            LoginManager.getInstance().logOut();
        }
        mOnlyLoginPlatform = onlyLoginPlatform;
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        mGhwCallback = callback;
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 登出
     * <p/>
     * 需要执行登出操作时执行
     */
    public void logout() {
        LoginManager.getInstance().logOut();
        mGhwCallback = null;
        mOnlyLoginPlatform = false;
        //  清除本地缓存的账号
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_PLATFORM_TOKEN);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_TYPE);

    }

    /**
     * The host activity must forward its results here; without it the CallbackManager never
     * reaches mLoginCallback and no callback fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A missing result or access token is reported as a 400 error below.
            if (loginResult != null && loginResult.getAccessToken() != null) {
                final GhwLoginResult result = new GhwLoginResult();
                final AccessToken accessToken = loginResult.getAccessToken();
                String facebookAccessToken = accessToken.getToken();
                String facebookUserId = accessToken.getUserId();

                // Only-platform mode skips the server login and caches nothing; the result carries
                // just the Facebook type, id and token.
                if (mOnlyLoginPlatform) {
                    if (mGhwCallback != null) {
                        result.setCode(200);
                        result.setMessage("FacebookLogin Facebook success");

                        result.setAccountType(GhwLogin.AccountType.FACEBOOK);
                        result.setPlatformUserId(facebookUserId);
                        result.setPlatformToken(facebookAccessToken);

                        mGhwCallback.onSuccess(200, "FacebookLogin google success\"", result);
                    }
                } else {
                    // Wraps the caller's callback so a success without data becomes a 400 "Unknown
                    // error"; cancels and errors are passed through.
                    LoginTask loginTask = new LoginTask(new GhwCallback<GhwLoginResult>() {
                        @Override
                        public void onSuccess(int errorCode, String msg, GhwLoginResult data) {
                            if (mGhwCallback != null) {
                                if (data == null) {
                                    mGhwCallback.onError(400, "Unknown error", null, null);
                                } else {
                                    mGhwCallback.onSuccess(errorCode, msg, data);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (mGhwCallback != null) {
                                mGhwCallback.onCancel();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg, GhwLoginResult data, Throwable throwable) {
                            if (mGhwCallback != null) {
                                if (data != null) {
                                    data.setAccountType(GhwLogin.AccountType.GOOGLE);
                                    data.setPlatformUserId(facebookUserId);
                                    data.setPlatformToken(facebookAccessToken);
                                }

                                mGhwCallback.onError(errorCode, msg, data, throwable);
                            }
                        }
                    });

                    // 执行登录
                    String ghwUserId = "";
                    String ghwToken = "";

                    String cachedLoginType = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_TYPE, "");
                    String cachedFaceBookUserId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID, "");

                    // Cached GHW credentials are reused only if the last login was FACEBOOK and
                    // for the same Facebook user id; e.g. a cached user "111" and a new login as
                    // "222" clears them and signs in without them.
                    if (GhwLogin.AccountType.FACEBOOK.name().equals(cachedLoginType)
                            && cachedFaceBookUserId.equals(facebookUserId)) {
                        // login type -- facebook
                        ghwUserId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, "");
                        ghwToken = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN, "");

                    } else {
                        // 只保留本地同一个FB账号登录的用户信息，若切换了登录
                        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID);
                        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN);
                    }

                    // Five parameters, so the server receives the Facebook token and the task
                    // caches the Facebook id and token as platform values.
                    loginTask.execute(ghwUserId, ghwToken, GhwLogin.AccountType.FACEBOOK.name(), facebookAccessToken, facebookUserId);
                }
            } else {
                if (mGhwCallback != null) {
                    mGhwCallback.onError(400, "FacebookLogin with facebook failed: return data is null", null, null);
                }
            }
        }

        // A cancel on the Facebook side is passed to the stored callback without a server call.
        @Override
        public void onCancel() {
            if (mGhwCallback != null) {
                mGhwCallback.onCancel();
            }
        }

        // Facebook exceptions reach the caller as code 400 with the exception attached as the
        // throwable.
        @Override
        public void onError(FacebookException exception) {
            if (mGhwCallback != null) {
                mGhwCallback.onError(400, "FacebookLogin with facebook failed: with exception error", null, exception);
            }
        }
    };
}
