/*
 * Shows the splash screen and then routes the user onward once the view model emits its continue
 * event. onCreate sets up the view model and observers. Unless the activity was relaunched from
 * recent apps, it also hands the intent to push handling and keeps the "launch_activity" extra.
 * The continue event posts a delayed runnable on the shared UI handler. That runnable either
 * starts the welcome cards for a result or moves on to terms, lock setup or the main screen and
 * finishes. The debug screen and the welcome cards both report back through onActivityResult, and
 * onDestroy cancels a runnable that has not yet run.
 */
package com.renlatec.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renlatec.R
import com.renlatec.common.analytics.model.AnalyticsManager
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.pushmessages.PushMessagesHandler
import com.renlatec.common.threading.UiHandler
import com.renlatec.common.ui.CommonViews
import com.renlatec.common.util.IntentUtilsKt.activityIntentFromClassName
import com.renlatec.common.util.consumeStringExtra
import com.renlatec.common.util.hasFlag
import com.renlatec.common.util.RenlaTecUiUtils
import com.renlatec.common.util.PackageUtils
import com.renlatec.common.util.log.MPRLog
import com.renlatec.old.managers.SecurityCenterPreferenceManager
import com.renlatec.preferences.RenlaTecPrefs
import com.renlatec.securitycenter.interfaces.LockScreenBehavior
import com.renlatec.securitycenter.managers.UserManager
import com.renlatec.ui.activity.debug.RenlaTecDebugOptionsParentActivity
import com.renlatec.ui.viewmodel.RenlaTecSplashScreenViewModel
import com.renlatec.utils.AppAnalyticsUtils
import com.renlatec.viewHelper.RenlaTecViewHelper

/**
 * Splash screen activity
 */
class RenlaTecSplashActivity : RenlaTecBaseActivity(), LockScreenBehavior {

    /**
     * Class name read from the "launch_activity" extra. It stays null after a launch from history
     * or when the extra is absent, and it is only looked at once user setup is complete.
     */
    private var mExtraLaunchActivity: String? = null

    /**
     * Kept only so onDestroy can remove the posted runnable from the shared UI handler before it
     * runs against a finished activity.
     */
    private var mSplashRunnable: Runnable? = null

    private lateinit var mViewModel: RenlaTecSplashScreenViewModel
    private lateinit var mCommonViews: CommonViews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewModel = ViewModelProviders.of(this).get(RenlaTecSplashScreenViewModel::class.java)
        setContentView(R.layout.renlatec_splash_layout)
        initView()
        observeViewModel()

        MPRLog.d(TAG, "onCreate: intent flags: " + intent.flags)
        // A launch from recent apps replays the original intent, so skipping this block keeps its
        // push message and launch extra from being handled a second time.
        if (!intent.hasFlag(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            MPRLog.d(TAG, "onCreate: not from history")
            PushMessagesHandler.handleActivityLaunched(intent)
            handleExtras(intent)
        }

        // Called last, after observers are registered and extras are read, so mExtraLaunchActivity
        // is already set when a continue event leads to nextScreen.
        mViewModel.onScreenStarted()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SHOW_WELCOME_CARDS) {
            // Start clears the welcome-card flag so the cards are skipped on later launches, then
            // routes exactly like the no-cards branch of continueSplashScreen. Back finishes
            // without routing, and any other result leaves the splash open.
            if (resultCode == RenlaTecOnBoardingCardsStackView.RESULT_CODE_START_BUTTON_CLICKED) {
                RenlaTecPrefs.getInstance().SHOW_ON_BOARDING_WELCOME_CARDS.set(false)
                nextScreen()
                RenlaTecUiUtils.setupActivityFadeTransition(this)
                finish()
            } else if (resultCode == RenlaTecOnBoardingCardsStackView.RESULT_CODE_BACK_BUTTON_CLICKED) {
                finish()
            }
        } else if (requestCode == REQUEST_CODE_SHOW_DEBUG_SCREEN) {
            // continue continueSplashScreen flow
            mViewModel.onDebugScreenFinished()
        }
    }

    private fun initView() {
        mCommonViews = CommonViews(this)

        // Setting RenlaTec icon from current active package
        val renlatecIcon = findViewById<ImageView>(R.id.renlatecIcon)
        // When no icon is returned, the image the layout already declares stays in place.
        val activePackageIcon = PackageUtils.getPackageIcon()
        if (activePackageIcon != null) {
            renlatecIcon.setImageDrawable(activePackageIcon)
        }
    }

    private fun observeViewModel() {
        mCommonViews.observeCommonStreams(mViewModel.commonStreams)

        // The splash flow only proceeds through this event, and the debug screen resumes it later
        // via onDebugScreenFinished.
        mViewModel.continueSplashScreenEvent.observe(this,
                Observer { continueSplashScreen() })

        mViewModel.showDebugScreen.observe(this,
                Observer { showDebugScreen() })
    }

    /**
     * Handle extras from intent
     */
    private fun handleExtras(intent: Intent) {
        // Only reached on a fresh launch, as decided in onCreate.
        mExtraLaunchActivity = intent.consumeStringExtra("launch_activity")
    }

    /**
     * Continue with splash screen flow
     */
    private fun continueSplashScreen() {
        // EXTRA_NO_DELAY set to true gives 0 ms; otherwise the delay is SPLASH_DELAY, 500 ms.
        val delay: Long = if (intent.getBooleanExtra("EXTRA_NO_DELAY", false)) 0 else SPLASH_DELAY.toLong()
        val runnable = Runnable {
            // With cards pending, the activity stays open and waits for request code 100.
            // First-launch analytics are logged only on this branch.
            if (RenlaTecPrefs.getInstance().SHOW_ON_BOARDING_WELCOME_CARDS.get()) {
                showOnBoradingWelcomeCards()
                handleFirstLaunchAnalytics()
            } else {
                nextScreen()
                RenlaTecUiUtils.setupActivityFadeTransition(this)
                finish()
            }
        }
        // Stored before posting so that onDestroy can cancel it.
        mSplashRunnable = runnable
        UiHandler.get().postDelayed(runnable, delay)
    }

    override fun onDestroy() {
        mSplashRunnable?.let { UiHandler.get().removeCallbacks(it) }
        mSplashRunnable = null
        super.onDestroy()
    }

    private fun showDebugScreen() {
        startActivityForResult(Intent(this, RenlaTecDebugOptionsParentActivity::class.java), REQUEST_CODE_SHOW_DEBUG_SCREEN)
    }

    /**
     * Move to screen according to registration and onboarding logic
     */
    private fun nextScreen() {
        // Users who have not accepted the terms always see them first, whatever the setup state or
        // launch extra.
        if (checkIfTermsAreAccepted()) {
            nextScreenAfterTermsAndConditionsConfirmed()
        } else {
            openTermsAndConditionsScreen()
        }
    }

    /**
     * Open the terms and conditions screen
     */
    private fun openTermsAndConditionsScreen() {
        startActivity(Intent(this, RenlaTecOnBoardingTermsAndConditionsActivity::class.java))
    }

    /**
     * This is the next screen entry point after the terms and conditions confirmed
     */
    private fun nextScreenAfterTermsAndConditionsConfirmed() {
        val userManager = UserManager.instance()
        if (userManager.isUserSetupComplete) {
            // user setup is complete, continue to main activity
            var intent: Intent? = null
            mExtraLaunchActivity?.let {
                // Only a screen that other apps may open anyway is opened by the name in the extra.
                intent = activityIntentFromClassName(this, it)?.takeIf { next -> next.resolveActivityInfo(packageManager, 0)?.exported == true }
            }

            // The intent is null when there is no extra, when no intent could be built from the
            // class name, or when the target activity is not exported.
            RenlaTecViewHelper.openMainScreen(this, intent)

        } else {
            // user setup is not complete, open setup screen
            RenlaTecViewHelper.openLockSetupScreen(this)
        }
    }

    /**
     * Check if user already confirmed terms and conditions
     */
    private fun checkIfTermsAreAccepted(): Boolean {
        // The terms count as accepted if either the older preference store or the current
        // preference says so, so acceptance recorded in the older store is still honoured.
        val isTermsAcceptedInOldPrefs = SecurityCenterPreferenceManager.get(this).getBoolean("is_terms_accepted", false)
        val isTermsAcceptedInPref = RenlaTecPrefs.getInstance().ON_BOARDING_TERMS_AND_CONDITIONS_STATE.get()
        return isTermsAcceptedInOldPrefs || isTermsAcceptedInPref
    }

    private fun showOnBoradingWelcomeCards() {
        startActivityForResult(Intent(this, RenlaTecOnBoardingCardsStackView::class.java), REQUEST_CODE_SHOW_WELCOME_CARDS)
    }

    private fun handleFirstLaunchAnalytics() {
        val isFirstLaunch = RenlaTecPrefs.getInstance().RENLATEC_FIRST_LAUNCH.get()

        // The flag is cleared right after logging, so the event is logged at most once while that
        // preference persists.
        if (isFirstLaunch) {
            AnalyticsManager.getInstance().logEvent(AppAnalyticsUtils.FIRST_LAUNCH)
            RenlaTecPrefs.getInstance().RENLATEC_FIRST_LAUNCH.set(false)
        }
    }

    override fun getLockScreenBehavior() = LockScreenBehavior.BehaviorType.POSTPONE

    companion object {
        private const val TAG = "RenlaTecSplashActivity"

        /**
         * Milliseconds; used when EXTRA_NO_DELAY is absent or false.
         */
        private const val SPLASH_DELAY = 500

        /**
         * These codes tell onActivityResult which screen returned.
         */
        private const val REQUEST_CODE_SHOW_WELCOME_CARDS = 100
        private const val REQUEST_CODE_SHOW_DEBUG_SCREEN = 200
    }
}
