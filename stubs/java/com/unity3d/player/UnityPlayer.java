// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not here): a plain View that
// stands where the game renders. UnitySendMessage prints each message as one line:
// "UnitySendMessage <object> <method> <data>".
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View {

    public static Activity currentActivity;

    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String data) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + data);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
