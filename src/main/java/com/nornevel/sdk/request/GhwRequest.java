/*
 * Base for the Facebook request classes, holding the two callback managers shared by all
 * subclasses and the helpers they use for Graph responses, friend id lists and the current access
 * token. Every construction registers Login and GameRequest handlers on the static request-code
 * manager. Results under those codes are forwarded to the Facebook login helper or to the static
 * Facebook callback manager. That manager then delivers them to the dialog listeners registered on
 * it.
 */
package com.nornevel.sdk.request;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.nornevel.sdk.login.GhwLogin4Fb;
import com.nornevel.sdk.model.GhwCallbackManager;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;

class GhwRequest {

    // facebook请求参数
    protected static final String FB_PARAMETER_FIELDS = "fields";
    /**
     * Graph API parameter names for subclasses; limit, before and after are the page-size and
     * cursor parameters of Graph paging.
     */
    protected static final String FB_PARAMETER_EXCLUDED_IDS = "excluded_ids";
    protected static final String FB_PARAMETER_LIMIT = "limit";
    protected static final String FB_PARAMETER_BEFORE = "before";
    protected static final String FB_PARAMETER_AFTER = "after";

    /**
     * Both managers are static, so every subclass instance registers into and dispatches through
     * the same pair.
     */
    protected static final GhwCallbackManager mGhwCallbackManager = GhwCallbackManager.Factory.create();
    protected static final CallbackManager mFBCallbackManager = CallbackManager.Factory.create();

    protected Activity mActivity;

    public GhwRequest(){
        registerCallbackImpl(mGhwCallbackManager, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new GhwCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                GhwLogin4Fb.getInstance().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), resultCode, data);
                return false;
            }
        });

        registerCallbackImpl(mGhwCallbackManager, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(), new GhwCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                mFBCallbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(), resultCode, data);
                return false;
            }
        });
    }

    /**
     * 为指定的requestCode注册回调
     */
    protected void registerCallbackImpl(final GhwCallbackManager callbackManager, final int requestCode, final GhwCallbackManagerImpl.Callback callback){
        // Registration needs the concrete implementation, so a manager from any other source fails
        // fast with IllegalStateException.
        if (!(callbackManager instanceof GhwCallbackManagerImpl)) {
            throw new IllegalStateException("Unexpected CallbackManager, please use the provided Factory.");
        }

        ((GhwCallbackManagerImpl) callbackManager).registerCallback(requestCode, callback);
    }

    /**
     * 获取返回的网络代码
     */
    protected int getResponseCode(GraphResponse response){
        // Returns -1 for a null response or when reading the code throws IOException, and the HTTP
        // status when a connection is present. It returns 200 when the response carries no
        // connection.
        if(null == response){
            return -1;
        }
        HttpURLConnection connection = response.getConnection();
        if(null != connection){
            int responseCode = -1;
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseCode;
        } else {
            return 200;
        }
    }

    /**
     * 格式化数据, 只返回一个的时候单个ID, 多个ID为json串
     */
    protected String formatFriendIds(List<String> ids){
        // Null or empty input gives ""; ["12"] gives "12"; ["12","34"] gives the JSON array text
        // ["12","34"].
        String parameter = "";
        if(null != ids && !ids.isEmpty()){
            if(ids.size() == 1){
                parameter = ids.get(0);
            } else {
                JSONArray jsonArray = new JSONArray();
                for(String id : ids){
                    jsonArray.put(id);
                }
                parameter = jsonArray.toString();
            }
        }
        return parameter;
    }

    /**
     * 是否有user_friends权限
     */
    protected boolean hasFriendsPermission(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // False when there is no current token, otherwise true only if the token's granted
        // permissions include user_friends.
        return accessToken != null && accessToken.getPermissions().contains("user_friends");
    }

    /**
     * 登陆是否过期
     */
    protected boolean isTokenExpiries(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True when there is no current token or the clock is past its expiry; a time exactly
        // equal to the expiry still counts as valid.
        return accessToken == null || System.currentTimeMillis() > accessToken.getExpires().getTime();
    }

    protected enum PendingAction {
        NONE,
        QUERY_INVITABLE_FRIENDS,
        QUERY_FRIENDS,
        QUERY_REQUEST,
        DELETE_REQUEST,
        QUERY_OBJECTS,
        INVITE,
        SEND,
        ASK_FOR
    }
}
