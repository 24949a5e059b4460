/*
 * Horizontal variant of the alternative-apps fragment. It pairs the horizontal layout with
 * RendererV4_AlternativeAppHorizontal, and its two-argument constructor also stores the origin and
 * app id.
 */
package com.renlatec.old.mypermissions.v4.ui.alternativeApps;

import com.mypermissions.core.R;

public class FragmentV4_AlternativeAppsHorizontal extends FragmentV4_AlternativeAppsBase {

    public FragmentV4_AlternativeAppsHorizontal(){
        super(R.layout.v4_fragment__alternative_apps_horizontal, RendererV4_AlternativeAppHorizontal.class);
    }
    public FragmentV4_AlternativeAppsHorizontal(String analyticOrigin, long appId){
        super(R.layout.v4_fragment__alternative_apps_horizontal, RendererV4_AlternativeAppHorizontal.class, analyticOrigin, appId);
    }
}
