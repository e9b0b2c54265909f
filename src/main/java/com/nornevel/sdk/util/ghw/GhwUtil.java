/*
 * Static Android helpers: storing strings in a private SharedPreferences file, reading manifest
 * meta-data, collecting device identifiers and network details, hashing strings, files and
 * signatures, converting micro-unit prices, and reading package data from APK files and installed
 * packages. getClientId combines getImei, ANDROID_ID and getMD5Hex into one id that it stores so
 * later calls return it. getMD5Hex and getFileMD5 share convertByteToHex, and getSignSHAWithMD5
 * ends in getMD5Hex. The class holds only constants; the one persistent state is in
 * SharedPreferences. Many lookups catch their errors and return an empty string, null or a
 * fallback value.
 */
package com.nornevel.sdk.util.ghw;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.model.GhwApkInfo;
import com.nornevel.sdk.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * 工具类
 */
public class GhwUtil {

    private static final String TAG = "GhwUtil";
    /**
     * Name of the preferences file shared by writeString2Cache and getStringFromCache.
     */
    private static final String SHARE_PREF_KEY = "SHARE_PREF_KEY";

    public static void writeString2Cache(Context context, String strKey, String strVal) {
        // Any context, an activity's, the application's or a service's, reaches the same file.
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREF_KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(strKey, strVal);
        // commit writes synchronously and its boolean result is ignored, so a failed write is not
        // reported.
        editor.commit();
    }

    public static String getStringFromCache(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREF_KEY,
                Context.MODE_PRIVATE);
        // A key that was never written reads as an empty string, not null.
        return sp.getString(key, "");
    }


    /**
     * 从meta-data中获取数值
     */
    public static String getMataDataFromManifest(Context context, String name) {
        // Stays empty when the meta-data bundle is absent, lacks the key, or the package lookup
        // fails; other value types are turned into text, for example an integer 5 becomes "5".
        String result = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (null == metaData) {
                return result;
            }
            if (metaData.containsKey(name)) {
                result = String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the package lookup fails or the manifest has no meta-data.
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return metaData;
    }

    public static String getImei(Context context) {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Before Android M only the single-SIM getDeviceId() exists, so no slot is chosen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deviceId = telephonyManager.getDeviceId();
        } else {
            try {
                // The first SIM slot's id, which every phone has.
                deviceId = telephonyManager.getDeviceId(0);
            } catch (java.lang.NoSuchMethodError ex) {
                // Fall back when getDeviceId(int) is not available.
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException ex) {
                // Without READ_PHONE_STATE, or where Android keeps device ids from apps, there is
                // no IMEI.
                deviceId = "";
            }
        }
        return deviceId;
    }

    /**
     * The id is computed once and saved under SP_KEY_CLIENT_ID, so later calls return the stored
     * value unchanged, even the random one.
     */
    public static String getClientId(Context context) {
        GhwSharedPrefHelper sharedPrefHelper = GhwSharedPrefHelper.newInstance(context, GhwConfig.SHARE_PRE_CONFIG);
        String clientId = sharedPrefHelper.getString(GhwConfig.SP_KEY_CLIENT_ID, "");
        if ("".equals(clientId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                String imei = GhwUtil.getImei(context);
                // Preference order: MD5 of ANDROID_ID plus IMEI, then ANDROID_ID alone, then IMEI
                // alone, and when neither passes these checks, a value from the package name, a
                // random long and the current time. Each id counts only when non-null and not
                // equal to the fixed value compared here, and the IMEI also when not empty.
                if (androidId != null && !"9774d56d682e549c".equals(androidId)
                        && imei != null && !"".equals(imei) && !"000000000000000".equals(imei)) {
                    clientId = GhwUtil.getMD5Hex(androidId + imei);
                } else if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    clientId = GhwUtil.getMD5Hex(androidId);
                } else if (imei != null && !"".equals(imei) && !"000000000000000".equals(imei)) {
                    clientId = GhwUtil.getMD5Hex(imei);
                } else {
                    clientId = GhwUtil.getMD5Hex(context.getPackageName() + new Random().nextLong() + System.currentTimeMillis());
                }
            } catch (NoSuchAlgorithmException ex) {
                // Reached only when MD5 is unavailable; the id is then the current time in
                // milliseconds as text.
                clientId = String.valueOf(System.currentTimeMillis());
            }
            sharedPrefHelper.saveString(GhwConfig.SP_KEY_CLIENT_ID, clientId);
        }
        return clientId;
    }

    public static String getDeviceDisplayName() {
        String deviceName = "";
        try {
            BluetoothAdapter easyBA = BluetoothAdapter.getDefaultAdapter();
            // On a device without Bluetooth getDefaultAdapter returns null, and the exception is
            // caught so the result stays empty.
            deviceName = easyBA.getName();
        } catch (Exception e) {
            LogUtil.e("GHWSDK_3.3.0.3", LogUtil.getStackTrace(e));
        }
        return deviceName;
    }

    public static Long getCurrentTimestamp() {
        // Seconds, truncated by integer division: 12,999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Hashes the string's bytes in the platform's default charset and returns 32 lowercase hex
     * characters.
     */
    public static String getMD5Hex(String inputString) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(inputString.getBytes());
        byte[] byteData = messageDigest.digest();
        return convertByteToHex(byteData);
    }

    /**
     * 获取文件的 MD5值
     *
     * @param sfilename 文件名
     * @return MD5值(32位小写字母)
     */
    public static String getFileMD5(String sfilename) throws IOException,
            NoSuchAlgorithmException {
        File file = new File(sfilename);
        // A missing file gives null instead of an exception.
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Reads in 16 KiB chunks, so large files are hashed without being loaded whole.
            byte[] buffer = new byte[16 * 1024];
            int len;
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            while ((len = fis.read(buffer)) != -1) {
                messagedigest.update(buffer, 0, len);
            }
            byte[] byteData = messagedigest.digest();
            return convertByteToHex(byteData);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    private static String convertByteToHex(byte[] byteData) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a two-digit byte with its
            // leading zero: byte 0x0A gives 10 + 256 = 266, "10a", then "0a"; byte -1 gives 255 +
            // 256 = 511, "1ff", then "ff".
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }
        return sb.toString();
    }

    /**
     * Checks permissions requested in the manifest, not whether they are granted at runtime. A
     * null or empty collection returns true; if the package lookup fails the set is empty and any
     * non-empty request returns false.
     */
    public static boolean checkPermissions(Context context, Collection<String> permisions) {
        if (permisions == null || permisions.isEmpty()) {
            return true;
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Set<String> permissionSet = new TreeSet<String>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (null != permissions) {
                for (String perm : permissions) {
                    permissionSet.add(perm);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionSet.containsAll(permisions);
    }

    public static float microsToDollar(long microsPrice) {
        float dollerPrice = 0.0f;
        try {
            BigDecimal bigDecimal = new BigDecimal(microsPrice);
            // Shifts six decimal places, e.g. 1,990,000 micros become 1.99; the float result can
            // carry binary rounding.
            bigDecimal = bigDecimal.movePointLeft(6);
            dollerPrice = bigDecimal.floatValue();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            dollerPrice = microsPrice / 1000000.0f;
        }
        return dollerPrice;
    }

    public static long dollerToMicros(float dollerPrice) {
        long microsPrice = 0;
        try {
            // Going through String.valueOf uses the float's short decimal form: 0.29f becomes
            // "0.29" and 290,000 micros, whereas its exact binary value would truncate to 289,999.
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(dollerPrice));
            bigDecimal = bigDecimal.movePointRight(6);
            // longValue drops any fraction of a micro rather than rounding.
            microsPrice = bigDecimal.longValue();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            // NaN or infinity makes BigDecimal throw here; this path yields 0 for NaN because
            // (long) NaN is 0.
            microsPrice = (long) dollerPrice * 1000000L;
        }
        return microsPrice;
    }

    public static String getIPAddress(boolean onlyCurrent) {
        StringBuilder ipStringBuilder = new StringBuilder();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf
                        .getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Only site-local addresses pass, which excludes loopback, link-local and
                    // public addresses.
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr.isSiteLocalAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean hasAddress = sAddr != null;
                        // With onlyCurrent the first match is returned at once; otherwise every
                        // match is appended with a newline, and no match gives an empty string.
                        if (onlyCurrent && hasAddress) {
                            return sAddr;
                        } else {
                            ipStringBuilder.append(addr.getHostAddress().toString() + "\n");
                        }
                    }
                }
            }
        } catch (SocketException exp) {
        }
        return ipStringBuilder.toString();
    }

    public static String getTimeZone() {
        // Pattern "Z" gives the default zone's UTC offset, e.g. "+0800" for UTC+8.
        SimpleDateFormat format = new SimpleDateFormat("Z", Locale.getDefault());
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static String getMac(Context context) {
        String mac = "";
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Returns an empty string when there is no Wi-Fi service or connection info.
        if (wifiManager == null) {
            return mac;
        }

        WifiInfo info = wifiManager.getConnectionInfo();

        if (info == null) {
            return mac;
        }

        mac = info.getMacAddress();

        return mac;
    }

    @SuppressWarnings("deprecation")
    public static GhwApkInfo getAPKInfo(String apkPath) {
        try {
            String PackageParserClass = "android.content.pm.PackageParser";
            // Works through reflection on a class outside the public SDK, so any lookup or
            // invocation failure falls into the catch below and gives null.
            Class<?> pkgParserCls = Class.forName(PackageParserClass);
            Constructor[] constructors = pkgParserCls
                    .getDeclaredConstructors();
            if (constructors == null || constructors.length < 1) {
                return null;
            }
            // Only the first declared constructor is tried: with no parameters, or with one
            // parameter that receives the APK path.
            Constructor constructor = constructors[0];
            Class[] constructorParameterTypes = constructor
                    .getParameterTypes();
            Object pkgParser = null;
            if (constructorParameterTypes == null|| constructorParameterTypes.length < 1) {
                pkgParser = constructor.newInstance();
            } else if (constructorParameterTypes.length == 1) {
                Object[] args = new Object[1];
                args[0] = apkPath;
                pkgParser = constructor.newInstance(args);
            } else {
                return null;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            Method[] methods = pkgParserCls.getDeclaredMethods();
            Method parsePackageMethod = null;
            // Takes the first public method with this name in reflection order, which the platform
            // does not fix.
            for (Method method : methods) {
                if (Modifier.isPublic(method.getModifiers())
                        && "parsePackage".equals(method.getName())) {
                    LogUtil.e("GHWSDK_3.3.0.3", "Find parsePackage method success");
                    parsePackageMethod = method;
                    break;
                }
            }

            if (parsePackageMethod == null) {
                LogUtil.e("GHWSDK_3.3.0.3", "Find parsePackage method failed");
                return null;
            }

            Object pkgObject = null;
            Class[] parsePackageParameterTypes = parsePackageMethod
                    .getParameterTypes();
            Object[] args = new Object[parsePackageParameterTypes.length];
            // Arguments are placed by type for the two- and four-parameter forms only; any other
            // arity leaves every argument null.
            if (args.length == 2) {
                for (Class type : parsePackageParameterTypes) {

                    if (File.class.getName().equals(type.getName())) {
                        args[0] = new File(apkPath);
                    } else if (int.class.getName().equals(type.getName())) {
                        args[1] = PackageManager.GET_SIGNATURES;
                    }
                }
            } else if (args.length == 4) {
                for (Class type : parsePackageParameterTypes) {
                    if (File.class.getName().equals(type.getName())) {
                        args[0] = new File(apkPath);
                    } else if (String.class.getName().equals(type.getName())) {
                        args[1] = apkPath;
                    } else if (DisplayMetrics.class.getName().equals(
                            type.getName())) {
                        args[2] = metrics;
                    } else if (int.class.getName().equals(type.getName())) {
                        args[3] = PackageManager.GET_SIGNATURES;
                    }
                }
            }
            pkgObject = parsePackageMethod.invoke(pkgParser, args);
            if(pkgObject == null){
                return null;
            }
            LogUtil.e("GHWSDK_3.3.0.3",pkgObject.getClass().getName());

            // 应用程序签名信息，GET_SIGNATURES
            Method collectCertificatesMethod = null;
            for (Method method : methods) {
                if (Modifier.isPublic(method.getModifiers())
                        && "collectCertificates".equals(method.getName())) {
                    LogUtil.e("GHWSDK_3.3.0.3", "Find collectCertificates method success");
                    collectCertificatesMethod = method;
                    break;
                }
            }

            if (collectCertificatesMethod == null) {
                LogUtil.e("GHWSDK_3.3.0.3", "Find collectCertificates method failed");
                return null;
            }

            Class[] collectCertificatesParameterTypes = collectCertificatesMethod
                    .getParameterTypes();
            args = new Object[collectCertificatesParameterTypes.length];
            // Only a two-parameter form gets the parsed package and GET_SIGNATURES; other forms
            // are invoked with null arguments.
            if (args.length == 2) {
                args[0] = pkgObject;
                args[1] = PackageManager.GET_SIGNATURES;
            }
            Class collectCertificatesMethodReturnType = collectCertificatesMethod
                    .getReturnType();
            Object collectCertificatesMethodResult = collectCertificatesMethod
                    .invoke(pkgParser, args);
            // A boolean false result means certificate collection failed, so no info is returned;
            // other return types are not checked.
            if (boolean.class.getName().equals(
                    collectCertificatesMethodReturnType.getName())) {
                boolean checkResult = (Boolean) collectCertificatesMethodResult;
                if (!checkResult) {
                    return null;
                }
            }
            GhwApkInfo ghwApkInfo = new GhwApkInfo();
            // Copies the parsed signatures, package name and version by field name, leaving the
            // fields this loop does not find unset.
            for (Field field : pkgObject.getClass()
                    .getDeclaredFields()) {
                if ("mSignatures".equals(field.getName())) {
                    ghwApkInfo
                            .setSignatures((Signature[]) field.get(pkgObject));
                } else if ("packageName".equals(field.getName())) {
                    ghwApkInfo.setPackageName((String) field.get(pkgObject));
                } else if ("mVersionCode".equals(field.getName())) {
                    ghwApkInfo.setVersionCode((Integer) field.get(pkgObject));
                } else if ("mVersionName".equals(field.getName())) {
                    ghwApkInfo.setVersionName((String) field.get(pkgObject));
                }
            }
            return ghwApkInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return Signature of specific package installed in local device.
     */
    public static String getInstalledAppSignatures(Context context, String pkgName) {
        String signatureStr = null;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_SIGNATURES);
        for (Iterator<PackageInfo> iter = packageInfos.iterator(); iter
                .hasNext();) {
            PackageInfo packageinfo = iter.next();
            // Stops at the first package with that name and takes only its first signature; an
            // uninstalled package or one without signatures gives null.
            if (pkgName.equals(packageinfo.packageName)) {
                if (packageinfo.signatures != null && packageinfo.signatures.length >= 1) {
                    Signature signature = packageinfo.signatures[0];
                    signatureStr = signature.toCharsString();
                } else {
                    LogUtil.e("GHWSDK_3.3.0.3", "No signature info");
                }
                break;
            }
        }
        return signatureStr;
    }

    public static String getSHAWithBase64(String str) {
        if (str == null) {
            return "";
        }
        MessageDigest digest = null;
        try {
            // "SHA" means SHA-1 in the Java security API; Base64.DEFAULT adds line breaks, so the
            // text ends with a newline.
            digest = MessageDigest.getInstance("SHA");
            digest.update(str.getBytes());
            return android.util.Base64.encodeToString(digest.digest(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSignSHAWithMD5(Signature sign) {
        String signatureStr = "";
        MessageDigest digest;
        // A null signature gives an empty string; so does a missing algorithm, after the stack
        // trace is printed.
        if (sign == null) {
            return signatureStr;
        }
        try {
            digest = MessageDigest.getInstance("SHA");
            digest.update(sign.toByteArray());
            // NO_WRAP keeps the SHA-1 Base64 text free of newlines, so the MD5 is computed over
            // the bare 28 characters.
            String baseString = android.util.Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            signatureStr = GhwUtil.getMD5Hex(baseString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signatureStr;
    }

    public static String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Gives only the language code, such as "en", without the country.
        return locale == null ? "" : locale.getLanguage();
    }

    public static String getAndroidId(Context context) {
        // The platform can return null here, and callers receive it unchanged.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
