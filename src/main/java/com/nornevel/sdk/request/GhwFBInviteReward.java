/*
 * Each of the three request methods builds its own parameters into a sorted map and passes it to
 * post. post adds the shared identity fields on the calling thread and queues the rest with
 * addExecTask. That task signs the map, posts it, and turns the JSON reply, or any failure, into
 * one GhwResult. The result is then handed to the main-thread handler, which calls either
 * onSuccess or onError on the callback. The class keeps a single instance that is created lazily.
 */
package com.nornevel.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Facebook invite rewards on the SDK server: records who a player invited, and claims the rewards
 * of an invited install and of the invited player's events. Requests are signed and posted like
 * the SDK's other requests; callbacks run on the main thread.
 */
class GhwFBInviteReward {

    private static final String TAG = "GhwFBInviteReward";
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static GhwFBInviteReward mInstance = null;

    /**
     * Tied to the main looper rather than to the caller's thread, so post can be called from any
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    static GhwFBInviteReward getInstance() {
        // Locking on the class means two first calls from different threads still get one and the
        // same instance.
        synchronized (GhwFBInviteReward.class) {
            if (null == mInstance) {
                mInstance = new GhwFBInviteReward();
            }
            return mInstance;
        }
    }

    private GhwFBInviteReward() {
    }

    /** Records that the player's request requestId invited userIds. */
    void fbCreateInviteInfo(Context context, String requestId, Collection<String> userIds,
                            GhwCallback<GhwResult> callback) {
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("requestId", requestId);
        // The ids are sent as a single JSON array string, such as ["1","2"], and this string is
        // also what enters the signature.
        params.put("toFbUserIds", new JSONArray(userIds).toString());
        post(GhwConfig.REQUEST_URL_CREATE_INVITE, params, callback);
    }

    /** Claims the reward for installing on a Facebook invite. */
    void inviteInstallReward(Context context, GhwCallback<GhwResult> callback) {
        // post adds the common fields to this empty map, so this claim sends only those fields.
        post(GhwConfig.REQUEST_URL_INVITE_REWARD, new TreeMap<String, Object>(), callback);
    }

    /** Claims the reward of an event done by an invited player. */
    void inviteEventReward(Context context, String eventName, GhwCallback<GhwResult> callback) {
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("eventName", eventName);
        post(GhwConfig.REQUEST_URL_INVITE_EVENT_REWARD, params, callback);
    }

    /**
     * Adds fields to the caller's map in place before queuing, so the passed map is changed; the
     * three callers here each pass a new map.
     */
    private void post(final String path, final SortedMap<String, Object> params, final GhwCallback<GhwResult> callback) {
        final GhwSdkProperties properties = GhwSdkProperties.getInstance();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        params.put("appId", properties.getSdkAppId());
        params.put("clientId", properties.getClientId());
        params.put("userId", properties.getUserId());
        params.put("serverId", properties.getServerId());
        // With no active Facebook login, fbUserId is sent as an empty string.
        params.put("fbUserId", accessToken == null ? "" : accessToken.getUserId());
        params.put("sdkVer", properties.getSdkVer());
        params.put("os", properties.getOS());
        properties.addExecTask(new Runnable() {
            @Override
            public void run() {
                GhwResult result = new GhwResult();
                try {
                    // The signature is the MD5 of the app key and then every parameter value in key order.
                    StringBuilder sign = new StringBuilder(properties.getSdkAppKey());
                    // osign is not in the map yet, so it is not part of its own input; a null
                    // value is appended as the text null.
                    for (Object value : params.values()) {
                        sign.append(value);
                    }
                    // Added after the loop, so it is posted along with every other field.
                    params.put("osign", GhwUtil.getMD5Hex(sign.toString()));
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(properties.getSdkRequestBaseUrl() + path, params);
                    // The body is parsed before the status is checked, so an error status with a
                    // non-JSON body ends in the catch below.
                    JSONObject json = new JSONObject(httpResult.getResponseData());
                    // The body's code is used only when the HTTP status equals HTTP_OK; any other
                    // status gives HTTP_ERROR, while the body's msg is still kept.
                    result.setCode(GhwConfig.HTTP_OK == httpResult.getResponseCode() ? json.optInt("code") : GhwConfig.HTTP_ERROR);
                    result.setMessage(json.optString("msg"));
                } catch (IOException | JSONException | NoSuchAlgorithmException e) {
                    LogUtil.e(TAG, path + " failed: " + LogUtil.getStackTrace(e));
                    // Network, parsing and hashing failures all become HTTP_ERROR with the
                    // exception text as the message; other runtime exceptions are not caught here.
                    result.setCode(GhwConfig.HTTP_ERROR);
                    result.setMessage(e.toString());
                }
                final GhwResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request has already been sent, so a null callback only means the
                        // result is dropped.
                        if (callback == null) {
                            return;
                        }
                        // The body's code is compared with HTTP_OK: a reply with status OK whose
                        // body code differs from it goes to onError.
                        if (GhwConfig.HTTP_OK == finalResult.getCode()) {
                            callback.onSuccess(finalResult.getCode(), finalResult.getMessage(), finalResult);
                        } else {
                            callback.onError(finalResult.getCode(), finalResult.getMessage(), finalResult, null);
                        }
                    }
                });
            }
        });
    }
}
