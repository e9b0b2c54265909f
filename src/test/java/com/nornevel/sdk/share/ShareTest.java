/*
 * Checks Facebook sharing through two routes: ShareFacebook on the game activity with raw image
 * bytes, and GhwSdkShareProxy.share with link or video content. JUnit makes a new instance for
 * each test, so outcomes and callback start fresh every time. The callback turns each result into
 * a string in outcomes. share() starts a game, shares, and waits until the first outcome arrives.
 * Posts are checked through the records for the Graph paths, and an uninitialised Facebook SDK is
 * simulated by clearing its static context.
 */
package com.nornevel.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.facebook.FacebookSdk;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.share.model.GhwFBShareLinkContent;
import com.nornevel.sdk.share.model.GhwFBSharePhoto;
import com.nornevel.sdk.share.model.GhwFBShareVideo;
import com.nornevel.sdk.share.model.GhwFBShareVideoContent;
import com.nornevel.sdk.share.model.GhwShareContent;
import com.welneza.lancetown.HostTestCase;
import com.welneza.lancetown.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareTest extends HostTestCase {

    private final List<String> outcomes = new ArrayList<String>();

    private final GhwCallback<GhwShareResult> callback = new GhwCallback<GhwShareResult>() {
        @Override
        public void onSuccess(int code, String message, GhwShareResult result) {
            // Success is kept as "code extra" and errors as "code message", so asserts compare
            // plain text.
            outcomes.add(code + " " + result.getExtra());
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }

        @Override
        public void onError(int code, String message, GhwShareResult result, Throwable throwable) {
            outcomes.add(code + " " + message);
        }
    };

    @Test
    public void aScreenshotIsHalvedPostedAndTracked() throws Exception {
        UnityPlayerActivity game = startGame();
        // A 640 by 360 image, which the post must report as 320 by 180, each side halved.
        Bitmap shot = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // Filled with one opaque colour so the PNG decodes to a real image.
        shot.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The byte count is passed with the array.
        game.ShareFacebook(png.toByteArray(), png.size());
        waitFor("photo post", () -> !records("/graph/me/photos").isEmpty());
        assertEquals("320", records("/graph/me/photos").get(0).params.get("photo0_width"));
        assertEquals("180", records("/graph/me/photos").get(0).params.get("photo0_height"));
        // A share also sends a ghw_share event to the tracking endpoint.
        waitFor("ghw_share", () -> records("/v3.do").stream().anyMatch(r -> "ghw_share".equals(r.params.get("event"))));

        // With external storage unmounted, the second share must still post.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        game.ShareFacebook(png.toByteArray(), png.size());
        waitFor("photo post without external storage", () -> records("/graph/me/photos").size() == 2);
    }

    private void share(GhwShareContent content) throws Exception {
        GhwSdkShareProxy.share(startGame(), content, callback);
        waitFor("share outcome", () -> !outcomes.isEmpty());
    }

    @Test
    public void aLinkReachesTheGraphAndTheCallbackGetsItsPostId() throws Exception {
        share(new GhwFBShareLinkContent.Builder().setContentUri(Uri.parse("https://lancetown.example/event"))
                .setContentTitle("Winter festival").build());
        // The link title arrives at the feed as the name parameter.
        assertEquals("Winter festival", records("/graph/me/feed").get(0).params.get("name"));
        // outcomes is used as the failure message so a wrong outcome shows up in the report.
        assertTrue(outcomes.toString(), outcomes.get(0).matches("200 Post id: 90001_\\d+"));
    }

    @Test
    public void aVideoReachesTheGraph() throws Exception {
        // A small temp file of 2048 zero bytes is enough for a local video uri.
        File clip = File.createTempFile("clip", ".mp4");
        new FileOutputStream(clip).write(new byte[2048]);
        share(new GhwFBShareVideoContent.Builder().setContentTitle("Boss fight")
                .setVideo(new GhwFBShareVideo.Builder().setLocalUri(Uri.fromFile(clip)).build())
                .setPreviewPhoto(new GhwFBSharePhoto.Builder().setImageUri(Uri.parse("https://lancetown.example/p.png")).build())
                .build());
        // The video is posted with its local file uri as source.
        assertEquals(Uri.fromFile(clip).toString(), records("/graph/me/videos").get(0).params.get("source"));
        assertTrue(outcomes.toString(), outcomes.get(0).startsWith("200 Post id: "));

        // Clearing lets share() wait for this second share's own outcome.
        outcomes.clear();
        share(new GhwFBShareVideoContent.Builder().setContentTitle("No preview")
                .setVideo(new GhwFBShareVideo.Builder().setLocalUri(Uri.fromFile(clip)).build()).build());
        // A video without a preview photo still posts, with its title kept.
        assertEquals("No preview", records("/graph/me/videos").get(1).params.get("title"));
    }

    @Test
    public void anUninitialisedFacebookSdkReportsOnceAndSharesNothing() throws Exception {
        UnityPlayerActivity game = startGame();
        // FacebookSdk keeps its context in a static field, and setting it to null makes the SDK
        // look uninitialised.
        Field context = FacebookSdk.class.getDeclaredField("sContext");
        context.setAccessible(true);
        Object started = context.get(null);
        context.set(null, null);
        try {
            GhwSdkShareProxy.share(game, new GhwFBShareLinkContent.Builder()
                    .setContentUri(Uri.parse("https://lancetown.example/event")).build(), callback);
        } finally {
            // It is restored right after the call so nothing else runs against the cleared
            // context.
            context.set(null, started);
        }
        settle(500);
        // Exactly one outcome, the -200 error, and no feed post.
        assertEquals(Collections.singletonList("-200 Facebook sdk uninitialized"), outcomes);
        assertTrue(records("/graph/me/feed").isEmpty());
    }

    @Test
    public void emptyOrUndecodableBytesShareNothing() throws Exception {
        UnityPlayerActivity game = startGame();
        // Empty bytes and bytes that do not decode as an image both post nothing.
        game.ShareFacebook(new byte[0], 0);
        game.ShareFacebook("not an image".getBytes(), 12);
        settle(500);
        assertTrue(records("/graph/me/photos").isEmpty());
    }
}
