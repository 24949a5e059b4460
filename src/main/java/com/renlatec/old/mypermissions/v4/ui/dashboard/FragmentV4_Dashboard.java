/*
 * Builds the permissions dashboard: a shield progress, a count of newly added permissions, and one
 * row per permission category with its app count. onCreate makes one category renderer per
 * PermissionsCategoryType and may start an online scan. onViewCreated attaches the rows and sets
 * init, which lets updateDataModel rebuild each CategoryData for the current filter service.
 * updateDataModel runs again on filter changes, on the end or cancel of a scan task, and on
 * account login expiry. onProtectionScoreChanged drives the count animation and the shield
 * animation, and re-renders every row.
 */
package com.renlatec.old.mypermissions.v4.ui.dashboard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.OnKeyboardVisibilityListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.ViewTools;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.taskManager.BaseScanTask;
import com.renlatec.old.mypermissions.managers.taskManager.DebugBaseScanTask;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;
import com.renlatec.old.mypermissions.v4.base.FragmentV4_SubscribeRequestBase;
import com.renlatec.old.mypermissions.v4.customViews.RunningNumbers;
import com.renlatec.old.mypermissions.v4.customViews.imageProgress.V4_ShieldProgressOld;
import com.renlatec.old.mypermissions.v4.dialog.DialogBuilder;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;
import com.renlatec.old.mypermissions.v4.ui.listApps.FragmentV4_AppsList;
import com.renlatec.old.mypermissions.v4.ui.listApps.RendererV4_NodeUISocial;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.AccountLoginExpiredListener;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.ServiceScanCompletedListener;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.OnReloadMenuListener;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.RendererV4_ToolBar_FilteredService;
import com.renlatec.old.mypermissions.v4.ui.suggestService.FragmentV4_SuggestService;

public class FragmentV4_Dashboard extends FragmentV4_SubscribeRequestBase implements V4_RuntimeManager.OnProtectionChangedListener, View.OnClickListener, FragmentV4_ServiceFilter.OnFilterChangesListener, OnKeyboardVisibilityListener, TaskSchedulerManager.ITaskEventListener, ServiceScanCompletedListener, AccountLoginExpiredListener
{
	/**
	 * Stays false until onViewCreated has built the rows; updateDataModel returns early while it
	 * is false.
	 */
	private boolean init;

	/**
	 * Index i here and index i in renderers belong to the same PermissionsCategoryType, in the
	 * order of values().
	 */
	private CategoryData[] categoriesData;
	private RendererV4_Category[] renderers;
	private V4_ShieldProgressOld shieldProgress;
	private TextView appsCount;
	private LinearLayout categoriesArea;

	/**
	 * False until the first protection score animation; afterwards the animator gets -1 instead of
	 * 300 as its second argument.
	 */
	private boolean animated;
	private ProgressAnimator animator;

	private View scanOnlineServicesButton;
	
	private ImageView alertIcon;

	private FragmentV4_SuggestService suggestServiceFragment;

	private View suggestServiceButton, rateCard;

	private V4_RuntimeManager runtimeManager;
	private V4_StorageManager storageManager;

	private RunningNumbers runningNumbers;

	private OnlineScanRenderer scanButtonRenderer;

	private boolean sentProtectionAnalytics;

	private Menu menu;

	public Toolbar toolbar;
	private RendererV4_ToolBar_FilteredService filterMenuItem;

	/**
	 * Static, so the hourly online scan window is shared by every instance in the process; zero
	 * means no scan has run yet.
	 */
	private static long lastExecuted = 0;

	public FragmentV4_Dashboard()
	{
		super(R.layout.v4_fragment__dashboard, AppTheme.Permissions, MenuType.Hamburger, R.string.V4_Text__AppName_Real, "/v4/PM/Dashboard");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any exception from this toolbar lookup is swallowed and the toolbar is left as it is.
		try
		{
			getActivity().findViewById(R.id.app_toolbar).setVisibility(View.VISIBLE);
		}
		catch (Exception _e)
		{
		}
		runtimeManager = getManager(V4_RuntimeManager.class);
		storageManager = getManager(V4_StorageManager.class);
		animator = new ProgressAnimator(true);
		PermissionsCategoryType[] values = PermissionsCategoryType.values();
		renderers = new RendererV4_Category[values.length];
		categoriesData = new CategoryData[values.length];
		setHasOptionsMenu(true);
		// Only the last renderer (index values.length - 1) hides its separator, so no divider is
		// drawn under the final row.
		for (int index = 0; index < values.length; ++index)
		{
			renderers[index] = new RendererV4_Category();
			if ((renderers.length - 1) == index)
				renderers[index].hideSeparator();
		}
		// Counts toward the target set in onProtectionScoreChanged and writes each intermediate
		// value into the header count.
		runningNumbers = new RunningNumbers(getUI_Handler())
		{
			@Override
			protected void render(int _value)
			{
				appsCount.setText(_value + " ");
			}
		};
		addListener(runningNumbers);
		addListener(animator);
		// run the online scan at most once an hour
		if ((System.currentTimeMillis() - lastExecuted < 3600000))
			return;
		// The stamp is set before scheduling. A second onCreate 1800000 ms later is under 3600000
		// (60 × 60 × 1000), so it returns above without scheduling; the early return skips nothing
		// else because it is the last step.
		lastExecuted = System.currentTimeMillis();
		getManager(TaskSchedulerManager.class).executeTask(new OnlineBaseScanTask());
	}

	@Override
	protected void onViewCreated(View _view)
	{
		super.onViewCreated(_view);
		try
		{
			getActivity().findViewById(R.id.app_toolbar).setVisibility(View.VISIBLE);
		}
		catch (Exception _e)
		{
		}
		sentProtectionAnalytics = false;
		scanOnlineServicesButton = _view.findViewById(R.id.ScanOnlineServices);
		scanButtonRenderer = new OnlineScanRenderer(scanOnlineServicesButton);
		categoriesArea = (LinearLayout) _view.findViewById(R.id.CategoriesArea);
		// Runs after the first layout and sizes the category area to its parent, then splits the
		// space evenly among the rows.
		categoriesArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				// Removing itself first keeps this to a single pass; without it the sizing would
				// repeat on every later layout.
				categoriesArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// get total size...
				View wrapper = (View) categoriesArea.getParent();
				ViewGroup.LayoutParams layoutParams = categoriesArea.getLayoutParams();
				layoutParams.width = wrapper.getWidth();
				layoutParams.height = wrapper.getHeight();
				categoriesArea.setLayoutParams(layoutParams);
				// set each item...
				final int childCount = categoriesArea.getChildCount();
				// Includes the rate card height. Example: a wrapper of 1200 px, a GONE rate card
				// of 0 px and 6 rows gives 200 px per row. childCount is never zero, because one
				// row per category is added below.
				final int size = (layoutParams.height + rateCard.getHeight()) / childCount;
				for (int index = 0; index < childCount; ++index)
				{
					View childAt = categoriesArea.getChildAt(index);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childAt.getLayoutParams();
					params.height = size;
				}
			}
		});
		// Must be found here, before the layout callback above reads its height.
		rateCard = _view.findViewById(R.id.share_card);
		// The card shows only if it has not been seen and revokeCounts is at least 3. A count of 2
		// hides it; a count of 3 with seenRateCard false shows it and logs the rate view.
		if (getManager(V4_PreferencesManager.class).seenRateCard.get() || (getManager(V4_PreferencesManager.class).revokeCounts.get() < 3))
		{
			rateCard.setVisibility(View.GONE);
		}
		else
		{
			View contentView = rateCard.findViewById(R.id.card);
			RendererV4_NodeUISocial renderer = new RendererV4_NodeUISocial();
			renderer.extractViews(contentView);
			sendView("/v4/PM/Rate/");
		}
		appsCount = (TextView) _view.findViewById(R.id.AppsCount);
		_view.findViewById(R.id.RiskLevelWrapper).setOnClickListener(this);
		_view.findViewById(R.id.ProtectionScoreWrapper).setOnClickListener(this);
		shieldProgress = (V4_ShieldProgressOld) _view.findViewById(R.id.ShieldProgress);
		PermissionsCategoryType[] values = PermissionsCategoryType.values();
		ImageView separator = (ImageView) _view.findViewById(R.id.Separator);
		ViewTools.setBackgroundTintColor(separator, R.color.V4_White);
		alertIcon = (ImageView) _view.findViewById(R.id.AlertIcon);
		// When the view is recreated, a renderer still holds its root from the previous hierarchy.
		// That root is detached first because addView throws for a view that already has a parent;
		// only renderers without a root inflate a new one.
		for (int index = 0; index < values.length; ++index)
		{
			if (renderers[index].getRootView() != null)
				((ViewGroup) renderers[index].getRootView().getParent()).removeView(renderers[index].getRootView());
			else
				renderers[index]._createView(categoriesArea, baseActivity.getLayoutInflater());
			View view = renderers[index].getRootView();
			view.setOnClickListener(this);
			// Height 0 with weight 1 shares the area evenly among the rows.
			categoriesArea.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.v4_fade_in);
			animation.setDuration(300);
			// Staggered fade-in: row i starts i × 100 ms late, so index 3 begins at 300 ms.
			animation.setStartOffset(index * 100);
			view.startAnimation(animation);
		}
		animator.setProgressable(shieldProgress);
		suggestServiceButton = getRootView().findViewById(R.id.Button_SuggestService);
		suggestServiceButton.setOnClickListener(this);
		suggestServiceFragment = new FragmentV4_SuggestService(R.color.blue);
		// onResume hides this panel again until the suggest button shows it.
		getChildFragmentController().replaceFragment(suggestServiceFragment, R.id.Fragment_SuggestService, true, null);
		// Set before updateDataModel, so this first call fills the rows instead of returning
		// early.
		init = true;
		updateDataModel();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Creates the toolbar filter renderer lazily, once both a menu and an activity exist, then
	 * refreshes it. onCreateOptionsMenu clears the field so that a new menu gets its own renderer.
	 */
	private void updateMenuItem()
	{
		logDebug("updateMenuItem");
		if (filterMenuItem == null)
		{
			if (menu != null && getActivity() != null)
				filterMenuItem = new RendererV4_ToolBar_FilteredService(this, menu);
		}
		if (filterMenuItem != null)
			filterMenuItem.updateMenuItem();
	}

	private void updateDataModel()
	{
		if (!init)
			return;
		logDebug("updateDataModel");
		runtimeManager.updateProtectionLevel();
		PermissionsCategoryType[] values = PermissionsCategoryType.values();
		for (int index = 0; index < values.length; ++index)
		{
			// Each call builds a fresh CategoryData for the current filter service. setItem closes
			// the cursor of the previous item, and it runs before refreshModel so the renderer is
			// already listening when the data loads.
			categoriesData[index] = new CategoryData(storageManager, runtimeManager.getFilterService(), values[index]);
			renderers[index].setItem(categoriesData[index]);
			categoriesData[index].refreshModel();
		}
		// Both storage queries answer through Processor callbacks, which post to the UI handler
		// before touching views.
		getManager(V4_StorageManager.class).getUsedServices(new Processor<ServiceType[]>()
		{
			@Override
			public void process(final ServiceType[] services)
			{
				getUI_Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// The callback can run after the views are gone, so it does nothing when
						// no shield is set.
						if (shieldProgress == null)
							return;
						// With exactly one used service the shield shows that service; otherwise
						// it keeps the service set by onFilterChanged.
						if (services.length == 1)
							shieldProgress.setService(services[0]);
					}
				});
			}
		});
		getManager(V4_StorageManager.class).getUnusedServicesForServicePicker(new Processor<ServiceType[]>()
		{
			@Override
			public void process(final ServiceType[] services)
			{
				getUI_Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// The two buttons never show together. With no unused services the suggest
						// button is visible and the scan button invisible; with one or more it is
						// the reverse.
						suggestServiceButton.setVisibility(services.length == 0 ? View.VISIBLE : View.INVISIBLE);
						scanOnlineServicesButton.setVisibility(services.length > 0 ? View.VISIBLE : View.INVISIBLE);
					}
				});
			}
		});
		updateMenuItem();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>()
		{
			@Override
			public void process(DrawerAPI _param)
			{
				_param.unlockDrawer();
			}
		});
		// The menu reload is dispatched 300 ms after resume rather than at once.
		postOnUI(new Runnable()
		{
			@Override
			public void run()
			{
				dispatchEvent(OnReloadMenuListener.class, new Processor<OnReloadMenuListener>()
				{
					@Override
					public void process(OnReloadMenuListener _param)
					{
						_param.reloadMenu();
					}
				});
			}
		}, 300);
		getChildFragmentController().hideFragment(suggestServiceFragment);
		addKeyboardListener(this);
		// Reset so that the next protection score change logs one risk-level view again.
		sentProtectionAnalytics = false;
		// Re-syncs the shield service and rebuilds the data model on each resume.
		onFilterChanged();
		scanButtonRenderer.render();
		// The flag is cleared before the dialog is shown, so the dialog appears only once per flag
		// set.
		if (getManager(V4_PreferencesManager.class).shownWhatsNewDialog.get())
		{
			getManager(V4_PreferencesManager.class).shownWhatsNewDialog.set(false);
			showWhatsNewDialog();
		}
	}

	@Override
	public void onPause()
	{
		removeKeyboardListener(this);
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.v4_menu__service_filter, menu);
		this.menu = menu;
		// The rescan item is inflated only in debug builds; onOptionsItemSelected handles it.
		if (isDebug())
			inflater.inflate(R.menu.v4_menu__rescan, menu);
		// Forces updateMenuItem to build a renderer for this new menu instead of reusing one bound
		// to an old menu.
		filterMenuItem = null;
		updateMenuItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		if (_item.getItemId() == R.id.MenuItem_ReScan)
		{
			// When it ends, onTaskEnded refreshes the dashboard if the task is a BaseScanTask.
			getManager(TaskSchedulerManager.class).executeTask(new DebugBaseScanTask());
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}

	@Override
	public void onFilterChanged()
	{
		shieldProgress.setService(runtimeManager.getFilterService());
		updateDataModel();
	}

	@Override
	public void onProtectionScoreChanged(int _totalPermissions, int _oldTotalPermissions, float _protectionLevel)
	{
		// The risk level is sent as a whole percentage, once per resume or view creation; for
		// example 0.734 is sent as 73.
		if (!sentProtectionAnalytics)
		{
			sendView("/v4/PM/RiskLevel/%s", "" + ((int) (_protectionLevel * 100F)));
			sentProtectionAnalytics = true;
		}
		// The change in permission count. For example, 120 now against 115 before gives 5: the
		// alert icon shows and the header counts to 5. Zero or a negative change hides the icon.
		int floor = (_totalPermissions - _oldTotalPermissions);
		alertIcon.setVisibility(floor > 0 ? View.VISIBLE : View.INVISIBLE);
		runningNumbers.setTargetCount(floor);
		runningNumbers.run();
		// The target is the level on a 300 scale, so 0.5 gives 150.
		animator.animate(300, animated ? -1 : 300, (int) (_protectionLevel * 300), 3000, 1);
		animated = true;
		for (RendererV4_Category item : renderers)
			item.render();
	}

	@Override
	public void onClick(View _view)
	{
		// Ignores clicks while the fragment reports it is busy.
		if (isBusy())
			return;
		if (_view.getId() == R.id.Button_SuggestService)
		{
			// disable the service filter while suggesting a service
			filterMenuItem.enable(false);
			getChildFragmentController().showFragment(suggestServiceFragment);
			suggestServiceFragment.showSuggestService();
		}
		else if (_view.getId() == R.id.ProtectionScoreWrapper)
		{
			DialogBuilder builder = new DialogBuilder("/v4/PM/RiskLevelExplained");
			builder.setDialogType(V4_DialogsIds.RiskLevelInfo);
			builder.setTitleId(R.string.V4_Dialog_RiskLevelInfo_Title);
			builder.setBodyAsString(getString(R.string.V4_Dialog_RiskLevelInfo_Body, getString(R.string.V4_Text__TRUST), getString(R.string.V4_Text__UNINSTALL)));
			builder.setBodyIsHtml();
			builder.setButtonOkId(R.string.V4_Text__OK);
			builder.setCancellable(true);
			getActivityFragmentController().replaceFragment(builder.buildDialog(), R.id.DialogFrame, true, null);
		}
		else
		{
			// Any other clicked view opens the apps list. Category rows are resolved through the
			// renderer in their tag; when the tag holds no renderer, the list opens unfiltered and
			// is logged as All.
			RendererV4_Category renderer = (RendererV4_Category) _view.getTag();
			PermissionsCategoryType permissionsCategoryType = null;
			if (renderer != null)
				permissionsCategoryType = renderer.getItem().getCategoryType();
			sendView(String.format("/v4/PM/OpenAppsList/%s", permissionsCategoryType == null ? "All" : permissionsCategoryType.key));
			getActivityFragmentController().replaceFragment(new FragmentV4_AppsList(permissionsCategoryType), R.id.RootFrame, true, null);
		}
	}

	@Override
	public void onKeyboardVisibilityChanged(boolean _isVisible)
	{
		// Hiding the keyboard closes the suggestion panel and re-enables the filter menu, undoing
		// the suggest button click.
		if (_isVisible == false)
		{
			if (suggestServiceFragment != null)
				if (suggestServiceFragment.isVisible())
					getChildFragmentController().hideFragment(suggestServiceFragment);
			filterMenuItem.enable(true);
		}
	}

	@Override
	public void onTaskEnded(TaskSchedulerManager.BaseTask baseTask)
	{
		logDebug("onTaskEnded: " + baseTask.getClass().getSimpleName());
		// Only scan tasks refresh the dashboard; other tasks are just logged.
		if (baseTask instanceof BaseScanTask)
			updateDataModel();
	}

	@Override
	public void onTaskCanceled(TaskSchedulerManager.BaseTask baseTask)
	{
		logDebug("onTaskCanceled: " + baseTask.getClass().getSimpleName());
		if (baseTask instanceof BaseScanTask)
			updateDataModel();
	}

	@Override
	public void onAccountLoginExpired(DB_Account data)
	{
		updateDataModel();
	}

	@Override
	public void onServiceScanCompleted(ServiceType serviceType)
	{
	}

	private void showWhatsNewDialog()
	{
		DialogBuilder builder = new DialogBuilder("Dialog/WhatsNew");
		builder.setTitleId(R.string.V4_Notification_WhatsNew);
		builder.setBodyId(R.string.V4_Notification_WhatsNewDesc);
		builder.setButtonOkId(R.string.V4_Text__OK);
		builder.setDialogType(V4_DialogsIds.RealtimeInfo);
		builder.show(getActivityFragmentController(), R.id.DialogFrame);
	}

	/**
	 * Drives the scan-online-services button: it shows up to three icons of unused services and
	 * opens the service picker when clicked. render starts a storage query, and process is its
	 * callback.
	 */
	private class OnlineScanRenderer implements View.OnClickListener, Processor<ServiceType[]>
	{
		private int[] iconsIds = new int[] {R.id.Icon1, R.id.Icon2, R.id.Icon3};
		private ImageView[] icons;

		public OnlineScanRenderer(View _view)
		{
			icons = new ImageView[iconsIds.length];
			for (int index = 0; index < iconsIds.length; ++index)
			{
				icons[index] = (ImageView) _view.findViewById(iconsIds[index]);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.v4_fade_in);
				animation.setDuration(500);
				// Icons fade in 200 ms apart, so the third icon starts at 400 ms.
				animation.setStartOffset(index * 200);
				icons[index].startAnimation(animation);
			}
			_view.setOnClickListener(this);
		}

		public void render()
		{
			storageManager.getUnusedServicesForServicePicker(this);
		}

		@Override
		public void onClick(View _v)
		{
			if (isBusy())
				return;
			getActivityFragmentController().replaceFragment(new FragmentV4_ServicePicker(), R.id.RootFrame, true, null);
		}

		@Override
		public void process(final ServiceType[] _p)
		{
			// The storage callback posts to the UI thread before touching the icons.
			postOnUI(new Runnable()
			{
				@Override
				public void run()
				{
					// one icon per unused service, the remaining icons are hidden
					int index = 0;
					for (ImageView item : icons)
					{
						// Clears any previous bitmap before the icon is reused or hidden.
						item.setImageBitmap(null);
						if (index >= _p.length)
							item.setVisibility(View.GONE);
						else
						{
							// With two services, icons 0 and 1 show them and icon 2 is GONE; with
							// more than three services, only the first three are shown.
							item.setImageResource(_p[index].getMaskIcon());
							item.setVisibility(View.VISIBLE);
							index++;
						}
					}
				}
			});
		}
	}
}
