/*
 * Purchase result holding one flag, alreadyRegistered, which is false unless set through the
 * boolean constructor.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import androidx.annotation.NonNull;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class JS_PurchaseComplete {
    private boolean alreadyRegistered=false;

    public JS_PurchaseComplete(boolean alreadyRegistered) {
        this.alreadyRegistered = alreadyRegistered;
    }

    public JS_PurchaseComplete() {
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the flag, for example "[true]".
        return "[" + alreadyRegistered + "]";
    }

    public boolean getAlreadyRegistered() {
        return alreadyRegistered;
    }
}
