/*
 * Holds the pieces shared by lock-confirmation screens: a ViewModelExtensions instance exposed as
 * ICommonStreams, and a LockValidator that subclasses reach through validate. setValidator has to
 * be called before validate, because validate calls straight into mValidator.
 */
package com.renlatec.securitycenter.viewmodels;

import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.securitycenter.models.locks.LockValidator;

/**
 * Base view model for screens that confirm lock entry.
 */
public class BaseLockConfirmViewModel extends ViewModel {

    protected ViewModelExtensions mExtensions = new ViewModelExtensions();

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    private LockValidator mValidator;

    public void setValidator(LockValidator validator) {
        mValidator = validator;
    }

    protected LockValidator.Result validate(CharSequence lockString) {
        return mValidator.validate(lockString);
    }
}
