/*
 * Stand-in for de.blinkt.openvpn.core.LogItem of the OpenVPN for Android client library: one line of
 * the engine's log.
 */
package de.blinkt.openvpn.core;

public class LogItem {

    private final String mMessage;

    public LogItem(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
