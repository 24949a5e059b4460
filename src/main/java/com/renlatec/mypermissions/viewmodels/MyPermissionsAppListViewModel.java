/*
 * Backs the app list screen. It loads the apps of logged-in accounts from storage on an IO thread
 * and publishes them through LiveData together with a state: loading, zero, empty or list. A
 * refresh starts on screen resume, on a filter click, on every scheduler task event and after a
 * revoke completes. When notification app ids were set, a refresh lists only those apps instead of
 * the filtered query. To disconnect an app, call setAppToDisconnect before onDisconnectClicked.
 * ScriptManager reports the outcome through the bridge listener, which updates the progress stream
 * and posts one-shot events.
 */
package com.renlatec.mypermissions.viewmodels;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.NotifyLiveData;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.arch.lists.ListChange;
import com.renlatec.common.arch.lists.ListModel;
import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.ui.model.ProgressState;
import com.renlatec.common.util.ArrayUtils;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.utils.PermissionsAnalyticsUtils;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListener;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AppQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyPermissionsAppListViewModel extends ViewModel {
    private static final String TAG = "PermissionsAppListViewModel";

    /**
     * The constructor sets LOADING_STATE first. ZERO_STATE means no service is logged in,
     * EMPTY_STATE means services exist but no app matched, and SHOW_LIST means at least one app
     * matched.
     */
    public enum AppListState {
        LOADING_STATE,
        ZERO_STATE,
        EMPTY_STATE,
        SHOW_LIST,
    }

    /**
     * reflectDataModelInUI changes and re-posts whichever holder mAppList currently holds. The
     * zero state instead posts a newly built holder.
     */
    public class AppListHolder {
        public ListModel<DB_App> appList;
        public AppListState appListState;

        @Override
        public String toString() {
            return appListState.toString() + " " + appList.toString();
        }
    }

    /**
     * capacity counts the "all" entry plus every supported service, while options holds only "all"
     * plus the logged-in services. With 3 supported and 2 logged-in services, capacity is 4 and
     * options.length is 3.
     */
    public class FilterOptions {
        // all + supported services
        public int capacity;
        // if null than filterBy all services
        public ServiceType[] options;
    }

    /**
     * Receives the callbacks of ScriptManager.revokeApp. It updates LiveData with postValue, which
     * may be called from any thread.
     */
    private BridgeListener mDisconnectAppBridgeListener = new BridgeListenerImpl() {
        @Override
        public void onLoginRequested(ScriptManager.LoginParams loginDetails) {
            MPRLog.d(TAG, "onLoginRequested() called with: loginDetails = [" + loginDetails + "]");
            // Ends the loading state started in onDisconnectClicked before the UI is asked to show
            // the login screen.
            mExtensions.requestProgressState(ProgressState.createSuccess());
            mShowLoginScreen.postValue(loginDetails);
        }

        @Override
        public void onRevokingApp(DB_App app) {
            MPRLog.d(TAG, "onRevokingApp() called with: app = [" + app + "]");
        }

        @Override
        public void onAppRevokeCompleted(DB_App app) {
            MPRLog.d(TAG, "onAppRevokeCompleted() called with: app = [" + app + "]");
            mExtensions.requestProgressState(ProgressState.createSuccess());
            // Reloads the list from storage so the revoke shows, then notifies the UI once through
            // the single-live event.
            refreshAppList();
            mDisconnectSuccessEvent.postValue(app);

            Bundle bundle = new Bundle();
            // The analytics bundle carries the display name of the revoked app's account service
            // under the SERVICE key.
            bundle.putString(PermissionsAnalyticsUtils.EventKey.SERVICE, app.getAccount().getService().getDisplayName());
            AnalyticsManager.getInstance().logEvent(PermissionsAnalyticsUtils.REVOKE_COMPLETED, bundle);
        }

        @Override
        public void onRevokeCompleted() {
            MPRLog.d(TAG, "onRevokeCompleted() called");
        }

        @Override
        public void onRevokeCancelled() {
            MPRLog.d(TAG, "onRevokeCancelled() called");
        }

        @Override
        public void updateRevokeRemainingTime(int timeRemaining) {
            MPRLog.d(TAG, "updateRevokeRemainingTime() called with: timeRemaining = [" + timeRemaining + "]");
        }

        @Override
        public void onAppRevokeFailed(DB_App app, String error) {
            MPRLog.d(TAG, "onAppRevokeFailed() called with: app = [" + app + "], error = [" + error + "]");
            // A failed revoke ends loading with a general error code and does not refresh the
            // list.
            mExtensions.requestProgressState(ProgressState.createError(ErrorCodes.GENERAL_ERROR));
        }

        @Override
        public void onError(Throwable error) {
            MPRLog.d(TAG, "onError() called with: error = [" + error + "]");
            error.printStackTrace();
            mExtensions.requestProgressState(ProgressState.createError(ErrorCodes.GENERAL_ERROR));
        }
    };

    private NotifyLiveData<AppListHolder> mAppList = new NotifyLiveData<>();
    private MutableLiveData<ServiceType> mFilterBy = new MutableLiveData<>();
    private MutableLiveData<FilterOptions> mFilterOptions = new MutableLiveData<>();
    private SingleLiveEvent<DB_App> mDisconnectSuccessEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<ScriptManager.LoginParams> mShowLoginScreen = new SingleLiveEvent<>();
    private ViewModelExtensions mExtensions = new ViewModelExtensions();
    private CompositeDisposable mDisposables = new CompositeDisposable();

    private V4_StorageManager mStorageManager;
    private V4_RuntimeManager mRuntimeManager;
    private TaskSchedulerManager mTaskSchedulerManager;
    private ScriptManager mScriptManager;
    private Gson mGson;
    /**
     * When non-null, refreshAppListSync loads exactly these ids instead of the filtered query.
     * When null, the normal query runs.
     */
    private long[] mNotificationAppIds;
    /**
     * setAppToDisconnect sets this, and onDisconnectClicked clears it once it is handed to
     * ScriptManager.
     */
    private DB_App mAppToDisconnect;

    public LiveData<AppListHolder> getAppList() {
        return mAppList;
    }

    public LiveData<ServiceType> getFilterBy() {
        return mFilterBy;
    }

    public LiveData<FilterOptions> getFilterOptions() {
        return mFilterOptions;
    }

    public LiveData<DB_App> getDisconnectSuccessEvent() {
        return mDisconnectSuccessEvent;
    }

    public LiveData<ScriptManager.LoginParams> getShowLoginScreen() {
        return mShowLoginScreen;
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    /**
     * Every refresh reads this field, so a new value applies from the next refresh onward.
     */
    public void setNotificationAppIds(long[] appIds) {
        MPRLog.d(TAG, "setNotificationAppIds() called with: appIds = [" + appIds + "]");
        mNotificationAppIds = appIds;
    }

    public void onScreenInForeground() {
        // The scheduler's task events reach handleTaskEvent, which refreshes the list.
        mTaskSchedulerManager.executeTask(new OnlineBaseScanTask());
    }

    public void onScreenResumed() {
        // The list and the filter options are both rebuilt on each resume, so services logged in
        // elsewhere appear here.
        refreshAppList();
        setupFilterOptions();
    }

    public void onFilterClicked(ServiceType service) {
        // The runtime manager stores the choice, and its observable also updates mFilterBy. The
        // refresh then reads the choice back in queryDataModel.
        mRuntimeManager.setFilterBy(service);
        refreshAppList();
    }

    public void onDisconnectClicked() {
        MPRLog.d(TAG, "onDisconnectClicked() called, mAppToDisconnect=" + mAppToDisconnect);
        mExtensions.requestProgressState(ProgressState.createLoading());
        // The single chosen app is wrapped in a one-element array.
        mScriptManager.revokeApp(mDisconnectAppBridgeListener, new DB_App[]{mAppToDisconnect});
        // The field is cleared once handed over, so each disconnect needs a new setAppToDisconnect
        // call.
        mAppToDisconnect = null;
    }

    public void setAppToDisconnect(DB_App app) {
        mAppToDisconnect = app;
    }

    public String accountIdToServiceName(long accountId) {
        // Looks up the stored account by id and returns the display name of its service.
        return mStorageManager.getAccount(accountId).getService().getDisplayName();
    }

    /**
     * Takes its managers from the application helper and keeps both subscriptions in mDisposables
     * until onCleared. The loading holder and the current filter are set with setValue, so
     * construction must happen on the main thread.
     */
    public MyPermissionsAppListViewModel() {
        mRuntimeManager = MyPermissionsApplicationHelper.getInstance().getManager(V4_RuntimeManager.class);
        mStorageManager = MyPermissionsApplicationHelper.getInstance().getManager(V4_StorageManager.class);
        mTaskSchedulerManager = MyPermissionsApplicationHelper.getInstance().getManager(TaskSchedulerManager.class);
        mScriptManager = MyPermissionsApplicationHelper.getInstance().getManager(ScriptManager.class);

        mGson = new Gson();

        mDisposables.add(mTaskSchedulerManager.getTaskEventObservable().subscribe(this::handleTaskEvent));
        mDisposables.add(mRuntimeManager.getFilterByObservable().subscribe((item) -> {
            // An empty item is posted as null, which stands for "all services".
            mFilterBy.postValue(!item.isEmpty() ? item.get() : null);
        }));

        mAppList.setValue(createLoadingState());
        mFilterBy.setValue(mRuntimeManager.getFilterService());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes the task event and filter subscriptions.
        mDisposables.dispose();
    }

    private void setupFilterOptions() {
        FilterOptions filterOptions = new FilterOptions();
        // One slot for "all" plus each supported service. For example, 3 supported services give a
        // capacity of 4.
        filterOptions.capacity = ApplicationType.getType().getSupportedServices().length + 1;
        ServiceType[] loggedInServices = mStorageManager.getLoggedInServices();
        filterOptions.options = new ServiceType[loggedInServices.length + 1];
        // Index 0 is null, the "all services" choice, so the logged-in services shift up by one.
        // Two logged-in services give [null, s1, s2].
        filterOptions.options[0] = null;
        for (int i = 0; i < loggedInServices.length; i++) {
            filterOptions.options[i + 1] = loggedInServices[i];
        }

        mFilterOptions.postValue(filterOptions);
    }

    private void handleTaskEvent(TaskSchedulerManager.TaskEvent taskEvent) {
        MPRLog.d(TAG, "handleTaskEvent() called with: event = [" + taskEvent + "]");

        // Every task event triggers a refresh, whatever its kind.
        refreshAppList();
    }

    private void refreshAppList() {
        MPRLog.d(TAG, "refreshAppList() called");
        // Runs the synchronous query on an IO thread. Results reach observers through postValue.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                refreshAppListSync();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void refreshAppListSync() {
        MPRLog.d(TAG, "refreshAppListSync() called");
        // With no logged-in service, the zero state is posted and no query runs.
        if (mStorageManager.getLoggedInServices().length == 0) {
            mAppList.postValue(createZeroState());
            return;
        }

        DB_App[] dbApps;

        if (mNotificationAppIds == null) {
            CursorDataModel<DB_App> dataModel = queryDataModel();
            dbApps = dbAppArrayFromCursomDataModel(dataModel);
        } else {
            dbApps = mStorageManager.getAppsBy(mNotificationAppIds);
        }

        // Null entries from either source are removed before debug logging and display.
        List<DB_App> apps = ArrayUtils.filterArray(dbApps, (item) -> item != null);

        debugApps(apps);

        reflectDataModelInUI(apps);
    }

    private AppListHolder createLoadingState() {
        AppListHolder appListHolder = new AppListHolder();
        appListHolder.appList = new ListModel<>();
        appListHolder.appListState = AppListState.LOADING_STATE;
        return appListHolder;
    }

    private AppListHolder createZeroState() {
        AppListHolder appListHolder = new AppListHolder();
        appListHolder.appList = new ListModel<>();
        appListHolder.appListState = AppListState.ZERO_STATE;
        return appListHolder;
    }

    private CursorDataModel<DB_App> queryDataModel() {
        MPRLog.d(TAG, "queryDataModel() called");
        ServiceType filterService = mRuntimeManager.getFilterService();
        MPRLog.d(TAG, "MyPermissionsAppListViewModel: queryDataModel: filterService=" + filterService);
        ServiceType[] filterByServices;

        // only allow service filtering when not showing the apps of a notification
        if (filterService != null && mNotificationAppIds == null) {
            filterByServices = new ServiceType[]{
                    filterService,
            };
        } else {
            // With no filter selected, every service supported by the application type is queried.
            filterByServices = ApplicationType.getType().getSupportedServices();
        }
        DB_AppQueryBuilder queryBuilder = new DB_AppQueryBuilder();
        queryBuilder.setIsLoggedIn(true);
        queryBuilder.setServices(filterByServices);
        queryBuilder.setPermissionsCategoryTypes(null);

        if (mNotificationAppIds != null) {
            queryBuilder.setHasNewPermissions(true);
        }

        CursorDataModel<DB_App> dataModel = mStorageManager.getAppsCursorModel(queryBuilder);

        // Refreshes the cursor synchronously before rows are read, which is why the caller runs
        // off the main thread.
        dataModel.refreshSync();
        return dataModel;
    }

    private DB_App[] dbAppArrayFromCursomDataModel(CursorDataModel<DB_App> dataModel) {
        // Takes the row count once and copies each row into an array of that size.
        final int count = dataModel.getCount();
        DB_App[] apps = new DB_App[count];
        for (int i = 0; i < count; i++) {
            apps[i] = dataModel.getItemByIndex(i);
        }
        return apps;
    }

    /**
     * Synchronized so that overlapping IO refreshes do not change the shared holder at the same
     * time.
     */
    private synchronized void reflectDataModelInUI(List<DB_App> dbApps) {
        MPRLog.d(TAG, "reflectDataModelInUI() called with: dbApps = [" + dbApps + "]");
        final AppListHolder appListHolder = mAppList.getValue();
        appListHolder.appList.data = dbApps;
        appListHolder.appList.listChanges.add(new ListChange());
        // An empty result gives EMPTY_STATE. One or more apps gives SHOW_LIST.
        appListHolder.appListState = dbApps.isEmpty() ? AppListState.EMPTY_STATE : AppListState.SHOW_LIST;
        mAppList.postValue(appListHolder);
    }

    private void debugApps(List<DB_App> apps) {
        DebugLevelManager debugLevelManager = DebugLevelManager.instance();
        // Does nothing in production. Otherwise it logs the app count and then each app.
        if (debugLevelManager.isProduction()) {
            return;
        }
        MPRLog.d(TAG, "MyPermissionsAppListViewModel: apps.length" + apps.size());
        for (DB_App app : apps) {
            MPRLog.d(TAG, "MyPermissionsAppListViewModel: debugAppDataModel: app: " + app.toString());
        }
    }
}
