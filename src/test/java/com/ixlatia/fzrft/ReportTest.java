/*
 * Drives the game activity's DoCustom and DoSendChannelData entry points and checks what reaches
 * the recorded Firebase Analytics events and the local GameServer's /v1/event, /v1/events and
 * /v1/logstash endpoints. Each test gets a fresh server from WithGameServer and a cleared Firebase
 * event list, then a host that is opened and then agreed, in that order. firebase() and batches()
 * read what was recorded. collected() waits for one upload, because an upload may land after the
 * call that caused it returns. The crash test swaps the JVM security manager around a crashing
 * thread and puts the old one back before checking the log.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylavik.games.sdk.bean.StringTriple;
import com.sylavik.games.sdk.core.LocalDataStore;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.SignUtils;
import com.sylavik.games.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends WithGameServer {
    private GameHost host;

    @Before
    public void open() throws Exception {
        // Emptied before the host opens so that the counts and get(0) checks below see only this
        // test's events.
        FirebaseAnalytics.getInstance(null).events.clear();
        host = GameHost.open();
        host.agreed();
    }

    /**
     * Returns the Bundle text of every recorded event with this name, in recording order; each
     * record is a name and a Bundle, so the checks below match "key=value" pieces of that text.
     */
    private static List<String> firebase(String name) {
        List<String> found = new ArrayList<>();
        for (Object[] event : FirebaseAnalytics.getInstance(null).events) {
            if (event[0].equals(name)) {
                found.add(((Bundle) event[1]).toString());
            }
        }
        return found;
    }

    /**
     * Waits until the server holds a /v1/event request whose event parameter matches, then returns
     * the first one, so when there are several uploads of one name the earliest wins.
     */
    private GameServer.Request collected(String event) {
        host.waitFor(() -> server.requests("/v1/event").stream().anyMatch(r -> event.equals(r.params.get("event"))));
        return server.requests("/v1/event").stream().filter(r -> event.equals(r.params.get("event"))).findFirst().get();
    }

    @Test
    public void eventsReachTheTrackersAndTheCollection() throws Exception {
        host.login();
        String openId = LoginManager.getInstance().getLoginResult().getOpenId();
        // The af_info upload made at login carries the app key as afId inside its extraInfo JSON.
        assertEquals(SdkHolder.getAppKey(), new JSONObject(collected("af_info").params.get("extraInfo")).getString("afId"));

        // Type 1 with event 1 must yield login_complete with the open id and one enterinstance in
        // Firebase, and a login upload carrying the role fields.
        host.activity.DoCustom("{\"type\":1,\"event\":1,\"serverId\":\"3\",\"roleId\":\"r1\",\"roleLevel\":\"12\"}");
        assertTrue(firebase("login_complete").get(0).contains("open_id=" + openId));
        assertEquals(1, firebase("enterinstance").size());
        Map<String, String> login = new HashMap<>(collected("login").params);
        assertEquals("r1", login.get("gameRoleId"));
        assertEquals("3", login.get("gameServerId"));
        assertEquals("12", login.get("gameRoleLevel"));
        // This extraInfo nests a second JSON text under its own extraInfo key, so af_id is reached
        // by parsing twice.
        assertEquals(SdkHolder.getAppKey(), new JSONObject(new JSONObject(login.get("extraInfo")).getString("extraInfo")).getString("af_id"));
        // The signature covers only the parameters left after these removals, with eventTime as
        // the second argument; a new parameter on login uploads must also be removed here or this
        // check fails.
        String signature = login.remove("signature");
        for (String unsigned : new String[]{"reqTime", "isTest", "gameRoleId", "gameServerId", "gameRoleLevel", "extraInfo"}) {
            login.remove(unsigned);
        }
        assertEquals(SignUtils.sign(login, login.get("eventTime")), signature);

        // levels: every level up to 10, then every fifth
        for (int level : new int[]{7, 12, 15}) {
            host.activity.DoSendChannelData("{\"event\":3,\"roleLevel\":" + level + "}");
        }
        // Traced: 7 is at most 10 and 15 is a multiple of 5, so each is tracked once; 12 is
        // neither, so level_12 is absent.
        assertEquals(1, firebase("level_7").size());
        assertEquals(0, firebase("level_12").size());
        assertEquals(1, firebase("level_15").size());

        // a bad event stops only itself
        host.activity.DoSendChannelData("{\"event\":2,\"serverId\":\"3\"}");
        host.activity.DoSendChannelData("not json");
        host.activity.DoSendChannelData("{\"event\":16,\"price\":\"499\",\"productId\":\"gem_300\",\"roleMoney\":\"350\","
                + "\"addMoney\":\"300\",\"orderId\":\"G7\",\"serverId\":\"3\",\"roleId\":\"r1\",\"roleLevel\":\"12\",\"viplevel\":\"2\"}");
        // gem_300 has a listed name, so it is tracked as 300_gems with the price as sent.
        assertTrue(firebase("300_gems").get(0).contains("price=499"));
        // a price with no listed name is tracked under the product
        host.activity.DoSendChannelData("{\"event\":16,\"price\":\"199\",\"productId\":\"gem_x\"}");
        assertTrue(firebase("recharge_gem_x").get(0).contains("price=199"));
        // The first pay upload is the G7 one; beforeMoney is roleMoney minus addMoney, 350 − 300 =
        // 50.
        JSONObject pay = new JSONObject(collected("pay").params.get("extraInfo"));
        assertEquals("G7", pay.getString("orderId"));
        assertEquals("50", pay.getString("beforeMoney"));
        // The incomplete event 2 above left no create upload behind.
        assertTrue(server.requests("/v1/event").stream().noneMatch(r -> "create".equals(r.params.get("event"))));

        host.activity.DoSendChannelData("{\"event\":7,\"changeType\":\"gem\",\"beforeChange\":\"120\",\"afterChange\":\"150\","
                + "\"resonItemId\":\"chest\",\"reasonItemCount\":\"2\",\"resonType\":\"open\",\"serverId\":\"3\",\"roleId\":\"r1\",\"roleLevel\":\"12\"}");
        // resonItemId comes out as reasonItemId, and changedCount is afterChange minus
        // beforeChange, 150 − 120 = 30.
        JSONObject resource = new JSONObject(collected("resource").params.get("extraInfo"));
        assertEquals("chest", resource.getString("reasonItemId"));
        assertEquals("2", resource.getString("reasonItemCount"));
        assertEquals("30", resource.getString("changedCount"));
    }

    /**
     * The batches the local reporter sent that hold an event of this name.
     */
    private List<JSONArray> batches(String event) {
        // Matches on the raw events text, so it relies on the sender writing "event":"name" with
        // no space; only the requests that match are parsed.
        List<JSONArray> found = new ArrayList<>();
        for (GameServer.Request request : server.requests("/v1/events")) {
            if (request.params.get("events").contains("\"event\":\"" + event + "\"")) {
                try {
                    found.add(new JSONArray(request.params.get("events")));
                } catch (Exception e) {
                    // JSONArray's checked exception is rethrown unchecked so that this helper can
                    // be called inside waitFor lambdas.
                    throw new AssertionError(e);
                }
            }
        }
        return found;
    }

    @Test
    public void localReporterBatchesMallEventsAndDeletesThemOnceSent() throws Exception {
        // Set before login so that the af_info report waited on below already goes through the
        // batching reporter.
        SdkHolder.getConfig().useLocalReporter = true;
        host.login();
        String mall = "{\"event\":6,\"mallType\":\"1\",\"costType\":\"gem\",\"mallCost\":\"5\",\"mallItemId\":\"i%d\","
                + "\"beforeCount\":\"0\",\"addCount\":\"1\",\"serverId\":\"3\",\"roleId\":\"r1\",\"roleLevel\":\"12\"}";
        for (int i = 0; i < 9; i++) {
            host.activity.DoSendChannelData(String.format(mall, i));
        }
        // The af_info batch shows that the reporter has sent, so the nine mall events, still
        // absent from every batch, are being held.
        host.waitFor(() -> !batches("af_info").isEmpty());
        assertTrue(batches("mall").isEmpty());
        // Queues one error for the server's answer to the next batch.
        server.eventErrors.put("mall rejected");
        host.activity.DoSendChannelData(String.format(mall, 9));
        // The tenth mall event sends all held events in one batch, and the rejection is then
        // reported to /v1/logstash.
        host.waitFor(() -> batches("mall").size() == 1);
        host.waitFor(() -> server.requests("/v1/logstash").stream().anyMatch(r -> r.params.get("message").contains("mall rejected")));
        JSONArray batch = batches("mall").get(0);
        // All ten, oldest first; mallItemId reaches the upload as itemId inside extraInfo.
        assertEquals(10, batch.length());
        assertEquals("mall", batch.getJSONObject(0).getString("event"));
        assertEquals("i0", new JSONObject(batch.getJSONObject(0).getString("extraInfo")).getString("itemId"));
        // The mall events leave the local store even though the server rejected them; queryEvents
        // gives null when nothing is stored, and getThird is the event name.
        host.waitFor(() -> {
            List<StringTriple> stored = LocalDataStore.getInstance().queryEvents();
            return stored == null || stored.stream().noneMatch(e -> e.getThird().equals("mall"));
        });

        host.activity.DoSendChannelData(String.format(mall, 10));
        // A login event sends at once and takes the single held mall event with it, which gives a
        // batch of two.
        host.activity.DoCustom("{\"type\":1,\"event\":1,\"serverId\":\"3\",\"roleId\":\"r1\",\"roleLevel\":\"12\"}");
        host.waitFor(() -> !batches("login").isEmpty());
        assertEquals(2, batches("login").get(0).length());
        assertTrue(server.requests("/v1/event").isEmpty());
    }

    @Test
    public void aCrashIsLoggedAndSentAtTheNextInit() throws Exception {
        File log = new File(AppUtils.getLogDir(host.activity), "ujoy_crash.log");
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission but turns an exit call into a SecurityException, so an exit made
        // while handling the crash cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test JVM stays");
            }
        });
        try {
            Thread game = new Thread(() -> {
                throw new IllegalStateException("boom in the game");
            });
            game.setUncaughtExceptionHandler(host.crashHandler);
            game.start();
            game.join();
        } finally {
            // Restored in finally so that later tests run under the usual security manager even if
            // the crash path throws.
            System.setSecurityManager(previous);
        }
        host.waitFor(log::exists);
        // The file can exist before the message is in it; a failed read counts as not yet and is
        // retried.
        host.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(log.toPath())).contains("boom in the game");
            } catch (Exception e) {
                return false;
            }
        });
        String entry = new String(Files.readAllBytes(log.toPath()));
        assertTrue(entry.startsWith("time:"));
        assertTrue(entry.contains("packageName:com.ixlatia.fzrft"));
        assertTrue(entry.contains("android_version:"));

        // the log server is down: the log stays
        server.stop();
        GameHost.open();
        Thread.sleep(300);
        assertTrue(log.exists());

        // Reassigned so that the @After in WithGameServer stops this new server; the same port and
        // secret let the host reach it.
        server = new GameServer(GameHost.PORT, GameHost.SECRET);
        // This init sends the log to /v1/logstash and deletes the file once it is sent.
        GameHost.open();
        host.waitFor(() -> !log.exists());
        assertTrue(server.requests("/v1/logstash").get(0).params.get("message").contains("boom in the game"));
        assertFalse(log.exists());
    }
}
