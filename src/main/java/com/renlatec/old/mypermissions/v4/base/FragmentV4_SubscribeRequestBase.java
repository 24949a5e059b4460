/*
 * Base for fragments that can show a payment warning in a child container and that switch off
 * their host's loader when paused. Subclasses pass their layout, theme, menu type and any header,
 * footer or title straight through to MPBaseFragment. displayPaymentWarning is the public switch.
 * With true, it builds or reuses one warning fragment, refreshes its expiry from PartnerManager
 * and swaps it into the paymentMethodWarning container with a fade. With false, it removes that
 * same instance with a fade.
 */
package com.renlatec.old.mypermissions.v4.base;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.v4.activities.MP4BaseActivity;
import com.renlatec.old.mypermissions.v4.ui.paymentWarning.FragmentV4_PaymentWarning;

public abstract class FragmentV4_SubscribeRequestBase extends MPBaseFragment {

    //region UI Objects
    protected FragmentV4_PaymentWarning paymentWarning;
    //endregion

    //region Constructor
    protected FragmentV4_SubscribeRequestBase(int layoutResId, AppTheme appTheme, MenuType menuType) {
        super(layoutResId, appTheme, menuType);
    }

    protected FragmentV4_SubscribeRequestBase(int layoutResId, AppTheme appTheme, MenuType menuType, String title) {
        super(layoutResId, appTheme, menuType, title);
    }

    protected FragmentV4_SubscribeRequestBase(int layoutResId, AppTheme appTheme, MenuType menuType, int footerResId) {
        super(layoutResId, appTheme, menuType, footerResId);
    }

    protected FragmentV4_SubscribeRequestBase(int layoutResId, AppTheme appTheme, MenuType menuType, int headerResId,
                                              String title) {
        super(layoutResId, appTheme, menuType, headerResId, title);
    }
    //endregion

    //region Methods

    private void showPaymentWarning() {

        // The warning is created on the first show and then kept, so later shows and hides act on
        // one fragment instance.
        if (paymentWarning == null) {
            paymentWarning = new FragmentV4_PaymentWarning();
        }

        // The expiry is read again on every show, so repeated calls pick up a changed grace
        // period.
        paymentWarning.setExpirationTime(getManager(PartnerManager.class).gracePeriodExpiration());

        getChildFragmentController().replaceFragment(paymentWarning, R.id.paymentMethodWarning, paymentWarning.getTag(), false,
                AnimationType.FADE);
    }

    private void hidePaymentWarning() {
        getChildFragmentController().removeFragment(paymentWarning, AnimationType.FADE);
    }

    public void displayPaymentWarning(boolean isDisplay) {
        if (isDisplay) {
            showPaymentWarning();
        } else {
            hidePaymentWarning();
        }
    }

    //endregion

    //region Life Cycle
    @Override
    public void onPause() {
        // The loader of an MP4BaseActivity host is turned off whenever this fragment pauses.
        // MP4NotificationActivity also hosts subclasses and has no loader.
        super.onPause();

        if (getActivity() instanceof MP4BaseActivity)
            ((MP4BaseActivity) getActivity()).showLoader(false);
    }
    //endregion

}
