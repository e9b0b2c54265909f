/*
 * Drives the game activity's entry-flow icon through Robolectric and checks three behaviours. A
 * guard dialog appears only the first time the icon is shown. The icon opens an app-wall dialog
 * whose install button starts a store intent and sends a tracking request. The icon hides while
 * the Logcat screen is in front. Views are found by walking the window or by looking up ids by
 * name at run time, and ShadowDialog.getLatestDialog carries the dialog state from one step to the
 * next.
 */
package com.nornevel.sdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevel.sdk.extend.widget.GuardDialog;
import com.nornevel.sdk.logcat.ui.activity.LogcatActivity;
import com.welneza.lancetown.HostTestCase;
import com.welneza.lancetown.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ExtendTest extends HostTestCase {

    /** The entry icon on the game's screen, or null. */
    private ImageView icon(UnityPlayerActivity game) {
        // The icon is taken to be the last child added to the content frame, and any other view
        // there gives null, so a removed icon reads as null.
        ViewGroup content = game.findViewById(android.R.id.content);
        // On an empty frame the index is -1, which getChildAt answers with null, so that case also
        // ends in null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ImageView ? (ImageView) last : null;
    }

    /**
     * Depth-first, pre-order search that counts the root itself and returns the first view of the
     * given type, or null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private TextView child(View row, String id) {
        // Resolves the id by resource name in the row's own package; the TextView type also covers
        // the Button rows, since Button extends TextView.
        return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
    }

    @Test
    public void theIconShowsAndTheGuardTheFirstTimeOnly() throws Exception {
        UnityPlayerActivity game = startGame();
        game.ShowEntryFlowIcon(true);
        assertEquals(View.VISIBLE, icon(game).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuardDialog);
        // Dismissing and then resetting the shadow leaves getLatestDialog null, so the later
        // assertNull only sees dialogs opened after this point.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        // Hiding and showing again is what must not bring the guard back a second time.
        game.ShowEntryFlowIcon(false);
        game.ShowEntryFlowIcon(true);
        assertEquals(View.VISIBLE, icon(game).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAppWallListsAppsAndInstallOpensTheLinkAndIsTracked() throws Exception {
        UnityPlayerActivity game = startGame();
        game.ShowEntryFlowIcon(true);
        ShadowDialog.getLatestDialog().dismiss();
        icon(game).performClick();
        // The app wall opens asynchronously after the click, so this waits until the latest dialog
        // is no longer the guard.
        waitFor("app wall", () -> !(ShadowDialog.getLatestDialog() instanceof GuardDialog));
        Dialog wall = ShadowDialog.getLatestDialog();
        ListView list = find(wall.getWindow().getDecorView(), ListView.class);
        // Two rows: this game first and one other app.
        assertEquals(2, list.getAdapter().getCount());

        // A null convertView makes the adapter inflate a fresh row, so its texts come straight
        // from the bound item.
        View installed = list.getAdapter().getView(0, null, list);
        assertEquals("Lance Town", child(installed, "tv_ghw_sdk_apps_item_title").getText().toString());
        assertEquals("You are playing it", child(installed, "tv_ghw_sdk_apps_item_memo").getText().toString());
        assertEquals("Play", child(installed, "btn_ghw_sdk_apps_item_opt").getText().toString());
        View other = list.getAdapter().getView(1, null, list);
        Button install = (Button) child(other, "btn_ghw_sdk_apps_item_opt");
        assertEquals("Install", install.getText().toString());

        install.performClick();
        // Robolectric does not launch the activity; it records the intent, and this pops it.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.welneza.harbortales", opened.getDataString());
        // The tracking request is sent in the background after the intent, hence the wait.
        waitFor("app wall tracking", () -> !records("/v1/event/install/app_wall_tracking.do").isEmpty());
        assertEquals("com.welneza.harbortales",
                records("/v1/event/install/app_wall_tracking.do").get(0).params.get("installAppId"));
    }

    @Test
    public void hidingRemovesTheIconAndLogcatHidesItWhileInFront() throws Exception {
        UnityPlayerActivity game = startGame();
        game.ShowEntryFlowIcon(true);
        ImageView shown = icon(game);
        // setup() runs create, start and resume, so Logcat is in front and the icon must already
        // be GONE.
        ActivityController<LogcatActivity> logcat = Robolectric.buildActivity(LogcatActivity.class).setup();
        assertEquals(View.GONE, shown.getVisibility());
        // Pausing Logcat is what brings the icon back.
        logcat.pause();
        assertEquals(View.VISIBLE, shown.getVisibility());

        game.ShowEntryFlowIcon(false);
        assertNull(icon(game));
        // A later resume and pause of Logcat must not re-attach the icon that hiding removed.
        logcat.resume().pause();
        assertNull(shown.getParent());
    }
}
