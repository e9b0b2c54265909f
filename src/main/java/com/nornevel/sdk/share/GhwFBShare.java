/*
 * Shares link, photo, video and Open Graph content through the Facebook SDK, either with its
 * ShareDialog or by posting directly through ShareApi, and reports the outcome to the caller's
 * GhwCallback. The static share and shareApi entry points build an instance and call share().
 * share() validates the content, picks a PendingAction from the content's type and hands it to
 * performPublish. performPublish stores the action in mPendingAction and then either runs
 * handlePendingAction at once or first starts a login that asks for publish permission, and that
 * login's callback resumes the action. handlePendingAction converts the wrapper content into SDK
 * content and sends it to the dialog or to the API. Activity results come back through handlers
 * that the constructor registers.
 */
package com.nornevel.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.nornevel.sdk.login.GhwLogin4Fb;
import com.nornevel.sdk.login.GhwLoginResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwCallbackManager;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;
import com.nornevel.sdk.share.internal.GhwShareInternalUtility;
import com.nornevel.sdk.share.model.GhwFBShareLinkContent;
import com.nornevel.sdk.share.model.GhwFBShareOpenGraphContent;
import com.nornevel.sdk.share.model.GhwFBSharePhoto;
import com.nornevel.sdk.share.model.GhwFBShareVideo;
import com.nornevel.sdk.share.model.GhwFBShareVideoContent;
import com.nornevel.sdk.share.model.GhwFbSharePhotoContent;
import com.nornevel.sdk.share.model.GhwShareContent;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.FileUtil;
import com.nornevel.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GhwFBShare extends GhwShare {

    /**
     * The limit is 12 × 1024 × 1024 = 12,582,912 bytes. Photo totals and local videos above it are
     * rejected with -206 before anything is shown or posted.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 12; // 12 MB

	/**
	 * The dialog delivers its results to mFBShareCallback through mFBCallbackManager.
	 */
	private ShareDialog mFBShareDialog;
	/**
	 * This manager belongs to one instance and receives activity results only through the
	 * forwarding handler registered in the constructor.
	 */
	private CallbackManager mFBCallbackManager;
	
    /**
     * Both the dialog path and the ShareApi path end here, so the two report outcomes with the
     * same codes.
     */
    private FacebookCallback<Sharer.Result> mFBShareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("GhwShare", "FacebookShare to facebook success!");
            if (mGhwShareCallback != null) {
                // Success is reported as code 200, with the post id attached as the extra text.
                GhwShareResult shareResult = new GhwShareResult(200,"FacebookShare to facebook success!");
                shareResult.setExtra("Post id: "+result.getPostId());
                mGhwShareCallback.onSuccess(200,"FacebookShare to facebook success!",shareResult);
            }
            // A "ghw_share" tracking event with value 0 is sent only when tracking is enabled.
            if (GhwSdkShareProxy.isTrackingEnabled()) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("description", "FacebookShare to facebook");
                GhwTrackingSDK.trackingEvent(mActivity, "ghw_share", 0.0F, params);
            }
        }

        @Override
        public void onCancel() {
            LogUtil.d("GhwShare", "FacebookShare to facebook canceled");
            if (mGhwShareCallback != null) {
                mGhwShareCallback.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.d("GhwShare", String.format("Error: %s", error.toString()));
            if (mGhwShareCallback != null) {
                // -205 marks a failure reported by the SDK during sharing, as opposed to the
                // checks that fail before sharing starts.
                mGhwShareCallback.onError(-205, error == null? "FacebookShare to facebook failed" : error.getMessage(),
                        null, error);
            }
        }
    };

    /**
     * Handles the login started by performPublish. On success it resumes whatever action is still
     * stored in mPendingAction.
     */
    private GhwCallback<GhwLoginResult> mLoginCallback = new GhwCallback<GhwLoginResult>() {

        @Override
        public void onSuccess(int code, String message, GhwLoginResult result) {
            handlePendingAction();
        }

        @Override
        public void onCancel() {
            // A cancel reports -203 and clears the action only when a share was waiting on the
            // login; with nothing pending it is silent.
            if (mPendingAction != PendingAction.NONE) {
                mPendingAction = PendingAction.NONE;
                if (mGhwShareCallback != null){
                    mGhwShareCallback.onError(-203, "FacebookLogin with facebook failed", null, null);
                }
            }
        }

        @Override
        public void onError(int code, String message, GhwLoginResult result, Throwable throwable) {
            // Either branch reports -203 with the throwable's message appended, or with nothing
            // appended when the throwable is null. Only a pending share is also cleared to NONE.
            if (mPendingAction != PendingAction.NONE) {
                mPendingAction = PendingAction.NONE;
                if (mGhwShareCallback != null) {
                    mGhwShareCallback
                            .onError(-203,
                                    "FacebookLogin with facebook failed:"
                                            + (throwable == null ? "" : throwable.getMessage()),
                                    null, throwable);
                }
            } else {
                if (mGhwShareCallback != null) {
                    mGhwShareCallback
                            .onError(-203,
                                    "FacebookLogin with facebook failed:"
                                            + (throwable == null ? "" : throwable.getMessage()),
                                    null, throwable);
                }
            }
        }
    };
	
	private GhwFBShare(Activity activity ,String message, GhwShareContent shareContent,
            boolean shareWithApi, GhwCallbackManager callbackManager, GhwCallback callback) {
		super(activity, shareContent, shareWithApi, callbackManager, callback);
		setMessage(message);
        // Each instance gets its own CallbackManager, so its dialog callback is isolated from
        // other share instances.
        mFBCallbackManager = CallbackManager.Factory.create();
		mFBShareDialog = new ShareDialog(activity);
		// The dialog is tied to the FacebookShare request code, and that is the code the
		// forwarding handler below feeds back.
		mFBShareDialog.registerCallback(mFBCallbackManager, mFBShareCallback, GhwCallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode());

        registerCallbackImpl(mGhwCallbackManager, GhwCallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode(), new GhwCallbackManagerImpl.Callback() {

            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Results arriving at the inherited manager under the share request code are
                // replayed into the SDK manager, which then fires mFBShareCallback.
                mFBCallbackManager.onActivityResult(GhwCallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode(), resultCode, data);
                return false;
            }
        });
        registerCallbackImpl(mGhwCallbackManager, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new GhwCallbackManagerImpl.Callback() {
            
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Login results are routed to GhwLogin4Fb so a login started by performPublish can
                // finish and reach mLoginCallback.
                GhwLogin4Fb.getInstance().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), resultCode, data);
                return false;
            }
        });
    }
	
	public static void share(Activity activity, GhwShareContent shareContent, GhwCallbackManager callbackManager,
            GhwCallback callback){
        // The dialog path passes no message and shareWithApi false, so the dialog is used whenever
        // it can show the content.
        GhwFBShare share = new GhwFBShare(activity,null, shareContent,false,callbackManager,callback);
        share.share();
	}
	
	public static void shareApi(Activity activity,String message, GhwShareContent shareContent, GhwCallbackManager callbackManager,
            GhwCallback callback){
        // With shareWithApi true, allowNoToken is always false, so this path needs a valid publish
        // token or a login first.
        GhwFBShare share = new GhwFBShare(activity,message, shareContent,true,callbackManager,callback);
        share.share();
	}
	/**
     * Determines whether the share dialog can show the given content.
     *
     * @return True if the share dialog can show the content.
     */
    public static boolean editUISupported(GhwShareContent shareContent){
    	// This uses the same type-to-SDK-class mapping as share(), and content of any other type
    	// yields false.
    	if(shareContent instanceof GhwFBShareLinkContent){
    		return ShareDialog.canShow(ShareLinkContent.class);
    	}else if(shareContent instanceof GhwFbSharePhotoContent){
    		return ShareDialog.canShow(SharePhotoContent.class);
    	}else if(shareContent instanceof GhwFBShareVideoContent){
    		return ShareDialog.canShow(ShareVideoContent.class);
    	}else if(shareContent instanceof GhwFBShareOpenGraphContent){
    		return ShareDialog.canShow(ShareOpenGraphContent.class);
    	}
    	return false;
    }
	
	@Override
	public void share(){
		// The checks run in order: unshareable content fails with -201 before the SDK is checked,
		// and an uninitialized SDK fails with -200.
		if (!canShare()) {
            GhwShareInternalUtility.invokeCallbackWithError(mGhwShareCallback,
            		-201, "Content can't be shared.");
            return;
        }
		if(!FacebookSdk.isInitialized()){
			GhwShareInternalUtility.invokeCallbackWithError(mGhwShareCallback,
            		-200, "Facebook sdk uninitialized");
			return;
		}
		
		GhwShareContent shareContent = getShareContent();
		boolean canShowUINative = false;
		// Content of any other type leaves the action at NONE, so the later handlePendingAction
		// reaches its default branch and shares nothing.
		PendingAction action = PendingAction.NONE;
		if(shareContent instanceof GhwFBShareLinkContent){
    		canShowUINative = ShareDialog.canShow(ShareLinkContent.class);
    		action = PendingAction.SHARE_LINK;
    	}else if(shareContent instanceof GhwFbSharePhotoContent){
    		canShowUINative = ShareDialog.canShow(SharePhotoContent.class);
    		action = PendingAction.SHARE_PHOTO;
    	}else if(shareContent instanceof GhwFBShareVideoContent){
    		canShowUINative = ShareDialog.canShow(ShareVideoContent.class);
    		action = PendingAction.SHARE_VIDEO;
    	}else if(shareContent instanceof GhwFBShareOpenGraphContent){
    		canShowUINative = ShareDialog.canShow(ShareOpenGraphContent.class);
    		action = PendingAction.SHARE_OPEN_GRAPH;
    	}
		
		// For example, share() with link content that the dialog can show gives allowNoToken true
		// and opens the dialog. shareApi() with the same content gives false, which requires a
		// token.
		performPublish(action, !mShareWithApi && canShowUINative);
	}
	
	 // Handle possible publish after an app call allowed by Native Dialogs
    @Override
    public void handlePendingAction() {
        PendingAction previouslyPendingAction = mPendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        mPendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case SHARE_LINK:
            	// Dialog support is checked again here, because this can run after a login. The
            	// cast depends on share() having chosen the action from this content's type.
            	shareFBLinkContent((GhwFBShareLinkContent)mShareContent, !mShareWithApi && ShareDialog.canShow(ShareLinkContent.class), mGhwShareCallback);
                break;
            case SHARE_PHOTO:
            	shareFBPhotoContent((GhwFbSharePhotoContent)mShareContent, !mShareWithApi && ShareDialog.canShow(SharePhotoContent.class), mGhwShareCallback);
                break;
            case SHARE_VIDEO:
            	shareFBVideoContent((GhwFBShareVideoContent)mShareContent, !mShareWithApi && ShareDialog.canShow(ShareVideoContent.class), mGhwShareCallback);
                break;
            case SHARE_OPEN_GRAPH:
            	shareFBOpenGraphContent((GhwFBShareOpenGraphContent)mShareContent, !mShareWithApi && ShareDialog.canShow(ShareOpenGraphContent.class), mGhwShareCallback);
                break;
            default:
                break;
        }
    }
	
	@Override
	public void performPublish(PendingAction action, boolean allowNoToken){
        // The action must be stored before the login starts, because mLoginCallback reads it back
        // through handlePendingAction.
        mPendingAction = action;
        // The dialog path skips every token check.
        if(allowNoToken){
            handlePendingAction();
        }else if(hasPublishPermission() && !isTokenExpiries()){
            handlePendingAction();
        }else{
        	GhwLogin4Fb.getInstance().loginWithPublishPermissions(mActivity, Arrays.asList("publish_actions"), false, true, mLoginCallback);
        }
	}
	
	 private void shareFBLinkContent(GhwFBShareLinkContent shareLinkContent, boolean allowNoToken, GhwCallback callback) {
		 // Only the link path also requires a current profile before it posts through the API.
		 Profile profile = Profile.getCurrentProfile();
		 ShareLinkContent fbShareLinkContent = new ShareLinkContent.Builder()
															.setContentUrl(shareLinkContent.getContentUri())
															.setPeopleIds(shareLinkContent.getPeopleIds())
															.setPlaceId(shareLinkContent.getPlaceId())
															.setRef(shareLinkContent.getRef())
															.setContentTitle(shareLinkContent.getContentTitle())
															.setContentDescription(shareLinkContent.getContentDescription())
															.setImageUrl(shareLinkContent.getImageUri())
															.build();
		 if(allowNoToken){
			 mFBShareDialog.show(fbShareLinkContent);
		 }else if(profile != null && hasPublishPermission() && !isTokenExpiries()){
			 shareWithApi(fbShareLinkContent, mFBShareCallback);
		 }else{
			 // -204 is reported when neither the dialog nor a valid token with publish permission
			 // is available.
			 GhwShareInternalUtility.invokeCallbackWithError(callback, -204, "No publish permission");
		 }
	 }
	 
	 private void shareFBPhotoContent(GhwFbSharePhotoContent sharePhotoContent, boolean allowNoToken, GhwCallback callback) {
		 List<GhwFBSharePhoto> ghwPhotos = sharePhotoContent.getPhotos();
		 List<SharePhoto> fbPhotos = new ArrayList<>();
         long fileSize = 0;
		 for(GhwFBSharePhoto photo : ghwPhotos){
		     // A null entry is skipped, as the content's builder does.
		     if(photo == null){
		         continue;
		     }
		     // Only photos given by URI add to the total. Bitmap-only photos count as zero bytes.
		     if(photo.getImageUri() != null){
		         fileSize += FileUtil.getFileSize(FileUtil.parseUriToFile(mActivity, photo.getImageUri()));
		     }
			 SharePhoto fbPhoto = new SharePhoto.Builder()
														.setBitmap(photo.getBitmap())
														.setImageUrl(photo.getImageUri())
														.setUserGenerated(photo.getUserGenerated())
														.build();
			 fbPhotos.add(fbPhoto);
		 }
		 // For example, two 7 MB images total 14,680,064 bytes, which exceeds 12,582,912, so -206
		 // is reported and nothing is shared.
		 if(fileSize > MAX_FILE_SIZE){
		     if(callback != null){
		         callback.onError(-206, "File size larger than "+ FileUtil.formatByte(mActivity, MAX_FILE_SIZE) + "MB",
                     null, null);
		     }
		     return;
		 }
		 SharePhotoContent fbSharePhotoContent = new SharePhotoContent.Builder()
		 												.setPeopleIds(sharePhotoContent.getPeopleIds())
		 												.setContentUrl(sharePhotoContent.getContentUri())
		 												.setPlaceId(sharePhotoContent.getPlaceId())
		 												.setRef(sharePhotoContent.getRef())
		 												.setPhotos(fbPhotos)
		 												.build();
		 if(allowNoToken){
			 mFBShareDialog.show(fbSharePhotoContent);
		 }else if(hasPublishPermission() && !isTokenExpiries()){
			 shareWithApi(fbSharePhotoContent, mFBShareCallback);
		 }else{
			 GhwShareInternalUtility.invokeCallbackWithError(callback, -204, "No publish permission");
		 }
	 }
	 
	 public void shareFBVideoContent(GhwFBShareVideoContent shareVideoContent, boolean allowNoToken, GhwCallback callback) {
	     GhwFBShareVideo ghwVideo = shareVideoContent.getVideo();
         // Only a local video URI is size-checked. A missing video skips the check and is built as
         // null below.
         if(ghwVideo != null && ghwVideo.getLocalUri() != null){
             //checkFileSize
             if(FileUtil.getFileSize(FileUtil.parseUriToFile(mActivity, ghwVideo.getLocalUri())) > MAX_FILE_SIZE){
                 if(callback != null){
                     callback.onError(-206, "File size larger than "+ FileUtil.formatByte(mActivity, MAX_FILE_SIZE) + "MB",
                         null, null);
                 }
                 return;
             }
         }
         GhwFBSharePhoto ghwPhoto = shareVideoContent.getPreviewPhoto();
	     
		ShareVideo fbShareVideo = ghwVideo == null ? null : new ShareVideo.Builder()
													.setLocalUrl(ghwVideo.getLocalUri())
													.build();
		
		// The preview photo is optional.
		SharePhoto fbSharePhoto = ghwPhoto == null ? null : new SharePhoto.Builder()
		                                        	.setBitmap(ghwPhoto.getBitmap())
		                                        	.setImageUrl(ghwPhoto.getImageUri())
		                                        	.setUserGenerated(ghwPhoto.getUserGenerated())
		                                        	.build();
		
		ShareVideoContent fbShareVideoContent = new ShareVideoContent.Builder()
																.setPeopleIds(shareVideoContent.getPeopleIds())
																.setPlaceId(shareVideoContent.getPlaceId())
																.setContentUrl(shareVideoContent.getContentUri())
																.setRef(shareVideoContent.getRef())
																.setContentTitle(shareVideoContent.getContentTitle())
																.setContentDescription(shareVideoContent.getContentDescription())
																.setVideo(fbShareVideo)
																.setPreviewPhoto(fbSharePhoto)
																.build();
	    // This uses the same three-way choice as the other content types: the dialog, the direct
	    // API, or -204.
	    if (allowNoToken) {
	        mFBShareDialog.show(fbShareVideoContent);
	    } else if (hasPublishPermission() && !isTokenExpiries()) {
	        shareWithApi(fbShareVideoContent, mFBShareCallback);
	    } else {
	        GhwShareInternalUtility.invokeCallbackWithError(callback, -204, "No publish permission");
	    }
	}
	 
	 public void shareFBOpenGraphContent(GhwFBShareOpenGraphContent shareOpenGraphContent, boolean allowNoToken, GhwCallback callback) {
         // The action and the preview property name are copied from the wrapper, alongside the
         // common link, people, place and ref fields.
         ShareOpenGraphContent fbShareOpenGraphContent = new ShareOpenGraphContent.Builder()
                .setAction(shareOpenGraphContent.getFBAction())
                .setPreviewPropertyName(shareOpenGraphContent.getPreviewPropertyName())
                .setContentUrl(shareOpenGraphContent.getContentUri())
                .setPeopleIds(shareOpenGraphContent.getPeopleIds())
                .setPlaceId(shareOpenGraphContent.getPlaceId())
                .setRef(shareOpenGraphContent.getRef())
                .build();
        if (allowNoToken) {
            mFBShareDialog.show(fbShareOpenGraphContent);
        } else if (hasPublishPermission() && !isTokenExpiries()) {
            shareWithApi(fbShareOpenGraphContent, mFBShareCallback);
        } else {
            GhwShareInternalUtility.invokeCallbackWithError(callback, -204, "No publish permission");
        }
     }
	 
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Publishing requires a current token that lists publish_actions among its granted
        // permissions.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
    
    private boolean isTokenExpiries(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null){
            // A token counts as expired once the current time passes its expiry. Having no token
            // also counts as expired, which sends performPublish to login.
            return System.currentTimeMillis() > accessToken.getExpires().getTime();
        }
        return true;
    }

    private void shareWithApi(ShareContent shareContent, FacebookCallback callback) {
        ShareApi shareApi = new ShareApi(shareContent);
        // The message is the one set in the constructor, so it is null for shares started through
        // the static share().
        shareApi.setMessage(getMessage());
        shareApi.share(callback);
    }

}
