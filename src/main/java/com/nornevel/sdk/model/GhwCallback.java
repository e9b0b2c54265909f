/*
 * Declares the result codes used by asynchronous SDK calls, plus a three-way contract of success,
 * error or cancel, typed by the result each call carries. The three-digit positive codes reuse
 * HTTP status numbers, and the four-digit ones are server-side codes. The negative codes cover
 * cancellation, SDK state, login, files, Google services, network and device support.
 */
package com.nornevel.sdk.model;

/**
 * SDK API异步回调的基本接口
 */
public interface GhwCallback<T> {

    int CODE_SUCCESS = 200;
    int CODE_ERROR = 400;
    int CODE_UNAUTHERIZED = 401;
    int CODE_FORBIDEN = 403;
    int CODE_NOT_FOUND = 404;
    int CODE_SERVER_ERROR = 500;
    int CODE_API_INVALID = 501;

    /**
     * The four-digit codes run from 4010 to 4023 but are not listed in order, so check every value
     * before adding a new one to avoid a clash.
     */
    int CODE_SIGN_ERROR = 4011;     //sdk生成签名认证错误
    int CODE_REQUEST_TIME_OUT = 4012;    //sdk请求时间戳过期
    int CODE_SDK_APPID_INVALID = 4010;   //sdk检测id认证错误
    int CODE_PLATFORM_VERIFY_ERROR = 4013;    //用户三方平台认证错误
    int CODE_ACCOUNT_VERIFY_ERROR = 4014;   //账号所属平台认证错误
    int CODE_PLATFORM_BOUND_ALREADY = 4015;
    int CODE_PRE_PLATFORM_VERIFY_ERROR = 4016; //其它账号所属平台认证错误
    int CODE_USER_NOT_FOUND = 4017;
    int CODE_ACCOUNT_BOUND_BY_OTHERS = 4018;
    int CODE_ORDER_ID_INVALID = 4019;
    int CODE_ORDER_VERIFY_ERROR = 4020;
    int CODE_REWARD_NOT_FOUND = 4021;
    int CODE_REPEAT_CRASH_REPORT = 4022;
    int CODE_CHENNEL_NOT_FOUND = 4023;


    /**
     * Negative codes are grouped by hundreds: -100 to -101, -200 to -208, -301 to -305 and -401 to
     * -402. -201 is listed after -208.
     */
    int CODE_CANCELED = -100;
    int CODE_FILE_NOT_FOUND = -101;
    int CODE_SDK_UNINITIALIZED = -200;  //SDK没有初始化
    int CODE_NOT_LOGIN = -202;  //没有登录
    int CODE_LOGIN_FAILURE = -203;
    int CODE_NO_PERMISSION = -204;
    int CODE_EXCEPTION = -205;
    int CODE_FILE_SIZE_LIMIT = -206;
    int CODE_NOT_LOGIN_WITH_FACEBOOK = -207;//当前不是用facebook登陆
    int CODE_SERVER_ID_NOT_FOUND = -208;//服务器id找不到
    int CODE_CONTENT_CAN_NOT_BE_SHARED = -201; //分享内容不在容许范围内

    int CODE_GOOGLE_SERVICE_MISSING = -301;
    int CODE_GOOGLE_SERVICE_UPDATING = -302;
    int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = -303;
    int CODE_GOOGLE_SERVICE_DISABLED = -304;
    int CODE_GOOGLE_SERVICE_INVALID = -305;

    int CODE_NETWORK_UNAVAILABLE = -402;

    int CODE_DEVICE_NO_SUPPORTED = -401;

    /**
     * 调用接口成功时执行的方法.
     *  @param responseCode 返回码
     * @param message    相关的描述信息
     * @param result     接口返回的信息
     */
    void onSuccess(int responseCode, String message, T result);

    /**
     * 调用接口失败时执行的方法
     *  @param responseCode 返回码
     * @param message    相关的描述信息
     * @param result     接口返回的信息
     * @param error      引发失败的异常
     */
    void onError(int responseCode, String message, T result, Throwable error);

    /**
     * 调用接口被取消时执行的方法.
     */
    void onCancel();
}
