/*
 * Drives the app's main screen through a small launch state machine. onResume first checks for
 * mandatory or Mp3 upgrades. It then either opens the screens a notification intent asks for, or
 * moves from None through Splash to ScanAndroid or Dashboard. setNextState records the target,
 * continueFlow compares it with currentState, and renderState swaps fragments into RootFrame and
 * records the new currentState. Dashboard is final: once reached, continueFlow renders nothing.
 * isPaused stops rendering while the activity is paused and leaves nextState pending for the next
 * resume, and currentState plus the drawer fragment survive recreation through the saved Bundle.
 */
package com.renlatec.old.mypermissions.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.util.FlagSecureHelper;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.core.MPBaseActivity;
import com.renlatec.old.mypermissions.managers.PermissionsManager;
import com.renlatec.old.mypermissions.managers.UpgradeManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.v0.FragmentV0_DebugFloatingBug;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.HandlerV4_WhatsNew;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_Notifications;
import com.renlatec.old.mypermissions.v4.ui.appDetails.FragmentV4_AppDetails;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.FragmentV4_DrawerRoot;
import com.renlatec.old.mypermissions.v4.ui.listApps.FragmentV4_AppsList;
import com.renlatec.old.mypermissions.v4.ui.listApps.FragmentV4_AppsList.AppsListState;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_OnBoardingScanDevice;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_ScanDevice;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;
import com.renlatec.old.mypermissions.v4.ui.splash.FragmentV4_SplashScreen;
import com.renlatec.old.mypermissions.v4.ui.upgrade.FragmentV4_UpgradeFromMp3;
import com.renlatec.old.mypermissions.v4.ui.upgrade.FragmentV4_UpgradeMandatory;
import com.renlatec.old.mypermissions.v4.ui.upgrade.OnUpgradeFromMp3CompletedListener;

public class MP4BaseActivity extends MPBaseActivity implements FragmentV4_ScanDevice.OnDeviceScannedListener, IntentKeys, OnUpgradeFromMp3CompletedListener {
	/**
	 * Only ScanAndroid and Dashboard make renderState change fragments; None means the flow has
	 * not started and Splash only marks that the splash step was passed.
	 */
	enum LaunchingState {None, Splash, HikariOnBoarding, ScanAndroid, Dashboard}

	/**
	 * Starting at None makes the first continueResuming call startFlow; on recreation it is read
	 * back from the Bundle instead.
	 */
	protected LaunchingState currentState = LaunchingState.None;
	/**
	 * Target for the next continueFlow; it stays null until setNextState runs, and renderState
	 * ignores null.
	 */
	protected LaunchingState nextState;
	/**
	 * Volatile, so the value written in onPause and onResume is seen by whichever thread runs
	 * onDeviceScanCompleted or startFlowAfterSplash.
	 */
	private volatile boolean isPaused;
	/**
	 * Cached drawer fragment shared by openDrawerScreen and the save/restore code, so recreating
	 * the activity reuses it instead of adding a second drawer.
	 */
	private FragmentV4_DrawerRoot drawerRoot;
	/**
	 * Set in initLoaderView during onCreate, so showLoader works only after onCreate has run.
	 */
	private View mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(R.color.V4_GrayLighter);
		super.onCreate(savedInstanceState);
		FlagSecureHelper.setFlagSecure(getWindow());
		logVerbose("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

		setContentView(R.layout.v4_activity__root);
		// The splash is the first screen and is kept off the back stack. It is added only on a
		// fresh start, and notifications may replace it later.
		if (savedInstanceState == null)
			getFragmentController().replaceFragment(new FragmentV4_SplashScreen(), R.id.RootFrame, false, null);
		// Locked closed here, so a swipe cannot open the drawer from this activity.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// state is null when app starts - can come by a notification fom system bar,or from the app icon.
		restoreStateIfNeeded(savedInstanceState);
		// make sure the installed apps list is up to date
		getManager(V4_AndroidAppsManager.class).updateInstalledAppsLists();
		initLoaderView();
		addBugButton();
		// On RenlaTec builds the opening slide-up animation replaces the default transition;
		// onBackPressed uses the reverse pair.
		if (ApplicationType.getType().isRenlaTec()){
			overridePendingTransition(R.anim.renlatec_securitycenter_slide_up, R.anim.renlatec_securitycenter_stay);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (ApplicationType.getType().isRenlaTec()) {
			// RenlaTec override pending transitions to "closing" instead of "opening" type
			overridePendingTransition(R.anim.renlatec_securitycenter_stay, R.anim.renlatec_securitycenter_slide_down);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// cancel WhatsNew notification if there was one
		getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_WhatsNew.class).cancelNotification();
		getManager(PermissionsManager.class).handleReturnFromAndroidSettings();

		// Upgrade screens take precedence and return early. The launch flow does not run, and
		// isPaused is already cleared above.
		if (getManager(UpgradeManager.class).isUpgradeMandatory()) {
			showUpgradeMandatoryScreen();
			return;
		}

		if (getManager(UpgradeManager.class).isUpgradeFromMp3()) {
			showUpgradeFromMp3IfNeeded();
			return;
		}

		if (shouldContinueResuming()) {
			continueResuming();
		}
	}

	/**
	 * Hook for subclasses. Returning false skips the flow.
	 */
	protected boolean shouldContinueResuming() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		logVerbose("Paused at state: " + currentState + " -> " + nextState);
		isPaused = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the fragment's own tag, while restoreStateIfNeeded reads it back under the
		// class simple name, so restoring needs the drawer to carry that tag.
		if (drawerRoot != null)
			getFragmentController().getFragmentManager().putFragment(outState, drawerRoot.getTag(), drawerRoot);

		// Saved as the enum name and parsed back with valueOf in restoreStateIfNeeded.
		outState.putString("currentState", currentState.name());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Also called from onCreate; drawerRoot is only looked up while still null, so this second
		// call keeps the same instance.
		restoreStateIfNeeded(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logVerbose("onNewIntent() called with: intent = [" + intent + "]");
		sendCrashlyticsLog("onNewIntent() called with: intent extras = [" + intent.getExtras()+"]");
		// onResume follows onNewIntent, and continueResuming reads getIntent(), so setting the
		// intent here lets a new notification's extras reach handleNotifications.
		setIntent(intent);
	}

	@Override
	public void onUpgradeFromMp3Completed() {
		sendCrashlyticsLog("onUpgradeFromMp3Completed()");
		// Tells every registered filter listener that filters changed, because the upgrade may
		// have altered the data they show.
		dispatchEvent(FragmentV4_ServiceFilter.OnFilterChangesListener.class, new Processor<FragmentV4_ServiceFilter.OnFilterChangesListener>() {
			@Override
			public void process(FragmentV4_ServiceFilter.OnFilterChangesListener listener) {
				listener.onFilterChanged();
			}
		});
		// The launch flow runs here rather than in onResume, which returned early while the Mp3
		// upgrade was pending.
		startFlowAfterSplash();
		// The upgrade fragment is taken away only later, through postOnUI with a delay of 1000,
		// after startFlowAfterSplash has rendered the next screens beneath it.
		postOnUI(new Runnable() {
			@Override
			public void run() {
				getFragmentController().removeFragment((BaseFragment) getFragmentController().findFragmentByTag(FragmentV4_UpgradeFromMp3.class.getSimpleName()), AnimationType.FADE);
			}
		}, 1000);
	}

	@Override
	public void onDeviceScanCompleted() {
		sendCrashlyticsLog("onDeviceScanCompleted(), currentState:%s", currentState.name());
		// Dashboard is recorded even while paused; if the activity is paused, the next onResume
		// reaches continueFlow, which sees currentState ScanAndroid and renders the dashboard.
		setNextState(LaunchingState.Dashboard);
		if (!isPaused)
			continueFlow();
	}

	public void showLoader(final boolean isShow) {
		postOnUI(new Runnable() {
			@Override
			public void run() {
				// Visible means the loader covers the screen and its empty click listener swallows
				// taps.
				mLoader.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		});

	}

	/**
	 * Trace from None: nextState becomes Splash, and continueFlow renders it, which changes no
	 * fragments but sets currentState to Splash. startFlowAfterSplash then picks the real next
	 * state.
	 */
	protected void startFlow() {
		logVerbose("Starting flow...");
		// First screen is mandatory, no param check - just flow
		setNextState(LaunchingState.Splash);
		continueFlow();
		startFlowAfterSplash();
	}

	protected void continueResuming() {
		// was opened from notification
		if (handleNotifications(getIntent())) {
			sendCrashlyticsLog("Handled notification!");
			logVerbose("Handled notification!");
			// Marking Dashboard makes later continueFlow calls render nothing, so the screens
			// opened for the notification are not replaced by the launch flow.
			currentState = LaunchingState.Dashboard;
			return;
		}

		if (currentState == null) {
			logVerbose("currState is null! fallback to LaunchingState.None");
			currentState = LaunchingState.None;
		}

		// Any state other than None, for example ScanAndroid restored after recreation, resumes
		// from nextState instead of restarting at the splash.
		if (currentState == LaunchingState.None) {
			startFlow();
		} else {
			continueFlow();
		}
		// Also cleared at the start of onResume.
		isPaused = false;
	}

	protected void removeAllFragments() {
		// The fragment stack is logged before and after clearing to help diagnose navigation
		// problems.
		sendCrashlyticsLog("fragments on the stack:"+getFragmentController().getListOfVisibleFragmentsAsString());

		getFragmentController().removeAllFragments();
		sendCrashlyticsLog("fragments on the stack after all fragments are removed:"+getFragmentController().getListOfVisibleFragmentsAsString());
	}

	protected boolean handleNotifications(Intent intent) {
		// -1 marks "not opened from a notification". Any other value is used as an ordinal index
		// into V4_Notifications.values(), so a number outside that range throws.
		int notificationNumericKey = intent.getIntExtra("Key_NotificationType", -1);
		if ((notificationNumericKey != -1) && (intent.getExtras() != null)) {
			V4_Notifications notification = V4_Notifications.values()[notificationNumericKey];

			long accountId = intent.getLongExtra("Key_LoginExpiredAccountDbId", -1l); // expired account
			long[] appsDbId = intent.getLongArrayExtra("Key_AppsDBIds"); // new permissions
			String appsDbIds= appsDbId!=null?appsDbId.toString():"";
			sendCrashlyticsLog("handleNotifications: notificationType:" + notification + " accountId:" + accountId + " appDbIds:" + appsDbIds);
			// The notification extras are removed and the intent set again, so a later onResume
			// with the same intent reads -1 and does not reopen the screen.
			intent.removeExtra("Key_AppsDBIds");
			intent.removeExtra("Key_LoginExpiredAccountDbId");
			intent.removeExtra("Key_NotificationType");
			setIntent(intent);
			switch (notification) {
				case AppAccessNewPermissions:
					// Returns true only for the three handled types; any other type falls through
					// so the normal launch flow runs.
					openMatchingScreen(appsDbId, AppsListState.NewPermissions);
					return true;

				case NewAppWithoutAlternatives:
					openMatchingScreen(appsDbId, AppsListState.Latest);
					return true;

				case LoginExpired:
					showLoginExpired(accountId);
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Subclass hooks: by default no onboarding is shown, so startFlowAfterSplash goes straight to
	 * the device scan or the dashboard.
	 */
	protected void onShowOnboardingScreen() {
	}

	protected boolean shouldShowOnboardingScreen() {
		return false;
	}

	protected void continueFlow() {
		logVerbose("Continue flow: " + nextState);
		sendCrashlyticsLog("continueFlow() nextState:%s, currentState:%s ", nextState, currentState);
		// Renders only when there is a change and the flow has not finished. Example: currentState
		// Splash and nextState ScanAndroid renders the scan, while currentState Dashboard renders
		// nothing whatever nextState is.
		if ((currentState != LaunchingState.Dashboard) && (nextState != currentState)) {
			renderState(nextState);
		} else {
			sendCrashlyticsLog("continueFlow():finish flow on currentState:%s, nextState:%s",  currentState,nextState);
		}
	}

	protected void startScanDevice() {
		replaceFragment(FragmentV4_OnBoardingScanDevice.newInstance(), R.id.RootFrame, false, AnimationType.FADE);
	}

	private void restoreStateIfNeeded(Bundle savedInstanceState) {
		logInfo("state is:" + savedInstanceState);
		if (savedInstanceState != null) {
			FragmentManager fm = getFragmentController().getFragmentManager();
			if (drawerRoot == null) drawerRoot = (FragmentV4_DrawerRoot) fm.getFragment(savedInstanceState, FragmentV4_DrawerRoot.class.getSimpleName());
			// A Bundle without the key restores as Dashboard, so continueFlow leaves the restored
			// fragments as they are.
			currentState = LaunchingState.valueOf(savedInstanceState.getString("currentState", LaunchingState.Dashboard.name()));
			logInfo("currentState:" + currentState.name());
			sendCrashlyticsLog("currentState :%s",  currentState.name());

		}
	}

	private void addBugButton() {
		V4_RuntimeManager runtimeManager = getManager(V4_RuntimeManager.class);
		// The floating debug button goes into its own DebugFrame and is added only on
		// non-production builds.
		if (V4_RuntimeManager.isNotProduction()) {
			getFragmentController().addFragment(new FragmentV0_DebugFloatingBug(), R.id.DebugFrame, false, null);
		}
	}

	private void openDrawerScreen() {
		// The cached field is tried first, then the fragment manager by tag, and a new drawer is
		// added only when both find nothing.
		if (drawerRoot == null)
			drawerRoot = (FragmentV4_DrawerRoot) getFragmentController().findFragmentByTag(FragmentV4_DrawerRoot.class.getSimpleName());
		if (drawerRoot == null) {
			sendCrashlyticsLog("openDrawerScreen()");
			drawerRoot = new FragmentV4_DrawerRoot();
			getFragmentController().addFragment(drawerRoot, false);
		}
	}

	private void startFlowAfterSplash() {
		// Onboarding takes priority, then a first device scan, and otherwise an online scan is
		// scheduled and the dashboard becomes the target.
		if (shouldShowOnboardingScreen()) {
			openDrawerScreen();
			onShowOnboardingScreen();
		} else if (!hasAndroidScanned()) {
			setNextState(LaunchingState.ScanAndroid);
		} else {
			getManager(ScriptManager.class).scheduleOnlineScan();
			setNextState(LaunchingState.Dashboard);
			logVerbose("Loading data...");
		}
		// While paused, only nextState is stored; continueResuming renders it on the next resume.
		if (isPaused) {
			logVerbose("Stopping flow at state:" + currentState.name());
			sendCrashlyticsLog("startFlow application is in paused state");
			return;
		}
		continueFlow();
	}

	private void showUpgradeFromMp3IfNeeded() {
		// onResume calls this on every resume while the upgrade is pending, so the tag check stops
		// a second copy from being added.
		if(getFragmentController().findFragmentByTag(FragmentV4_UpgradeFromMp3.class.getSimpleName())!=null) {
			return;
		}
		if (getManager(UpgradeManager.class).isUpgradeFromMp3()) {
			sendCrashlyticsLog("showUpgradeFromMp3IfNeeded()");
			getFragmentController().addFragment(new FragmentV4_UpgradeFromMp3(), R.id.DialogFrame, false, null);
		}
	}

	private void showUpgradeMandatoryScreen() {
		if(getFragmentController().findFragmentByTag(FragmentV4_UpgradeMandatory.class.getSimpleName())!=null) {
			return;
		}

		sendCrashlyticsLog("showUpgradeMandatoryScreen()");
		// Every other screen is cleared first so nothing shows beside the mandatory upgrade. The
		// add is posted to the UI handler so it runs after the removal call.
		removeAllFragments();

		getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				getFragmentController().addFragment(new FragmentV4_UpgradeMandatory(), R.id.DialogFrame, false, null);

			}
		});
	}

	private void openAppDetails(long appDbId, boolean showDetailsAfterOpen) {
		sendCrashlyticsLog(" openAppDetails(appId:%d, boolean newPermissions:%s)", appDbId, showDetailsAfterOpen);

		FragmentV4_AppDetails appDetails = new FragmentV4_AppDetails(appDbId, null, showDetailsAfterOpen);
		// Placed on the back stack, unlike the dashboard, so back returns to the screen
		// underneath.
		replaceFragment(appDetails, R.id.RootFrame, true, null);
	}

	private void openDashboard() {
		sendCrashlyticsLog("openDashboard()");

		// Not on the back stack, so the dashboard is the bottom screen that back presses return
		// to.
		replaceFragment(new FragmentV4_AppsList(null), R.id.RootFrame, false, null);
	}

	private void openServicePicker(long accountDbId) {
		sendCrashlyticsLog("openServicePicker(accountDbId:%d)", accountDbId);

		FragmentV4_ServicePicker fragUnified = new FragmentV4_ServicePicker(accountDbId);
		replaceFragment(fragUnified, R.id.RootFrame, true, null);
	}

	private void openMatchingScreen(long[] apps, AppsListState state) {
		sendCrashlyticsLog("openMatchingScreen(%s, %s)",apps,state);
		// The filter is cleared so the lists opened for the notification are not narrowed by an
		// earlier filter.
		getManager(V4_RuntimeManager.class).setFilterBy(null);
		try {
			// Exactly one id opens that app's details, provided storage still has it. Zero or
			// several ids show the list in the given state.
			if (apps.length == 1) {
				if (getManager(V4_StorageManager.class).getAppBy(new long[]{apps[0]}) == null) {
					sendCrashlyticsLog("opened app that is not there from recent applications, stay at apps list");
					loadDefaultScreens();
				} else {
					showAppDetailsScreenWithAppId(apps[0], true);
				}
			} else {
				showAppList(null, state);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logWarning("Error showing notification: ", e);
		}
	}


	private void showAppList(PermissionsCategoryType category, AppsListState state) {
		loadDefaultScreens();
		openAppsListWithParams(category, state);
	}

	private void openAppsListWithParams(PermissionsCategoryType category, AppsListState state) {
		sendCrashlyticsLog("openAppsListWithParams(PermissionsCategoryType:%s, AppsListState:%s)",category,state);

		FragmentV4_AppsList fragment = new FragmentV4_AppsList(category, state);
		replaceFragment(fragment, R.id.RootFrame, true, null);
	}

	private void showAppDetailsScreenWithAppId(long dbId, boolean newPermissions) {
		sendCrashlyticsLog("showAppDetailsScreenWithAppId(%d, %s)",dbId,newPermissions);
		// Builds a back stack of dashboard, then Unmanaged list, then details, so back from
		// details lands on the list.
		showAppList(null, AppsListState.Unmanaged);
		openAppDetails(dbId, newPermissions);
	}

	private void loadDefaultScreens() {
		sendCrashlyticsLog("loadDefaultScreens()");
		// Clears every fragment before re-adding the drawer and dashboard, so the notification
		// screens open on a known base.
		removeAllFragments();
		openDrawerScreen();
		openDashboard();
	}

	private void showLoginExpired(long accountId) {
		sendCrashlyticsLog("showLoginExpired(%d)",accountId);
		loadDefaultScreens();
		openServicePicker(accountId);
	}

	private void setNextState(LaunchingState state) {
		logVerbose("Set Next State: " + state);
		sendCrashlyticsLog("setNextState(%s)", state);

		nextState = state;
	}

	private boolean hasAndroidScanned() {
		return getManager(V4_RuntimeManager.class).hasAndroidScanned();
	}

	private void renderState(LaunchingState state) {
		if (state == null) {
			sendCrashlyticsLog("trying to render null state!");
			return;
		}
		sendCrashlyticsLog("renderState(%s)", state);
		switch (state) {
			case ScanAndroid:
				startScanDevice();
				break;
			case Dashboard:
				loadDefaultScreens();
				break;
			default:
				break;
		}
		// Recorded even for Splash and None, which render nothing, so continueFlow treats that
		// step as done.
		currentState = state;
	}

	private void initLoaderView() {
		mLoader = findViewById(R.id.loader);
		mLoader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// consume clicks so they don't reach the views below the loader
			}
		});
	}

}
