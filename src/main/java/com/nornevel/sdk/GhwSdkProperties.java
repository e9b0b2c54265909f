/*
 * Holds the SDK's configuration and identity values in static fields, reached through a lazily
 * created singleton, together with one shared 16-thread pool for background tasks. The first
 * initialize reads the required manifest meta-data and throws if any of it is missing. It then
 * fills in the device, client and app fields, opens the config preferences, restores the channel
 * and campaign ids, and starts an async fetch of server config. Later initialize calls only fetch
 * the config again. A successful fetch stores the extend and hot-patch flags in preferences, and
 * isExtendEnabled and isHotPatchEnabled read them back from there. Methods that use
 * mSdkConfigSPHelper need a successful initialize first, because it is assigned only there.
 */
package com.nornevel.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.login.GhwLogin;
import com.nornevel.sdk.model.GhwParameterResult;
import com.nornevel.sdk.tracking.pclapi.GhwCampaignId;
import com.nornevel.sdk.tracking.pclapi.GhwChannelId;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GhwSdkProperties holds the SDK configuration:
 * 1. Save the SDK related configuration information
 * 2. Keep a shared thread pool to execute background tasks
 * 3. Provide basic information of the device to other classes
 *
 */
public class GhwSdkProperties {

    public static final String SDK_ID = "com.nornevel.sdk";
    public static final String DEFAULT_PLATFORM = "android";

    /**
     * Public, static and mutable. setDebugMode writes it and also passes the same value to
     * LogUtil.
     */
    public static boolean mDebugMode = false;
    /**
     * Both device values are captured from Build when the class loads and are never reassigned.
     */
    private static int mClientOsVersion = Build.VERSION.SDK_INT;
    private static String mClientModel = Build.MODEL;
    private static String mAppPackageName = "";
    private static String mSdkVer = GhwSdkVersion.BUILD;
    private static String mOS = DEFAULT_PLATFORM;
    /**
     * These identity fields keep their placeholder values until initialize or the matching setters
     * replace them.
     */
    private static String mClientId = GhwConfig.FIELD_VALUE_UNKNOWN;
    private static String mDeviceId = GhwConfig.FIELD_VALUE_UNKNOWN;
    private static String mUserId = GhwConfig.FIELD_VALUE_INVALID;
    private static String mGameUserId = GhwConfig.FIELD_VALUE_INVALID;
    private static String mServerId = GhwConfig.FIELD_VALUE_UNKNOWN;
    /**
     * Stored boxed; getLevel unboxes it to return an int.
     */
    private static Integer mLevel = 0;
    /**
     * The app id, key and base URL are null until the first successful initialize reads them from
     * the manifest.
     */
    private static String mSdkAppId;
    private static String mSdkAppKey;
    private static String mSdkRequestBaseUrl;
    /**
     * Stays 0 if initialize has not run or the package lookup for the version code fails.
     */
    private static int mPublishAppVer;
    /**
     * Both ids are restored from config preferences during initialize, falling back to the enum's
     * unknown name.
     */
    private static String mChannelId = GhwChannelId._unknown.name();
    private static String mCampaignId = GhwCampaignId._unknown.name();
    /**
     * Read from manifest meta-data; getChannel turns an empty value into the unknown placeholder.
     */
    private static String mChannel = GhwConfig.FIELD_VALUE_UNKNOWN;

    private static final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";
    private static final int THREAD_POOL_SIZE = 16;

    /**
     * Null until the first successful initialize. Patch, client, channel and campaign accessors
     * and the async config task all write or read through it.
     */
    private static GhwSharedPrefHelper mSdkConfigSPHelper;
    private static GhwSharedPrefHelper mLoginSPHelper;

    private static GhwLogin.FlowType mLoginFlowType = GhwLogin.FlowType.FLOW_TYPE_DEFAULT;

    private static ExecutorService mExecutorService;
    private static Context mAppContext;
    /**
     * Set only after the full setup succeeds, so a call that throws leaves it false and the next
     * call tries the full setup again. The tracking, extend and hot-patch checks also test it
     * before using preferences.
     */
    private static boolean mInitialized = false;

    private static GhwSdkProperties mInstance = null;

    /**
     * GhwSdkProperties constructor
     */
    private GhwSdkProperties() {
        // The pool is static, so syncExecutorService creates it only on the first construction and
        // leaves it alone afterwards.
        syncExecutorService(THREAD_POOL_SIZE);
    }

    public static GhwSdkProperties getInstance() {
        // The lock is on the class, so threads making their first call at the same time still get
        // one shared instance.
        synchronized (GhwSdkProperties.class) {
            if (mInstance == null) {
                mInstance = new GhwSdkProperties();
            }
            return mInstance;
        }
    }

    /**
     * Initialize
     *
     * @param context parameter
     */
    public void initialize(Context context) {
        // After setup has succeeded, calling again only starts a new server config fetch; manifest
        // and device values are not read again.
        if (mInitialized) {
            loadParameterAsync();
        } else {
            mAppContext = context.getApplicationContext();
            Bundle mataDatas = GhwUtil.getMataDatasFromManifest(mAppContext);
            // If any one of the app id, key or base URL keys is missing, the method throws and all
            // fields stay as they were.
            if (mataDatas == null || mataDatas.isEmpty()
                    || !mataDatas.containsKey(GhwConfig.META_KEY_SDK_APP_ID)
                    || !mataDatas.containsKey(GhwConfig.META_KEY_SDK_APP_KEY)
                    || !mataDatas.containsKey(GhwConfig.META_KEY_SDK_HTTP_BASE_URL)) {
                mInitialized = false;
                throw new IllegalStateException("Meta-data config error");
            } else {
                // String.valueOf turns meta-data stored as a non-string (for example a numeric id)
                // into its text form.
                mSdkAppId = String.valueOf(mataDatas.get(GhwConfig.META_KEY_SDK_APP_ID));
                mSdkVer = GhwSdkVersion.BUILD;
                mSdkAppKey = String.valueOf(mataDatas.get(GhwConfig.META_KEY_SDK_APP_KEY));
                mOS = DEFAULT_PLATFORM;
                mClientId = GhwUtil.getClientId(mAppContext);
                // The device id is read using the caller's context; a null or empty result is
                // stored as the unknown placeholder.
                mDeviceId = GhwUtil.getImei(context);
                if (mDeviceId == null || mDeviceId.length() == 0) {
                    mDeviceId = GhwConfig.FIELD_VALUE_UNKNOWN;
                }
                mSdkRequestBaseUrl = GhwUtil.getMataDataFromManifest(mAppContext, GhwConfig.META_KEY_SDK_HTTP_BASE_URL);
                mSdkConfigSPHelper = GhwSharedPrefHelper.newInstance(mAppContext, GhwConfig.SHARE_PRE_CONFIG);
                // Writes true on every full setup, so an earlier setTrackingEnable(false) holds
                // only until the next first-time initialize in a new process.
                mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, true);
                mChannelId = mSdkConfigSPHelper.getString(GhwConfig.SP_KEY_CHANNEL_ID, GhwChannelId._unknown.name());
                mCampaignId = mSdkConfigSPHelper.getString(GhwConfig.SP_KEY_CAMPAIGN_ID, GhwCampaignId._unknown.name());
                // The channel is read using the caller's context rather than mAppContext.
                mChannel = GhwUtil.getMataDataFromManifest(context, GhwConfig.META_KEY_SDK_CHANNEL);

                mLoginSPHelper = GhwSharedPrefHelper.newInstance(mAppContext, GhwConfig.SHARE_PRE_LOGIN_CONFIG);

                // fetch SDK config data asynchronously, without waiting for the result
                loadParameterAsync();

                // load app package name and version code
                mAppPackageName = mAppContext.getPackageName();
                // If the lookup fails, the error is only logged: mPublishAppVer keeps its previous
                // value and setup still completes.
                try {
                    PackageInfo pi = mAppContext.getPackageManager().getPackageInfo(mAppPackageName, 0);
                    mPublishAppVer = pi.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
                }
            }

            mInitialized = true;
        }
    }

    /**
     * Does nothing before initialize, because the preferences helper does not exist yet.
     */
    public void setTrackingEnable(boolean enable) {
        if (!mInitialized) {
            return;
        }
        mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
    }

    public boolean isTrackingEnabled() {
        // Returns true before initialize. After it, returns the stored flag, which defaults to
        // true.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * These accessors lock the singleton instance even though the fields are static; they are
     * consistent only because there is a single instance.
     */
    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized void setGameUserId(String gameUserId) {
        mGameUserId = gameUserId;
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
    }

    public synchronized String getServerId() {
        return mServerId;
    }

    public synchronized void setLevel(int level) {
        mLevel = level;
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    /**
     * GetSdkAppId
     *
     * @return Sdk AppId
     */
    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    /**
     * GetSdkAppKey
     *
     * @return Sdk AppKey
     */
    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    /**
     * Get Sdk id
     *
     * @return Sdk id
     */
    public synchronized String getSdkId() {
        return SDK_ID;
    }

    /**
     * Get Patch id, only for hot patch
     *
     * @return Patch id
     */
    public synchronized int getPatchId() {
        // Returns 0 when nothing has been stored. Like every preference-backed accessor, it needs
        // initialize to have run.
        return mSdkConfigSPHelper.getInt(GhwConfig.SP_KEY_PATCH_ID, 0);
    }

    /**
     * Get Patch version, only for hot patch
     *
     * @return Patch version
     */
    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt(GhwConfig.SP_KEY_PATCH_VERSION, 0);
    }

    /**
     * Get App package name
     *
     * @return App package name
     */
    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    /**
     * Get App version code
     *
     * @return App version code
     */
    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    /**
     * Get client Os version code
     *
     * @return Os version code
     */
    public synchronized int getClientOsVersion() {
        return mClientOsVersion;
    }

    /**
     * Get Client model
     *
     * @return Client model
     */
    public synchronized String getClientModel() {
        return mClientModel;
    }

    /**
     * Set Patch version, only for hot patch
     */
    public synchronized void setPatchVersion(int version) {
        // Written only to preferences and not cached; getPatchVersion reads it back from the same
        // key.
        mSdkConfigSPHelper.saveInt(GhwConfig.SP_KEY_PATCH_VERSION, version);
    }

    /**
     * Get GhwSdk version
     *
     * @return Get GhwSdk version
     */
    public synchronized String getSdkVer() {
        return mSdkVer;
    }

    /**
     * Get OS name
     *
     * @return OS name
     */
    public synchronized String getOS() {
        return mOS;
    }

    /**
     * Get Sdk request base url
     *
     * @return Sdk request base url
     */
    public synchronized String getSdkRequestBaseUrl() {
        return mSdkRequestBaseUrl;
    }

    /**
     * Set client id and save it to the SDK config
     *
     * @param cid client id
     */
    public synchronized void setClientId(String cid) {
        mClientId = cid;
        // Saved under the client id preference key, but initialize sets mClientId from
        // GhwUtil.getClientId rather than reading this key.
        mSdkConfigSPHelper.saveString(GhwConfig.SP_KEY_CLIENT_ID, mClientId);
    }

    /**
     * Get client id
     *
     * @return client id
     */
    public synchronized String getClientId() {
        return mClientId;
    }

    /**
     * Get Device id
     *
     * @return Device id
     */
    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Set channel id
     *
     * @param channelId channel id
     */
    public synchronized void setChannelId(String channelId) {
        mChannelId = channelId;
        mSdkConfigSPHelper.saveString(GhwConfig.SP_KEY_CHANNEL_ID, channelId);
    }

    /**
     * Get channel id
     *
     * @return channel id
     */
    public synchronized String getChannelId() {
        return mChannelId;
    }

    /**
     * Get channel info read from the channel meta data
     *
     * @return channel
     */
    public synchronized String getChannel() {
        // Returns the unknown placeholder whenever StringUtil.isEmpty says the manifest channel is
        // empty.
        return StringUtil.isEmpty(mChannel) ? GhwConfig.FIELD_VALUE_UNKNOWN : mChannel;
    }

    /**
     * Set campaign id
     *
     * @param campaignId campaign id
     */
    public synchronized void setCampaignId(String campaignId) {
        mCampaignId = campaignId;
        mSdkConfigSPHelper.saveString(GhwConfig.SP_KEY_CAMPAIGN_ID, campaignId);
    }

    /**
     * Get campaign id
     *
     * @return campaign id
     */
    public synchronized String getCampaignId() {
        return mCampaignId;
    }

    /**
     * Add a Runnable in ThreadPool
     *
     * @param runnable Runnable
     */
    public synchronized void addExecTask(Runnable runnable) {
        // All callers share one fixed pool of THREAD_POOL_SIZE (16) threads; if all are busy, new
        // tasks wait in its queue.
        mExecutorService.submit(runnable);
    }

    public void setDebugMode(boolean isDebug) {
        mDebugMode = isDebug;
        LogUtil.setDebugMode(mDebugMode);
    }

    /**
     * Returns whether the current state of the debug model.
     */
    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Whether the extend feature is enabled by the server config
     */
    public boolean isExtendEnabled() {
        // False before initialize. After it, returns the server-supplied flag, which defaults to
        // true until a successful fetch stores a value.
        return !mInitialized ? false : mSdkConfigSPHelper.getBoolean(GhwConfig.SP_KEY_ENABLE_EXTEND, true);
    }

    /**
     * Allow to check patch files and doing update
     */
    public boolean isHotPatchEnabled() {
        return !mInitialized ? false : mSdkConfigSPHelper.getBoolean(GhwConfig.SP_KEY_ENABLE_PATCH, true);
    }

    /**
     * Not synchronized, unlike most setters; it only replaces a static reference.
     */
    public void setLoginFlowType(GhwLogin.FlowType flowType) {
        mLoginFlowType = flowType;
    }

    public GhwLogin.FlowType getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * AsyncTask to load parameter asynchronous.
     */
    private class InitConfigTask extends AsyncTask<String, Integer, GhwParameterResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs the blocking network fetch on AsyncTask's background thread, keeping it off the
         * main thread.
         */
        @Override
        protected GhwParameterResult doInBackground(String... params) {
            return loadParameterAndWait();
        }

        @Override
        protected void onPostExecute(GhwParameterResult result) {
            super.onPostExecute(result);
            // Only a result code of 200 updates the stored flags. Any failure leaves the earlier
            // values, or the true defaults, in place.
            switch (result.getCode()) {
                case 200: {
                    mSdkConfigSPHelper.saveBoolean(GhwConfig.SP_KEY_ENABLE_EXTEND, result.isEnableExtend());
                    mSdkConfigSPHelper.saveBoolean(GhwConfig.SP_KEY_ENABLE_PATCH, result.isEnableHotPatch());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Load parameter asynchronously.
     */
    public void loadParameterAsync() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        InitConfigTask initConfigTask = new InitConfigTask();
        initConfigTask.execute();
    }

    /**
     * Load parameter synchronously.
     *
     * @return Parameter result
     */
    public GhwParameterResult loadParameterAndWait() {
        // Does network I/O on the calling thread and always returns a result object. Failures come
        // back as code 400 with a message, not as thrown checked exceptions.
        GhwParameterResult ghwParameterResult = new GhwParameterResult();

        StringBuilder signStringBuilder = new StringBuilder();
        signStringBuilder.append(mSdkAppId).append(mSdkAppKey).append(mClientId)
                .append(mOS).append(mSdkVer);

        // If MD5 is unavailable, osign stays null and is still put into the request parameters.
        String osign = null;
        try {
            osign = GhwUtil.getMD5Hex(signStringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        LogUtil.d("GhwSdkParameters", "sign:" + osign);
        // TreeMap keeps the parameters in key order: appId, clientId, os, osign, sdkVer.
        SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
        requestParams.put("appId", mSdkAppId);
        requestParams.put("clientId", mClientId);
        requestParams.put("os", mOS);
        requestParams.put("sdkVer", mSdkVer);
        requestParams.put("osign", osign);

        try {
            HttpResult<String> result = HttpRequest.httpPostRequest(GhwSdkProperties.getInstance().getSdkRequestBaseUrl()
                    + GhwConfig.REQUEST_URL_CONFIG, requestParams);
            String data = result.getResponseData();
            LogUtil.d("GhwSdkParameters", "response data:" + data);

            // Success needs both an HTTP 200 status and a "code" of 200 in the JSON body; a 200
            // status with any other body code gives 400.
            if (200 == result.getResponseCode()) {
                JSONObject jObj = new JSONObject(data);
                int code = jObj.optInt("code");

                if (200 == code) {
                    ghwParameterResult.setCode(200);
                    ghwParameterResult.setMessage("Get data success");
                    ghwParameterResult.setFbSecretKey(jObj.optString("fbSecretKey"));
                    ghwParameterResult.setAfadAppKey(jObj.optString("afadAppKey"));
                    ghwParameterResult.setAfadChannelId(jObj.optString("afadChannelId"));
                    ghwParameterResult.setRycadChannelId(jObj.optString("rycadChannelId"));
                    // Both feature flags default to true when the server leaves them out.
                    ghwParameterResult.setEnableExtend(jObj.optBoolean("enableExtend", true));
                    ghwParameterResult.setEnableHotPatch(jObj.optBoolean("enableHotPatch", true));
                } else {
                    ghwParameterResult.setCode(400);
                    ghwParameterResult.setMessage("Get data failed");
                }
            } else {
                // A non-200 body must also be JSON; if it is not, the JSONException handler below
                // records the failure instead. When "msg" is empty, the message is built from the
                // code, so body {"code":503} gives "Http request error: 503--".
                JSONObject jObj = new JSONObject(data);
                int errorCode = jObj.optInt("code");
                String errorMsg = jObj.optString("msg");
                ghwParameterResult.setCode(400);
                ghwParameterResult.setMessage(StringUtil.isEmpty(errorMsg) ? ("Http request error: " + errorCode + "--" + errorMsg) : errorMsg);
            }
        } catch (IOException | JSONException e) {
            ghwParameterResult.setCode(400);
            ghwParameterResult.setMessage(e.toString());
            e.printStackTrace();
        }

        return ghwParameterResult;
    }

    /**
     * Synchronized ExecutorService
     * Use fixed num ThreadPool
     */
    private static synchronized void syncExecutorService(int threadPoolSize) {
        // Checked under the class lock, so repeated calls never replace or duplicate the pool.
        if (null == mExecutorService) {
            mExecutorService = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r);
                }
            });
        }
    }

}
