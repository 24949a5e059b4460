/*
 * Shows a scrollable explanation screen with a back menu; its one button leaves by running the
 * host activity's back handling.
 */
package com.renlatec.old.mypermissions.v4.ui.apkCrowdSourcing;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;

public class FragmentV4_ApkCrowdSourcingExplained extends MPBaseFragment {

    public FragmentV4_ApkCrowdSourcingExplained() {
        super(R.layout.v4_fragment__apk_crowdsourcing_explained,
                AppTheme.Permissions,
                MenuType.Back,
                R.string.V4_MenuItem_ApkCrowdSourcing,
                "/v4/PM/ApkCrowdSourcing/Explained");
    }

    @Override
    protected void onViewCreated(View rootView) {
        TextView explained = (TextView) rootView.findViewById(R.id.ApkCrowdSourcing_Explained);
        // Lets the text scroll inside its own TextView when it is longer than the view.
        explained.setMovementMethod(new ScrollingMovementMethod());
        // A do-nothing listener still makes the root clickable, so taps on empty areas are
        // consumed here and do not reach the screen underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        rootView.findViewById(R.id.GotIt_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onBackPressed();
            }
        });
    }
}
