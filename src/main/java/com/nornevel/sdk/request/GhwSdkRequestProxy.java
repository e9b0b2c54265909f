/*
 * Public static entry point of the request package, handing every call to one of the shared
 * GhwFBRequest, GhwFBAppInvite or GhwFBInviteReward instances. initialize sets up the crash
 * handler and the Facebook SDK and should come before calls that reach Facebook classes. A
 * process-wide flag turns on tracking, which is read when an app invite succeeds. The host
 * Activity must pass its onActivityResult to this class, because the shared callback managers
 * receive dialog results through that path.
 */
package com.nornevel.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.request.model.GhwAppRequestResult;
import com.nornevel.sdk.request.model.GhwFbObjectResult;
import com.nornevel.sdk.request.model.GhwFriendsResult;
import com.nornevel.sdk.request.model.GhwRequestResult;
import com.nornevel.sdk.util.CrashHandler;

import java.util.Collection;
import java.util.List;

public class GhwSdkRequestProxy {

    /**
     * The flag is process-wide and stays off until enableTracking(true) is called; while it is
     * false, the app-invite success event is skipped.
     */
    private static boolean mEnableTracking = false;

    /**
     * 初始化CrashHandle, FB SDK等
     */
    public static void initialize(Context context){
        // The crash handler is set up on every call, while the Facebook SDK is initialized only
        // once, with the application context rather than the one passed in.
        CrashHandler.getInstance().initialize(context);
        //添加FB支持
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
    }

    /**
     * 是否打开统计功能
     */
    public static void enableTracking(boolean enable){
        mEnableTracking = enable;
    }

    /**
     * 查询统计是否开启
     */
    public static boolean isTrackingEnabled(){
        return mEnableTracking;
    }
    /**
     * 查询可以发送邀请的好友。
     */
    public static void queryInvitableFriends(Activity activity, long seconds, final GhwCallback<GhwFriendsResult> callback) {
        GhwFBRequest.getInstance().queryInvitableFriends(activity, seconds, callback);
    }

    /**
     * 查询好友。
     */
    public static void queryFriends(Activity activity, final GhwCallback<GhwFriendsResult> callback) {
        GhwFBRequest.getInstance().queryFriends(activity, callback);
    }

    /**
     * 弹出邀请支持此游戏的好友。
     */
    public static void invite(Activity activity, String title, String message, List<String> userIds, GhwCallback<GhwRequestResult> callback) {
        // Invites pass no action type or object id, so the game-request layer receives only the
        // title, message and recipients.
        GhwFBRequest.getInstance().inviteRequest(activity, title, message, userIds, callback);
    }

    /**
     * {@link AppInviteDialog} 邀请好友。
     * @param appLinkUrl the URL under which the app is made publicly available, e.g. https://example.com/apps/xyz
     * @param previewImageUrl the URL for the images to show in the invite,
     */
    public static void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, final GhwCallback<GhwResult> callback){
        // The first call creates the app-invite instance, which registers the AppInvite
        // request-code handler, and results for that dialog depend on it existing.
        GhwFBAppInvite.getInstance().appInvite(activity, appLinkUrl, previewImageUrl, callback);
    }

    /**
     * 弹窗邀请入好友的礼物请求。
     */
    public static void sendGift(Activity activity, String title, String message, String objectId, List<String> userIds, GhwCallback<GhwRequestResult> callback) {
        // sendGift and askForGift differ only in the action type passed with the object id: SEND
        // here and ASKFOR below.
        GhwFBRequest.getInstance().giftRequest(activity, title, message, GameRequestContent.ActionType.SEND, objectId, userIds, callback);
    }

    /**
     * 弹窗邀请入好友的礼品请求。
     */
    public static void askForGift(Activity activity, String title, String message, String objectId, List<String> userIds, GhwCallback<GhwRequestResult> callback) {
        GhwFBRequest.getInstance().giftRequest(activity, title, message, GameRequestContent.ActionType.ASKFOR, objectId, userIds, callback);
    }

    /**
     * 查询收到的礼物。
     */
    public static void queryReceivedGifts(Activity activity, final GhwCallback<GhwAppRequestResult> callback) {
        GhwFBRequest.getInstance().queryReceivedGifts(activity, callback);
    }

    /**
     * 查询Ask For Gifts requests
     */
    public static void queryAskForGiftRequests(Activity activity, final GhwCallback<GhwAppRequestResult> callback) {
        GhwFBRequest.getInstance().queryAskForGiftRequests(activity, callback);
    }

    /**
     * 查询app invited requests
     */
    public static void queryAppInviteRequets(Activity activity, final GhwCallback<GhwAppRequestResult> callback) {
        // Lists the requests whose action type is "invite".
        GhwFBRequest.getInstance().queryAppInviteRequests(activity, callback);
    }

    /**
     * 删除某个requests
     */
    public static void deleteRequest(Activity activity, String requestId, GhwCallback<GhwResult> callback) {
        GhwFBRequest.getInstance().deleteRequest(requestId, callback);
    }

    /**
     * 查询fb objects
     */
    public static void queryFBObjects(Activity activity, String objectType, GhwCallback<GhwFbObjectResult> callback){
        GhwFBRequest.getInstance().queryFBObjects(activity, objectType, callback);
    }

    /**
     * 数据投点邀请
     */
    public static void fbCreateInviteInfo(@NonNull Context context, @NonNull String requestId, @NonNull Collection<String> userIds, final GhwCallback<GhwResult> callback){
        // The @NonNull marks are annotations only, and nothing here checks the arguments before
        // handing them on.
        GhwFBInviteReward.getInstance().fbCreateInviteInfo(context, requestId, userIds, callback);
    }

    /**
     * 创建邀请奖励安装。
     * @param callback 回调。
     */
    public static void fbInviteInstallReward(Activity activity, final GhwCallback<GhwResult> callback) {
        GhwFBInviteReward.getInstance().inviteInstallReward(activity, callback);
    }

    /**
     * 创建邀请奖励事件。
     * @param eventName 事件名称，可为前置邀请事件名。
     * @param callback 回调。
     */
    public static void fbInviteEventReward(Context context, String eventName, final GhwCallback<GhwResult> callback) {
        GhwFBInviteReward.getInstance().inviteEventReward(context, eventName, callback);
    }

    /**
     * 对应Activity的onActivityResult
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Call this from the host Activity's onActivityResult with its arguments unchanged.
        // Handlers were registered by request code for Login, GameRequest and AppInvite.
        GhwFBRequest.onActivityResult(requestCode, resultCode, data);
    }
}
