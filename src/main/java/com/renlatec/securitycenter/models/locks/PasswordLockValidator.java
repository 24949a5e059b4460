package com.renlatec.securitycenter.models.locks;

import com.renlatec.common.resource.StringModel;
import com.renlatec.securitycenter.R;

import java.nio.charset.Charset;

/**
 * A password has at least {@link #MIN_LENGTH} characters and at most {@link #MAX_BYTES} bytes:
 * CryptoManager uses its bytes, zero-padded, as a 256-bit AES key, so a longer one can't wrap the key.
 */
public class PasswordLockValidator implements LockValidator {

    public static final int MIN_LENGTH = 4;
    public static final int MAX_BYTES = 32;

    @Override
    public Result validate(CharSequence lockString) {
        if (lockString == null || lockString.length() < MIN_LENGTH) {
            return Result.failure(new StringModel(R.string.securitycenter_validator_password_short));
        }
        // CryptoManager takes String.getBytes() with the default charset.
        if (lockString.toString().getBytes(Charset.defaultCharset()).length > MAX_BYTES) {
            return Result.failure(new StringModel(R.string.securitycenter_validator_password_long));
        }
        return Result.success();
    }
}
