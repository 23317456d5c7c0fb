/*
 * Fetches the advertising id by binding to the Google Play services advertising id service and
 * making one raw binder call on it. getGoogleAdId binds, waits up to ten seconds on a one-slot
 * queue that the connection callback fills, writes the interface token, transacts, reads the reply
 * string, and unbinds in finally on every path. It must run on a worker thread, because Android
 * delivers onServiceConnected on the main thread, and blocking that thread would leave the wait
 * unanswered.
 */
package com.ixlatia.fzrft;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the advertising id service of Google Play services on the device for the advertising id.
 */
public class AdvertisingIdClient {
    /**
     * The bind intent's action and the interface token written into every request; the token has
     * to match what the service expects.
     */
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Blocks until the service answers, so it must not run on the main thread.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Capacity one: onServiceConnected hands the binder over and poll takes it, and a second
        // delivery after a reconnect is simply dropped by offer.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage("com.google.android.gms");
        // bindService returns false when nothing could be bound, so no wait is started and there
        // is nothing to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services is not available");
        }
        try {
            // Returns null after ten seconds without a connection, which becomes an IOException.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Transaction code 1 with flag 0 is a synchronous call, so reply is filled when
                // transact returns.
                binder.transact(1, data, reply, 0);
                // readException rethrows an exception the service wrote into the reply, so the
                // string is only read from a clean reply.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Reached only after a successful bind, so success, timeout and failure all release
            // the connection.
            context.unbindService(connection);
        }
    }
}
