/*
 * Exercises the game activity's login and account-binding entry points. Answers come back as Unity
 * messages, which are pipe-separated strings read through waitForUnity and unityData. Guest logins
 * are observed as requests to /v2/init.do. The calls in each test run in order: a guest login must
 * finish before binding, and a logout between logins drops the saved user id. One test points the
 * SDK's base URL at a local HttpServer through reflection and restores it in finally.
 */
package com.nornevel.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornevel.sdk.GhwSdkProperties;
import com.sun.net.httpserver.HttpServer;
import com.welneza.lancetown.HostTestCase;
import com.welneza.lancetown.UnityPlayerActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StandInServer;

public class LoginTest extends HostTestCase {

    private List<StandInServer.Record> logins() {
        // Each guest login sends one request here, so the list size counts logins.
        return records("/v2/init.do");
    }

    @Test
    public void guestLoginReusesItsAccountLogsOutAndCancels() throws Exception {
        UnityPlayerActivity game = startGame();
        game.GuestLogin();
        // split takes a regex, so the pipe is escaped; field 0 is the code, field 2 the user id
        // sent back later and field 5 the platform.
        String[] first = waitForUnity("OnLoginSuccess").split("\\|");
        assertEquals("200", first[0]);
        assertEquals("GUEST", first[5]);

        game.GuestLogin();
        waitFor("second login", () -> logins().size() == 2);
        // A second guest login must reuse the account by sending the first answer's user id.
        assertEquals(first[2], logins().get(1).params.get("userId"));
        // Waits for two success messages before reading unityData, so the second answer is the one
        // checked.
        waitFor("second answer", () -> unityMessages().stream().filter(m -> m.startsWith("OnLoginSuccess")).count() == 2);
        assertEquals(first[2], unityData("OnLoginSuccess").split("\\|")[2]);

        game.GuestLogout();
        game.GuestLogin();
        waitFor("login after logout", () -> logins().size() == 3);
        // After GuestLogout the next login carries no userId, so a new account is requested.
        assertFalse(logins().get(2).params.containsKey("userId"));

        game.GuestLogin();
        // Cancelling straight after starting must yield an OnLoginCancel with empty data.
        game.CannelGuestLogin();
        assertEquals("", waitForUnity("OnLoginCancel"));
    }

    @Test
    public void facebookAndGoogleLogin() throws Exception {
        UnityPlayerActivity game = startGame();
        game.FacebookLogin();
        String[] facebook = waitForUnity("OnLoginSuccess").split("\\|");
        // Field 4 is the platform's user id, 5 the platform name and 6 its token.
        assertEquals("90001", facebook[4]);
        assertEquals("FACEBOOK", facebook[5]);
        assertEquals("EAAStandInPlayerToken90001", facebook[6]);

        game.GoogleLogin();
        // The Facebook success message is still present, so this waits for one that names GOOGLE.
        waitFor("google login", () -> unityData("OnLoginSuccess").contains("|GOOGLE|"));
        String[] google = unityData("OnLoginSuccess").split("\\|");
        assertEquals("110000000000000000001", google[4]);
        assertEquals("ya29.StandInGoogleToken", google[6]);
    }

    @Test
    public void bindingListingAndUnbinding() throws Exception {
        UnityPlayerActivity game = startGame();
        game.GuestLogin();
        waitForUnity("OnLoginSuccess");

        // Platform 1 binds Facebook and 3 binds Google, as the waited-for messages show.
        game.BindingAccount(1);
        waitFor("facebook binding", () -> unityMessages().stream().anyMatch(m -> m.startsWith("OnBindingSuccess |FACEBOOK|")));
        game.BindingAccount(3);
        waitFor("google binding", () -> unityMessages().stream().anyMatch(m -> m.startsWith("OnBindingSuccess |GOOGLE|")));

        game.QueryBindingAccount();
        // One "PLATFORM,id|" entry per bound account, each ending in a pipe, including the last.
        assertEquals("FACEBOOK,90001|GOOGLE,110000000000000000001|", waitForUnity("OnQueryBindedAccountSuccess"));

        game.UnBindingAccount(1);
        // The unbinding answer begins with the platform that was removed.
        assertTrue(waitForUnity("OnUnbindingSuccess").startsWith("FACEBOOK|"));
        game.QueryBindingAccount();
        waitFor("list after unbinding", () -> "GOOGLE,110000000000000000001|".equals(unityData("OnQueryBindedAccountSuccess")));
    }

    @Test
    public void aBoundPlatformThatTheSdkDoesNotKnowIsLeftOutOfTheList() throws Exception {
        UnityPlayerActivity game = startGame();
        game.GuestLogin();
        waitForUnity("OnLoginSuccess");
        // Port 0 on loopback lets the system pick a free port.
        HttpServer sdkServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sdkServer.createContext("/v2/bind_list.do", exchange -> {
            byte[] body = ("{\"code\":200,\"data\":[{\"platform\":\"TWITTER\",\"puserId\":\"7\"},"
                    + "{\"platform\":\"GOOGLE\",\"puserId\":\"8\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sdkServer.start();
        // The base URL is a static field, hence the null receiver; its value is saved so it can be
        // put back.
        Field baseUrl = GhwSdkProperties.class.getDeclaredField("mSdkRequestBaseUrl");
        baseUrl.setAccessible(true);
        Object manifestUrl = baseUrl.get(null);
        baseUrl.set(null, "http://localhost:" + sdkServer.getAddress().getPort());
        try {
            game.QueryBindingAccount();
            // TWITTER is dropped from the answer and only the GOOGLE entry is passed on.
            assertEquals("GOOGLE,8|", waitForUnity("OnQueryBindedAccountSuccess"));
        } finally {
            // Restoring in finally keeps later tests off the stopped server even when the
            // assertion fails.
            baseUrl.set(null, manifestUrl);
            sdkServer.stop(0);
        }
    }

    @Test
    public void anUnknownPlatformOrAnUnboundOneSendsNothing() throws Exception {
        UnityPlayerActivity game = startGame();
        game.GuestLogin();
        waitForUnity("OnLoginSuccess");
        // Platform 2 is not one the SDK binds, and Google (3) was never bound in this test.
        game.BindingAccount(2);
        game.UnBindingAccount(3);
        // Nothing is expected to arrive, so a fixed wait stands in for a condition.
        settle(500);
        assertTrue(records("/v1/binding.do").isEmpty());
        assertTrue(records("/v2/disbind.do").isEmpty());
        // A null here means no message of that name ever reached Unity.
        assertNull(unityData("OnBindingFailed"));
        assertNull(unityData("OnUnbindingFailed"));
    }
}
