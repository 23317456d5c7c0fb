/*
 * Bridges the channel's callback to PayManager, posting success as OrderFinishRunnable and failure
 * as PayFailRunnable to the main thread, since both touch the loading view and the paying flag.
 */
package com.sylavik.games.sdk.core;

import com.sylavik.games.sdk.channel.PayCallback;
import com.sylavik.games.sdk.util.MainThread;

class PayCallbackAdapter implements PayCallback {
    final PayRequestCallback requestCallback;

    PayCallbackAdapter(PayRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onFailure(final int code, final String message) {
        MainThread.post(new PayFailRunnable(this, code, message));
    }

    @Override
    public void onSuccess() {
        MainThread.post(new OrderFinishRunnable(this));
    }
}
