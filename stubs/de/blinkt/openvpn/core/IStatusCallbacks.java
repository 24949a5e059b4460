/*
 * Stand-in for the AIDL interface de.blinkt.openvpn.core.IStatusCallbacks of the OpenVPN for Android
 * client library, written out by hand. Local binder only.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusCallbacks extends IInterface {

    void newLogItem(LogItem item) throws RemoteException;

    void updateStateString(String state, String msg, int resid, ConnectionStatus level, Intent intent) throws RemoteException;

    void updateByteCount(long inBytes, long outBytes) throws RemoteException;

    void connectedVPN(String uuid) throws RemoteException;

    abstract class Stub extends Binder implements IStatusCallbacks {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IStatusCallbacks";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
