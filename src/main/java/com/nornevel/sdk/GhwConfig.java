/*
 * Holds constants shared across the SDK: SharedPreferences file names and keys, manifest meta-data
 * key names, status codes, request paths, and patch progress and status codes. The class is never
 * instantiated, and callers read the fields directly, for example when joining a request path to
 * the base URL or comparing a status against HTTP_OK.
 */
package com.nornevel.sdk;

public class GhwConfig {

	/**
	 * Private so the class serves only as a holder of constants.
	 */
	private GhwConfig() {

	}
	
	/** 配置文件名:用于存放SDK设备配置 **/
	public static final String SHARE_PRE_CONFIG = "ghw_sdk_config";
	/** 配置文件名:用于存放登录信息 **/
	public static final String SHARE_PRE_LOGIN_CONFIG = "ghw_sdk_login_config";
	
	/***  ------------------ SharedPreferences ------------------ ***/
	public static final String SP_KEY_CLIENT_ID = "ghw_sdk_client_id";
	public static final String SP_KEY_CHANNEL_ID = "ghw_channel_id";
	public static final String SP_KEY_CHANNEL_REPEAT_TIMES = "ghw_channel_request_repeat";
	public static final String SP_KEY_LAST_REQUEST_TIME_MILLIS = "ghw_channel_last_request_time";
	/**
	 * The campaign reported key below is stored in the SHARE_PRE_CONFIG file. GhwCampaignHelper
	 * sets it to true after a successful install report, checks it before reporting again, and
	 * removes it in clearCache.
	 */
	public static final String SP_KEY_CAMPAIGN_ID = "ghw_campaign_id";
	// campaign report flag
	public static final String SP_KEY_CAMPAIGN_REPORTED = "ghw_campaign_reported";
	// patch id
	public static final String SP_KEY_PATCH_ID = "ghw_patch_id";
	// patch version
	public static final String SP_KEY_PATCH_VERSION = "ghw_patch_version";
	// patch md5
	public static final String SP_KEY_PATCH_MD5 = "ghw_patch_md5";
	// patch path
	public static final String SP_KEY_PATCH_PATH = "ghw_patch_path";
	// is enable patch
	public static final String SP_KEY_ENABLE_PATCH = "ghw_enable_patch"; // true:enable patch;false:disable patch
	// is enable extend
	public static final String SP_KEY_ENABLE_EXTEND = "ghw_enable_extend"; // true:enable extend;false:disable extend
	// is show extend guard
	public static final String SP_KEY_SHOW_GUARD = "ghw_extend_show_guard";

	/*** ------------------ SharedPreferences end ------------------ ***/
	
	
	public static final String SP_KEY_LOGIN_TYPE = "ghw_login_type";
	public static final String SP_KEY_LOGIN_GHW_USER_ID = "ghw_login_ghw_user_id";
	public static final String SP_KEY_LOGIN_GHW_TOKEN = "ghw_login_ghw_token";
	public static final String SP_KEY_LOGIN_PLATFORM_USER_ID = "ghw_login_user_id";
	public static final String SP_KEY_LOGIN_PLATFORM_TOKEN = "ghw_login_token";
	public static final String SP_KEY_FB_APP_TOKEN = "ghw_fb_app_token";
	
	/***  ------------------ Meta Data ------------------ ***/
	/** SDK AppId **/
	public static final String META_KEY_SDK_APP_ID = "com.nornevel.sdk.APP_ID";
	/** SDK Appkey **/
	public static final String META_KEY_SDK_APP_KEY = "com.nornevel.sdk.APP_KEY";
	/** default channel id **/
	public static final String META_KEY_SDK_CHANNEL = "com.nornevel.sdk.CHANNEL";
	/** HTTP请求的URL **/
	public static final String META_KEY_SDK_HTTP_BASE_URL = "com.nornevel.sdk.HTTP_BASE_URL";
	
	// tracking flag
	public static final String META_KEY_TRACKING_REQUEST_URL = "com.nornevel.sdk.tracking.REQUEST_URL";
	public static final String META_KEY_TRACKING_ENABLE_FACEBOOK = "com.nornevel.sdk.tracking.ENABLE_FACEBOOK";
	public static final String META_KEY_TRACKING_ENABLE_APPSFLYER = "com.nornevel.sdk.tracking.ENABLE_APPSFLYER";
	
	// appsflyer
	public static final String META_KEY_APPSFLYER_APP_KEY = "com.nornevel.sdk.tracking.AppsFlyer_APP_KEY";
	
	// chartboost 
	public static final String META_KEY_CHARTBOOST_APP_ID = "com.nornevel.sdk.tracking.CHARTBOOST_APP_ID";
	public static final String META_KEY_CHARTBOOST_APP_SIGNATURE = "com.nornevel.sdk.tracking.APP_SIGNATURE";

	/***  ------------------ Meta Data end ------------------ ***/
	
	/***  ------------------ HTTP Status Code ------------------ ***/
	public static final int HTTP_OK = 200; // 请求成功
	/**
	 * Values follow the standard HTTP status numbers. GhwCampaignHelper compares HTTP_OK against
	 * both the response status and the "code" field in the JSON body.
	 */
	public static final int HTTP_ERROR = 400; // 请求错误
	public static final int HTTP_VERIFY_ERROR = 401; // 签名验证失败
	public static final int HTTP_FORBIDDEN = 403; // 拒绝访问
	public static final int HTTP_NOT_FOUND = 404; // 文件未找到
	public static final int HTTP_SERVER_ERROR = 500; // 服务器内部错误
	public static final int HTTP_API_NOT_FOUND = 501; // 服务器接口未实现
	
	/***  ------------------ HTTP Request URL (start with '/') ------------------ ***/
	// 设备的客户端配置
	public static final String REQUEST_URL_CONFIG = "/v1/config/client.do";
	// 登录
	public static final String REQUEST_URL_PCL_LOGIN = "/v2/init.do";
	// 查询用户绑定的账号列表
	public static final String REQUEST_URL_QUERY_BINDED_ACCOUNT = "/v2/bind_list.do";
	// 账号绑定接口地址 
	public static String REQUEST_URL_BINDING_ACCOUNT = "/v1/binding.do";
	// 账号解绑地址
	public static final String REQUEST_URL_UNBINDING_ACCOUNT = "/v2/disbind.do";
	// 客户端异常上报
	public static final String REQUEST_URL_CRASH_REPORT = "/v1/crash_report.do";
	// 计费点下单
	public static final String REQUEST_URL_CREATE_ORDER = "/v1/pay/create_order.do";
	// 计费道具支付结果
	public static final String REQUEST_URL_PAY_RESULT = "/v1/pay/pay_result.do";
	// 获取计费点
	public static final String REQUEST_URL_GET_PRODUCTS = "/v1/pay/products.do";
	// FB 好友邀请地址
	public static final String REQUEST_URL_CREATE_INVITE = "/v1/create_invite.do";
	/**
	 * Paths start with '/' because callers join them directly to the base URL with no separator,
	 * so the base URL plus "/v1/app_wall.do" gives the full address.
	 */
	public static final String REQUEST_URL_INVITE_REWARD = "/v1/fb_invite_install.do";
	public static final String REQUEST_URL_INVITE_EVENT_REWARD = "/v1/fb_invite_reward.do";
	public static final String REQUEST_URL_APP_WALL = "/v1/app_wall.do";
	// 渠道上报请求
	public static final String REQUEST_URL_CHANNEL = "/v1/channel.do";
	// 安装上报
	public static final String REQUEST_URL_INSTALL_REPORT = "/v1/event/install/first_launch.do";
	/**
	 * REQUEST_URL_INSTALL_REPORT above receives the signed install campaign payload, and
	 * REQUEST_URL_APP_WALL_TRACKING below receives the signed app-wall install event.
	 */
	public static final String REQUEST_URL_TRACKING = "/v3.do";
	public static final String REQUEST_URL_APP_WALL_TRACKING = "/v1/event/install/app_wall_tracking.do";
	// 补丁更新
	// 补丁检查
	public static final String REQUEST_URL_PATCH_CHECK = "/v1/patch/update/check.do"; 
	// 补丁下载
	public static final String REQUEST_URL_PATCH_DOWNLOAD = "/v1/patch/download.do";
	// 补丁回调
	public static final String REQUEST_URL_PATCH_CALLBACK = "/v1/patch/update/callback.do";

	/**
	 * Patch action
	 */
	public static final int PATCH_PROGRESS_DOWNLOAD = 1;
	/**
	 * Progress steps are numbered 1 to 3 in the order download, verify, apply.
	 */
	public static final int PATCH_PROGRESS_VERIFY = 2;
	public static final int PATCH_PROGRESS_APPLY_PATCH = 3;
	
	
	/***********Field value ****************/
	public static final String FIELD_VALUE_UNKNOWN = "_unknown";
	/** 不变的字段值 **/
	public static final String FIELD_VALUE_INVALID = "-1";
	
	
	/**********Patch Action***************/
	public static final int PATCH_STATUS_SUCC = 0; // 补丁更新成功
	/**
	 * Unlike the progress steps, status values start at 0, with 0 meaning success and 1 failure.
	 */
	public static final int PATCH_STATUS_FAIL = 1; // 补丁更新失败
}
