/*
 * Shared base for screens that set up a recovery email. It creates the UI helper and
 * EmailSetupViewModel, and shows the email-sent dialog when the view model reports a true result.
 * It then calls the subclass hook onEmailSentPopupDismissed once that dialog is confirmed or
 * cancelled.
 */
package com.renlatec.securitycenter.views.activities;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.securitycenter.viewmodels.EmailSetupViewModel;
import com.renlatec.securitycenter.views.EmailSetupUiHelper;

public abstract class EmailSetupBaseActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

    protected EmailSetupUiHelper mHelper;
    protected EmailSetupViewModel mViewModel;
    protected CommonViews mCommonViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHelper = new EmailSetupUiHelper(this);
        mViewModel = ViewModelProviders.of(this).get(EmailSetupViewModel.class);
        // initViews must run before observeViewModel, because observeViewModel hands the common
        // streams to mCommonViews.
        initViews();
        observeViewModel();
    }

    private void initViews() {
        mCommonViews = new CommonViews(this);
    }

    private void observeViewModel() {
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
        mViewModel.getEmailSetupResultEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean emailSent) {
                // Only a true result opens the dialog; this observer ignores false.
                if (emailSent) {
                    mHelper.showEmailSentDialog();
                }
            }
        });
    }

    @Override
    public void onDialogResult(String tag, int which, Bundle extras) {
        // Only the dialog tagged "email_sent" is handled. Its result and its cancel both lead to
        // the same hook, so subclasses react the same way however it closes.
        if (tag.equals("email_sent")) {
            onEmailSentPopupDismissed();
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle extras) {
        if (tag.equals("email_sent")) {
            onEmailSentPopupDismissed();
        }
    }

    protected abstract void onEmailSentPopupDismissed();
}
