/*
 * Stand-in for de.blinkt.openvpn.core.VpnStatus of the OpenVPN for Android client library: the
 * process-wide connection state that the service sets and the status service hands on.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

import de.blinkt.openvpn.R;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);
    }

    private static final CopyOnWriteArrayList<StateListener> sStateListeners = new CopyOnWriteArrayList<>();

    private static String sLastState = "NOPROCESS";
    private static String sLastMessage = "";
    private static int sLastResId = R.string.vpn_state_disconnected;
    private static ConnectionStatus sLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        sLastState = state;
        sLastMessage = msg;
        sLastResId = resid;
        sLastLevel = level;
        for (StateListener listener : sStateListeners) {
            listener.updateState(state, msg, resid, level, null);
        }
    }

    /** Adds the listener and tells it the current state. */
    public static synchronized void addStateListener(StateListener listener) {
        if (!sStateListeners.contains(listener)) {
            sStateListeners.add(listener);
            listener.updateState(sLastState, sLastMessage, sLastResId, sLastLevel, null);
        }
    }

    public static void removeStateListener(StateListener listener) {
        sStateListeners.remove(listener);
    }

    public static synchronized ConnectionStatus getLastLevel() {
        return sLastLevel;
    }

    public static boolean isVPNActive() {
        ConnectionStatus level = getLastLevel();
        return level != ConnectionStatus.LEVEL_AUTH_FAILED && level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }
}
