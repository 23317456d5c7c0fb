/*
 * Runs one scripted session against a local GameServer and prints what a player would see. It
 * first checks the window flags, the Firebase topic and that both SDK callbacks are set. It then
 * plays each call from the game.calls system property, waits two seconds after each, and reports
 * new toasts, started activities and views over the game. Finally it presses back, destroys the
 * activity and checks that the callbacks were cleared. The server is stopped in finally even when
 * an assertion fails.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as Android and Unity run it: the game server's stand-in on the gateway's port,
 * MainActivity built by the host, then the calls given in -Dgame.calls (separated by "|"), e.g.
 * "DoLogin|DoPay {...}|DoCustom {...}|DoSendChannelData {...}|DoLogout", with the player's
 * "tap NAME" and "type NAME text" on the SDK's screens between them, and the activity destroyed.
 * It prints the SDK's log lines, the game's Unity messages, toasts and the screens that open. With
 * no calls it is the test of opening and closing the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    /**
     * Toast count already reported, so report prints only a toast shown since then.
     */
    private int toasts;
    /**
     * Simple class names of the views last printed, each followed by a space; the empty string
     * means none.
     */
    private String screens = "";

    @Test
    public void openAndCloseTheGame() throws Exception {
        // Sends Robolectric's log lines to standard output as they are written.
        ShadowLog.stream = System.out;
        // Started before the host so that the SDK's first gateway request finds it listening.
        GameServer server = new GameServer(GameHost.PORT, GameHost.SECRET);
        try {
            GameHost host = GameHost.open();
            View decor = host.activity.getWindow().getDecorView();
            assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
            assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                    host.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
            assertTrue(FirebaseMessaging.getInstance().getTopics().contains("99999"));
            assertTrue(SdkHolder.getPayCallback() != null && SdkHolder.getLoginCallback() != null);
            report(host);
            // Without the property, split yields one empty string, which the blank check skips, so
            // the run only opens and closes the game.
            for (String call : System.getProperty("game.calls", "").split("\\|")) {
                if (call.trim().isEmpty()) {
                    continue;
                }
                // Splits once, on the first space, so for "DoPay {...}" parts[1] is the whole
                // JSON. A DoPay, DoCustom, DoSendChannelData, tap or type with nothing after it
                // throws ArrayIndexOutOfBoundsException.
                String[] parts = call.trim().split(" ", 2);
                System.out.println("> " + call.trim());
                switch (parts[0]) {
                    case "DoLogin": host.activity.DoLogin(); break;
                    case "DoLogout": host.activity.DoLogout(); break;
                    case "DoPay": host.activity.DoPay(parts[1]); break;
                    case "DoCustom": host.activity.DoCustom(parts[1]); break;
                    case "DoSendChannelData": host.activity.DoSendChannelData(parts[1]); break;
                    case "tap":
                    case "type": playerAction(host, parts[0], parts[1]); break;
                    default: throw new IllegalArgumentException("unknown call " + parts[0]);
                }
                // The condition turns true only once two seconds have passed, so this waits that
                // long while running the main looper, leaving time for server replies, and stays
                // under waitFor's 15-second limit.
                long end = System.currentTimeMillis() + 2000;
                host.waitFor(() -> System.currentTimeMillis() > end);
                report(host);
            }
            // Back on the game's activity must make it finish; pause, stop and destroy then let
            // the SDK drop its callbacks, which the asserts check.
            host.activity.onBackPressed();
            assertTrue(host.activity.isFinishing());
            host.controller.pause().stop().destroy();
            assertNull(SdkHolder.getPayCallback());
            assertNull(SdkHolder.getLoginCallback());
        } finally {
            server.stop();
        }
    }

    /**
     * The player's tap on the visible view with this name in the SDK's R.id, or the text typed into
     * that EditText ("NAME text").
     */
    private static void playerAction(GameHost host, String action, String args) {
        String[] view = args.split(" ", 2);
        int id;
        try {
            // Looks the name up as a public static field of the SDK's R.id; an unknown name is
            // printed and skipped rather than failing the run.
            id = R.id.class.getField(view[0]).getInt(null);
        } catch (ReflectiveOperationException e) {
            System.out.println("unknown id " + view[0]);
            return;
        }
        if (host.find(id) == null) {
            System.out.println("no visible view " + view[0]);
        } else if (action.equals("tap")) {
            host.click(id);
        } else {
            host.type(id, view.length > 1 ? view[1] : "");
        }
    }

    /**
     * Prints the latest toast, the activities and views over the game that are new since the last call.
     */
    private void report(GameHost host) {
        // Only the latest toast is printed, so two toasts within one call show as one line.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
        Intent started;
        // Drains the shadow's queue of started activities, so each Intent is printed once.
        while ((started = shadowOf(host.activity).getNextStartedActivity()) != null) {
            System.out.println("activity: " + started);
        }
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        StringBuilder now = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            // The UnityPlayer view is the game itself and is left out; the others are listed in
            // child order.
            if (!(content.getChildAt(i) instanceof UnityPlayer)) {
                now.append(content.getChildAt(i).getClass().getSimpleName()).append(' ');
            }
        }
        if (!now.toString().equals(screens)) {
            screens = now.toString();
            System.out.println("screens over the game: " + (screens.isEmpty() ? "none" : screens));
        }
    }
}
