/*
 * Renders an environment as two lines, its pretty name and base URL. The row that matches the
 * currently stored environment preference is shown in bold, so the selected entry stands out in
 * the list.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV0_Environment extends GenericRecylerAdapter.ItemRenderer<Environments> {

    private TextView name;
    private TextView ip;

    protected RendererV0_Environment() {
        super(R.layout.v0_node__environment);
    }

    @Override
    protected void extractViews(View rootView) {
        name = rootView.findViewById(R.id.EnvironmentName);
        ip = rootView.findViewById(R.id.EnvironmentIp);
    }

    @Override
    protected void render(Environments env) {
        final V4_PreferencesManager pm = getManager(V4_PreferencesManager.class);
        // The preference is read on every render, so rebinding rows after the environment changes
        // moves the bold to the new choice.
        Environments current = pm.currentEnvironment.get();
        name.setText(env.getPrettyName());
        ip.setText(env.getBaseUrl());
        // NORMAL is set explicitly because a row can be rebound to another environment; without
        // it, a row that was bold would stay bold.
        name.setTypeface(null, current == env ? Typeface.BOLD : Typeface.NORMAL);
        ip.setTypeface(null, current == env ? Typeface.BOLD : Typeface.NORMAL);
    }
}
