/*
 * Checks the Facebook request features: invites, gifts, ask-for-gift requests, app-request queries
 * and invite rewards. They are reached through the game activity's Unity methods and directly
 * through GhwSdkRequestProxy. Direct calls take an Outcome and await it. As the asserts show,
 * await yields the result object on success, a "code message" string on error and "cancel" on a
 * cancel. Outgoing Graph traffic and the SDK's own reward requests are checked through records for
 * their paths.
 */
package com.nornevel.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.request.model.GhwAppRequestData;
import com.nornevel.sdk.request.model.GhwAppRequestResult;
import com.nornevel.sdk.request.model.GhwFBUser;
import com.nornevel.sdk.request.model.GhwFriendsResult;
import com.nornevel.sdk.request.model.GhwRequestResult;
import com.welneza.lancetown.HostTestCase;
import com.welneza.lancetown.UnityPlayerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RequestTest extends HostTestCase {

    /**
     * Keeps the request ids in the order the result lists them.
     */
    private static List<String> ids(List<GhwAppRequestData> requests) {
        List<String> ids = new ArrayList<String>();
        for (GhwAppRequestData request : requests) {
            ids.add(request.getId());
        }
        return ids;
    }

    @Test
    public void inviteFacebookFriends() throws Exception {
        UnityPlayerActivity game = startGame();
        game.InviteFacebookFriends();
        assertEquals("1", waitForUnity("OnInviteFriendSuccess"));
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", records("/graph/me/appinvites").get(0).params.get("applink_url"));
    }

    @Test
    public void receivedGiftsAreListedAndDeletedOnes() throws Exception {
        UnityPlayerActivity game = startGame();
        // The answer has one pipe-terminated entry per received gift, with fields separated by
        // semicolons and the request id first.
        game.GetFriendsGifts("");
        assertEquals("50001_90001;Ada Friend;2026-12-15T08:00:00+0000;1001,5|"
                + "50002_90001;Ben Friend;2026-12-16T08:00:00+0000;1002,100|", waitForUnity("OnGetFriendsGifts"));

        // Each id is deleted at /graph/<id>; the two calls may finish in either order, so the wait
        // sums both paths.
        game.DelectGiftRecord(new String[]{"50001_90001", "50002_90001"});
        waitFor("deletes", () -> records("/graph/50002_90001").size() + records("/graph/50001_90001").size() == 2);
        Outcome<GhwAppRequestResult> gifts = new Outcome<GhwAppRequestResult>();
        // Gives the deletes time to settle before the query, which must then list only the one
        // request left.
        settle(300);
        GhwSdkRequestProxy.queryReceivedGifts(game, gifts);
        assertEquals(Collections.singletonList("50005_90001"), ids(((GhwAppRequestResult) await(gifts)).getRequests()));
    }

    @Test
    public void aSignInGiftGoesToEveryFriend() throws Exception {
        UnityPlayerActivity game = startGame();
        game.SendSignInGift("gift", "invite-1", "extra");
        assertEquals("Gifting request send success!", waitForUnity("OnSendSignInGiftSuccess"));
        assertEquals("70001", records("/graph/me/apprequests").get(0).params.get("object_id"));
        // A sign-in gift goes to every friend, three here, sent as one JSON array of ids.
        assertEquals("[\"90002\",\"90003\",\"90004\"]", records("/graph/me/apprequests").get(0).params.get("to"));
        // The app access token is fetched with the client secret in the form body.
        assertTrue(records("/graph/v2.3/oauth/access_token").get(0).body.contains("client_secret="));
    }

    @Test
    public void aCancelledLoginEndsTheInvitableFriendsQuery() throws Exception {
        UnityPlayerActivity game = startGame();
        // Logging out forces the query to start a Facebook login first.
        LoginManager.getInstance().logOut();
        Outcome<GhwFriendsResult> invitable = new Outcome<GhwFriendsResult>();
        GhwSdkRequestProxy.queryInvitableFriends(game, 3600000L, invitable);
        // Feeding a cancelled result with the login request code ends that login, and the pending
        // query finishes with "cancel".
        GhwSdkRequestProxy.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null);
        assertEquals("cancel", await(invitable));
    }

    @Test
    public void theProxyCallsReachTheirCallbacks() throws Exception {
        UnityPlayerActivity game = startGame();
        Outcome<GhwRequestResult> invite = new Outcome<GhwRequestResult>();
        GhwSdkRequestProxy.invite(game, "Join", "Come play", Collections.singletonList("90005"), invite);
        // The invite result lists the recipients that were asked for.
        assertEquals(Collections.singletonList("90005"), ((GhwRequestResult) await(invite)).getRecipients());

        Outcome<GhwFriendsResult> invitable = new Outcome<GhwFriendsResult>();
        settle(300);
        GhwSdkRequestProxy.queryInvitableFriends(game, 3600000L, invitable);
        List<String> friends = new ArrayList<String>();
        for (GhwFBUser user : ((GhwFriendsResult) await(invitable)).getFriends()) {
            friends.add(user.getId());
        }
        assertEquals(Arrays.asList("90006", "90007"), friends);

        Outcome<GhwRequestResult> ask = new Outcome<GhwRequestResult>();
        GhwSdkRequestProxy.askForGift(game, "Help", "Send gold", "70002", Collections.singletonList("90003"), ask);
        await(ask);
        // The ask-for-gift post is the second apprequests call in this test and is marked with
        // action_type askfor.
        assertEquals("askfor", records("/graph/me/apprequests").get(1).params.get("action_type"));

        Outcome<GhwAppRequestResult> askRequests = new Outcome<GhwAppRequestResult>();
        GhwSdkRequestProxy.queryAskForGiftRequests(game, askRequests);
        // Ask-for-gift requests and app invites are queried separately and return different ids.
        assertEquals(Collections.singletonList("50003_90001"), ids(((GhwAppRequestResult) await(askRequests)).getRequests()));
        Outcome<GhwAppRequestResult> invites = new Outcome<GhwAppRequestResult>();
        GhwSdkRequestProxy.queryAppInviteRequets(game, invites);
        assertEquals(Collections.singletonList("50004_90001"), ids(((GhwAppRequestResult) await(invites)).getRequests()));

        Outcome<GhwResult> install = new Outcome<GhwResult>();
        GhwSdkRequestProxy.fbInviteInstallReward(game, install);
        // No invite exists yet, so the install reward fails with a 404-style string.
        assertTrue(String.valueOf(await(install)).startsWith("404 No invite found"));
        Outcome<GhwResult> created = new Outcome<GhwResult>();
        // Records an invite from user 90001, which the event reward below then pays to.
        GhwSdkRequestProxy.fbCreateInviteInfo(game, "r1", Collections.singletonList("90001"), created);
        await(created);
        Outcome<GhwResult> reward = new Outcome<GhwResult>();
        GhwSdkRequestProxy.fbInviteEventReward(game, "level_10", reward);
        assertEquals("Reward for the event level_10 goes to inviter 90001", ((GhwResult) await(reward)).getMessage());
        // The reward request carries a non-empty osign parameter.
        assertFalse(records("/v1/fb_invite_reward.do").get(0).params.get("osign").isEmpty());
    }

    @Test
    public void aGiftToNoFriendsIsRefused() throws Exception {
        Outcome<GhwRequestResult> gift = new Outcome<GhwRequestResult>();
        GhwSdkRequestProxy.sendGift(startGame(), "Gift", "For you", "70001", new ArrayList<String>(), gift);
        // An empty recipient list ends in an error string with code 400, not a request result.
        assertEquals("400 The friends list is null!", await(gift));
    }
}
