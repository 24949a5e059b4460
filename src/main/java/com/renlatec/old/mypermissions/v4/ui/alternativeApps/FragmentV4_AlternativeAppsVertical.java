/*
 * Vertical variant of the alternative-apps fragment. It pairs the vertical layout with
 * RendererV4_AlternativeAppVertical, and its two-argument constructor also stores the origin and
 * database id.
 */
package com.renlatec.old.mypermissions.v4.ui.alternativeApps;

import com.mypermissions.core.R;

public class FragmentV4_AlternativeAppsVertical extends FragmentV4_AlternativeAppsBase {
    public FragmentV4_AlternativeAppsVertical() {
        super(R.layout.v4_fragment__alternative_apps_vertical, RendererV4_AlternativeAppVertical.class);
    }

    public FragmentV4_AlternativeAppsVertical(String analyticsOrigin, long appDbId){
        super(R.layout.v4_fragment__alternative_apps_vertical, RendererV4_AlternativeAppVertical.class, analyticsOrigin, appDbId);
    }
}
