/*
 * Sends Facebook game-request dialogs (invites and gifts) and runs Graph API work for friends,
 * invitable friends, app requests, app objects and request deletion, reporting each outcome to a
 * GhwCallback. Each query or delete runs in an AsyncTask whose doInBackground makes blocking
 * GraphRequest calls, following the "after" cursor across pages where it loops, and whose
 * onPostExecute turns code 200 into onSuccess and any other code into onError. When the friends
 * permission is missing or the token has expired, a public method records a PendingAction and
 * starts a Facebook login, and mLoginCallback later resumes that action or reports its cancel or
 * error. A static preferences helper records when each friend id was invited, and the
 * invitable-friends query reads it to exclude friends invited recently and to prune older entries.
 * Each callback field keeps only the latest caller's callback, so overlapping calls of the same
 * kind replace each other's callback.
 */
package com.nornevel.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.ServerProtocol;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.login.GhwLogin4Fb;
import com.nornevel.sdk.login.GhwLoginResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwParameterResult;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.request.model.GhwAppRequestData;
import com.nornevel.sdk.request.model.GhwAppRequestResult;
import com.nornevel.sdk.request.model.GhwFBApplication;
import com.nornevel.sdk.request.model.GhwFBObject;
import com.nornevel.sdk.request.model.GhwFBPaging;
import com.nornevel.sdk.request.model.GhwFBUser;
import com.nornevel.sdk.request.model.GhwFbObjectResult;
import com.nornevel.sdk.request.model.GhwFriendsResult;
import com.nornevel.sdk.request.model.GhwRequestResult;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GhwFBGameRequest extends GhwRequest{
	
	/**
	 * Bundle key that carries the invite window from queryInvitableFriends() into
	 * QueryInvitableFriendsTask, which removes it before the bundle becomes the Graph request
	 * parameters.
	 */
	private static final String SDK_PARAMETER_DURATION = "invite_duration";
	
	private static final String FB_GRAPH_PATH_QUERY_INVITABLE_FRIENDS = "/me/invitable_friends";
	private static final String FB_GRAPH_PATH_QUERY_REQUESTS = "/me/apprequests";
	private static final String FB_GRAPH_PATH_QUERY_FRIENDS = "/me/friends";
	
	private static final String FB_GRAPH_PATH_ACCESS_TOKEN = "/oauth/access_token";
	/**
	 * Has no leading slash; the object type is appended directly, so type "gift" gives the path
	 * "app/objects/gift".
	 */
	private static final String FB_GRAPH_PATH_OBJECTS = "app/objects/";
		
	public static final String FB_ACTION_TYPE_INVITE = "invite";
		
	/**
	 * Name of the preferences file that maps each invited friend id to the time in milliseconds
	 * when the invite was sent.
	 */
	private static final String FB_RECENT_INVITE_FRIENDS = "fb_recent_invite_friends";
	
	/**
	 * Static and created lazily by whichever public method runs first, from the application
	 * context, so every instance shares one store and later calls reuse it.
	 */
	private static GhwSharedPrefHelper mSharedPrefHelper;
	
	private String mRequestActionType;
	private GameRequestDialog mRequestDialog;
	private GhwCallback<GhwRequestResult> mGhwInviteCallback;
	private GhwCallback<GhwRequestResult> mGhwGiftingCallback;
	private GhwCallback<GhwFriendsResult> mQueryFriendsCallback;
	private GhwCallback<GhwFbObjectResult> mQueryObjectsCallback;
	private GhwCallback<GhwAppRequestResult> mQueryRequestsCallback;
	private GhwCallback<GhwResult> mDeleteRequestCallback;
	private QueryInvitableFriendsTask mQueryInvitableFriendsTask;
	private QueryObjectTask mQueryObjectTask;
	private QueryRequestsTask mQueryRequestsTask;
	private DeleteRequestTask mDeleteRequestTask;
	private QueryFriendsTask mQueryFriendsTask;
	private String mObjectType;
	/**
	 * Set just before a login is started and read by mLoginCallback to decide which query to
	 * resume or which callback gets the cancel or error; NONE means nothing is waiting.
	 */
	private GhwRequest.PendingAction mPendingAction = GhwRequest.PendingAction.NONE;
	
	/**
	 * Static, so the latest duration passed to queryInvitableFriends applies to every instance,
	 * including a query resumed after login.
	 */
	private static long mInviteDuration = 0L;
	
	/**
	 * constructor
	 */
	private GhwFBGameRequest() {}
	
	/**
	 * The constructor is private, so this factory is the only way to get an instance; each call
	 * returns a new object with its own callbacks and tasks.
	 */
	public static GhwFBGameRequest newInstance() {
		return new GhwFBGameRequest();
	}
	
	public void queryFriends(final Activity activity, final GhwCallback<GhwFriendsResult> callback) {
		mQueryFriendsCallback = callback;
		if(mSharedPrefHelper == null)
			mSharedPrefHelper = GhwSharedPrefHelper.newInstance(
				activity.getApplicationContext(), FB_RECENT_INVITE_FRIENDS);
		
		// Friend data needs both the friends permission and an unexpired token; if either is
		// missing, the query waits for the login callback instead of running.
		if(this.hasFriendsPermission() && !isTokenExpiries()){
			mQueryFriendsTask = new QueryFriendsTask();
			mQueryFriendsTask.execute();
		} else {
			/** get user_friends permission */ 
			this.mPendingAction = GhwRequest.PendingAction.QUERY_FRIENDS;
			// The login result goes to mLoginCallback, which reads the QUERY_FRIENDS marker set
			// just above and then either starts QueryFriendsTask or reports the failure to
			// mQueryFriendsCallback.
			GhwLogin4Fb.getInstance().loginWithReadPermissions(activity, 
				Arrays.asList("user_friends"), false, true, mLoginCallback);
		}
	}
	
	/**
	 * Cancelling with interruption makes QueryFriendsTask deliver onCancel to the friends callback
	 * from onCancelled instead of a result.
	 */
	public void cancelQueryFriends ( ) {
		if(mQueryFriendsTask != null && !mQueryFriendsTask.isCancelled())
			mQueryFriendsTask.cancel(true);
	}
	
	/**
	 * duration is an age in milliseconds: friends invited less than that long ago are left out of
	 * the result, and stored entries older than it are deleted.
	 */
	public void queryInvitableFriends(final Activity activity, long duration, final GhwCallback<GhwFriendsResult> callback) {
		if(mSharedPrefHelper == null)
			mSharedPrefHelper = GhwSharedPrefHelper.newInstance(
				activity.getApplicationContext(), FB_RECENT_INVITE_FRIENDS);
		
		// Stored in the static field because the query may start only later, from
		// handlePendingAction after login, by which time the argument is gone.
		mInviteDuration = duration;
		mQueryFriendsCallback = callback;
		
		if(this.hasFriendsPermission() && !isTokenExpiries()){
			this.queryInvitableFriends();
		} else {
			/** get user_friends permission */ 
			this.mPendingAction = GhwRequest.PendingAction.QUERY_INVITABLE_FRIENDS;
			GhwLogin4Fb.getInstance().loginWithReadPermissions(activity, 
				Arrays.asList("user_friends"), false, true, mLoginCallback);
		}
	}
	
	public void cancelQueryInvitableFriends ( ) {
		if(mQueryInvitableFriendsTask != null && !mQueryInvitableFriendsTask.isCancelled())
			mQueryInvitableFriendsTask.cancel(true);
	}
	
	/**
	 * Unlike the friend queries, no token check or login happens here; the task authenticates with
	 * an app access token it loads itself.
	 */
	public void queryFBObjects(final Activity activity, String type, final GhwCallback<GhwFbObjectResult> callback) {
		mObjectType = type;
		mQueryObjectsCallback = callback;
		// Kept in the inherited mActivity so handlePendingAction can build a QueryObjectTask with
		// a context if the QUERY_OBJECTS action is resumed.
		mActivity = activity;
		if(mSharedPrefHelper == null)
			mSharedPrefHelper = GhwSharedPrefHelper.newInstance(
				activity.getApplicationContext(), FB_RECENT_INVITE_FRIENDS);
		
		mQueryObjectTask = new QueryObjectTask(activity);
		mQueryObjectTask.execute(type);
	}
	
	public void cancelQueryFBObjects ( ) {
		if(mQueryObjectTask != null && !mQueryObjectTask.isCancelled())
			mQueryObjectTask.cancel(true);
	}
	
	/**
	 * actionType filters the returned requests by exact match after it is lowercased in the task;
	 * null becomes "", which keeps only requests whose action_type is missing or empty.
	 */
	public void queryRequests(final Activity activity, String actionType, final GhwCallback<GhwAppRequestResult> callback) {
		mQueryRequestsCallback = callback;
		mRequestActionType = actionType;
		
		if(mSharedPrefHelper == null)
			mSharedPrefHelper = GhwSharedPrefHelper.newInstance(
				activity.getApplicationContext(), FB_RECENT_INVITE_FRIENDS);
		
		// Only the token is checked here, not the friends permission; a plain login is enough to
		// read the user's app requests.
		if(isTokenExpiries()){
			/**
			 * login with facebook
			 */
			mPendingAction = GhwRequest.PendingAction.QUERY_REQUEST;
			GhwLogin4Fb.getInstance().login(activity, false, true, mLoginCallback);
		} else {
			mQueryRequestsTask = new QueryRequestsTask();
			// QueryRequestsTask calls toLowerCase on its first parameter, so a null action type
			// must be replaced before execute.
			if(mRequestActionType == null)
				mRequestActionType = "";
			mQueryRequestsTask.execute(mRequestActionType);
		}
	}
	
	public void cancelQueryRequests ( ) {
		if(mQueryRequestsTask != null && !mQueryRequestsTask.isCancelled())
			mQueryRequestsTask.cancel(true);
	}

	/**
	 * No login is tried here: with an expired token the callback gets error -207 at once, and
	 * otherwise DeleteRequestTask runs with the given id.
	 */
	public void deleteRequest(String requestId, GhwCallback<GhwResult> callback){
		mDeleteRequestCallback = callback;
		
		if(isTokenExpiries()){
			if(callback != null) {
				callback.onError(-207, "Not login with facebook", null, null);
			}
		} else {
			mDeleteRequestTask = new DeleteRequestTask();
			mDeleteRequestTask.execute(requestId);
		}
	}
	
	public void cancelDeleteRequest ( ) {
		if(mDeleteRequestTask != null && !mDeleteRequestTask.isCancelled())
			mDeleteRequestTask.cancel(true);
	}
	
	/**
	 * At most 50 ids are accepted per dialog; an empty, null or larger list fails at once with
	 * code 400, and no dialog is shown.
	 */
	public void inviteRequest(final Activity activity, final String title, final String message, 
		final List<String> ids, final GhwCallback<GhwRequestResult> callback) {

		if(ids == null || ids.isEmpty()){
			if(callback != null)
				callback.onError(400, "The friends to invite is null!", null, null);
			return;
		}
		
		// The callback is stored only after both checks pass, so a rejected call leaves the
		// callback of an earlier invite in place.
		if(ids.size() > 50) {
			if(callback != null)
				callback.onError(400, "The number of friends to invite should not be more then 50 at once time!", null, null);
			return;
		}
		
		mGhwInviteCallback = callback;
		
		if(mSharedPrefHelper == null)
			mSharedPrefHelper = GhwSharedPrefHelper.newInstance(
				activity.getApplicationContext(), FB_RECENT_INVITE_FRIENDS);
		
		// A new dialog is built on each call and registered with the inherited mFBCallbackManager,
		// through which the dialog's result reaches the FacebookCallback below.
		mRequestDialog = new GameRequestDialog(activity);
		mRequestDialog.registerCallback(mFBCallbackManager, new FacebookCallback<GameRequestDialog.Result>(){

			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				GhwRequestResult inviteResult = new GhwRequestResult();
				inviteResult.setCode(200);
				inviteResult.setMessage("Invite request send success!");
				inviteResult.setRequestId(result.getRequestId());
				inviteResult.setRecipients(result.getRequestRecipients());
				//save the send friends 
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Writing the sent ids off the main thread keeps the preferences write
						// from delaying the success callback; the ids it stores are the ones the
						// invitable-friends query later excludes.
						saveInvitedFriendIds(ids);
					}
					
				}).start();
				if(mGhwInviteCallback != null)
					mGhwInviteCallback.onSuccess(inviteResult.getCode(), inviteResult.getMessage(), inviteResult);
				/**
				 * tracking sdk
				 */
				if(GhwSdkRequestProxy.isTrackingEnabled()){
					// The tracking event is sent after the caller's onSuccess and only when
					// GhwSdkRequestProxy reports tracking as enabled.
					Map<String, Object> eventValues = new HashMap<String, Object>();
					eventValues.put("description", "Invite facebook friends(Game service invite)");
					GhwTrackingSDK.trackingEvent(activity, "ghw_invite", 0.0f, eventValues);
				}
			}

			@Override
			public void onCancel() {
				if(mGhwInviteCallback != null)
					mGhwInviteCallback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				if(mGhwInviteCallback != null)
					mGhwInviteCallback.onError(400, "Invite error with exception:" + (error == null ? "" : error.toString()), null, error);
			}
		});
		
		// The app id comes from a manifest meta-data entry, and the user and server ids from
		// GhwSdkProperties; all three go into the request's data payload.
		String appId = GhwUtil.getMataDataFromManifest(activity, GhwConfig.META_KEY_SDK_APP_ID);
		String userId = GhwSdkProperties.getInstance().getUserId();
		String serverId = GhwSdkProperties.getInstance().getServerId();
		
		// setTo receives the ids after formatFriendIds, and setData receives the JSON from
		// createInviteDataJson, which can be "" if building it failed.
		GameRequestContent content = new GameRequestContent.Builder()
			.setTitle(title)
			.setMessage(message)
			.setTo(formatFriendIds(ids))
			.setData(createInviteDataJson(userId, serverId, appId))
			.build();
		mRequestDialog.show(content);
	}
	
	/**
	 * Builds the data payload attached to an invite, for example
	 * {"actionType":"invite","appId":..,"fromUserId":..,"fromServerId":..}; putOpt leaves out any
	 * key whose value is null, and a JSONException returns "" rather than partial JSON.
	 */
	private String createInviteDataJson(String userId, String serverId, String appId) {
		String result = "";
		JSONObject json = new JSONObject();
		try {
			json.putOpt("actionType", FB_ACTION_TYPE_INVITE);
			json.putOpt("appId", appId);
			json.putOpt("fromUserId", userId);
			json.putOpt("fromServerId", serverId);
		} catch (JSONException e) {
			return result;
		}
		result = json.toString();
		return result;
	}
	
	/**
	 * Follows the same checks and dialog flow as inviteRequest but sends an action type and object
	 * id instead of a data payload, saves no friend ids and sends no tracking event.
	 */
	public void giftRequest(final Activity activity, final String title, final String message, 
			final GameRequestContent.ActionType actionType, final String objectId, 
			final List<String> ids, final GhwCallback<GhwRequestResult> callback) {
			
		if(ids == null || ids.isEmpty()){
			if(callback != null)
				callback.onError(400, "The friends list is null!", null, null);
			return;
		}
		
		if(ids.size() > 50) {
			if(callback != null)
				callback.onError(400, "The number of friends to invite should not be more then 50 at once time!", null, null);
			return;
		}
		
		// Gifts use their own callback field, so a gift dialog and an invite dialog report to
		// separate callbacks even though they share mRequestDialog.
		mGhwGiftingCallback = callback;
			
		if(mSharedPrefHelper == null)
			mSharedPrefHelper = GhwSharedPrefHelper.newInstance(
				activity.getApplicationContext(), FB_RECENT_INVITE_FRIENDS);
			
		mRequestDialog = new GameRequestDialog(activity);
		mRequestDialog.registerCallback(mFBCallbackManager, new FacebookCallback<GameRequestDialog.Result>(){
	
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				GhwRequestResult inviteResult = new GhwRequestResult();
				inviteResult.setCode(200);
				inviteResult.setMessage("Gifting request send success!");
				inviteResult.setRequestId(result.getRequestId());
				inviteResult.setRecipients(result.getRequestRecipients());
				if(mGhwGiftingCallback != null)
					mGhwGiftingCallback.onSuccess(inviteResult.getCode(), inviteResult.getMessage(), inviteResult);
			}
	
			@Override
			public void onCancel() {
				if(mGhwGiftingCallback != null)
					mGhwGiftingCallback.onCancel();
			}
	
			@Override
			public void onError(FacebookException error) {
				if(mGhwGiftingCallback != null)
					mGhwGiftingCallback.onError(400, "Gifting error with exception:" + (error == null ? "" : error.toString()), null, error);
			}
		});
			
		// No data payload is set here; the action type and object id describe what is being sent.
		GameRequestContent content = new GameRequestContent.Builder()
			.setActionType(actionType)
			.setTitle(title)
			.setMessage(message)
			.setTo(formatFriendIds(ids))
			.setObjectId(objectId)
			.build();

		mRequestDialog.show(content);
	}
	
	/**
	 * Packs the static duration into the task's Bundle under SDK_PARAMETER_DURATION; the task
	 * reads it there and removes it before sending.
	 */
	private void queryInvitableFriends(){
		/**
		 * Query invitable friends here!!!
		 */
		mQueryInvitableFriendsTask = new QueryInvitableFriendsTask();
		Bundle requestParams = new Bundle();
		requestParams.putLong(SDK_PARAMETER_DURATION, mInviteDuration);
		mQueryInvitableFriendsTask.execute(requestParams);
	}
	
	/**
	 * Saves one timestamp for every id in the list, keyed by id, so a repeated id appears once; if
	 * no helper has been created or the list is empty, nothing is stored.
	 */
	private void saveInvitedFriendIds(List<String> ids){
		if(mSharedPrefHelper == null || ids == null || ids.isEmpty())
			return;
		
		long time = System.currentTimeMillis();
		Map<String, Long> datas = new HashMap<String, Long>();
		for(String id : ids)
			datas.put(id, time);
		
		mSharedPrefHelper.saveLongMap(datas);
	}
	
	/**
	 * Runs from the login success callback and resumes the action that was waiting for login,
	 * rechecking permission and token because the login may not have granted them.
	 */
	private void handlePendingAction (){
		
		// The action is cleared before dispatch, so a later login success with no new pending
		// action does nothing instead of repeating this query.
		PendingAction previouslyPendingAction = mPendingAction;
		mPendingAction = PendingAction.NONE;
		
		switch (previouslyPendingAction) {
			case QUERY_INVITABLE_FRIENDS: {
				if(hasFriendsPermission() && !isTokenExpiries()){
					queryInvitableFriends();
				} else {
					/**
					 * No permissions or the access token is expiries
					 */
					if(mQueryFriendsCallback != null)
						mQueryFriendsCallback.onError(400, "Can't get \"user_friends\" permission", 
							null, null);
				}
			} break;
			case QUERY_FRIENDS : {
				if(hasFriendsPermission() && !isTokenExpiries()){
					mQueryFriendsTask = new QueryFriendsTask();
					mQueryFriendsTask.execute();
				} else {
					/**
					 * No permissions or the access token is expiries
					 */
					if(mQueryFriendsCallback != null)
						mQueryFriendsCallback.onError(400, "Can't get \"user_friends\" permission", 
							null, null);
				}
			} break;
			// Resumes the object query with the type and activity stored by queryFBObjects; it
			// fails with 400 if the token is still expired after login.
			case QUERY_OBJECTS: {
				if(isTokenExpiries()){
					/**
					 * login with facebook failed
					 */
					if(mQueryObjectsCallback != null) {
						mQueryObjectsCallback.onError(400, "FacebookLogin with facebook failed", null, null);
					}
				} else {
					mQueryObjectTask = new QueryObjectTask(mActivity);
					mQueryObjectTask.execute(mObjectType);
				}
			} break;
			// Resumes the requests query with the stored action type, applying the same null-to-""
			// replacement as queryRequests.
			case QUERY_REQUEST: {
				if(isTokenExpiries()){
					/**
					 * login with facebook failed
					 */
					if(mQueryRequestsCallback != null) {
						mQueryRequestsCallback.onError(400, "FacebookLogin with facebook failed", null, null);
					}
				} else {
					mQueryRequestsTask = new QueryRequestsTask();
					if(mRequestActionType == null)
						mRequestActionType = "";
					mQueryRequestsTask.execute(mRequestActionType);
				}
			} break;
			default : break;
		}
	}
	
	/**
	 * Used by the object, invitable-friends and requests tasks; it reads the "before"/"after"
	 * cursors as well as the previous and next links, and returns an empty paging object rather
	 * than null when paging is missing, so callers can always call hasNext on it.
	 */
	private GhwFBPaging parsePagingData(JSONObject paging) {
		GhwFBPaging parsedPaging = new GhwFBPaging();
		
		if(paging == null)
			return parsedPaging;
		
		// The paging loops send the "after" cursor as the next page's position, so without this
		// block no page after the first can be requested.
		JSONObject cursors = paging.optJSONObject("cursors");		
		if(cursors != null) {
			parsedPaging.setBefore(cursors.optString("before"));
			parsedPaging.setAfter(cursors.optString("after"));
		}
		
		parsedPaging.setPrevious(paging.optString("previous"));
		parsedPaging.setNext(paging.optString("next"));
		
		return parsedPaging;
	}
	
	/**
	 * Maps one Graph object into GhwFBObject, or returns null for a null input; missing string
	 * fields become "" through optString.
	 */
	private GhwFBObject parseObjectData(JSONObject object){
		if(object == null)
			return null;
		
		GhwFBObject parsedObject = new GhwFBObject();
		parsedObject.setId(object.optString("id"));
		parsedObject.setTitle(object.optString("title"));
		parsedObject.setIsScraped(object.optBoolean("is_scraped"));
		parsedObject.setCreatedTime(object.optString("created_time"));
		
		/**
		 * parse image
		 */
		JSONArray imageArray = object.optJSONArray("image");
		// Only the first entry of the image array is used; a JSONException here is printed and the
		// object is returned without an image URL.
		if (imageArray != null && imageArray.length() > 0) {
			try {
				JSONObject imageObject = imageArray.getJSONObject(0);
			    if(imageObject != null)
			    	parsedObject.setImageUrl(imageObject.optString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		parsedObject.setDescription(object.optString("description"));

		/**
		 * parse data
		 */
		JSONObject data = object.optJSONObject("data");
		// Copies each key of the free-form data object with opt, so nested objects and arrays stay
		// as JSON values in the map.
		if(data != null) {
			Iterator<String> keys = data.keys();
			Map<String, Object> parsedData = new HashMap<String, Object>();
			while(keys.hasNext()) {
				String key = keys.next();
				parsedData.put(key, data.opt(key));
			}
			parsedObject.setData(parsedData);
		}
		
		return parsedObject;
	}
	
	/**
	 * Maps the application block of an app request; a null block gives a null application in the
	 * request.
	 */
	private GhwFBApplication parseApplicationData(JSONObject application) {
		if(application == null)
			return null;
		
		GhwFBApplication parsedApplication = new GhwFBApplication();
		parsedApplication.setId(application.optString("id"));
		parsedApplication.setName(application.optString("name"));
		parsedApplication.setCategory(application.optString("category"));
		parsedApplication.setNamespace(application.optString("namespace"));
		parsedApplication.setLink(application.optString("link"));
		
		return parsedApplication;
	}
	
	/**
	 * Loads every object of one type in the background using an app access token, which is read
	 * from preferences or, if none is cached, fetched with the app secret and then cached.
	 */
	private class QueryObjectTask extends AsyncTask<String, Integer, GhwFbObjectResult>{
		
		/**
		 * Used for the preferences lookup and for finding the facebook_app_id string resource.
		 */
		private Context mmContext;
		
		public QueryObjectTask(Context context) {
			this.mmContext = context;
		}
	
		@Override
		protected GhwFbObjectResult doInBackground(String... params) {
			GhwFbObjectResult result = new GhwFbObjectResult();
			// The object type comes from execute(type); a null or empty type fails with 400 before
			// any network call.
			if(params == null || params.length < 1 || StringUtil.isEmpty(params[0])){
				result.setCode(400);
				result.setMessage("Parameter error：object type should not be empty");
				return result;
			}
			String type = params[0];
			
			/**
			 * 3.Create facebook request
			 */
			GraphRequest facebookRequest = new GraphRequest();
			// The fields list asks for image{url} and data, which parseObjectData reads; the limit
			// of 1000 sets the page size for the paging loop below.
			facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
			facebookRequest.setGraphPath(FB_GRAPH_PATH_OBJECTS + type);
			facebookRequest.setHttpMethod(HttpMethod.GET);
			Bundle parameters = new Bundle();
			parameters.putString(FB_PARAMETER_FIELDS, "id,title,type,is_scraped,created_time,description,image{url},data");
			parameters.putInt(FB_PARAMETER_LIMIT, 1000);
			/**
			 * 1.Try to load the local app token
			 */
			GhwSharedPrefHelper sharedPrefHelper = GhwSharedPrefHelper.newInstance(mmContext, GhwConfig.SHARE_PRE_CONFIG);
			// A cached app token skips the secret lookup and token request entirely; "" means none
			// is cached.
			String appToken = sharedPrefHelper.getString(GhwConfig.SP_KEY_FB_APP_TOKEN, "");
			Resources res = mmContext.getResources();
			String packageName = mmContext.getPackageName();
			// getIdentifier returns 0 when no string resource has that name, so a missing
			// facebook_app_id ends the task with 400 before any network call.
			int resId = res.getIdentifier("facebook_app_id", "string", packageName);
			if(resId == 0){
				result.setCode(400);
				result.setMessage("No facebook app id found in string.xml");
				return result;
			} 
			String appId = res.getString(resId);
			
			if(StringUtil.isEmpty(appToken)){
				/**
				 * 2.Try to get app access token from facebook
				 * Get facebook app secret key first;
				 */
				GhwParameterResult pResult = GhwSdkProperties.getInstance().loadParameterAndWait();
				// loadParameterAndWait blocks this background thread until the SDK parameters
				// load; a 400 result or an empty secret ends the task, since the token request
				// needs the secret.
				String facebookSecret = pResult.getFbSecretKey();
				if(400 == pResult.getCode() || StringUtil.isEmpty(facebookSecret)){
					result.setCode(400);
					result.setMessage("Load facebook secret key failed");
					return result;
				}
				// The enable-extend and hot-patch flags from the same parameter result are stored
				// here as a side effect, even though this task does not use them.
				sharedPrefHelper.saveBoolean(GhwConfig.SP_KEY_ENABLE_EXTEND, pResult.isEnableExtend());
				sharedPrefHelper.saveBoolean(GhwConfig.SP_KEY_ENABLE_PATCH, pResult.isEnableHotPatch());
				// The token endpoint is built from the SDK's Graph base URL with a fixed "v2.3"
				// segment, and the client_credentials grant asks for an app access token.
				StringBuilder tokenUrl = new StringBuilder();
				tokenUrl.append(ServerProtocol.getGraphUrlBase())
					.append("/").append("v2.3")
					.append(FB_GRAPH_PATH_ACCESS_TOKEN);
				// The secret goes in the posted form, never in the address.
				Map<String, Object> tokenParams = new HashMap<String, Object>();
				tokenParams.put("client_id", appId);
				tokenParams.put("client_secret", facebookSecret);
				tokenParams.put("grant_type", "client_credentials");
				
				try {
				    
				    HttpResult<String> httpResult = HttpRequest.httpPostRequest(tokenUrl.toString(), tokenParams);
				    if(200 == httpResult.getResponseCode()) {
				    	/**
				    	 * parse response data
				    	 */
				    	try {
							// A 200 response whose body is not JSON or has an empty access_token
							// fails with 400, and only a non-empty token is cached for later runs.
							JSONObject tokenObject = new JSONObject(httpResult.getResponseData());
							appToken = tokenObject.optString("access_token");
							/**
							 * Save app token 
							 */
							if(appToken == null || appToken.isEmpty()) {
								result.setCode(400);
								result.setMessage("Load facebook app token failed");
								return result;
							}
							else
								sharedPrefHelper.saveString(GhwConfig.SP_KEY_FB_APP_TOKEN, appToken);
						} catch (JSONException e) {
							result.setCode(400);
							result.setMessage("Load facebook app token failed: " + e.getMessage());
							return result;
						}
					} else {
						result.setCode(400);
						result.setMessage("Load facebook app token failed: " + httpResult.getResponseCode());
						return result;
					}
				} catch (IOException e) {
					result.setCode(400);
					result.setMessage("Load facebook app token failed: " + e.getMessage());
					return result;
				}
			}
			
			// The app token is sent as the access_token parameter while the request still carries
			// the user's current AccessToken; the same Bundle is reused for every page.
			parameters.putString("access_token", appToken);
			facebookRequest.setParameters(parameters);
			GraphResponse response = facebookRequest.executeAndWait();
			/**
			 * parse response data
			 */
			result = parseResponseData(response);
			// Later pages only add their objects to the first result, so a page that fails stops
			// the loop but the overall code and message stay those of the first page.
			GhwFBPaging paging = result.getPaging();
			while(paging != null && paging.hasNext()) {
				/**
				 * 4.request next page
				 */
				facebookRequest = new GraphRequest();
				facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
				facebookRequest.setGraphPath(FB_GRAPH_PATH_OBJECTS + type);
				facebookRequest.setHttpMethod(HttpMethod.GET);
				// Putting "after" into the shared Bundle replaces the previous page's cursor, so
				// each request asks for the page that follows the one just parsed.
				parameters.putString(FB_PARAMETER_AFTER, paging.getAfter());
				facebookRequest.setParameters(parameters);
				response = facebookRequest.executeAndWait();
				/**
				 * parse response data
				 */
				GhwFbObjectResult subResult = parseResponseData(response);
				result.addObjects(subResult.getObjects());
				paging = subResult.getPaging();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(GhwFbObjectResult result) {
			super.onPostExecute(result);
			// Any code other than 200 goes to onError with code 400, whatever code the result
			// actually holds.
			if(!isCancelled()){
				switch(result.getCode()){
					case 200:{
						if(mQueryObjectsCallback != null){
							mQueryObjectsCallback.onSuccess(200, result.getMessage(), result);
						}
					}break;
					case 400:
					default:{
						if(mQueryObjectsCallback != null){
							mQueryObjectsCallback.onError(400, result.getMessage(), null, null);
						}
					}break;
				}
			}
		}
		
		/**
		 * getResponseCode is inherited; when it gives 200 and the response has no parsed JSON
		 * object, the raw body is parsed as a fallback, and a parse failure is ignored so the null
		 * check below reports it.
		 */
		private GhwFbObjectResult parseResponseData(GraphResponse response){
			GhwFbObjectResult result = new GhwFbObjectResult();
			
			int responseCode = getResponseCode(response);
			if(responseCode == 200) {
				/**
				 * Success
				 */
				JSONObject data = response.getJSONObject();
				if(data == null && response.getRawResponse() != null)
					try{
						data = new JSONObject(response.getRawResponse());
					}catch(JSONException e){}
				
				if (data == null) {
					result.setCode(400);
					FacebookRequestError error = response.getError();
					if (error == null) {
						result.setMessage("Query objects failed: return data is null");
						
					}else{
						result.setMessage("Query objects failed with exception:" + error.toString());
					}
				}else {
					result.setCode(200);
					result.setMessage("Query objects success!");
					/**
					 * parse facebook data
					 */
					JSONArray array = data.optJSONArray("data");
					// A missing data array leaves the result's object list unset rather than
					// empty.
					if(array != null){
						List<GhwFBObject> items = new ArrayList<GhwFBObject>();
						for(int i=0; i<array.length(); i++){
							GhwFBObject object = parseObjectData(array.optJSONObject(i));
							// Skips entries that could not be read as objects and drops each
							// object reported as scraped.
							if(object != null &&!object.isScraped())
								items.add(object);
						}
						result.setObjects(items);
					}
					/**
					 * parse paging data
					 */
					JSONObject paging = data.optJSONObject("paging");
					// Uses the outer class's parser, so the cursors needed by the paging loop are
					// included.
					GhwFBPaging parsedPaging = parsePagingData(paging);
					result.setPaging(parsedPaging);
				}
			} else {
				result.setCode(400);
				FacebookRequestError error = response.getError();
				if(error == null){
					result.setMessage("Query objects failed: return data is null");
				}else {
					result.setMessage("Query objects failed with exception:" + error.toString());
				}	
			}
			return result;
		}
	}
	
	/**
	 * Shared parsing for the two friend tasks; its own paging parser reads only the previous and
	 * next links, not cursors.
	 */
	private abstract class QueryFriendsBase extends AsyncTask<Bundle, Integer, GhwFriendsResult> {
		
		/**
		 * Each array entry that is a JSON object becomes a GhwFBUser with id, name and the URL at
		 * picture.data.url when that path exists; other entries are skipped, and null or empty
		 * input gives an empty list.
		 */
		protected List<GhwFBUser> parseFrendsData(JSONArray data) {
			List<GhwFBUser> parsedData = new ArrayList<GhwFBUser>();
			if(data == null || data.length() < 1)
				return parsedData;
			for(int i=0; i<data.length(); i++){
				JSONObject object = data.optJSONObject(i);
				if(object != null){
					GhwFBUser invitableFriend = new GhwFBUser();
					invitableFriend.setId(object.optString("id"));
					invitableFriend.setName(object.optString("name"));
					JSONObject picObject = object.optJSONObject("picture");
					/**
					 * parse friend picture
					 */
					if(picObject != null) {
						JSONObject picDataObject = picObject.optJSONObject("data");
						if(picDataObject != null){
							invitableFriend.setPicture(picDataObject.optString("url"));
						}
					}
					parsedData.add(invitableFriend);
				}
			}
			return parsedData;
		}
		
		protected GhwFBPaging parsePagingData(JSONObject paging) {
			GhwFBPaging parsedPaging = new GhwFBPaging();
			
			if(paging == null)
				return parsedPaging;
			
			parsedPaging.setPrevious(paging.optString("previous"));
			parsedPaging.setNext(paging.optString("next"));
			
			return parsedPaging;
		}
	}
	
	/**
	 * Fetches the user's friends in one request with no paging loop, so the limit of 10000 caps
	 * how many come back in one result.
	 */
	private class QueryFriendsTask extends QueryFriendsBase {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GhwFriendsResult doInBackground(Bundle... params) {

			Bundle dParams = null;
			if(params.length > 0)
				dParams = params[0];
			
			GraphRequest facebookRequest = new GraphRequest();
			facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
			facebookRequest.setGraphPath(FB_GRAPH_PATH_QUERY_FRIENDS);
			facebookRequest.setHttpMethod(HttpMethod.GET);
			
			if(dParams == null)
				dParams = new Bundle();
			
			dParams.putString(FB_PARAMETER_FIELDS, "id,name,picture");
			// Called without parameters from queryFriends and handlePendingAction, so dParams is
			// always a new Bundle here.
			dParams.putInt(FB_PARAMETER_LIMIT, 10000);
			facebookRequest.setParameters(dParams);
			
			// executeAndWait blocks, which is why the request runs in doInBackground and not on
			// the main thread.
			GraphResponse response = facebookRequest.executeAndWait();
			/**
			 * Parse response data
			 */
			return parseResponseData(response);
		}
		
		/**
		 * Runs instead of onPostExecute when the task is cancelled, so the caller gets onCancel in
		 * place of a result.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mQueryFriendsCallback != null)
				mQueryFriendsCallback.onCancel();
		}
		
		/**
		 * Any code other than 200 goes to onError with code 400.
		 */
		@Override
		protected void onPostExecute(GhwFriendsResult result) {
			super.onPostExecute(result);
			
			if(!isCancelled()){
				switch(result.getCode()){
					case 200:{
						if(mQueryFriendsCallback != null)
							mQueryFriendsCallback.onSuccess(200, result.getMessage(), result);
					}break;
					case 400:
					default:{
						if(mQueryFriendsCallback != null)
							mQueryFriendsCallback.onError(400, result.getMessage(), null, null);
					}break;
				}
			}
		}
		
		/**
		 * On success, fills the friend list, paging links and total count; the paging here comes
		 * from QueryFriendsBase, so it holds no cursors.
		 */
		private GhwFriendsResult parseResponseData(GraphResponse response){
			GhwFriendsResult result = new GhwFriendsResult();
			
			int responseCode = getResponseCode(response);
			if(responseCode == 200) {
				/**
				 * Success
				 */
				JSONObject data = response.getJSONObject();
				if(data == null && response.getRawResponse() != null)
					try{
						data = new JSONObject(response.getRawResponse());
					}catch(JSONException e){}
				
				if (data == null) {
					result.setCode(400);
					FacebookRequestError error = response.getError();
					if (error == null) {
						result.setMessage("Query friends failed: return data is null");
						
					}else{
						result.setMessage("Query friends failed with exception:" + error.toString());
					}
				}else {
					result.setCode(200);
					result.setMessage("Query friends success!");
					/**
					 * parse facebook data
					 */
					JSONArray array =  data.optJSONArray("data");
					List<GhwFBUser> parsedFriends = parseFrendsData(array);
					result.setFriends(parsedFriends);
					/**
					 * parse paging data
					 */
					JSONObject paging = data.optJSONObject("paging");
					GhwFBPaging parsedPaging = parsePagingData(paging);
					result.setPaging(parsedPaging);
					/**
					 * parse summary data
					 */
					JSONObject summary = data.optJSONObject("summary");
					// total_count comes from the response's summary block, and a missing summary
					// or key gives 0.
					int size = parseTotalCount(summary);
					result.setTotal_count(size);
				}
			} else {
				result.setCode(400);
				FacebookRequestError error = response.getError();
				if(error == null){
					result.setMessage("Query invitable friends failed: return data is null");
				}else {
					result.setMessage("Query invitable friends failed with exception:" + error.toString());
				}	
			}
			
			return result;
		}
		
		private int parseTotalCount(JSONObject object) {
			return (object == null) ? 0 : object.optInt("total_count", 0);
		}
	}
	
	/**
	 * Fetches invitable friends while excluding recently invited ids, then follows the "after"
	 * cursor page by page and merges every page's friends into the first result.
	 */
	private class QueryInvitableFriendsTask extends QueryFriendsBase {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GhwFriendsResult doInBackground(Bundle... params) {
			
			Bundle dParams = null;
			if(params.length > 0)
				dParams = params[0];
			
			GraphRequest facebookRequest = new GraphRequest();
			facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
			facebookRequest.setGraphPath(FB_GRAPH_PATH_QUERY_INVITABLE_FRIENDS);
			facebookRequest.setHttpMethod(HttpMethod.GET);
			
			if(dParams == null)
				dParams = new Bundle();
			
			// No limit is set here, so the page size is the Graph API default and more friends
			// come through the paging loop.
			dParams.putString(FB_PARAMETER_FIELDS, "id,name,picture");
			/**
			 * invite duration
			 */
			long inviteDuration = 0L;
			// The duration is taken out of the Bundle before setParameters, so this internal key
			// is not sent to Facebook.
			if(dParams.containsKey(SDK_PARAMETER_DURATION)) {
				inviteDuration = dParams.getLong(SDK_PARAMETER_DURATION);
				dParams.remove(SDK_PARAMETER_DURATION);
			}
			// The exclusion list is sent as a JSON array string, for example ["123","456"]; an
			// empty array excludes nobody.
			JSONArray exclude_ids = getInviteExcludedIds(inviteDuration);
			dParams.putString(FB_PARAMETER_EXCLUDED_IDS, exclude_ids.toString());
			facebookRequest.setParameters(dParams);
			
			GraphResponse response = facebookRequest.executeAndWait();

			/**
			 * Parse response data
			 */
			GhwFriendsResult finalResult = parseResponseData(response);
			// Paging stops when a page has no next page; a failed page ends the loop while the
			// first page's code and message remain.
			GhwFBPaging paging = finalResult.getPaging();
			while(paging != null && paging.hasNext()) {
				facebookRequest = new GraphRequest();
				facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
				facebookRequest.setGraphPath(FB_GRAPH_PATH_QUERY_INVITABLE_FRIENDS);
				facebookRequest.setHttpMethod(HttpMethod.GET);
				// The cursor is written into the same Bundle, which already holds the fields and
				// excluded ids, so every page keeps the same filter.
				dParams.putString(FB_PARAMETER_AFTER, paging.getAfter());
				facebookRequest.setParameters(dParams);
				
				response = facebookRequest.executeAndWait();
				GhwFriendsResult subResult = parseResponseData(response);
				// Only the friends of each later page are merged; total count and paging on
				// finalResult still describe the first page.
				finalResult.addFriends(subResult.getFriends());
				paging = subResult.getPaging();
			}
			
			return finalResult;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mQueryFriendsCallback != null)
				mQueryFriendsCallback.onCancel();
		}
		
		@Override
		protected void onPostExecute(GhwFriendsResult result) {
			super.onPostExecute(result);
			
			if(!isCancelled()){
				switch(result.getCode()){
					case 200:{
						if(mQueryFriendsCallback != null){
							mQueryFriendsCallback.onSuccess(200, result.getMessage(), result);
						}
					}break;
					case 400:
					default:{
						if(mQueryFriendsCallback != null){
							mQueryFriendsCallback.onError(400, result.getMessage(), null, null);
						}
					}break;
				}
			}
		}
		
		/**
		 * Builds the ids to exclude and prunes the store in one pass, and relies on
		 * mSharedPrefHelper having been created by the public method before the task started.
		 */
		private JSONArray getInviteExcludedIds(long inviteDuration) {
			JSONArray array = new JSONArray();
			/**
			 * load recent invited friends id
			 */
			Map<String, Long> map = (Map<String, Long>) mSharedPrefHelper.getAll();
			// An empty or missing store gives an empty array, so nobody is excluded.
			if(map != null && !map.isEmpty()) {
				Set<String> keys = map.keySet();
				long currentTime = System.currentTimeMillis();
				for(String key : keys) {
					// An entry younger than the window is excluded and an older one is deleted;
					// with a window of 86400000 ms, an id saved 7200000 ms ago is excluded, one
					// saved 172800000 ms ago is removed, and a window of 0 removes every entry not
					// stamped later than now.
					if((currentTime - map.get(key)) < inviteDuration)
						array.put(key);
					else
						mSharedPrefHelper.remove(key);
				}
			}
			return array;
		}
		
		/**
		 * Same shape as the other response parsers, but paging goes through the outer class's
		 * parser because this task's loop needs the "after" cursor.
		 */
		private GhwFriendsResult parseResponseData(GraphResponse response){
			GhwFriendsResult result = new GhwFriendsResult();
			
			int responseCode = getResponseCode(response);
			if(responseCode == 200) {
				/**
				 * Success
				 */
				JSONObject data = response.getJSONObject();
				if(data == null && response.getRawResponse() != null)
					try{
						data = new JSONObject(response.getRawResponse());
					}catch(JSONException e){}
				
				if (data == null) {
					result.setCode(400);
					FacebookRequestError error = response.getError();
					if (error == null) {
						result.setMessage("Query invitable friends failed: return data is null");
						
					}else{
						result.setMessage("Query invitable friends failed with exception:" + error.toString());
					}
				}else {
					result.setCode(200);
					result.setMessage("Query invitable friends success!");
					
					/**
					 * parse facebook data
					 */
					JSONArray dataJSONArray = data.optJSONArray("data");
					List<GhwFBUser> invitableFriends = parseFrendsData(dataJSONArray);
					result.setFriends(invitableFriends);
					/**
					 * parse paging data, including the cursors
					 */
					JSONObject paging = data.optJSONObject("paging");
					// The explicit outer reference is needed because QueryFriendsBase has its own
					// parsePagingData without cursors, which a plain call would use.
					GhwFBPaging parsedPaging = GhwFBGameRequest.this.parsePagingData(paging);
					result.setPaging(parsedPaging);
				}
			} else {
				result.setCode(400);
				FacebookRequestError error = response.getError();
				if(error == null){
					result.setMessage("Query invitable friends failed: return data is null");
				}else {
					result.setMessage("Query invitable friends failed with exception:" + error.toString());
				}	
			}
			
			return result;
		}
	}
	
	private class QueryRequestsTask extends AsyncTask<String, Integer, GhwAppRequestResult>{
		
		/**
		 * Loads all of the user's app requests with a field list that expands the sender,
		 * recipient, application and object, then keeps only requests whose action type matches
		 * the parameter.
		 */
		@Override
		protected GhwAppRequestResult doInBackground(String... params) {
			String actionType = "";
			// The action type is lowercased before the exact comparison in parseRequestsData, so
			// "INVITE" and "invite" match the same requests.
			if(params != null && params.length >= 1)
				actionType = params[0].toLowerCase();
			/**
			 * 2.Create facebook request
			 */
			GraphRequest facebookRequest = new GraphRequest();
			facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
			facebookRequest.setGraphPath(FB_GRAPH_PATH_QUERY_REQUESTS);
			facebookRequest.setHttpMethod(HttpMethod.GET);
			Bundle parameters = new Bundle();
			parameters.putString(FB_PARAMETER_FIELDS, "id,message,created_time,action_type,from{id,name,picture},to{id,name,picture},application{id,name,namespace,category,link},object{id,type,title,created_time,description,image{url},is_scraped,data},data");
			parameters.putInt(FB_PARAMETER_LIMIT, 1000);
			
			facebookRequest.setParameters(parameters);
			GraphResponse response = facebookRequest.executeAndWait();
			/**
			 * parse response data
			 */
			GhwAppRequestResult result = parseResponseData(response, actionType);
			GhwFBPaging paging = result.getPaging();
			while(paging != null && paging.hasNext()) {
				/**
				 * request next page
				 */
				parameters.putString(FB_PARAMETER_AFTER, paging.getAfter());
				// Unlike the other paging loops, this one reuses the same GraphRequest and only
				// swaps its parameters, so each page has the same path and token.
				facebookRequest.setParameters(parameters);
				response = facebookRequest.executeAndWait();
				/**
				 * parse response data
				 */
				GhwAppRequestResult subResult = parseResponseData(response, actionType);
				result.addRequests(subResult.getRequests());
				paging = subResult.getPaging();
			}
			
			return result;
		}
		
		/**
		 * Keeps only the requests whose action type matches; paging comes from the outer class's
		 * parser, so the loop above can read the "after" cursor.
		 */
		private GhwAppRequestResult parseResponseData(GraphResponse response, String actionType){
				GhwAppRequestResult result = new GhwAppRequestResult();
						
				int responseCode = getResponseCode(response);
				if(responseCode == 200) {
					/**
					 * Success
					 */
					JSONObject data = response.getJSONObject();
					if(data == null && response.getRawResponse() != null)
						try{
							data = new JSONObject(response.getRawResponse());
						}catch(JSONException e){}
					
					if (data == null) {
						result.setCode(400);
						FacebookRequestError error = response.getError();
						if (error == null) {
							result.setMessage("Query requests failed: return data is null");
						}else{
							result.setMessage("Query requests failed with exception:" + error.toString());
						}
					}else {
						result.setCode(200);
						result.setMessage("Query requests success!");
						/**
						 * parse request data
						 */
						JSONArray dataArray = data.optJSONArray("data");
						// Filtering happens per page, so a page can yield an empty list while
						// later pages still contain matches.
						List<GhwAppRequestData> requestsData = parseRequestsData(dataArray, actionType);
						result.setRequests(requestsData);
						/**
						 * parse paging data
						 */
						JSONObject paging = data.optJSONObject("paging");
						GhwFBPaging parsedPaging = parsePagingData(paging);
						result.setPaging(parsedPaging);
					}
				} else {
					result.setCode(400);
					FacebookRequestError error = response.getError();
					if(error == null){
						result.setMessage("Query invitable friends failed: return data is null");
					}else {
						result.setMessage("Query invitable friends failed with exception:" + error.toString());
					}	
				}
				
				return result;
		}
		
		/**
		 * A cancelled requests query reports onCancel to its callback instead of a result.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mQueryRequestsCallback != null)
				mQueryRequestsCallback.onCancel();
		}
		
		@Override
		protected void onPostExecute(GhwAppRequestResult result) {
			super.onPostExecute(result);
			if(!isCancelled()){
				switch(result.getCode()){
					case 200:{
						if(mQueryRequestsCallback != null){
							mQueryRequestsCallback.onSuccess(200, result.getMessage(), result);
						}
					}break;
					case 400:
					default:{
						if(mQueryRequestsCallback != null){
							mQueryRequestsCallback.onError(400, result.getMessage(), null, null);
						}
					}break;
				}
			}
		}
		
		/**
		 * optString returns "" for a missing action_type, so with actionType "" only requests that
		 * have none are kept, and with "invite" only those whose action_type is exactly "invite".
		 */
		private List<GhwAppRequestData> parseRequestsData(JSONArray array, String actionType){
			
			List<GhwAppRequestData> parsedRequests = new ArrayList<GhwAppRequestData>();
			if(array == null || array.length() < 1)
				return parsedRequests;
			
			for(int i=0; i<array.length(); i++){
				JSONObject object = array.optJSONObject(i);
				if(object != null) {
					/**
					 * check if it is the request
					 */
					String type = object.optString("action_type");
					// Entries with another action type are skipped before any parsing, so they
					// never appear in the result list.
					if(!actionType.equals(type))
						continue;
						
					GhwAppRequestData request = new GhwAppRequestData();
					request.setId(object.optString("id"));
					request.setMessage(object.optString("message"));
					request.setCreatedTime(object.optString("created_time"));
					
					request.setActionType(type);
					request.setFrom(parseUserData(object.optJSONObject("from")));
					request.setTo(parseUserData(object.optJSONObject("to")));
					// The object and application blocks reuse the outer parsers, which return null
					// when the block is absent.
					request.setObject(parseObjectData(object.optJSONObject("object")));
					request.setApplication(parseApplicationData(object.optJSONObject("application")));
					request.setData(object.optString("data"));
					
					parsedRequests.add(request);
				}
			}
			return parsedRequests;
		}
		
		/**
		 * Reads id and name, then the URL at picture.data.url; a missing picture or data block
		 * returns the user without a picture.
		 */
		private GhwFBUser parseUserData(JSONObject object) {
			if(object == null)
				return null;
			
			GhwFBUser user = new GhwFBUser();
			user.setId(object.optString("id"));
			user.setName(object.optString("name"));
			
			JSONObject picObject = object.optJSONObject("picture");
			/**
			 * parse friend picture
			 */
			if(picObject == null) 
				return user;
			
			JSONObject picDataObject = picObject.optJSONObject("data");
			if(picDataObject == null)
				return user;
			
			user.setPicture(picDataObject.optString("url"));
			
			return user;
		}
	}
	
	/**
	 * Deletes one app request by using its id as the Graph path with the DELETE method.
	 */
	private class DeleteRequestTask extends AsyncTask<String, Integer, GhwResult>{
		
		@Override
		protected GhwResult doInBackground(String... params) {
			GhwResult result = new GhwResult();
			// A missing, null or empty id fails with 400 before any network call.
			if(params == null || params.length < 1){
				result.setCode(400);
				result.setMessage("Parameter error: request_id should not be null");
				return result;
			}
			String requestId = params[0];
			if(requestId == null || "".equals(requestId)){
				result.setCode(400);
				result.setMessage("Parameter error: request_id should not be null");
				return result;
			}
			
			/**
			 * 2.Create facebook request
			 */
			GraphRequest facebookRequest = new GraphRequest();
			facebookRequest.setAccessToken(AccessToken.getCurrentAccessToken());
			// The request id is the whole Graph path, so the id string decides which node is
			// deleted.
			facebookRequest.setGraphPath(requestId);
			facebookRequest.setHttpMethod(HttpMethod.DELETE);
			
			GraphResponse response = facebookRequest.executeAndWait();
			/**
			 * parse response data
			 */
			result = parseResponseData(response);
			
			return result;
		}
		
		/**
		 * A 200 response with a body that can be read as JSON counts as success; the JSON content
		 * itself is not checked.
		 */
		private GhwResult parseResponseData(GraphResponse response){
			GhwResult result = new GhwResult();
			
			int responseCode = getResponseCode(response);
			if(responseCode == 200) {
				/**
				 * Success
				 */
				JSONObject data = response.getJSONObject();
				if(data == null && response.getRawResponse() != null)
					try{
						data = new JSONObject(response.getRawResponse());
					}catch(JSONException e){}
				
				if (data == null) {
					result.setCode(400);
					FacebookRequestError error = response.getError();
					if (error == null) {
						result.setMessage("Delete requests failed: return data is null");
						
					}else{
						result.setMessage("Delete requests failed with exception:" + error.toString());
					}
				}else {
					result.setCode(200);
					result.setMessage("Delete requests success!");
				}
			} else {
				result.setCode(400);
				FacebookRequestError error = response.getError();
				if(error == null){
					result.setMessage("Delete request failed:");
				}else {
					result.setMessage("Delete request failed: with exception:" + error.toString());
				}	
			}
			
			return result;
		}
		
		/**
		 * Unlike the query tasks, cancelling a delete sends no callback at all.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * Any code other than 200 goes to onError with code 400.
		 */
		@Override
		protected void onPostExecute(GhwResult result) {
			super.onPostExecute(result);
			if(!isCancelled()){
				switch(result.getCode()){
					case 200:{
						if(mDeleteRequestCallback != null){
							mDeleteRequestCallback.onSuccess(200, result.getMessage(), result);
						}
					}break;
					case 400:
					default:{
						if(mDeleteRequestCallback != null){
							mDeleteRequestCallback.onError(400, result.getMessage(), null, null);
						}
					}break;
				}
			}
		}
	}
	
	/**
	 * Receives the result of every login started by this class; the outcome depends on
	 * mPendingAction, which must be set before the login starts.
	 */
	private final GhwCallback<GhwLoginResult> mLoginCallback = new GhwCallback<GhwLoginResult>(){

		@Override
		public void onSuccess(int code, String message, GhwLoginResult result) {
			// A successful login clears the pending action and reruns the query, which may still
			// fail if the permission was not granted.
			handlePendingAction();
		}

		@Override
		public void onCancel() {
			// Both friend actions report to the shared friends callback; after the matching
			// callback's onCancel, the pending action is reset.
			switch(mPendingAction) {
				case QUERY_INVITABLE_FRIENDS:
				case QUERY_FRIENDS : {
					if(mQueryFriendsCallback != null)
						mQueryFriendsCallback.onCancel();
				} break;
				case QUERY_REQUEST: {
					if(mQueryRequestsCallback != null)
						mQueryRequestsCallback.onCancel();
				} break;
				case DELETE_REQUEST: {
					if(mDeleteRequestCallback != null)
						mDeleteRequestCallback.onCancel();
				} break;
				case QUERY_OBJECTS: {
					if(mQueryObjectsCallback != null)
						mQueryObjectsCallback.onCancel();
				} break;
				default : break;
			}
			mPendingAction = PendingAction.NONE;
		}

		@Override
		public void onError(int code, String message, GhwLoginResult result, Throwable exception) {
			// The login's code goes to the caller unchanged, except for the requests query, which
			// always receives -203.
			switch(mPendingAction) {
				case QUERY_INVITABLE_FRIENDS:
				case QUERY_FRIENDS : {
					if(mQueryFriendsCallback != null)
						mQueryFriendsCallback.onError(code, message, null, exception);
				} break;
				case QUERY_REQUEST: {
					if(mQueryRequestsCallback != null)
						mQueryRequestsCallback.onError(-203, message, null, exception);
				} break;
				case DELETE_REQUEST: {
					if(mDeleteRequestCallback != null)
						mDeleteRequestCallback.onError(code, message, null, exception);
				} break;
				case QUERY_OBJECTS: {
					if(mQueryObjectsCallback != null)
						mQueryObjectsCallback.onError(code, message, null, exception);
				} break;
				default : break;
			}
		}
	};
}
