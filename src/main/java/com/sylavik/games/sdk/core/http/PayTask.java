/*
 * Wraps a Runnable so a RuntimeException it throws is logged and swallowed.
 */
package com.sylavik.games.sdk.core.http;

import com.sylavik.games.sdk.util.Logger;

/**
 * Pool task around a request runnable: an error thrown by it is logged and does not end the
 * worker thread.
 */
public class PayTask implements Runnable {
    private final Runnable task;

    public PayTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.logError("task fail", e);
        }
    }
}
