package com.aldefen.core.preferences;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.utils.VpnConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the VPN module's state: the chosen servers, trusted networks, auto-Wi-Fi and which welcome
 * cards were shown.
 */
public class VpnPrefs {

    private static VpnPrefs mInstance;

    private final RxSharedPreferences mRxPrefs;

    /** The server of the current (or last) connection. */
    public final Preference<VpnServerDetails> SERVER_DETAILS;
    /** The server last chosen in change location, offered for reconnecting. */
    public final Preference<VpnServerDetails> CHANGE_LOCATION_LAST_SERVER_CONNECTION;
    public final Preference<List<String>> VPN_TRUSTED_NETWORKS;
    public final Preference<Boolean> VPN_TRUSTED_NETWORKS_STATE;
    public final Preference<Boolean> VPN_AUTO_WIFI_STATE;
    public final Preference<VpnConstants.VpnDoor> LAST_CONNECTION_DOOR;
    public final Preference<Long> SERVER_LIST_LAST_REFRESH_TIME;
    public final Preference<String> CHANGE_LOCATION_LOCALE_FIX_VERSION;
    public final Preference<Boolean> CHANGE_LOCATION_SHOW_WELCOME_CARD;
    public final Preference<Boolean> HIDE_LOCATION_SHOW_WELCOME_CARD;
    public final Preference<Boolean> SECURE_WIFI_SHOW_WELCOME_CARD;

    private VpnPrefs() {
        mRxPrefs = RxPreferencesHelper.create("vpn");

        SERVER_DETAILS = mRxPrefs.getObject("server_details", new VpnServerDetails(), new ServerDetailsConverter());
        CHANGE_LOCATION_LAST_SERVER_CONNECTION = mRxPrefs.getObject("change_location_last_server_connection",
                new VpnServerDetails(), new ServerDetailsConverter());
        VPN_TRUSTED_NETWORKS = mRxPrefs.getObject("vpn_trusted_networks", new ArrayList<>(), new StringListConverter());
        VPN_TRUSTED_NETWORKS_STATE = mRxPrefs.getBoolean("vpn_trusted_networks_state", false);
        VPN_AUTO_WIFI_STATE = mRxPrefs.getBoolean("vpn_auto_wifi_state", false);
        LAST_CONNECTION_DOOR = mRxPrefs.getEnum("last_connection_door", VpnConstants.VpnDoor.NONE, VpnConstants.VpnDoor.class);
        SERVER_LIST_LAST_REFRESH_TIME = mRxPrefs.getLong("server_list_last_refresh_time", 0L);
        CHANGE_LOCATION_LOCALE_FIX_VERSION = mRxPrefs.getString("change_location_locale_fix_version", "");
        CHANGE_LOCATION_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("change_location_show_welcome_card", true);
        HIDE_LOCATION_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("hide_location_show_welcome_card", true);
        SECURE_WIFI_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("secure_wifi_show_welcome_card", true);
    }

    public static synchronized VpnPrefs getInstance() {
        if (mInstance == null) {
            mInstance = new VpnPrefs();
        }
        return mInstance;
    }

    private static class ServerDetailsConverter implements Preference.Converter<VpnServerDetails> {
        @NonNull
        @Override
        public VpnServerDetails deserialize(@NonNull String serialized) {
            return new Gson().fromJson(serialized, VpnServerDetails.class);
        }

        @NonNull
        @Override
        public String serialize(@NonNull VpnServerDetails value) {
            return new Gson().toJson(value);
        }
    }

    /**
     * Reads back a new ArrayList each time, so callers may change the list they get.
     */
    private static class StringListConverter implements Preference.Converter<List<String>> {
        @NonNull
        @Override
        public List<String> deserialize(@NonNull String serialized) {
            return new Gson().fromJson(serialized, new TypeToken<ArrayList<String>>() {}.getType());
        }

        @NonNull
        @Override
        public String serialize(@NonNull List<String> value) {
            return new Gson().toJson(value);
        }
    }
}
