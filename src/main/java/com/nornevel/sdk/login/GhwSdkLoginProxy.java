/*
 * Static facade over the login singletons. initialize wires crash handling, the Facebook SDK and
 * each login component, and the other methods forward to the Google, Facebook, guest and
 * account-binding singletons. switchAccount combines a logout with a fresh login. onActivityResult
 * must be called by the host activity so that both the Google and Facebook flows receive their
 * results.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.model.GhwAccountResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.CrashHandler;

import java.util.Collection;

public final class GhwSdkLoginProxy {

    /**
     * Synchronized on the class so concurrent calls cannot interleave the setup steps; the
     * Facebook SDK gets the application context, while the login and binding components get the
     * context as passed.
     */
    public synchronized static void initialize(Context context) {
        // 初始化异常统计
        CrashHandler.getInstance().initialize(context);
        Context appContext = context.getApplicationContext();
        // 初始化 Fb SDK
        FacebookSdk.sdkInitialize(appContext);
        // 初始化游客登录
        GhwLogin4Anonymous.getInstance().initialize(context);
        // 初始化 Gg SDK
        GhwLogin4Gg.getInstance().initialize(context);
        // 初始化 Fb 登录
        GhwLogin4Fb.getInstance().initialize(context);
        // 初始化账号绑定
        GhwBindingAccount.getInstance().initialize(context);
    }

    /**
     * Only records the flow type in the SDK properties; no login is started.
     */
    public static void setLoginFlowType(GhwLogin.FlowType flowType) {
        GhwSdkProperties.getInstance().setLoginFlowType(flowType);
    }

    public static void login4Google(final Activity activity, final GhwCallback<GhwLoginResult> callback) {
        // Always uses SDK-account mode (false), so the Google identity is exchanged for an SDK
        // account rather than returned as is.
        GhwLogin4Gg.getInstance().login(activity, false, callback);
    }

    public static void logout4Google() {
        GhwLogin4Gg.getInstance().logout();
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GhwLogin4Gg.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static void login4Facebook(Activity activity, final GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Fb.getInstance().login(activity, false, true, callback);
    }

    public static void login4FacebookWithReadPermissions(Activity activity,
                                                         Collection<String> permissions,
                                                         final GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Fb.getInstance().loginWithReadPermissions(activity, permissions, true, false,
                callback);
    }

    public static void login4FacebookWithPublishPermissions(Activity activity,
                                                            Collection<String> permissions,
                                                            final GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Fb.getInstance().loginWithPublishPermissions(activity, permissions, true, false,
                callback);
    }

    public static void logout4Facebook() {
        GhwLogin4Fb.getInstance().logout();
    }

    public static void login4Anonymous(GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Anonymous.getInstance().login(callback);
    }

    public static void logout4Anonymous() {
        GhwLogin4Anonymous.getInstance().logout();
    }

    public static void cancelLogin4Anonymous() {
        GhwLogin4Anonymous.getInstance().cancel();
    }

    /**
     * Logging out first clears the platform session; for GOOGLE the logout also removes the cached
     * SDK id and token, so the fresh login cannot reuse the previous SDK account.
     */
    public static void switchAccount(
            final Activity activity,
            final GhwLogin.AccountType accountType,
            final GhwCallback<GhwLoginResult> callback) {
        // logout for platform sdk
        switch (accountType) {
            case GOOGLE:
                logout4Google();
                break;
            case FACEBOOK:
                logout4Facebook();
                break;
            // Guest is logged out but has no case in the second switch, so it falls to the default
            // branch and reports error 400, for example "Could not switch to account type: GUEST".
            case GUEST:
                logout4Anonymous();
                break;
            default:
                break;
        }
        // relogin for platform sdk
        switch (accountType) {
            case GOOGLE:
                // The wrapper forwards each outcome only when the caller's callback is non-null,
                // so a null callback is allowed and the results are dropped.
                login4Google(activity, new GhwCallback<GhwLoginResult>() {
                    @Override
                    public void onSuccess(int code, String message, GhwLoginResult loginResult) {
                        if (callback != null)
                            callback.onSuccess(code, message, loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null)
                            callback.onCancel();
                    }

                    @Override
                    public void onError(int errCode, String errMsg, GhwLoginResult loginResult, Throwable error) {
                        if (callback != null)
                            callback.onError(errCode, errMsg, loginResult, error);
                    }
                });
                break;
            case FACEBOOK:
                login4Facebook(activity, new GhwCallback<GhwLoginResult>() {
                    @Override
                    public void onSuccess(int code, String message, GhwLoginResult loginResult) {
                        if (callback != null)
                            callback.onSuccess(code, message, loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null)
                            callback.onCancel();
                    }

                    @Override
                    public void onError(int errCode, String errMsg, GhwLoginResult loginResult, Throwable error) {
                        if (callback != null)
                            callback.onError(errCode, errMsg, loginResult, error);
                    }
                });
                break;
            // Reached for GUEST and any type without a login here; a null accountType never gets
            // this far, because switching on a null enum throws NullPointerException.
            default:
                if (callback != null)
                    callback.onError(400, "Could not switch to account type: " + accountType.name(), null, null);
                break;
        }
    }

    public static void bindingAccount(final Activity activity,
                                      final GhwLogin.AccountType platform,
                                      final String extInfo,
                                      final GhwBindingCallback callback) {
        GhwBindingAccount.getInstance().bindingAccount(activity, platform, extInfo, callback);
    }

    public static void queryBoundAccount(GhwCallback<GhwAccountResult> callback) {
        GhwBindingAccount.getInstance().queryBoundAccount(callback);
    }

    public static void unBindAccount(GhwLogin.AccountType platform, final String platformUserId,
                                     final GhwCallback<GhwResult> callback) {
        GhwBindingAccount.getInstance().unBindAccount(platform, platformUserId, callback);
    }

    public static void cancelBidingAccount() {
        GhwBindingAccount.getInstance().cancel();
    }

    /**
     * Every result goes to both the Google handler and the Facebook handler, whatever its request
     * code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forward to google login sdk process, so it can invoke callbacks
        GhwLogin4Gg.getInstance().onActivityResult(requestCode, resultCode, data);
        // forward to facebook login sdk process, so it can invoke callbacks
        GhwLogin4Fb.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has an empty body; nothing is released or reset.
     */
    public static void release() {
    }

}
