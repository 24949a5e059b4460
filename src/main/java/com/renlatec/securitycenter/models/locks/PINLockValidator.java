package com.renlatec.securitycenter.models.locks;

import com.renlatec.common.resource.StringModel;
import com.renlatec.securitycenter.R;

/**
 * A PIN is exactly {@link #PIN_LENGTH} digits, the length the PIN pad is set to.
 */
public class PINLockValidator implements LockValidator {

    public static final int PIN_LENGTH = 6;

    @Override
    public Result validate(CharSequence lockString) {
        if (lockString == null || lockString.length() != PIN_LENGTH) {
            return Result.failure(new StringModel(R.string.securitycenter_validator_pin_length));
        }
        for (int i = 0; i < lockString.length(); i++) {
            if (!Character.isDigit(lockString.charAt(i))) {
                return Result.failure(new StringModel(R.string.securitycenter_validator_pin_length));
            }
        }
        return Result.success();
    }
}
