/*
 * Tests login paths that depend on server state. They cover the first login as a guest after the
 * agreement, refusal before init and during maintenance, a token the server no longer accepts, and
 * a guest whose account was bound. Each test opens its own GameHost against the shared server and
 * changes the server's accounts or config. It then checks the Unity message, the notice screens
 * and the requests the server recorded.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithGameServer {

    @Test
    public void firstLoginIsAGuestLoginAfterTheAgreement() throws Exception {
        GameHost host = GameHost.open();
        // Opening alone asks the router once and sets the base URL to the local server.
        assertEquals("http://127.0.0.1:18080/v2", com.sylavik.games.sdk.api.ApiUrls.getBaseUrl());
        assertEquals(1, server.requests("/v1/router").size());

        host.activity.DoLogin();
        // No agreement is stored, so DoLogin shows the agreement screen first.
        host.waitFor(() -> host.find(R.id.ujoy_agreen_all) != null);
        // The privacy link opens the protocol activity with the page's URL, on the same server,
        // under webUrl.
        host.click(R.id.ujoy_agreen_privacy_policy);
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(UjoyProtocalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/page/privacy", page.getStringExtra("webUrl"));
        host.click(R.id.ujoy_agreen_all);
        // Agreeing to all goes on to the guest login without another call.
        host.waitFor(() -> !UnityPlayer.sentMessages.isEmpty());

        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("AndroidSDKListener", message[0]);
        assertEquals("LoginCallback", message[1]);
        JSONObject json = new JSONObject(message[2]);
        GameServer.Account account = server.accounts.get(json.getString("uid"));
        assertNotNull(account);
        // The signature covers only openId and time, signed with the shared secret; recomputing it
        // here checks that the game side could verify it.
        java.util.Map<String, String> signed = new java.util.HashMap<>();
        signed.put("openId", account.openId);
        signed.put("time", json.getString("time"));
        assertEquals(com.sylavik.games.sdk.util.SignUtils.sign(signed, GameHost.SECRET), json.getString("signature"));
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(account.token, LoginManager.getInstance().getLoginResult().getToken());
        assertEquals(com.sylavik.games.sdk.core.SdkHolder.getAppKey(),
                server.requests("/v2/login/guest").get(0).params.get("af_id"));
    }

    @Test
    public void loginIsRefusedBeforeInitAndDuringMaintenance() throws Exception {
        server.config.put("MAINTENANCE_STATUS", 1).put("MAINTENANCE_NOTICE", "back at noon");
        GameServer down = server;
        down.stop();
        GameHost host = GameHost.open();
        // Forces the not-started state, since open always waits until sdkStarted is true.
        com.sylavik.games.sdk.core.LoginHelper.sdkStarted = false;
        host.activity.DoLogin();
        host.waitFor(() -> GameHost.logged("Ujoy_android", "The SDK is not initialized"));
        assertEquals("The SDK is not initialized", ShadowToast.getTextOfLatestToast());

        // A new server on the same port with maintenance on; the next open reads this config, so
        // the login stops at the notice and never sends the guest request.
        server = new GameServer(GameHost.PORT, GameHost.SECRET);
        server.config.put("MAINTENANCE_STATUS", 1).put("MAINTENANCE_NOTICE", "back at noon");
        host = GameHost.open();
        host.activity.DoLogin();
        host.waitFor(() -> GameHost.logged("Ujoy_android", "back at noon"));
        assertEquals("back at noon", ((android.widget.TextView) host.find(R.id.ujoy_notice_content)).getText().toString());
        assertTrue(server.requests("/v2/login/guest").isEmpty());
    }

    @Test
    public void anInvalidTokenOffersANewGame() throws Exception {
        GameHost host = GameHost.open();
        host.agreed();
        host.activity.DoLogout();
        host.waitFor(() -> host.find(R.id.ujoy_login_ujoy) != null);
        host.click(R.id.ujoy_login_ujoy);
        // register an email account through the screens, then log in with it
        host.click(R.id.ujoy_goto_register);
        host.type(R.id.ujoy_input_email, "player@example.org");
        host.type(R.id.ujoy_input_pwd, "secret12");
        host.type(R.id.ujoy_input_pwd_again, "secret12");
        host.click(R.id.ujoy_regiter);
        // Registering logs the new account in, which sends a Unity message.
        host.waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        String openId = LoginManager.getInstance().getLoginResult().getOpenId();
        assertEquals("player@example.org", server.accounts.get(openId).email);
        assertNull(host.find(R.id.ujoy_fragment_login));

        // With the server's token replaced, the cached token no longer matches the account.
        server.accounts.get(openId).token = "replaced";
        LoginManager.getInstance().getLoginResult().setMode(4);
        host.activity.DoLogin();
        host.waitFor(() -> host.find(R.id.ujoy_btn_left) != null);
        assertEquals("Your login is no longer valid. Restore your data or start a new game.",
                ((android.widget.TextView) host.find(R.id.ujoy_notice_content)).getText().toString());
        // the token check stops it before the auto login
        assertTrue(server.requests("/v2/login/auto").isEmpty());
        // The stored uid before starting over; the left button must replace both it and the
        // logged-in account.
        String oldKey = host.activity.getSharedPreferences("ujoy.game.cache-v1.0", 0).getString("key_uid", null);
        // Cleared so that the wait below sees only the new game's login message.
        UnityPlayer.sentMessages.clear();
        host.click(R.id.ujoy_btn_left);
        host.waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        assertNotEquals(oldKey, host.activity.getSharedPreferences("ujoy.game.cache-v1.0", 0).getString("key_uid", null));
        assertNotEquals(openId, LoginManager.getInstance().getLoginResult().getOpenId());
    }

    @Test
    public void aBoundGuestIsToldToUseTheBoundAccount() throws Exception {
        GameHost host = GameHost.open().agreed();
        host.login();
        // Giving the guest an email on the server makes it a bound account.
        server.accounts.get(LoginManager.getInstance().getLoginResult().getOpenId()).email = "bound@example.org";
        // the game installed anew on the same device
        host.activity.getSharedPreferences("ujoy.game.cache-v1.0", 0).edit().remove("account_user").commit();
        // A fresh host, as after a new install; the bound guest's DoLogin now shows a notice whose
        // right button opens the login choice.
        host = GameHost.open();
        // The lambdas below need an effectively final variable, and host was reassigned above.
        GameHost again = host;
        again.activity.DoLogin();
        again.waitFor(() -> again.find(R.id.ujoy_btn_right) != null);
        assertEquals("Log in first", ((android.widget.TextView) again.find(R.id.ujoy_notice_content)).getText().toString());
        again.click(R.id.ujoy_btn_right);
        assertNotNull(again.find(R.id.ujoy_login_ujoy));
    }
}
