/*
 * Exercises the pay path that starts at DoPay: the login and token checks, the server order at
 * /trade/create, Google billing, and confirmation at /trade/complete/google. Billing is
 * unavailable under test, so every pay that starts reports 21 and then 1:BILLING_UNAVAILABLE;
 * purchases are then handed straight to the GooglePayment listener. The server's completeCodes
 * queue chooses each confirmation answer, and LocalDataStore holds purchases whose confirmation is
 * retried after a later login. Every pay callback is recorded by a wrapper that is set after the
 * host opens.
 */
package com.sylavik.games.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixlatia.fzrft.GameHost;
import com.ixlatia.fzrft.WithGameServer;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.channel.GooglePayment;
import com.sylavik.games.server.GameServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends WithGameServer {
    private GameHost host;
    /**
     * Each pay callback as "code:message:id".
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void open() {
        host = GameHost.open().agreed();
        // Must come after open, since it wraps whatever pay callback the host installed.
        listen();
    }

    /**
     * The game's own pay callback stays; this one is added in front of it to see the codes.
     */
    private void listen() {
        final UJoyPayCallback game = SdkHolder.getPayCallback();
        UJoySDK.setPayCallback(new UJoyPayCallback() {
            @Override
            public void payFinish(int code, String msg, String id) {
                // Records first and then forwards, so the game still sees every result.
                results.add(code + ":" + msg + ":" + id);
                game.payFinish(code, msg, id);
            }
        });
    }

    /**
     * price and serverId are JSON numbers; the server receives the price as 99.0.
     */
    private static final String PAY = "{\"orderId\":\"G1\",\"productId\":\"gem_60\",\"price\":99,\"extra\":\"e\",\"serverId\":3,\"roleId\":\"r1\"}";

    /**
     * Starts a pay and expects 21 and then the billing failure, both carrying the server order id,
     * which is the third part when split on colons: "21::S5" gives 21, an empty part and S5. Needs
     * a login and an empty results list.
     */
    private String serverOrderOfUnpaidPay(String payJson) {
        host.activity.DoPay(payJson);
        host.waitFor(() -> results.size() >= 2);
        String orderId = results.get(0).split(":")[2];
        assertEquals("21::" + orderId, results.get(0));
        assertEquals("1:BILLING_UNAVAILABLE:" + orderId, results.get(1));
        return orderId;
    }

    private GooglePayment billing() {
        // The cast holds only while Google billing is the pay handler.
        return (GooglePayment) PayManager.getInstance().payHandler;
    }

    private static Purchase purchase(String orderId) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.ixlatia.fzrft\",\"productId\":\"com.ixlatia.fzrft.gem_60\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\",\"obfuscatedAccountId\":\""
                + orderId + "\"}", "c2ln+/sig=");
    }

    private void buy(String orderId) throws Exception {
        // Delivers an OK result with one purchase straight to the listener, as billing does after
        // a checkout.
        billing().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase(orderId)));
    }

    @Test
    public void unpaidPayCancelsTheServerOrder() {
        host.activity.DoPay(PAY);
        // Before login the pay stops at a toast, and no server order is made.
        host.waitFor(() -> "Log in first".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.requests("/trade/create").isEmpty());

        host.login();
        String orderId = serverOrderOfUnpaidPay(PAY);
        // The billing failure cancels the server order, which kept the role id and the price.
        host.waitFor(() -> "cancelled".equals(server.orders.get(orderId).state));
        assertEquals("BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
        assertEquals("r1", server.orders.get(orderId).params.get("gameRoleId"));
        assertEquals("99.0", server.orders.get(orderId).params.get("price"));
    }

    @Test
    public void anOldTokenIsStoppedAtTheTokenCheck() {
        host.login();
        server.accounts.get(LoginManager.getInstance().getLoginResult().getOpenId()).token = "replaced";
        host.activity.DoPay(PAY);
        host.waitFor(() -> !results.isEmpty());
        // The token check runs once; because the token no longer matches, no order is made and the
        // callback reports code 1.
        assertEquals(1, server.requests("/user/checkToken").size());
        assertTrue(server.requests("/trade/create").isEmpty());
        assertTrue(results.get(0).startsWith("1:"));
    }

    @Test
    public void purchaseIsConfirmedWithTheServer() throws Exception {
        host.login();
        String orderId = serverOrderOfUnpaidPay(PAY);
        buy(orderId);
        host.waitFor(() -> results.size() >= 4);
        // After the purchase the callbacks give 20, then 10 once the server confirms; the stored
        // purchases are then null, not an empty list.
        assertEquals("20::" + orderId, results.get(2));
        assertEquals("10::" + orderId, results.get(3));
        assertEquals("complete", server.orders.get(orderId).state);
        GameServer.Request complete = server.requests("/trade/complete/google").get(0);
        assertEquals("c2ln+/sig=", complete.params.get("inapp_data_signature"));
        assertNull(LocalDataStore.getInstance().queryPurchases());
    }

    @Test
    public void confirmationRetriesKeepsOrDeletesByTheServerCode() throws Exception {
        host.login();
        // 30007: waits and tries again
        server.completeCodes.add(30007);
        String first = serverOrderOfUnpaidPay(PAY);
        buy(first);
        host.waitFor(() -> results.contains("10::" + first));
        // One 30007 answer and then a success give two confirmation requests for one order.
        assertEquals(2, server.requests("/trade/complete/google").size());

        // 10000 to 10500: the purchases stay stored and are sent again after the next login
        List<String> kept = new ArrayList<>();
        for (int i = 2; i < 8; i++) {
            server.completeCodes.add(10001);
            results.clear();
            kept.add(serverOrderOfUnpaidPay(PAY.replace("G1", "G" + i)));
            buy(kept.get(kept.size() - 1));
            // The two earlier requests plus one per kept order: after the first pass, 1 + 2 = 3.
            host.waitFor(() -> server.requests("/trade/complete/google").size() == kept.size() + 2);
        }
        host.waitFor(() -> LocalDataStore.getInstance().queryPurchases() != null);
        // The first kept order was stored first.
        assertEquals(kept.get(0), LocalDataStore.getInstance().queryPurchases().get(0).getOrderId());

        // other codes: the purchase is dropped
        server.completeCodes.add(30003);
        results.clear();
        String third = serverOrderOfUnpaidPay(PAY.replace("G1", "G9"));
        buy(third);
        // The 30003 order is sent once and not stored, so six purchases remain.
        host.waitFor(() -> server.requests("/trade/complete/google").size() == kept.size() + 3);
        host.waitFor(() -> LocalDataStore.getInstance().queryPurchases().size() == kept.size());

        // a new run: stored purchases are sent once after login, without telling the game; the
        // first confirmations wait and retry while the others queue
        server.completeCodes.addAll(Collections.nCopies(3, 30007));
        // Ends the old activity; the new host needs the wrapper again before login.
        host.controller.pause().stop().destroy();
        host = GameHost.open();
        listen();
        results.clear();
        host.login();
        host.waitFor(() -> kept.stream().allMatch(order -> "complete".equals(server.orders.get(order).state)));
        host.waitFor(() -> LocalDataStore.getInstance().queryPurchases() == null);
        // The replayed confirmations produce no pay callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void payWithAMissingFieldStartsNothing() {
        host.login();
        // Without productId nothing happens: no callback and no server order.
        host.activity.DoPay("{\"orderId\":\"G1\",\"price\":99,\"extra\":\"e\",\"serverId\":3,\"roleId\":\"r1\"}");
        host.waitFor(() -> true);
        assertTrue(results.isEmpty());
        assertTrue(server.requests("/trade/create").isEmpty());
        host.activity.DoPay(PAY.replace("gem_60", "gem_none"));
        host.waitFor(() -> !results.isEmpty());
        // An unknown product fails before any server order exists, so the id is null; a normal pay
        // still works afterwards.
        assertEquals("1:The product does not exist:null", results.get(0));
        results.clear();
        serverOrderOfUnpaidPay(PAY.replace("G1", "G9"));
    }
}
