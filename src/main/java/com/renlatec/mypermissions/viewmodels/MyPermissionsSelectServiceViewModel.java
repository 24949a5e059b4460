/*
 * Backs the service picker. It loads the service list once at construction. A click on a connected
 * service disconnects it locally, and a click on any other service starts a connect scan through
 * ScriptManager; each click logs a DISCONNECT or CONNECT analytics event. Progress and errors from
 * the scan arrive on the bridge listener, which updates the progress stream and may ask the UI to
 * show a login screen. A disconnect removes the service's accounts, clears its stored script
 * cookies and reloads the list.
 */
package com.renlatec.mypermissions.viewmodels;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.network.NetworkErrorAdapter;
import com.renlatec.common.ui.model.ProgressState;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.utils.PermissionsAnalyticsUtils;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceDescriptor;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.MiniCy;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.List;
import java.util.Set;

public class MyPermissionsSelectServiceViewModel extends ViewModel {
    private static final String TAG = "MyPermissionsSelectServiceViewModel";

    /**
     * Receives the callbacks of ScriptManager.scanServices for both connect paths.
     */
    private BridgeListenerImpl mConnectServiceListener = new BridgeListenerImpl() {
        @Override
        public void onLoginRequested(ScriptManager.LoginParams loginDetails) {
            MPRLog.d(TAG, "onLoginRequested() called with: loginDetails = [" + loginDetails + "]");
            mExtensions.requestProgressState(ProgressState.createSuccess());
            mShowLoginScreen.postValue(loginDetails);
        }

        @Override
        public void onLoginFailed(NetworkError error) {
            MPRLog.d(TAG, "onLoginFailed() called with: error = [" + error + "]");
            // Converts the network error to the app-wide error code before it reaches the UI.
            mExtensions.requestProgressState(ProgressState.createError(error.convertToRenlaTecErrorCode()));
        }

        @Override
        public void onAccountScanned(DB_Account serviceAccount) {
            MPRLog.d(TAG, "onAccountScanned() called with: account = [" + serviceAccount + "]");
        }

        @Override
        public void onError(Throwable error) {
            MPRLog.d(TAG, "onError() called with: error = [" + error + "]");
            error.printStackTrace();
            // For any other failure, NetworkErrorAdapter maps the Throwable to an error code.
            mExtensions.requestProgressState(ProgressState.createError(new NetworkErrorAdapter().throwableToErrorCode(error)));
        }

        @Override
        public void onScanCompleted() {
            MPRLog.d(TAG, "onScanCompleted() called");
            // Only ends the loading state. The service list is not reloaded here.
            mExtensions.requestProgressState(ProgressState.createSuccess());
        }
    };
    private SingleLiveEvent<ScriptManager.LoginParams> mShowLoginScreen = new SingleLiveEvent<>();
    private MutableLiveData<List<ServiceDescriptor>> mServiceList = new MutableLiveData<>();
    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    /**
     * This field initializer runs before the constructor body, so populateServiceList can already
     * use it.
     */
    V4_StorageManager mStorageManager = getBL_Manager().getManager(V4_StorageManager.class);

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public LiveData<List<ServiceDescriptor>> getServices() {
        return mServiceList;
    }

    public LiveData<ScriptManager.LoginParams> getShowLoginScreen() {
        return mShowLoginScreen;
    }

    public MyPermissionsSelectServiceViewModel() {
        populateServiceList();
    }

    public void onScreenStarted() {
        MPRLog.d(TAG, "onScreenCreated() called");
    }

    public void onServiceClicked(int position) {
        MPRLog.d(TAG, "onServiceClicked() called with: position = [" + position + "]");
        // position indexes the list last set by populateServiceList and must lie within its range.
        ServiceDescriptor service = mServiceList.getValue().get(position);

        final Event event;
        if (service.isConnected) {
            disconnectService(service);
            event = PermissionsAnalyticsUtils.DISCONNECT;
        } else {
            // Builds the connect id from the service type with an empty second value. The
            // login-expired path instead builds it from a stored account.
            connectAccountId(new ScriptManager.DB_AccountUniqueId(service.type, ""));
            event = PermissionsAnalyticsUtils.CONNECT;
        }

        Bundle bundle = new Bundle();
        bundle.putString(PermissionsAnalyticsUtils.EventKey.SERVICE, service.type.getDisplayName());
        AnalyticsManager.getInstance().logEvent(event, bundle);
    }

    /**
     * Reconnects an existing account: the stored account for accountId supplies the id passed to
     * the scan.
     */
    public void screenStartedWithLoginExpired(long accountId) {
        MPRLog.d(TAG, "screenStartedWithLoginExpired() called with: accountId = [" + accountId + "]");
        DB_Account account = mStorageManager.getAccount(accountId);
        connectAccountId(new ScriptManager.DB_AccountUniqueId(account));
    }

    private void populateServiceList() {
        MPRLog.d(TAG, "populateServiceList() called");
        List<ServiceDescriptor> list = mStorageManager.getAllServicesForServicePicker();

        // Uses setValue, so its callers (the constructor and disconnectService) must run on the
        // main thread.
        mServiceList.setValue(list);
    }

    private void connectAccountId(ScriptManager.DB_AccountUniqueId accountId) {
        MPRLog.d(TAG, "connectAccountId() called with: accountId = [" + accountId + "]");
        mExtensions.requestProgressState(ProgressState.createLoading());
        // ScriptManager is fetched from the BL manager on every call rather than kept in a field.
        getBL_Manager().getManager(ScriptManager.class).scanServices(mConnectServiceListener, accountId);
    }

    private void disconnectService(ServiceDescriptor service) {
        MPRLog.d(TAG, "disconnectService() called with: service = [" + service + "]");
        DB_AccountQueryBuilder queryBuilder = new DB_AccountQueryBuilder();
        queryBuilder.setServices(service.type);
        // Every stored account of this service type is fetched and then removed.
        DB_Account[] accounts = mStorageManager.getAccounts(queryBuilder);
        mStorageManager.removeAccounts(accounts);

        // drop the stored script cookies of this service
        SharedPreferences prefs = getBL_Manager().getManager(V4_PreferencesManager.class).getPreferences(V4_PreferencesManager.PreferencesType.Scripts);
        // Iterates the key set while removals go to a separate Editor, so the map is not changed
        // during the loop.
        Set<String> keys = prefs.getAll().keySet();
        // Matches keys ending in "-", the service key and "__Cookie". For a service key "abc", the
        // suffix is "-abc__Cookie".
        String suffix = "-" + service.type.getKey() + "__" + "Cookie";
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            if (key.endsWith(suffix)) {
                MPRLog.d(TAG, "MyPermissionsSelectServiceViewModel: disconnectService: clearing key: " + key);
                editor.remove(key);
            }
        }

        // commit writes the removals synchronously before the list is rebuilt.
        editor.commit();

        // Reloads the descriptors so the picker reflects the removed accounts.
        populateServiceList();
    }

    private MiniCy getBL_Manager() {
        return BaseApplicationHelper.getInstance().getBL_Manager();
    }
}
