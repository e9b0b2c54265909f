/*
 * Tests GhwSdkCore's hot-patch updates against the local server: an unsupported device, no newer
 * patch, and two downloads that end refused, one for the signer and one for an MD5 mismatch.
 * Support is forced through a private static flag, and progress is read back from callback
 * records.
 */
package com.nornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornevel.sdk.model.GhwSdkUpdateInfo;
import com.welneza.lancetown.HostTestCase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** In name order: the device is taken as patching from the second test on, and patches stay on the server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PatchTest extends HostTestCase {

    /** The device of the test supports hot patching: its native library is taken as loaded. */
    private void startOnAPatchingDevice() throws Exception {
        // The flag is static, so it is set on null and stays true for the tests that follow.
        Field supported = GhwPatchManager.class.getDeclaredField("mSupported");
        supported.setAccessible(true);
        supported.setBoolean(null, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GhwSdkCore.initialize(activity);
        // Startup counts as done once the config request reaches the server; settle then allows a
        // short further interval.
        waitFor("config", () -> !records("/v1/config/client.do").isEmpty());
        settle(300);
    }

    private static byte[] patchApk() throws Exception {
        // Builds the patch file in memory as a zip with one classes.dex entry.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(apk);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write("dex\n035".getBytes());
        zip.close();
        return apk.toByteArray();
    }

    private List<String> progress() {
        List<String> steps = new ArrayList<String>();
        for (StandInServer.Record record : records("/v1/patch/update/callback.do")) {
            // Each callback becomes "progress/status", so the list reads, for example, ["1/0",
            // "2/1"] in the order recorded.
            steps.add(record.params.get("progress") + "/" + record.params.get("status"));
        }
        return steps;
    }

    @Test
    public void a_withoutTheNativeLibraryTheDeviceIsNotSupported() throws Exception {
        GhwSdkCore.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        Outcome<GhwSdkUpdateInfo> check = new Outcome<GhwSdkUpdateInfo>();
        GhwSdkCore.checkUpdate(check);
        assertEquals("-401 Device not supported", await(check));
    }

    @Test
    public void b_noNewerPatchMeansNoUpdate() throws Exception {
        startOnAPatchingDevice();
        Outcome<GhwSdkUpdateInfo> check = new Outcome<GhwSdkUpdateInfo>();
        GhwSdkCore.checkUpdate(check);
        assertFalse(((GhwSdkUpdateInfo) await(check)).hasUpdate());
        // With nothing on the server there is no update, and the check request sent patchVersion
        // "0".
        assertEquals("0", records("/v1/patch/update/check.do").get(0).params.get("patchVersion"));
    }

    @Test
    public void c_aNewerPatchIsDownloadedVerifiedAndRefusedForItsSigner() throws Exception {
        server.putPatch(5, patchApk());
        startOnAPatchingDevice();
        Outcome<GhwSdkUpdateInfo> check = new Outcome<GhwSdkUpdateInfo>();
        GhwSdkCore.checkUpdate(check);
        GhwSdkUpdateInfo info = (GhwSdkUpdateInfo) await(check);
        assertTrue(info.hasUpdate());
        assertEquals(5, info.getPatchVersion());
        // Version 5, put on the server before startup, is offered with a download URL naming that
        // version.
        assertTrue(info.getDownloadUrl().endsWith("/v1/patch/download.do?version=5"));

        Outcome<String> update = new Outcome<String>();
        GhwSdkCore.startUpdate(info, update);
        assertEquals("400 Patch file download failed", await(update));
        // Reports arrive separately, so the test polls until step 1 with status 0 is followed by
        // step 2 with status 1; only one download request is made.
        waitFor("progress reports", () -> progress().equals(java.util.Arrays.asList("1/0", "2/1")));
        assertEquals(1, records("/v1/patch/download.do").size());
    }

    @Test
    public void d_aFileWhoseMd5DiffersIsRefused() throws Exception {
        // 6 is newer than the 5 left on the server by the previous test, so an update is offered
        // again.
        server.putPatch(6, patchApk());
        startOnAPatchingDevice();
        Outcome<GhwSdkUpdateInfo> check = new Outcome<GhwSdkUpdateInfo>();
        GhwSdkCore.checkUpdate(check);
        GhwSdkUpdateInfo info = (GhwSdkUpdateInfo) await(check);
        // The expected MD5 is overwritten before the download, so the file is checked against a
        // digest other than the server's.
        info.setMd5("00000000000000000000000000000000");
        Outcome<String> update = new Outcome<String>();
        GhwSdkCore.startUpdate(info, update);
        assertEquals("400 Patch file download failed", await(update));
        waitFor("verify report", () -> progress().contains("2/1"));
    }
}
