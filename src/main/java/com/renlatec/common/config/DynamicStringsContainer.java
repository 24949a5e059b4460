/*
 * Base for objects that receive a DynamicStrings set, keep it for later lookups, and let
 * subclasses resolve their own text from it.
 */
package com.renlatec.common.config;

public abstract class DynamicStringsContainer {


    private DynamicStrings mDynamicStrings;

    public void applyDynamicStrings(DynamicStrings dynamicStrings) {
        mDynamicStrings = dynamicStrings;
        resolveDynamicStrings(dynamicStrings);
    }

    protected abstract void resolveDynamicStrings(DynamicStrings mDynamicStrings);

    public DynamicStrings getDynamicStrings() {
        return mDynamicStrings;
    }
}
