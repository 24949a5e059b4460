/*
 * Singleton that forwards field validation to whichever VaultFieldValidator was set last,
 * returning its string resource id; with none set, it returns the no-error string resource.
 */
package com.renlatec.myvault.managers;

import com.renlatec.myvault.R;
import com.renlatec.myvault.models.VaultFieldValidator;

public class VaultFieldValidatorManager implements VaultFieldValidator {
    private static VaultFieldValidatorManager sInstance;
    private VaultFieldValidator validator;

    VaultFieldValidatorManager() {
    }

    public static VaultFieldValidatorManager getInstance() {
        if (sInstance == null) {
            synchronized (VaultFieldValidatorManager.class) {
                if (sInstance == null) {
                    sInstance = new VaultFieldValidatorManager();

                }
            }
        }
        return sInstance;
    }

    public void setCurrentFieldValidator(VaultFieldValidator validator) {
        this.validator = validator;
    }

    @Override
    public int isValid(String value) {
        // The local copy keeps a concurrent setCurrentFieldValidator from changing the field
        // between the null check and the call.
        VaultFieldValidator validator = this.validator;
        if (validator != null) {
            return validator.isValid(value);
        }
        return R.string.myvault_custom_fields_no_error;
    }
}
