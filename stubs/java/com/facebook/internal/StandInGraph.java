// Part of the stand-in for the Facebook Android SDK 4.x (not served here): the stand-in user of
// stubs/data/facebook.json (folder set by the system property stubs.data), and posts to the stand-in
// graph on the local server for the dialogs and app events, as the SDK's user or else as the user
// of the Facebook app.
package com.facebook.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.StubsData;

public final class StandInGraph {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private StandInGraph() {
    }

    /** The "me" entry of the data file: id, name and token of the stand-in user. */
    public static JSONObject me() {
        try {
            return new JSONObject(StubsData.read("facebook.json")).getJSONObject("me");
        } catch (JSONException e) {
            throw new IllegalStateException("Can't read the stand-in Facebook user: " + e);
        }
    }

    public interface Answer {
        void onResponse(GraphResponse response);
    }

    /** Posts to the stand-in graph off the main thread and answers on the main thread. */
    public static void post(final String path, final Bundle params, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GraphRequest request = new GraphRequest();
                // The dialogs act in the Facebook app, where the stand-in user is logged in.
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    JSONObject me = me();
                    token = new AccessToken(me.optString("token"), me.optString("id"),
                            Collections.<String>emptySet(), new Date());
                }
                request.setAccessToken(token);
                request.setGraphPath(path);
                request.setHttpMethod(HttpMethod.POST);
                request.setParameters(params);
                final GraphResponse response = request.executeAndWait();
                if (answer != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onResponse(response);
                        }
                    });
                }
            }
        });
    }
}
