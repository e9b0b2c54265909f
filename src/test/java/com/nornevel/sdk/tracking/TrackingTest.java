/*
 * Checks the tracking layer. GhwSdkCore.initialize must send start-up events, fetch config and
 * channel, and report the install once. GhwTracker calls must become named events on /v3.do and
 * also reach AppsFlyer and Facebook app events. HttpSender must tell a 404, a bad address and a
 * timeout apart. The heart beat must follow the foreground state on the Robolectric main-looper
 * clock. events() and event() read the /v3.do records in arrival order, and startSdk waits for
 * ghw_startup so each test starts after start-up is done.
 */
package com.nornevel.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.nornevel.sdk.GhwSdkCore;
import com.nornevel.sdk.tracking.pclapi.HttpSender;
import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Event;
import com.welneza.lancetown.GhwTracker;
import com.welneza.lancetown.HostTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class TrackingTest extends HostTestCase {

    /**
     * Keeps duplicates and order, so Collections.frequency can count repeated events.
     */
    private List<String> events() {
        List<String> names = new ArrayList<String>();
        for (StandInServer.Record record : records("/v3.do")) {
            names.add(record.params.get("event"));
        }
        return names;
    }

    /**
     * Returns the params of the first event with that name, or null when none was sent.
     */
    private Map<String, String> event(String name) {
        for (StandInServer.Record record : records("/v3.do")) {
            if (name.equals(record.params.get("event"))) {
                return record.params;
            }
        }
        return null;
    }

    private Activity startSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GhwSdkCore.initialize(activity);
        waitFor("ghw_startup", () -> events().contains("ghw_startup"));
        return activity;
    }

    @Test
    public void startUpFetchesConfigAndChannelAndReportsTheInstallOnce() throws Exception {
        Activity activity = startSdk();
        // The install is reported exactly once on a first start.
        waitFor("install report", () -> records("/v1/event/install/first_launch.do").size() == 1);
        assertTrue(events().contains("ghw_launch"));
        assertFalse(records("/v1/config/client.do").isEmpty());
        waitFor("channel", () -> "google_play".equals(com.nornevel.sdk.GhwSdkProperties.getInstance().getChannelId()));
        // The reported flag in shared preferences is what keeps a second initialize from reporting
        // again.
        waitFor("install reported", () -> com.nornevel.sdk.GhwSharedPrefHelper.newInstance(activity,
                com.nornevel.sdk.GhwConfig.SHARE_PRE_CONFIG).getBoolean(com.nornevel.sdk.GhwConfig.SP_KEY_CAMPAIGN_REPORTED, false));

        // Initialises again; after a fixed wait the install count must still be 1.
        GhwSdkCore.initialize(activity);
        settle(500);
        assertEquals(1, records("/v1/event/install/first_launch.do").size());
    }

    @Test
    public void everyTrackerEventReachesTheTrackingServerAndTheOtherTrackers() throws Exception {
        Activity activity = startSdk();
        GhwTracker tracker = new GhwTracker();
        tracker.Init(activity);
        tracker.TrackLogin(7);
        // Types 0 to 4 make five calls; the wait below expects four ghw_user_info_update events
        // from them.
        for (int type = 0; type <= 4; type++) {
            // Type 1 gets a name and every other type gets "2".
            tracker.TrackUserInfoUpdate(type, type == 1 ? "Lance" : "2");
        }
        tracker.TrackStartPayment();
        tracker.TrackFinishedPayment("gems", 3, 0.99f, 7);
        tracker.TrackReconnect();
        tracker.TrackUserImport();
        tracker.TrackCreateUser("Lance", 1765900000L, 50, 1);
        tracker.TrackDiamondUpdate("shop", "gem", 10, 60);
        tracker.TrackTaskUpdate("t1", "First task", "daily", 2);
        tracker.TrackFirstClearLevel(3, 900, 1200);
        tracker.TrackTutorialCompleted("tutorial_done");
        tracker.TrackRegistration("GUEST", 1, 20, true);
        // Sent straight through GhwTrackingSDK with the level as the string "7.5".
        GhwTrackingSDK.trackingEvent(activity, GhwEventType.LEVEL_ACHIEVED, 0,
                Collections.<String, Object>singletonMap(GhwParameterName.LEVEL, "7.5"));
        final List<String> expected = java.util.Arrays.asList("ghw_login", "ghw_initiated_purchase", "ghw_purchase",
                "ghw_re_engage", "ghw_user_import", "ghw_user_create", "ghw_gold_update", "ghw_task_update",
                "ghw_level_achieved", "ghw_self_tutorial_done", "ghw_complete_registration");
        // containsAll ignores order and extra events, while the frequency check pins the count of
        // info updates.
        waitFor("all events", () -> events().containsAll(expected)
                && Collections.frequency(events(), "ghw_user_info_update") == 4);

        // Event parameters travel as a JSON string in the context field.
        assertTrue(event("ghw_login").get("context").contains("\"level\":7"));
        assertTrue(event("ghw_gold_update").get("context").contains("\"currentAmount\":60"));
        assertTrue(event("ghw_user_create").get("context").contains("\"gold\":50"));
        // AppsFlyer events are listed as the event name followed by its parameter map.
        assertTrue(AppsFlyerLib.getTrackedEvents().stream().anyMatch(e -> e.startsWith("af_login {af_level=7}")));
        assertTrue(AppsFlyerLib.getTrackedEvents().stream().anyMatch(e -> e.startsWith("af_level_achieved ")));
        // Facebook app events arrive as posts to the activities path; fb_level 3 comes from
        // TrackFirstClearLevel(3, ...).
        waitFor("facebook events", () -> records("/graph/100000000000001/activities").stream()
                .anyMatch(r -> "fb_mobile_level_achieved".equals(r.params.get("event"))
                        && "3".equals(r.params.get("fb_level"))));
        // The decimal level is passed on as "7.5", not rounded.
        waitFor("decimal level", () -> records("/graph/100000000000001/activities").stream()
                .anyMatch(r -> "7.5".equals(r.params.get("fb_level"))));
    }

    @Test
    public void theSenderTellsAnErrorAnswerABadAddressAndATimeoutApart() throws Exception {
        startSdk();
        HttpSender sender = new HttpSender(2000);
        // A loopback socket with a backlog of 1 that is never read, so a request to it gets no
        // answer; try-with-resources closes it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            sender.setRequestURL("http://localhost:18080/v3.missing");
            // An error status comes back as the result code instead of an exception.
            assertEquals(404, new Event("10001", sender, "ghw_launch").post().getCode());
            // A string that is not a URL must raise ConnectionException.
            sender.setRequestURL("no address");
            assertThrows(ConnectionException.class, () -> new Event("10001", sender, "ghw_launch").post());
            sender.setRequestURL("http://localhost:" + silent.getLocalPort() + "/v3.do");
            assertThrows(TimeoutException.class, () -> new Event("10001", sender, "ghw_launch").post());
        } finally {
            sender.setRequestURL("http://localhost:18080/v3.do");
        }
    }

    @Test
    public void theHeartBeatRunsWhileInFrontAndStops() throws Exception {
        Activity activity = startSdk();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The heart beat checks the running processes, so this package is listed as foreground.
        ActivityManager.RunningAppProcessInfo inFront = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, null);
        inFront.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(inFront));
        GhwTrackingSDK.startHeartBeat(activity);
        // The first beat is sent as soon as the heart beat starts.
        waitFor("first beat", () -> Collections.frequency(events(), "ghw_heartbeat") == 1);
        // Advancing the main looper clock 31 seconds lets the next scheduled beat run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor("second beat", () -> Collections.frequency(events(), "ghw_heartbeat") == 2);

        // After stopping with no foreground process, 4 more seconds bring exactly one final beat.
        GhwTrackingSDK.stopHeartBeat(activity);
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("final beat", () -> Collections.frequency(events(), "ghw_heartbeat") == 3);
        // A further 61 seconds must add no beat, so the count stays at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle(300);
        assertEquals(3, Collections.frequency(events(), "ghw_heartbeat"));
    }

    @Test
    public void chartboostFollowsWhatStartUpDecides() {
        // Started from the application context rather than an activity; start-up must leave
        // Chartboost off.
        GhwSdkCore.initialize(RuntimeEnvironment.getApplication());
        assertFalse(GhwTrackingSDK.chartboostEnabled());
    }
}
