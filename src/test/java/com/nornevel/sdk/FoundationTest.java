/*
 * Robolectric tests of the SDK's groundwork: properties read from manifest meta-data, device and
 * client IDs, the string cache, form posts to the local server, and reflective field copying.
 * Server-side checks go through records, which lists the requests received on a path.
 */
package com.nornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.util.BeanRefUtils;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.welneza.lancetown.HostTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FoundationTest extends HostTestCase {

    @Test
    public void propertiesComeFromTheManifestAndAMissingOneStopsTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The live meta-data Bundle of the installed package, so removing a key here is what the
        // next initialize reads.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        Object appKey = metaData.get("com.nornevel.sdk.APP_KEY");
        metaData.remove("com.nornevel.sdk.APP_KEY");
        // Without the app key, initialize must throw IllegalStateException; the key is restored
        // before the second call, which succeeds.
        assertThrows(IllegalStateException.class, () -> GhwSdkProperties.getInstance().initialize(app));

        metaData.putString("com.nornevel.sdk.APP_KEY", (String) appKey);
        GhwSdkProperties.getInstance().initialize(app);
        assertEquals("10001", GhwSdkProperties.getInstance().getSdkAppId());
        assertEquals("lancetown-app-key", GhwSdkProperties.getInstance().getSdkAppKey());
        assertEquals("http://localhost:18080", GhwSdkProperties.getInstance().getSdkRequestBaseUrl());

        assertEquals(200, GhwSdkProperties.getInstance().loadParameterAndWait().getCode());
        // Besides code 200, nothing may have been logged under the GhwSdkParameters tag.
        assertTrue(ShadowLog.getLogsForTag("GhwSdkParameters").isEmpty());
    }

    @Test
    public void theDeviceIdIsTheFirstSimsAndTheClientIdDoesWithoutIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setDeviceId(0, "356938035643809");
        assertEquals("356938035643809", GhwUtil.getImei(app));

        // With the phone-state permission withdrawn, the client ID must still be produced, as the
        // MD5 hex of ANDROID_ID.
        phone.setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b7d2468");
        assertEquals(GhwUtil.getMD5Hex("5a1f0c3e9b7d2468"), GhwUtil.getClientId(app));

        GhwUtil.writeString2Cache(app, "last_server", "s1");
        assertEquals("s1", GhwUtil.getStringFromCache(app, "last_server"));
    }

    @Test
    public void aFormIsPostedAndANon200BodyHandedBack() throws Exception {
        Map<String, Object> form = new TreeMap<String, Object>();
        form.put("appId", "10001");
        // A space and an ampersand in the value must reach the server intact, which shows the form
        // is encoded; the TreeMap fixes the field order.
        form.put("note", "a b&c");
        HttpResult<String> ok = HttpRequest.httpPostRequest("http://localhost:18080/v1/config/client.do", form);
        assertEquals(200, ok.getResponseCode());
        assertTrue(records("/v1/config/client.do").stream().anyMatch(r -> "a b&c".equals(r.params.get("note"))));

        // A null form is accepted, and a 404 still yields an HttpResult holding the error body
        // instead of an exception.
        HttpResult<String> missing = HttpRequest.httpPostRequest("http://localhost:18080/v1/nothing.do", null);
        assertEquals(404, missing.getResponseCode());
        assertTrue(missing.getResponseData().contains("No such endpoint"));
    }

    static class Bean {
        private long amount;
        private int status;
        private String name;
    }

    @Test
    public void fieldValuesReadBackFromJsonNumbersKeepTheirTypes() {
        Map<String, Object> values = new HashMap<String, Object>();
        // An Integer goes into a long field and a Long into an int field, since JSON numbers can
        // come in either width: 990000 must read back as 990000L and 3L as 3.
        values.put("amount", 990000);
        values.put("status", 3L);
        values.put("name", "gems");
        Bean bean = new Bean();
        BeanRefUtils.setFieldValues(bean, values);
        assertEquals(990000L, bean.amount);
        assertEquals(3, bean.status);
        // Reading the fields back gives exactly the three names that were set.
        assertEquals(values.keySet(), BeanRefUtils.getFieldValueMap(bean).keySet());
    }
}
