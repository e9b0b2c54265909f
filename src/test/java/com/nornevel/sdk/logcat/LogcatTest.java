/*
 * Checks the SDK's Logcat screen end to end. GhwSdk.Init runs on a plain activity, and the test
 * catches the intent that ShowLogcat(true) fires. It builds LogcatActivity from that intent and
 * works through the log, event and crash tabs. Crashes go through CrashHandler, and whatever it
 * passes on lands in the static ended list through a default handler installed before each test.
 * Calling CrashHandler.initialize afterwards is expected to send the stored crash to the
 * crash-report endpoint.
 */
package com.nornevel.sdk.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nornevel.sdk.logcat.ui.activity.LogcatActivity;
import com.nornevel.sdk.util.CrashHandler;
import com.welneza.lancetown.GhwSdk;
import com.welneza.lancetown.HostTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LogcatTest extends HostTestCase {

    private GhwSdk sdk;
    private Activity game;
    /** What Android's own handler would have ended the process for. */
    private static final List<Throwable> ended = new ArrayList<Throwable>();

    @Before
    public void androidEndsTheProcessOnACrash() {
        // With this default handler, a crash that CrashHandler passes on is recorded instead of
        // ending the test run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
    }

    /** Opens the Logcat screen as GhwSdk.ShowLogcat(true) asks Android to. */
    private ActivityController<LogcatActivity> showLogcat() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new GhwSdk();
        sdk.Init(game);
        // Waits for the start-up request so Init has finished before the screen opens.
        waitFor("start-up", () -> !records("/v3.do").isEmpty());
        sdk.ShowLogcat(true);
        // Robolectric only records the started intent, so the activity is built by hand from that
        // same intent, extras included.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LogcatActivity> logcat = Robolectric.buildActivity(LogcatActivity.class, started).setup();
        // Lets the lists load before the tests read their adapters.
        settle(200);
        return logcat;
    }

    private <T extends android.view.View> T view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * Tabs are switched by index on the FragmentTabHost: 0 is the log tab, 1 the event tab and 2
     * the crash tab, as the tests use them.
     */
    private void tab(LogcatActivity logcat, int index) throws Exception {
        FragmentTabHost tabs = view(logcat, "ghw_sdk_fth_log_main_tabs");
        tabs.setCurrentTab(index);
        settle(100);
    }

    @Test
    public void logAndEventTabsListWhatTheSdkLoggedAndClear() throws Exception {
        LogcatActivity logcat = showLogcat().get();
        ListView logs = view(logcat, "lv_ghw_sdk_log");
        assertTrue(logs.getAdapter().getCount() > 0);
        ToggleButton auto = view(logcat, "tbtn_ghw_sdk_log_auto_scroll");
        // Clicking the toggle flips the shared Logcat singleton, not just the button.
        auto.performClick();
        assertFalse(Logcat.getInstance().isLogAutoScroll());
        ((TextView) view(logcat, "btn_ghw_sdk_log_clear")).performClick();
        assertEquals(0, logs.getAdapter().getCount());

        tab(logcat, 1);
        // The id is looked up again because the event tab shows its own list under the same id.
        ListView events = view(logcat, "lv_ghw_sdk_log");
        boolean startup = false;
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            // The |= keeps the flag set once any row mentions the start-up event.
            startup |= events.getAdapter().getItem(i).toString().contains("ghw_startup");
        }
        assertTrue(startup);
        tab(logcat, 0);
        // The auto-scroll setting turned off earlier must survive leaving the log tab and coming
        // back.
        assertFalse(((ToggleButton) view(logcat, "tbtn_ghw_sdk_log_auto_scroll")).isChecked());
    }

    @Test
    public void aCrashIsListedShownDeletedAndReported() throws Exception {
        LogcatActivity logcat = showLogcat().get();
        // Calls the handler directly on the test thread, so no thread has to die.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boss not found"));
        assertEquals(1, ended.size());

        tab(logcat, 2);
        ListView crashes = view(logcat, "lv_ghw_sdk_crash");
        assertEquals(1, crashes.getAdapter().getCount());
        // A row click opens the detail dialog, which then becomes the latest shadow dialog.
        shadowOf(crashes).performItemClick(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) view(detail, "tv_ghw_sdk_detail_text")).getText().toString().contains("boss not found"));
        detail.dismiss();
        ((TextView) view(logcat, "btn_ghw_sdk_crash_delete_all")).performClick();
        assertEquals(0, crashes.getAdapter().getCount());

        // Initialising again is the step that sends the stored crash.
        CrashHandler.getInstance().initialize(game);
        waitFor("crash report", () -> !records("/v1/crash_report.do").isEmpty());
        assertTrue(records("/v1/crash_report.do").get(0).params.get("exceptionInfo").contains("boss not found"));
    }

    @Test
    public void showLogcatFalseClosesTheScreen() throws Exception {
        LogcatActivity logcat = showLogcat().get();
        sdk.ShowLogcat(false);
        settle(200);
        // ShowLogcat(false) asks the open screen to finish, and isFinishing reports that request.
        assertTrue(logcat.isFinishing());
    }

    private <T extends android.view.View> T view(Dialog dialog, String id) {
        // Ids are resolved against the dialog's own context and package, not the activity's.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }
}
