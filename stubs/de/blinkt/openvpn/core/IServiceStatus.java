/*
 * Stand-in for the AIDL interface de.blinkt.openvpn.core.IServiceStatus of the OpenVPN for Android
 * client library, written out by hand with the call the app makes. Local binder only.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceStatus extends IInterface {

    /** Registers the callback; it gets the current state at once and then every change. */
    void registerStatusCallback(IStatusCallbacks callback) throws RemoteException;

    void unregisterStatusCallback(IStatusCallbacks callback) throws RemoteException;

    abstract class Stub extends Binder implements IServiceStatus {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IServiceStatus";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceStatus asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceStatus) {
                return (IServiceStatus) local;
            }
            throw new UnsupportedOperationException("The VPN status service runs in another process");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
