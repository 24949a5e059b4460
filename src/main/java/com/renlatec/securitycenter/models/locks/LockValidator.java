package com.renlatec.securitycenter.models.locks;

import com.renlatec.common.resource.StringModel;

/**
 * Checks that a new lock string meets its lock type's rules before it is confirmed.
 */
public interface LockValidator {

    Result validate(CharSequence lockString);

    class Result {
        public boolean isSuccessful;
        public StringModel errorMessage;

        public static Result success() {
            Result result = new Result();
            result.isSuccessful = true;
            return result;
        }

        public static Result failure(StringModel errorMessage) {
            Result result = new Result();
            result.isSuccessful = false;
            result.errorMessage = errorMessage;
            return result;
        }
    }
}
