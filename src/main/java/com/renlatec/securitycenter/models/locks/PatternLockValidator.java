package com.renlatec.securitycenter.models.locks;

import com.renlatec.common.resource.StringModel;
import com.renlatec.securitycenter.R;

/**
 * A pattern (one character per dot, see PatternLockView.patternToString) joins at least
 * {@link #MIN_DOTS} dots.
 */
public class PatternLockValidator implements LockValidator {

    public static final int MIN_DOTS = 4;

    @Override
    public Result validate(CharSequence lockString) {
        if (lockString == null || lockString.length() < MIN_DOTS) {
            return Result.failure(new StringModel(R.string.securitycenter_validator_pattern_short));
        }
        return Result.success();
    }
}
