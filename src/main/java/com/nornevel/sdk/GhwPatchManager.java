/*
 * Downloads, verifies, installs and loads a hot-patch APK through one shared instance. initialize
 * must run first: it keeps the application context, creates the "download" and "patch" folders
 * under the cache directory, opens the shared preferences and queues a load of any patch already
 * recorded there. checkUpdate sends a signed request on a background task and posts the parsed
 * result to LocalHandler on the main looper. The handler either reports the result to the caller
 * or calls startUpdate, which queues a ThinDownloadManager download into the download folder. When
 * the download completes, copyPatchFile checks the file's MD5 and signing certificate, copies it
 * into the patch folder and records its path and MD5, so that a later initialize call loads it.
 * The flags mCheckingUpdate, mUpdating and mLoadingPatch are read and written by both background
 * tasks and the main thread to keep runs from overlapping, and each stage reports its outcome
 * through notifyServerPatchStatus.
 */
package com.nornevel.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwApkInfo;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwSdkUpdateInfo;
import com.nornevel.sdk.observer.NetworkObserver;
import com.nornevel.sdk.patch.PatchMain;
import com.nornevel.sdk.patch.PatchResult;
import com.nornevel.sdk.util.FileUtil;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热修复模块功能接口。
 *
 */
public class GhwPatchManager {
    private static final String TAG = "GHWSDK_3.3.0.3_PATCH";
    /**
     * Number of worker threads given to the single ThinDownloadManager created in download.
     */
    private static final int DOWNLOADER_THREAD_NUM = 2;
    /**
     * Expected digest of the patch APK's first signing certificate, compared with the output of
     * GhwUtil.getSignSHAWithMD5 in verifyPatchFile for both installing and loading.
     */
    private static final String SDK_SIGN_SHA_BASE64 = "5c377805ab778629ab15229f947dff04";

    /**
     * Created lazily by getInstance and never cleared, so the same instance and its state last for
     * the whole process.
     */
    private static GhwPatchManager mInstance = null;

    /**
     * Bound to the main looper, so every result posted from a background task or download listener
     * is handled, and every GhwCallback invoked, on the main thread.
     */
    private final GhwPatchManager.LocalHandler mHandler = new LocalHandler(Looper.getMainLooper());
    private Context mAppContext;
    /**
     * Set once by initialize; later initialize calls skip setup, ignore their context and only
     * retry loading the patch.
     */
    private boolean mInitialized = false;
    /**
     * Receives download and install results from LocalHandler; overwritten by each accepted
     * startUpdate call, including the call with a null callback made for automatic or forced
     * updates.
     */
    private GhwCallback<String> mUpdateCallback;
    private GhwCallback<GhwSdkUpdateInfo> mCheckUpdateCallback;
    /**
     * True when checkUpdate was given a null callback, which makes handleCheckResultMessage start
     * the download itself.
     */
    private boolean mAutoUpdate = true;
    private PatchResult mPatchResult;
    private File mDownloadFolder;
    private File mPatchFolder;
    private GhwSharedPrefHelper mSharedPrefHelper;
    /**
     * Result of the last completed check; handleDownloadFinishedMessage takes the expected MD5 of
     * the downloaded file from it.
     */
    private GhwSdkUpdateInfo mUpdateInfo;
    /**
     * Set by checkUpdate before its task is queued and cleared by that task before it posts the
     * result.
     */
    private boolean mCheckingUpdate = false;
    /**
     * True from an accepted startUpdate until the download fails or the copy task finishes; it
     * also blocks checkUpdate.
     */
    private boolean mUpdating = false;
    /**
     * Set while the loadPatchIfExists task runs, so a repeated initialize does not load the same
     * patch twice at once.
     */
    private boolean mLoadingPatch = false;
    /**
     * Created on the first download and reused for every later one.
     */
    private ThinDownloadManager mDownloadManager;

    /**
     * Decided once when the class loads; checkUpdate, startUpdate, loadPatchIfExists and
     * loadPatchFile all stop early when it is false.
     */
    private static boolean mSupported = false;

    static {
        // Support depends on the API level: 22 and 20–21 are refused without loading anything; any
        // level above 14 not caught by those checks loads the native library and counts as
        // supported; 14 and below stay false. For example, API 21 gives false, while API 23 gives
        // true once the library loads.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                mSupported = false;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                mSupported = false;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                System.loadLibrary("dexposed");
                mSupported = true;
            }
        } catch (Throwable e) {
            // A failed System.loadLibrary throws UnsatisfiedLinkError, which is an Error rather
            // than an Exception, so Throwable is caught here and support stays off.
            mSupported = false;
            e.printStackTrace();
        }
    }

    /**
     * 加载补丁失败状态码：16。
     * <p/>补丁文件md5校验失败
     */
    public static final int PATCH_MD5_INVALID = 16;

    /**
     * 加载补丁失败状态码：17。
     * <p/>获取apk包信息失败，包信息为null
     */
    public static final int PATCH_INFO_ERROR = 17;

    /**
     * 加载补丁失败状态码：18。
     * <p/>补丁文件版本号无效
     */
    public static final int PATCH_VERSION_INVALID = 18;

    /**
     * 加载补丁失败状态码：19。
     * <p/>补丁文件签名与预置签名不符
     */
    public static final int PATCH_SIGN_INVALID = 19;

    /**
     * 加载补丁失败状态码：9。
     * <p/>补丁文件不存在
     */
    public static final int PATCH_NOT_FOUND = 9;

    /**
     * 加载补丁成功状态码：0。
     * <p/>补丁文件验证成功
     */
    public static final int PATCH_VERIFY_SUCCESS = 0;

    /**
     * Registered once in initialize; its handler does nothing, so connectivity is instead checked
     * at call time in checkUpdate and startUpdate.
     */
    private NetworkObserver mNetworkObserver = new NetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean connected, NetworkInfo info, NetworkInfo preInfo) {
        }
    };

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private GhwPatchManager() {

    }

    /**
     * 获取GhwPatchManager单例对象实例。
     *
     * @return GhwPatchManager的实例对象
     */
    public static GhwPatchManager getInstance() {
        // Every call takes the class lock, so two threads cannot each create an instance.
        synchronized (GhwPatchManager.class) {
            if (mInstance == null) {
                mInstance = new GhwPatchManager();
            }
        }

        return mInstance;
    }

    /**
     * 初始化，并加载已存在的补丁文件。
     *
     * @param context 调用activity的上下文
     */
    public void initialize(Context context) {
        // Setup is skipped on later calls, but a patch is still loaded if none is loading at that
        // moment.
        if (mInitialized) {
            loadPatchIfExists();
            return;
        }

        // The application context is kept instead of the caller's, so this long-lived instance
        // holds no activity.
        mAppContext = context.getApplicationContext();

        NetworkManager.getInstance(mAppContext).registerNetworkObserver(mNetworkObserver);

        File cacheDir = mAppContext.getCacheDir();

        // isInPatchFolder compares file locations against mPatchFolder, so only files placed in
        // this folder by copyPatchFile count as installed.
        mDownloadFolder = new File(cacheDir, "download");
        mPatchFolder = new File(cacheDir, "patch");
        if (!mDownloadFolder.exists()) {
            mDownloadFolder.mkdirs();
        }
        if (!mPatchFolder.exists()) {
            mPatchFolder.mkdirs();
        }

        // This preference store holds the installed patch path, its MD5, the stored patch version
        // and the patch id from the last check.
        mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mAppContext, GhwConfig.SHARE_PRE_CONFIG);
        mInitialized = true;
        loadPatchIfExists();
    }

    /**
     * 向服务器发起热补更新请求，根据返回的更新信息，确定是否更新补丁文件。<br>
     * <b>注意：</b><br>
     * <li>热补更新功能必须开启。若传入的回调函数callback为null，则自动下载最新的补丁文件完成热补的升级。
     *
     * @param callback 请求执行结果回调，“更新成功”不代表补丁文件下载成功，<br>
     * 而是指服务器端有补丁更新版本。如果需要对补丁文件下载结果进行监控，<br>
     * 请调用{@link GhwPatchManager#startUpdate(GhwSdkUpdateInfo, GhwCallback)}
     */
    public void checkUpdate(GhwCallback<GhwSdkUpdateInfo> callback) {
        // The guards run in order: device support (-401), network (-402), feature switch (400),
        // then a busy check; each failure reaches the callback only when one was given.
        if (!mSupported) { // 不支持修复
            if (callback != null) {
                callback.onError(-401, "Device not supported", null, null);
            }
            return;
        }

        // 检查网络状态是否可用
        if (!NetworkManager.getInstance(mAppContext).isNetworkConnected()) {
            if (callback != null) {
                callback.onError(-402, "Network unavailable", null, null);
            }
            return;
        }

        // 补丁升级必须开启，才能执行后面的代码
        if (!GhwSdkProperties.getInstance().isHotPatchEnabled()) {
            if (callback != null) {
                callback.onError(400, "Hot patch update disabled", null, null);
            }
            return;
        }

        // 避免同时检查更新
        if (mCheckingUpdate || mUpdating) {
            // Unlike the other guards, a busy state returns without calling the callback.
            return;
        }

        // Set before the task is queued, so that a second call made meanwhile stops above.
        mCheckingUpdate = true;
        // Stored for handleCheckResultMessage, which runs later on the main thread.
        mCheckUpdateCallback = callback;
        mUpdateInfo = null;
        // A null callback switches on automatic download of whatever the check finds.
        mAutoUpdate = mCheckUpdateCallback == null;
        // Runs on the SDK's task executor, keeping the blocking HTTP call off the caller's thread.
        GhwSdkProperties.getInstance().addExecTask(new Runnable() {

            @Override
            public void run() {
                GhwSdkUpdateInfo updateInfo = new GhwSdkUpdateInfo();

                // 生成签名字符串，发起网络请求时使用
                StringBuilder signSB = new StringBuilder();
                // The same timestamp goes into the sign string and the "ots" parameter, so the
                // signed value and the sent value match.
                long ots = GhwUtil.getCurrentTimestamp();
                // The sign input is these values joined with no separators in exactly this order;
                // its MD5 hex becomes the "osign" parameter, so changing the order or the set of
                // fields changes every signature.
                signSB.append(GhwSdkProperties.getInstance().getPatchVersion())
                        .append(GhwSdkProperties.getInstance().getSdkId())
                        .append(GhwSdkProperties.getInstance().getSdkVer())
                        .append(GhwSdkProperties.getInstance().getSdkAppId())
                        .append(GhwSdkProperties.getInstance().getSdkAppKey())
                        .append(GhwSdkProperties.getInstance().getAppPackageName())
                        .append(GhwSdkProperties.getInstance().getPublishAppVer())
                        .append(GhwSdkProperties.getInstance().getChannel())
                        .append(GhwSdkProperties.getInstance().getOS())
                        .append(GhwSdkProperties.getInstance().getClientOsVersion())
                        .append(GhwSdkProperties.getInstance().getClientModel())
                        .append(GhwSdkProperties.getInstance().getDeviceId())
                        .append(GhwSdkProperties.getInstance().getClientId())
                        .append(ots)
                        .append(GhwSdkProperties.getInstance().getUserId());

                // If MD5 is unavailable, sign stays null and the request is still sent with that
                // value.
                String sign = null;
                try {
                    sign = GhwUtil.getMD5Hex(signSB.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(TAG, "Check patch update--Get sign string failed: "
                            + LogUtil.getStackTrace(e));
                }

                LogUtil.d(TAG, "Check patch update--sign:" + sign);

                // The reported version falls back to 0 unless the stored path names an existing
                // file inside the patch folder; the stored version is reset as well. For example,
                // a stored path in the download folder is reported as version 0.
                int patchVersion = GhwSdkProperties.getInstance().getPatchVersion();
                String path = mSharedPrefHelper.getString(GhwConfig.SP_KEY_PATCH_PATH, "");
                if (StringUtil.isEmpty(path) || !new File(path).exists()
                        || !isInPatchFolder(new File(path))) {
                    patchVersion = 0;
                    GhwSdkProperties.getInstance().setPatchVersion(patchVersion);
                }

                // TreeMap keeps the request parameters sorted by key name.
                SortedMap<String, Object> parameters = new TreeMap<String, Object>();
                parameters.put("patchVersion", patchVersion);
                parameters.put("sdkId", GhwSdkProperties.getInstance().getSdkId());
                parameters.put("sdkVersion", GhwSdkProperties.getInstance().getSdkVer());
                parameters.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
                parameters.put("appKey", GhwSdkProperties.getInstance().getSdkAppKey());
                parameters.put("publishAppId", GhwSdkProperties.getInstance().getAppPackageName());
                parameters.put("publishAppVer", GhwSdkProperties.getInstance().getPublishAppVer());
                parameters.put("platformId", GhwSdkProperties.getInstance().getChannel());
                parameters.put("clientOs", GhwSdkProperties.getInstance().getOS());
                parameters.put("clientOsVersion", GhwSdkProperties.getInstance().getClientOsVersion());
                parameters.put("clientModel", GhwSdkProperties.getInstance().getClientModel());
                parameters.put("deviceId", GhwSdkProperties.getInstance().getDeviceId());
                parameters.put("clientId", GhwSdkProperties.getInstance().getClientId());
                parameters.put("ots", ots);
                parameters.put("userId", GhwSdkProperties.getInstance().getUserId());
                parameters.put("osign", sign);

                // Http请求
                try {
                    String url = GhwSdkProperties.getInstance().getSdkRequestBaseUrl()
                            + GhwConfig.REQUEST_URL_PATCH_CHECK;
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(url, parameters);
                    String responseData = httpResult.getResponseData();

                    LogUtil.d(TAG, "Check patch update--response data:" + responseData);

                    // 解析返回的json字符串
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        updateInfo.setCode(code);
                        if (200 == code) {
                            updateInfo.setMessage(msg == null ? "Get data success" : msg);
                            // Whether an update exists is read from the "upgrated" key as the
                            // response spells it.
                            updateInfo.setHasUpdate(jsonObject.optBoolean("upgrated"));
                            int patchId = jsonObject.optInt("patchId");
                            // The patch id is saved now because notifyServerPatchStatus reads it
                            // from preferences at each later stage; an install error removes it
                            // again.
                            mSharedPrefHelper.saveInt(GhwConfig.SP_KEY_PATCH_ID, patchId);
                            updateInfo.setPatchId(patchId);
                            updateInfo.setPatchVersion(jsonObject.optInt("patchVersion"));
                            // The "patchEncrypt" value is the expected MD5 of the downloaded file,
                            // checked by verifyPatchFile before the copy.
                            updateInfo.setMd5(jsonObject.optString("patchEncrypt"));
                            updateInfo.setModuleId(jsonObject.optString("moduleId"));
                            updateInfo.setForceUpdate(jsonObject.optBoolean("isMandatory"));

                            // 下载补丁地址
                            updateInfo.setDownloadUrl(jsonObject.optString("downloadUrl"));
                        } else {
                            updateInfo.setMessage(msg == null ? "Http request error" : msg);
                        }
                    } else { // Http返回码错误
                        // The error body is still parsed as JSON; if it is not JSON, the
                        // JSONException below sets code 400 instead.
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        updateInfo.setCode(400);
                        updateInfo.setMessage("FacebookLogin http request error: " + code
                                + (msg == null ? "" : "--" + msg));
                    }
                } catch (IOException | JSONException e) {
                    // Any I/O or parse failure ends as code 400 with the exception text as the
                    // message.
                    updateInfo.setCode(400);
                    updateInfo.setMessage(e.toString());
                    LogUtil.e(TAG, "Check patch update--error: " + LogUtil.getStackTrace(e));
                }

                // Cleared on the worker thread before posting, so a new checkUpdate can start
                // before the handler has processed this result.
                mCheckingUpdate = false;
                mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_CHECK_RESULT, updateInfo));
            }
        });
    }

    /**
     * 开始下载补丁包。
     * <p>
     *     如果补丁下载完成，并安装成功后，会收到回调函数callback中的{@link GhwCallback#onSuccess(int, String, Object)}，
     *     参数data类型为String，全路径文件名。
     * @param updateInfo 检查更新返回的更新信息，具体字段信息参考{@link GhwSdkUpdateInfo}。
     * @param callback 请求执行结果回调
     *
     */
    public void startUpdate(GhwSdkUpdateInfo updateInfo, GhwCallback<String> callback) {
        // Runs the same guards as checkUpdate, then requires an update to exist and refuses a
        // second concurrent update with an error rather than silently.
        if (!mSupported) {
            if (callback != null) {
                callback.onError(-401, "Device not supported", null, null);
            }
            return;
        }

        // 检查网络状态是否可用
        if (!NetworkManager.getInstance(mAppContext).isNetworkConnected()) {
            if (callback != null) {
                callback.onError(-402, "Network unavailable", null, null);
            }
            return;
        }

        // 补丁升级必须开启，才能执行后面的代码
        if (!GhwSdkProperties.getInstance().isHotPatchEnabled()) {
            if (callback != null) {
                callback.onError(400, "Hot patch update disabled", null, null);
            }
            return;
        }

        // 如果有最新版本，执行下载操作，否则提示“没有最新版本”
        if (updateInfo == null || !updateInfo.hasUpdate()) {
            if (callback != null) {
                callback.onError(400, "New version not found", null, null);
            }
            return;
        }

        // 避免同时更新补丁
        if (mUpdating) {
            if (callback != null) {
                callback.onError(400, "Patch is updating!", null, null);
            }
            return;
        }

        // Each later download and install message is reported to this callback.
        mUpdateCallback = callback;
        // Set before the download is queued and cleared only by the download failure listener or
        // the copy task.
        mUpdating = true;
        download(updateInfo.getDownloadUrl(), updateInfo.getPatchVersion(), mUpdateCallback);
    }

    private void download(String url, final int version, final GhwCallback<String> callback) {
        Uri downloadUri = Uri.parse(url);
        // The file name comes from the version, so version 7 becomes
        // "<cache>/download/ghw_sdk_patch_v7.apk"; downloading the same version again targets the
        // same file.
        String fileName = mDownloadFolder + "/" + getPatchFileName(version);
        Uri destinationUri = Uri.parse(fileName);
        // The start message is only logged by the handler.
        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_START_DOWNLOAD, url));

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "Ghw-Sdk-Patch")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH) // Setting a priority
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        LogUtil.i("onDownloadComplete", id);
                        // Rebuilds the same folder and name used for the destination URI instead
                        // of reading it back from the request.
                        File file = new File(mDownloadFolder, getPatchFileName(version));
                        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_DOWNLOAD_FINISHED, file));
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        LogUtil.i("onDownloadFailed", errorMessage);
                        // Cleared before posting, so startUpdate accepts a retry while the failure
                        // is being reported.
                        mUpdating = false;
                        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_DOWNLOAD_ERROR, errorMessage));
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        LogUtil.i("onProgress", progress);
                    }
                });

        // One ThinDownloadManager with two threads serves every download.
        if (mDownloadManager == null) {
            mDownloadManager = new ThinDownloadManager(DOWNLOADER_THREAD_NUM);
        }
        // The returned id is only logged; nothing keeps it to cancel or track the request.
        int downloadId = mDownloadManager.add(downloadRequest);

        LogUtil.i("downloadId", downloadId);
    }

    private void loadPatchIfExists() {
        // Returns when a load is already running or the device is unsupported; the load itself
        // runs on the task executor.
        if (mLoadingPatch || !mSupported) {
            return;
        }

        GhwSdkProperties.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                mLoadingPatch = true;
                // An empty stored path means no patch has been installed, so nothing is loaded or
                // cleaned.
                String oldPatchPath = mSharedPrefHelper.getString(GhwConfig.SP_KEY_PATCH_PATH, "");
                if (StringUtil.isEmpty(oldPatchPath)) {
                    LogUtil.d(TAG, "No old patch file found!");
                    mLoadingPatch = false;
                    return;
                }

                File patchFile = new File(oldPatchPath);
                // A stored path that no longer exists, or points outside the patch folder, is
                // forgotten by removing its preference entries.
                if (!patchFile.exists() || !isInPatchFolder(patchFile)) {
                    LogUtil.d(TAG, "No old patch file found!");
                    clearCache();
                    mLoadingPatch = false;
                    return;
                }

                // The MD5 stored at install time is checked again at every load, so a file changed
                // since install fails and is deleted.
                String patchMD5 = mSharedPrefHelper.getString(GhwConfig.SP_KEY_PATCH_MD5, "");
                // On success the actual loading happens in a further task queued by loadPatchFile;
                // on failure the records and the file are removed.
                if (verifyPatchFile(patchFile, patchMD5, SDK_SIGN_SHA_BASE64) == PATCH_VERIFY_SUCCESS) {
                    loadPatchFile(mAppContext, patchFile);
                } else {
                    clearCache();
                    FileUtil.deleteFile(patchFile);
                }

                // clean last not used patch
                File folder = patchFile.getParentFile();
                // Every other file in the patch folder is deleted, so at most the current patch
                // stays there.
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (!patchFile.equals(file)) {
                        FileUtil.deleteFile(file);
                    }
                }

                mLoadingPatch = false;
            }
        });
    }

    private void clearCache() {
        // Removes the path, version and MD5 entries but keeps the patch id saved by the last
        // check.
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_PATCH_PATH);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_PATCH_VERSION);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_PATCH_MD5);
    }

    /**
     * Runs PatchMain.load on the task executor and reports the outcome through LocalHandler, which
     * tells the server.
     */
    private void loadPatchFile(final Context context, final File patchFile) {
        if (!mSupported) {
            LogUtil.e(TAG, "Device not supported");
            return;
        }

        // load patch
        if (patchFile == null || !patchFile.exists()) {
            LogUtil.w(TAG, "No patch file found!");
            return;
        }

        GhwSdkProperties.getInstance().addExecTask(new Runnable() {

            @Override
            public void run() {
                // The result is kept in mPatchResult; its error text is only logged.
                mPatchResult = PatchMain.load(context, patchFile.getPath(), null);
                if (mPatchResult.isSuccess()) {
                    mHandler.sendEmptyMessage(LocalHandler.MSG_LOAD_PATCH_SUCCESS);
                    LogUtil.d(TAG, "patch success!");
                } else {
                    mHandler.sendEmptyMessage(LocalHandler.MSG_LOAD_PATCH_ERROR);
                    LogUtil.d(TAG, "patch error is " + mPatchResult.getErrorInfo());
                }
            }
        });
    }

    private String getPatchFileName(int version) {
        // Shared by download and the completion listener so that both name the same file.
        return "ghw_sdk_patch_v" + version + ".apk";
    }

    private boolean isInPatchFolder(File file) {
        try {
            // Canonical paths resolve ".." and links, so "<cache>/patch/../download/a.apk"
            // resolves to the download folder and is rejected; an IOException also counts as
            // outside.
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(mPatchFolder.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    private int verifyPatchFile(File file, String patchMD5, String patchSignSHA) {
        // Checks run in order (existence, MD5, package info, signature) and the first failure's
        // code is returned.
        if (file == null || !file.exists()) {
            return PATCH_NOT_FOUND;
        }

        // verify md5
        try {
            // Any exception while hashing is reported as an MD5 mismatch.
            String md5 = GhwUtil.getFileMD5(file.getAbsolutePath());
            if (!patchMD5.equals(md5)) {
                return PATCH_MD5_INVALID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return PATCH_MD5_INVALID;
        }

        // verify sign
        GhwApkInfo apkInfo = GhwUtil.getAPKInfo(file.getAbsolutePath());
        if (apkInfo == null) {
            return PATCH_INFO_ERROR;
        }
        // Only the first signature in the package is compared with the expected digest.
        String signMD5 = GhwUtil.getSignSHAWithMD5(apkInfo.getSignatures()[0]);

        if (!patchSignSHA.equals(signMD5)) {
            return PATCH_SIGN_INVALID;
        }

        return PATCH_VERIFY_SUCCESS;
    }

    private void copyPatchFile(final File srcFile, final File targetFile, final String patchMD5) {
        // Missing files, or a source equal to the target, are reported straight away as an install
        // error without queuing a task.
        if (srcFile == null || targetFile == null || !srcFile.exists() || srcFile.equals(targetFile)) {
            mHandler.sendEmptyMessage(LocalHandler.MSG_COPY_FILE_ERROR);
            return;
        }

        GhwSdkProperties.getInstance().addExecTask(new Runnable() {

            @Override
            public void run() {
                // Package info is read before verification so that its version code can become the
                // stored patch version after a successful copy.
                GhwApkInfo apkInfo = GhwUtil.getAPKInfo(srcFile.getAbsolutePath());
                if (verifyPatchFile(srcFile, patchMD5, SDK_SIGN_SHA_BASE64) == PATCH_VERIFY_SUCCESS) {
                    // Verification success is reported to the server before the copy, so a later
                    // copy failure follows an already reported success.
                    notifyServerPatchStatus(GhwConfig.PATCH_PROGRESS_VERIFY, GhwConfig.PATCH_STATUS_SUCC);
                    try {
                        // The downloaded file is deleted and the new path and MD5 are saved only
                        // after the copy completes; if the copy throws, the previous records stay.
                        FileUtil.copyFile(srcFile, targetFile);
                        FileUtil.deleteFile(srcFile);
                        mSharedPrefHelper.saveString(GhwConfig.SP_KEY_PATCH_PATH, targetFile.getAbsolutePath());
                        mSharedPrefHelper.saveString(GhwConfig.SP_KEY_PATCH_MD5, patchMD5);
                        // This version code is what checkUpdate reports on the next check; 0 is
                        // used if package info could not be read.
                        GhwSdkProperties.getInstance().setPatchVersion(apkInfo == null ? 0 : apkInfo.getVersionCode());
                        mUpdating = false;
                        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_COPY_FILE_SUCCESS, targetFile));
                    } catch (IOException e) {
                        mUpdating = false;
                        mHandler.sendEmptyMessage(LocalHandler.MSG_COPY_FILE_ERROR);
                        LogUtil.e(TAG, LogUtil.getStackTrace(e));
                    }
                } else {
                    mUpdating = false;
                    notifyServerPatchStatus(GhwConfig.PATCH_PROGRESS_VERIFY, GhwConfig.PATCH_STATUS_FAIL);
                    mHandler.sendEmptyMessage(LocalHandler.MSG_COPY_FILE_ERROR);
                }
            }
        });
    }

    /**
     * 通知服务端补丁包更新状态。
     * 
     * @param progress 1表示下载，2表示补丁包安装，3表示补丁文件加载
     * @param status 0表示成功，1表示失败
     */
    private void notifyServerPatchStatus(final int progress, final int status) {
        // Reporting is best effort: it runs in the background and its result or failure is only
        // logged, never passed to a caller.
        GhwSdkProperties.getInstance().addExecTask(new Runnable() {

            @Override
            public void run() {
                String clientId = GhwUtil.getClientId(mAppContext);
                // Uses the patch id saved by the last check, or 0 after an install error removed
                // it.
                int patchId = mSharedPrefHelper.getInt(GhwConfig.SP_KEY_PATCH_ID, 0);

                // 生成签名字符串，发起网络请求时使用
                StringBuilder signSB = new StringBuilder();
                // The sign input is patchId, clientId, userId, progress and status joined with no
                // separators in this order, then hashed to MD5 hex.
                signSB.append(patchId)
                        .append(clientId)
                        .append(GhwSdkProperties.getInstance().getUserId())
                        .append(progress)
                        .append(status);
                LogUtil.d(TAG, "Patch Notify--sign string:" + signSB.toString());

                String sign = null;
                try {
                    sign = GhwUtil.getMD5Hex(signSB.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(TAG, "Patch Notify--Get sign string failed: "
                            + LogUtil.getStackTrace(e));
                }

                LogUtil.d(TAG, "Patch Notify--sign:" + sign);

                SortedMap<String, Object> parameters = new TreeMap<String, Object>();
                parameters.put("patchId", patchId);
                parameters.put("clientId", clientId);
                parameters.put("userId", GhwSdkProperties.getInstance().getUserId());
                parameters.put("progress", progress);
                parameters.put("status", status);
                parameters.put("osign", sign);

                try {
                    String url = GhwSdkProperties.getInstance().getSdkRequestBaseUrl()
                            + GhwConfig.REQUEST_URL_PATCH_CALLBACK;
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(url, parameters);
                    String responseData = httpResult.getResponseData();

                    LogUtil.d(TAG, "Patch Notify--response data:" + responseData);

                    // 解析返回的json字符串
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        if (200 == code) {
                            LogUtil.i(TAG, "Patch Notify--success: " + msg);
                        }
                    } else { // Http返回码错误
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        LogUtil.e(TAG, "Patch Notify--error code: " + code + " message:" + msg);
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(TAG, "Patch Notify--exception: " + LogUtil.getStackTrace(e));
                }
            }
        });
    }

    /**
     * The non-static inner handler holds the outer instance, which the static field keeps for the
     * process anyway.
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        public static final int MSG_START_DOWNLOAD          = 1;
        public static final int MSG_PROGRESS_UPDATE         = 2;
        public static final int MSG_DOWNLOAD_FINISHED       = 3;
        public static final int MSG_DOWNLOAD_ERROR          = 4;
        public static final int MSG_COPY_FILE_SUCCESS       = 5;
        public static final int MSG_COPY_FILE_ERROR         = 6;
        public static final int MSG_LOAD_PATCH_SUCCESS      = 7;
        public static final int MSG_LOAD_PATCH_ERROR        = 8;
        /**
         * Posted by the checkUpdate task with a GhwSdkUpdateInfo as its object.
         */
        public static final int MSG_CHECK_RESULT            = 0;

        public LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_RESULT: // 检查更新返回结果
                    handleCheckResultMessage(msg);
                    break;
                case MSG_START_DOWNLOAD:
                    LogUtil.d(TAG, "Patch start download, from url: " + msg.obj);
                    break;
                case MSG_DOWNLOAD_FINISHED:
                    // A successful download is reported before verification and copy begin.
                    notifyServerPatchStatus(GhwConfig.PATCH_PROGRESS_DOWNLOAD, GhwConfig.PATCH_STATUS_SUCC);
                    handleDownloadFinishedMessage(msg);
                    break;
                case MSG_DOWNLOAD_ERROR:
                    LogUtil.e(TAG, "Patch file download error: " + msg.obj);
                    // The error message itself is only logged; the callback gets a fixed message.
                    notifyServerPatchStatus(GhwConfig.PATCH_PROGRESS_DOWNLOAD, GhwConfig.PATCH_STATUS_FAIL);
                    if (mUpdateCallback != null) {
                        mUpdateCallback.onError(400,
                                "Patch file download failed", null, null);
                    }
                    break;
                case MSG_COPY_FILE_SUCCESS:
                    // The object carries the installed target file, whose absolute path is handed
                    // to the update callback.
                    File newPatchFile = (File) msg.obj;
                    LogUtil.d(TAG, "New version patch file install succeed!"
                            + newPatchFile.getAbsolutePath());
                    if (mUpdateCallback != null) {
                        mUpdateCallback.onSuccess(200, "Patch file install succeed",
                                newPatchFile.getAbsolutePath());
                    }
                    break;
                case MSG_COPY_FILE_ERROR:
                    LogUtil.e(TAG, "New version patch file install error!");
                    // The patch id is removed, so any later report sends 0 until the next check
                    // saves a new id.
                    mSharedPrefHelper.remove(GhwConfig.SP_KEY_PATCH_ID);
                    if (mUpdateCallback != null) {
                        mUpdateCallback.onError(400,
                                "Patch file download failed", null, null);
                    }
                    break;
                case MSG_LOAD_PATCH_SUCCESS:
                    // A load result is only reported to the server; no caller callback is
                    // involved.
                    notifyServerPatchStatus(GhwConfig.PATCH_PROGRESS_APPLY_PATCH, GhwConfig.PATCH_STATUS_SUCC);
                    break;
                case MSG_LOAD_PATCH_ERROR:
                    notifyServerPatchStatus(GhwConfig.PATCH_PROGRESS_APPLY_PATCH, GhwConfig.PATCH_STATUS_FAIL);
                    break;
                default:
                    break;
            }
        }

        private void handleCheckResultMessage(Message msg) {
            GhwSdkUpdateInfo updateInfo = (GhwSdkUpdateInfo) msg.obj;
            // A missing result is reported as a failed check.
            if (updateInfo == null) {
                if (mCheckUpdateCallback != null) {
                    mCheckUpdateCallback.onError(400, "Check update failed", null, null);
                }
                return;
            }

            // Kept so that a download started from here or by a later startUpdate can look up the
            // expected MD5.
            mUpdateInfo = updateInfo;

            // 自动更新或强制更新时直接开始下载，否则将检查结果回调给调用方
            if (mAutoUpdate || updateInfo.isForceUpdate()) {
                startUpdate(updateInfo, null);
                if (mCheckUpdateCallback != null) {
                    if(updateInfo.isForceUpdate()) {
                        mCheckUpdateCallback.onSuccess(200,
                                "Check update success, " +
                                        "file would be download automatically because of force update",
                                        updateInfo);
                    }
                }
            } else {
                if (mCheckUpdateCallback != null) {
                    // Code 200 is reported as success even when there is no update, so callers
                    // must still read hasUpdate; codes other than 200 and 400 produce no callback.
                    switch (updateInfo.getCode()) {
                        case 200:
                            mCheckUpdateCallback.onSuccess(200, "Check update success", updateInfo);
                            break;
                        case 400:
                            mCheckUpdateCallback.onError(400,
                                    "Check update failed", updateInfo, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private void handleDownloadFinishedMessage(Message msg) {
            File downloadedFile = (File) msg.obj;
            LogUtil.d(TAG, "Patch file download finished, local file: "
                    + downloadedFile.getAbsolutePath());
            // The target keeps the downloaded file's name inside the patch folder, for example
            // "<cache>/patch/ghw_sdk_patch_v7.apk", and the expected MD5 comes from the last check
            // result.
            copyPatchFile(downloadedFile, new File(mPatchFolder, downloadedFile.getName()),
                    mUpdateInfo == null ? "" : mUpdateInfo.getMd5());
        }
    }
}
