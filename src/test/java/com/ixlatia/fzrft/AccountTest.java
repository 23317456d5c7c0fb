/*
 * Robolectric tests of the account screens the game opens through the SDK, run against the local
 * GameServer from WithGameServer. Each test opens a GameHost, logs in where needed, and turns the
 * intent the game started into a real UserManagerActivity through started. It then types, taps
 * rows and buttons, and checks toasts, callback lines in the log, the cached login result and the
 * server's stored accounts. Where a test holds the server's monitor, the reply arrives only after
 * the screen is destroyed, which checks that late answers still reach the game.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithGameServer {
    private GameHost host;
    /**
     * Controller of the latest screen from started, kept so a test can destroy it while a request
     * is pending.
     */
    private ActivityController<UserManagerActivity> screen;

    private void openAndLogin() {
        host = GameHost.open().agreed();
        host.login();
    }

    /**
     * Builds the account activity the game started, as Android would.
     */
    private Activity started(String action) {
        // getNextStartedActivity consumes the intent, so each call sees the next screen the game
        // asked for.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // The action tells which account screen was requested, such as the bind list or the
        // password change.
        assertEquals(action, intent.getAction());
        // setup drives the activity through create, start and resume and makes it visible.
        screen = Robolectric.buildActivity(UserManagerActivity.class, intent).setup();
        // The condition holds at once, so this only gives waitFor its chance to run pending work.
        host.waitFor(() -> true);
        return screen.get();
    }

    private static <T extends View> T find(Activity activity, int id) {
        return GameHost.find(activity, id);
    }

    /**
     * The bind list's rows as "title=status".
     */
    private static String rows(Activity activity) {
        RecyclerView list = find(activity, R.id.ujoy_manager_bind_list);
        // Measured and laid out into 1000 by 1000 pixels so the RecyclerView has child rows to
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.ujoy_bind_item_text)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.ujoy_bind_item_status_text)).getText()).append(' ');
        }
        // For example "Twitter=Bind Account=Bound Bind code=Publish".
        return sb.toString().trim();
    }

    private static void tapRow(GameHost host, Activity activity, int row) {
        RecyclerView list = find(activity, R.id.ujoy_manager_bind_list);
        // Row indexes count the rows shown, so they shift with closed channels: with google closed
        // row 1 is Account, while in bindCodeAndGoogleBind row 1 starts a sign-in for result.
        list.getChildAt(row).findViewById(R.id.ujoy_bind_item_status_text).performClick();
        host.waitFor(() -> true);
    }

    @Test
    public void bindListAndAccountBind() throws Exception {
        // The server lists google as a closed login channel, so the list shows no Google row.
        server.config.put("CLOSE_LOGIN_CHANNEL", new JSONArray().put("google"));
        host = GameHost.open();
        // Custom call type 4 opens the bind list; before login it only toasts.
        host.activity.DoCustom("{\"type\":4}");
        assertEquals("Log in first", ShadowToast.getTextOfLatestToast());
        openAndLogin();

        host.activity.DoCustom("{\"type\":4}");
        Activity manager = started("intent_key_action_bind");
        assertEquals("Twitter=Bind Account=Bind Bind code=Publish", rows(manager));

        // closing the account screen without a bind is a failed bind
        tapRow(host, manager, 1);
        GameHost.click(manager, R.id.ujoy_title_close);
        assertTrue(GameHost.logged("Ujoy_android", "onBindFail:Cancelled"));
        // Opens the Account row again, this time to enter email and password.
        tapRow(host, manager, 1);
        ((EditText) find(manager, R.id.ujoy_input_email)).setText("bound@example.org");
        ((EditText) find(manager, R.id.ujoy_input_pwd)).setText("secret12");
        GameHost.click(manager, R.id.ujoy_login);
        // The screen finishes once the bind has succeeded.
        host.waitFor(manager::isFinishing);
        assertTrue(GameHost.logged("Ujoy_android", "onBindSuccess"));
        String openId = LoginManager.getInstance().getLoginResult().getOpenId();
        // The email is stored on the server account of the logged-in openId.
        assertEquals("bound@example.org", server.accounts.get(openId).email);

        host.activity.DoCustom("{\"type\":4}");
        manager = started("intent_key_action_bind");
        // The Account row now reads Bound, and tapping it only toasts.
        assertEquals("Twitter=Bind Account=Bound Bind code=Publish", rows(manager));
        tapRow(host, manager, 1);
        assertEquals("Bound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindCodeAndGoogleBind() throws Exception {
        openAndLogin();
        String openId = LoginManager.getInstance().getLoginResult().getOpenId();
        // the player leaves before a refused bind returns
        host.activity.DoCustom("{\"type\":4}");
        Activity left = started("intent_key_action_bind");
        // Row 3 opens the bind code form with uid and code fields.
        tapRow(host, left, 3);
        ((EditText) find(left, R.id.ujoy_uid)).setText("nobody");
        ((EditText) find(left, R.id.ujoy_code)).setText("code4711");
        // publish, then the right-hand button, sends the bind code for the unknown uid.
        GameHost.click(left, R.id.ujoy_publish);
        synchronized (server) { // the server answers once the screen is gone
            GameHost.click(left, R.id.ujoy_btn_right);
            // The screen is destroyed inside the block, before the held reply can be sent.
            screen.pause().stop().destroy();
        }
        // The refusal still reaches the game as onBindFail with the server's message.
        host.waitFor(() -> GameHost.logged("Ujoy_android", "onBindFail:User data not found"));

        host.activity.DoCustom("{\"type\":4}");
        Activity manager = started("intent_key_action_bind");
        tapRow(host, manager, 3);
        ((EditText) find(manager, R.id.ujoy_uid)).setText(openId);
        ((EditText) find(manager, R.id.ujoy_code)).setText("ab!");
        GameHost.click(manager, R.id.ujoy_publish);
        assertEquals("The bind code contains illegal characters", ShadowToast.getTextOfLatestToast());
        // back from the bind code screen returns to the list
        manager.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
        host.waitFor(() -> true);
        // The list is back in the same activity after back.
        assertNotNull(find(manager, R.id.ujoy_manager_bind_list));

        tapRow(host, manager, 3);
        ((EditText) find(manager, R.id.ujoy_uid)).setText(openId);
        ((EditText) find(manager, R.id.ujoy_code)).setText("code4711");
        GameHost.click(manager, R.id.ujoy_publish);
        GameHost.click(manager, R.id.ujoy_btn_right);
        final Activity bindCode = manager;
        // A second name for the same activity, because the lambda needs an effectively final
        // variable and manager is reassigned below.
        host.waitFor(bindCode::isFinishing);
        assertEquals("code4711", server.accounts.get(openId).bindCode);
        // The cached login result is updated as well as the server.
        assertEquals("code4711", LoginManager.getInstance().getLoginResult().getBindCode());

        host.activity.DoCustom("{\"type\":4}");
        manager = started("intent_key_action_bind");
        tapRow(host, manager, 1);
        // Waits until either activity has started a sign-in for result.
        host.waitFor(() -> shadowOf(bindCode).peekNextStartedActivityForResult() != null
                || shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        final Activity google = manager;
        // Answers that sign-in with RESULT_OK and id g-7, as the sign-in screen would.
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-7").putExtra("idToken", "t"));
        host.waitFor(google::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The Google id is stored on the same server account.
        assertEquals("g-7", server.accounts.get(openId).googleId);

        // later session calls carry the bound Google id as the openId
        host.activity.DoPay("{\"orderId\":\"G1\",\"productId\":\"gem_60\",\"price\":99,\"extra\":\"e\",\"serverId\":3,\"roleId\":\"r1\"}");
        // The test expects a pay fail line in the log and exactly one order on the server.
        host.waitFor(() -> GameHost.logged("Ujoy_android", "pay fail"));
        assertEquals(1, server.orders.size());
    }

    @Test
    public void changePassword() throws Exception {
        // An account created straight on the server, for an email and password login.
        GameServer.Account account = new GameServer.Account("501");
        account.email = "player@example.org";
        account.password = "secret12";
        server.accounts.put(account.openId, account);
        host = GameHost.open();
        host.agreed();
        host.activity.DoLogout();
        // Waits until after logout the login view with the ujoy_login_ujoy button appears.
        host.waitFor(() -> host.find(R.id.ujoy_login_ujoy) != null);
        host.click(R.id.ujoy_login_ujoy);
        host.type(R.id.ujoy_input_email, "player@example.org");
        host.type(R.id.ujoy_input_pwd, "secret12");
        host.click(R.id.ujoy_login);
        // Login counts as done once the SDK has sent a message to Unity.
        host.waitFor(() -> !UnityPlayer.sentMessages.isEmpty());

        UJoySDK.modifyPwd(host.activity);
        Activity manager = started("intent_key_action_modify_pwd");
        GameHost.click(manager, R.id.ujoy_finish);
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        ((EditText) find(manager, R.id.ujoy_modify_old)).setText("wrong123");
        ((EditText) find(manager, R.id.ujoy_modify_new)).setText("better99");
        ((EditText) find(manager, R.id.ujoy_modify_pwd_again)).setText("better98");
        GameHost.click(manager, R.id.ujoy_finish);
        // A mismatched confirmation is caught locally, before any request.
        assertEquals("The new passwords differ", ShadowToast.getTextOfLatestToast());
        ((EditText) find(manager, R.id.ujoy_modify_pwd_again)).setText("better99");
        GameHost.click(manager, R.id.ujoy_finish);
        // A wrong old password comes back from the server and leaves the screen open.
        host.waitFor(() -> "Wrong account or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(manager.isFinishing());
        ((EditText) find(manager, R.id.ujoy_modify_old)).setText("secret12");
        GameHost.click(manager, R.id.ujoy_finish);
        host.waitFor(manager::isFinishing);
        assertEquals("The password was changed", ShadowToast.getTextOfLatestToast());
        // The server's own account object now holds the new password.
        assertEquals("better99", account.password);

        // the player leaves before a refused change returns
        UJoySDK.modifyPwd(host.activity);
        manager = started("intent_key_action_modify_pwd");
        ((EditText) find(manager, R.id.ujoy_modify_old)).setText("wrong123");
        ((EditText) find(manager, R.id.ujoy_modify_new)).setText("better77");
        ((EditText) find(manager, R.id.ujoy_modify_pwd_again)).setText("better77");
        synchronized (server) { // the server answers once the screen is gone
            GameHost.click(manager, R.id.ujoy_finish);
            // As in the bind test, the screen is gone before the refusal arrives.
            screen.pause().stop().destroy();
        }
        // The refusal still shows its toast after the screen was destroyed.
        host.waitFor(() -> "Wrong account or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // the next start restores the account from the cache
        GameHost.open();
        // The email comes from the cache, with no new login.
        assertEquals("player@example.org", LoginManager.getInstance().getLoginResult().getEmail());
    }

    @Test
    public void webPageStepsBackThroughItsHistory() {
        host = GameHost.open();
        UJoySDK.openWebView(host.activity, "http://127.0.0.1:18080/page/agreement");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        UjoyProtocalActivity page = Robolectric.buildActivity(UjoyProtocalActivity.class, intent).setup().get();
        WebView web = find(page, R.id.ujoy_webview);
        assertEquals("http://127.0.0.1:18080/page/agreement", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, find(page, R.id.ujoy_title_iv).getVisibility());
        // Once the page has finished loading, the loading layout leaves the view tree, so find
        // returns null.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(null, find(page, R.id.ujoy_loading_layout));

        // a link on the page opens the next one
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/page/agreement");
        // Two history entries let goBack succeed once.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/page/privacy");
        // The first back steps back in the web view instead of closing the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(page.isFinishing());
    }
}
