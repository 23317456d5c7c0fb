package com.google.android.gms.ads.identifier;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for the advertising id service of Google Play services on a device (a device service,
 * not rebuilt): it answers the id request (transaction 1) with this device's advertising id, a
 * random UUID made once per process.
 */
public class AdvertisingIdService extends Service {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Made anew each process, unlike Play services, where the advertising id stays until the user
     * resets it.
     */
    private static final String ID = UUID.randomUUID().toString();

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(ID);
                return true;
            }
        };
    }
}
