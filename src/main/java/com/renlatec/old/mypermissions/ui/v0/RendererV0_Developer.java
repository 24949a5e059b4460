/*
 * Binds a Developer constant to a one-line row that shows its label.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV0_Developer extends GenericRecylerAdapter.ItemRenderer<Developer> {

    private TextView value;

    protected RendererV0_Developer() {
        super(R.layout.v0_node__one_liner);
    }

    @Override
    protected void extractViews(View rootView) {
        // render writes into this TextView, so extractViews must have run before any render call.
        value = rootView.findViewById(R.id.Value);
    }

    @Override
    protected void render(Developer developer) {
        // Only the label is shown; the URL prefix is not displayed.
        value.setText(developer.label);
    }
}
