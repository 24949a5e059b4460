/*
 * Stand-in for de.blinkt.openvpn.core.OpenVPNStatusService of the OpenVPN for Android client library:
 * hands the state changes of VpnStatus on to the callbacks that bound clients register.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenVPNStatusService extends Service {

    private final Map<IStatusCallbacks, VpnStatus.StateListener> mListeners = new ConcurrentHashMap<>();

    private final IServiceStatus.Stub mBinder = new IServiceStatus.Stub() {
        @Override
        public void registerStatusCallback(IStatusCallbacks callback) {
            VpnStatus.StateListener listener = (state, logmessage, localizedResId, level, intent) -> {
                try {
                    callback.updateStateString(state, logmessage, localizedResId, level, intent);
                } catch (RemoteException e) {
                    unregisterStatusCallback(callback);
                }
            };
            mListeners.put(callback, listener);
            VpnStatus.addStateListener(listener);
        }

        @Override
        public void unregisterStatusCallback(IStatusCallbacks callback) {
            VpnStatus.StateListener listener = mListeners.remove(callback);
            if (listener != null) {
                VpnStatus.removeStateListener(listener);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        for (VpnStatus.StateListener listener : mListeners.values()) {
            VpnStatus.removeStateListener(listener);
        }
        mListeners.clear();
        super.onDestroy();
    }
}
