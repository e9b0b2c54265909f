/*
 * Shared base for the account logins: it holds process-wide login state, defines the account and
 * flow types, and runs the server login as an AsyncTask. A subclass calls initialize once, then
 * starts a LoginTask with cached or fresh credentials; the task signs the request, posts it and
 * parses the reply into a GhwLoginResult. On success it caches the ids and tokens under the login
 * shared-preference keys on the main thread before calling the caller's callback. The static
 * context, preference helper and initialized flag are shared by every subclass, while
 * mOnlyLoginPlatform is kept per instance.
 */
package com.nornevel.sdk.login;

import android.content.Context;
import android.os.AsyncTask;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 帐号注册、登录
 *
 */
public abstract class GhwLogin {
    public static final String TAG = "GHWSDK_3.3.0.3_LOGIN";

    /**
     * Key names for the server's JSON reply; userId, token and platform are read in
     * doInBackground.
     */
    final static String FIELD_PLATFORM = "platform";
    final static String FIELD_USER_ID = "userId";
    final static String FIELD_TOKEN = "token";
    final static String FIELD_PLATFORM_USER_ID = "puserId";

    /**
     * Static, so one initialize call through any subclass marks all of them initialized and gives
     * them the same context and preference helper.
     */
    protected static boolean mInitialized = false;
    protected static Context mContext = null;

    protected static GhwSharedPrefHelper mSharedPrefHelper;

    /**
     * Per instance; GhwLogin4Fb sets it on each login call and reads it when the third-party
     * result arrives.
     */
    protected boolean mOnlyLoginPlatform = false;

    /**
     * Only the first call has effect; later calls, even with another context, are ignored. It
     * stores context.getApplicationContext(), so the static field holds the application context
     * and not a passed activity.
     */
    public void initialize(Context context) {
        if (!mInitialized) {
            mContext = context.getApplicationContext();
            mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mContext, GhwConfig.SHARE_PRE_LOGIN_CONFIG);
            mInitialized = true;
        }
    }

    /**
     * 账号类型
     */
    public static enum AccountType {
        GOOGLE,
        FACEBOOK,
        GUEST;

        /**
         * 将字符串转换成枚举值
         */
        public static AccountType fromName(String typeName) {
            // Exact, case-sensitive match on the constant names; null, empty or unknown names give
            // null rather than an exception, unlike Enum.valueOf.
            AccountType result = null;
            if (!StringUtil.isEmpty(typeName)) {
                if (GOOGLE.name().equals(typeName)) {
                    result = GOOGLE;
                } else if (FACEBOOK.name().equals(typeName)) {
                    result = FACEBOOK;
                } else if (GUEST.name().equals(typeName)) {
                    result = GUEST;
                }
            }
            return result;
        }
    }

    /**
     * 登录流程类型，作为bindType提交
     */
    public static enum FlowType {
        /**
         * The int is what the server receives as bindType and is also appended to the signed
         * string.
         */
        FLOW_TYPE_DEFAULT(1), FLOW_TYPE_REBIND(2);
        private int value = 0;

        FlowType(int value) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String); any int other than 1 or 2 gives null.
         */
        public static FlowType valueOf(int value) {
            switch (value) {
                case 1:
                    return FLOW_TYPE_DEFAULT;
                case 2:
                    return FLOW_TYPE_REBIND;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Inner, not static, so each task belongs to a GhwLogin instance; an AsyncTask runs only once,
     * so every login builds a new one.
     */
    class LoginTask extends AsyncTask<String, Integer, GhwLoginResult> {

        private GhwCallback<GhwLoginResult> mmCallback;

        public LoginTask(GhwCallback<GhwLoginResult> callback) {
            this.mmCallback = callback;
        }

        @Override
        protected GhwLoginResult doInBackground(String... param) {
            GhwLoginResult loginResult = new GhwLoginResult();
            // Expected parameters in order: GHW user id, GHW token, login type name, then an
            // optional access token and platform user id, which default to empty strings when
            // absent.
            if (param == null || param.length < 2) {
                loginResult.setCode(400);
                loginResult.setMessage("Parameters error");
                LogUtil.e(TAG, "GhwLogin--Parameters error");
            } else {
                String ghwUserId = param[0];
                String ghwToken = param[1];
                String loginType = param[2];
                String accessToken = "";
                if (param.length > 3) {
                    accessToken = param[3];
                }

                String platformUserId = "";
                if (param.length > 4) {
                    platformUserId = param[4];
                }

                // 待签名的串按此顺序拼接:
                // 1.sdkAppId
                // 2.sdkAppId所在渠道的key
                // 3.flowType
                // 4.sdkVer
                // 5.clientId
                // 6.loginType
                // 7.accessToken
                // 8.ghwToken
                // 9.ghwUserId
                // 10.channelId
                // 11.campaignId
                StringBuilder sb = new StringBuilder();
                String channelId = GhwSdkProperties.getInstance().getChannelId();
                String campaignId = GhwSdkProperties.getInstance().getCampaignId();
                sb.append(GhwSdkProperties.getInstance().getSdkAppId())
                        .append(GhwSdkProperties.getInstance().getSdkAppKey())
                        .append(GhwSdkProperties.getInstance().getLoginFlowType().value())
                        .append(GhwSdkProperties.getInstance().getSdkVer())
                        .append(GhwSdkProperties.getInstance().getClientId())
                        .append(loginType)
                .append(accessToken);

                // Stored GHW credentials join the signature and the request only when both are
                // non-empty; e.g. user id "u1" with an empty token adds neither to the signed
                // string nor to the form.
                if (!StringUtil.isEmpty(ghwUserId)
                        && !StringUtil.isEmpty(ghwToken)) {
                    sb.append(ghwToken).append(ghwUserId);
                }
                sb.append(channelId)
                        .append(campaignId);

                String sign = null;
                try {
                    // The signature is the MD5 hex digest of the whole concatenation; a failed
                    // digest is logged and sign stays null.
                    sign = GhwUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(TAG, "GhwLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
                }

                LogUtil.d(TAG, "GhwLogin--sign:" + sign);
                // TreeMap keeps the form keys sorted alphabetically; osign carries the digest
                // built above from the same values.
                SortedMap<String, Object> params = new TreeMap<String, Object>();
                params.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
                params.put("clientId", GhwSdkProperties.getInstance().getClientId());
                params.put("os", GhwSdkProperties.getInstance().getOS());
                params.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
                params.put("bindType", GhwSdkProperties.getInstance().getLoginFlowType().value());
                params.put("platform", loginType);
                params.put("accessToken", accessToken);
                if (!StringUtil.isEmpty(ghwUserId)
                        && !StringUtil.isEmpty(ghwToken)) {
                    params.put("userId", ghwUserId);
                    params.put("ghwToken", ghwToken);
                }
                params.put("channelId", channelId);
                params.put("campaignId", campaignId);
                params.put("osign", sign);

                try {
                    // Any exception from here on, including a reply body that is not JSON, is
                    // caught below and turned into code 400 with the exception text as message.
                    String url = GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_PCL_LOGIN;

                    HttpResult<String> result = HttpRequest.httpPostRequest(url, params);
                    String data = result.getResponseData();
                    LogUtil.d(TAG, "GhwLogin--response code:" + result.getResponseCode());

                    if (200 == result.getResponseCode()) {
                        // Parse data
                        JSONObject jsonData = new JSONObject(data);
                        final int code = jsonData.optInt("code");
                        String message = jsonData.optString("message");

                        // Success needs both HTTP 200 and code 200 inside the JSON body; an HTTP
                        // 200 reply with another body code is reported as 400.
                        if (200 == code) {
                            loginResult.setCode(200);
                            loginResult.setMessage(message != null ? message : "Get data success");

                            loginResult.setUserId(jsonData.optString(FIELD_USER_ID));
                            loginResult.setToken(jsonData.optString(FIELD_TOKEN));

                            // The platform id and token come from the task parameters, not from
                            // the reply.
                            loginResult.setPlatformUserId(platformUserId);
                            loginResult.setPlatformToken(accessToken);

                            // A non-empty platform in the reply overrides the requested login
                            // type, e.g. a request sent as GUEST that the server answers with
                            // platform FACEBOOK is recorded as FACEBOOK.
                            String platform = jsonData.optString(FIELD_PLATFORM);
                            if (!StringUtil.isEmpty(platform)) {
                                loginType = platform;
                            }
                            loginResult.setAccountType(loginType);
                        } else {
                            loginResult.setCode(400);
                            loginResult.setMessage(message != null ? message : "Http request error");
                        }
                    } else {
                        // Error replies are also parsed as JSON; the message comes from the body
                        // and the result code is 400 whatever the body code.
                        JSONObject jsonData = new JSONObject(data);
                        final int code = jsonData.optInt("code");
                        String message = jsonData.optString("message");
                        loginResult.setCode(400);
                        loginResult.setMessage(message != null ? message : ("FacebookLogin http request error: " + code + "--" + message));
                    }
                } catch (Exception e) {
                    loginResult.setCode(400);
                    loginResult.setMessage(e.toString());
                    LogUtil.e(TAG, "GhwLogin--error: " + LogUtil.getStackTrace(e));
                }
            }

            return loginResult;
        }

        @Override
        protected void onPostExecute(GhwLoginResult result) {
            super.onPostExecute(result);
            // Runs on the main thread; a task stopped through cancel() has already reported
            // onCancel there.
            if (!isCancelled()) {
                switch (result.getCode()) {
                    case 200:
                        AccountType accountType = result.getAccountType();
                        // The login type and GHW ids are cached before the callback, so the next
                        // login call can reuse them.
                        mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_TYPE, accountType.name());
                        mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, result.getUserId());
                        mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN, result.getToken());
                        switch (accountType) {
                            case FACEBOOK:
                            case GOOGLE:
                                mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID, result.getPlatformUserId());
                                mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_PLATFORM_TOKEN, result.getPlatformToken());
                                break;

                            // Guest logins have no third-party account, so the GHW user id and
                            // token are also cached as the platform id and token.
                            case GUEST:
                                mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID, result.getUserId());
                                mSharedPrefHelper.saveString(GhwConfig.SP_KEY_LOGIN_PLATFORM_TOKEN, result.getToken());
                                break;
                        }

                        GhwSdkProperties.getInstance().setUserId(result.getUserId());

                        if (mmCallback != null) {
                            mmCallback.onSuccess(200, result.getMessage(), result);
                        }
                        break;
                    case 400:
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), null, null);
                        }
                        break;
                    // Any code other than 200 or 400 is reported to the caller as 400 with the
                    // result's message.
                    default:
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), null, null);
                        }
                        break;
                }
            }
        }

        /**
         * Reports onCancel to the callback first, then cancels the task with thread interruption,
         * so AsyncTask will not run onPostExecute for it.
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }
}
