// Stand-in for the Facebook Android SDK 4.x (not served here): share.widget.ShareDialog. Showing
// the dialog posts the content to the stand-in graph, as if the user confirmed it, and the answer
// comes back through the CallbackManager registered under the dialog's request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.StandInGraph;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

/**
 * Show opens no dialog, unlike the SDK's, where the user confirms or cancels the share. Here it
 * posts the content to the edge chosen by graphPath, with the fields built by toParameters. The
 * answer's id comes back as the post id, with RESULT_OK, through the CallbackManager, so show
 * never leads to onCancel.
 */
public final class ShareDialog {

    private CallbackManager callbackManager;
    private int requestCode = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    public ShareDialog(Activity activity) {
    }

    /** Every kind of content can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // The SDK answers by content type and by what the installed Facebook app or web dialog
        // supports; here the type is ignored.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        this.callbackManager = callbackManager;
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        StandInGraph.post(graphPath(content), toParameters(content), new StandInGraph.Answer() {
            @Override
            public void onResponse(GraphResponse response) {
                Intent data = new Intent();
                if (response.getError() != null) {
                    data.putExtra("error", response.getError().toString());
                } else {
                    data.putExtra("postId", response.getJSONObject().optString("id"));
                }
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
            }
        });
    }

    /** The graph edge a content is posted to. */
    public static String graphPath(ShareContent content) {
        if (content instanceof SharePhotoContent) {
            return "/me/photos";
        } else if (content instanceof ShareVideoContent) {
            return "/me/videos";
        } else if (content instanceof ShareOpenGraphContent) {
            return "/me/" + ((ShareOpenGraphContent) content).getAction().getActionType();
        }
        return "/me/feed";
    }

    /** What a content posts: its link and texts, and for a photo its width and height. */
    public static Bundle toParameters(ShareContent content) {
        Bundle params = new Bundle();
        if (content.getContentUrl() != null) {
            params.putString("link", content.getContentUrl().toString());
        }
        if (content.getRef() != null) {
            params.putString("ref", content.getRef());
        }
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            putIfSet(params, "name", link.getContentTitle());
            putIfSet(params, "description", link.getContentDescription());
        } else if (content instanceof SharePhotoContent) {
            int i = 0;
            // Photos are not uploaded as they would be through the SDK: a bitmap posts only its
            // width and height, and an image URL posts only the URL.
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() != null) {
                    params.putString("photo" + i + "_width", String.valueOf(photo.getBitmap().getWidth()));
                    params.putString("photo" + i + "_height", String.valueOf(photo.getBitmap().getHeight()));
                } else if (photo.getImageUrl() != null) {
                    params.putString("photo" + i + "_url", photo.getImageUrl().toString());
                }
                i++;
            }
            params.putString("photos", String.valueOf(i));
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            putIfSet(params, "title", video.getContentTitle());
            putIfSet(params, "description", video.getContentDescription());
            if (video.getVideo() != null && video.getVideo().getLocalUrl() != null) {
                params.putString("source", video.getVideo().getLocalUrl().toString());
            }
        } else if (content instanceof ShareOpenGraphContent) {
            Bundle action = ((ShareOpenGraphContent) content).getAction().getBundle();
            for (String key : action.keySet()) {
                params.putString(key, String.valueOf(action.get(key)));
            }
        }
        return params;
    }

    private static void putIfSet(Bundle params, String key, String value) {
        if (value != null) {
            params.putString(key, value);
        }
    }
}
