// Stand-in for the Facebook Android SDK 4.x (not served here): login.LoginManager. A login grants
// the permissions asked for to the stand-in user of stubs/data/facebook.json and answers, on the
// main thread, through the CallbackManager registered for it under the Login request code.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.StandInGraph;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;
    private static LoginManager sInstance;

    private CallbackManager mCallbackManager;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                        } else {
                            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Collection<String> permissions) {
        JSONObject me = StandInGraph.me();
        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<String>(permissions);
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        AccessToken.setCurrentAccessToken(new AccessToken(me.optString("token"), me.optString("id"), granted,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)));
        Profile.setCurrentProfile(new Profile(me.optString("id"), me.optString("name")));
        final CallbackManager callbackManager = mCallbackManager;
        // The callback manager is called from here, not through the app's onActivityResult, and
        // always with RESULT_OK, so a login never ends in cancel or error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                            Activity.RESULT_OK, new Intent());
                }
            }
        });
    }
}
