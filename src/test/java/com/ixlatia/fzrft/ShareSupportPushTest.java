/*
 * Checks three host features through DoCustom. The first is Twitter sharing (type 5), which signs
 * in when no session exists and then opens the tweet composer. The second is turning that sharing
 * off through the server's CLOSE_SHARE_CHANNEL setting, and the third is the support screens
 * (types 2 and 3) together with the push topics subscribed at open. Robolectric shadows record the
 * activities the host starts and return sign-in results to it. Composer outcomes arrive as
 * broadcasts limited to the app's package. Firebase events are counted by name, and because this
 * class never clears that list, the tests compare against counts taken first.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.helpshift.Core;
import com.helpshift.support.SupportActivity;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSupportPushTest extends WithGameServer {
    private static final String SHARE = "{\"type\":5,\"path\":\"/sdcard/shot.png\",\"desc\":\"my castle\"}";

    @Before
    public void signOut() {
        // No Twitter session exists at the start, so each share begins with sign-in.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
    }

    /**
     * Counts the recorded events of this name across the whole list, including those from earlier
     * tests.
     */
    private static long events(String name) {
        return FirebaseAnalytics.getInstance(null).events.stream().filter(e -> e[0].equals(name)).count();
    }

    @Test
    public void shareSignsInToTwitterThenOpensTheComposer() throws Exception {
        GameHost host = GameHost.open();
        long shown = events("share_show");
        host.activity.DoCustom(SHARE);
        // With no session, the share starts the sign-in screen for a result; a cancelled result
        // logs the authorize failure.
        Intent signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        host.waitFor(() -> GameHost.logged("Ujoy_android", "shareFail：=======Authorize failed."));

        host.activity.DoCustom(SHARE);
        signIn = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        // An OK result with user_id, token and secret extras creates a session, and the share goes
        // on to the composer.
        shadowOf(host.activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("user_id", 5L).putExtra("token", "t").putExtra("secret", "s"));
        Intent composer = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("my castle", composer.getStringExtra("text"));
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/shot.png")), composer.getParcelableExtra("image"));
        // Two shares were asked for, but only the one that reached the composer counted: shown +
        // 1.
        assertEquals(shown + 1, events("share_show"));

        long shared = events("share_success");
        // The success broadcast is sent twice, yet share_success rises by one and the toast reads
        // Shared.
        host.activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(host.activity.getPackageName()));
        host.activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(host.activity.getPackageName()));
        host.waitFor(() -> true);
        assertTrue(GameHost.logged("Ujoy_android", "shareSuccess"));
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertEquals(shared + 1, events("share_success"));

        // with the session kept, the composer opens at once; a cancel is a failure
        host.activity.DoCustom(SHARE);
        assertEquals(ComposerActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        host.activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL").setPackage(host.activity.getPackageName()));
        host.waitFor(() -> GameHost.logged("Ujoy_android", "shareFail：=======Share cancel"));
    }

    @Test
    public void shareDoesNothingWhenTheServerClosesTwitterSharing() throws Exception {
        // The server config lists twitter as a closed share channel before the host opens and
        // reads it.
        server.config.put("CLOSE_SHARE_CHANNEL", new JSONArray().put("twitter"));
        GameHost host = GameHost.open();
        host.activity.DoCustom(SHARE);
        // Even with the channel closed, a share without desc throws JSONException out of DoCustom,
        // so desc is read whether or not the channel is closed.
        assertThrows(org.json.JSONException.class, () -> host.activity.DoCustom("{\"type\":5,\"path\":\"/sdcard/shot.png\"}"));
        // Neither call started the sign-in screen or the composer.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void supportScreensAndPushTopics() throws Exception {
        // a fresh process: no Firebase app yet
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // Creates a default app only if none exists, so that FirebaseMessaging can be reached
            // to empty its topics; clearing the instances afterwards lets the host create its own
            // app.
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("k").build());
        }
        FirebaseMessaging.getInstance().getTopics().clear();
        FirebaseApp.clearInstancesForTest();

        GameHost host = GameHost.open();
        // The app present now is the host's, with the project id fzrft-example, not the one built
        // above.
        assertEquals("fzrft-example", FirebaseApp.getInstance().getOptions().getProjectId());
        // Opening the host subscribes to both topics and logs the success.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("99999"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("UJOY_NOTIFY"));
        assertTrue(GameHost.logged("UjoySDK", "FCM subscribeToTopic success"));
        assertTrue(Core.isInstalled());

        host.activity.DoCustom("{\"type\":2}");
        // Type 2 opens SupportActivity on the conversation screen; type 3 below opens it on the
        // faq screen.
        Intent conversation = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("conversation", conversation.getStringExtra("screen"));
        host.activity.DoCustom("{\"type\":3}");
        assertEquals("faq", shadowOf(host.activity).getNextStartedActivity().getStringExtra("screen"));
    }
}
