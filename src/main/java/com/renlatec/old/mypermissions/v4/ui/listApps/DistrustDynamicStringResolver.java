/*
 * Builds the distrust toast text when it is asked for, using the app count given at construction.
 */
package com.renlatec.old.mypermissions.v4.ui.listApps;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;

public class DistrustDynamicStringResolver implements DynamicStringResolver {

    private final int numApps;

    public DistrustDynamicStringResolver(int numApps) {
        this.numApps = numApps;
    }

    @Override
    public String resolveString() {
        // Counts above 1 use the plural text and all others, 0 included, use the singular text.
        // The count is passed as a format argument, so 3 gives the plural text filled with 3.
        return MiniCyBuilder.getInstance().getString((numApps > 1 ? R.string.V4_Toast__DistrustedMulti : R.string.V4_Toast__DistrustedSingle), numApps);
    }
}
