/*
 * Base redeem-code dialog that passes codes to a RedeemCodeViewModel scoped to this fragment and
 * maps its outputs onto subclass hooks. The UI states ZERO_STATE, ERROR and SUCCESS select
 * showZeroState, showCodeFailure and showCodeSuccess. A completion event either reports
 * subscription success and dismisses, or opens the user details dialog for the returned partner. A
 * code-leech event calls codeLeechBehavior. onCreate builds the helper, the view model and the
 * common views before it observes anything.
 */
package com.renlatec.common.subscription.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.subscription.model.RedeemCodeResult;
import com.renlatec.common.subscription.viewmodel.RedeemCodeViewModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.common.util.log.MPRLog;

/**
 * Handles the basic flow of redeem code dialog. The actual views are left to the
 * subclasses.
 */
public abstract class BaseRedeemCodeDialogFragment extends DialogFragment {
  private static final String TAG = "BaseRedeemCodeDialogFragment";
  protected RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;
  private CommonViews mCommonViews;
  private RedeemCodeViewModel mRedeemCodeViewModel;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
    mRedeemCodeViewModel = ViewModelProviders.of(this).get(RedeemCodeViewModel.class);

    // initView must run before observeViewModel because the common views are subscribed to the
    // view model's common streams there.
    initView();
    observeViewModel();
  }

  protected abstract void codeLeechBehavior();

  protected abstract void showCodeFailure();

  protected abstract void showCodeSuccess();

  protected abstract void showZeroState();

  protected void redeemCode(String token) {
    MPRLog.d(TAG, "redeemCode() called");
    mRedeemCodeViewModel.redeemCode(token);
  }

  /**
   * Delegates to the view model, which keeps the last code that ended in an error.
   */
  protected String getLastRedeemedCodeWithError() {
    return mRedeemCodeViewModel.getLastRedeemedCodeWithError();
  }

  private void initView() {
    mCommonViews = new CommonViews(getActivity());
  }

  private void observeViewModel() {
    mCommonViews.observeCommonStreams(mRedeemCodeViewModel.getCommonStreams());

    mRedeemCodeViewModel.getRedeemCodeState().observe(this, redeemCodeUIState -> {
      switch (redeemCodeUIState) {
        case ZERO_STATE:
          showZeroState();
          break;
        case ERROR:
          showCodeFailure();
          break;
        case SUCCESS:
          showCodeSuccess();
          break;
      }
    });

    mRedeemCodeViewModel.getCompletionEvent().observe(this, redeemCodeResult -> {
      // Completion states other than ACTIVATED and REQUIRES_DETAILS are ignored and leave the
      // dialog open.
      if (redeemCodeResult.getState() == RedeemCodeResult.State.ACTIVATED) {
        mSubscriptionUiHelper.getViewModel().onSubscriptionSuccess();
        dismiss();
      } else if (redeemCodeResult.getState() == RedeemCodeResult.State.REQUIRES_DETAILS) {
        mSubscriptionUiHelper.showUserDetailsDialog(redeemCodeResult.getPartner());

        // The details dialog is requested first, and then this dialog is dismissed with a delay
        // rather than at once.
        DialogUtils.delayedDismiss(this);
      }
    });

    mRedeemCodeViewModel.getCodeLeechEvent().observe(this, unused -> {
      codeLeechBehavior();
    });
  }
}
