/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it collects device,
 * app and SDK details into sorted maps and writes a readable .log report and a JSON .cache file
 * under the external cache directory. It then hands the crash to the previous handler. On
 * initialize and on each network reconnection it queues a background scan that collects .cache
 * paths into mCacheFiles and calls uploadCrashLog. That call POSTs the first file with an MD5
 * signature and deletes it for some result codes. initialize must run first: it sets mAppContext,
 * and uploads refuse to start while mInitialized is false.
 */
package com.nornevel.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.NetworkManager;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwCrashBean;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.observer.NetworkObserver;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "GHWSDK_3.3.0.3_CRASH";

    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still share
     * one instance.
     */
    private static CrashHandler mInstance = null;

    /**
     * Set in initialize to the application context. Every file path and package lookup after a
     * crash goes through it, so it must be set before a crash is handled.
     */
    private Context mAppContext;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mLocalExceptionHandler;

    // 用来存储设备信息
    private SortedMap<String, String> mDeviceInfo = new TreeMap<String, String>();

    /**
     * Holds the host package name, version name and version code. It is refilled on each crash and
     * read by both report writers.
     */
    private SortedMap<String, String> mAppInfo = new TreeMap<String, String>();

    /**
     * Holds the ids, versions, client id, app id, app key and user id from GhwSdkProperties. It
     * goes only into the JSON cache file, and is read back from there to build the upload
     * signature.
     */
    private SortedMap<String, String> mSdkInfo = new TreeMap<String, String>();

    /**
     * Paths of pending .cache files. It is cleared by each scan, filled on the executor and
     * drained by the upload task. The set is synchronized and sorted by path, so first() gives the
     * earliest-named file.
     */
    private SortedSet<String> mCacheFiles = Collections.synchronizedSortedSet(new TreeSet<String>());

    /**
     * Lets a repeated initialize skip setup and only rescan. uploadCrashLog also checks it, so no
     * upload begins until it is true.
     */
    private boolean mInitialized = false;

    /**
     * Shows that an upload task is queued or in flight. It is volatile because it is cleared on
     * the executor thread but read inside the synchronized uploadCrashLog.
     */
    private volatile boolean mTaskRunning = false;

    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例,单例模式
     */
    public static CrashHandler getInstance() {
        // Both the null check and the construction happen under the class lock, so two threads
        // calling at once cannot build two instances.
        synchronized (CrashHandler.class) {
            if (mInstance == null) {
                mInstance = new CrashHandler();
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     */
    public void initialize(Context context) {
        // A second call skips the permission check, the handler swap and the observer
        // registration. It only triggers a fresh scan of cached crash files.
        if(mInitialized) {
            scanUnHandledCrashLogCacheFile();
            return;
        }
        // checkPermissions only compares against the permissions the manifest requests, not those
        // granted at runtime. The check therefore passes as soon as the manifest declares storage
        // write access.
        Set<String> needCheckPermissions = new TreeSet<String>();
        needCheckPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        if (!checkPermissions(context, needCheckPermissions)) {
            StringBuilder builder = new StringBuilder();
            for (String permission : needCheckPermissions) {
                builder.append(permission).append("\n");
            }
            // The message lists each missing permission on its own line. Nothing has been
            // installed yet when it is thrown, so the app keeps its existing handler.
            throw new IllegalArgumentException("Permissions needed:\n " + builder.toString());
        }
        // The application context is kept so the singleton does not hold a context that may be
        // shorter-lived, such as an Activity.
        this.mAppContext = context.getApplicationContext();
        // 获取系统默认的UncaughtException处理器
        mLocalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The observer triggers a rescan whenever connectivity returns, which lets files that
        // failed while offline be uploaded later.
        NetworkManager.getInstance(mAppContext).registerNetworkObserver(mNetworkObserver);

        // This scan is queued before mInitialized is set. Its upload therefore only proceeds if
        // uploadCrashLog runs after the flag below becomes true.
        scanUnHandledCrashLogCacheFile();
        mInitialized = true;
    }

    /**
     * As a field initializer, this runs when the constructor runs. The observer is therefore
     * already non-null when initialize registers it, even though it is declared after that method.
     */
    private NetworkObserver mNetworkObserver = new NetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean connected, NetworkInfo networkInfo, NetworkInfo oldNetworkInfo) {
            // Disconnects are ignored; only a change to connected starts a new scan.
            if (connected) {
                // 联网后寻找未上报的崩溃日志缓存进行上报
                scanUnHandledCrashLogCacheFile();
            }
        }
    };

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The reports are written first, on the crashing thread, before control passes on. The
        // previous handler may end the process.
        handleException(ex);
        if (mLocalExceptionHandler != null) {
            mLocalExceptionHandler.uncaughtException(thread, ex);
        } else {
            // 没有系统默认的处理器时,等待后结束进程
            try {
                // With no earlier handler to delegate to, it waits two seconds, then kills the
                // process and exits with status 1, so the app does not linger after a crash.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Returns true for a null or empty name. Otherwise it returns true only if the manifest's
     * requested permissions contain the exact string. If the package lookup fails, it returns
     * false.
     */
    private boolean checkPermission(Context context, String permission) {
        boolean hasPermission = true;
        if (permission == null || "".equals(permission)) {
            return hasPermission;
        }
        PackageManager manager = context.getApplicationContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String permissions[] = info.requestedPermissions;
            if (permissions != null) {
                for (String p : permissions) {
                    if (permission.equals(p)) {
                        return hasPermission;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        hasPermission = false;
        return hasPermission;
    }

    /**
     * An empty or null collection counts as satisfied. Otherwise every entry must appear among the
     * requested permissions. If the package cannot be looked up, the set stays empty and the check
     * fails.
     */
    private boolean checkPermissions(Context context, Collection<String> needCheckPermissions) {
        boolean hasPermission;
        if (needCheckPermissions == null || needCheckPermissions.isEmpty()) {
            hasPermission = true;
            return hasPermission;
        }
        PackageManager manager = context.getApplicationContext().getPackageManager();
        PackageInfo info;
        Set<String> permissionSet = new TreeSet<String>();
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String permissions[] = info.requestedPermissions;
            if (permissions != null) {
                permissionSet.addAll(Arrays.asList(permissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // containsAll needs every name present. For example, requiring {A, B} against a manifest
        // with only A gives false.
        hasPermission = permissionSet.containsAll(needCheckPermissions);
        return hasPermission;
    }

    /**
     * 自定义错误处理,收集错误信息发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息,否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // The collect steps must come before both save calls, because the savers only read the
        // three maps filled here.
        if (ex == null) {
            return false;
        }
        // 收集设备参数信息
        collectDeviceInfo();
        collectAppInfo(mAppContext);
        collectSDKInfo(mAppContext);
        saveCrashInfo2File(ex);
        saveCrashJSON2File(ex);

        return true;
    }

    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo() {
        // The same keys are written on every call, so a later crash overwrites earlier values
        // instead of adding entries.
        mDeviceInfo.put("Build.HARDWARE", Build.HARDWARE);
        mDeviceInfo.put("Build.MANUFACTURER", Build.MANUFACTURER);
        mDeviceInfo.put("Build.FINGERPRINT", Build.FINGERPRINT);
        mDeviceInfo.put("Build.BOARD", Build.BOARD);
        mDeviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        mDeviceInfo.put("Build.DEVICE", Build.DEVICE);
        mDeviceInfo.put("Build.MODEL", Build.MODEL);
        mDeviceInfo.put("Build.BOOTLOADER", Build.BOOTLOADER);
        mDeviceInfo.put("Build.BRAND", Build.BRAND);
        // Below Lollipop only the two legacy ABI fields exist. From Lollipop on, the full
        // supported-ABI list is recorded.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDeviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
            mDeviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
        } else {
            try {
                String[] supportedAbis = Build.SUPPORTED_ABIS;
                StringBuilder supportedAbisSb = new StringBuilder();
                supportedAbisSb.append("[");
                for(String abi : supportedAbis) {
                    supportedAbisSb.append(abi).append(",");
                }
                // Drops the trailing comma. For example, the ABIs arm64-v8a and armeabi-v7a become
                // "[arm64-v8a,armeabi-v7a]".
                supportedAbisSb.deleteCharAt(supportedAbisSb.lastIndexOf(","));
                supportedAbisSb.append("]");
                mDeviceInfo.put("Build.SUPPORTED_ABIS", supportedAbisSb.toString());
            } catch (NoSuchFieldError es) {
                try {
                    mDeviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
                    mDeviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        mDeviceInfo.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        mDeviceInfo.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * 收集app信息
     *
     * @param context
     */
    private void collectAppInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is stored as the text "null" so the key is always present
                // in the report. If the package lookup fails, the map keeps whatever it held
                // before.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                mAppInfo.put("packageName", pi.packageName);
                mAppInfo.put("versionName", versionName);
                mAppInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
    }

    /**
     * 收集sdk相关信息
     *
     * @param context
     */
    private void collectSDKInfo(Context context) {
        // These values are copied now, at crash time, so the upload later reports the SDK and user
        // state as they were when the crash happened, not when it is sent.
        mSdkInfo.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
        mSdkInfo.put("sdkId", GhwSdkProperties.getInstance().getSdkId());
        mSdkInfo.put("patchId", String.valueOf(GhwSdkProperties.getInstance().getPatchId()));
        mSdkInfo.put("patchVer", String.valueOf(GhwSdkProperties.getInstance().getPatchVersion()));
        mSdkInfo.put("clientId", GhwUtil.getClientId(context));
        mSdkInfo.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
        mSdkInfo.put("appKey", GhwSdkProperties.getInstance().getSdkAppKey());
        mSdkInfo.put("userId", GhwSdkProperties.getInstance().getUserId());
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(Throwable ex) {
        // Builds the readable .log report from device and app sections plus stack traces. SDK info
        // is left out of this file.
        StringBuffer sb = new StringBuffer();
        sb.append("Device information:\n");
        for(Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        sb.append("\nApplication information:\n");
        for(Map.Entry<String, String> entry : mAppInfo.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        sb.append("\nError information:\n");
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        // After the main trace, each cause in the chain is printed in turn into the same writer.
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();// 记得关闭
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sb.append(result);
        // 保存文件
        String fileName;
        try {
            // With four S letters the milliseconds are padded to four digits. For example, 7 ms
            // becomes "0007", so names sort in time order.
            DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault());
            String timestamp = formatter.format(new Date(System.currentTimeMillis()));
            fileName = "crash_" + timestamp + ".log";
            // Without external storage nothing is written, yet the generated name is still
            // returned. It returns null only when the directory cannot be created or writing
            // throws.
            if (FileUtil.hasExternalStorage()) {
                String path = "/log/crash";
                File dir = new File(FileUtil.getExternalCacheDir(mAppContext), path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        // Stops without writing when the log directory cannot be created.
                        return null;
                    }
                }
                FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occur while writing file...", e);
            return null;
        }
        // Only the file name is returned; the directory is implied by the external cache path.
        return fileName;
    }

    private String saveCrashJSON2File(Throwable ex) {
        // The cache JSON has the shape
        // {"device":{...},"app":{...},"sdk":{...},"timestamp":...,"exception":"..."}.
        // getCrashCacheData reads back exactly these keys.
        JSONObject crashInfo = new JSONObject();
        FileOutputStream fos = null;
        try {
            JSONObject deviceInfoJson = new JSONObject();
            for (Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // putOpt skips entries whose key or value is null, so a null Build field simply
                // leaves that key out of the JSON.
                deviceInfoJson.putOpt(key, value);
            }
            crashInfo.putOpt("device", deviceInfoJson);

            JSONObject appInfoJson = new JSONObject();
            for (Map.Entry<String, String> entry : mAppInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                appInfoJson.putOpt(key, value);
            }
            crashInfo.putOpt("app", appInfoJson);

            JSONObject sdkInfoJson = new JSONObject();
            for (Map.Entry<String, String> entry : mSdkInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sdkInfoJson.putOpt(key, value);
            }
            crashInfo.putOpt("sdk", sdkInfoJson);

            crashInfo.putOpt("timestamp", GhwUtil.getCurrentTimestamp());
            crashInfo.putOpt("exception", getStackTrace(ex));

            DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault());
            String timestamp = formatter.format(new Date(System.currentTimeMillis()));
            String fileName = "crash_" + timestamp + ".cache";

            // Without external storage the name is returned but no file exists, so the scan will
            // never find this crash.
            if (!FileUtil.hasExternalStorage()) {
                return fileName;
            }

            String path = "/crash/cache";
            File dir = new File(FileUtil.getExternalCacheDir(mAppContext), path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The timestamp in the name is taken separately from the one in the .log file, so the
            // two names can differ.
            fos = new FileOutputStream(new File(dir, fileName));
            fos.write(crashInfo.toString().getBytes());
            return fileName;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(TAG, "an error occurred while writing file..." + LogUtil.getStackTrace(e));
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, so a null return always means the cache file was not
        // written.
        return null;
    }

    /**
     * Returns the full trace text of the exception followed by each cause in the chain. It is
     * stored under "exception" in the JSON.
     */
    private String getStackTrace(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();// 记得关闭
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private GhwCrashBean getCrashCacheData(String cacheFilePath) {
        // A null result means the file was empty or not valid JSON, and readCrashJSONFromFile has
        // already deleted it.
        JSONObject jsonObject = readCrashJSONFromFile(cacheFilePath);
        if(jsonObject == null) {
            return null;
        }

        GhwCrashBean crashBean = new GhwCrashBean();
        JSONObject deviceInfo = jsonObject.optJSONObject("device");
        if(deviceInfo != null) {
            Iterator<String> keys = deviceInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = deviceInfo.optString(key);
                crashBean.addDeviceInfo(key, value);
            }
        }
        JSONObject appInfo = jsonObject.optJSONObject("app");
        if(appInfo != null) {
            Iterator<String> keys = appInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = appInfo.optString(key);
                crashBean.addAppInfo(key, value);
            }
        }
        JSONObject sdkInfo = jsonObject.optJSONObject("sdk");
        if(sdkInfo != null) {
            Iterator<String> keys = sdkInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = sdkInfo.optString(key);
                crashBean.addSdkInfo(key, value);
            }
        }
        // A missing timestamp reads as 0, and a missing exception reads as an empty string. A
        // partial file still produces a bean.
        crashBean.setTimestamp(jsonObject.optLong("timestamp"));
        crashBean.setException(jsonObject.optString("exception"));
        // extInfo is derived from the device entries just added, so it has to be set after the
        // device loop.
        crashBean.setExtInfo(crashBean.formatDeviceInfo());

        return crashBean;
    }

    private JSONObject readCrashJSONFromFile(String cacheFilePath) {
        String crashJSONString = readStringFromFile(cacheFilePath);
        JSONObject crashInfo = null;
        // When StringUtil.isEmpty reports no content, or the content is not valid JSON, the file
        // is deleted. A corrupt cache is therefore never retried.
        if(StringUtil.isEmpty(crashJSONString)) {
            FileUtil.deleteFile(new File(cacheFilePath));
        } else {
            try {
                crashInfo = new JSONObject(crashJSONString);
            } catch (JSONException e) {
                e.printStackTrace();
                FileUtil.deleteFile(new File(cacheFilePath));
            }
        }
        return crashInfo;
    }

    private String readStringFromFile(String cacheFilePath) {
        String result = null;
        if (!StringUtil.isEmpty(cacheFilePath)) {
            File cacheFile = new File(cacheFilePath);
            if (cacheFile.exists()) {
                FileInputStream fis = null;
                ByteArrayOutputStream bos = null;
                try {
                    fis = new FileInputStream(cacheFile);
                    bos = new ByteArrayOutputStream();
                    // The buffer is 8 << 10 = 8192 bytes; each read appends only the count bytes
                    // actually filled.
                    byte[] buff = new byte[8 << 10]; // 8k
                    int count;
                    while ((count = fis.read(buff)) != -1) {
                        bos.write(buff, 0, count);
                    }
                    // The bytes are decoded with the platform default charset, the same charset
                    // getBytes used when the file was written.
                    result = bos.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    private void scanUnHandledCrashLogCacheFile() {
        // The set is emptied at once on the calling thread and refilled later on the executor.
        // Paths left over from an earlier scan are dropped even if the new scan finds nothing.
        mCacheFiles.clear();

        if (!FileUtil.hasExternalStorage()) {
            return;
        }
        // Listing and uploading both run on the GhwSdkProperties executor, so the network-observer
        // callback and initialize return without doing file I/O.
        GhwSdkProperties.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                String path = "/crash/cache";
                File file = new File(FileUtil.getExternalCacheDir(mAppContext), path);
                if (!file.exists()) {
                    return;
                }

                // Only names ending in .cache are taken, so the .log reports, which live in a
                // different directory anyway, are never uploaded.
                File[] cacheFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".cache");
                    }
                });

                // Paths go into the sorted set, so upload order follows file names, oldest
                // timestamp first.
                for (File cacheFile : cacheFiles) {
                    if (cacheFile.isFile() || cacheFile.exists()) {
                        LogUtil.d(TAG, "Scan a crash log file: " + cacheFile.getPath());
                        mCacheFiles.add(cacheFile.getPath());
                    }
                }
                // Runs after all paths are added, so the upload can pick the first of the complete
                // set.
                uploadCrashLog();
            }
        });
    }

    /**
     * Synchronized together with the mTaskRunning flag, so at most one upload task is queued at a
     * time. Each call handles only the first pending path; the rest wait for the next call.
     */
    private synchronized void uploadCrashLog() {
        if (mTaskRunning) {
            return;
        }
        mTaskRunning = true;
        // Stops unless initialize has finished, some path is pending and the network reports
        // connected. The flag is reset on each of these early exits.
        if (!mInitialized || mCacheFiles.isEmpty() || !NetworkManager.getInstance(mAppContext).isNetworkConnected()) {
            // 没有开始上报任务,允许下次扫描时重试
            mTaskRunning = false;
            return;
        }

        GhwSdkProperties.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                String path;
                // A scan may have emptied the set since the check above.
                synchronized (mCacheFiles) {
                    if (mCacheFiles.isEmpty()) {
                        mTaskRunning = false;
                        return;
                    }
                    // Taken under the set's own lock, so a concurrent clear cannot empty it
                    // between isEmpty and first().
                    path = mCacheFiles.first();
                }
                GhwResult result = uploadCrashLogAndWaite(path);
                // Codes 200, 4022 and -101 fall through to the same branch: the file is deleted
                // and its path removed. Any other code removes only the path, so the file stays on
                // disk and the next scan picks it up again.
                switch (result.getCode()) {
                    case 200:
                        // 请求成功删除缓存
                    case 4022:
                    case -101:
                        // 日志文件未找到或无法读取
                        FileUtil.deleteFile(new File(path));
                        mCacheFiles.remove(path);
                        break;
                    // Covers 400 from a non-200 HTTP status, -205 from signing or I/O errors, and
                    // any other server code. The file is kept for a retry.
                    default:
                        mCacheFiles.remove(path);
                        break;
                }
                // finished
                mTaskRunning = false;
            }
        });
    }

    private GhwResult uploadCrashLogAndWaite(String path) {
        // Runs synchronously on the executor thread; the network call below blocks until a
        // response or error.
        GhwCrashBean crashBean = getCrashCacheData(path);
        if (crashBean == null) {
            GhwResult result = new GhwResult(-101, "Can't get crash info");
            return result;
        }

        // The signature input joins the values in a fixed order with no separator, ending with the
        // timestamp. The appKey is included here but is not sent as a parameter.
        StringBuilder signSb = new StringBuilder();
        signSb.append(crashBean.getSdkInfo("sdkId"))
                .append(crashBean.getSdkInfo("sdkVer"))
                .append(crashBean.getSdkInfo("patchId"))
                .append(crashBean.getSdkInfo("patchVer"))
                .append(GhwSdkProperties.getInstance().getOS())
                .append(crashBean.getDeviceInfo("Build.VERSION.SDK_INT"))
                .append(crashBean.getDeviceInfo("Build.MODEL"))
                .append(crashBean.getAppInfo("packageName"))
                .append(crashBean.getAppInfo("versionName"))
                .append(crashBean.getAppInfo("versionCode"))
                .append(crashBean.getSdkInfo("clientId"))
                .append(crashBean.getSdkInfo("appId"))
                .append(crashBean.getSdkInfo("appKey"))
                .append(crashBean.getSdkInfo("userId"))
                .append(crashBean.getTimestamp());

        String osign;
        try {
            // If MD5 is unavailable, nothing is sent and -205 is returned, which leaves the file
            // for the next scan.
            osign = GhwUtil.getMD5Hex(signSb.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
            GhwResult result = new GhwResult(-205, "Get MD5 signature failed");
            return result;
        }

        // A TreeMap keeps the parameter keys in alphabetical order for the request.
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("sdkId", crashBean.getSdkInfo("sdkId"));
        params.put("sdkVer", crashBean.getSdkInfo("sdkVer"));
        params.put("patchId", crashBean.getSdkInfo("patchId"));
        params.put("patchVer", crashBean.getSdkInfo("patchVer"));
        params.put("os", GhwSdkProperties.getInstance().getOS());
        params.put("osVersion", crashBean.getDeviceInfo("Build.VERSION.SDK_INT"));
        params.put("mobileModel", crashBean.getDeviceInfo("Build.MODEL"));
        params.put("packageId", crashBean.getAppInfo("packageName"));
        params.put("packageVerName", crashBean.getAppInfo("versionName"));
        params.put("packageVerCode", crashBean.getAppInfo("versionCode"));
        params.put("clientId", crashBean.getSdkInfo("clientId"));
        params.put("appId", crashBean.getSdkInfo("appId"));
        params.put("userId", crashBean.getSdkInfo("userId"));
        params.put("crashTimestamp", crashBean.getTimestamp());
        params.put("exceptionInfo", crashBean.getException());
        params.put("extInfo", crashBean.getExtInfo());
        params.put("osign", osign);

        GhwResult result = new GhwResult();
        try {
            // The endpoint is the SDK base URL plus GhwConfig.REQUEST_URL_CRASH_REPORT. The call
            // blocks until the POST completes.
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_CRASH_REPORT, params);
            String responseData = httpResult.getResponseData();
            LogUtil.d(TAG, "Report crash log " + path + " --response data:" + responseData);
            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(responseData);
                // The application code comes from the JSON body, and optInt gives 0 when the key
                // is missing. Such a reply falls into the keep-file branch of the switch.
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                result.setCode(code);
                result.setMessage(message);
            } else {
                // Any non-200 HTTP status becomes code 400. For example, a 503 reply keeps the
                // file for a later retry.
                result.setCode(400);
                result.setMessage("Http request error");
            }
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "Report crash log " + path + " IOException:" + LogUtil.getStackTrace(e));
            // Network and parse failures both map to -205. The stack trace becomes the message,
            // and the file stays cached.
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }
        return result;
    }

}
