/*
 * Reports app install attribution and app-wall installs to the SDK's HTTP backend, signing each
 * request with an MD5 hex digest of its fields plus the app key. reportInstallCampaign is the
 * entry point. It first resends a payload left in a disk cache. Otherwise it asks the Facebook
 * deferred app link API for a link and races that against a 60 second timer, and whichever
 * finishes first builds the device parameters and uploads them. Failed uploads are written back to
 * the disk cache, and a SharedPreferences flag set after a success stops further reports until
 * clearCache removes it.
 */
package com.nornevel.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.applinks.AppLinkData;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.util.DiskLruCache;
import com.nornevel.sdk.util.FileUtil;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GhwCampaignHelper {
	
	private static final String TAG = "GHWSDK_3.3.0.3_CAMPAIGN_HELPER";
	
	private static GhwCampaignHelper mInstance = null;

	/**
	 * Shared by the app link callback and the timeout task in fetchFBDeferredAppLinkData. Each
	 * checks it and sets it before uploading, so the first one to see false takes the upload and
	 * the later one does nothing.
	 */
	private boolean mDeeplinkFetched = false;

	/**
	 * The numeric value is what goes into the deeplinkType request field; ORGANIC is chosen when
	 * no link URL was found.
	 */
	public enum DeepLinkType {
		
		ORGANIC(0), // organic user
		FACEBOOK(1); // deep link from facebook
		
		private int value = 0;
		
		private DeepLinkType(int value) {
			this.value = value;
		}
		
		/**
		 * Maps a numeric code back to a constant and gives null for any code other than 0 or 1;
		 * being an instance method, it is called on an existing constant.
		 */
		public DeepLinkType valueOf(int value) {
			switch (value) {
				case 0:
					return ORGANIC;
				case 1: 
					return FACEBOOK;
				default:
					return null;
			}
		}
	}
	
	private GhwCampaignHelper() {
		
	}
	
	/**
	 * Locks on the class object so concurrent first calls create only one instance.
	 */
	public static GhwCampaignHelper getInstance() {
		synchronized (GhwCampaignHelper.class) {
			if (null == mInstance) {
				mInstance = new GhwCampaignHelper();
			}
			
			return mInstance;
		}
	}
	
	/**
	 * Queues one signed app-wall install event on the executor and returns at once; the outcome is
	 * only logged, with no retry or cache.
	 */
	public void appWallTracking(final Context context, final String installAppId,
			final String extInfo) {
		GhwSdkProperties.getInstance().addExecTask(new Runnable() {
			
			@Override
			public void run() {
				
				String clientId = GhwUtil.getClientId(context);

				// sign string
				StringBuilder string4Sign = new StringBuilder();
				// The signed string concatenates SDK id, SDK version, OS, app id, app key, client
				// id, install app id and ext info with no separators. The app key is signed but
				// never sent. An empty installAppId and a null extInfo become "" both here and in
				// the request, so the signed and sent values match.
				string4Sign
					.append(GhwSdkProperties.getInstance().getSdkId())
					.append(GhwSdkProperties.getInstance().getSdkVer())
					.append(GhwSdkProperties.getInstance().getOS())
					.append(GhwSdkProperties.getInstance().getSdkAppId())
					.append(GhwSdkProperties.getInstance().getSdkAppKey())
					.append(clientId)
					.append(StringUtil.isEmpty(installAppId) ? "" : installAppId)
					.append(extInfo == null ? "" : extInfo);
				
				// If MD5 is unavailable the error is logged and the request is still sent with
				// osign left null.
				String osign = null;
				try {
					osign = GhwUtil.getMD5Hex(string4Sign.toString());
				} catch (NoSuchAlgorithmException e) {
					LogUtil.e(TAG, "App wall install tracking--Get sign string failed: " + LogUtil.getStackTrace(e));
				}
				
				LogUtil.d(TAG, "App wall install tracking--sign:"+osign);
				
				// request params
				SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
				{
					// TreeMap iterates keys in ascending order, so parameter order does not depend
					// on the order of these puts.
					requestParams.put("sdkId", GhwSdkProperties.getInstance().getSdkId());
					requestParams.put("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
					requestParams.put("os", GhwSdkProperties.getInstance().getOS());
					requestParams.put("appId", GhwSdkProperties.getInstance().getSdkAppId());
					requestParams.put("clientId", clientId);
					requestParams.put("installAppId", StringUtil.isEmpty(installAppId) ? "" : installAppId);
					requestParams.put("extInfo", extInfo == null ? "" : extInfo);
					requestParams.put("osign", osign);
				}
				
				try {
					HttpResult<String> httpResult = HttpRequest.httpPostRequest(
							(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_APP_WALL_TRACKING), 
							requestParams);
					String responseData = httpResult.getResponseData();
					
					LogUtil.d(TAG, "App wall install tracking--response data:" + responseData);
					// HTTP 200 alone is not success: the JSON "code" in the body must also be 200,
					// and any other code in a 200 reply passes without a log.
					if(GhwConfig.HTTP_OK == httpResult.getResponseCode()) {
						JSONObject jsonObject = new JSONObject(responseData);
						
						int code = jsonObject.optInt("code");
						String message = jsonObject.optString("msg");
						
						if(GhwConfig.HTTP_OK == code) {
							LogUtil.i(TAG, "App wall install tracking--success: " + message);
						} 
					} else {
						// Error replies are parsed as JSON too; a non-JSON body raises
						// JSONException, which the catch below logs.
						JSONObject jsonObject = new JSONObject(responseData);
						
						int code = jsonObject.optInt("code");
						String message = jsonObject.optString("msg");
						
						LogUtil.e(TAG, "App wall install tracking--error code: "+code+" message:"+message);
					}
				} catch (IOException | JSONException e) {
					LogUtil.e(TAG, "App wall install tracking--exception: " + LogUtil.getStackTrace(e));
				} 
				
				
			}
		});
	}
	
	/**
	 * The connectivity and already-reported checks run on the caller's thread before any task is
	 * queued. An offline call does nothing and is not remembered, so a later call has to try
	 * again.
	 */
	public void reportInstallCampaign(final Context context) {

		// network is disconnected, force return
		if(!NetworkManager.getInstance(context).isNetworkConnected()) {
			return;
		}
		
		// campaign has reported, force return
		if(GhwSharedPrefHelper.newInstance(context, GhwConfig.SHARE_PRE_CONFIG).getBoolean(
				GhwConfig.SP_KEY_CAMPAIGN_REPORTED, false)) {
			return;
		}
		
		GhwSdkProperties.getInstance().addExecTask(new Runnable() {
			
			@Override
			public void run() {
				// A null cache handle is treated like an empty cache and leads to a fresh link
				// fetch.
				DiskLruCache diskCache = openCache(context);
				Object cacheContent = diskCache == null ? null 
						: diskCache.getFirstCache();

				
				// A cached payload takes priority: an earlier failed upload is resent with its
				// original link and device values instead of fetching a new link.
				if(null == cacheContent) {

					fetchFBDeferredAppLinkData(context);
					
				} else {
					
					// Cleared before the upload; if this upload fails, uploadCampaignData puts the
					// params back through saveToCache.
					diskCache.clearCache();
					
					// The cast relies on saveToCache, the only writer in this class, storing Map
					// values.
					uploadCampaignData(context, (Map<String, Object>) cacheContent);
				}
				
			}
		});
		
	}
	

	/**
	 * Deletes any cached payload and the reported flag, so the next reportInstallCampaign call
	 * starts over with a fresh link fetch.
	 */
	public void clearCache(Context context) {
		DiskLruCache diskCache = openCache(context);
		
		if(null != diskCache) {
			diskCache.clearCache();
		}
	
		GhwSharedPrefHelper.newInstance(context, GhwConfig.SHARE_PRE_CONFIG).remove(
				GhwConfig.SP_KEY_CAMPAIGN_REPORTED);
	}
	
	private void fetchFBDeferredAppLinkData(final Context context) {
		
		// Reset before starting the fetch and the timer; a true value left by an earlier round
		// would otherwise make both skip the upload.
		this.mDeeplinkFetched = false;
		
		AppLinkData.fetchDeferredAppLinkData(
				context, 
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData) {
						
						if(!GhwCampaignHelper.this.mDeeplinkFetched) {
							
							 // No link data gives an empty URL, which selects ORGANIC. For
							 // example, a null appLinkData gives "" and deeplinkType 0, while any
							 // link gives FACEBOOK and deeplinkType 1.
							 String appLineUrl = appLinkData == null ? "" : appLinkData.getTargetUri().toString();
							
							 LogUtil.i("GHWSDK_3.3.0.3", "App link url: " + appLineUrl);
							 
							 // Set before the upload so the timeout task, on waking, sees true and
							 // skips its own organic report.
							 GhwCampaignHelper.this.mDeeplinkFetched = true;
							 
							 uploadCampaignData(context, getParameters(context, 
									 StringUtil.isEmpty(appLineUrl) 
									 	? DeepLinkType.ORGANIC
									 	: DeepLinkType.FACEBOOK, 
									 appLineUrl ));
						}

					}
				});
		
		// set time out
		GhwSdkProperties.getInstance().addExecTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Holds this executor task for 60000 ms, that is 60 seconds, before deciding.
					Thread.sleep(60000L);

					// If the link callback has not run within the wait, the install is reported as
					// organic with an empty link; a callback arriving later finds the flag set and
					// is ignored.
					if(!GhwCampaignHelper.this.mDeeplinkFetched) {
						
						GhwCampaignHelper.this.mDeeplinkFetched = true;
						
						uploadCampaignData(context, getParameters(context, DeepLinkType.ORGANIC, ""));

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Uses a tracking/campaign folder under the external cache directory; callers treat a null
	 * result as having no cache at all.
	 */
	private DiskLruCache openCache(Context context) {
		File cacheDir = new File(FileUtil.getExternalCacheDir(context), "/tracking/campaign");

		DiskLruCache diskCache = DiskLruCache.openCache(cacheDir);

		if(null != diskCache) {
			// The limit of 20 is applied on each open, not stored once.
			diskCache.setMaxCacheItemSize(20);
		}
		
		return diskCache;
	}
	
	/**
	 * Gathers the install payload on the calling thread. The advertising id lookup blocks, and
	 * every lookup that fails leaves its field at a default instead of aborting.
	 */
	private Map<String, Object> getParameters(Context context, DeepLinkType deepLinkType, String deepLinkUrl) {
		String clientId = GhwUtil.getClientId(context);
		// app version
		String appVersion = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// appVersion stays "" if the package lookup throws.
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// carrier name
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = tm.getNetworkOperatorName();

		// network
		int wifi = 0;
		// wifi encodes the connection: 0 with no current network, 1 on Wi-Fi, and 2 on any other
		// type.
		NetworkInfo networkInfo = NetworkManager.getInstance(context).getCurrentNetwork();
		if(null == networkInfo) {
			wifi = 0;
		} else if(ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			wifi = 1;
		} else {
			wifi = 2;
		}
		
		String adsId = "";
		try {
			// Any of the three caught I/O or Play services errors leaves adsId as "".
			AdvertisingIdClient.Info adsInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			adsId = adsInfo.getId();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		
		String deviceName = GhwUtil.getDeviceDisplayName();

		//request params;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		{
			paramsMap.put ("sdkId", GhwSdkProperties.getInstance().getSdkId());
			paramsMap.put ("sdkVer", GhwSdkProperties.getInstance().getSdkVer());
			paramsMap.put ("os", GhwSdkProperties.getInstance().getOS());
			paramsMap.put ("osVersion", GhwSdkProperties.getInstance().getClientOsVersion());
			paramsMap.put ("clientId", clientId);
			paramsMap.put ("appId", GhwSdkProperties.getInstance().getSdkAppId());
			paramsMap.put ("appKey", GhwSdkProperties.getInstance().getSdkAppKey());
			paramsMap.put ("appVersion", appVersion);
			// A null type is sent as ORGANIC's value 0 and a null URL as "", so neither field is
			// null.
			paramsMap.put ("deeplinkType", deepLinkType == null ? DeepLinkType.ORGANIC.value : deepLinkType.value);
			paramsMap.put ("deeplink", deepLinkUrl == null ? "" : deepLinkUrl);
			paramsMap.put ("language", GhwUtil.getCurrentLanguage(context));
			paramsMap.put ("carrier", carrier);
			paramsMap.put ("wifi", wifi);
			paramsMap.put ("imei", GhwUtil.getImei(context));
			paramsMap.put ("mac", GhwUtil.getMac(context));
			// idfa and idfv are always empty on this path but are still sent and signed.
			paramsMap.put ("idfa", "");
			paramsMap.put ("idfv", "");
			paramsMap.put ("adsId", adsId);
			paramsMap.put ("androidId", GhwUtil.getAndroidId(context));
			paramsMap.put ("deviceName", deviceName);
			paramsMap.put ("deviceType", Build.HARDWARE);
			paramsMap.put ("deviceBrand", Build.BRAND);
			paramsMap.put ("extInfo", "");

		}
		
		return paramsMap;

	}
	
	/**
	 * Ignores null or empty maps. Otherwise it signs and posts on the executor, and on any
	 * non-success it stores params for the next reportInstallCampaign call.
	 */
	private void uploadCampaignData(final Context context, final Map<String, Object> params) {

		if(null == params || params.isEmpty()) {
			return;
		}
		
		GhwSdkProperties.getInstance().addExecTask(new Runnable() {
			
			@Override
			public void run() {
				

				// sign string
				StringBuilder string4Sign = new StringBuilder();
				// The append order fixes the signed string, so reordering or adding a field
				// changes every osign. Each value is appended in its string form, so a null value
				// adds the text "null".
				string4Sign
					.append(params.get("sdkId"))
					.append(params.get("sdkVer"))
					.append(params.get("os"))
					.append(params.get("osVersion"))
					.append(params.get("clientId"))
					.append(params.get("appId"))
					.append(params.get("appKey"))
					.append(params.get("appVersion"))
					.append(params.get("deeplinkType"))
					.append(params.get("deeplink"))
					.append(params.get("language"))
					.append(params.get("carrier"))
					.append(params.get("wifi"))
					.append(params.get("imei"))
					.append(params.get("mac"))
					.append(params.get("idfa"))
					.append(params.get("idfv"))
					.append(params.get("adsId"))
					.append(params.get("androidId"))
					.append(params.get("deviceName"))
					.append(params.get("deviceType"))
					.append(params.get("extInfo"));
				
				String osign = null;
				try {
					osign = GhwUtil.getMD5Hex(string4Sign.toString());
				} catch (NoSuchAlgorithmException e) {
					LogUtil.e(TAG, "Campaign report--Get sign string failed: " + LogUtil.getStackTrace(e));
				}
				
				LogUtil.d(TAG, "Campaign report--sign:" + osign);
				
				// request params
				SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
				{
					// Copies params so the original map, which is the one cached on failure, still
					// holds appKey for re-signing on a retry; only the sent copy loses it.
					requestParams.putAll(params);
					requestParams.remove("appKey");
					requestParams.put("osign", osign);
				}
				
				try {
					HttpResult<String> httpResult = HttpRequest.httpPostRequest(
							(GhwSdkProperties.getInstance().getSdkRequestBaseUrl() + GhwConfig.REQUEST_URL_INSTALL_REPORT), 
							requestParams);
					String responseData = httpResult.getResponseData();
					
					LogUtil.d(TAG, "Campaign report--response data:" + responseData);
					if(GhwConfig.HTTP_OK == httpResult.getResponseCode()) {
						JSONObject jsonObject = new JSONObject(responseData);
						
						int code = jsonObject.optInt("code");
						String message = jsonObject.optString("msg");
						
						// Only this branch sets the reported flag; a 200 reply with another JSON
						// code is cached for retry, just as a transport error is.
						if(GhwConfig.HTTP_OK == code) {
							LogUtil.i(TAG, "Campaign report--success: " + message);
							
							// mark data has uploaded
							GhwSharedPrefHelper.newInstance(context, GhwConfig.SHARE_PRE_CONFIG).saveBoolean(
									GhwConfig.SP_KEY_CAMPAIGN_REPORTED, true);
						} else {
							saveToCache(context, params);
						}
					} else {
						JSONObject jsonObject = new JSONObject(responseData);
						
						int code = jsonObject.optInt("code");
						String message = jsonObject.optString("msg");
						
						LogUtil.e(TAG, "Campaign report--error code: "+code+" message:"+message);
						
						saveToCache(context, params);
					}
				} catch (IOException | JSONException e) {
					// I/O failures and unparseable bodies are cached too, so every non-success
					// outcome is retried on a later call.
					LogUtil.e(TAG, "Campaign report--exception: " + LogUtil.getStackTrace(e));
					saveToCache(context, params);
				} 
				
				
			}
		});
	}
	
	/**
	 * Returns false when the cache cannot be opened, in which case the payload is not stored; the
	 * callers in this class ignore the result.
	 */
	private boolean saveToCache(Context context, Map<String, Object> cacheContent) {
		DiskLruCache diskCache = openCache(context);
		
		if(null == diskCache) {
			return false;
		}
		
		diskCache.put(cacheContent);
		return true;
	}
}
