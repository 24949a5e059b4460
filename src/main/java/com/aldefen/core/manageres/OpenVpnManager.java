/*
 * Wraps the embedded OpenVPN library behind one shared instance that profile screens and
 * connection screens use. It binds two library services: the VPN service, which receives stop,
 * pause, locale and notification calls, and the status service, whose callbacks go through
 * updateState into LiveData streams for status and connect time. Profiles are parsed from .ovpn
 * bytes, checked, and saved through ProfileManager, and the list of profile names is republished
 * after each change. The shared field mLastConnectionStatus keeps startVpn from launching twice
 * and is cleared on every failure or stop. Callers must bind the services and obtain VPN consent
 * before stop, pause or start can act.
 */
package com.aldefen.core.manageres;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.network.RestClient;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnServerCredentials;
import com.aldefen.core.models.VpnStatus;
import com.aldefen.core.views.activities.VpnDisconnectActivity;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.IServiceStatus;
import de.blinkt.openvpn.core.IStatusCallbacks;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNStatusService;
import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.fragments.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

public class OpenVpnManager {

    /**
     * Set only by the connection callbacks below.
     */
    private boolean vpnServiceConnected;

    private static final String TAG = "OpenVpnManager";
    /**
     * Request code for the consent dialog started in showVpnPermissionDialog; the activity's
     * result handler must compare against this value, 100.
     */
    public static final int REQUEST_VPN_PERMISSIONS = 100;

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile OpenVpnManager mInstance;

    /**
     * Status stream posted from binder callbacks and from the create, stop and delete paths;
     * postValue is used so these may run off the main thread.
     */
    private MutableLiveData<VpnStatus> mConnectionStatusObservable;
    /**
     * Holds null rather than an empty list when ProfileManager returns no collection; see
     * loadProfilesFromMemory.
     */
    private MutableLiveData<Collection<String>> mVpnProfilesNamesObservable;
    /**
     * Connect time read from the bound service; reset to 0 while a connection attempt is under
     * way.
     */
    private MutableLiveData<Long> mConnectTime;
    /**
     * Latest library level, or null after stop, deletion, a failed check or missing permission;
     * startVpn treats LEVEL_START and LEVEL_CONNECTED as "already running".
     */
    private ConnectionStatus mLastConnectionStatus;
    private IServiceStatus mStatusService;
    /**
     * Profile last created or looked up by startVpn; its name is sent to the service when the
     * binding comes up, and an empty string is sent when this is null.
     */
    private VpnProfile mConnectedProfile;
    /**
     * Null until onServiceConnected runs and again after the service drops, which sends stopVpn,
     * pauseVPN and resumeVPN down their no-service paths.
     */
    private IOpenVPNServiceInternal mService = null;
    private ProfileManager mProfileManager;

    /**
     * Kept so that a binding made later still receives the most recent locale.
     */
    private String mCurrentLocale;

    // notification data
    private String mNotificationClassName;
    /**
     * These notification fields are filled in bindVPNService and pushed to the service only once
     * the binding connects.
     */
    private String mNotificationActionButtonLabel;
    private String mNotificationActionClassName;

    /**
     * Calls setValue, which LiveData allows only on the main thread, so the first getInstance call
     * must happen there; observers get the saved profile names at once.
     */
    private OpenVpnManager() {
        mConnectionStatusObservable = new MutableLiveData<>();
        mVpnProfilesNamesObservable = new MutableLiveData<>();
        mConnectTime = new MutableLiveData<>();

        PRNGFixes.apply();
        mProfileManager = ProfileManager.getInstance(AppContext.get());
        mVpnProfilesNamesObservable.setValue(loadProfilesFromMemory());
    }



    /**
     * Double-checked locking: the inner null test stops two threads that both passed the outer
     * test from each building an instance.
     */
    public static OpenVpnManager getInstance() {
        if (mInstance == null) {
            synchronized (OpenVpnManager.class) {
                if (mInstance == null) {
                    mInstance = new OpenVpnManager();
                }
            }
        }
        return mInstance;
    }



    /**
     * Stores the notification target and locale before binding because onServiceConnected reads
     * them; the binding belongs to this activity, so unbindVpnService must be given the same one.
     */
    public void bindVPNService(AppCompatActivity activity,String currentLocale) {
        MPRLog.d(TAG, "bindVPNService() called with: activity = [" + activity+ "], currentLocale = [" + currentLocale + "]");
        mNotificationClassName = activity.getClass().getName();
        mNotificationActionButtonLabel = AppContext.get().getString(R.string.aldefen_notification_disconnect_button);
        mNotificationActionClassName = VpnDisconnectActivity.class.getName();
        mCurrentLocale = currentLocale;
        Intent intent = new Intent(activity, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        activity.bindService(intent, mVpnServiceConnection, AppCompatActivity.BIND_AUTO_CREATE);
    }

    /**
     * Binds with the application context, so status callbacks are not tied to any one activity's
     * lifecycle.
     */
    public void bindVpnStatusService() {
        MPRLog.d(TAG, "bindVpnStatusService() called");
        Intent intent = new Intent(AppContext.get(), OpenVPNStatusService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        AppContext.get().bindService(intent, mVpnServiceStatusConnection, AppCompatActivity.BIND_AUTO_CREATE);
    }

    /**
     * Android throws IllegalArgumentException when the connection is not bound to this context,
     * for example on a second unbind or a different activity; that case is only logged.
     */
    public void unbindVpnService(AppCompatActivity activity) {
        MPRLog.d(TAG, "unbindVpnService() called with: activity = [" + activity + "]");
        try {
            if (mVpnServiceConnection != null) {
                activity.unbindService(mVpnServiceConnection);
                vpnServiceConnected = false;
            }
        }catch (IllegalArgumentException e){
            MPRLog.d("RenlaTecVpn", "OpenVpnManager: unbindVpnService(): ", e);
        }
    }

    /**
     * On connect, pushes the locale with the profile name, the notification target and its
     * disconnect action, then publishes the service's connect time; a RemoteException skips any
     * pushes still pending.
     */
    private ServiceConnection mVpnServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            MPRLog.d(TAG, "onServiceConnected() called with: className = [" + className + "], service = [" + service + "]");
            vpnServiceConnected = true;
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
            try {
                String profileName = mConnectedProfile != null?mConnectedProfile.getName():"";
                mService.updateLocale(mCurrentLocale, profileName);
                // set notification data last seen from view
                mService.setNotificationActivityClassName(mNotificationClassName);
                mService.setNotificationAction(mNotificationActionButtonLabel, mNotificationActionClassName);
                mConnectTime.postValue(mService.getConnectTime());

            } catch (RemoteException e) {
                MPRLog.e("RenlaTecVpn", "OpenVpnManager: onServiceConnected(): ", e);
            }
        }

        // Android calls this when the service's process goes away; clearing mService makes later
        // control calls fall back to their no-service branches.
        public void onServiceDisconnected(ComponentName arg0) {
            MPRLog.d(TAG, "onServiceDisconnected() called with: arg0 = [" + arg0 + "]");
            mService = null;
            vpnServiceConnected = false;
        }
    };

    /**
     * Registers a callback whose state updates all go to updateState; log items, byte counts and
     * the connected-UUID event are ignored.
     */
    private ServiceConnection mVpnServiceStatusConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            MPRLog.d(TAG, "onServiceConnected() called with: className = [" + className + "], service = [" + service + "]");
            mStatusService = IServiceStatus.Stub.asInterface(service);
            try {
                mStatusService.registerStatusCallback(new IStatusCallbacks.Stub() {
                    @Override
                    public void updateStateString(String state, String logmessage, int resid, ConnectionStatus level, Intent intent) throws RemoteException {
                        // The library passes a string resource id; it is resolved to text here, so
                        // updateState only deals with display strings.
                        OpenVpnManager.this.updateState(state, AppContext.get().getString(resid), level);
                    }

                    @Override
                    public void newLogItem(LogItem item) { }

                    @Override
                    public void updateByteCount(long in, long out) { }

                    @Override
                    public void connectedVPN(String uuid) { }
                });
            } catch (RemoteException e) {
                MPRLog.e("RenlaTecVpn", "OpenVpnManager: onServiceConnected(): ", e);
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            MPRLog.d(TAG, "onServiceDisconnected() called with: arg0 = [" + arg0 + "]");
            mStatusService = null;
        }
    };


    /**
     * Maps library levels to app levels. For example, LEVEL_CONNECTING_SERVER_REPLIED posts
     * CONNECTING and a connect time of 0, while LEVEL_START posts CONNECTING and leaves the time
     * alone. Levels not listed post nothing, but they are still recorded below.
     */
    private void updateState(String state, String msg, ConnectionStatus level) throws RemoteException {
        MPRLog.i(TAG, "OpenVpnManager: updateState(): connection status = " + level + " state = " + state + " last connection status " + mLastConnectionStatus);
        switch (level) {
           case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
           case LEVEL_CONNECTING_SERVER_REPLIED:
           case LEVEL_START:
               mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.CONNECTING, msg));
               if (level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                       || level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED){
                   mConnectTime.postValue(0L);
               }
                break;

            // A successful connection refreshes the connect time from the service when one is
            // bound, posts CONNECTED, and evicts the REST client's pooled connections so later
            // requests open new ones.
            case LEVEL_CONNECTED:
                if (level == ConnectionStatus.LEVEL_CONNECTED && mService != null){
                    mConnectTime.postValue(mService.getConnectTime());
                    MPRLog.d("RenlaTecVpn", "OpenVpnManager: updateState(): time = " + mService.getConnectTime());
                }
                mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.CONNECTED, msg));
                evictAllConnections();
                break;

            case LEVEL_AUTH_FAILED:
                mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.AUTH_FAILED, msg));
                break;

            case LEVEL_NONETWORK:
            case LEVEL_NOTCONNECTED:
                mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.NOT_CONNECTED, msg));
                break;
        }
        // Recorded for every level, unmapped ones included, so isServerConnected and the early
        // return in startVpn see the newest state.
        mLastConnectionStatus = level;
    }

    /**
     * Parses the .ovpn bytes, sets the credentials and name, replaces any profile with the same
     * name, checks the result, and saves both the profile and the list. Returns true only if all
     * of that succeeds. Any failure posts AUTH_FAILED with an empty message and returns false.
     */
    public boolean createVpnProfile(Context context, String profileName, VpnServerCredentials vpnServerCredentials) {
        MPRLog.d(TAG, "createVpnProfile() called with: context = [" + context + "], profileName = [" + profileName + "], vpnServerCredentials = [" + vpnServerCredentials + "]");


        try {
            String userName = vpnServerCredentials.getUsername();
            String userPassword = vpnServerCredentials.getPassword();
            ByteArrayOutputStream ovpnByteArrayOutputStream = vpnServerCredentials.getOvpnByteArrayOutputStream();

            // A null username, password or config stream becomes a SecurityException, which the
            // outer catch turns into AUTH_FAILED.
            if (userName == null || userPassword == null || ovpnByteArrayOutputStream == null) {
                throw new SecurityException("OpenVpn: missing credentials");
            }
            try {
                ConfigParser cp = new ConfigParser();
                ByteArrayInputStream fileInputStream = new ByteArrayInputStream(ovpnByteArrayOutputStream.toByteArray());
                cp.parseConfig(new InputStreamReader(fileInputStream));
                mConnectedProfile = cp.convertProfile();

                mConnectedProfile.mUsername = userName;
                mConnectedProfile.mPassword = userPassword;
                mConnectedProfile.mName = profileName;

                // check if vpn profile name already exist and remove it if true
                VpnProfile currentProfile = mProfileManager.getProfileByName(profileName);
                // The existing profile is removed before the new one is checked, so if the check
                // fails, neither profile remains under this name.
                if (currentProfile != null) mProfileManager.removeProfile(context, currentProfile);

                // Cleared so that a later startVpn is not skipped by a stale START or CONNECTED
                // level.
                mLastConnectionStatus = null;
                if (checkProfile(mConnectedProfile)) {
                    // Adds to memory, saves the profile itself, then saves the list; afterwards
                    // the names stream is republished to include the new name.
                    mProfileManager.addProfile(mConnectedProfile);
                    mProfileManager.saveProfile(context, mConnectedProfile);
                    mProfileManager.saveProfileList(context);
                    mVpnProfilesNamesObservable.postValue(loadProfilesFromMemory());
                } else {
                    mConnectedProfile = null;
                    // The inner catch handles only parse and I/O errors, so this exception passes
                    // through it to the outer catch.
                    throw new SecurityException("OpenVpn: missing credentials");
                }
                MPRLog.i("RenlaTecVpn", "OpenVpnManager: createVpnProfile(): creating vpn profile");
                return true;
            } catch (IOException | ConfigParser.ConfigParseError e) {
                mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.AUTH_FAILED, ""));
                MPRLog.e("RenlaTecVpn", "OpenVpnManager: createVpnProfile(): failed to create vpn profile ", e);
            }
        } catch (SecurityException e) {
            mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.AUTH_FAILED, ""));
            MPRLog.e("RenlaTecVpn", "OpenVpnManager: createVpnProfile(): failed to create vpn profile ", e);
        }
        return false;
    }

    /**
     * Looks a profile up by name and runs checkProfile on it; a missing profile also clears the
     * last level.
     */
    public boolean isProfileExistAndValid(String profileName) {
        VpnProfile vpnProfile  = mProfileManager.getProfileByName(profileName);
        if (vpnProfile != null ) {
            return checkProfile(vpnProfile);
        } else {
            mLastConnectionStatus = null;
            return false;
        }
    }

    /**
     * The library returns a string resource id, and only no_error_found means valid. Any other id
     * is its error message, which is logged, the last level is cleared, and false is returned.
     */
    public boolean checkProfile(VpnProfile vpnProfile) {
        int ret = vpnProfile.checkProfile(AppContext.get());
        if (ret != de.blinkt.openvpn.R.string.no_error_found) {
            mLastConnectionStatus = null;
            MPRLog.e("RenlaTecVpn", "OpenVpnManager: checkProfile(): " + AppContext.get().getString(ret));
            return false;
        }
        return true;
    }

    /**
     * VpnService.prepare returns null when the app already holds VPN consent, and an Intent for
     * the consent screen otherwise.
     */
    public boolean prepareVpnAndCheckPermission(Context context) {
        Intent intent = VpnService.prepare(context);
        return intent == null;
    }

    /**
     * Does nothing when consent already exists; otherwise the outcome arrives in the activity's
     * result callback under REQUEST_VPN_PERMISSIONS.
     */
    public void showVpnPermissionDialog(AppCompatActivity activity) {
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, REQUEST_VPN_PERMISSIONS);
                MPRLog.i("RenlaTecVpn", "OpenVpnManager: showVpnPermissionDialog(): display vpn permission dialog");
            } catch (ActivityNotFoundException e) {
                MPRLog.e("RenlaTecVpn", "OpenVpnManager: showVpnPermissionDialog(): failed to display vpn permission dialog ", e);
            }
        }
    }

    /**
     * Throws SecurityException without consent, and returns quietly when the last level is START
     * or CONNECTED. Otherwise it launches only a profile that exists and passes checkProfile, so
     * an unknown name leaves the last level unchanged and starts nothing.
     */
    public void startVpn(Context context, String profileName) throws SecurityException {
        MPRLog.d(TAG, "startVpn() called with: context = [" + context + "], profileName = [" + profileName + "]");
        boolean hasVPNPermission = prepareVpnAndCheckPermission(context);
        if (!hasVPNPermission) {
            mLastConnectionStatus = null;
            throw new SecurityException("OpenVpn: missing VPN Permission");
        }
        if ((mLastConnectionStatus == ConnectionStatus.LEVEL_START)
                || mLastConnectionStatus == ConnectionStatus.LEVEL_CONNECTED) {
            return;
        }
        // Assigned before the validity check, so this holds null for an unknown name even though
        // nothing is launched.
        mConnectedProfile = mProfileManager.getProfileByName(profileName);
        if (isProfileExistAndValid(profileName)) {
            MPRLog.i("RenlaTecVpn", "OpenVpnManager: startVpn(): start vpn "  + profileName);
            // Set before launching, so a repeat call during the launch returns early instead of
            // starting a second tunnel.
            mLastConnectionStatus = ConnectionStatus.LEVEL_START;
            VPNLaunchHelper.startOpenVpn(mConnectedProfile, context);
            ProfileManager.setConnectedVpnProfile(context, mConnectedProfile);
        }
    }

    /**
     * Resets the last level and posts NOT_CONNECTED whether or not a service is bound; when the
     * remote stop call throws, neither happens and only the error is logged.
     */
    public void stopVpn() {
        MPRLog.d(TAG, "stopVpn() called");
        if (mService != null) {
            try {
                MPRLog.i("RenlaTecVpn", "OpenVpnManager: stopVpn(): stop vpn "  + ((mConnectedProfile != null && mConnectedProfile.mName != null)?mConnectedProfile.mName:""));
                mService.stopVPN(false);
                mLastConnectionStatus = null;
                mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.NOT_CONNECTED, ""));
            } catch (RemoteException e) {
                MPRLog.e("RenlaTecVpn", "OpenVpnManager: stopVpn(): failed to stop vpn ", e);
            }
        } else {
            mLastConnectionStatus = null;
            mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.NOT_CONNECTED, ""));
        }
    }

    /**
     * Does nothing when unbound; a RemoteException from the service is passed on to the caller, as
     * it is in resumeVPN.
     */
    public void pauseVPN() throws RemoteException {
        MPRLog.d(TAG, "pauseVPN() called");
        if (mService != null) {
            mService.userPause(true);
        }
    }

    public void resumeVPN() throws RemoteException {
        MPRLog.d(TAG, "resumeVPN() called");
        if (mService != null) {
            mService.userPause(false);
        }
    }

    public MutableLiveData<VpnStatus> getConnectionStatusObservable() {
        return mConnectionStatusObservable;
    }

    public boolean isServerConnected() {
        return mLastConnectionStatus != null && mLastConnectionStatus == ConnectionStatus.LEVEL_CONNECTED;
    }

    public MutableLiveData<Long> getConnectionTimeObservable() {
        return mConnectTime;
    }

    /**
     * Runs on a new thread so the caller, often the binder thread inside updateState, is not held
     * up; it is skipped when RestClient.get returns null.
     */
    public void evictAllConnections() {
        MPRLog.d(TAG, "evictAllConnections() called");
        new Thread(() -> {
            RestClient restClient = RestClient.get();
            if (restClient != null) {
                restClient.connectionPoolEvictAll();
            }
        }).start();
    }

    public MutableLiveData<Collection<String>> getVpnProfilesNamesObservable() {
        return mVpnProfilesNamesObservable;
    }

    /**
     * Returns null, not an empty list, when ProfileManager has no collection, so observers must
     * handle null; names are copied in the collection's iteration order.
     */
    private Collection<String> loadProfilesFromMemory(){
        Collection<VpnProfile> profiles = mProfileManager.getProfiles();
        Collection<String> mappedProfiles = null;
        if (profiles != null) {
            mappedProfiles = new ArrayList<>();
            for (VpnProfile profile:profiles){
                mappedProfiles.add(profile.mName);
            }
        }
        return mappedProfiles;
    }

    /**
     * Removes each named profile that exists and skips unknown names. If any removed profile
     * equals the last connected one, the last level is cleared, that profile is marked
     * disconnected, and AUTH_FAILED is posted. For example, deleting ["a","b"] where "b" was last
     * connected removes both and posts AUTH_FAILED once.
     */
    public void deleteProfilesFromMemory(ArrayList<String> list){
        boolean isProfileDeleted = false;
        for (int i = 0; i < list.size(); i++) {
            String profileName = list.get(i);
            VpnProfile vpnProfile = mProfileManager.getProfileByName(profileName);
            if (vpnProfile != null) {
                VpnProfile lastConnectedVPN = ProfileManager.getLastConnectedVpn();
                if (lastConnectedVPN != null && vpnProfile.equals(lastConnectedVPN)){
                    isProfileDeleted = true;
                }
                mProfileManager.removeProfile(AppContext.get(), vpnProfile);
            }
        }
        if (isProfileDeleted){
            mLastConnectionStatus = null;
            ProfileManager.setConntectedVpnProfileDisconnected(AppContext.get());
            mConnectionStatusObservable.postValue(new VpnStatus(VpnStatus.VpnConnectionLevel.AUTH_FAILED, ""));
        }
        // Republished once after the whole batch, rather than once per removal.
        mVpnProfilesNamesObservable.postValue(loadProfilesFromMemory());
    }

    /**
     * Returns null when no profile has this name.
     */
    public String getServerIP(String profileName) {
        VpnProfile profile = mProfileManager.getProfileByName(profileName);
        if (profile != null) {
            return profile.getServerIP();
        }
        return null;
    }

    public Intent getFilePickerIntent() {
        return Utils.getFilePickerIntent(AppContext.get(), Utils.FileType.OVPN_CONFIG);
    }

    /**
     * The names stream is not republished here, so observers keep showing the old name until
     * another change posts the list.
     */
    public void updateProfileName(Context context,String oldName, String newName){
        mProfileManager.setProfileName(context,oldName, newName);
    }

    /**
     * Stores the locale even when no service is bound, so the next onServiceConnected sends it; a
     * remote failure is only logged.
     */
    public void updateServiceLocale(String profileName, String currentLocale){
        mCurrentLocale = currentLocale;
        if (mService != null) {
            try {
                mService.updateLocale(mCurrentLocale, profileName);
            } catch (RemoteException e) {
                MPRLog.w("RenlaTecVpn", "OpenVpnManager: updateLocale(): ", e);
            }
        }
    }
}
