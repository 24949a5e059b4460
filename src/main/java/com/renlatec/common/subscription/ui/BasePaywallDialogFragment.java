/*
 * Base paywall dialog that maps the dialog state of a SubscriptionViewModel onto subclass hooks.
 * PROGRESS calls showProgress. PAYWALL calls showPaywall and then marks the paywall as shown.
 * DISMISS closes the dialog. The view model is obtained with the host activity as its scope, so
 * the activity and its other fragments share the same state. Subclasses call purchaseSubscription
 * or showRedeemCode from their views. showRedeemCode relies on the helper that is only created in
 * onActivityCreated.
 */
package com.renlatec.common.subscription.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.subscription.utils.SubscriptionAnalyticsUtils;
import com.renlatec.common.subscription.viewmodel.SubscriptionViewModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.util.DialogUtils;

abstract public class BasePaywallDialogFragment extends DialogFragment {
  private SubscriptionViewModel mViewModel;

  protected static GooglePlaySubscriptionProvider googleProvider = GooglePlaySubscriptionProvider.instance();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mViewModel = ViewModelProviders.of(getActivity()).get(SubscriptionViewModel.class);
    mViewModel.getDialogState().observe(this, subscriptionDialogState -> {
      switch (subscriptionDialogState) {
        case PROGRESS:
          showProgress();
          break;
        case PAYWALL:
          showPaywall();
          SubscriptionPrefs.instance().PREF_PAYWALL_WAS_SHOWN.set(true);
          break;
        case DISMISS:
          dismiss();
          break;
      }
    });
  }

  @Override
  public void dismiss() {
    // Pending fragment transactions are run first, and the real dismissal is posted to the UI
    // handler so it runs after the current message has finished.
    requireFragmentManager().executePendingTransactions();
    UiHandler.get().post(BasePaywallDialogFragment.super::dismiss);
  }

  protected abstract void showProgress();

  protected abstract void showPaywall();

  private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
  }

  /**
   * The dialog is dismissed before the purchase flow starts on the host activity. The
   * purchase-clicked event is logged afterwards with the product id.
   */
  protected void purchaseSubscription(InAppProduct product) {
    dismiss();
    mViewModel.purchaseSubscription(getActivity(), product);

    reportPurchaseClicked(product);
  }

  protected void showRedeemCode() {
    mSubscriptionUiHelper.showRedeemCodeFromPaywall();
    DialogUtils.delayedDismiss(this);
  }

  private void reportPurchaseClicked(InAppProduct selectedProduct) {
    String productId = selectedProduct.getProductId();
    Bundle arguments = new Bundle();
    arguments.putString("product_id", productId);
    AnalyticsManager.getInstance().logEvent(SubscriptionAnalyticsUtils.PURCHASE_CLICKED, arguments);
  }
}
