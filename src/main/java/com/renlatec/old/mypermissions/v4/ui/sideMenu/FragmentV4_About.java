package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;

/**
 * The side menu's About screen: the app name and its version.
 */
public class FragmentV4_About extends MPBaseFragment {

    public static FragmentV4_About newInstance() {
        FragmentV4_About fragment = new FragmentV4_About();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public FragmentV4_About() {
        super(R.layout.oldv4_fragment__about, AppTheme.Permissions, MenuType.Back, R.string.V4_MenuItem_About, "/v4/PM/About");
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) rootView.findViewById(R.id.oldv4_label_app_name)).setText(R.string.V4_Text__AppName_Real);
        ((TextView) rootView.findViewById(R.id.oldv4_label_version)).setText(getString(R.string.oldv4_about_version, version));
    }
}
