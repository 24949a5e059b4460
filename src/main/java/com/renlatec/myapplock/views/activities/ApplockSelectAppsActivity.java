/*
 * Shows the installed apps with lock switches so the user can pick which apps a new or edited lock
 * profile covers. onCreate builds the view model, the views, the paid-feature gate and the
 * observers, then starts the view model. A switch tap reaches onSelectionChange: unlocking goes
 * straight to the view model, while locking goes through the subscription helper, which is handed
 * the lock action, the allowance check and a limit dialog flow. The view model answers through
 * LiveData streams that refresh the list, a single row, the apply button's visibility and the
 * final result. Apply either edits the profile directly or runs the accessibility flow and a name
 * dialog first.
 */
package com.renlatec.myapplock.views.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.arch.lists.ListChange;
import com.renlatec.common.arch.lists.ListModel;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.subscription.model.PaidFeatureUIFlow;
import com.renlatec.common.subscription.ui.RenlaTecFeatureLimitDialogFlow;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.subscription.utils.SubscriptionAnalyticsUtils;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.layouts.RenlaTecTextInputLayout;
import com.renlatec.common.ui.listeners.SearchBarListener;
import com.renlatec.common.ui.util.RecyclerViewHelper;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.R;
import com.renlatec.myapplock.model.ApplockPaidFeatureParams;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.myapplock.viewmodels.ApplockSelectAppsViewModel;
import com.renlatec.myapplock.views.ApplockActivityDelegate;
import com.renlatec.myapplock.views.adapters.AppsListAdapter;
import com.renlatec.securitycenter.models.App;

/**
 * An activity to display a list of apps and allow the user to pick one or more to lock.
 */
public class ApplockSelectAppsActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener,
		AppsListAdapter.SelectionListener
{
	/**
	 * Log tag for the MPRLog debug calls below.
	 */
	private static final String TAG = "ApplockSelectAppsActivity";

	/**
	 * Intent extra holding the position of the profile to edit; when it is absent the -1 default
	 * means a new profile is being created.
	 */
	public static final String EXTRA_EDITED_PROFILE_POSITION = "EXTRA_EDITED_PROFILE_POSITION";

	// Delay before the list is refreshed after a selection change
	public static final int UPDATE_AFTER_CHANGE_DELAY = 500;

	/**
	 * Id under which initSubscription registers the lock flow and onSelectionChange later uses it,
	 * so the two calls must pass the same value.
	 */
	private static final int LOCK_APP_FEATURE_ID = 0;

	/**
	 * Bundle key that carries the package name from onSelectionChange to the paid-feature action
	 * lambda.
	 */
	private static final String ARG_SELECTED_APP = "ARG_SELECTED_APP";

	// Dialogs tags
	private static final String ASK_PROFILE_NAME_TAG = "ASK_PROFILE_NAME_TAG";
	/**
	 * Tag given to the feature limit dialog shown when no more apps may be locked.
	 */
	private static final String APP_LIMIT_REACHED_TAG = "APP_LIMIT_REACHED_TAG";

	/**
	 * Views and adapter are assigned in initView, which must run before observeViewModel because
	 * the observers use them.
	 */
	RecyclerView mRvAppsList;
	AppsListAdapter mAdapter;
	FrameLayout mFrameApply;
	Button mBtnApply;
	RenlaTecTextInputLayout mTextInputProfileName;

	/**
	 * Obtained through ViewModelProviders, so the same instance survives configuration changes and
	 * keeps the edited profile and selection.
	 */
	private ApplockSelectAppsViewModel mViewModel;
	private RenlaTecSubscriptionUiHelper mSubscriptionHelper;
	private ApplockActivityDelegate mApplockActivityDelegate;
	private CommonViews mCommonViews;

	// Apps list is updated after a change by a delayed runnable, so that the user doesn't see the selected item
	// move to another section right away.
	private Runnable mUpdateListRunnable = new Runnable() {
		@Override
		public void run()
		{
			// Re-runs the adapter's filter, which sorts again and moves the changed app into its
			// section.
			mAdapter.updateList();
		}
	};

	//----------------------------------------------------------------------------------------------------
	// Android life cycle
	//----------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters here: initExtras sets the edited profile before initView reads it to fill
		// the name field, and onScreenStart runs only after all observers are attached.
		super.onCreate(savedInstanceState);
		mViewModel = ViewModelProviders.of(this).get(ApplockSelectAppsViewModel.class);
		setContentView(R.layout.applock_select_apps_activity);
		initExtras();
		initView();
		initSubscription();
		observeViewModel();
		mViewModel.onScreenStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops a pending delayed list refresh so it cannot touch the adapter once the activity is
		// destroyed.
		UiHandler.get().removeCallbacks(mUpdateListRunnable);
		mApplockActivityDelegate.onDestroy();
	}

	private void initSubscription()
	{
		mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);
		// The first lambda performs the lock using the package name from the extras, the second
		// tells whether another app may be locked, and the dialog flow supplies the limit texts,
		// including the maximum app count.
		mSubscriptionHelper.setupPaidFeature(LOCK_APP_FEATURE_ID, new PaidFeatureUIFlow(
				args -> mViewModel.lockAppFromPackageName(args.getString(ARG_SELECTED_APP)),
				plan -> mViewModel.isLockNewAppAllowed(),
				new RenlaTecFeatureLimitDialogFlow(() -> getString(R.string.applock_limited_feature_dialog_desc_prefix),
						() -> getString(R.string.applock_max_apps_reached_desc, ApplockPaidFeatureParams.getMaxApps()),
						APP_LIMIT_REACHED_TAG,
						this)));
	}

	private void initExtras()
	{
		// -1 is the sentinel for no profile given, so no edit target is set on the view model.
		int editedProfilePosition = getIntent().getIntExtra(EXTRA_EDITED_PROFILE_POSITION, -1);
		if (editedProfilePosition != -1)
		{
			mViewModel.setProfileToEdit(editedProfilePosition);
		}
	}

	private void initView()
	{
		RenlaTecToolbar toolbar = RenlaTecUiUtils.getRenlaTecToolbar(this);
		toolbar.setTitle("");
		toolbar.setBackIcon();
		toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);
		mCommonViews = new CommonViews(this);
		// Every change of the search text re-filters the adapter; search mode changes need no
		// handling.
		mCommonViews.initSearchView(getString(R.string.applock_search_apps), new SearchBarListener() {
			@Override
			public void onTextChanged(String text)
			{
				mAdapter.setFilter(text);
			}

			@Override
			public void onSearchModeActive(boolean isActive)
			{
			}
		});

		// The listener asks for the profile name once the accessibility flow ends, whether or not
		// the service was enabled.
		mApplockActivityDelegate = new ApplockActivityDelegate(this, mViewModel.getApplockViewModelDelegate(),
				new ApplockActivityDelegate.Listener() {
					@Override
					public void onAccessibilityFlowCompleted(boolean isEnabled)
					{
						// Ask for the name of the new profile
						askProfileName();
					}
				});

		mTextInputProfileName = (RenlaTecTextInputLayout) findViewById(R.id.til_profile_name);
		Profile editedProfile = mViewModel.getEditedProfile();
		// The name field is shown only when an existing profile is edited.
		if (editedProfile != null)
		{
			mTextInputProfileName.setText(editedProfile.getProfileName());
		}
		else
		{
			// A new profile is created; its name is asked for in a dialog later
			mTextInputProfileName.setVisibility(View.GONE);
		}

		mAdapter = new AppsListAdapter();
		mAdapter.setSelectionListener(this);
		mRvAppsList = (RecyclerView) findViewById(R.id.rv_apps_list);
		// Row count changes do not alter the RecyclerView's own size, so a full relayout is
		// skipped on updates.
		mRvAppsList.setHasFixedSize(true);
		mRvAppsList.setLayoutManager(new LinearLayoutManager(this));
		mRvAppsList.setAdapter(mAdapter);

		mFrameApply = (FrameLayout) findViewById(R.id.frameApply);
		mBtnApply = (Button) findViewById(R.id.btnApply);
		mBtnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				applySelectedApps();
			}
		});

		// Keeps the keyboard hidden when the screen opens, and pans instead of resizing when it
		// appears for the name field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void observeViewModel()
	{
		mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
		mViewModel.getAppList().observe(this, new Observer<ListModel<App>>() {
			@Override
			public void onChanged(ListModel<App> apps)
			{
				handleAppList(apps);
			}
		});

		// The view model signals here once the profile is saved, which ends the screen with
		// RESULT_OK.
		mViewModel.getReturnResultProfile().observe(this, new Observer<Void>() {
			@Override
			public void onChanged(Void aVoid)
			{
				setResult(RESULT_OK);
				finish();
			}
		});

		// The apply bar is hidden while the view model reports nothing to apply.
		mViewModel.getAllowApplyingChanges().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean shouldAllowApplyingChanges)
			{
				mFrameApply.setVisibility(shouldAllowApplyingChanges ? View.VISIBLE : View.GONE);
			}
		});

		mViewModel.getUpdateListItemSelection().observe(this, new Observer<App>() {
			@Override
			public void onChanged(App app)
			{
				updateListItemSelectionState(app);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	//----------------------------------------------------------------------------------------------------
	// Private methods
	//----------------------------------------------------------------------------------------------------

	private void handleAppList(ListModel<App> apps)
	{
		MPRLog.d(TAG, "handleAppList() called with: apps = [" + apps + "]");
		// A null list hides the RecyclerView instead of showing an empty list.
		if (apps.data != null)
		{
			mRvAppsList.setVisibility(View.VISIBLE);
			// setAppsList triggers a re-filter; the queued changes are then drained with poll, so
			// each change is applied once and the queue is left empty if the same model is
			// delivered again.
			mAdapter.setAppsList(apps.data);
			ListChange change;
			while ((change = apps.listChanges.poll()) != null)
			{
				RecyclerViewHelper.applyListChange(mAdapter, change);
			}
		}
		else
		{
			mRvAppsList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelectionChange(App app)
	{
		MPRLog.d(TAG, "onSelectionChange() called with: app = [" + app + "]");
		// An app already locked means this tap unlocks it, which is always allowed.
		if (app.isLocked())
		{
			// App is being unlocked, no subscription check is needed.
			mViewModel.onSelectionChange(app);
		}
		else
		{
			// App is being locked, perform a subscription check before performing the action.
			Bundle extras = new Bundle();
			extras.putString(ARG_SELECTED_APP, app.getAppPackage());
			// Attaches analytics data with the number of apps in the active profile before the
			// paid feature is requested.
			SubscriptionAnalyticsUtils.addFeatureAnalyticsData(extras, "applock", ProfilesManager.instance().getActiveProfileAppsCount());
			mSubscriptionHelper.usePaidFeature(LOCK_APP_FEATURE_ID, extras);
		}
	}

	private void updateListItemSelectionState(App app)
	{
		// Rebinds only the changed row in place; getIndexForDisplayedApp throws
		// IllegalArgumentException if the app is not currently shown, for example when it is
		// filtered out.
		mAdapter.notifyItemChanged(mAdapter.getIndexForDisplayedApp(app), "PAYLOAD_GENERAL_UPDATE");
		// Debounce: each change cancels the pending refresh and restarts the 500 ms wait, so taps
		// at 0 ms and 300 ms produce one list update at 800 ms.
		UiHandler.get().removeCallbacks(mUpdateListRunnable);
		UiHandler.get().postDelayed(mUpdateListRunnable, UPDATE_AFTER_CHANGE_DELAY);
	}

	private void askProfileName()
	{
		// A single Save button at index 0 plus a text input; onDialogResult reads the typed name
		// from its extras.
		RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
		dialog.setShowXButton(true);
		dialog.setDialogAreaSolidBackground(true);
		dialog.setTitleText(getString(R.string.applock_title_create_profile_title));
		dialog.setContentText(getString(R.string.applock_title_create_profile_desc));
		dialog.setNumberOfButtons(1);
		dialog.setButtonLabels(new String[] { getString(R.string.applock_title_save) });
		dialog.setButtonStyles(new int[] { R.attr.MPTheme_ButtonStyle1 });
		dialog.setShowTextInput(true);
		dialog.setPopupKeyboard(true);
		dialog.setTextInputHint(getString(R.string.applock_hint_profile_name));
		RenlaTecUiUtils.showDialogWithTransition(this, dialog, ASK_PROFILE_NAME_TAG);
	}

	@Override
	public void onDialogResult(String tag, int buttonIndex, Bundle extras)
	{
		// Every dialog result goes to the delegate first, so its own dialogs keep working; only
		// Save on the name dialog completes the edit.
		mApplockActivityDelegate.onDialogResult(tag, buttonIndex, extras);
		if (tag.equals(ASK_PROFILE_NAME_TAG) && (buttonIndex == 0))
		{
			String profileName = extras.getString("EXTRA_TEXT_INPUT_RESULT");
			mViewModel.onEditCompleted(profileName);
		}
	}

	@Override
	public void onDialogCancel(String tag, Bundle extras)
	{
		// Cancels are passed only to the delegate; dismissing the name dialog leaves the profile
		// unsaved.
		mApplockActivityDelegate.onDialogCancel(tag);
	}

	private void applySelectedApps()
	{
		MPRLog.d(TAG, "applySelectedApps() called");
		// No edited profile means a new one is being created, which first needs the accessibility
		// flow and then a name, both handled through the delegate listener.
		if (mViewModel.getEditedProfile() == null)
		{
			// If we are creating a profile, run the accessibility flow before asking for its name
			mApplockActivityDelegate.startAccessibilityFlowIfNeeded(true);
		}
		else
		{
			mViewModel.onEditCompleted(mTextInputProfileName.getText());
		}
	}

}
