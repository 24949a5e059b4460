/*
 * Decides whether to remind the user to finish setting up the recovery email, and exposes the
 * setup status as LiveData. Status comes from the repository's cache, and refreshReminderStatus
 * fetches it over the network only when the cache says verification is needed.
 * updateEmailReminderStatus keeps a reminder counter, last reminder time and dismissed flag in
 * SecurityCenterPrefs, and posts an EmailReminderStatus for observers. The constructor loads the
 * cached status, so the first instance() call already posts a value.
 */
package com.renlatec.securitycenter.managers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.arch.rx.RxUtils;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.models.EmailSetupStatus;
import com.renlatec.securitycenter.network.repositories.RecoveryEmailVerifiedRepository;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

import io.reactivex.Observable;

public class RecoveryEmailVerificationManager {
    private static final String TAG = "RecoveryEmailVerificationManager";
    /**
     * The counter stops advancing after this many interval resets.
     */
    private static final int MAX_REMINDER_TIMES = 4;
    /**
     * In milliseconds: 24,000 (24 s) in debug builds, 86,400,000 (24 h) otherwise.
     */
    private static final long MIN_REMINDER_INTERVAL = DebugLevelManager.instance().isDebugBuild() ? 24 * 1000 : 24 * 60 * 60 * 1000;
    private static RecoveryEmailVerificationManager sInstance;
    /**
     * Starts with a default EmailSetupStatus so getValue is non-null before the first post, which
     * triggerEmailReminderPopupIfNeeded relies on.
     */
    private MutableLiveData<EmailSetupStatus> mEmailSetupStatus = new MutableLiveData<>(new EmailSetupStatus());
    /**
     * Has no initial value; observers see nothing until the first updateEmailReminderStatus call
     * posts one.
     */
    private MutableLiveData<EmailReminderStatus> mShouldShowReminder = new MutableLiveData<>();
    private RecoveryEmailVerifiedRepository mEmailVerifiedRepository = new RecoveryEmailVerifiedRepository();

    public static synchronized RecoveryEmailVerificationManager instance() {
        if (sInstance == null) {
            sInstance = new RecoveryEmailVerificationManager();
        }
        return sInstance;
    }

    public LiveData<EmailReminderStatus> getShowEmailReminder() {
        return mShouldShowReminder;
    }

    /**
     * A network request is made only when the cached status needs verification; request errors are
     * swallowed, so the reminder status is then left unchanged.
     */
    public void refreshReminderStatus() {
        EmailSetupStatus setupStatus = mEmailVerifiedRepository.getCached();
        if (setupStatus.emailNeedsVerification()) {
            mEmailVerifiedRepository.doRequest()
                    .subscribe(this::updateEmailReminderStatus, e -> {
                    });
        } else {
            updateEmailReminderStatus(setupStatus);
        }
    }

    /**
     * The dismissed flag is stored before recomputing, so the status posted right after hides the
     * reminder.
     */
    public void onReminderDismissed() {
        MPRLog.d(TAG, "onReminderDismissed() called");
        setReminderDismissed(true);
        updateEmailReminderStatus(mEmailSetupStatus.getValue());
    }

    /**
     * Both LiveData values are updated from the cache; postValue delivers asynchronously on the
     * main thread.
     */
    public void refreshEmailSetupStatus() {
        MPRLog.d(TAG, "refreshEmailSetupStatus() called");
        EmailSetupStatus cachedEmailSetupStatus = mEmailVerifiedRepository.getCached();
        mEmailSetupStatus.postValue(cachedEmailSetupStatus);
        updateEmailReminderStatus(cachedEmailSetupStatus);

    }

    /**
     * With the timestamp at 0 the interval counts as elapsed at once, so the next incomplete
     * update raises the counter to 1.
     */
    public void resetReminderCounters() {
        MPRLog.d(TAG, "resetReminderCounters() called");
        setReminderCounter(0);
        setReminderLastTimestamp(0);
        setReminderDismissed(false);
    }

    public LiveData<EmailSetupStatus> getEmailSetupStatus() {
        return mEmailSetupStatus;
    }

    /**
     * Maps each pair from RxUtils.observeLiveDataWithPreviousItems to true only when the first
     * item reports setup complete and the second does not.
     */
    public Observable<Boolean> getUserNeedsVerificationAgainObservable() {
        return RxUtils.observeLiveDataWithPreviousItems(getEmailSetupStatus())
                .map(pair -> {
                    MPRLog.d(TAG, ": getUserNeedsVerificationAgainObservable: pair: " + pair);
                    return pair.getFirst().isEmailSetupComplete()
                            && !pair.getSecond().isEmailSetupComplete();
                });
    }


    public boolean shouldShowEmailReminderPopup() {
        return SecurityCenterPrefs.instance().SHOW_EMAIL_REMINDER_POPUP.get();
    }

    /**
     * Only ever sets the popup flag to true; nothing in this class clears it.
     */
    public void triggerEmailReminderPopupIfNeeded() {
        MPRLog.d(TAG, "triggerEmailReminderPopupIfNeeded() called");
        if (!mEmailSetupStatus.getValue().isEmailSetupComplete()) {
            MPRLog.d(TAG, ": triggerEmailReminderPopupIfNeeded: triggering reminder popup");
            SecurityCenterPrefs.instance().SHOW_EMAIL_REMINDER_POPUP.set(true);
        }
    }

    private RecoveryEmailVerificationManager() {
        MPRLog.d(TAG, "RecoveryEmailVerificationManager: RecoveryEmailVerificationManager: MAX_REMINDER_TIMES=" + MAX_REMINDER_TIMES);
        MPRLog.d(TAG, "RecoveryEmailVerificationManager: RecoveryEmailVerificationManager: MIN_REMINDER_INTERVAL=" + MIN_REMINDER_INTERVAL);
        refreshEmailSetupStatus();
    }

    private void updateEmailReminderStatus(EmailSetupStatus setupStatus) {
        MPRLog.d(TAG, "updateEmailReminderStatus() called with: setupStatus = [" + setupStatus + "]");

        // Completed setup hides the reminder and resets all counters, so a later loss of setup
        // starts a fresh cycle.
        if (setupStatus.isEmailSetupComplete()) {
            MPRLog.d(TAG, "RecoveryEmailVerificationManager: updateEmailReminderStatus: email setup is complete");
            mShouldShowReminder.postValue(new EmailReminderStatus(false, setupStatus));
            resetReminderCounters();
            return;
        }

        // decide when to remind user to update the account
        final int reminderCounter = getReminderCounter();
        final long lastReminderTimestamp = getReminderLastTimestamp();
        final long currentTimeMillis = System.currentTimeMillis();
        // Read before the reset below, so a dismissal hides the reminder for this call even if the
        // interval has just elapsed; the reset only takes effect on the next call.
        final boolean reminderDismissed = getReminderDismissed();

        MPRLog.d(TAG, "RecoveryEmailVerificationManager: updateEmailReminderStatus: email setup not complete"
                + ", reminderCounter=" + reminderCounter
                + " lastReminderTimestamp=" + lastReminderTimestamp
                + " currentTimeMillis=" + currentTimeMillis
                + " reminderDismissed=" + reminderDismissed);

        // Once the counter reaches the maximum, the dismissed flag is never reset here, so a
        // dismissed reminder stays hidden.
        if (reminderCounter < MAX_REMINDER_TIMES) {
            // counter is lower, just check if reminder interval has expired
            if ((currentTimeMillis - lastReminderTimestamp) >= MIN_REMINDER_INTERVAL) {
                setReminderCounter(reminderCounter + 1);
                setReminderLastTimestamp(currentTimeMillis);
                setReminderDismissed(false);
            }
        }

        if (!reminderDismissed) {
            mShouldShowReminder.postValue(new EmailReminderStatus(true, setupStatus));
        } else {
            mShouldShowReminder.postValue(new EmailReminderStatus(false, setupStatus));
        }
    }

    // ------  PREFERENCE HANDLING ----- //

    private boolean getReminderDismissed() {
        return SecurityCenterPrefs.instance().EMAIL_REMINDER_DISMISSED_BY_USER.get();
    }

    private void setReminderDismissed(boolean dismissed) {
        SecurityCenterPrefs.instance().EMAIL_REMINDER_DISMISSED_BY_USER.set(dismissed);
    }

    private int getReminderCounter() {
        return SecurityCenterPrefs.instance().EMAIL_REMINDER_COUNTER.get();
    }

    private long getReminderLastTimestamp() {
        return SecurityCenterPrefs.instance().EMAIL_REMINDER_LAST_TIMESTAMP.get();
    }

    private void setReminderCounter(int counter) {
        SecurityCenterPrefs.instance().EMAIL_REMINDER_COUNTER.set(counter);
    }

    private void setReminderLastTimestamp(long timestamp) {
        SecurityCenterPrefs.instance().EMAIL_REMINDER_LAST_TIMESTAMP.set(timestamp);
    }


    /**
     * Posted to observers of getShowEmailReminder; it pairs the show decision with the setup
     * status it was based on.
     */
    public class EmailReminderStatus {
        public boolean mShowReminder = false;
        public EmailSetupStatus mSetupStatus;

        public EmailReminderStatus(boolean showReminder, EmailSetupStatus setupStatus) {
            this.mShowReminder = showReminder;
            this.mSetupStatus = setupStatus;
        }
    }
}
