/*
 * Drives the SDK's login screens as a player would, against a GameServer that holds one email
 * account with uid 777. Each test opens the game with the agreement already given and calls
 * DoLogout to bring up the login choice. It then taps and types through the screens, checking
 * toasts, logs, the view tree and what the server recorded. loggedInUid reads and removes the
 * first Unity message, so successive logins in one test each see their own message.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends WithGameServer {
    private GameHost host;
    private GameServer.Account account;

    @Before
    public void open() throws Exception {
        // Put into the server's map before the host opens, so the account exists for every request
        // in the test.
        account = new GameServer.Account("777");
        account.email = "player@example.org";
        account.password = "secret12";
        server.accounts.put(account.openId, account);
        host = GameHost.open();
        // Without the stored agreement, DoLogin would show the agreement screen first, as
        // LoginTest shows.
        host.agreed();
    }

    /**
     * DoLogout is how these tests reach the login choice; the wait ends once its account button is
     * visible.
     */
    private void openLoginScreens() {
        host.activity.DoLogout();
        host.waitFor(() -> host.find(R.id.ujoy_login_ujoy) != null);
    }

    /**
     * Waits for a message, removes it so the next call waits for a new one, and reads uid from the
     * JSON in its third element; the login fragment must be gone by then.
     */
    private String loggedInUid() throws Exception {
        host.waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        String uid = new JSONObject(UnityPlayer.sentMessages.remove(0)[2]).getString("uid");
        assertNull(host.find(R.id.ujoy_fragment_login));
        return uid;
    }

    @Test
    public void guestLogoutShowsTheSwitchHintAndCloseReportsCancel() throws Exception {
        openLoginScreens();
        // Closing the choice without logging in reports a cancelled login to the log.
        host.click(R.id.ujoy_title_close);
        assertNull(host.find(R.id.ujoy_fragment_login));
        assertTrue(GameHost.logged("Ujoy_android", "Login Fail：========Cancelled"));

        host.activity.DoLogin();
        loggedInUid();
        host.activity.DoLogout();
        // A logged-in guest's logout shows a notice before the choice; its left button goes on to
        // the login choice.
        host.waitFor(() -> host.find(R.id.ujoy_btn_left) != null);
        assertEquals("A guest account is lost when you switch. Bind it first.",
                ((TextView) host.find(R.id.ujoy_notice_content)).getText().toString());
        host.click(R.id.ujoy_btn_left);
        assertNotNull(host.find(R.id.ujoy_login_google));
        // The first guest login logs first_login, and a count of one shows nothing else logged it.
        assertEquals(1, ShadowLog.getLogsForTag("UjoySDK").stream().filter(l -> l.msg.contains("key:first_login")).count());
    }

    @Test
    public void accountLoginChecksItsFieldsAndRemembersTheAccount() throws Exception {
        openLoginScreens();
        host.click(R.id.ujoy_login_ujoy);
        // With both fields empty, the screen toasts at once without a request, so the assert needs
        // no wait.
        host.click(R.id.ujoy_login);
        assertEquals("Enter the account and the password", ShadowToast.getTextOfLatestToast());

        host.type(R.id.ujoy_input_email, "player@example.org");
        host.type(R.id.ujoy_input_pwd, "wrong123");
        // The eye switches the password field to visible text, checked through its input type.
        host.click(R.id.ujoy_pwd_eye);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, ((EditText) host.find(R.id.ujoy_input_pwd)).getInputType());
        ((CheckBox) host.find(R.id.ujoy_login_remember)).setChecked(true);
        host.click(R.id.ujoy_login);
        // The wrong password is found by the server, so the test waits for the toast instead of
        // asserting right after the tap.
        host.waitFor(() -> "Wrong account or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(GameHost.logged("Ujoy_android", "Wrong account or password"));

        host.type(R.id.ujoy_input_pwd, "secret12");
        host.click(R.id.ujoy_login);
        assertEquals("777", loggedInUid());
        assertEquals("player@example.org", host.activity.getSharedPreferences("ujoy.game.cache-v1.0", 0)
                .getString("key_account_name", null));
        // a later login uses the cached token
        host.activity.DoLogin();
        assertEquals("777", loggedInUid());
        // A single request to the auto-login path shows that the second DoLogin used the stored
        // token instead of showing the screens.
        assertEquals(1, server.requests("/v2/login/auto").size());

        openLoginScreens();
        host.click(R.id.ujoy_login_ujoy);
        assertEquals("player@example.org", ((EditText) host.find(R.id.ujoy_input_email)).getText().toString());
        // Back from the account screen returns to the choice, shown by its bind-code button.
        host.click(R.id.ujoy_title_back);
        assertNotNull(host.find(R.id.ujoy_login_bindcode));
    }

    @Test
    public void registerChecksItsFields() {
        openLoginScreens();
        host.click(R.id.ujoy_login_ujoy);
        host.click(R.id.ujoy_goto_register);
        // Each step fixes one field so the next rule's toast shows: the email format, then the
        // length ("abc" is 3 characters, under 6), then the repeated password.
        host.type(R.id.ujoy_input_email, "not-an-email");
        host.click(R.id.ujoy_regiter);
        assertEquals("Enter a valid email", ShadowToast.getTextOfLatestToast());
        host.type(R.id.ujoy_input_email, "new@example.org");
        host.type(R.id.ujoy_input_pwd, "abc");
        host.click(R.id.ujoy_regiter);
        assertEquals("Use 6 to 16 letters or digits", ShadowToast.getTextOfLatestToast());
        host.type(R.id.ujoy_input_pwd, "abcdef12");
        host.type(R.id.ujoy_input_pwd_again, "abcdef13");
        host.click(R.id.ujoy_regiter);
        assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
        host.type(R.id.ujoy_input_email, "player@example.org");
        host.type(R.id.ujoy_input_pwd_again, "abcdef12");
        // The local checks pass now, so the duplicate email is found by the server and its toast
        // needs a wait.
        host.click(R.id.ujoy_regiter);
        host.waitFor(() -> "This email is already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void forgotPasswordThenBindCodeLogin() throws Exception {
        openLoginScreens();
        host.click(R.id.ujoy_login_ujoy);
        host.click(R.id.ujoy_forget_pwd);
        host.type(R.id.ujoy_input_email, "player@example.org");
        host.click(R.id.ujoy_getcode);
        host.waitFor(() -> "The verification code was sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The get-code button stays disabled after the code is sent.
        assertTrue(!host.find(R.id.ujoy_getcode).isEnabled());
        // a wrong code: the hint shows and the screen stays usable, back steps to the code
        host.type(R.id.ujoy_verification_code, "000000");
        host.click(R.id.ujoy_continue);
        host.type(R.id.ujoy_input_pwd, "newpass99");
        host.type(R.id.ujoy_input_pwd_again, "newpass99");
        host.click(R.id.ujoy_continue);
        host.waitFor(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // No loading layer is left after the failed request, so the screen takes taps again.
        assertNull(host.find(R.id.ujoy_loading_layout));
        host.click(R.id.ujoy_title_back);
        // The server keeps the code it mailed for each address; typing it after stepping back
        // gives the reset a valid code.
        host.type(R.id.ujoy_verification_code, server.mails.get("player@example.org"));
        host.click(R.id.ujoy_continue);
        host.type(R.id.ujoy_input_pwd, "newpass99");
        host.type(R.id.ujoy_input_pwd_again, "newpass99");
        host.click(R.id.ujoy_continue);
        host.waitFor(() -> "The password was reset".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The reset changed the account object the server holds.
        assertEquals("newpass99", account.password);
        assertNotNull(host.find(R.id.ujoy_login));

        // Set after the reset; "code-4711" is refused on the device before any request, since it
        // differs from the valid code only by its hyphen.
        account.bindCode = "code4711";
        host.click(R.id.ujoy_title_back);
        host.click(R.id.ujoy_login_bindcode);
        host.type(R.id.ujoy_uid, "777");
        host.type(R.id.ujoy_code, "code-4711");
        host.click(R.id.ujoy_confirm);
        assertEquals("The bind code contains illegal characters", ShadowToast.getTextOfLatestToast());
        host.type(R.id.ujoy_code, "code4711");
        host.click(R.id.ujoy_confirm);
        assertEquals("777", loggedInUid());
    }

    @Test
    public void googleAndTwitterLoginThroughTheirSignIn() throws Exception {
        openLoginScreens();
        host.click(R.id.ujoy_login_google);
        host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        // Takes the started request off the queue, so the next wait sees only a new one.
        assertEquals(1000, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
        // receiveResult delivers the result to the pending request whose intent matches this one;
        // the extras are the sign-in answer the SDK reads.
        shadowOf(host.activity).receiveResult(new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"), Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("idToken", "id-token"));
        String uid = loggedInUid();
        assertEquals("g-42", server.accounts.get(uid).googleId);

        openLoginScreens();
        host.click(R.id.ujoy_login_twitter);
        host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        // The Twitter request's own intent is reused, so the result reaches that request.
        ShadowActivityResult started = new ShadowActivityResult(shadowOf(host.activity).getNextStartedActivityForResult());
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result ends in a toast and no login, and the choice stays open for the retry
        // below.
        host.waitFor(() -> "Authorize failed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        host.click(R.id.ujoy_login_twitter);
        host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
        started = new ShadowActivityResult(shadowOf(host.activity).getNextStartedActivityForResult());
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", 99L).putExtra("token", "t").putExtra("secret", "s"));
        uid = loggedInUid();
        assertEquals("99", server.accounts.get(uid).twitterId);
        // Index 1 is this test's second login request, the Twitter one after Google.
        assertEquals("twitter", server.requests("/v2/user/login").get(1).params.get("type"));
        assertEquals(uid, LoginManager.getInstance().getLoginResult().getOpenId());
    }

    /**
     * Keeps only the intent of a request started for a result.
     */
    private static class ShadowActivityResult {
        final Intent intent;

        ShadowActivityResult(org.robolectric.shadows.ShadowActivity.IntentForResult result) {
            intent = result.intent;
        }
    }
}
