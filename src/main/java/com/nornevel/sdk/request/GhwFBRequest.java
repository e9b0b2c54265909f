/*
 * Passes each friend, game-request, gift and object query to a GhwFBGameRequest obtained on each
 * call, and feeds activity results into the shared request-code manager. It keeps no state beyond
 * its shared instance, and callbacks are handed straight through. The three request queries differ
 * only in the action-type string they pass.
 */
package com.nornevel.sdk.request;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.request.model.GhwAppRequestResult;
import com.nornevel.sdk.request.model.GhwFbObjectResult;
import com.nornevel.sdk.request.model.GhwFriendsResult;
import com.nornevel.sdk.request.model.GhwRequestResult;

import java.util.List;

class GhwFBRequest extends GhwRequest {

    /**
     * The invite action type is given as a literal, while the send and askfor types come from
     * GameRequestContent.ActionType.
     */
    private static final String FB_INVITE_REQUEST_ACTION_TYPE = "invite";

    private static GhwFBRequest mInstance = null;

    /**
     * Creates the shared instance on the first call under the class lock. Constructing it also
     * runs the GhwRequest constructor, which registers the Login and GameRequest handlers.
     */
    public static GhwFBRequest getInstance() {
        synchronized (GhwFBRequest.class) {
            if (null == mInstance) {
                mInstance = new GhwFBRequest();
            }
            return mInstance;
        }
    }

    private GhwFBRequest() {}

    /**
     * 查询可以发送邀请的好友。
     */
    public void queryInvitableFriends(Activity activity, long seconds, final GhwCallback<GhwFriendsResult> callback) {
        GhwFBGameRequest.newInstance().queryInvitableFriends(activity, seconds, callback);
    }

    /**
     * 查询好友。
     */
    public void queryFriends(Activity activity, final GhwCallback<GhwFriendsResult> callback) {
        GhwFBGameRequest.newInstance().queryFriends(activity, callback);
    }

    /**
     * 查询收到的礼物。
     */
    public void queryReceivedGifts(Activity activity, final GhwCallback<GhwAppRequestResult> callback) {
        // SEND.name().toLowerCase() yields "send", so received gifts are the requests with that
        // action type.
        GhwFBGameRequest.newInstance().queryRequests(activity, GameRequestContent.ActionType.SEND.name().toLowerCase(), callback);
    }

    /**
     * 查询Ask For Gifts requests
     */
    public void queryAskForGiftRequests(Activity activity, final GhwCallback<GhwAppRequestResult> callback) {
        // ASKFOR becomes "askfor" here, the same action type that askForGift uses when asking
        // friends for gifts.
        GhwFBGameRequest.newInstance().queryRequests(activity, GameRequestContent.ActionType.ASKFOR.name().toLowerCase(), callback);
    }

    /**
     * 查询app invited requests
     */
    public void queryAppInviteRequests(Activity activity, final GhwCallback<GhwAppRequestResult> callback) {
        GhwFBGameRequest.newInstance().queryRequests(activity, FB_INVITE_REQUEST_ACTION_TYPE, callback);
    }

    /**
     * 删除app invited requests
     */
    public void deleteRequest(String requestId, final GhwCallback<GhwResult> callback) {
        GhwFBGameRequest.newInstance().deleteRequest(requestId, callback);
    }

    /**
     * 查询fb objects
     */
    public void queryFBObjects(Activity activity, String objectType, final GhwCallback<GhwFbObjectResult> callback) {
        GhwFBGameRequest.newInstance().queryFBObjects(activity, objectType, callback);
    }

    /**
     * 弹出邀请支持此游戏的好友。
     */
    public void inviteRequest(Activity activity, String title, String message, List<String> userIds, GhwCallback<GhwRequestResult> callback) {
        GhwFBGameRequest.newInstance().inviteRequest(activity, title, message, userIds, callback);
    }

    /**
     * 弹窗邀请入好友的礼物请求。
     */
    public void giftRequest(Activity activity, String title, String message, GameRequestContent.ActionType actionType, String objectId, List<String> userIds, GhwCallback<GhwRequestResult> callback) {
        GhwFBGameRequest.newInstance().giftRequest(activity, title, message, actionType, objectId, userIds, callback);
    }

    /**
     * 对应Activity的onActivityResult
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is static and is created when GhwRequest loads, so this forwards even if no
        // instance exists yet. In that case only handlers registered by earlier constructions are
        // present to take the result.
        if(null != mGhwCallbackManager) {
            mGhwCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
