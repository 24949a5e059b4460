/*
 * Stand-in for the AIDL interface de.blinkt.openvpn.core.IOpenVPNServiceInternal of the (changed)
 * OpenVPN for Android client library, written out by hand with the calls the app makes. The service
 * runs in the app's process, so the binder is always the local object.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean protect(int fd) throws RemoteException;

    void userPause(boolean pause) throws RemoteException;

    /**
     * @param replaceConnection true when another connection follows at once
     * @return whether a connection was stopped
     */
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    void updateLocale(String locale, String profileName) throws RemoteException;

    void setNotificationActivityClassName(String className) throws RemoteException;

    void setNotificationAction(String label, String activityClassName) throws RemoteException;

    /** When the current connection came up (epoch millis), or 0 when there is none. */
    long getConnectTime() throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenVPNServiceInternal) {
                return (IOpenVPNServiceInternal) local;
            }
            throw new UnsupportedOperationException("The VPN service runs in another process");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
