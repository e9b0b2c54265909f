/*
 * Drives UnityPlayerActivity under Robolectric and checks two things: the requests that reach the
 * server HostTestCase starts, and the UnitySendMessage lines printed back. One test steps the
 * activity through create, start, resume and pause while faking its foreground state through the
 * ActivityManager shadow, and counts heart beats among /v3.do events. Another fixes StatFs numbers
 * for the data directory. The last replays example/commands.txt through UnityHost.play and looks
 * for the expected messages and requests.
 */
package com.welneza.lancetown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StartTest extends HostTestCase {

    /**
     * Counts only the requests made since this test began, because records skips those before it.
     */
    private long beats() {
        return records("/v3.do").stream().filter(r -> "ghw_heartbeat".equals(r.params.get("event"))).count();
    }

    @Test
    public void startInitialisesSdkAndBillingAndTheHeartBeatRunsUntilPause() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        ActivityManager am = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
        // Lists this package as a foreground process. Emptying the list after pause takes that
        // state away again.
        ActivityManager.RunningAppProcessInfo inFront = new ActivityManager.RunningAppProcessInfo(
                controller.get().getPackageName(), 1, null);
        inFront.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(inFront));
        // Waits for ghw_startup before start, so this event must come from create alone.
        waitFor("start-up events", () -> records("/v3.do").stream().anyMatch(r -> "ghw_startup".equals(r.params.get("event"))));
        controller.start();
        assertEquals("0|", waitForUnity("OnGetProductList"));
        controller.resume();
        waitFor("heart beat", () -> beats() == 1);

        controller.pause();
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        // After pause, 4 simulated seconds should bring exactly one more beat, making 2. The 61
        // seconds that follow, plus the real settle, must add none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("last beat", () -> beats() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle(300);
        assertEquals(2, beats());
    }

    @Test
    public void theAvailableSizeComesFromTheDataDirectory() throws Exception {
        // The arguments are the total, free and available block counts for that path.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 2000000, 2000000);
        startGame().GetDevAvailableSize();
        assertEquals("7999488", unityData("OnDevAvailableSize"));
    }

    @Test
    public void everyPublicMethodAsUnityCallsIt() throws Exception {
        UnityHost.play(new File("example/commands.txt"));
        assertTrue(unityMessages().containsAll(Arrays.asList(
                "OnDevAvailableSize " + unityData("OnDevAvailableSize"),
                "OnBindingSuccess |GOOGLE|ya29.StandInGoogleToken|Binding success",
                "OnQueryBindedAccountSuccess GOOGLE,110000000000000000001|",
                "OnUnbindingSuccess FACEBOOK|Unbinding success",
                "OnPayResult 3", "OnPayResult 2", "OnInviteFriendSuccess 1",
                "OnSendSignInGiftSuccess Gifting request send success!", "OnLoginCancel ")));
        // Exactly one photo request is allowed during the whole replay.
        assertEquals(1, records("/graph/me/photos").size());
        assertTrue(records("/v3.do").stream().anyMatch(r -> "ghw_self_tutorial_done".equals(r.params.get("event"))));
        assertTrue(records("/v3.do").stream().anyMatch(r -> "ghw_re_engage".equals(r.params.get("event"))));
    }
}
