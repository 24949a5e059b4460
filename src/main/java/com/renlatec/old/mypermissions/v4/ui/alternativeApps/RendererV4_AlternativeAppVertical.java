/*
 * Vertical item renderer that supplies only the vertical layout and inherits all binding,
 * animation and click handling from the base renderer.
 */
package com.renlatec.old.mypermissions.v4.ui.alternativeApps;

import android.view.View;

import com.mypermissions.core.R;

public class RendererV4_AlternativeAppVertical extends RendererV4_AlternativeAppBase implements View.OnClickListener {


    private RendererV4_AlternativeAppVertical() {
        super(R.layout.v4_renderer__alternative_app_vertical);
    }
}
