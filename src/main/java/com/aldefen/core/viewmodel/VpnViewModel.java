package com.aldefen.core.viewmodel;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.manageres.VpnLoaderManager;
import com.aldefen.core.manageres.VpnMypManager;
import com.aldefen.core.manageres.VpnPermissionsManager;
import com.aldefen.core.manageres.VpnUserManager;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.models.VpnLoader;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.models.VpnServerUIObject;
import com.aldefen.core.models.VpnStatus;
import com.aldefen.core.network.VpnNetworkConstants;
import com.aldefen.core.network.VpnNetworkConstants.GetServerCredentialsResponse;
import com.aldefen.core.network.repositories.GetIPGeoInfoRepository;
import com.aldefen.core.network.repositories.GetServerCredentialsRepository;
import com.aldefen.core.network.repositories.GetVpnServersForUnsubscribedUserRepository;
import com.aldefen.core.network.repositories.GetVpnServersRepository;
import com.aldefen.core.network.repositories.RegisterVpnUserRepository;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.utils.VpnConstants;

import java.util.ArrayList;
import java.util.List;

import static com.aldefen.core.network.VpnNetworkConstants.GetServerCredentialsResponse.FAILED_TO_GET_SERVER_CREDENTIALS;
import static com.aldefen.core.network.VpnNetworkConstants.GetServerCredentialsResponse.PAYMENT_REQUIRED_OUT_OF_QUOTA;
import static com.aldefen.core.network.VpnNetworkConstants.GetServerCredentialsResponse.SUCCESSFULLY_GET_SERVER_CREDENTIALS;
import static com.aldefen.core.utils.VpnConstants.VpnDoor.CHANGE_LOCATION;
import static com.aldefen.core.utils.VpnConstants.VpnDoor.HIDE_LOCATION;
import static com.aldefen.core.utils.VpnConstants.VpnDoor.SECURE_WIFI_LOCATION;

/**
 * View model for the VPN screens. Every request method returns a fresh LiveData fed by one network
 * call or a chain of calls, and failures arrive as null or FAILED_TO_GET_SERVER_CREDENTIALS rather
 * than as exceptions.
 */
public class VpnViewModel extends ViewModel
{
    /*
     *   Fields
     */

    // streams helper
    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    // vpn manager
    private VpnBaseManager mVpnManager;

    /*
     *   C'tor
     */

    public VpnViewModel()
    {
        // Connection, server and loader state live in the manager singleton, not in this view
        // model, so they outlive a single view model instance.
        mVpnManager = VpnBaseManager.getInstance();
    }

    /*
     *  IP GEO Info
     */

    /**
     * requesting IP Geo info of the current device, this data may contain several types of geo information
     * like city; time zone;  country; coordinates; ip; etc
     *
     * @return live data reference, null is posted on failure
     */
    public LiveData<VpnIPGeoInfo> getDeviceIPGeoInfo()
    {
        MPRLog.i("RenlaTecVpn", "VpnMypProvider: getDeviceIPGeoInfo(): Request for IP Geo info");

        // A new LiveData is created per call. postValue allows the callback to come from any
        // thread, and null marks a failure.
        MutableLiveData<VpnIPGeoInfo> retValue = new MutableLiveData<>();

        new GetIPGeoInfoRepository()
            .doRequest()
            .subscribe(retValue::postValue, e ->
                                               {

                                                   MPRLog.e("RenlaTecVpn", "VpnMypProvider: getDeviceIPGeoInfo(): Result: failed to get current IP geo info ", e);

                                                   retValue.postValue(null);
                                               });

        return retValue;
    }

    /*
     *   Vpn servers
     */

    /**
     * Requesting vpn servers according to the user's subscription state
     *
     * @return live data reference
     */
    public LiveData<ArrayList<VpnServerDetails>> getVpnServers()
    {
        // The loader is shown before the request and hidden only through the listener below.
        MediatorLiveData<ArrayList<VpnServerDetails>> retValue = new MediatorLiveData<>();

        requestVpnLoader(AppContext.get().getString(R.string.aldefen_get_vpn_servers));

        // The subscription state is read once per call. A later change does not switch the source
        // of this LiveData.
        LiveData<ArrayList<VpnServerDetails>> responseLiveData = RenlaTecSubscriptionManager.instance().isSubscribed() ? getVpnServersForSubscribedUser()
                                                                                                                        : getVpnServersForUnsubscribedUser();

        // This listener also runs for the null that both server requests post on failure, so the
        // loader is always hidden when a result arrives.
        retValue.addSource(responseLiveData,responseListOfVpnServers -> {
            requestHideLoader();
            retValue.postValue(responseListOfVpnServers);
        });

        return retValue;
    }

    /**
     * Requesting vpn servers for subscribed user,
     *
     * - Because this is a critical method in the establish connection process,
     *      and we want also to handle exceptional cases of failure,
     *
     * - In case the user is not registered yet, he will be registered and in case of any failure,
     *      this fail reason is reported to the ui thread
     *
     * @return live data reference, null is posted on failure
     */
    public LiveData<ArrayList<VpnServerDetails>> getVpnServersForSubscribedUser()
    {
        // When the user is not registered, the server request is chained after registration with
        // flatMap. It is sent only if registration succeeded, and an error from either step
        // reaches the same error handler.
        MutableLiveData<ArrayList<VpnServerDetails>> retValue = new MutableLiveData<>();

        GetVpnServersRepository vpnServersRepo = new GetVpnServersRepository();

        /*
         * Subscribing to the request, each emitted response will be propagated to UI thread
         */
        (!VpnUserManager.getInstance().isVpnUserRegistered()
            // register the user first, and only then request the vpn servers
            ? new RegisterVpnUserRepository().doRequest().flatMap(response -> vpnServersRepo.doRequest())
            : vpnServersRepo.doRequest())
            .subscribe(response ->
                                  {
                                      MPRLog.i("RenlaTecVpn", "getVpnServersForSubscribedUser: Result: Successfully get vpn servers");

                                      retValue.postValue(response);
                                  }, e ->
                                  {
                                      MPRLog.e("RenlaTecVpn", "getVpnServersForSubscribedUser: Result: failed to get vpn servers ", e);

                                      // The modal message is raised here, so callers do not show
                                      // their own message for this failure.
                                      requestModalMessage(AppContext.get().getString(R.string.aldefen_myp_failed_to_create_vpn_user));

                                      // Callers receive null on failure and must check for it
                                      // before iterating.
                                      retValue.postValue(null);
                                  });

        return retValue;
    }

    /**
     * Requesting vpn servers for unsubscribed user,
     *
     * - Because this is a critical method in the establish connection process,
     *      we want also to handle exceptional cases of failure.
     *
     * - In case of any failure, this fail reason is reported to the ui thread
     *
     * @return live data reference, null is posted on failure
     */
    public LiveData<ArrayList<VpnServerDetails>> getVpnServersForUnsubscribedUser()
    {
        MPRLog.i("RenlaTecVpn", "VpnMypViewModel: getVpnServersForUnsubscribedUser(): Request for vpn servers for unsubscribed user");

        MutableLiveData<ArrayList<VpnServerDetails>> retValue = new MutableLiveData<>();

        GetVpnServersForUnsubscribedUserRepository vpnServersRepo = new GetVpnServersForUnsubscribedUserRepository();

        // subscribing to the request, each emitted response will be propagated to UI thread
        vpnServersRepo.doRequest().subscribe(response ->
                                       {
                                           MPRLog.i("RenlaTecVpn", "VpnMypViewModel: getVpnServersForUnsubscribedUser(): Result: successfully get vpn servers");

                                           retValue.postValue(response);
                                       }, e ->
                                       {
                                           // Unlike the subscribed path, no modal message is
                                           // shown. The caller only sees null.
                                           retValue.postValue(null);

                                           MPRLog.e("RenlaTecVpn", "VpnMypViewModel: getVpnServersForUnsubscribedUser(): Result: failed to get vpn servers ", e);
                                       });

        return retValue;
    }

    /**
     * From the given list of vpn servers, create a new list of vpn server ui objects
     *
     * @param vpnServerList vpn server list
     * @return      list of vpn ui server objects
     */
    public ArrayList<VpnServerUIObject> buildVpnServerUiObjects(List<VpnServerDetails> vpnServerList)
    {
        // The order of the input list is kept. An empty list gives an empty result, and a null
        // list throws NullPointerException from the for-each loop.
        ArrayList<VpnServerUIObject> listOfServers = new ArrayList<>();

        for (VpnServerDetails vpnServerObject : vpnServerList)
        {
            VpnServerUIObject server = new VpnServerUIObject();

            server.setLocationName(vpnServerObject.getServerLocation());

            server.setFlagResID(mVpnManager.getFlagResID(vpnServerObject.getServerCountryCode()));

            listOfServers.add(server);
        }

        return listOfServers;
    }

    /**
     * Sending a request to the server to get server credentials
     *
     * - Because this is a critical method in the establish connection process,
     *      we want also to handle exceptional cases of failure.
     *
     * - In case of any failure, this fail reason is reported to the ui thread
     *
     * @return subscribable live as observable
     */
    private LiveData<VpnNetworkConstants.GetServerCredentialsResponse> getServerCredentials(VpnServerDetails selectedVpnServer)
    {
        MPRLog.i("RenlaTecVpn", "VpnMypProvider: getServerCredentials(): Request for server credentials");

        MutableLiveData<VpnNetworkConstants.GetServerCredentialsResponse> retValue = new MutableLiveData<>();

        requestVpnLoader(AppContext.get().getString(R.string.aldefen_get_server_credentials));

        // if we already connected, we need to stop the vpn connection
        if (mVpnManager.isVpnServerConnected())
            mVpnManager.stopVpn();

        // Any running connection is stopped before the credential request is sent. It stays
        // stopped even if the request later fails.
        GetServerCredentialsRepository serverCredentials = new GetServerCredentialsRepository();

        // subscribing to the request, each emitted response will be propagated to UI thread
        serverCredentials.doRequest(selectedVpnServer).subscribe(response -> {
                                      // The loader is hidden on both outcomes, so callers never
                                      // hide it themselves after a credential response.
                                      requestHideLoader();
                                      // send response to workers or activity
                                      retValue.postValue(response);

                                  }, e -> {
                                      requestHideLoader();

                                      // Failed
                                      retValue.postValue(FAILED_TO_GET_SERVER_CREDENTIALS);
                                  });

        return retValue;
    }

    /**
     * Start the best vpn server auto detection process
     *
     * - Because this is a critical method in the establish connection process,
     *      we want also to handle exceptional cases of failure.
     *  - Concatenating two operations:
     *  1) Choosing the best server according to the vpn manager logic.
     *  2) Requesting for server credentials.
     *
     * - In case of any failure, when we need to re-start '1' again, the retry handler will
     *      call for the next best server.
     *
     * - In case of any failure, this fail reason is reported to the ui thread
     *
     * @param isHideLocation , True if the operation start from HideLocation door
     *
     * @return subscribable live as observable
     */
    public LiveData<VpnNetworkConstants.GetServerCredentialsResponse> findOptimalLocation(boolean isHideLocation)
    {
        MPRLog.i("RenlaTecVpn", "VpnViewModel: findOptimalLocation(): ");

        // One mediator carries the whole flow: server list, optional geo info, each optimal-server
        // attempt and each credential request.
        MediatorLiveData<VpnNetworkConstants.GetServerCredentialsResponse> retValue = new MediatorLiveData<>();

        // getting server list to init the retry handler and getting location data in order to calculate the best server
        requestVpnLoader(AppContext.get().getString(R.string.aldefen_find_optimal_server_loader_msg));

        // The subscribed-user list is always used here, whatever the subscription state. If
        // registration or the request fails, this listener receives null.
        retValue.addSource( getVpnServersForSubscribedUser(), (ArrayList<VpnServerDetails> listOfAvailableVpnServers) -> {

            // the retry handle needs to be reset at every new connection flow.
            if (isHideLocation)
            {
                // Get current geo info for hide location
                retValue.addSource(getDeviceIPGeoInfo(), response -> {
                    // The geo info may be null here, because getDeviceIPGeoInfo posts null on
                    // failure. It is passed to the retry handler unchanged. The handler is
                    // initialised before findOptimalServer so each connection flow starts from a
                    // fresh list.
                    mVpnManager.initFindOptimalServerRetryHandler(listOfAvailableVpnServers, response);

                    //call the optimal server
                    findOptimalServer(retValue, isHideLocation);
                });
            }
            else
            {
                // Outside hide-location mode no geo info is fetched, and null is passed in its
                // place.
                mVpnManager.initFindOptimalServerRetryHandler(listOfAvailableVpnServers, null);

                //call the optimal server
                findOptimalServer(retValue, isHideLocation);

            }

        });

        return retValue;
    }

    /**
     * Retry loop for the optimal-server search. Every call adds new sources to the same mediator
     * that findOptimalLocation or onAuthenticationFailed returned, so all attempts report through
     * one LiveData. The loop ends when the manager emits null (no server left), when a response is
     * success or out of quota, or when the loader has been cancelled.
     */
    private void findOptimalServer(MediatorLiveData<VpnNetworkConstants.GetServerCredentialsResponse> retValue, boolean isHideLocation)
    {
        retValue.addSource(mVpnManager.findOptimalServer(), (VpnServerDetails selectedVpnServer) -> {
              /*
                Finding the optimal server, final single result will be send only in operation end, this
                 operation might fail as well
               */
                if (selectedVpnServer != null)
                {
                    MPRLog.i("RenlaTecVpn", "VpnViewModel: findOptimalServer(): successfully find an optimal server");

                    retValue.addSource(getServerCredentials(selectedVpnServer), (GetServerCredentialsResponse serverCredentialsLiveData) -> {

                        String serverLocationToLog = selectedVpnServer.getServerLocation();

                        // Out of quota counts as a final answer rather than a failure. It is
                        // posted without starting the VPN and without a retry, so a
                        // paying-required state does not walk through the whole server list.
                        if (    serverCredentialsLiveData == SUCCESSFULLY_GET_SERVER_CREDENTIALS
                             || serverCredentialsLiveData == PAYMENT_REQUIRED_OUT_OF_QUOTA)
                        {
                            if (serverCredentialsLiveData == SUCCESSFULLY_GET_SERVER_CREDENTIALS)
                            {
                                MPRLog.i("RenlaTecVpn", "VpnViewModel: findOptimalServer(): successfully get credentials for optimal server " + serverLocationToLog);

                                // Credentials were obtained for this server, so the VPN is started
                                // with the door that matches the flow. The loader was already
                                // hidden by getServerCredentials when the response arrived.
                                startVpn(isHideLocation ? HIDE_LOCATION : SECURE_WIFI_LOCATION);
                            }
                            else
                                requestHideLoader();

                            retValue.postValue(serverCredentialsLiveData);
                        }
                        else if (serverCredentialsLiveData == FAILED_TO_GET_SERVER_CREDENTIALS)
                        {
                            MPRLog.e("RenlaTecVpn", "VpnViewModel: findOptimalServer(): failed to get credentials for optimal server " + serverLocationToLog);

                            // The loader state is the only cancel signal here. Once the user
                            // cancels the loader, a failed credential request is not retried and
                            // nothing more is posted to retValue.
                            if (VpnLoaderManager.INSTANCE.getLoaderLiveData().getValue().getState() != VpnLoader.LoaderState.CANCEL)
                            {// call to findOptimalServer , in order to find another optimal server
                                // Recursing asks the manager for the next candidate. The order
                                // comes from the retry handler that findOptimalLocation set up, so
                                // skipping that setup changes which server is tried next.
                                findOptimalServer(retValue, isHideLocation);
                            }

                        }

                    });

                } else
                { //Failed to find an optimal server
                    MPRLog.e("RenlaTecVpn", "VpnViewModel: findOptimalServer(): failed to find optimal server");

                    requestHideLoader();

                    requestModalMessage(AppContext.get().getString(R.string.aldefen_network_timeout));

                    // No server was left to try, so the timeout message is shown once and FAILED
                    // is the final value for this flow.
                    retValue.postValue(FAILED_TO_GET_SERVER_CREDENTIALS);
                }
            });
    }

    /**
     * Handling authentication failure according to the triggering door origin
     *  - Displaying proper UI messages
     *  - Triggering next automation step
     *
     * In hide location and secure wifi modes - we will try to find the next best optimal location
     *
     * @param path - action triggering origin
     * @return  subscribable live object as observable
     */
    public LiveData<VpnNetworkConstants.GetServerCredentialsResponse> onAuthenticationFailed(VpnConstants.VpnDoor path)
    {
        MediatorLiveData<VpnNetworkConstants.GetServerCredentialsResponse> retValue = new MediatorLiveData<>();

        // An empty string means no server details existed. In change-location mode that suppresses
        // the failure dialog.
        String lastConnectedServerLocation = "";

        // clear the failed server details
        if (lastServerDetailsExist())
        {
            // keep the location name for the failure message
            lastConnectedServerLocation = getCurrentServerDetails().getServerLocation();

            // The failed server is cleared before any retry, so it is no longer the current server
            // when findOptimalServer picks the next one.
            clearCurrentServerDetails();
        }

        // A null path throws NullPointerException from the enum switch. Doors other than the three
        // listed do nothing and leave retValue without a value.
        switch (path)
        {
            // change location mode
            case CHANGE_LOCATION:

                // showing generic dialog
                if (!lastConnectedServerLocation.isEmpty())
                    requestModalMessage(AppContext.get().getString(R.string.aldefen_failed_to_connect_to_vpn_server, lastConnectedServerLocation));

                // In change-location mode retValue gets no source and no value, so observers
                // receive nothing from this call.
                break;

            // hide location mode

            case  HIDE_LOCATION:
            // Both doors share the retry path. The boolean only decides whether a later success
            // starts the VPN with HIDE_LOCATION or SECURE_WIFI_LOCATION.
            case SECURE_WIFI_LOCATION:

                // we want to step up again into the find optimal server to calculate the next logical server to connect
                findOptimalServer(retValue, path == HIDE_LOCATION);

                break;
        }

        return retValue;
    }

     /*
      *  Change Location Mode
      */

    /**
     * Connecting again to the last connected server
     */
    public void onChangeLocationLastLocationButtonClicked()
    {
        // The saved change-location server becomes the current server before starting. No
        // credential request is made on this path, unlike changeLocation.
        setCurrentServerDetails(getChangeLocationLastServerConnection());

        startVpn(CHANGE_LOCATION);
    }

    /**
     * Check if last change location locale exist (e.g use data from previous versions)
     * Return true/false according to fix result
     *
     * this locale might have previous values, it might have language name instead of locale
     * (e.g - chinese), so the saved server is replaced by the matching server (same server id)
     * from the current vpn server list
     *
     * In case of failure we won't change the last server locale
     */
    public MediatorLiveData<Boolean> checkChangeLocationLocaleAfterUpdate()
    {
        // If no change-location connection was saved, no source is added and observers never
        // receive a value.
        MediatorLiveData<Boolean> retValue = new MediatorLiveData<>();

        if (mVpnManager.isChangeLocationLastServerConnectionExist())
        {
            // this locale might have previous values, it might have language name instead of locale, (e.g - chinese)
            VpnServerDetails vpnMypServerLastConnection = mVpnManager.getChangeLocationLastServerConnection();

            retValue.addSource(getVpnServersForSubscribedUser(), vpnServerList -> {

                boolean isChangeServerFixed = false;

                // this part is purposed to save the app from crushing in a case we are getting null list (e.g - no network connection)
                if (vpnServerList != null)
                {
                    // The first server with a matching server ID wins. The flag stops further
                    // saves if the ID appears again later in the list.
                    for (VpnServerDetails vpnServerObj : vpnServerList)
                        if ( !isChangeServerFixed && vpnMypServerLastConnection.getServerID().equals(vpnServerObj.getServerID()))
                        {
                            // this is the one
                            MPRLog.i("RenlaTecVpn", "VpnViewModel: checkChangeLocationLocaleAfterUpdate(): fix changeLocation last connection locale");

                            //replace last connection with the new one
                            mVpnManager.saveChangeLocationLastServerConnection(vpnServerObj);

                            // The marker is written only when a matching server was found and
                            // saved.
                            VpnPrefs.getInstance().CHANGE_LOCATION_LOCALE_FIX_VERSION.set("20.1.2020");

                            // in this stage we are good
                            isChangeServerFixed = true;
                        }
                }

                // post whether the fix was found
                retValue.postValue(isChangeServerFixed);
            });


        }

        // A null list, for example with no network, posts false and leaves the saved server as it
        // was.
        return retValue;
    }

    /**
     * Called from Change location mode to change vpn server
     *
     * Request for server credentials of the chosen server
     * This is a critical method in the establish connection process,
     * we want also to handle exceptional cases of failure.
     * If Vpn server already connected ,we first stop it
     *
     * @param selectedVpnServer     server chosen by the user
     * @param path                  action triggering origin
     *
     * @return  subscribable live object as observable
     */
    public LiveData<GetServerCredentialsResponse> changeLocation(VpnConstants.VpnDoor path, VpnServerDetails selectedVpnServer)
    {
        MPRLog.i("RenlaTecVpn", "VpnMypViewModel: changeProfile(): Clear current connected server details , stop the server and request credentials for the new selected server");

        MediatorLiveData<GetServerCredentialsResponse> retValue = new MediatorLiveData<>();

        // getServerCredentials stops any connected VPN first. The last change-location server is
        // saved only on success, and before the VPN starts. An out-of-quota response is posted
        // with no message and no connection attempt.
        retValue.addSource( getServerCredentials(selectedVpnServer) , response -> {

            if (response == SUCCESSFULLY_GET_SERVER_CREDENTIALS)
            {
                // save change state connection success
                saveChangeLocationLastServerConnection(selectedVpnServer);

                // connect to the selected server
                mVpnManager.startVpn(path);

            }
            else if(response == FAILED_TO_GET_SERVER_CREDENTIALS)
                requestModalMessage(AppContext.get().getString(R.string.aldefen_network_timeout));

            //inform user of success/failure
            retValue.postValue(response);

        });

        return retValue;
    }

    /*
     *   Helper functions
     */

    /**
     * helper method to get proper country flag res id
     *
     * @param countryCode   country code to get for its flag
     * @return      resId
     */
    public int getServerCountryFlagResID(String countryCode){
        return mVpnManager.getFlagResID(countryCode);
    }

    /**
     * Binding to the open vpn service
     *
     * @param activity triggering activity
     * @param config   not used
     */
    public void startBindingOpenVpnService(AppCompatActivity activity, String config)
    {
        MPRLog.i("RenlaTecVpn", "VpnViewModel: startBindingOpenVpnService(): ");
        // The config argument is not forwarded. Only the activity is used for binding.
        mVpnManager.startBindingOpenVpnService(activity);
    }

    /**
     * Un-binding from the open vpn service
     *
     * @param activity triggering activity
     */
    public void unbindOpenVpnService(AppCompatActivity activity)
    {
        MPRLog.i("RenlaTecVpn", "VpnViewModel: unbindOpenVpnService(): ");
        mVpnManager.unbindOpenVpnService(activity);
    }

    /**
     * alert user that we need his acceptance for allowing to use vpn service
     *
     * @param activity  triggering activity
     */
    public void showVpnPermissionDialog(AppCompatActivity activity)
    {
        MPRLog.i("RenlaTecVpn", "VpnViewModel: showVpnPermissionDialog(): ");
        mVpnManager.showVpnPermissionDialog(activity);
    }

    /**
     * vpn client called to start VPN connection
     *
     * @param path  user vpn mode doors (e.g - changeProfile mode, hideLocation, connected via settings etc)
     */
    public void startVpn(VpnConstants.VpnDoor path)
    {
        mVpnManager.startVpn(path);
    }

    /*
     *   Vpn Permissions get available for vpn connection
     */

    /**
     * Observer on vpn permission change
     *
     * @return mutable live data object as observable
     */
    public MutableLiveData<Boolean> getVpnPermissionsObservable()
    {
        return VpnPermissionsManager.getInstance().getVpnPermissionsObservable();
    }

    /**
     * setting initialize value for vpn permission
     */
    public void onVpnPermissionNotGrandted()
    {
        VpnPermissionsManager.getInstance().setVpnPermissionState(false);
    }

    /**
     * Resetting the vpn permission state and starting the vpn
     *
     * @param path  user vpn mode doors (e.g - changeProfile mode, hideLocation, connected via settings etc)
     */
    public void onVpnPermissionsGranted(VpnConstants.VpnDoor path)
    {
        // The permission flag is set to false, the same value onVpnPermissionNotGrandted writes,
        // before the VPN is started.
        VpnPermissionsManager.getInstance().setVpnPermissionState(false);
        startVpn(path);
    }

    /*
     *  Disconnect
     */

    /**
     * Stopping the vpn connection
     */
    public void stopVpn()
    {
        mVpnManager.stopVpn();
    }

    /**
     * Stopping the vpn connection and turning off auto wifi
     */
    public void stopVpnAndTurnAutoWifiOff()
    {
        mVpnManager.stopVpnAndTurnAutoWifiOff();
    }

    /*
     *  Auto Wifi State (live data)
     */

    /**
     * Getting observable to current Auto wifi state
     *
     * @return  auto wifi state live data
     */
    public MutableLiveData<Boolean> getAutoWifiStateLiveData()
    {
        return mVpnManager.getAutoWifiStateLiveData();
    }

    /**
     * Updating the auto wifi connection state and notifying its observers
     *
     * @param isConnected   new auto wifi connection state
     */
    public void updateAutoWifiConnectionStateAndNotifyObservers(boolean isConnected)
    {
        mVpnManager.updateAutoWifiConnectionStateAndNotifyObservers(isConnected);
    }

    /*
     *   Stopping running operations and/or tasks
     */

    /**
     * Finding optimal server is a background thread operation that can be ongoing until we get results,
     *  We need to stop it once user abort it.
     */
    public void stopRunningTasks()
    {
        // Only the optimal-server search is stopped. The VPN connection state is left as it is.
        mVpnManager.stopFindingOptimalServerTask();
    }

    /*
     *  Observing vpn connection status
     */

    /**
     * Getting VPN connection status as live data object
     *
     * @return observable of vpn connection status
     */
    public MutableLiveData<VpnStatus> getConnectionStatusObservable()
    {
        return mVpnManager.getConnectionStatusObservable();
    }

    /**
     * used to update time passed since connection established
     *
     * @return observable of long value
     */
    public MutableLiveData<Long> getConnectionTimeObservable()
    {
        return mVpnManager.getConnectionTimeObservable();
    }

    /*
     *   VpnServer actions
     */

    /**
     * Getting current vpnServer which is connected
     *
     * @return      VpnServerDetails object
     */
    public VpnServerDetails getCurrentServerDetails()
    {
        return mVpnManager.getCurrentServerDetails();
    }

    /**
     * Check if last server details exist
     *
     * @return  true if exist false other wise
     */
    public boolean lastServerDetailsExist()
    {
        return mVpnManager.lastServerDetailsExist();
    }

    /**
     * Setting current connected server and saving it in memory
     *
     * @param selectedServer    vpnServer object
     */
    public void setCurrentServerDetails(VpnServerDetails selectedServer)
    {
        mVpnManager.saveCurrentServerDetails(selectedServer);
    }

    /**
     * Get last time change location mode connected server getter
     *
     * @return              VpnServerDetails object
     */
    public VpnServerDetails getChangeLocationLastServerConnection()
    {
        return mVpnManager.getChangeLocationLastServerConnection();
    }
    /**
     * Check if change location last server connection exist
     *
     * @return              true if exist false other wise
     */

    public boolean isChangeLocationLastServerConnectionExist()
    {
        return mVpnManager.isChangeLocationLastServerConnectionExist();
    }

    /**
     * wiping up current connected server
     */
    public void clearCurrentServerDetails()
    {
        mVpnManager.clearServerDetails();
    }

    /*
     *   Subscription state change
     */

    /**
     * getting a live data subscription state observable
     *
     * @return      live data as observable
     */
    public LiveData<Boolean> getSubscribedState()
    {
        return RenlaTecSubscriptionManager.instance().getSubscribedState();
    }

    /*
     *   Vpn server connection check
     */

    /**
     * Check if Vpn server is currently connected
     *
     * @return  true if connected false other wise
     */
    public boolean isVpnServerConnected()
    {
        return mVpnManager.isVpnServerConnected();
    }

    /*
     *  RenlaTec common steams
     */

    /**
     * Common streams data for ui request or responses outside the vpn module
     *
     * @return common stream object
     */
    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    /*
     *  ui response
     */

    /**
     * Useful function for displaying a general message to user
     */
    public void requestModalMessage(String message )
    {
        // The message is wrapped in a StringModel and reaches the UI through the streams returned
        // by getCommonStreams.
        mExtensions.requestModalMessage(new StringModel(message));
    }

    /*
     *   Trusted networks
     */

    /**
     * Observer for changes in trusted network names
     *
     * @return          List of strings as observable
     */
    public LiveData<List<String>> getTrustedNetworksLiveData()
    {
        return mVpnManager.getTrustedNetworksLiveData();
    }

    /**
     * Adding new trusted network
     *
     * @param trustedNetwork    Name of the network that trusted state
     */
    public void addTrustedNetwork(String trustedNetwork)
    {
        mVpnManager.addTrustedNetwork(trustedNetwork);
    }

    /**
     * Removing network from list of trusted networks
     *
     * @param trustedNetwork    Network to remove
     */
    public void removeTrustedNetwork(String trustedNetwork)
    {
        mVpnManager.removeTrustedNetwork(trustedNetwork);
    }

    /**
     * Saving the trusted network state
     *
     * @param wifi      On or Off
     */
    public void saveTrustedNetworkStateInMemory(boolean wifi)
    {
        mVpnManager.saveTrustedNetworkStateInMemory(wifi);
    }

    /**
     * Getting from memory the last saved trusted network state
     *
     * @return  Trusted network state
     */
    public boolean getTrustedNetworkStateFromMemory()
    {
        return mVpnManager.getTrustedNetworkStateFromMemory();
    }

    /**
     * Check if we can connect to vpn server automatically
     *
     * @return  true if we can connect false other wise
     */
    public boolean checkAutoConnection()
    {
        return mVpnManager.checkAutoConnection();
    }

    /**
     * Helper function to get if currently connected to trusted network
     *
     * @return  true if is other wise
     */
    public boolean isCurrentlyConnectedToTrustedNetwork()
    {
        return mVpnManager.isCurrentlyConnectedToTrustedNetwork();
    }

    public void onTrustedNetworkForceDisconnectBtnClicked()
    {
        MPRLog.i("RenlaTecVpn", "VpnViewModel: onTrustedNetworkForceDisconnectBtnClicked(): ");

        // The force-disconnect button only stops the VPN. The trusted network list and its saved
        // state are not touched.
        stopVpn();
    }

    /*
     *  Vpn SecureWifi
     */

    /**
     * Notifying the vpn manager that the wifi protection settings changed
     *
     * @param activity triggering activity
     */
    public void onWifiProtectionSettingsChanged(AppCompatActivity activity)
    {
        mVpnManager.onWifiProtectionSettingsChanged(activity);
    }

    /**
     * Observer on Wi-Fi connection state change
     *
     * @return mutable live data object as observable
     */
    public MutableLiveData<Boolean> getWiFiConnectivityObservable()
    {
        return mVpnManager.getWiFiConnectivityObservable();
    }

    /*
     *   Compare selected server to current connected server
     */

    /**
     * Comparing selected server to current connected server
     *
     * @param selectedServerName name of the selected server
     *
     * @return true - if it is the same and the vpn server is connected
     */
    public boolean CheckIfSelectedServerIsCurrentServer(String selectedServerName)
    {
        // A name match alone is not enough. The result is true only while the VPN server is also
        // connected.
        return  mVpnManager.checkIfSelectedServerIsCurrentServer(selectedServerName) && isVpnServerConnected();
    }

    /**
     * save the chosen server as the last change location server connection
     *
     * @param server    server chosen in change location mode
     */
    public void saveChangeLocationLastServerConnection(VpnServerDetails server){
        mVpnManager.saveChangeLocationLastServerConnection(server);
    }

    /*
     *  Server action
     */

    /**
     * send a contact support email
     */
    public void onContactSupportClicked()
    {
        VpnMypManager.getInstance().sendContactSupportEmail(AppContext.get());
    }


    /*
     *  Loader
     */

    /**
     * get the vpn loader live data
     *
     */
    public LiveData<VpnLoader> getLoaderObservable()
    {
        return VpnLoaderManager.INSTANCE.getLoaderLiveData();
    }

    /**
     * request for Loader with the given message
     */
    public void requestVpnLoader(String message)
    {
        // The loader lives in a shared singleton. findOptimalServer reads its state back to detect
        // a user cancel.
        VpnLoaderManager.INSTANCE.showLoader(message);
    }

    /**
     * hide loader
     */
    public void requestHideLoader()
    {
        VpnLoaderManager.INSTANCE.hideLoader();
    }


}
