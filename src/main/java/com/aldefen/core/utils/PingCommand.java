/*
 * Measures round-trip time to a host by running the system ping command once and parsing the
 * milliseconds from its output, returning -1.0 when no output line carries a time.
 */
package com.aldefen.core.utils;

import com.renlatec.common.mypermissions.core.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingCommand {

    /**
     * Sends one echo request and waits at most one second for the reply; the address is appended
     * after the trailing space.
     */
    public static String PING_COMMAND = "ping -c 1 -W 1 ";

    public static double ping(String ip) throws IOException {

        Log.d(VpnConstants.TAG_NAME, "Request Ping ip = " + ip);

        double pingTime = -1.0;
        Process p = Runtime.getRuntime().exec(PING_COMMAND + ip);

        InputStream iStream = p.getInputStream();
        BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));

        boolean isResultFound = false;
        String line = "";
        // readLine runs before the found check, so after a match one more line is read before the
        // loop stops.
        while ((line = bReader.readLine())!= null && !isResultFound) {
            pingTime = getPingMSTime(ip, line);

            if(pingTime != -1.0) {
                isResultFound = true;
            }
        }

        bReader.close();
        p.destroy();

        Log.d(VpnConstants.TAG_NAME, "Result = ping time = " + pingTime);

        return pingTime;
    }

    private static double getPingMSTime(String ip, String pingResponse) {
        double pingTime = -1.0;

        // Check if this ip address block ping request
        if(pingResponse.contains("time=") &&
                pingResponse.contains("ms")) {

            // Example: for "64 bytes from host: icmp_seq=1 ttl=57 time=12.3 ms", start lands just
            // after "time=", end lands on the space before "ms", and the substring "12.3" parses
            // to 12.3.
            int startPingPoint = pingResponse.indexOf("time") + 4 + 1; // add plus one to omit '='
            int endPingPoint = pingResponse.indexOf("ms") - 1;         // subtract one to omit ' ' space between 'ms'

            String pingString = pingResponse.substring(startPingPoint, endPingPoint);
            pingTime = Double.parseDouble(pingString);
        } else {
            Log.e(VpnConstants.TAG_NAME, "This ip address block ping request " + ip);
        }

        return pingTime;
    }

}
