/*
 * Binds a V4_DebugNotifications constant to a one-line row that shows its constant name.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV0_Notification extends GenericRecylerAdapter.ItemRenderer<V4_DebugNotifications> {

    private TextView value;

    protected RendererV0_Notification() {
        super(R.layout.v0_node__one_liner);
    }

    @Override
    protected void extractViews(View rootView) {
        value = rootView.findViewById(R.id.Value);
    }

    @Override
    protected void render(V4_DebugNotifications notification) {
        // The text is the enum constant's declared name, so renaming a constant changes what the
        // row displays.
        value.setText(notification.name());
    }
}
