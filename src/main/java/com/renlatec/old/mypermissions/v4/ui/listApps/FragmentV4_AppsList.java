/*
 * Shows a recycler list of apps read from a cursor-backed data model and lets the user
 * multi-select rows to trust, distrust or revoke them through a support action mode. The list is
 * narrowed by an optional permission category, the service chosen in the filter, and one of four
 * list states, each of which adds its own query filters. updateDataModel rebuilds the query,
 * closes and replaces the data model, re-applies the featured item and refreshes the menus; it
 * runs on first view creation, on state or filter changes and after each selection action. The
 * data model listener is removed in onPause and added back in onResume. Revoke callbacks refresh
 * the list and, when a single non-Android app was disconnected, dismiss the fragment after a short
 * delay.
 */
package com.renlatec.old.mypermissions.v4.ui.listApps;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.arch.ArgumentRunnable;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.mypermissions.views.MyPermissionsMonetizationHelper;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.interfaces.ToolbarAPI;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.managers.recommendedAppsManager.ExpressVPNFeatureManager;
import com.renlatec.old.mypermissions.managers.recommendedAppsManager.FeatureInteraction;
import com.renlatec.old.mypermissions.managers.revokeTextManager.RevokeTextManagerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.managers.storage.IDataModelListener;
import com.renlatec.old.mypermissions.managers.taskManager.BaseScanTask;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.recycler.DividerItemDecoration;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.base.FragmentV4_SubscribeRequestBase;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AppQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.appDetails.FragmentV4_AppDetails;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.RendererV4_ToolBar_FilteredService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentV4_AppsList extends FragmentV4_SubscribeRequestBase implements ScriptManager.AppsRevokeListener, GenericRecylerAdapter.OnRecyclerItemClickListener, GenericRecylerAdapter.OnRecyclerItemLongClickListener, FragmentV4_ServiceFilter.OnFilterChangesListener, IDataModelListener, RendererV4_NodeUIApp.IconClickListener, IntentKeys, TaskSchedulerManager.ITaskEventListener, RendererV4_NodeUIApp.TimestampStringify, RendererV4_NodeUISocial.OnDismissListener, FeatureInteraction<DB_App>, PartnerStatusListener {
	
	/**
	 * Shared formatter used only by the NewPermissions state; the pattern puts the abbreviated
	 * month, day, 12-hour time and AM/PM marker in parentheses, for example "(Mar 05, 03:07PM)".
	 */
	public static final SimpleDateFormat InstallTimestamp = new SimpleDateFormat("(MMM dd, hh:mmaa)");
	/**
	 * Set by startMultiUninstallFlow when exactly one selected app belongs to a non-Android
	 * service. While true, revoke callbacks toast a per-app result, and the fragment is dismissed
	 * either on revoke completion or on the next resume.
	 */
	private boolean singleSocialAppDisconnected;
	
	/**
	 * Each state carries its toolbar subtitle, the id of the menu item that selects it, and the
	 * label shown when the list is empty, and adds its own filters to the query. It also formats
	 * row timestamps, and only NewPermissions returns a non-empty string.
	 */
	public enum AppsListState implements RendererV4_NodeUIApp.TimestampStringify {
		/**
		 * Untrusted apps ordered by normalized risk factor.
		 */
		Unmanaged(R.string.V4_ToolBar_MenuItem_UnmanagedList, R.id.MenuItem_RiskAppsList, R.string.V4_AppsList_NoApps) {
			@Override
			public void populateQueryBuilder(DB_AppQueryBuilder appQueryBuilder) {
				appQueryBuilder.setIsTrusted(false);
				appQueryBuilder.orderByNormalizedRiskFactor(true);
			}
		},
		Trusted(R.string.V4_ToolBar_MenuItem_TrustedList, R.id.MenuItem_TrustedAppsList, R.string.V4_AppsList_NoAppsTrusted) {
			@Override
			public void populateQueryBuilder(DB_AppQueryBuilder appQueryBuilder) {
				appQueryBuilder.setIsTrusted(true);
				appQueryBuilder.orderByNormalizedRiskFactor(true);
			}
		},
		/**
		 * Untrusted apps installed within the policy interval, newest first.
		 */
		Latest(R.string.V4_ToolBar_MenuItem_LatestAppsList, R.id.MenuItem_LatestAppsList, R.string.V4_AppsList_NoAppsNew) {
			@Override
			public void populateQueryBuilder(DB_AppQueryBuilder appQueryBuilder) {
				appQueryBuilder.setIsTrusted(false);
				appQueryBuilder.orderByNewestFirst(true);
				appQueryBuilder.setInstalledInterval(NotificationPolicy.getLatestAppsInterval());
			}
		},
		/**
		 * Untrusted apps that gained permissions within the policy interval; no ordering is set
		 * here.
		 */
		NewPermissions(R.string.V4_ToolBar_MenuItem_NewPermissionsList, R.id.MenuItem_NewPermissionsList, R.string.V4_AppsList_NoAppsWithNewPermissions) {
			@Override
			public void populateQueryBuilder(DB_AppQueryBuilder appQueryBuilder) {
				appQueryBuilder.setIsTrusted(false);
				appQueryBuilder.setHasNewPermissions(true);
				appQueryBuilder.setNewPermissionsInterval(NotificationPolicy.getNewPermissionsInterval());
			}
			
			@Override
			public String getTimestampForApp(DB_App app) {
				// The stored new-permissions timestamp is passed to Date, so it is read as epoch
				// milliseconds.
				return InstallTimestamp.format(new Date(app.getNewPermissionsTimestamp()));
			}
		};
		
		/**
		 * Linear search over the constants. It returns null for any menu id that selects no state,
		 * and onOptionsItemSelected then passes that item to the superclass.
		 */
		static AppsListState getStateByMenuId(int menuItemId) {
			for (AppsListState appsListState : AppsListState.values()) {
				if (appsListState.menuItemId == menuItemId) return appsListState;
			}
			return null;
		}
		
		final int subtitleId;
		final int menuItemId;
		final int noAppsLabelId;
		
		AppsListState(int subtitleId, int menuItemId, int noAppsLabelId) {
			this.subtitleId = subtitleId;
			this.menuItemId = menuItemId;
			this.noAppsLabelId = noAppsLabelId;
		}
		
		/**
		 * The default adds no filters; each constant overrides it.
		 */
		public void populateQueryBuilder(DB_AppQueryBuilder appQueryBuilder) {
		
		}
		
		@Override
		public String getTimestampForApp(DB_App app) {
			return "";
		}
	}

	
	/**
	 * Key under which the paid multi-uninstall flow is registered in onCreate and later triggered
	 * from the action handler.
	 */
	private static final int MULTI_UNINSTALL_FEATURE_ID = 1;
	
	/**
	 * Null means no category filter. It is restored from the arguments in onViewCreated.
	 */
	private PermissionsCategoryType category;
	/**
	 * Read from the arguments only on the first view creation; after that it is changed by the
	 * options menu or setState.
	 */
	private AppsListState state;
	private View socialButton;
	private GenericRecylerAdapter<DB_App> appsAdapter;
	/**
	 * These menu references stay null until onCreateOptionsMenu runs, which is why updateMenus
	 * checks each one.
	 */
	private RendererV4_ToolBar_FilteredService filterMenuItem;
	private MenuItem atRiskAppsMenuItem;
	private MenuItem trustedAppsMenuItem;
	private MenuItem latestAppsMenuItem;
	private MenuItem newPermissionsMenuItem;
	/**
	 * Replaced on every updateDataModel; the previous instance is detached and closed first.
	 */
	private CursorDataModel<DB_App> appsDataModel;
	private TextView noAppsTV;
	private TextView subtitle;
	private View noAppsWrapper;
	/**
	 * Non-null only while the multi-selection action mode is shown; onDestroyActionMode clears it.
	 */
	private ActionMode actionMode;
	private MenuItem uninstallMenuItem;
	/**
	 * Lets onRevokeCompleted skip dismissal while paused; onResume then performs the dismissal
	 * instead.
	 */
	private boolean paused;
	private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;
	
	/**
	 * A null category is stored as -1, so the list covers every category.
	 */
	public FragmentV4_AppsList() {
		this(null);
	}
	
	public FragmentV4_AppsList(PermissionsCategoryType category) {
		this(category, AppsListState.Unmanaged);
	}
	
	/**
	 * Category and state are stored as ordinals in the arguments bundle so they survive fragment
	 * re-creation. Reordering either enum changes which value a saved ordinal maps to.
	 */
	public FragmentV4_AppsList(PermissionsCategoryType category, AppsListState appsListState) {
		super(R.layout.v4_fragment__app_list, AppTheme.Permissions, MenuType.Hamburger, R.string.V4_Text__AppName_Real, "/v4/PM/AppsList");
		Bundle arguments = new Bundle();
		arguments.putInt("Key_PermissionsCategoryType", category != null ? category.ordinal() : -1);
		arguments.putInt("Key_RenderState", appsListState.ordinal());
		setArguments(arguments);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The item type returned below indexes the renderer class list: 0 is the app row, 1 is the
		// social/rate card, and 2 is the featured item. The order of the classes must match these
		// numbers.
		appsAdapter = new GenericRecylerAdapter<DB_App>(this, RendererV4_NodeUIApp.class, RendererV4_NodeUISocial.class, RendererV4_RecommendedApp.class) {
			@Override
			protected int getItemType(DB_App model) {
				ExpressVPNFeatureManager expressVPNFeatureManager = FragmentV4_AppsList.this.getManager(ExpressVPNFeatureManager.class);
				// The featured check runs first, so a featured object is never rendered as a
				// social card or an app row.
				if (expressVPNFeatureManager.isFeaturedObject(model)) { return 2; }
				if (model.getAppId().equals("social")) { return 1; }
				return 0;
			}
			
			@Override
			protected void setupRenderer(ItemRenderer<? extends DB_App> renderer) {
				// Featured renderers get no listeners. Every renderer whose simple name is not
				// RendererV4_NodeUISocial is cast to the app renderer, so adding a new renderer
				// type needs a branch here.
				if (renderer.getClass().isAssignableFrom(RendererV4_RecommendedApp.class)) { return; }
				if(renderer.getClass().getSimpleName().equals("RendererV4_NodeUISocial")) {
					RendererV4_NodeUISocial rendererV4_nodeUISocial = (RendererV4_NodeUISocial) renderer;
					rendererV4_nodeUISocial.setOnDismissListener(FragmentV4_AppsList.this);
				} else {
					RendererV4_NodeUIApp rendererV4_nodeUIApp = (RendererV4_NodeUIApp) renderer;
					rendererV4_nodeUIApp.setOnIconClickListener(FragmentV4_AppsList.this);
					rendererV4_nodeUIApp.setTimestampStringify(FragmentV4_AppsList.this);
				}
			}
		};
		appsAdapter.setItemClickedListener(this);
		appsAdapter.setItemLongClickedListener(this);
		
		// Starts an online scan when the fragment is created. Scan tasks reported through
		// onTaskEnded refresh the list.
		getManager(TaskSchedulerManager.class).executeTask(new OnlineBaseScanTask());
		// This flag is only logged.
		boolean wasStartedFromBranchLink = ((BaseActivity)getActivity()).wasStartedFromBranchLink();
		
		Log.d("FragmentV4AppsList", "wasStartedFromBranchLink = " + wasStartedFromBranchLink);
		
		mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
		// Registers the paid multi-uninstall feature. The flow is built around
		// multiUninstallFromActionMode as the action to run.
		mSubscriptionUiHelper.setupPaidFeature(MULTI_UNINSTALL_FEATURE_ID, MyPermissionsMonetizationHelper.getUninstallFeatureUIFlow(multiUninstallFromActionMode, getActivity()));
	}
	
	/**
	 * Run by the paid-feature flow, with the Bundle argument ignored. It revokes the current
	 * selection, then finishes the action mode and rebuilds the data model.
	 */
	private ArgumentRunnable<Bundle> multiUninstallFromActionMode = new ArgumentRunnable<Bundle>() {
		@Override
		public void run(Bundle arg) {
			startMultiUninstallFlow();
			finishAction();
		}
	};
	
	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);
		int typeIndex = getArguments().getInt("Key_PermissionsCategoryType");
		// A stored -1 leaves category at its current value, null by default.
		if (typeIndex >= 0) {
			category = PermissionsCategoryType.values()[typeIndex];
		}
		
		noAppsTV = (TextView) view.findViewById(R.id.Label_NoApps);
		
		subtitle = (TextView) view.findViewById(R.id.Label_Subtitle);
		// The subtitle and the empty-state wrapper start hidden; onDataChanged sets their
		// visibility once data arrives.
		subtitle.setVisibility(View.INVISIBLE);
		
		RecyclerView recycler = (RecyclerView) view.findViewById(R.id.list_apps);
		recycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		// No item animator is set; selection feedback is animated by the row renderers themselves.
		recycler.setItemAnimator(null);
		recycler.setAdapter(appsAdapter);
		
		noAppsWrapper = view.findViewById(R.id.WrapperNoApps);
		noAppsWrapper.setVisibility(View.INVISIBLE);
		
		socialButton = view.findViewById(R.id.ScanOnlineServices);
		socialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivityFragmentController().replaceFragment(new FragmentV4_ServicePicker(), R.id.RootFrame, true, null);
			}
		});
	}
	
	@Override
	protected void onViewCreatedFirstTime(View view) {
		super.onViewCreatedFirstTime(view);
		// Done only on the first creation, so a state picked later is kept when the view is
		// re-created. If the key is missing, the state defaults to Unmanaged.
		int stateIndex = getArguments().getInt("Key_RenderState", AppsListState.Unmanaged.ordinal());
		state = AppsListState.values()[stateIndex];
		
		updateDataModel();
	}
	
	@Override
	public void onTaskEnded(TaskSchedulerManager.BaseTask taskEnded) {
		// Any BaseScanTask refreshes the list, because a scan may have changed the stored apps.
		if (taskEnded instanceof BaseScanTask) {
			appsDataModel.refresh();
		}
	}
	
	@Override
	public void onTaskCanceled(TaskSchedulerManager.BaseTask task) {
	
	}
	
	private void updateDataModel() {
		ServiceType selectedService = getManager(V4_RuntimeManager.class).getFilterService();
		// A service chosen in the filter becomes a one-element array; otherwise every service
		// supported by the application type is queried.
		ServiceType[] services = selectedService != null ? new ServiceType[]{selectedService} : ApplicationType.getType().getSupportedServices();
		PermissionsCategoryType[] categories = category != null ? new PermissionsCategoryType[]{category} : null;
		// Detaching and closing the old model first stops it from notifying this fragment after it
		// is replaced.
		if(appsDataModel != null) {
			appsDataModel.removeListener(this);
			appsDataModel.close();
		}
		DB_AppQueryBuilder appQueryBuilder = new DB_AppQueryBuilder();
		// Common filters, logged-in accounts plus the chosen services and categories, are set
		// before the state adds its trust, order and interval filters.
		appQueryBuilder.setIsLoggedIn(true);
		appQueryBuilder.setServices(services);
		appQueryBuilder.setPermissionsCategoryTypes(categories);
		state.populateQueryBuilder(appQueryBuilder);
		
		appsDataModel = getManager(V4_StorageManager.class).getAppsCursorModel(appQueryBuilder);
		// The featured item is applied to the new model before the listener and the adapter are
		// attached, and before the first refresh.
		addRecommendedApp();
		appsDataModel.addListener(this);
		appsAdapter.setDataModel(appsDataModel);
		appsDataModel.refresh();
		updateMenus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		
		// Marks the risk-factor info as shown on the first resume; nothing else here reads it.
		if (getManager(V4_PreferencesManager.class).hasShownPrivacyRiskFactorInfo.get() == false) {
			getManager(V4_PreferencesManager.class).hasShownPrivacyRiskFactorInfo.set(true);
		}
		
		// The callback may arrive off the UI thread, so the button visibility is posted through
		// the UI handler. The button is GONE when no unused services remain.
		getManager(V4_StorageManager.class).getUnusedServicesForServicePicker(new Processor<ServiceType[]>() {
			@Override
			public void process(final ServiceType[] services) {
				getUI_Handler().post(new Runnable() {
					@Override
					public void run() {
						int visibility = services.length > 0 ? View.VISIBLE : View.GONE;
						socialButton.setVisibility(visibility);
					}
				});
			}
		});
		
		// show the rate card once the revoke count reaches 3 and it hasn't been seen yet
		if (!getManager(V4_PreferencesManager.class).seenRateCard.get() &&
			getManager(V4_PreferencesManager.class).revokeCounts.get() >= 3) {
			addRateApp();
			sendView("/v4/PM/Rate/");
		}
		
		// The listener was removed in onPause, so it is attached again here before the refresh.
		addRecommendedApp();
		appsDataModel.addListener(this);
		appsDataModel.refresh();
		updateMenus();
		
		// dismiss once a single social app was disconnected and no multi-uninstall flow is still running
		if (singleSocialAppDisconnected) {
			if (getManager(V4_RuntimeManager.class).getMultiUninstallModel() == null ||
					getManager(V4_RuntimeManager.class).getMultiUninstallModel().isEnded()) {
				singleSocialAppDisconnected = false;
				postDismissFragment();
			}
		}
		
		// Shows or hides the payment warning on each resume, using the same rule as
		// onPartnerStatusChanged.
		if (getManager(PartnerManager.class).isInGracePeriod()) {
			displayPaymentWarning(true);
		} else {
			displayPaymentWarning(false);
		}
	}
	
	/**
	 * The rate card is a static item whose app id "social" maps to item type 1. removeRateApp uses
	 * the same value, 4, to remove it.
	 */
	private void addRateApp() {
		DB_App rateApp = new DB_App("social");
		appsDataModel.addStaticItem(rateApp, 4);
	}
	
	private void removeRateApp() {
		appsDataModel.removeStaticItem(4);
	}
	
	private void addRecommendedApp() {
		getManager(ExpressVPNFeatureManager.class).applyFeature(appsDataModel);
	}
	
	private void removeRecommendedApp() {
		getManager(ExpressVPNFeatureManager.class).unApplyFeature(appsDataModel);
	}
	
	/**
	 * Hides the menu item of the state currently shown, so only the other three states are
	 * offered.
	 */
	private void updateMenus() {
		if (filterMenuItem != null) {
			filterMenuItem.updateMenuItem();
		}
		if (atRiskAppsMenuItem != null) {
			atRiskAppsMenuItem.setVisible(state != AppsListState.Unmanaged);
		}
		if (trustedAppsMenuItem != null) {
			trustedAppsMenuItem.setVisible(state != AppsListState.Trusted);
		}
		if (latestAppsMenuItem != null) {
			latestAppsMenuItem.setVisible(state != AppsListState.Latest);
		}
		if (newPermissionsMenuItem != null) {
			newPermissionsMenuItem.setVisible(state != AppsListState.NewPermissions);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Stops data-change callbacks while paused; onResume adds the listener again.
		appsDataModel.removeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Finishing the action mode runs onDestroyActionMode, which clears the selection.
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.v4_menu__service_filter, menu);
		
		// The filter menu renderer is created only while the fragment is attached to an activity.
		if (getActivity() != null) {
			filterMenuItem = new RendererV4_ToolBar_FilteredService(this, menu);
		}
		atRiskAppsMenuItem = menu.findItem(R.id.MenuItem_RiskAppsList);
		trustedAppsMenuItem = menu.findItem(R.id.MenuItem_TrustedAppsList);
		latestAppsMenuItem = menu.findItem(R.id.MenuItem_LatestAppsList);
		newPermissionsMenuItem = menu.findItem(R.id.MenuItem_NewPermissionsList);
		updateMenus();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppsListState listState = AppsListState.getStateByMenuId(item.getItemId());
		if (listState == null) { return super.onOptionsItemSelected(item); }
		
		// Reports the chosen state by name, for example "/v4/PM/AppsListType/Trusted", before
		// switching to it.
		sendView(String.format("/v4/PM/AppsListType/%s", listState.name()));
		state = listState;
		updateDataModel();
		return true;
	}
	
	@Override
	public void onFilterChanged() {
		updateDataModel();
	}
	
	/**
	 * Apps whose account session has expired cannot be selected; a toast names the service and the
	 * selection is left unchanged. The selection mode is captured after the toggle, and the
	 * animation end redraws the adapter only if that mode has not flipped meanwhile. When it has
	 * flipped, the action mode callback has already redrawn the list.
	 */
	private void newToggleSelection(final RendererV4_NodeUIApp renderer) {
		final int appPos = renderer.getPosition();
		final boolean isCurrentlySelected = appsDataModel.isSelected(appPos);
		
		DB_Account account = renderer.getItem().getAccount();
		if (!account.isLoggedIn()) {
			toast(Toast.LENGTH_LONG, R.string.V4_Toast__LoginSessionExpired, account.getService().getDisplayName());
			return;
		}
		
		appsDataModel.toggleSelection(appPos);
		
		logDebug("toggle selection: " + renderer.item + " => " + (isCurrentlySelected ? "Unselect" : "Select"));
		final boolean wasInSelectionMode = appsDataModel.isSelectionMode();
		onAppsSelected();
		
		renderer.animateSelection(isCurrentlySelected, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				boolean isInSelectionMode = appsDataModel.isSelectionMode();
				if ((wasInSelectionMode ^ isInSelectionMode) == true) return;
				
				appsAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	@Override
	public void onItemClicked(RecyclerView.Adapter<?> adapter, View clickedView, int position) {
		// While any item is selected, a tap toggles that row instead of opening details. The
		// view's tag is cast to the app renderer.
		if (appsDataModel.getSelectedCount() > 0) {
			RendererV4_NodeUIApp renderer = (RendererV4_NodeUIApp) clickedView.getTag();
			newToggleSelection(renderer);
			sendView("/v4/PM/AppsList/Selection/Click");
			return;
		}
		DB_App app = appsDataModel.getItemByIndex(position);
		ExpressVPNFeatureManager expressVPNFeatureManager = getManager(ExpressVPNFeatureManager.class);
		// Taps on the featured row are ignored.
		if (expressVPNFeatureManager.isFeaturedObject(app)) {
			return;
		}
		// Opens details by database id with the current category and adds the transaction to the
		// back stack.
		getActivityFragmentController().replaceFragment(new FragmentV4_AppDetails(app.getDbId(), category, false), R.id.RootFrame, true, null);
	}

	@Override
	public boolean onItemLongClicked(RecyclerView.Adapter<?> adapter, View clickedView, int position) {
		DB_App app = appsDataModel.getItemByIndex(position);
		ExpressVPNFeatureManager expressVPNFeatureManager = getManager(ExpressVPNFeatureManager.class);
		// A long-click on the featured row is consumed and does nothing.
		if (expressVPNFeatureManager.isFeaturedObject(app)) return true;

		RendererV4_NodeUIApp renderer = (RendererV4_NodeUIApp) clickedView.getTag();
		newToggleSelection(renderer);

		sendView("/v4/PM/AppsList/Selection/LongClick");
		return true;
	}
	
	/**
	 * Keeps the action mode in step with the selection count. At zero the mode is finished and its
	 * callback clears the state; otherwise the mode is started once and its title becomes the
	 * count, so three selected rows show "3".
	 */
	private void onAppsSelected() {
		int selectedCount = appsDataModel.getSelectedCount();
		if (selectedCount == 0) {
			if (actionMode != null) actionMode.finish();
		} else {
			if (actionMode == null) {
				actionMode = baseActivity.startSupportActionMode(trustRevokeActionHandler);
			}
			updateUninstallMenuItemTitle();
			
			actionMode.setTitle(String.valueOf(selectedCount));
			actionMode.invalidate();
		}
	}

	/**
	 * The label is computed by the revoke text manager from the selected items, and only while the
	 * action mode menu exists.
	 */
	private void updateUninstallMenuItemTitle() {
		if (uninstallMenuItem != null) {
			uninstallMenuItem.setTitle(getManager(RevokeTextManagerImpl.class).getAppsList_RevokeLabel(appsDataModel.getSelectedItems()));
		}
	}

	/**
	 * Drives the multi-selection toolbar; each trust, distrust or direct revoke ends by finishing
	 * the mode and rebuilding the data model.
	 */
	ActionMode.Callback trustRevokeActionHandler = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.v4_menu__multi_selection__action_list, menu);
			DB_App[] select = appsDataModel.getSelectedItems();
			// Trust and Distrust visibility follows the first selected item only. The array is
			// non-empty here because onAppsSelected starts the mode only when the count is above
			// zero.
			DB_App app = select[0];
			uninstallMenuItem = menu.findItem(R.id.MenuItem_Uninstall);
			uninstallMenuItem.setVisible(true);
			updateUninstallMenuItemTitle();
			menu.findItem(R.id.MenuItem_Distrust).setVisible(app.isTrusted());
			menu.findItem(R.id.MenuItem_Trust).setVisible(!app.isTrusted());
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false leaves the menu unchanged on invalidate; the title and uninstall
			// label are updated directly in onAppsSelected.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			DB_App[] select = appsDataModel.getSelectedItems();
			if (item.getItemId() == R.id.MenuItem_Trust) {
				getManager(V4_StorageManager.class).trustApps(select);

				// Comparing with the non-static count picks the analytics path: 5 of 5 apps sends
				// TrustAll, while 2 of 5 sends TrustMulti/2.
				if (select.length == getAppsCount()) {
					sendView("/v4/PM/TrustAll");
				} else {
					sendView(String.format("/v4/PM/TrustMulti/%s", "" + select.length));
				}

				showTrustActionToast(true, select.length);
				finishAction();
			} else if (item.getItemId() == R.id.MenuItem_Distrust) {
				getManager(V4_StorageManager.class).distrustApps(select);
				showTrustActionToast(false, select.length);

				if (select.length == getAppsCount()) {
					sendView("/v4/PM/DistrustAll");
				} else {
					sendView(String.format("/v4/PM/DistrustMulti/%s", "" + select.length));
				}

				finishAction();
			} else if (item.getItemId() == R.id.MenuItem_Uninstall) {
				DB_App[] selectedItems = appsDataModel.getSelectedItems();
				// If every selected app belongs to the Android service, the revoke starts
				// directly. If any belongs to another service, the paid feature is used instead,
				// and it later runs multiUninstallFromActionMode.
				boolean allAreAndroidApps = true;
				for (DB_App app : selectedItems) {
					if (ServiceType.Android != app.getAccount().getService()) {
						allAreAndroidApps = false;
						break;
					}
				}
				if (allAreAndroidApps) {
					startMultiUninstallFlow();
					if (select.length == getAppsCount()) {
						sendView("/v4/PM/RevokeAll");
					} else {
						sendView(String.format("/v4/PM/RevokeMulti/%s", "" + select.length));
					}
					finishAction();
				} else {
					// The action mode stays open on this path until the paid-feature flow finishes
					// it.
					mSubscriptionUiHelper.usePaidFeature(MULTI_UNINSTALL_FEATURE_ID);
				}
			}

			return true;
		}

		// The count excludes static items, so 7 rows with 2 static items gives 5.
		public int getAppsCount() {
			// Exclude static items from the count
			return appsDataModel.getCount() - appsDataModel.getStaticItemCount();
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the selection and these fields lets the next selection start a fresh action
			// mode.
			uninstallMenuItem = null;
			appsDataModel.clearSelection();
			appsAdapter.notifyDataSetChanged();
			actionMode = null;
		}
	};
	
	@Override
	public boolean onBackPressed() {
		// Back first closes the action mode. In the Trusted state it returns false without calling
		// the superclass.
		if (actionMode != null) {
			actionMode.finish();
			return true;
		}
		if (state == AppsListState.Trusted) {
			return false;
		}
		return super.onBackPressed();
	}
	
	
	private void showTrustActionToast(boolean trust, int count) {
		baseActivity.toast(Toast.LENGTH_LONG, new TrustDistrustActionDynamicStringResolver(trust, count));
	}

	/**
	 * Does nothing if a multi-revoke is already in progress or the selection is null or empty.
	 */
	private void startMultiUninstallFlow() {
		if (getManager(V4_RuntimeManager.class).isMultiRevokeInProgress()) {
			toastDebug("startMultiUninstallFlow() -> multiRevokeIsAlreadyInProgress");
			return;
		}
		DB_App[] select = appsDataModel.getSelectedItems();
		if (select == null) return;
		if (select.length == 0) return;
		// One selected app from a non-Android service gives true; a single Android app, or any two
		// apps, gives false.
		singleSocialAppDisconnected = (select.length == 1) && (select[0].getService() != ServiceType.Android);
		getManager(V4_RuntimeManager.class).revokeApps(select);
	}

	/**
	 * Finishing the mode clears the selection, then the data model is rebuilt so trust changes and
	 * revoked apps show.
	 */
	private void finishAction() {
		if (actionMode != null) {
			actionMode.finish();
		}
		updateDataModel();
	}
	
	@Override
	public void onDataChanged() {
		addRecommendedApp();
		// After re-applying the featured item, an empty list shows the wrapper with the state's
		// label and hides the subtitle; a non-empty list does the reverse.
		noAppsWrapper.setVisibility(appsDataModel.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
		noAppsTV.setText(state.noAppsLabelId);
		subtitle.setVisibility(appsDataModel.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
		subtitle.setText(state.subtitleId);
	}
	
	@Override
	public void onIconClickListener(View clickedView, int position) {
		RendererV4_NodeUIApp renderer = (RendererV4_NodeUIApp) clickedView.getTag();
		newToggleSelection(renderer);
		sendView("/v4/PM/AppsList/Selection/Icon");
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Opening the menu is forwarded to the toolbar as an overflow-menu event and reported as
		// handled.
		dispatchEvent(ToolbarAPI.class, new Processor<ToolbarAPI>() {
			@Override
			public void process(ToolbarAPI arg) {
				arg.openOverflowMenu();
			}
		});
		return true;
	}
	
	@Override
	public void onItemStateChanged(int state) {
	}
	
	@Override
	public void onAppRevokeCompleted(DB_App app) {
		// Per-app results are toasted only when a single non-Android app is being disconnected;
		// the list refreshes after each completed app.
		if (singleSocialAppDisconnected) {
			CharSequence sequence = getManager(RevokeTextManagerImpl.class).getRevokeSingleApp_RevokeResult_ToastText(app, true);
			baseActivity.toast(Toast.LENGTH_LONG, sequence);
		}
		if (appsDataModel != null) {
			appsDataModel.refresh();
		}
	}
	
	@Override
	public void onAppRevokeFailed(DB_App app, String reason) {
		// A failure refreshes nothing and toasts only in single-app mode; the reason is not used.
		if (singleSocialAppDisconnected) {
			CharSequence sequence = getManager(RevokeTextManagerImpl.class).getRevokeSingleApp_RevokeResult_ToastText(app, false);
			baseActivity.toast(Toast.LENGTH_LONG, sequence);
		}
	}
	
	@Override
	public void onRevokeCompleted() {
		// Called when the whole revoke batch ends. It notifies the runtime manager and dismisses
		// only when not paused; otherwise onResume dismisses once the multi-uninstall model is
		// null or ended.
		appsDataModel.refresh();
		getManager(V4_RuntimeManager.class).multiRevokeCompleted();
		if (singleSocialAppDisconnected && !paused) {
			postDismissFragment();
		}
	}
	
	@Override
	public String getTimestampForApp(DB_App app) {
		return state.getTimestampForApp(app);
	}
	
	/**
	 * Rebuilds the data model immediately, so it needs the adapter created in onCreate.
	 */
	public void setState(AppsListState state) {
		this.state = state;
		updateDataModel();
	}
	
	/**
	 * After 300 ms, dismisses fragments up to this fragment's tag through the activity's fragment
	 * controller.
	 */
	private void postDismissFragment() {
		postOnUI(new Runnable() {
			@Override
			public void run() {
				getActivityFragmentController().dismissUpToFragmentByTagExclusive(getTag());
			}
		}, 300L);
	}
	
	/**
	 * Dismissing the rate card removes the static item and refreshes the list.
	 */
	@Override
	public void onDissmised() {
		removeRateApp();
		appsDataModel.refresh();
	}
	
	/**
	 * Only a cancelled featured object rebuilds the data model; other cancellations are ignored.
	 */
	@Override
	public void onFeatureCancelled(DB_App object) {
		ExpressVPNFeatureManager expressVPNFeatureManager = getManager(ExpressVPNFeatureManager.class);
		if (expressVPNFeatureManager.isFeaturedObject(object)) {
			logInfo("updating data model with feature cancelled");
			updateDataModel();
		}
	}
	
	@Override
	public void onFeatureClicked(DB_App object) {
	
	}
	
	@Override
	public void onFeatureViewed(DB_App object) {
	
	}
	
	@Override
	public void onPartnerStatusChanged(Partner.PartnerStatus status) {
		// Only GraceUpdated re-evaluates the payment warning, using the same grace-period rule as
		// onResume.
		if (status == Partner.PartnerStatus.GraceUpdated) {
			PartnerManager partnerManager = getManager(PartnerManager.class);
			if (partnerManager.isInGracePeriod()) {
				displayPaymentWarning(true);
			} else {
				displayPaymentWarning(false);
			}
		}
	}
}
