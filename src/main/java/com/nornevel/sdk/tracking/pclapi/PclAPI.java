/*
 * Collects tracking events, adds device and SDK identity data to them, and posts them through one
 * shared sender on tasks passed to addExecTask. When the device is offline or a post fails, events
 * go to a disk cache instead. getInstance lazily builds the singleton and the static HTTP sender,
 * and initialize must succeed before trackingEvent, startHeartBeat or stopHeartBeat do anything. A
 * handler on the main looper runs three timed jobs: retrying the channel id lookup, posting
 * periodic heartbeats while the app is foreground or visible, and sending a last heartbeat after
 * it leaves. Cached events are replayed one at a time, each finished post removing the head entry
 * and starting the next.
 */
package com.nornevel.sdk.tracking.pclapi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.NetworkManager;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.observer.NetworkObserver;
import com.nornevel.sdk.tracking.GhwEventType;
import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Event;
import com.nornevel.sdk.tracking.pclapi.model.Model;
import com.nornevel.sdk.util.BeanRefUtils;
import com.nornevel.sdk.util.DiskLruCache;
import com.nornevel.sdk.util.FileUtil;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PclAPI {

	private final static String TAG = "GHWSDK_3.3.0.3_PCLTRACKING";

	/**
	 * Element name that marks one mapping entry in the custom event XML resource.
	 */
	private final static String TAG_MAPPING_ITEM = "item";

	/**
	 * Name of the xml resource found through getIdentifier; if the app ships none, no event names
	 * are remapped.
	 */
	private final static String RES_AF_EVENT_MAPPING = "pcl_event_mapping";

	private static PclAPI mInstance;

	/**
	 * Milliseconds handed to HttpSender, used only when the static sender is first created.
	 */
	private static final int TIME_OUT = 8000;

	/**
	 * Static, so every PclAPI call and every Event built here share the one sender created in
	 * getInstance.
	 */
	private static Sender mSender;

	/**
	 * Device and network fields attached to every event built here; onNetworkStateChanged updates
	 * the network entry in place.
	 */
	private final Map<String, Object> mCommonParameter = new HashMap<String, Object>();

	/**
	 * Maps an incoming event name to a replacement name read from the XML resource; trackingEvent
	 * checks it before the known-name set.
	 */
	private Map<String, String> mCustomEventTypeMap = new HashMap<String, String>();

	private String mTrackingRequestBaseUrl;

	private Context mAppContext;

	private final PCLHandler mHandler = new PCLHandler();

	private ActivityManager mActivityManager;

	private boolean mInitialized = false;

	private long mStartTime = 0;

	/**
	 * Values of the static GhwEventType fields, filled by a background task; reads and writes lock
	 * on this set.
	 */
	private Set<String> mEventNames = new HashSet<String>();

	private DiskLruCache mDiskCache;

	/**
	 * True while a cached event is being replayed, so a repeated initialize call does not start a
	 * second replay chain.
	 */
	private boolean mSendingCache = false;

	private GhwSharedPrefHelper mSharedPrefHelper;

	/**
	 * Set when a channel id lookup was skipped for lack of network; the network observer reads it
	 * to run the lookup once connectivity returns.
	 */
	private boolean mChannelIdRequestPadding = false;

	/**
	 * Bound to the main looper, so reload, heartbeat and stop messages run one after another on a
	 * single thread.
	 */
	private class PCLHandler extends Handler {

		public static final int MSG_RELOAD_CHANNEL_ID = 0x01;

		public static final int MSG_POST_HEARTBEAT = 0x02;

		public static final int MSG_STOP_HEARTBEAT = 0x03;

		public PCLHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_RELOAD_CHANNEL_ID:
				loadChannelId();
				break;
			case MSG_POST_HEARTBEAT:
				// A null obj means the message came from the delayed empty message in
				// handlePostHeartbeat, so the current time is used; startHeartBeat passes
				// mStartTime instead.
				handlePostHeartbeat(msg.obj == null ? System
						.currentTimeMillis() : (Long) msg.obj);
				break;
			case MSG_STOP_HEARTBEAT:
				handleStopHeartbeat((Long) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private NetworkObserver mNetworkObserver = new NetworkObserver() {

		@Override
		public void onNetworkStateChanged(final boolean isNetworkAliive,
				final NetworkInfo newNetwork, final NetworkInfo oldNetwork) {
			if (isNetworkAliive) {
				NetworkInfo networkInfo = NetworkManager.getInstance(
						mAppContext).getCurrentNetwork();
				// Refreshed on every reconnect so events built afterwards carry the current
				// network type.
				mCommonParameter.put("network", networkInfo == null ? GhwConfig.FIELD_VALUE_UNKNOWN
						: networkInfo.getTypeName());

				// A lookup deferred while offline. If less than 120 s have passed since the last
				// request, it is rescheduled for when the 120 s are up. Otherwise it runs now. A
				// missing timestamp reads as "now", giving the full 120 s delay.
				if (mChannelIdRequestPadding) {
					long last = mSharedPrefHelper.getLong(
							GhwConfig.SP_KEY_LAST_REQUEST_TIME_MILLIS,
							System.currentTimeMillis());
					long inter = System.currentTimeMillis() - last;
					if (inter < PCLConfig.PCL_REPEAT_INTERVAL) {
						mHandler.removeMessages(PCLHandler.MSG_RELOAD_CHANNEL_ID);
						mHandler.sendEmptyMessageDelayed(
								PCLHandler.MSG_RELOAD_CHANNEL_ID, PCLConfig.PCL_REPEAT_INTERVAL - inter);
					} else {
						mHandler.removeMessages(PCLHandler.MSG_RELOAD_CHANNEL_ID);
						loadChannelId();
					}
				}
			}
		}

	};

	private PclAPI() {
		syncEventName();
	}

	/**
	 * Both helpers are static synchronized, so concurrent first calls still create exactly one
	 * instance and one sender.
	 */
	public static PclAPI getInstance() {
		syncInit();
		syncHttpSender(TIME_OUT);
		return mInstance;
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new PclAPI();
		}
	}

	private static synchronized void syncHttpSender(final int timeout) {
		if (mSender == null) {
			mSender = new HttpSender(timeout);
		}
	}

	/**
	 * Runs asynchronously, so trackingEvent calls made before it finishes may find a name missing
	 * from the set and prefix it.
	 */
	private void syncEventName() {
		GhwSdkProperties.getInstance().addExecTask(new Runnable() {

			@Override
			public void run() {
				synchronized (mEventNames) {
					Map<String, Field> fields = BeanRefUtils
							.getFields(GhwEventType.class);
					Set<Map.Entry<String, Field>> entrySet = fields.entrySet();
					for (Map.Entry<String, Field> entry : entrySet) {
						try {
							Field field = entry.getValue();
							// setAccessible lets field.get read constants that are not public.
							field.setAccessible(true);
							int modifiers = field.getModifiers();
							// Only static fields can be read with a null target; instance fields
							// are skipped.
							if (Modifier.isStatic(modifiers)) {
								String eventName = String
										.valueOf(field.get(null));
								// A constant equal to the custom prefix itself is left out, so an
								// event with exactly that name still gets the prefix added in
								// trackingEvent.
								if (!"ghw_self_".equals(eventName)) {
									mEventNames.add(eventName);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * On a repeat call it only reloads the disk cache and restarts replay unless a replay is
	 * already running. On the first call the fields set before loadChannelId must come first,
	 * because loadChannelId reads mSharedPrefHelper and mAppContext.
	 */
	public synchronized void initialize(final Context context) {
		if (mInitialized) {
			if (mDiskCache != null && !mSendingCache) {
				mDiskCache.loadAllCache();
				resendFirstCache();
			}
			return;
		}
		this.mAppContext = context.getApplicationContext();
		mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mAppContext,
				PCLConfig.PCL_SHARED_PREF_DATA);
		mActivityManager = (ActivityManager) mAppContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		loadChannelId();
		NetworkManager.getInstance(mAppContext).registerNetworkObserver(
				mNetworkObserver);
		mTrackingRequestBaseUrl = GhwUtil.getMataDataFromManifest(mAppContext,
				GhwConfig.META_KEY_TRACKING_REQUEST_URL);
		// Throwing here leaves mInitialized false, so a later initialize call runs the whole setup
		// again.
		if (StringUtil.isEmpty(mTrackingRequestBaseUrl)) {
			throw new IllegalStateException(
					"Can't find com.nornevel.sdk.HTTP_BASE_URL meta in you AndroidManifest.xml");
		}
		// mSender is non-null here because getInstance created it before returning the instance.
		mSender.setRequestURL(mTrackingRequestBaseUrl + GhwConfig.REQUEST_URL_TRACKING);

		mCommonParameter.put("tz", GhwUtil.getTimeZone());
		mCommonParameter.put("device", Build.DEVICE);
		mCommonParameter.put("product", Build.PRODUCT);
		mCommonParameter.put("model", Build.MODEL);
		// Brand and model joined by one space, for example "Acme X1" from brand "Acme" and model
		// "X1".
		mCommonParameter.put("deviceType", Build.BRAND + " " + Build.MODEL);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service yields the unknown marker instead of an operator name.
		mCommonParameter.put("op",
				tm == null ? GhwConfig.FIELD_VALUE_UNKNOWN : tm.getNetworkOperatorName());
		NetworkInfo networkInfo = NetworkManager.getInstance(mAppContext)
				.getCurrentNetwork();
		mCommonParameter.put("network",
				networkInfo == null ? GhwConfig.FIELD_VALUE_UNKNOWN : networkInfo.getTypeName());
		mCommonParameter.put("os", "Android " + Build.VERSION.RELEASE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels joined by an asterisk, for example "1080*1920".
		mCommonParameter.put("resolution", dm.widthPixels + "*"
				+ dm.heightPixels);

		initCustomEventTypeMap(mAppContext);

		// init cache
		String path = "/tracking/event";
		File dir = new File(FileUtil.getExternalCacheDir(mAppContext), path);
		// openCache may return null; every later cache use checks mDiskCache or runs only when it
		// was opened.
		mDiskCache = DiskLruCache.openCache(dir);
		if (mDiskCache != null) {
			// Limits the cache to 20 stored events.
			mDiskCache.setMaxCacheItemSize(20);
		}
		// Starts replaying stored events before mInitialized is set, from the first entry only;
		// each completed post triggers the next.
		resendFirstCache();

		mInitialized = true;
	}

	public synchronized boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * A pending stop is cancelled so a quick return to the app does not send a final heartbeat. If
	 * no heartbeat is queued, the session start is reset to now and the first heartbeat is posted
	 * at once, carrying that start time as its obj.
	 */
	public void startHeartBeat() {
		if (!mInitialized) {
			return;
		}
		if (mHandler.hasMessages(PCLHandler.MSG_STOP_HEARTBEAT)) {
			mHandler.removeMessages(PCLHandler.MSG_STOP_HEARTBEAT);
		}
		mStartTime = mStartTime > 0 ? mStartTime : System.currentTimeMillis();
		if (!mHandler.hasMessages(PCLHandler.MSG_POST_HEARTBEAT)) {
			mStartTime = System.currentTimeMillis();
			mHandler.sendMessage(mHandler.obtainMessage(
					PCLHandler.MSG_POST_HEARTBEAT, mStartTime));
		}
	}

	/**
	 * The timestamp is taken at call time, so the final heartbeat reports when the app was left,
	 * not when the delayed message runs; a newer stop replaces a pending one.
	 */
	public void stopHeartBeat() {
		if (!mInitialized) {
			return;
		}
		if (mHandler.hasMessages(PCLHandler.MSG_STOP_HEARTBEAT)) {
			mHandler.removeMessages(PCLHandler.MSG_STOP_HEARTBEAT);
		}

		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(PCLHandler.MSG_STOP_HEARTBEAT,
						System.currentTimeMillis()),
				PCLConfig.PCL_STOP_HEARTBEAT_DELAY);
	}

	public void trackingEvent(final Context context, final String eventName,
			final float eventValue, final Map<String, Object> trackingData) {
		if (!mInitialized) {
			LogUtil.d(TAG, "PCLTracking uninitialized or initialize failed");
			return;
		}
		// The signature is the MD5 hex of appId, appKey, userId, serverId and deviceId
		// concatenated, written into the caller's own map.
		if (trackingData != null) {
			if ("ghw_user_create".equals(eventName)
					|| "ghw_user_info_update".equals(eventName)) {
				StringBuilder signSb = new StringBuilder();
				signSb.append(GhwSdkProperties.getInstance().getSdkAppId())
						.append(GhwSdkProperties.getInstance().getSdkAppKey())
						.append(GhwSdkProperties.getInstance().getUserId())
						.append(GhwSdkProperties.getInstance().getServerId())
						.append(GhwSdkProperties.getInstance().getDeviceId());
				try {
					String osign = GhwUtil.getMD5Hex(signSb.toString());
					trackingData.put("osign", osign);
				} catch (NoSuchAlgorithmException e) {
					// Without MD5 the event is dropped with no log and no cache entry.
					return;
				}
			}
		}

		// The custom mapping wins; otherwise a name outside the known set is prefixed, so
		// "level_up" becomes "ghw_self_level_up" while a known name passes unchanged.
		String finalEvent = eventName;
		if (mCustomEventTypeMap.containsKey(eventName)) {
			finalEvent = mCustomEventTypeMap.get(eventName);
		} else {
			synchronized (mEventNames) {
				if (!mEventNames.contains(eventName)) {
					finalEvent = "ghw_self_" + eventName;
				}
			}
		}
		Event data = new Event(GhwSdkProperties.getInstance().getSdkAppId(),
				GhwSdkProperties.getInstance().getDeviceId(),
				GhwSdkProperties.getInstance().getChannelId(), mSender,
				finalEvent, eventValue);
		data.setFingerId(GhwSdkProperties.getInstance().getClientId());
		data.setCampaignId(GhwSdkProperties.getInstance().getCampaignId());
		data.setUserId(GhwSdkProperties.getInstance().getUserId());
		data.setGameUserId(GhwSdkProperties.getInstance().getGameUserId());
		data.setServerId(GhwSdkProperties.getInstance().getServerId());
		data.setUserDefine(mCommonParameter);
		data.setUserDefine(trackingData);

		// Online events are posted; offline ones go to the disk cache, which itself refuses
		// heartbeat and startup events.
		if (NetworkManager.getInstance(context).isNetworkConnected()) {
			postEvent(data, false);
		} else {
			LogUtil.e(TAG, "No network connection: " + eventName);
			saveEventDataToCache(data);
		}
	}

	/**
	 * Reads pairs as they appear: an item start tag supplies the source name from its first
	 * attribute (by position, whatever its name), text supplies the target, and any end tag stores
	 * the pair if both are non-empty and then clears them. For example an item with first
	 * attribute "a" and text "b" maps "a" to "b".
	 */
	private void initCustomEventTypeMap(final Context c) {
		int ghwEventMappingRes = c.getResources().getIdentifier(
				RES_AF_EVENT_MAPPING, "xml", c.getPackageName());
		if (ghwEventMappingRes == 0) {
			LogUtil.d(TAG, "No custom event type mapping file found");
		} else {
			XmlResourceParser parser = null;
			try {
				parser = c.getResources().getXml(
						ghwEventMappingRes);
				int eventType = parser.getEventType();
				String srctype = "";
				String desttype = "";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (TAG_MAPPING_ITEM.equals(parser.getName())) {
							srctype = parser.getAttributeValue(0);
						}
						break;
					case XmlPullParser.TEXT:
						desttype = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						if (!StringUtil.isEmpty(srctype)
								&& !StringUtil.isEmpty(desttype)) {
							mCustomEventTypeMap.put(srctype, desttype);
						}
						srctype = "";
						desttype = "";
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}
	}

	/**
	 * The lock only covers queuing the task. Inside it the order matters: the payment channel fix
	 * runs before the post, and heartbeat and cache bookkeeping need the post's result. Connection
	 * and timeout failures become results with codes 404 and 408, so they take the failure path in
	 * cachedEvent.
	 */
	private synchronized void postEvent(final Model afModel,
			final boolean cachedEvent) {
		GhwSdkProperties.getInstance().addExecTask(new Runnable() {

			@Override
			public void run() {
				paymentEvent(afModel);
				long start = System.currentTimeMillis();
				Result result;
				try {
					result = afModel.post();
				} catch (ConnectionException e) {
					result = new Result();
					result.setCode(404);
					result.setMessage("Network error!");
				} catch (TimeoutException e) {
					result = new Result();
					result.setCode(408);
					result.setMessage("Http request timeout!");
				}

				heartBeatEvent(afModel, result);

				LogUtil.i(TAG,
						"eventName:" + afModel.getEvent()
								+ " -- response code: " + result.getCode());

				cachedEvent(afModel, result, cachedEvent);

				LogUtil.logGHWEvent(afModel, start, System.currentTimeMillis(),
						result);
			}
		});
	}

	/**
	 * Blocks the posting task for up to three lookups while the channel id is unknown. An HTTP 200
	 * ends the loop even when the body code is not 200; any exception counts as one attempt. The
	 * model gets whatever channel id results, which may still be the unknown marker.
	 */
	private void paymentEvent(final Model afModel) {
		// check if the channel id is unknown when posting payment event
		if ("ghw_payment".equals(afModel.getEvent())) {
			String channelId = GhwSdkProperties.getInstance().getChannelId();
			boolean isUnkonwn = GhwChannelId._unknown.name().equals(channelId);
			// if unknown, try to get channelId or campaignId again
			int repeatTimes = 0;
			while (isUnkonwn && repeatTimes < 3) {
				try {
					HttpResult<String> response = sendChannelIdRequestAndWait();
					if (200 == response.getResponseCode()) {
						String responseStr = response.getResponseData();
						LogUtil.d(TAG, "response data:" + responseStr);
						JSONObject jsonResponse = new JSONObject(responseStr);
						String campaignId = jsonResponse
								.optString("campaignId");
						if (StringUtil.isEmpty(campaignId)) {
							campaignId = GhwCampaignId._unknown.name();
						}
						GhwSdkProperties.getInstance()
								.setCampaignId(campaignId);

						int code = jsonResponse
								.optInt("code");
						if (200 == code) {
							channelId = jsonResponse
									.optString("channelId");
							if (StringUtil.isEmpty(channelId)) {
								channelId = GhwCampaignId._unknown.name();
							}
							GhwSdkProperties.getInstance().setChannelId(
									channelId);
						}
						isUnkonwn = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				repeatTimes++;
			}
			afModel.setChannelId(channelId);
		}
	}

	/**
	 * After a successful heartbeat whose post finished within PCL_POST_HEARTBEAT_INTERVAL of its
	 * nowTime, the session start moves to that nowTime. For example nowTime 1000 and finish at
	 * 1500 set mStartTime to 1000 if the interval exceeds 500 ms.
	 */
	private void heartBeatEvent(final Model afModel, final Result result) {
		if ("ghw_heartbeat".equals(afModel.getEvent())) {
			long postStartTime = Long.valueOf(String.valueOf(afModel
					.getContext().get("startTime")));
			long postEndTime = Long.valueOf(String.valueOf(afModel.getContext()
					.get("nowTime")));

			if (200 == result.getCode()) {
				try {
					if (System.currentTimeMillis() - postEndTime < PCLConfig.PCL_POST_HEARTBEAT_INTERVAL) {
						mStartTime = postEndTime;
					}
				} catch (NumberFormatException e) {
				}
			} else {
				if (postStartTime == postEndTime) {
					mStartTime = 120000L;
				}
			}
		}
	}

	/**
	 * For a replayed event the head entry is removed, passing whether the post succeeded, and the
	 * next entry is sent, so the chain runs until the cache is empty or the device is offline. A
	 * fresh event that fails is stored for later.
	 */
	private void cachedEvent(final Model afModel, final Result result,
			final boolean cachedEvent) {
		if (cachedEvent) {
			mDiskCache.removeFirst(200 == result.getCode());
			resendFirstCache();
		} else if (200 != result.getCode()) {
			saveEventDataToCache(afModel);
		}
	}

	/**
	 * Builds a heartbeat carrying startTime, nowTime and the player level. When offline it is only
	 * logged, not cached.
	 */
	private void postHeartBeatRequest(final long startTime, final long stopTime) {
		Event data = new Event(GhwSdkProperties.getInstance().getSdkAppId(),
				GhwSdkProperties.getInstance().getDeviceId(),
				GhwSdkProperties.getInstance().getChannelId(), mSender,
				"ghw_heartbeat", 0);
		data.setFingerId(GhwSdkProperties.getInstance().getClientId());
		data.setCampaignId(GhwSdkProperties.getInstance().getCampaignId());
		data.setUserId(GhwSdkProperties.getInstance().getUserId());
		data.setServerId(GhwSdkProperties.getInstance().getServerId());
		data.setUserDefine(mCommonParameter);
		Map<String, Object> heartbeatParams = new HashMap<String, Object>();
		heartbeatParams.put("startTime", startTime);
		heartbeatParams.put("nowTime", stopTime);
		heartbeatParams.put("level", GhwSdkProperties.getInstance().getLevel());
		data.setGameUserId(GhwSdkProperties.getInstance().getGameUserId());
		data.setUserDefine(heartbeatParams);

		if (NetworkManager.getInstance(mAppContext).isNetworkConnected()) {
			postEvent(data, false);
		} else {
			LogUtil.e(TAG, "No network connection: " + data.getEvent());
		}
	}

	/**
	 * True only when a process named after this package has foreground or visible importance; a
	 * missing activity manager or process list counts as not running.
	 */
	private boolean isApplicationRunning() {
		if (mActivityManager == null) {
			return false;
		}
		List<RunningAppProcessInfo> procList = mActivityManager
				.getRunningAppProcesses();
		if (procList == null) {
			return false;
		}
		final String packageName = mAppContext.getPackageName();
		for (final RunningAppProcessInfo appProcInfo : procList) {
			if (packageName.equals(appProcInfo.processName)) {
				if (RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcInfo.importance
						|| RunningAppProcessInfo.IMPORTANCE_VISIBLE == appProcInfo.importance) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Acts only while the channel id is the unknown marker and fewer than PCL_MAX_REPEAT_TIMES
	 * attempts are stored. Offline, it cancels any scheduled retry and sets the pending flag for
	 * the network observer.
	 */
	private void loadChannelId() {
		String channelId = GhwSdkProperties.getInstance().getChannelId();
		boolean isUnkonwn = GhwChannelId._unknown.name().equals(channelId);
		if (isUnkonwn) {
			final int repeatTimes = mSharedPrefHelper.getInt(
					GhwConfig.SP_KEY_CHANNEL_REPEAT_TIMES, 0);
			if (repeatTimes < PCLConfig.PCL_MAX_REPEAT_TIMES) {
				if (NetworkManager.getInstance(mAppContext)
						.isNetworkConnected()) {
					mChannelIdRequestPadding = false;
					GhwSdkProperties.getInstance().addExecTask(new Runnable() {

						@Override
						public void run() {
							LogUtil.e(TAG,
									"Requesting channel id=====>>>>>>>>>>>>>>>>>>> "
											+ (repeatTimes + 1) + "times");
							try {
								HttpResult<String> response = sendChannelIdRequestAndWait();
								if (200 == response
										.getResponseCode()) {
									// The stored attempt count rises only when the HTTP status is
									// 200; failed requests leave it unchanged.
									mSharedPrefHelper
											.saveInt(
													GhwConfig.SP_KEY_CHANNEL_REPEAT_TIMES,
													repeatTimes + 1);

									String responseStr = response
											.getResponseData();
									LogUtil.d(TAG, "response data:"
											+ responseStr);
									JSONObject jsonResponse = new JSONObject(
											responseStr);
									int code = jsonResponse
											.optInt("code");
									// The body code and raw response are kept in preferences; on
									// failure -1 and the exception message are stored instead.
									mSharedPrefHelper
											.saveInt(
													PCLConfig.SP_KEY_CHANNEL_REQUEST_CODE,
													code);
									mSharedPrefHelper.saveString(
											PCLConfig.SP_KEY_CHANNEL_REQUEST_DATA,
											responseStr);
									String campaignId = jsonResponse
											.optString("campaignId");
									if (StringUtil.isEmpty(campaignId)) {
										campaignId = GhwCampaignId._unknown
												.name();
									}
									GhwSdkProperties.getInstance()
											.setCampaignId(campaignId);
									// A body code of 200 ends the retry cycle here, skipping the
									// reschedule below.
									if (200 == code) {
										String channelId = jsonResponse
												.optString("channelId");
										if (StringUtil.isEmpty(channelId)) {
											channelId = GhwChannelId._unknown
													.name();
										}
										GhwSdkProperties.getInstance()
												.setChannelId(channelId);
										return;
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								mSharedPrefHelper
										.saveInt(
												PCLConfig.SP_KEY_CHANNEL_REQUEST_CODE,
												-1);
								mSharedPrefHelper.saveString(
										PCLConfig.SP_KEY_CHANNEL_REQUEST_DATA,
										e.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
								mSharedPrefHelper
										.saveInt(
												PCLConfig.SP_KEY_CHANNEL_REQUEST_CODE,
												-1);
								mSharedPrefHelper.saveString(
										PCLConfig.SP_KEY_CHANNEL_REQUEST_DATA,
										e.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
								mSharedPrefHelper
										.saveInt(
												PCLConfig.SP_KEY_CHANNEL_REQUEST_CODE,
												-1);
								mSharedPrefHelper.saveString(
										PCLConfig.SP_KEY_CHANNEL_REQUEST_DATA,
										e.getMessage());
							}
							// repeatTimes was read before this attempt. For example with a maximum
							// of 3 and a stored count of 2, this attempt is the last, and the
							// channel becomes organic.
							if (repeatTimes + 1 < PCLConfig.PCL_MAX_REPEAT_TIMES) {
								mSharedPrefHelper
										.saveLong(
												GhwConfig.SP_KEY_LAST_REQUEST_TIME_MILLIS,
												System.currentTimeMillis());
								mHandler.sendEmptyMessageDelayed(
										PCLHandler.MSG_RELOAD_CHANNEL_ID,
										PCLConfig.PCL_REPEAT_INTERVAL);
							} else {
								GhwSdkProperties.getInstance().setChannelId(
										GhwChannelId._organic.name());
							}
						}
					});
				} else {
					mHandler.removeMessages(PCLHandler.MSG_RELOAD_CHANNEL_ID);
					mChannelIdRequestPadding = true;
				}
			}
		}
	}

	/**
	 * The signature is the MD5 hex of appId, appKey, sdkVer, clientId, timestamp, the two empty id
	 * strings, mac, androidId and imei concatenated; if MD5 is unavailable the signature is sent
	 * as null. TreeMap orders the parameters by key name.
	 */
	private HttpResult<String> sendChannelIdRequestAndWait() throws IOException {
		String appId = GhwSdkProperties.getInstance().getSdkAppId();
		String sdkVer = GhwSdkProperties.getInstance().getSdkVer();
		String appKey = GhwSdkProperties.getInstance().getSdkAppKey();
		String os = GhwSdkProperties.getInstance().getOS();
		String clientId = GhwUtil.getClientId(mAppContext);
		String idfa = "";
		String idfv = "";
		String mac = GhwUtil.getMac(mAppContext);
		String androidId = Settings.Secure.getString(
				mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String imei = GhwUtil.getImei(mAppContext);

		StringBuilder signStringBuilder = new StringBuilder();
		long ots = GhwUtil.getCurrentTimestamp();
		signStringBuilder.append(appId).append(appKey).append(sdkVer)
				.append(clientId).append(ots).append(idfa).append(idfv)
				.append(mac).append(androidId).append(imei);

		String osign = null;
		try {
			osign = GhwUtil.getMD5Hex(signStringBuilder.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "sign:" + osign);

		SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
		requestParams.put("appId", appId);
		requestParams.put("clientId", clientId);
		requestParams.put("os", os);
		requestParams.put("sdkVer", sdkVer);
		requestParams.put("ots", ots);
		requestParams.put("idfa", idfa);
		requestParams.put("idfv", idfv);
		requestParams.put("mac", mac);
		requestParams.put("androidId", androidId);
		requestParams.put("imei", imei);
		requestParams.put("osign", osign);

		String baseUrl = GhwSdkProperties.getInstance().getSdkRequestBaseUrl();
		HttpResult<String> httpResult = HttpRequest.httpPostRequest(baseUrl
				+ GhwConfig.REQUEST_URL_CHANNEL, requestParams);
		return httpResult;
	}

	/**
	 * Runs only while the app is foreground or visible, otherwise the heartbeat chain stops. A gap
	 * since mStartTime longer than PCL_POST_HEARTBEAT_TIMEOUT is reported as a zero-length span
	 * starting now. The follow-up message is empty, so the next run uses the current time.
	 */
	private void handlePostHeartbeat(final long nowTime) {
		if (isApplicationRunning()) {
			if (mHandler.hasMessages(PCLHandler.MSG_STOP_HEARTBEAT)) {
				mHandler.removeMessages(PCLHandler.MSG_STOP_HEARTBEAT);
			}
			// heart beat
			if (nowTime - mStartTime > PCLConfig.PCL_POST_HEARTBEAT_TIMEOUT) {
				postHeartBeatRequest(nowTime, nowTime);
			} else {
				postHeartBeatRequest(mStartTime, nowTime);
			}
			mHandler.sendEmptyMessageDelayed(
					PCLHandler.MSG_POST_HEARTBEAT,
					PCLConfig.PCL_POST_HEARTBEAT_INTERVAL);
		}
	}

	/**
	 * If the app is visible again by the time this runs, nothing is done and the heartbeat loop
	 * continues. Otherwise the loop is cancelled and a final heartbeat is sent only within
	 * PCL_POST_HEARTBEAT_TIMEOUT of the session start.
	 */
	private void handleStopHeartbeat(final long nowTime) {
		if (!isApplicationRunning()) {
			if (mHandler.hasMessages(PCLHandler.MSG_POST_HEARTBEAT)) {
				mHandler.removeMessages(PCLHandler.MSG_POST_HEARTBEAT);
			}
			if (nowTime - mStartTime < PCLConfig.PCL_POST_HEARTBEAT_TIMEOUT) {
				postHeartBeatRequest(mStartTime, nowTime);
			}
		}
	}

	/**
	 * Heartbeat and startup events are not stored, so offline periods drop them.
	 */
	private void saveEventDataToCache(final Model data) {
		if (mDiskCache == null || data == null) {
			return;
		}
		String eventName = data.getEvent();
		if ("ghw_heartbeat".equals(eventName)
				|| "ghw_startup".equals(eventName)) {
			return;
		}

		mDiskCache.put(data);
	}

	/**
	 * The flag stays true from here until a later call finds the cache empty or the device
	 * offline, which blocks initialize from starting a second replay. Entries are cast to Event,
	 * so only Event objects can be replayed.
	 */
	private void resendFirstCache() {
		if (mDiskCache == null) {
			return;
		}

		mSendingCache = true;
		Object object = mDiskCache.getFirstCache();
		if (object == null) {
			mSendingCache = false;
		} else {
			Event data = (Event) object;

			if (NetworkManager.getInstance(mAppContext).isNetworkConnected()) {
				postEvent(data, true);
			} else {
				LogUtil.e(TAG, "No network connection: " + data.getEvent());
				mSendingCache = false;
			}
		}
	}

}
