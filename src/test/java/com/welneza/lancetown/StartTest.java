package com.welneza.lancetown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends HostTestCase {

    @Test
    public void startInitialisesSdkAndBillingAndHeartBeat() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        String list = waitForUnity("OnGetProductList");
        assertEquals("0|", list);
        waitFor("start-up events", () -> records("/v3.do").stream().anyMatch(r -> "ghw_startup".equals(r.params.get("event"))));
        assertTrue(records("/v1/config/client.do").size() > 0);
        controller.pause().stop().destroy();
    }
}
