/*
 * Renders a DebugPartnerFeatures entry as a row with its name and a check-box image. The image
 * shows a check mark when the feature is enabled and an X when it is not.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV0_Partner extends GenericRecylerAdapter.ItemRenderer<DebugPartnerFeatures> {

    private ImageView checkBox;
    private TextView textView;

    protected RendererV0_Partner() {
        super(R.layout.v0_node__line_checkbox);
    }

    @Override
    protected void extractViews(View rootView) {
        checkBox = rootView.findViewById(R.id.checkBox);
        textView = rootView.findViewById(R.id.Value);
        // The green background does not depend on the item, so it is set once when the views are
        // extracted instead of on every render.
        checkBox.setBackgroundResource(R.drawable.v4_check_box_bg_green);
    }

    @Override
    protected void render(DebugPartnerFeatures notification) {
        textView.setText(notification.name());
        // Both states set an image, so a rebound row never keeps the previous item's mark.
        checkBox.setImageResource(notification.isEnabled() ? R.drawable.v4_check_mark_selected : R.drawable.v4_ic_general__x);
    }
}
