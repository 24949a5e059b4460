/*
 * Picks a trust or distrust message resolver once, from the action flag and app count, and
 * forwards every resolveString call to it.
 */
package com.renlatec.old.mypermissions.v4.ui.listApps;

import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;

/**
 * A dynamic string resolver that display message according to action received to it
 */
public class TrustDistrustActionDynamicStringResolver implements DynamicStringResolver {
    private DynamicStringResolver resolver;

    public TrustDistrustActionDynamicStringResolver(boolean actionState, int numOfApps) {

        // A true flag selects the trust wording and false the distrust wording, and numOfApps is
        // passed through unchanged.
        if (actionState) {
            resolver = new TrustDynamicStringResolver(numOfApps);
        } else {
            resolver = new DistrustDynamicStringResolver(numOfApps);
        }
    }

    @Override
    public String resolveString() {
        return resolver.resolveString();
    }
}
