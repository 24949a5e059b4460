/*
 * Keeps a single process-wide VPN controller. It loads persisted server choices, trusted Wi-Fi
 * names and the auto-Wi-Fi flag from VpnPrefs, builds country-code-to-flag and region-to-location
 * maps from resource arrays, and forwards connection work to OpenVpnManager. Server selections,
 * trusted networks and the auto-Wi-Fi flag are written to VpnPrefs and also held in fields or
 * LiveData, so both copies are updated together. Before startVpn is reached, connection decisions
 * combine subscription state, Wi-Fi state, the auto-Wi-Fi flag and the trusted-network list. The
 * optimal-server search is delegated to FindOptimalServerRetryHandler, which is fed through
 * initFindOptimalServerRetryHandler.
 */
package com.aldefen.core.manageres;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.models.VpnServerCredentials;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.models.VpnStatus;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.receivers.WifiReceiver;
import com.aldefen.core.utils.VpnAnalyticsUtils;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.VpnUiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VpnBaseManager {
    /**
     * Volatile so the double-checked locking in getInstance does not hand a partly constructed
     * manager to another thread.
     */
    private static volatile VpnBaseManager sInstance = null;
    private ArrayList<VpnServerDetails> mServerList = new ArrayList<>();
    /**
     * Maps a country code to a flag drawable id; filled by parseCountryCodeAndFlags in the
     * constructor and read by getFlagResID.
     */
    private HashMap<String, Integer> mServerFlags = new HashMap<>();
    /**
     * Maps a region name to a location string; filled by parseRegionsAndLocations from either the
     * production or the debug array.
     */
    private HashMap<String, String> mServerLocations = new HashMap<>();
    private OpenVpnManager mOpenVpnManager;
    private MutableLiveData<List<String>> mTrustedNetworks = new MutableLiveData<>();
    private MutableLiveData<Boolean> mAutoWifiStateLiveData = new MutableLiveData<>();
    private FindOptimalServerRetryHandler mFindOptimalServerRetryHandler;
    /**
     * Server the user last chose; saveCurrentServerDetails and clearServerDetails keep it equal to
     * the SERVER_DETAILS preference.
     */
    private VpnServerDetails mCurrentServerDetails;
    private VpnServerDetails mChangeLocationLastServerConnection;
    private WifiReceiver mWifiReceiver;

    /**
     * Runs once, from the first getInstance call. The LiveData fields are filled with setValue,
     * which Android only allows on the main thread, so that first call has to come from the main
     * thread. The Wi-Fi receiver is registered before the status service is bound.
     */
    private VpnBaseManager() {
        mOpenVpnManager = OpenVpnManager.getInstance();
        mFindOptimalServerRetryHandler = FindOptimalServerRetryHandler.INSTANCE;
        mCurrentServerDetails = VpnPrefs.getInstance().SERVER_DETAILS.get();
        mChangeLocationLastServerConnection = VpnPrefs.getInstance().CHANGE_LOCATION_LAST_SERVER_CONNECTION.get();
        mTrustedNetworks.setValue(VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS.get());
        mAutoWifiStateLiveData.setValue(VpnPrefs.getInstance().VPN_AUTO_WIFI_STATE.get());
        parseCountryCodeAndFlags();
        parseRegionsAndLocations();
        registerWifiReceiver();

        mOpenVpnManager.bindVpnStatusService();
    }

    public static VpnBaseManager getInstance() {
        if (sInstance == null) {
            synchronized (VpnBaseManager.class) {
                if (sInstance == null) {
                    sInstance = new VpnBaseManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Pairs R.array.country_codes with R.array.flag_icons by index, so entry i of one must belong
     * to entry i of the other. If the lengths differ nothing is loaded, and every lookup in
     * getFlagResID falls back to ic_flag_default. A single unreadable entry is only skipped.
     */
    public void parseCountryCodeAndFlags() {

        TypedArray codes = AppContext.get().getResources().obtainTypedArray(R.array.country_codes);
        TypedArray flags = AppContext.get().getResources().obtainTypedArray(R.array.flag_icons);

        if (codes.length() != flags.length()) {
            // Both typed arrays are recycled on each exit path, because TypedArray instances are
            // pooled resources that must be returned.
            codes.recycle();
            flags.recycle();
            return;
        }

        for (int i = 0; i < codes.length(); i++) {
            try {
                String code = codes.getString(i);
                // An entry that is not a resource reference yields the default flag id instead of
                // failing.
                int flagResID = flags.getResourceId(i, R.drawable.ic_flag_default);
                mServerFlags.put(code, flagResID);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        codes.recycle();
        flags.recycle();
    }

    /**
     * A null code, or one missing from the map, returns ic_flag_default rather than 0, so callers
     * always get a drawable id.
     */
    public int getFlagResID(String code) {
        if ((code != null) && (mServerFlags.containsKey(code))) {
            return mServerFlags.get(code);
        }
        return R.drawable.ic_flag_default;
    }

    /**
     * Updates the field and the persisted preference together, so a manager built after a process
     * restart starts from the same server.
     */
    public void saveCurrentServerDetails(VpnServerDetails serverDetails) {
        this.mCurrentServerDetails = serverDetails;
        VpnPrefs.getInstance().SERVER_DETAILS.set(serverDetails);
    }

    public void saveChangeLocationLastServerConnection(VpnServerDetails serverDetails) {
        this.mChangeLocationLastServerConnection = serverDetails;
        VpnPrefs.getInstance().CHANGE_LOCATION_LAST_SERVER_CONNECTION.set(serverDetails);
    }

    public VpnServerDetails getCurrentServerDetails() {
        return mCurrentServerDetails;
    }

    public VpnServerDetails getChangeLocationLastServerConnection() {
        return mChangeLocationLastServerConnection;
    }

    /**
     * True only when a current server, its location and the argument are all non-null and the
     * location equals the argument exactly, including case.
     */
    public boolean checkIfSelectedServerIsCurrentServer(String countryLocale) {

        if (mCurrentServerDetails != null && countryLocale != null) {
            String serverLocation = mCurrentServerDetails.getServerLocation();
            if (serverLocation != null) {
                return serverLocation.equals(countryLocale);
            }
        }

        return false;
    }

    public boolean lastServerDetailsExist() {
        return (mCurrentServerDetails != null && mCurrentServerDetails.getServerID() != null);
    }

    public boolean isChangeLocationLastServerConnectionExist() {
        return (mChangeLocationLastServerConnection != null && mChangeLocationLastServerConnection.getServerID() != null);
    }

    /**
     * Stores fresh empty VpnServerDetails objects instead of null, so both getters keep returning
     * objects after a clear and the prefs hold matching empty values.
     */
    public void clearServerDetails() {
        VpnPrefs prefs = VpnPrefs.getInstance();

        //clear memory
        mCurrentServerDetails = new VpnServerDetails();
        prefs.SERVER_DETAILS.set(mCurrentServerDetails);
        mChangeLocationLastServerConnection = new VpnServerDetails();
        prefs.CHANGE_LOCATION_LAST_SERVER_CONNECTION.set(mChangeLocationLastServerConnection);
    }

    public boolean createVpnProfile(String serverLocation, VpnServerCredentials vpnCredentials) {
        return mOpenVpnManager.createVpnProfile(AppContext.get(), serverLocation, vpnCredentials);
    }

    public void deleteProfiles(ArrayList<String> profileList) {
        mOpenVpnManager.deleteProfilesFromMemory(profileList);
    }

    /**
     * Wraps the profile-name LiveData so that a null or empty name collection also wipes the saved
     * server choices. The mapping only runs while the returned LiveData is observed, so the wipe
     * happens when a value is emitted, not when this method is called.
     */
    public LiveData<Collection<String>> getVpnProfilesNames() {
        LiveData<Collection<String>> observable = mOpenVpnManager.getVpnProfilesNamesObservable();
        return Transformations.map(observable, collection -> {
            if (collection == null || collection.isEmpty()) {
                clearServerDetails();
            }

            return collection;
        });
    }

    public String getServerIP(String serverLocation) {
        return mOpenVpnManager.getServerIP(serverLocation);
    }

    public boolean isProfileExistAndVaild(String serverLocation) {
        return mOpenVpnManager.isProfileExistAndValid(serverLocation);
    }

    public void startBindingOpenVpnService(AppCompatActivity activity) {
        String currentLocale = RenlaTecLocaleManager.getInstance().getLocale();
        mOpenVpnManager.bindVPNService(activity, currentLocale);
    }

    public void unbindOpenVpnService(AppCompatActivity activity) {
        mOpenVpnManager.unbindVpnService(activity);
    }

    /**
     * Does nothing unless a saved server has an id. Otherwise the door is reported to analytics
     * and stored as LAST_CONNECTION_DOOR before the connect attempt, so both are recorded even if
     * the start throws.
     */
    public void startVpn(final VpnConstants.VpnDoor vpnDoor) {
        if (!lastServerDetailsExist()) {
            return;
        }

        String serverLocation  = getCurrentServerDetails().getServerLocation();
        MPRLog.i("RenlaTecVpn", "VpnManager: startVpn(): trying to connect to " + serverLocation);
        VpnAnalyticsUtils.reportConnectionState(vpnDoor, true);
        VpnPrefs.getInstance().LAST_CONNECTION_DOOR.set(vpnDoor);

        try {
            // A SecurityException here is treated as a VPN permission problem. It is logged, true
            // is posted to VpnPermissionsManager's observable for the UI, and the exception does
            // not propagate.
            mOpenVpnManager.startVpn(AppContext.get(), serverLocation);
        } catch (SecurityException e) {
            MPRLog.e("RenlaTecVpn", e.getMessage());

            //VPN Permission are denied for some reason
            VpnPermissionsManager.getInstance().setVpnPermissionState(true);
        }
    }

    public void showVpnPermissionDialog(AppCompatActivity activity) {
        mOpenVpnManager.showVpnPermissionDialog(activity);
    }

    public void stopVpn() {
        mOpenVpnManager.stopVpn();
    }

    /**
     * Turns the auto-Wi-Fi flag off before stopping, so any checkAutoConnection made after the
     * stop already sees the flag off.
     */
    public void stopVpnAndTurnAutoWifiOff() {
        updateAutoWifiConnectionStateAndNotifyObservers(false);
        stopVpn();
    }

    /**
     * Writes the preference synchronously but updates the LiveData with postValue, so this can be
     * called off the main thread. checkAutoConnection reads the new preference at once, while
     * observers get the value later on the main thread.
     */
    public void updateAutoWifiConnectionStateAndNotifyObservers(boolean enable) {
        VpnPrefs.getInstance().VPN_AUTO_WIFI_STATE.set(enable);
        mAutoWifiStateLiveData.postValue(enable);
    }

    public void saveTrustedNetworkStateInMemory(boolean enabled) {
        VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS_STATE.set(enabled);
    }

    public boolean getTrustedNetworkStateFromMemory() {
        return VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS_STATE.get();
    }

    public MutableLiveData<Boolean> getAutoWifiStateLiveData() {
        return mAutoWifiStateLiveData;
    }

    /**
     * @return - false when the vpn if off or failed
     * true -  else
     */
    public boolean isVpnServerConnected() {
        return mOpenVpnManager.isServerConnected();
    }

    /**
     * Example: with current location "Germany" and an active tunnel, checkVpnConnection("Germany")
     * is true, while "France" or a dropped tunnel gives false.
     */
    public boolean checkVpnConnection(String serverLocation) {
        return checkIfSelectedServerIsCurrentServer(serverLocation) && isVpnServerConnected();
    }

    public MutableLiveData<VpnStatus> getConnectionStatusObservable() {
        return mOpenVpnManager.getConnectionStatusObservable();
    }

    public MutableLiveData<Long> getConnectionTimeObservable() {
        return mOpenVpnManager.getConnectionTimeObservable();
    }

    public void initFindOptimalServerRetryHandler(ArrayList<VpnServerDetails> serverList, VpnIPGeoInfo vpnIPGeoInfo) {
        mFindOptimalServerRetryHandler.init(serverList, vpnIPGeoInfo);
    }

    /**
     * Each call returns a new LiveData that the retry handler's callbacks post into. It receives
     * the best server, or null when no server was found or the reported best server was null, so
     * observers must handle null.
     */
    public MutableLiveData<VpnServerDetails> findOptimalServer() {
        MutableLiveData mutableLiveData = new MutableLiveData();
        mFindOptimalServerRetryHandler.findOptimalServer(
                new FindOptimalServerRetryHandler.FindOptimalServerRetryListener() {
                    @Override
                    public void noOptimalServerFound() {
                        MPRLog.i("RenlaTecVpn", "VpnManager: noOptimalServerFound(): ");
                        mutableLiveData.postValue(null);
                    }

                    @Override
                    public void successfullyFindOptimalServer(VpnServerDetails bestServer) {
                        if (bestServer != null) {
                            MPRLog.d("RenlaTecVpn", "VpnManager: successfullyFindOptimalServer(): " + bestServer.getServerLocation());
                        }
                        mutableLiveData.postValue(bestServer);
                    }
                });

        return mutableLiveData;
    }

    public void stopFindingOptimalServerTask() {
        mFindOptimalServerRetryHandler.cancelPingTask();
    }

    /**
     * Listens for both general connectivity broadcasts and Wi-Fi on/off broadcasts on the
     * application context. getWiFiConnectivityObservable depends on this having run, which the
     * constructor does. Each call registers another receiver and replaces the field.
     */
    public void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiReceiver = new WifiReceiver();
        AppContext.get().registerReceiver(mWifiReceiver, intentFilter);
    }

    public MutableLiveData<Boolean> getWiFiConnectivityObservable() {
        return mWifiReceiver.getWiFiConnectivityObservable();
    }

    public Intent getFilePickerIntent() {
        return mOpenVpnManager.getFilePickerIntent();
    }

    public LiveData<List<String>> getTrustedNetworksLiveData() {
        return mTrustedNetworks;
    }

    /**
     * Changes the list held by the LiveData in place, then persists and reposts it. A name that is
     * already trusted leaves everything untouched, so this method never adds a duplicate.
     */
    public void addTrustedNetwork(String networkName) {
        List<String> trustedNetworks = mTrustedNetworks.getValue();

        if (!isNetworkTrusted(networkName)) {
            trustedNetworks.add(networkName);
            updateTrustedNetworkInPrefAndUpdateTheObservers(trustedNetworks);
        }
    }

    /**
     * Removes the first matching entry. The list is persisted and reposted even when the name was
     * not present.
     */
    public void removeTrustedNetwork(String network) {
        List<String> trustedNetworks = mTrustedNetworks.getValue();

        trustedNetworks.remove(network);
        updateTrustedNetworkInPrefAndUpdateTheObservers(trustedNetworks);
    }

    private void updateTrustedNetworkInPrefAndUpdateTheObservers(List<String> trustedNetworks) {
        VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS.set(trustedNetworks);
        mTrustedNetworks.postValue(trustedNetworks);
    }

    /**
     * Null or empty names are never trusted; any other name needs an exact, case-sensitive match
     * in the current list.
     */
    public boolean isNetworkTrusted(String networkName) {
        if (!TextUtils.isEmpty(networkName)) {
            return mTrustedNetworks.getValue().contains(networkName);
        }

        return false;
    }

    public boolean isCurrentlyConnectedToTrustedNetwork() {
        String wifiSSID = VpnWifiConnectivityManager.getWifiSSID(AppContext.get());

        return isNetworkTrusted(wifiSSID);
    }

    /**
     * Auto-connect needs all four conditions: an active subscription, Wi-Fi on and connected, the
     * auto-Wi-Fi flag on, and not being on a trusted network. A trusted SSID only counts while
     * VPN_TRUSTED_NETWORKS_STATE is on, so with that switch off even a listed network is
     * auto-protected.
     */
    public boolean checkAutoConnection() {
        boolean isWifiOnAndConnected = VpnWifiConnectivityManager.isWifiOnAndConnected(AppContext.get());
        boolean isAutoConnection = VpnPrefs.getInstance().VPN_AUTO_WIFI_STATE.get();
        boolean isSubscribed = RenlaTecSubscriptionManager.instance().isSubscribed();
        boolean isOnTrustedNetwork = VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS_STATE.get() && VpnBaseManager.getInstance().isCurrentlyConnectedToTrustedNetwork();

        return isSubscribed
                && isWifiOnAndConnected
                && isAutoConnection
                && !isOnTrustedNetwork;
    }

    /**
     * When the tunnel is up on a trusted network, the user gets the force-disconnect dialog.
     * Otherwise the VPN is started with the SECURE_WIFI_LOCATION door if checkAutoConnection
     * allows it. Nothing is stopped here when auto-connect is off.
     */
    public void onWifiProtectionSettingsChanged(AppCompatActivity activity) {
        boolean connected = isVpnServerConnected();
        boolean onTrustedNetwork = VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS_STATE.get() && VpnBaseManager.getInstance().isCurrentlyConnectedToTrustedNetwork();

        if (connected && onTrustedNetwork) {
            String wifiSSID = VpnWifiConnectivityManager.getWifiSSID(activity);
            VpnUiHelper.getInstance().displayTrustedNetworkForceDisconnectDialog(activity, wifiSSID);
        } else if (checkAutoConnection()) {
            startVpn(VpnConstants.VpnDoor.SECURE_WIFI_LOCATION);
        }
    }

    /**
     * For each saved server with an id, its profile is renamed using its stored location as both
     * the old and the new name. Only the current server also has its service locale set to the
     * app's current locale.
     */
    public void updateVpnLocale() {
        String currentLocale = RenlaTecLocaleManager.getInstance().getLocale();
        String oldProfileName = null;
        String newProfileName = null;
        if (isChangeLocationLastServerConnectionExist()) {
            oldProfileName = mChangeLocationLastServerConnection.getServerLocation();
            newProfileName = mChangeLocationLastServerConnection.getServerLocation();
            OpenVpnManager.getInstance().updateProfileName(AppContext.get(), oldProfileName, newProfileName);
        }

        if (lastServerDetailsExist()) {
            oldProfileName = mCurrentServerDetails.getServerLocation();
            newProfileName = mCurrentServerDetails.getServerLocation();
            OpenVpnManager.getInstance().updateProfileName(AppContext.get(), oldProfileName, newProfileName);
            OpenVpnManager.getInstance().updateServiceLocale(newProfileName, currentLocale);
        }
    }

    /**
     * The argument must be an ArrayList, or the cast throws ClassCastException. The list is kept
     * by reference, and the refresh time is stamped with now, which restarts the ten-minute window
     * checked by checkRefreshServerListTime.
     */
    public void setServerList(List<VpnServerDetails> serverList) {
        mServerList = (ArrayList<VpnServerDetails>) serverList;
        long currentTime = System.currentTimeMillis();
        VpnPrefs.getInstance().SERVER_LIST_LAST_REFRESH_TIME.set(currentTime);
    }

    public ArrayList<VpnServerDetails> getServerList() {
        return mServerList;
    }

    public boolean checkRefreshServerListTime() {
        MPRLog.i("RenlaTecVpn", "VpnManager: checkRefreshServerListTime(): ");

        //check if 10 minutes has pass since the last refresh
        long tenMinutesInMillisecond = 60 * 10 * 1000;
        // Example: a last refresh at 1,000,000 ms with now at 1,700,000 ms gives 1,600,000 <
        // 1,700,000, so a refresh is due; with now at 1,500,000 ms it is not. A stored 0 means the
        // list was never refreshed and always forces a refresh.
        long lastRefreshTimeInMilli = VpnPrefs.getInstance().SERVER_LIST_LAST_REFRESH_TIME.get();
        long currentTimeInMilli = System.currentTimeMillis();

        MPRLog.d("RenlaTecVpn", "VpnManager: checkRefreshServerListTime: lastRefreshTimeInMilli: " + lastRefreshTimeInMilli + " currentTimeInMilli: " + currentTimeInMilli + " idleTimeInMillisecond: " + tenMinutesInMillisecond);

        if ((lastRefreshTimeInMilli == 0) || (lastRefreshTimeInMilli + tenMinutesInMillisecond < currentTimeInMilli)) {
            MPRLog.i("RenlaTecVpn", "VpnManager: checkRefreshServerListTime(): The time passed we need to refresh the list");
            return true;
        }

        MPRLog.i("RenlaTecVpn", "VpnManager: checkRefreshServerListTime(): The time has'nt passed no need to refresh the list");
        return false;
    }

    /**
     * Sorts the passed list in place, ignoring case. The second comparator orders by country and,
     * within equal countries, by state. For example, (US, Texas), (Canada, Ontario), (us, Alaska)
     * ends as Canada/Ontario, us/Alaska, US/Texas.
     */
    public void sortServerListByCountryAndState(List<VpnServerDetails> serverList) {
        // First Sort by Country
        Collections.sort(serverList, (server1, server2) -> {
            String countryLocale1 = server1.getCountryByLocale();
            String countryLocale2 = server2.getCountryByLocale();

            return (countryLocale1.compareToIgnoreCase(countryLocale2));
        });

        // then sort by States
        Collections.sort(serverList, (server1, server2) -> {
            String stateLocale1 = server1.getStateByLocale();
            String stateLocale2 = server2.getStateByLocale();

            String countryLocale1 = server1.getCountryByLocale();
            String countryLocale2 = server2.getCountryByLocale();

            if (countryLocale1.compareToIgnoreCase(countryLocale2) == 0) {
                return (stateLocale1.compareToIgnoreCase(stateLocale2));
            } else {
                return (countryLocale1.compareToIgnoreCase(countryLocale2));
            }
        });
    }

    /**
     * Chooses the production or the debug locations array through DebugLevelManager, then pairs it
     * index by index with R.array.regions. Mismatched lengths leave mServerLocations empty, and
     * unreadable entries are skipped.
     */
    public void parseRegionsAndLocations() {

        TypedArray regions = AppContext.get().getResources().obtainTypedArray(R.array.regions);
        TypedArray locations = DebugLevelManager.instance().isProduction() ? AppContext.get().getResources().obtainTypedArray(R.array.locations_prod)
                : AppContext.get().getResources().obtainTypedArray(R.array.locations_debug);

        if (regions.length() != locations.length()) {
            regions.recycle();
            locations.recycle();
            return;
        }

        for (int i = 0; i < regions.length(); i++) {
            try {
                String region = regions.getString(i);
                String location = locations.getString(i);
                mServerLocations.put(region, location);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        regions.recycle();
        locations.recycle();
    }
}
