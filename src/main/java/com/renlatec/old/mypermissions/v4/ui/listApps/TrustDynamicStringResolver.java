package com.renlatec.old.mypermissions.v4.ui.listApps;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;

/**
 * An implementation of {@code DynamicStringResolver} to provide a dynamic string that shows the number of
 * apps trusted.
 *
 */
public class TrustDynamicStringResolver implements DynamicStringResolver {

    private final int numApps;

    public TrustDynamicStringResolver(int numApps) {
        this.numApps = numApps;
    }

    @Override
    public String resolveString() {

        // Only counts above 1 use the plural text, so 0 and negatives get the single form. For 3
        // apps, TrustedMulti is formatted with 3.
        int resId = (numApps > 1) ? R.string.V4_Toast__TrustedMulti : R.string.V4_Toast__TrustedSingle;
        return MiniCyBuilder.getInstance().getString(resId, numApps);
    }
}
