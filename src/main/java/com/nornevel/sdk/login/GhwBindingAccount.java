/*
 * Links a Google or Facebook login to the SDK user kept in shared preferences, lists the platform
 * accounts already linked, and removes a link; each does its work in a signed POST from an
 * AsyncTask. Binding runs in two stages: the platform's login class signs the user in, then its
 * token goes to binding(), which starts BindingAccountTask. The caller's GhwBindingCallback hears
 * onLoginAccount and onBindingAccount as each stage starts, then one final success, error or
 * cancel. Each request hashes a fixed concatenation that includes the app key with MD5, puts its
 * fields in a TreeMap, and maps the reply's code to onSuccess (200) or onError. The one shared
 * instance holds mCanceled and mBindingAccountTask, which cancel() uses to stop whichever stage is
 * running.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwAccount;
import com.nornevel.sdk.model.GhwAccountResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhwBindingAccount extends GhwLogin {
    /**
     * Created lazily by getInstance; every caller shares it, and with it the cancel flag and the
     * running bind task.
     */
    private static GhwBindingAccount mInstance = null;

    /**
     * Set by cancel() and reset when a new login starts. A login success that arrives while it is
     * set is dropped and clears it, and binding() will not start a task while it is set.
     */
    private boolean mCanceled = false;

    private GhwBindingAccount() {
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static GhwBindingAccount getInstance() {
        if (mInstance == null) {
            synchronized (GhwBindingAccount.class) {
                mInstance = new GhwBindingAccount();
            }
        }
        return mInstance;
    }

    /**
     * Checks run in order: the SDK is initialised (the inherited mInitialized), the type is not
     * GUEST, and the type is not the one the stored login already uses; any failure calls onError
     * with 400 and nothing starts. For example, with a stored login type of "GOOGLE", a request to
     * bind GOOGLE stops at the third check, while FACEBOOK goes on to the Facebook login.
     */
    public void bindingAccount(Activity context, @NonNull AccountType type, String extInfo, GhwBindingCallback callback) {
        if (!mInitialized) {
            LogUtil.e(TAG, "FacebookLogin sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "FacebookLogin sdk uninitialized", null, null);
            }

        } else if (AccountType.GUEST == type) {
            if (callback != null) {
                callback.onError(400, "The account type need to bind could not be " + AccountType.GUEST.name(), null, null);
            }
        } else {
            String currentUserAccount = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_TYPE, "");
            // The stored login type is compared with the enum's name, so it must be saved in
            // exactly that spelling; an empty stored value never matches.
            if (currentUserAccount.equals(type.name())) {
                if (callback != null) {
                    callback.onError(400, "You have login with a count type as " + type.name(), null, null);
                }
            } else {
                // Both ids default to "" when nothing is stored and are passed unchanged into the
                // signature and the request.
                String preUserId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID, "");
                String userId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, "");
                switch (type) {
                    case GOOGLE:
                        loginGoogleAccount(context, userId, preUserId, currentUserAccount, extInfo, callback);
                        break;
                    case FACEBOOK:
                        loginFacebookAccount(context, userId, preUserId, currentUserAccount, extInfo, callback);
                        break;
                    // Any type other than GOOGLE and FACEBOOK ends here; GUEST was already refused
                    // above.
                    default:
                        if (callback != null) {
                            callback.onError(400, "Unsupported platform!", null, null);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Set only between binding() and the task's end; onPostExecute and the task's own cancel()
     * clear it.
     */
    private BindingAccountTask mBindingAccountTask;

    /**
     * Works at either stage. The flag stops a pending login result from starting a bind, and a
     * running task is cancelled, which also reports onCancel to its callback. With nothing
     * running, only the flag is set, and the next login start resets it.
     */
    public void cancel() {
        mCanceled = true;
        if (mBindingAccountTask != null && !mBindingAccountTask.isCancelled()) {
            mBindingAccountTask.cancel();
        }
        mBindingAccountTask = null;
    }

    /**
     * Needs a stored SDK user id and token; without them the task reports -202 "Not login yet"
     * through onError.
     */
    public void queryBoundAccount(GhwCallback<GhwAccountResult> callback) {
        if (!mInitialized) {
            LogUtil.e(TAG, "FacebookLogin sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "FacebookLogin sdk uninitialized", null, null);
            }
        } else {
            new QueryBoundAccountTask(callback).execute();
        }
    }

    /**
     * pUserId selects which linked platform account to remove. The stored user id and token are
     * read inside the task, so the same -202 rule as in queryBoundAccount applies.
     */
    public void unBindAccount(AccountType platform, String pUserId, GhwCallback<GhwResult> callback) {
        if (!mInitialized) {
            LogUtil.e(TAG, "FacebookLogin sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "FacebookLogin sdk uninitialized", null, null);
            }
        } else if (AccountType.GUEST == platform) {
            if (callback != null) {
                callback.onError(400, "The account type need to unbind could not be " + AccountType.GUEST.name(), null, null);
            }
        } else {
            new UnbindAccountTask(callback).execute(platform.name(), pUserId);
        }
    }

    /**
     * Reports onLoginAccount before starting the Facebook login. A login error reaches the caller
     * as 400 with the cause's message appended; the login's own code and message are dropped.
     */
    private void loginFacebookAccount(Activity context, final String userId, final String preUserId, final String preAccountLoginType, final String extInfo, final GhwBindingCallback callback) {
        mCanceled = false;
        if (callback != null) {
            callback.onLoginAccount(AccountType.FACEBOOK);
        }
        GhwLogin4Fb.getInstance().login(context, true, true, new GhwCallback<GhwLoginResult>() {
            @Override
            public void onSuccess(int code, String message, GhwLoginResult data) {
                // A success that lands after cancel() is swallowed here, and the flag is cleared
                // for the next attempt.
                if (mCanceled) {
                    mCanceled = false;
                } else {
                    if (data == null) {
                        if (callback != null) {
                            callback.onError(400, "Binding account failed, login to account error", null, null);
                        }
                    } else {
                        LogUtil.i(TAG, "Binding account--login success,login type:" + AccountType.FACEBOOK);
                        // Only the platform token from the login result is carried into the bind
                        // request.
                        binding(userId, preUserId, preAccountLoginType, AccountType.FACEBOOK, data.getPlatformToken(), extInfo, callback);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, GhwLoginResult data, Throwable cause) {
                if (callback != null) {
                    callback.onError(400, "Binding account failed, login to account error:" + (cause == null ? "" : cause.getMessage()), null, null);
                }
            }
        });
    }

    /**
     * Same flow as the Facebook variant, except that a Google login error passes the login's own
     * code and message to the caller unchanged.
     */
    private void loginGoogleAccount(Activity context, final String userId, final String preUserId, final String preAccountLoginType, final String extInfo, final GhwBindingCallback callback) {
        mCanceled = false;
        if (callback != null) {
            callback.onLoginAccount(AccountType.GOOGLE);
        }
        GhwLogin4Gg.getInstance().login(context, true, new GhwCallback<GhwLoginResult>() {
            @Override
            public void onSuccess(int code, String message, GhwLoginResult data) {
                if (mCanceled) {
                    mCanceled = false;
                } else {
                    if (data == null) {
                        if (callback != null) {
                            callback.onError(400, "Binding account failed, login to account error", null, null);
                        }
                    } else {
                        LogUtil.i(TAG, "Binding account--login success,login type:" + AccountType.GOOGLE);
                        binding(userId, preUserId, preAccountLoginType, AccountType.GOOGLE, data.getPlatformToken(), extInfo, callback);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, GhwLoginResult data, Throwable cause) {
                if (callback != null) {
                    callback.onError(code, message, null, null);
                }
            }
        });
    }

    /**
     * Reports onBindingAccount and starts the task unless cancel() has run since the login began.
     * A null token or extInfo becomes "", because StringBuilder.append would otherwise put the
     * text "null" into the signed string.
     */
    private void binding(final String userId, final String preUserId, final String preAccountLoginType, final AccountType platform, final String token, final String extInfo, final GhwBindingCallback callback) {
        if (!mCanceled) {
            if (callback != null) {
                callback.onBindingAccount(token, platform);
            }
            mBindingAccountTask = new BindingAccountTask(callback);
            // The order here must match the index reads in doInBackground: user id, previous
            // platform user id, previous login type, platform name, token, extInfo.
            mBindingAccountTask.execute(userId, preUserId, preAccountLoginType, platform.name(), token == null ? "" : token, extInfo == null ? "" : extInfo);
        }
    }

    /**
     * Runs the bind request off the main thread and delivers its result on the main thread.
     */
    private class BindingAccountTask extends AsyncTask<String, Integer, GhwBindingResult> {
        private GhwBindingCallback mmCallback;

        public BindingAccountTask(GhwBindingCallback callback) {
            this.mmCallback = callback;
        }

        @Override
        protected GhwBindingResult doInBackground(String... params) {
            GhwBindingResult message = new GhwBindingResult();
            // Fewer than five parameters gives a 400 "Parameters error"; the sixth, extInfo, is
            // optional and defaults to "".
            if (params != null && params.length >= 5) {
                String userId = params[0];
                String preUserId = params[1];
                String preAccountLoginType = params[2];
                String loginType = params[3];
                String token = params[4];
                String extInfo = "";
                if (params.length > 5) {
                    extInfo = params[5];
                }
                // The token and login type are stored in the result, but only onSuccess passes the
                // result on; onError receives null data.
                message.setAccessToken(token);

                message.setLoginType(loginType);

                // 生成签名串
                StringBuilder sb = new StringBuilder();

                // The timestamp is read once and used in both the digest and the posted fields, so
                // both carry the same value.
                long ots = GhwUtil.getCurrentTimestamp();
                String channelId = GhwSdkProperties.getInstance().getChannelId();
                String campaignId = GhwSdkProperties.getInstance().getCampaignId();

                // The app key is part of the digest but is not among the posted fields. Changing
                // the order or the set of appended values changes the hash.
                sb.append(GhwSdkProperties.getInstance().getSdkAppId())
                        .append(GhwSdkProperties.getInstance().getSdkAppKey())
                        .append(token)
                        .append(GhwSdkProperties.getInstance().getClientId())
                        .append(extInfo)
                        .append(ots)
                        .append(loginType)
                        .append(preAccountLoginType)
                        .append(preUserId)
                        .append(GhwSdkProperties.getInstance().getSdkVer())
                        .append(userId)
                        .append(channelId)
                        .append(campaignId);

                String sign = null;
                try {
                    // If MD5 is unavailable, the exception is printed and sign stays null.
                    sign = GhwUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "Binding account--sign:" + sign);


                // TreeMap keeps the fields sorted by key, so accessToken comes before appId
                // whatever the insertion order.
                SortedMap<String, Object> paramsSortedMap = new TreeMap<>();

                paramsSortedMap.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
                paramsSortedMap.put("clientId", GhwSdkProperties.getInstance().getClientId());
                paramsSortedMap.put("os", GhwSdkProperties.getInstance().getOS());
                paramsSortedMap.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
                paramsSortedMap.put("ots", ots);
                paramsSortedMap.put("userId", userId);
                paramsSortedMap.put("preUserId", preUserId);
                paramsSortedMap.put("prePlatform", preAccountLoginType);
                paramsSortedMap.put("platform", loginType);
                paramsSortedMap.put("accessToken", token);
                paramsSortedMap.put("extInfo", extInfo);
                paramsSortedMap.put("channelId", channelId);
                paramsSortedMap.put("campaignId", campaignId);
                paramsSortedMap.put("osign", sign);

                try {
                    HttpResult<String> response = HttpRequest.httpPostRequest(
                            GhwSdkProperties.getInstance().getSdkRequestBaseUrl()
                                    + GhwConfig.REQUEST_URL_BINDING_ACCOUNT,
                            paramsSortedMap);
                    String result = response.getResponseData();
                    LogUtil.d(TAG, "response data:" + result);
                    // With HTTP 200, the body's own code decides the outcome and becomes the
                    // result code; only a body code of 200 also records the linked platform user
                    // id from puserId.
                    if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                        JSONObject json = new JSONObject(result);
                        int responseCode = json.optInt("code");
                        String responseMessage = json.optString("message");
                        message.setCode(responseCode);
                        if (HttpURLConnection.HTTP_OK == responseCode) {//200
                            message.setMessage(StringUtil.isEmpty(responseMessage) ? "Binding account success" : responseMessage);
                            message.setPlatformUserId(json.optString("puserId"));
                        } else {
                            message.setMessage(StringUtil.isEmpty(responseMessage) ? "Binding account failed" : responseMessage);
                        }
                    } else {
                        // Any other HTTP status is reported as 400 whatever the body's code, with
                        // a message built from that code when the body's message is empty. The
                        // body must still parse as JSON, or the JSONException branch reports the
                        // failure.
                        JSONObject json = new JSONObject(result);
                        int responseCode = json.optInt("code");
                        String responseMessage = json.optString("message");
                        message.setCode(400);
                        message.setMessage(StringUtil.isEmpty(responseMessage) ? "Bidding account error: " + responseCode + "--" + responseMessage : responseMessage);
                    }
                } catch (IOException e) {
                    message.setCode(400);
                    message.setMessage(e.toString());
                    e.printStackTrace();
                } catch (JSONException e) {
                    message.setCode(400);
                    message.setMessage(e.toString());
                    e.printStackTrace();
                }
            } else {
                message.setCode(400);
                message.setMessage("Parameters error");
            }
            return message;
        }

        @Override
        protected void onPostExecute(GhwBindingResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                mBindingAccountTask = null;
                return;
            }
            // Body codes 400, 4015, 4017 and 4018 reach the caller unchanged; any other non-200
            // code is replaced by 400, so a body code of 4016 arrives as onError(400, message).
            switch (result.getCode()) {
                case HttpURLConnection.HTTP_OK:
                    if (mmCallback != null) {
                        mmCallback.onSuccess(HttpURLConnection.HTTP_OK, result.getMessage(), result);
                    }
                    break;
                case 400:
                case 4015:
                case 4017:
                case 4018:
                    if (mmCallback != null) {
                        mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                default:
                    if (mmCallback != null) {
                        mmCallback.onError(400, result.getMessage(), null, null);
                    }
                    break;
            }
            // Clearing the field lets a later cancel() skip a task that has already finished.
            mBindingAccountTask = null;
        }

        /**
         * Reports onCancel itself, clears the shared field, then cancels with interruption, so
         * AsyncTask skips onPostExecute and the caller hears only the cancel.
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            mBindingAccountTask = null;
            return cancel(true);
        }
    }

    /**
     * Fetches the platform accounts linked to the stored SDK user.
     */
    private class QueryBoundAccountTask extends AsyncTask<String, Integer, GhwAccountResult> {

        private GhwCallback<GhwAccountResult> mmCallback;

        public QueryBoundAccountTask(GhwCallback<GhwAccountResult> callback) {
            this.mmCallback = callback;
        }

        @Override
        protected GhwAccountResult doInBackground(String... params) {
            GhwAccountResult result = new GhwAccountResult();
            String userId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, "");
            String ghwToken = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN, "");
            // Without a stored user id and token, no request is sent; -202 is not 200, so
            // onPostExecute reports it through onError.
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)) {
                result.setCode(-202);
                result.setMessage("Not login yet");
                return result;
            }

            // 生成签名串
            StringBuilder sb = new StringBuilder();
            // Here the signature covers app id, app key, SDK token, client id, SDK version and
            // user id, in that order.
            sb.append(GhwSdkProperties.getInstance().getSdkAppId())
                    .append(GhwSdkProperties.getInstance().getSdkAppKey())
                    .append(ghwToken)
                    .append(GhwSdkProperties.getInstance().getClientId())
                    .append(GhwSdkProperties.getInstance().getSdkVer())
                    .append(userId);

            String sign = null;
            try {
                sign = GhwUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "Query binded account--sign:" + sign);

            SortedMap<String, Object> paramsSortedMap = new TreeMap<>();

            paramsSortedMap.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
            paramsSortedMap.put("clientId", GhwSdkProperties.getInstance().getClientId());
            paramsSortedMap.put("os", GhwSdkProperties.getInstance().getOS());
            paramsSortedMap.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
            paramsSortedMap.put("userId", userId);
            paramsSortedMap.put("ghwToken", ghwToken);
            paramsSortedMap.put("osign", sign);

            try {
                HttpResult<String> response = HttpRequest.httpPostRequest(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_QUERY_BINDED_ACCOUNT, paramsSortedMap);
                String res = response.getResponseData();
                LogUtil.d(TAG, "response data:" + res);
                if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                    JSONObject json = new JSONObject(res);

                    int code = json.optInt("code");
                    // On this path the message comes from "msg", while the error path below and
                    // the other two requests read "message".
                    String message = json.optString("msg");
                    result.setCode(code);
                    if (HttpURLConnection.HTTP_OK == code) {//200
                        result.setMessage(StringUtil.isEmpty(message) ? "Get data success" : message);
                        JSONArray dataJSONArray = json.optJSONArray("data");
                        if (dataJSONArray != null) {
                            // An entry that is not a JSON object makes getJSONObject throw, which
                            // turns the whole result into a 400 error even if earlier entries were
                            // added.
                            for (int i = 0; i < dataJSONArray.length(); i++) {
                                GhwAccount account = new GhwAccount();
                                JSONObject dataJSONObject = dataJSONArray.getJSONObject(i);
                                AccountType platformType = AccountType.fromName(dataJSONObject.optString("platform"));
                                // A platform that this SDK does not know is left out of the list.
                                if (platformType == null) {
                                    continue;
                                }
                                account.setPlatformType(platformType);
                                account.setPlatformUserId(dataJSONObject.optString("puserId"));
                                result.add(account);
                            }
                        }
                    } else {
                        result.setMessage(StringUtil.isEmpty(message) ? "Get data failed" : message);
                    }
                } else {
                    // Only the message is filled in on this path; setCode is not called.
                    JSONObject json = new JSONObject(res);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    result.setMessage("Query bound account error: " + code + (StringUtil.isEmpty(message) ? "" : "---" + message));
                }
            } catch (IOException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                e.printStackTrace();
            }


            return result;
        }

        @Override
        protected void onPostExecute(GhwAccountResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            // Only 200 counts as success; every other code, including -202, goes to onError
            // unchanged.
            switch (result.getCode()) {
                case HttpURLConnection.HTTP_OK:
                    if (mmCallback != null) {
                        mmCallback.onSuccess(HttpURLConnection.HTTP_OK, result.getMessage(), result);
                    }
                    break;
                default:
                    if (mmCallback != null) {
                        mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }
        }

        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }

    /**
     * Removes one platform link from the stored SDK user.
     */
    private class UnbindAccountTask extends AsyncTask<String, Integer, GhwResult> {

        private GhwCallback<GhwResult> mmCallback;

        public UnbindAccountTask(GhwCallback<GhwResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected GhwResult doInBackground(String... params) {
            GhwResult result = new GhwResult();
            // Both the platform name and the platform user id must be passed; a null pUserId still
            // gets through, and StringBuilder then adds "null" to the signed string.
            if (params != null && params.length >= 2) {
                String platform = params[0];
                String platformUserId = params[1];
                String userId = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, "");
                String ghwToken = mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN, "");
                if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)) {
                    result.setCode(-202);
                    result.setMessage("Not login yet");
                    return result;
                }

                // 生成签名串
                StringBuilder sb = new StringBuilder();
                // The order differs from the query request: client id comes before the token here,
                // followed by platform and platform user id.
                sb.append(GhwSdkProperties.getInstance().getSdkAppId())
                        .append(GhwSdkProperties.getInstance().getSdkAppKey())
                        .append(GhwSdkProperties.getInstance().getClientId())
                        .append(ghwToken)
                        .append(platform)
                        .append(platformUserId)
                        .append(GhwSdkProperties.getInstance().getSdkVer())
                        .append(userId);

                String sign = null;
                try {
                    sign = GhwUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "Unbind account--sign:" + sign);

                SortedMap<String, Object> paramsSortedMap = new TreeMap<>();
                paramsSortedMap.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
                paramsSortedMap.put("clientId", GhwSdkProperties.getInstance().getClientId());
                paramsSortedMap.put("os", GhwSdkProperties.getInstance().getOS());
                paramsSortedMap.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
                paramsSortedMap.put("userId", userId);
                paramsSortedMap.put("ghwToken", ghwToken);
                paramsSortedMap.put("platform", platform);
                paramsSortedMap.put("pUserId", platformUserId);
                paramsSortedMap.put("osign", sign);

                try {
                    HttpResult<String> response = HttpRequest.httpPostRequest(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_UNBINDING_ACCOUNT, paramsSortedMap);
                    String res = response.getResponseData();
                    LogUtil.d(TAG, "response data:" + res);
                    // Same split as the other requests: with HTTP 200 the body's code is kept and
                    // decides success; otherwise only a message naming the body's code is set.
                    if (HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                        JSONObject json = new JSONObject(res);

                        int code = json.optInt("code");
                        String message = json.optString("message");
                        result.setCode(code);
                        if (HttpURLConnection.HTTP_OK == code) {//200
                            result.setMessage(StringUtil.isEmpty(message) ? "Unbind account success" : message);
                        } else {
                            result.setMessage(StringUtil.isEmpty(message) ? "Unbind account failed" : message);
                        }
                    } else {
                        JSONObject json = new JSONObject(res);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        result.setMessage("Unbind account error: " + code + (StringUtil.isEmpty(message) ? "" : "---" + message));
                    }
                } catch (IOException | JSONException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    e.printStackTrace();
                }
            } else {
                result.setCode(400);
                result.setMessage("Parameters error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(GhwResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            // Only a body code of 200 succeeds; other codes, including -202 and 400, reach onError
            // unchanged.
            switch (result.getCode()) {
                case HttpURLConnection.HTTP_OK:
                    if (mmCallback != null) {
                        mmCallback.onSuccess(HttpURLConnection.HTTP_OK, result.getMessage(), result);
                    }
                    break;
                default:
                    if (mmCallback != null) {
                        mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }
        }

        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }

}
