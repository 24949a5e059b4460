/*
 * PIN lock entry built on the pinlockview library's PinLockView and IndicatorDots, both set to a
 * six-digit length. Completed PINs and the keypad's nav key are published through the base
 * listener. The base class's text nav buttons are bypassed: setNavButton and showBiometricButton
 * are overridden to drive the keypad's own nav and biometric keys instead.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;

public class RenlaTecPinLockView extends BaseLockView {

    private static final String TAG = "RenlaTecPinLockView";
    /**
     * Applied to both the dots and the keypad so the indicator count matches the digits required.
     */
    private static final int PIN_LENGTH = 6;
    IndicatorDots mIndicatorDots;
    PinLockView mPinLockView;

    public RenlaTecPinLockView(Context context) {
        super(context);
        init();
    }

    @Override
    public String getCurrentLockResult() {
        // nop
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // nop
    }

    @Override
    public void reset() {
        mPinLockView.resetPinLockView();
    }

    @Override
    public void displaySuccess() {
        // nop
    }

    @Override
    public void displayFailure() {

    }

    @Override
    public String getInitialStatus() {
        return getContext().getString(R.string.securitycenter_lockscreen_status_initial_pin);
    }

    @Override
    public String getWrongStatus() {
        return getContext().getString(R.string.securitycenter_lockscreen_status_wrong_pin);
    }

    @Override
    public void setNavButton(NavButton navButtonType, int text) {
        String textStr = "";
        if (text != 0) {
            textStr = getContext().getString(text);
        }
        if (navButtonType == NAV_BUTTON_PRIMARY) {
            mPinLockView.setNavButton(textStr);
        }
    }

    @Override
    public void showBiometricButton(boolean visible) {
        MPRLog.d(TAG, "showBiometricButton() called with: show = [" + visible + "]");
        mPinLockView.showBiometric(visible);
    }

    private void init() {
        inflate(getContext(), R.layout.securitycenter_pin_layout, this);

        initPinView();
    }

    private void initPinView() {
        mIndicatorDots = findViewById(R.id.pin_lock_indicator_dots);
        mIndicatorDots.setPinLength(PIN_LENGTH);
        // fixed indicator type
        mIndicatorDots.setIndicatorType(0);

        mPinLockView = findViewById(R.id.pin_lock_view);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLength(PIN_LENGTH);
        mPinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // Called by the library once the entered PIN reaches the configured length.
                publishLockResult(pin);
            }

            @Override
            public void onNavClicked() {
                // The keypad's nav key reports as the primary button, matching the only slot
                // setNavButton labels.
                publishNavClick(NAV_BUTTON_PRIMARY);
            }
        });
    }
}
