/*
 * Main-thread failure step for a channel payment: it hands the code and message, with the server
 * order id set by PayRequestCallback, to PayManager.onPayFailed, which also cancels that order.
 */
package com.sylavik.games.sdk.core;

class PayFailRunnable implements Runnable {
    final PayCallbackAdapter adapter;
    final int code;
    final String message;

    PayFailRunnable(PayCallbackAdapter adapter, int code, String message) {
        this.adapter = adapter;
        this.code = code;
        this.message = message;
    }

    public void run() {
        PayRequestCallback requestCallback = adapter.requestCallback;
        requestCallback.payManager.onPayFailed(requestCallback.activity, code, message, requestCallback.order.serverOrderId);
    }
}
