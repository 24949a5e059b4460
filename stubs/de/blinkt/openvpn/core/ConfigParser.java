/*
 * Stand-in for de.blinkt.openvpn.core.ConfigParser of the OpenVPN for Android client library. Reads an
 * .ovpn configuration: its option lines, inline blocks (<ca>...</ca>) and the "remote" server.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    private final List<String> mLines = new ArrayList<>();
    private String mRemoteHost;
    private String mRemotePort;
    private String mProto;
    private boolean mClient;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String inlineBlock = null;
        String line;
        while ((line = in.readLine()) != null) {
            String trimmed = line.trim();
            mLines.add(line);
            if (inlineBlock != null) {
                if (trimmed.equals("</" + inlineBlock + ">")) {
                    inlineBlock = null;
                }
                continue;
            }
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</")) {
                inlineBlock = trimmed.substring(1, trimmed.length() - 1);
                continue;
            }
            String[] args = trimmed.split("\\s+");
            switch (args[0]) {
                case "client":
                    mClient = true;
                    break;
                case "remote":
                    if (args.length < 2) {
                        throw new ConfigParseError("remote needs a host");
                    }
                    if (mRemoteHost == null) {
                        mRemoteHost = args[1];
                        if (args.length > 2) {
                            mRemotePort = args[2];
                        }
                    }
                    break;
                case "proto":
                    if (args.length > 1) {
                        mProto = args[1];
                    }
                    break;
                default:
                    break;
            }
        }
        if (inlineBlock != null) {
            throw new ConfigParseError("Unterminated <" + inlineBlock + "> block");
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        if (!mClient) {
            throw new ConfigParseError("Only client configurations are supported");
        }
        if (mRemoteHost == null) {
            throw new ConfigParseError("No remote server in the configuration");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = mRemoteHost;
        if (mRemotePort != null) {
            profile.mServerPort = mRemotePort;
        }
        profile.mUseUdp = mProto == null || mProto.startsWith("udp");
        profile.mConfigLines = new ArrayList<>(mLines);
        return profile;
    }
}
