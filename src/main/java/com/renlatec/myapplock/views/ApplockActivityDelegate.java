/*
 * Runs the accessibility permission flow for one activity. If the service is off, it shows a
 * prompt; the positive button opens the system settings, starts the view-model delegate's
 * connection watch, and after 300 ms launches the tutorial overlay activity. When the service
 * connects, the delegate's events bring this activity forward and show a granted dialog. Every end
 * path reports through Listener, and the activity must forward dialog results and cancels here and
 * call onDestroy.
 */
package com.renlatec.myapplock.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogActivity;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myapplock.R;
import com.renlatec.myapplock.model.ApplockAnalytics;
import com.renlatec.myapplock.system.AccessibilityServiceHelper;
import com.renlatec.myapplock.viewmodels.ApplockViewModelDelegate;

public class ApplockActivityDelegate {
    private static final String TAG = "ApplockActivityDelegate";
    /**
     * Delay in milliseconds before the tutorial overlay is launched on top of the settings screen.
     */
    private static final int ACCESSIBILITY_TUTORIAL_DELAY = 300;
    private static final String ASK_ACCESSIBILITY_TAG = "ASK_ACCESSIBILITY_TAG";
    private static final String ACCESSIBILITY_GRANTED_TAG = "ACCESSIBILITY_GRANTED_TAG";

    private AppCompatActivity mActivity;
    private ApplockViewModelDelegate mViewModelDelegate;
    private Listener mListener;
    private Observer<Void> mShowSelfObserver;

    /**
     * Instantiated by class name inside the dialog activity, so it holds no reference to this
     * delegate. Closing the tutorial either way reopens the accessibility settings.
     */
    public static class AccessibilityTutorialDialogListener implements RenlaTecDialogActivity.DialogActivityListener {

        private Activity mDialogActivityContext;

        @Override
        public void onActivityCreated(Activity activity) {
            mDialogActivityContext = activity;
        }

        @Override
        public void onDialogResult(String tag, int whichButton, Bundle arguments) {
            onDismissed();
        }

        @Override
        public void onDialogCancel(String tag, Bundle arguments) {
            onDismissed();
        }


        private void onDismissed() {
            // Uses the activity captured in onActivityCreated, so that callback must come before
            // any dismissal.
            AccessibilityServiceHelper.instance().showAccessibilitySettings(mDialogActivityContext);
            AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACCESSIBILITY_SCREEN);
        }
    }

    public interface Listener {

        void onAccessibilityFlowCompleted(boolean enabled);
    }

    public ApplockActivityDelegate(AppCompatActivity activity, ApplockViewModelDelegate viewModelDelegate,
                                   Listener listener) {
        mActivity = activity;
        mViewModelDelegate = viewModelDelegate;
        mListener = listener;
        observeViewModel();
    }

    public void onDialogResult(String tag, int whichButton, Bundle arguments) {
        // Button 0 is the positive and 1 the negative label, matching the order set in
        // startAccessibilityFlow; other indexes are ignored.
        if (tag.equals(ASK_ACCESSIBILITY_TAG)) {
            switch (whichButton) {
                case 0:
                    showAccessibilitySettings();
                    break;
                case 1:
                    mListener.onAccessibilityFlowCompleted(false);
                    break;
            }
        } else if (tag.equals(ACCESSIBILITY_GRANTED_TAG)) {
            // The granted dialog sets no buttons, so any result from it simply completes the flow
            // as enabled.
            mListener.onAccessibilityFlowCompleted(true);
        }
    }

    public void onDialogCancel(String tag) {
        // Cancelling the granted dialog still means the service is on, while cancelling the prompt
        // counts as declining.
        if (tag.equals(ACCESSIBILITY_GRANTED_TAG)) {
            mListener.onAccessibilityFlowCompleted(true);
        } else if (tag.equals(ASK_ACCESSIBILITY_TAG)) {
            mListener.onAccessibilityFlowCompleted(false);
        }
    }

    public void onDestroy() {
        // Only the show-self observer needs manual removal because it observes forever; the
        // granted observer is bound to the activity's lifecycle.
        mViewModelDelegate.getShowSelfAfterAccessibility().removeObserver(mShowSelfObserver);
    }

    private void observeViewModel() {
        // show self
        mShowSelfObserver = new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                reorderSelfToFront();
            }
        };
        // Observing forever delivers the event even while the activity is stopped behind the
        // settings screen, which a lifecycle-bound observer would not.
        mViewModelDelegate.getShowSelfAfterAccessibility().observeForever(mShowSelfObserver);

        // Bound to the activity, so the granted dialog appears only once the activity is started
        // again.
        mViewModelDelegate.getAfterAccessibilityGrantedEvent().observe(mActivity, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                showPermissionGranted();
            }
        });
    }

    /**
     * initialPriming only chooses which analytics event is logged before the prompt is shown.
     */
    public void startAccessibilityFlowIfNeeded(boolean initialPriming) {
        if (!AccessibilityServiceHelper.instance().isAccessibilityServiceEnabled()) {
            if (initialPriming) {
                AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACCESSIBILITY_INITIAL_PRIMING);
            } else {
                AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACCESSIBILITY_TURNED_OFF);
            }
            startAccessibilityFlow();
        } else {
            // The service is already enabled, so the flow completes at once without any dialog.
            mListener.onAccessibilityFlowCompleted(true);
        }
    }

    private void startAccessibilityFlow() {
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        dialog.setShowXButton(false);
        dialog.setDialogAreaSolidBackground(false);
        // Title and content are left empty because the center layout carries the prompt text.
        dialog.setTitleText("");
        dialog.setContentText("");
        dialog.setSimpleCenterLayout(R.drawable.securitycenter_ic_exclamation_mark,
                mActivity.getString(R.string.applock_accessibility_prompt_title),
                mActivity.getString(R.string.applock_accessibility_prompt_desc));

        dialog.setNumberOfButtons(2);
        dialog.setButtonLabels(new String[]{mActivity.getString(R.string.applock_action_dialog_positive),
                mActivity.getString(R.string.applock_action_dialog_negative)});
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle6});
        dialog.setShowTextInput(false);
        RenlaTecUiUtils.showDialogWithTransition(mActivity, dialog, ASK_ACCESSIBILITY_TAG);
    }

    private void showAccessibilitySettings() {
        // wait 300 to show tutorial
        if (AccessibilityServiceHelper.instance().showAccessibilitySettings(mActivity)) {
            // The connection watch starts before the tutorial appears, so enabling the service at
            // any point after the settings open is caught.
            mViewModelDelegate.onAccessibilitySettingsShown();
            UiHandler.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchAccessibilityTutorial();
                }
            }, ACCESSIBILITY_TUTORIAL_DELAY);
        } else {
            // Fall back if the phone has no Accessibility settings screen.
            Toast.makeText(mActivity, R.string.applock_error_no_accessibility_settings, Toast.LENGTH_LONG).show();
            // Without a settings screen the flow ends as not enabled.
            mListener.onAccessibilityFlowCompleted(false);
        }
    }

    /**
     * The fragment is never shown itself. It only builds the arguments bundle that
     * RenlaTecDialogActivity receives.
     */
    private void launchAccessibilityTutorial() {
        AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACCESSIBILITY_OVERLAY);
        RenlaTecAlertDialogFragment fragment = new RenlaTecAlertDialogFragment();
        fragment.setShowXButton(false);
        fragment.setDialogAreaSolidBackground(false);
        fragment.setCancelOnBackgroundClick(true);
        fragment.setCenterViewFactory(AccessibilityTutorialCenterViewFactory.class);
        fragment.setNumberOfButtons(1);
        fragment.setButtonLabels(new String[]{mActivity.getString(R.string.applock_tutorial_confirmation)});
        fragment.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});

        // The bundle carries everything configured above, and the listener travels as a class name
        // that the dialog activity instantiates.
        Bundle arguments = fragment.getArguments();
        Intent intent = new Intent(mActivity, RenlaTecDialogActivity.class);
        intent.putExtra("EXTRA_DIALOG_ARGUMENTS", arguments);
        intent.putExtra("EXTRA_DIALOG_LISTENER",
                AccessibilityTutorialDialogListener.class.getName());
        mActivity.startActivity(intent);
    }

    private void showPermissionGranted() {
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        dialog.setShowXButton(false);
        dialog.setDialogAreaSolidBackground(false);
        dialog.setCancelOnBackgroundClick(true);
        dialog.setSimpleCenterLayout(R.drawable.renlatec_ic_approved,
                mActivity.getString(R.string.applock_title_permission_granted),
                "");
        RenlaTecUiUtils.showDialogWithTransition(mActivity, dialog, ACCESSIBILITY_GRANTED_TAG);
    }

    private void reorderSelfToFront() {
        AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACCESSIBILITY_TURNED_ON);
        // Restarts this activity's own class with flags that bring the existing instance to the
        // front rather than stacking a new one.
        Intent self = new Intent(mActivity, mActivity.getClass());
        self.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mActivity.startActivity(self);
    }
}
