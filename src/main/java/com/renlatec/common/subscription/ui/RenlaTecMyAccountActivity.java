/*
 * Shows the account screen for the current subscription: the plan name, a date, an optional
 * deferred plan, and extra partner rows for activation code and customer details. onCreate logs an
 * open event and creates the subscription helper and redeem-code view model. It then starts one of
 * three paths: a Google Play product refresh, a partner user-details refresh, or an immediate
 * fill. Each refresh result, and every change of the subscribed state, ends in updateAccountData.
 * That method re-reads the current provider and closes the screen if it is no longer subscribed.
 */
package com.renlatec.common.subscription.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.renlatec.common.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.util.AnalyticsConstants;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.model.SubscriptionProvider;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.viewmodel.RedeemCodeViewModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.log.MPRLog;

public class RenlaTecMyAccountActivity extends RenlaTecBaseActivity {

  private static final String TAG = "RenlaTecMyAccountActivity";

  private TextView mTvSubscriptionPlan;
  private TextView mTvExpiryDate;
  private View mBtnChangePlan;
  private View mBtnManageSubscription;
  private AnalyticsManager mAnalyticsManager;
  private TextView mTvDeferredPlan;
  private CommonViews mRedeemCodeCommonViews;
  private RedeemCodeViewModel mRedeemCodeViewModel;
  private View mGroupCustomerDetails;
  private TextView mTvCustomerDetailsContent;
  private TextView mPurchaseDate;
  private TextView mActivationCode;
  private View mGroupActivationCode;
  /**
   * Built with this activity through the one-argument constructor, so it also registers a resume
   * observer that runs a silent Google Play refresh each time the screen resumes.
   */
  private RenlaTecSubscriptionUiHelper mSubscriptionHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.renlatec_myaccount_layout);

    mAnalyticsManager = AnalyticsManager.getInstance();
    mAnalyticsManager.logEvent(AnalyticsConstants.MYACCOUNT_OPEN);
    mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);
    // Scoped to this activity, so the view model outlives configuration changes together with the
    // screen.
    mRedeemCodeViewModel = new ViewModelProvider(this).get(RedeemCodeViewModel.class);
    // Must run before observeViewModel, which uses the CommonViews created here, and before any
    // updateAccountData call, which writes into these views.
    initView();
    observeViewModel();
    // Google Play is checked first, so a user subscribed through both providers gets the product
    // refresh and never the partner user-details refresh.
    if (GooglePlaySubscriptionProvider.instance().isSubscribed()) {
      mSubscriptionHelper.getViewModel().refreshProductDetails();
    } else if (GeneralPartnerSubscriptionProvider.instance().isSubscribed()
                     && GeneralPartnerSubscriptionProvider.instance().partnerRequiresUserDetails()) {
      // The customer-details card reads this LiveData's value, so it is loaded first; the observer
      // on getUserDetails then calls updateAccountData.
      mRedeemCodeViewModel.refreshUserDetails();
    } else {
      // No remote data is needed in this case, so the views are filled at once.
      updateAccountData();
    }
  }

  private void initView() {
    mRedeemCodeCommonViews = new CommonViews(this);

    RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
    toolbar.setBackIcon();
    toolbar.setTitle(getString(R.string.renlatec_subscription_toolbar_title));
    setSupportActionBar(toolbar);

    mTvSubscriptionPlan = findViewById(R.id.subscriptionPlan);
    mTvExpiryDate = findViewById(R.id.purchaseDate);
    mBtnChangePlan = findViewById(R.id.changePlanBtn);
    mBtnManageSubscription = findViewById(R.id.manageSubscriptionBtn);
    mTvDeferredPlan = findViewById(R.id.tvDeferredPlan);
    mGroupCustomerDetails = findViewById(R.id.groupCustomerDetails);
    mTvCustomerDetailsContent = findViewById(R.id.tvCustomerDetailsContent);
    mPurchaseDate = findViewById(R.id.tvPurchaseDateTitle);
    mActivationCode = findViewById(R.id.activationCode);
    mGroupActivationCode = findViewById(R.id.groupActivationCode);
  }

  private void observeViewModel() {
    mRedeemCodeCommonViews.observeCommonStreams(mRedeemCodeViewModel.getCommonStreams());

    // Make sure we update upon subscription status change
    RenlaTecSubscriptionManager.instance().getSubscribedState().observe(this, aBoolean -> {
      // The emitted value is ignored; updateAccountData reads the provider again and finishes the
      // activity when nothing is subscribed.
      updateAccountData();
    });

    mSubscriptionHelper.getViewModel().getRefreshProductDetailsEvent().observe(this, loadingDone -> {
      MPRLog.d(TAG, TAG + ": onChanged: refresh product details: " + loadingDone);
      // A result of 0 fills the views; any other value closes the activity instead of showing the
      // account data.
      if (loadingDone == 0) {
        updateAccountData();
      } else {
        finish();
      }
    });
    mRedeemCodeViewModel.getUserDetails().observe(this, userDetails -> {
      updateAccountData();
    });
  }

  /**
   * Reads everything from whichever provider the subscription manager reports as current, so it
   * can be called repeatedly from any of the three observers.
   */
  private void updateAccountData() {
    MPRLog.d(TAG, "updateAccountData() called");
    SubscriptionProvider activeSubscriptionProvider =
        RenlaTecSubscriptionManager.instance().getCurrentSubscriptionProvider();
    // Returning right after finish leaves every view untouched when there is no active
    // subscription.
    if (!activeSubscriptionProvider.isSubscribed()) {
      finish();
      return;
    }

    activeSubscriptionProvider.getSubscriptionPlanName().applyTo(mTvSubscriptionPlan);
    // The provider's activation date goes into the purchaseDate view; for partner subscriptions
    // the title above it is changed to an activation-date label further down.
    String formattedExpiryDate = activeSubscriptionProvider.getActivationDate();
    mTvExpiryDate.setText(formattedExpiryDate);
    boolean googlePlayProviderSubscribed = GooglePlaySubscriptionProvider.instance().isSubscribed();
    // Change-plan and manage buttons appear only for Google Play subscriptions; their click
    // listeners are set again on each update, replacing the previous ones.
    mBtnChangePlan.setVisibility(googlePlayProviderSubscribed ? View.VISIBLE : View.GONE);
    mBtnChangePlan.setOnClickListener(v -> {
      mAnalyticsManager.logEvent(AnalyticsConstants.CHANGE_PLAN_CLICK);
      mSubscriptionHelper.showChangePlan();
    });
    mBtnManageSubscription.setVisibility(googlePlayProviderSubscribed ? View.VISIBLE : View.GONE);
    mBtnManageSubscription.setOnClickListener(
        v -> { GooglePlaySubscriptionProvider.instance().showGooglePlayManageSubscription(this); });
    StringModel deferredPlanName = activeSubscriptionProvider.getDeferredPlanName();
    // A null deferred plan hides the line; otherwise its name is loaded as a string and inserted
    // into the description text.
    if (deferredPlanName != null) {
      mTvDeferredPlan.setVisibility(View.VISIBLE);
      mTvDeferredPlan.setText(
          getString(R.string.renlatec_myaccount_deferred_plan_description, deferredPlanName.loadString(this)));
    } else {
      mTvDeferredPlan.setVisibility(View.GONE);
    }

    // Show customer details card and activation date
    if (!googlePlayProviderSubscribed && GeneralPartnerSubscriptionProvider.instance().isSubscribed()) {
      mPurchaseDate.setText(R.string.renlatec_myaccount_activation_date);
      // Update activation code
      String activatedCode = GeneralPartnerSubscriptionProvider.instance().getLastActivatedCode();
      // An empty code hides the activation-code group; otherwise it is shown in upper case, e.g.
      // "ab12x" is displayed as "AB12X".
      if (!activatedCode.isEmpty()) {
        mGroupActivationCode.setVisibility(View.VISIBLE);
        mActivationCode.setText(activatedCode.toUpperCase());
      } else {
        mGroupActivationCode.setVisibility(View.GONE);
      }

      if (GeneralPartnerSubscriptionProvider.instance().partnerRequiresUserDetails()) {
        // Customer details
        mGroupCustomerDetails.setVisibility(View.VISIBLE);
        // Uses the value loaded by refreshUserDetails in onCreate, shown as name, email and phone
        // on three lines.
        GeneralPartnerUserDetails userDetails = mRedeemCodeViewModel.getUserDetails().getValue();
        mTvCustomerDetailsContent.setText(userDetails.name + "\n" + userDetails.email + "\n" + userDetails.phone);
      } else {
        mGroupCustomerDetails.setVisibility(View.GONE);
      }
    } else {
      // Google Play subscriptions, and providers other than the partner one, hide both
      // partner-only groups.
      mGroupActivationCode.setVisibility(View.GONE);
      mGroupCustomerDetails.setVisibility(View.GONE);
    }
  }
}
