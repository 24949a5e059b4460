/*
 * Base FrameLayout for the lock-entry widgets: password, pattern and PIN. It relays entered
 * results and navigation clicks to one optional LockViewListener. It drives up to three text nav
 * buttons and a biometric button, which subclasses supply through their inflated layouts by fixed
 * view ids. The biometric button and a labelled primary (middle) nav button are kept mutually
 * exclusive. showBiometricButton(true) hides the primary button by giving it text 0. setNavButton
 * with real text on the primary slot calls showBiometricButton(false). Neither branch calls back
 * into the other, so this cannot recurse.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;

public abstract class BaseLockView extends FrameLayout {
    private static final String TAG = "BaseLockView";

    private LockViewListener mResultListener;

    /**
     * The middle button is the primary slot. Biometric clicks are reported as clicks on this
     * button.
     */
    public static final NavButton NAV_BUTTON_PRIMARY = NavButton.MIDDLE;

    public BaseLockView(@NonNull Context context) {
        super(context);
    }

    public abstract String getCurrentLockResult();

    public abstract void setEnabled(boolean enabled);
    public abstract void reset();
    public abstract void displaySuccess();
    public abstract void displayFailure();

    public abstract String getInitialStatus();
    public abstract String getWrongStatus();

    public void showBiometricButton(boolean visible) {
        MPRLog.d(TAG, "showBiometricButton() called with: show = [" + visible + "]");
        View biometric = findViewById(R.id.btnBiometric);
        // Layouts without a biometric button make this a silent no-op.
        if (biometric == null) return;
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used for hidden nav
        // buttons.
        biometric.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            biometric.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishNavClick(NAV_BUTTON_PRIMARY);
                }
            });
            // Text 0 hides the primary nav button so only the biometric button occupies the slot.
            setNavButton(NAV_BUTTON_PRIMARY, 0);
        } else {
            biometric.setOnClickListener(null);
        }
    }

    public void setLockResultListener(LockViewListener listener) {
        this.mResultListener = listener;
    }

    protected void publishLockResult(CharSequence result) {
        if (mResultListener != null) mResultListener.onLockResultReceived(result);
    }

    public void setPrimaryNavButton(@StringRes int text) {
        setNavButton(NAV_BUTTON_PRIMARY, text);
    }

    public void setNavButton(final NavButton navButtonType, @StringRes int text) {
        MPRLog.d(TAG, "setNavButton() called with: navButton = [" + navButtonType + "], text = [" + text + "]");
        TextView button = findNavButton(navButtonType);
        if (button == null) return;
        // A text id of 0 means "no label": the button is removed from the layout with GONE.
        if (text == 0) {
            button.setVisibility(GONE);
        } else {
            button.setVisibility(VISIBLE);
            button.setText(text);

            if (navButtonType == NAV_BUTTON_PRIMARY) showBiometricButton(false);
        }

        // The click listener is attached in both branches, so a hidden button gets its listener
        // back once it is shown again.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNavClick(navButtonType);
            }
        });
    }

    public void setNavButtonEnabled(final NavButton navButtonType, boolean enabled) {
        TextView button = findNavButton(navButtonType);
        if (button == null) return;
        button.setEnabled(enabled);
    }

    /**
     * Default for lock views that do not need the soft keyboard. The password view overrides this
     * to true.
     */
    public boolean shouldPopupKeyboard() {
        return false;
    }

    @Nullable
    protected TextView findNavButton(NavButton navButtonType) {
        // Maps each enum value to its layout id. If the subclass layout lacks that id,
        // findViewById returns null and callers return early.
        @IdRes int resId = 0;
        switch (navButtonType) {
            case LEFT:
                resId = R.id.tvNavButton_left;
                break;
            case MIDDLE:
                resId = R.id.tvNavButton_middle;
                break;
            case RIGHT:
                resId = R.id.tvNavButton_right;
                break;
        }

        return findViewById(resId);
    }

    protected void publishNavClick(NavButton navButtonType) {
        MPRLog.d(TAG, "publishNavClick() called");
        if (mResultListener != null) mResultListener.onNavButtonClicked(navButtonType);
    }

    public enum NavButton {
        LEFT,
        MIDDLE,
        RIGHT,
    }

    public interface LockViewListener {
        void onLockResultReceived(CharSequence result);

        void onNavButtonClicked(NavButton navButtonType);
    }
}
