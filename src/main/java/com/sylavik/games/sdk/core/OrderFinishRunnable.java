/*
 * Runs on the main thread after a channel reports success: it removes the overlay, clears
 * PayManager.paying, logs the purchase and passes code 20 with the server order id to any pay
 * callback.
 */
package com.sylavik.games.sdk.core;

import com.sylavik.games.sdk.analytics.AnalyticsManager;

class OrderFinishRunnable implements Runnable {
    final PayCallbackAdapter adapter;

    OrderFinishRunnable(PayCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        adapter.requestCallback.payManager.hideLoading();
        adapter.requestCallback.payManager.paying = false;
        AnalyticsManager.getInstance().logPurchase(adapter.requestCallback.order);
        if (SdkHolder.getPayCallback() != null) {
            SdkHolder.getPayCallback().payFinish(20, "", adapter.requestCallback.order.serverOrderId);
        }
    }
}
