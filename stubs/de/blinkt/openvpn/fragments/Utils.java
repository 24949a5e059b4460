/*
 * Stand-in for de.blinkt.openvpn.fragments.Utils of the OpenVPN for Android client library: the intent
 * that lets the user pick a configuration file.
 */
package de.blinkt.openvpn.fragments;

import android.content.Context;
import android.content.Intent;

public class Utils {

    public enum FileType {
        OVPN_CONFIG,
        CLIENT_CERTIFICATE,
        CA_CERTIFICATE
    }

    public static Intent getFilePickerIntent(Context context, FileType fileType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        switch (fileType) {
            case OVPN_CONFIG:
                intent.setType("application/x-openvpn-profile");
                break;
            default:
                intent.setType("application/x-pem-file");
                break;
        }
        return intent;
    }
}
