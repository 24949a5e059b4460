/*
 * Holds app-wide runtime state and actions: the protection score for the current service filter,
 * the revoke (uninstall) flow, and feedback and support emails. init binds the storage manager and
 * computes the first score. setFilterBy changes the filter, recomputes the score on a background
 * thread and notifies listeners and an Rx stream. revokeApps lets only one revoke run at a time
 * through the revokeInProgress flag. The script callbacks clear that flag for a single Android
 * app, and multiRevokeCompleted clears it for the multi-uninstall screen.
 */
package com.renlatec.old.mypermissions.managers.apps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mypermissions.core.R;
import com.renlatec.common.arch.rx.Optional;
import com.renlatec.common.mypermissions.core.interfaces.CantOpenExternalActivityListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.interfaces.MP4_Threads;
import com.renlatec.old.mypermissions.managers.FeedbackManager;
import com.renlatec.old.mypermissions.managers.LocaleManager;
import com.renlatec.old.mypermissions.managers.LocaleManager.LanguageLocale;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.dialog.DialogBuilder;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.multiUninstall.MultiUninstallDataModel;
import com.renlatec.old.mypermissions.v4.ui.multiUninstall.FragmentV4_MultiUninstall;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.AccountLoginExpiredListener;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter.OnFilterChangesListener;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class V4_RuntimeManager extends BaseManager implements MP4_Threads, CantOpenExternalActivityListener
{
	private static final String TAG = "V4_RuntimeManager";

	public interface OnProtectionChangedListener
	{
		/**
		 * protectionScore is the share of untrusted apps, from 0 to 1, computed in
		 * listenerProcessor.
		 */
		void onProtectionScoreChanged(int allApps, int trustApps, float protectionScore);
	}

	/**
	 * Written on the background thread in updateProtectionLevel and read when listeners are
	 * dispatched, hence volatile.
	 */
	private volatile int allApps;
	private volatile int trustedApps;

	/**
	 * Set only through setRevokeInProgress. It is cleared by the single-app script callbacks or by
	 * multiRevokeCompleted, so any revoke path that ends without them leaves further revokes
	 * blocked.
	 */
	private volatile boolean              revokeInProgress;
	private          V4_StorageManager    appsManager;
	/**
	 * Non-null while the multi-uninstall screen is running. isMultiRevokeInProgress reports
	 * exactly that.
	 */
	private          MultiUninstallDataModel multiUninstallModel;
	/**
	 * Null means all services supported by the application type.
	 */
	private          ServiceType          filterBy;

	@Override
	protected void init()
	{
		// Must be assigned before updateProtectionLevel, whose background task queries it.
		appsManager = getManager(V4_StorageManager.class);

		getManager(LocaleManager.class).setSupportedLanguages(LanguageLocale.English, LanguageLocale.German, LanguageLocale.Arabic, LanguageLocale.Russian);

		updateProtectionLevel();
	}

	public int getNumberOfFreeDays() {
		return numberOfFreeDays;
	}

	public void openBetaLink(Context context)
	{
		getManager(UtilsManager.class).openExternalLinkInBrowser(context, UtilsManager.AppStore.getStore().getBetaLink(getPackageName()));
	}

	public void openLink(Context context, String url)
	{
		getManager(UtilsManager.class).openExternalLinkInBrowser(context, url);
	}

	@Override
	public void cantOpenExternalActivity(String url)
	{
		postActivityAction(new ActivityStackAction()
		{
			@Override
			public void execute(BaseActivity activity)
			{
				showNoActivitiesDialog(activity);
			}
		});
	}

	/**
	 * Score is 1 minus trusted/all. For example, all = 10 and trusted = 4 gives 0.6, and all = 0
	 * gives 0 instead of dividing by zero. allApps is read once into a local, so the zero check
	 * and the divisor use the same value even if a rescan writes a new count between them.
	 */
	private Processor<OnProtectionChangedListener> listenerProcessor = new Processor<OnProtectionChangedListener>()
	{
		@Override
		public void process(OnProtectionChangedListener listener)
		{
			int all = allApps;
			listener.onProtectionScoreChanged(all, trustedApps, all == 0 ? 0f : 1.0f - (trustedApps*1.0f / all));
		}
	};

	private int numberOfFreeDays = 90;

	/**
	 * Optional wraps the filter because RxJava 2 subjects reject null items, and null here means
	 * no filter.
	 */
	private PublishSubject<Optional<ServiceType>> mFilterBySubject = PublishSubject.create();

	/**
	 * The order is: store the filter, start the async recount (which reads filterBy), notify
	 * filter listeners, then emit. Score listeners hear later, from the background task.
	 */
	public void setFilterBy(ServiceType filterBy)
	{
		MPRLog.d(TAG, "setFilterBy() called with: filterBy = [" + filterBy + "]");
		this.filterBy = filterBy;

		updateProtectionLevel();

		dispatchEvent(OnFilterChangesListener.class, new Processor<OnFilterChangesListener>()
		{
			@Override
			public void process(OnFilterChangesListener listener)
			{
				listener.onFilterChanged();
			}
		});

		// A PublishSubject replays nothing, so a subscriber sees only filter changes made after it
		// subscribes.
		mFilterBySubject.onNext(new Optional<>(filterBy));
	}

	public Observable<Optional<ServiceType>> getFilterByObservable()
	{
		return mFilterBySubject;
	}

	public ServiceType getFilterService()
	{
		return filterBy;
	}

	public final void updateProtectionLevel()
	{
		postOnBackground(new Runnable()
		{
			@Override
			public void run()
			{
				// With no filter the counts cover every supported service. Otherwise they cover
				// just the chosen one.
				ServiceType[] serviceTypes = (filterBy == null) ? ApplicationType.getType().getSupportedServices() : new ServiceType[]{filterBy};
				Cursor cursor = appsManager.getProtectionCursor(serviceTypes);

				cursor.moveToFirst();
				// The protection cursor is read as a single row: column 0 is the total app count,
				// column 1 the trusted count.
				allApps = cursor.getInt(0);
				trustedApps = cursor.getInt(1);

				cursor.close();

				dispatchEvent(OnProtectionChangedListener.class, true, listenerProcessor);
			}
		});
	}

	public boolean isRevokeInProgress()
	{
		return revokeInProgress;
	}

	public void revokeApps(final DB_App... apps)
	{
		// True means another revoke already holds the flag. False means this call has just claimed
		// it.
		if(setRevokeInProgress())
		{
			logInfo("revoke is already in progress");
			sendCrashlyticsLog("revoke is already in progress");
			return;
		}

		// The timestamp and revoke counter are updated before the revoke starts, so they count
		// attempts, not completions.
		getManager(V4_PreferencesManager.class).lastUninstallTriggered.set(System.currentTimeMillis());

		Tools.MUST_NEVER_HAPPEN(apps.length, 0, "Must supply apps to revoke!!");

		int revokeCounts = getManager(V4_PreferencesManager.class).revokeCounts.get();

		getManager(V4_PreferencesManager.class).revokeCounts.set(revokeCounts + 1);

		// Only one Android app goes through the script bridge directly. Several apps, or an app of
		// another service, go to the multi-uninstall fragment. The model is built before that
		// fragment is added, so it is already set when the fragment is shown.
		if(apps.length == 1 && apps[0].getService() == ServiceType.Android)
		{
			revokeSingleAndroidApp(apps);
		}
		else
		{
			postActivityAction(new ActivityStackAction()
			{
				@Override
				public void execute(BaseActivity activity)
				{
					multiUninstallModel = new MultiUninstallDataModel(apps);

					FragmentV4_MultiUninstall fragment = new FragmentV4_MultiUninstall();
					activity.getFragmentController().addFragment(fragment, R.id.DialogFrame, true, AnimationType.FADE);
				}
			});
		}
	}

	/**
	 * Check and set happen under one class-level lock, so two concurrent callers cannot both get
	 * false and start a revoke.
	 */
	private boolean setRevokeInProgress()
	{
		synchronized(V4_RuntimeManager.class)
		{
			if(revokeInProgress)
			{
				return true;
			}
			else
			{
				revokeInProgress = true;

				return false;
			}
		}
	}

	private void revokeSingleAndroidApp(final DB_App[] apps)
	{
		// Each outcome callback below clears revokeInProgress, so the next revokeApps call can
		// proceed whether the revoke succeeded, failed or needed a login.
		getManager(ScriptManager.class).revokeApp(new BridgeListenerImpl()
		{
			@Override
			public void onLoginRequested(ScriptManager.LoginParams loginParams)
			{
				super.onLoginRequested(loginParams);

				// The account is looked up from the login parameters, so listeners can ask the
				// user to log in again to that account.
				final DB_Account account = getManager(V4_StorageManager.class).getAccount(loginParams);

				dispatchEvent(AccountLoginExpiredListener.class, new Processor<AccountLoginExpiredListener>()
				{
					@Override
					public void process(AccountLoginExpiredListener listener)
					{
						revokeInProgress = false;
						listener.onAccountLoginExpired(account);
					}
				});
			}

			@Override
			public void onRevokeCompleted()
			{
				super.onRevokeCompleted();
				sendView("/v4/PM/Revoke/Completed/%s", apps.length + "");

				revokeInProgress = false;
			}

			@Override
			public void onAppRevokeCompleted(final DB_App app)
			{
				super.onAppRevokeCompleted(app);
				dispatchAppRevokeResult(app, true);
			}

			@Override
			public void onAppRevokeFailed(final DB_App app, String error)
			{
				dispatchAppRevokeResult(app, false);
			}

			// Success and failure share one dispatch. A failure is always reported to listeners as
			// "User Cancelled", whatever error string the bridge gave.
			private void dispatchAppRevokeResult(final DB_App app, final boolean success)
			{
				dispatchEvent(ScriptManager.AppsRevokeListener.class, true, new Processor<ScriptManager.AppsRevokeListener>()
				{
					@Override
					public void process(ScriptManager.AppsRevokeListener listener)
					{
						revokeInProgress = false;

						if (success) {
							sendView("/v4/PM/Revoke/Success/%s", app.getRiskLevel().name());
							listener.onAppRevokeCompleted(app);
						} else {
							sendView("/v4/PM/Revoke/Cancelled");
							listener.onAppRevokeFailed(app, "User Cancelled");
						}
					}
				});
			}
		}, new DB_App[]{apps[0]});
	}

	/**
	 * Ends the multi-uninstall path. Clearing the model also makes isMultiRevokeInProgress return
	 * false.
	 */
	public void multiRevokeCompleted()
	{
		revokeInProgress = false;
		multiUninstallModel = null;
	}

	public MultiUninstallDataModel getMultiUninstallModel()
	{
		return multiUninstallModel;
	}

	public boolean isMultiRevokeInProgress()
	{
		return multiUninstallModel != null;
	}

	public void setNotificationPolicy(NotificationPolicy policy)
	{
		MPRLog.d(TAG, "setNotificationPolicy() called with: policy = [" + policy + "]");
		getManager(V4_PreferencesManager.class).notificationsPolicy.set(policy);
		// Triggers an online scan right away after the policy is stored, so it is scheduled with
		// the policy just saved.
		getManager(ScriptManager.class).scheduleOnlineScan();
	}

	public void sendFeedback(final Uri... attachments) {
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				FeedbackManager feedbackManager = getManager(FeedbackManager.class);
				String infoText = feedbackManager.getInfoText();

				feedbackManager.sendEmail(activity, ApplicationType.getType().feedbackEmail, infoText,
					getString(R.string.V4_Feedback_Subject),
					getString(R.string.V4_Feedback_ChooserTitle),
					attachments);
			}
		});

	}

	/**
	 * extraData goes first, on its own line, ahead of the device and version info from
	 * getInfoText.
	 */
	public void contactCustomerSupport(final String applicationProductName, final String extraData, final Uri... attachments) {
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				FeedbackManager feedbackManager = getManager(FeedbackManager.class);
				String infoText = getInfoText(applicationProductName);

				feedbackManager.sendEmail(activity, ApplicationType.getType().feedbackEmail, extraData + "\n" + infoText,
						getString(R.string.V4_Feedback_Subject),
						getString(R.string.V4_Feedback_ChooserTitle),
						attachments);
			}
		});

	}

	/**
	 * True for debug builds, as reported by DebugLevelManager.
	 */
	public static boolean isNotProduction()
	{
		return DebugLevelManager.instance().isDebugBuild();
	}

	/**
	 * Returns true when Android is not supported, so callers never wait on a scan that cannot
	 * happen. Otherwise it reflects the first Android account, and returns false when there is
	 * none.
	 */
	public boolean hasAndroidScanned()
	{
		if (!ApplicationType.getType().isServiceSupported(ServiceType.Android))
		{
			return true;
		}

		DB_AccountQueryBuilder queryBuilder = new DB_AccountQueryBuilder().setServices(ServiceType.Android);
		DB_Account[] accounts = getManager(V4_StorageManager.class).getAccounts(queryBuilder);
		boolean hasScanned = accounts.length != 0 && accounts[0].hasScanned();

		sendCrashlyticsLog("hasAndroidScanned:%s", hasScanned);

		return hasScanned;
	}

	public void showNoActivitiesDialog(BaseActivity activity)
	{
		DialogBuilder dialog = new DialogBuilder(V4_DialogsIds.NoActivitiesDialog.name());
		dialog.setTitleId(R.string.V4_ErrorDialog_GeneralErrorTitle);
		dialog.setBodyId(R.string.V4_ErrorDialog_NoActivities);
		dialog.setButtonOkId(R.string.V4_Text__OK);
		dialog.setDialogType(V4_DialogsIds.NoActivitiesDialog);
		dialog.show(activity.getFragmentController(), R.id.DialogFrame);
	}

	public void setFirstInstallationTimeIfNeeded()
	{
		V4_PreferencesManager preferences = getManager(V4_PreferencesManager.class);
		// Zero marks an unset timestamp, so the first install time is written once and kept on
		// later calls.
		if (preferences.installTimestamp.get() == 0)
		{
			preferences.installTimestamp.set(System.currentTimeMillis());
		}
	}

	/**
	 * Adds the currently stored script version to the product name for the support email info.
	 */
	public String getInfoText(String applicationProductName) {
		V4_PreferencesManager preferences = this.getManager(V4_PreferencesManager.class);
		String scriptVersion = preferences.currentScriptVersion.get();
		return getManager(FeedbackManager.class).getInfoText(applicationProductName, scriptVersion, "2017-01");
	}
}
