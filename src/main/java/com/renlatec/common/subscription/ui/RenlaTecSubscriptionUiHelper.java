/*
 * Connects paid features to the subscription UI for a fragment or activity. Construction fetches
 * activity-scoped subscription and dialog view models and wires their common streams, the
 * pending-feature observer and the Google Play error toast. It can also add a resume observer that
 * refreshes Google Play state. Features are registered by id with setupPaidFeature, and
 * usePaidFeature then asks runFeatureIfSubscribed whether to run them. A feature that cannot run
 * yet is stored as pending in the view model and goes through purchase association, its own dialog
 * flow, or the paywall or change-plan dialog. runFeatureObserver runs the feature again once the
 * view model reports it READY_TO_RUN.
 */
package com.renlatec.common.subscription.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.R;
import com.renlatec.common.arch.ArgumentRunnable;
import com.renlatec.common.arch.Event;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.RenlaTecReceiptsHandler;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.model.PaidFeatureUIFlow;
import com.renlatec.common.subscription.viewmodel.SubscriptionViewModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.DialogConditionalFlow;
import com.renlatec.common.ui.dialogs.RenlaTecDialogViewModel;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

/**
 * Helper class for managing the subscription UI
 */
public class RenlaTecSubscriptionUiHelper {

  /** Always use this string as the paywall fragment tag. */
  public static String PAYWALL_FRAGMENT_TAG = "paywall";
  /**
   * Extended in initialize with the host's simple class name, e.g.
   * "RenlaTecSubscriptionUiHelper(RenlaTecMyAccountActivity)".
   */
  private String TAG = "RenlaTecSubscriptionUiHelper";

  private SubscriptionViewModel mSubscriptionViewModel;
  private CommonViews mCommonViews;
  private RenlaTecDialogViewModel mDialogViewModel;
  /**
   * Feature id to its UI flow; setupPaidFeature rejects an id that is already present.
   */
  private HashMap<Integer, PaidFeatureUIFlow> mPaidFeatureMap;
  /**
   * Hosts every dialog this helper shows and scopes both view models.
   */
  private FragmentActivity mActivity;
  /**
   * The fragment or activity whose lifecycle limits the pending-feature and error observers.
   */
  private LifecycleOwner mLifecycleOwner;

  public RenlaTecSubscriptionUiHelper(Fragment fragment, boolean activateLifecycleObserver) {
    // Initialised first: adding the observer to a resumed owner calls it at once.
    mLifecycleOwner = fragment;
    // The fragment must already be attached, since initialize reads the activity's class and
    // scopes the view models to it.
    initialize(fragment.getActivity());
    if (activateLifecycleObserver) {
      // componentResumeObserver is a field initializer, so it is already set when the constructor
      // body adds it.
      fragment.getLifecycle().addObserver(componentResumeObserver);
    }
  }

  public RenlaTecSubscriptionUiHelper(Fragment fragment) {
    // The one-argument forms always enable the resume refresh.
    this(fragment, true);
  }

  public RenlaTecSubscriptionUiHelper(FragmentActivity activity, boolean activateLifecycleObserver) {
    // Initialised first: adding the observer to a resumed owner calls it at once.
    mLifecycleOwner = activity;
    initialize(activity);
    if (activateLifecycleObserver) {
      activity.getLifecycle().addObserver(componentResumeObserver);
    }
  }

  public RenlaTecSubscriptionUiHelper(FragmentActivity activity) {
    this(activity, true);
  }

  public SubscriptionViewModel getViewModel() {
    return mSubscriptionViewModel;
  }

  private LifecycleObserver componentResumeObserver = new LifecycleObserver() {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
      // Runs on every resume of the owner, not only the first one.
      mSubscriptionViewModel.silentGooglePlayRefresh();
    }
  };

  private void initialize(FragmentActivity activity) {
    mPaidFeatureMap = new HashMap<>();

    mActivity = activity;
    TAG = TAG + "(" + mActivity.getClass().getSimpleName() + ")";

    // Activity scope means helpers created for a fragment and for its activity share the same view
    // model instances and pending-feature state.
    mSubscriptionViewModel = ViewModelProviders.of(mActivity).get(SubscriptionViewModel.class);
    mDialogViewModel = ViewModelProviders.of(mActivity).get(RenlaTecDialogViewModel.class);
    mCommonViews = new CommonViews(mActivity);
    mCommonViews.observeCommonStreams(mSubscriptionViewModel.getCommonStreams());
    // Tied to mLifecycleOwner, so pending features are run only while that fragment or activity is
    // active.
    mSubscriptionViewModel.getPendingFeatureState().observe(mLifecycleOwner, runFeatureObserver);
    mSubscriptionViewModel.getGooglePlayErrorEvent().observe(mLifecycleOwner, aVoid -> {
      Toast.makeText(mActivity, R.string.RenlaTec_google_play_billing_error, Toast.LENGTH_LONG).show();
    });
  }

  public void setupPaidFeature(int featureId, PaidFeatureUIFlow flow) {
    MPRLog.d(TAG, "setupPaidFeature() called with: featureId = [" + featureId + "], feature = [" + flow + "]");
    // put returns the previous entry, so a duplicate id throws, although the new flow has by then
    // replaced the old one in the map.
    if (mPaidFeatureMap.put(featureId, flow) != null) {
      throw new IllegalStateException("The feature ID: " + featureId + " was already added!");
    }

    DialogConditionalFlow<Boolean> dialogFlow = flow.getDialogFlow();
    if (dialogFlow != null) {
      dialogFlow.getEvent().observe(mActivity, event -> {
        MPRLog.d(TAG, "setupPaidFeature: onChanged() called with: event = [" + event + "]");
        // A true answer from the dialog opens the change-plan dialog for subscribed users and the
        // paywall for everyone else.
        event.handle(b -> {
          if (b) {
            startPaywallOrChangePlanFlow();
          }
        });
      });
    }
  }

  public void setupPaidFeature(int featureId, ArgumentRunnable<Bundle> feature) {
    setupPaidFeature(featureId, new PaidFeatureUIFlow(feature));
  }

  public void usePaidFeature(int featureId) {
    usePaidFeature(featureId, null);
  }

  public void usePaidFeature(int featureId, Bundle arguments) {
    RunFeatureResult runFeatureResult = runFeatureIfSubscribed(featureId, arguments, false);
    // RUN means the feature already ran; NOT_MAPPED means the id was never registered, and both
    // end here without opening any UI.
    if (runFeatureResult == RunFeatureResult.RUN || runFeatureResult == RunFeatureResult.NOT_MAPPED) {
      return;
    }

    // Stored after runFeatureIfSubscribed has cleared the pending state, so runFeatureObserver can
    // run this feature once it is READY_TO_RUN.
    mSubscriptionViewModel.setPendingFeature(featureId, arguments);

    PaidFeatureUIFlow feature = mPaidFeatureMap.get(featureId);
    if (runFeatureResult == RunFeatureResult.PURCHASE_NOT_ASSOCIATED) {
      mSubscriptionViewModel.associatePurchaseAndRunPendingFeature();
    } else if (runFeatureResult == RunFeatureResult.NOT_IN_CURRENT_PLAN) {
      DialogConditionalFlow<Boolean> dialogFlow = feature.getDialogFlow();
      if (dialogFlow != null) {
        // A feature's dialog flow takes priority over the default paywall; null arguments become
        // an empty Bundle.
        dialogFlow.show(arguments != null ? arguments : new Bundle());
      } else {
        startPaywallOrChangePlanFlow();
      }
    }
  }

  public RenlaTecFeatureLimitDialogFlow createDefaultFeatureLimitDialogFlow(Function0<String> titleProvider,
      Function0<String> messageProvider, String buyBtnText) {
    return new RenlaTecFeatureLimitDialogFlow(titleProvider, messageProvider, buyBtnText, mActivity);
  }

  public void showPaywall() {
    // Clears any stored feature so that a paywall opened directly does not later run a feature
    // queued earlier.
    mSubscriptionViewModel.clearPendingFeature();
    startPaywallFlow();
  }

  public void showRedeemCode() {
    mSubscriptionViewModel.clearPendingFeature();
    showRedeemCodeFromPaywall();
  }

  public void showRedeemCodeFromPaywall() {
    DialogFragment dialog = RenlaTecSubscriptionGlobalDialogs.redeemCodeFactory.create(new Bundle());
    RenlaTecUiUtils.showDialogWithTransition(mActivity, dialog, "redeem_code");
  }

  public void showUserDetailsDialog(String partnerName) {
    Bundle userDetailArgs = new Bundle();
    // The partner name is passed to the dialog factory under the "ARG_PARTNER_NAME" key.
    userDetailArgs.putString("ARG_PARTNER_NAME", partnerName);
    DialogFragment dialog = RenlaTecSubscriptionGlobalDialogs.userDetailsFactory.create(userDetailArgs);
    RenlaTecUiUtils.showDialogWithTransition(mActivity, dialog, "user_details");
  }

  public void showChangePlan() {
    MPRLog.d(TAG, "showChangePlan() called");
    mSubscriptionViewModel.clearPendingFeature();
    startChangePlanFlow();
  }

  /**
   * Shows a paywall with the given {@link DialogFragment}, unless already subscribed through Google Play.
   *
   * @param dialog the paywall dialog to show.
   * @param tag a tag for the {@link DialogFragment}.
   */
  public void showSpecialPaywall(DialogFragment dialog, String tag) {
    MPRLog.d(TAG, "showSpecialPaywall() called");

    // Only a Google Play subscription suppresses this paywall; the paid-feature path instead asks
    // the subscription manager, which covers every provider.
    if (GooglePlaySubscriptionProvider.instance().isSubscribed()) {
      // Don't show the paywall if already subscribed
      return;
    }

    // Unlike showPaywall, the pending feature is not cleared here.
    mSubscriptionViewModel.startPaywallFlow();

    RenlaTecUiUtils.showDialogWithTransition(mActivity, dialog, tag);
  }

  /**
   * Declared as a field, so it exists before initialize registers it; the result is discarded
   * because a feature that still cannot run is not retried here.
   */
  private final Observer<SubscriptionViewModel.PendingFeatureState> runFeatureObserver = state -> {
    if (state.state == SubscriptionViewModel.PendingFeatureState.State.READY_TO_RUN) {
      runFeatureIfSubscribed(state.id, state.arguments, false);
    }
  };

  private void startPaywallOrChangePlanFlow() {
    MPRLog.d(TAG, "startPaywallOrChangePlanFlow() called");
    if (RenlaTecSubscriptionManager.instance().isSubscribed()) {
      startChangePlanFlow();
    } else {
      startPaywallFlow();
    }
  }

  private void startPaywallFlow() {
    MPRLog.d(TAG, "startPaywallFlow() called");
    mSubscriptionViewModel.startPaywallFlow();
    DialogFragment paywallDialog = RenlaTecSubscriptionGlobalDialogs.paywallFactory.create(new Bundle());
    RenlaTecUiUtils.showDialogWithTransition(mActivity, paywallDialog, PAYWALL_FRAGMENT_TAG);
  }

  private void startChangePlanFlow() {
    MPRLog.d(TAG, "startChangePlanFlow() called");
    mSubscriptionViewModel.startChangePlanFlow();
    DialogFragment changePlanDialog = RenlaTecSubscriptionGlobalDialogs.changePlanFactory.create(new Bundle());
    RenlaTecUiUtils.showDialogWithTransition(mActivity, changePlanDialog, "change_plan");
  }

  /**
   * Checks the current subscription state, runs the feature if allowed and returns the outcome.
   */
  private RunFeatureResult runFeatureIfSubscribed(int id, Bundle arguments, boolean forcePurchaseAssociation) {
    MPRLog.d(TAG,
        "runFeatureIfSubscribed() called with: id = [" + id + "], arguments = [" + arguments
            + "], forcePurchaseAssociation = [" + forcePurchaseAssociation + "]");

    PaidFeatureUIFlow paidFeatureUIFlow = mPaidFeatureMap.get(id);
    if (paidFeatureUIFlow == null) {
      return RunFeatureResult.NOT_MAPPED;
    }

    // Cleared for every mapped id before the checks, which is why usePaidFeature must store the
    // pending feature only after this call.
    mSubscriptionViewModel.clearPendingFeature();

    if (paidFeatureUIFlow.getPaidFeature().isAllowedToRun()) { // Subscription is OK
      // Example: a feature allowed by the plan, with an unassociated purchase and
      // requiresPurchaseAssociation true, yields PURCHASE_NOT_ASSOCIATED; every caller shown
      // passes forcePurchaseAssociation false.
      if (!RenlaTecReceiptsHandler.INSTANCE.isCurrentSubscriptionAssociated() // Purchase isn't associated
          && (forcePurchaseAssociation || paidFeatureUIFlow.getPaidFeature().getRequiresPurchaseAssociation())) {
        return RunFeatureResult.PURCHASE_NOT_ASSOCIATED;
      } else {
        paidFeatureUIFlow.getPaidFeature().run(arguments);
        return RunFeatureResult.RUN;
      }
    } else { // Can't run based on current plan
      return RunFeatureResult.NOT_IN_CURRENT_PLAN;
    }
  }

  /**
   * The outcomes usePaidFeature branches on; only RUN means the feature was executed.
   */
  private enum RunFeatureResult {
    RUN,
    NOT_IN_CURRENT_PLAN,
    PURCHASE_NOT_ASSOCIATED,
    NOT_MAPPED,
  }

  /**
   * Static pass-through to the subscription manager's subscribed-state LiveData.
   */
  public static LiveData<Boolean> getSubscribedState() {
    return RenlaTecSubscriptionManager.instance().getSubscribedState();
  }

}
