/*
 * Binds a V4_Dialogs constant to a one-line row showing its labelId.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.dialog.V4_Dialogs;

public class RendererV0_Dialogs extends GenericRecylerAdapter.ItemRenderer<V4_Dialogs> {

    private TextView value;

    protected RendererV0_Dialogs() {
        super(R.layout.v0_node__one_liner);
    }

    @Override
    protected void extractViews(View rootView) {
        value = rootView.findViewById(R.id.Value);
    }

    @Override
    protected void render(V4_Dialogs type) {
        // Unlike the notification renderer, the text comes from the constant's labelId field
        // rather than its name(), so renaming a constant leaves the row unchanged.
        value.setText(type.labelId);
    }
}
