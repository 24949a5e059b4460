/*
 * Shows the onboarding screen that invites the user to start a device scan. When the view is
 * created, it hides the activity toolbar, wires the scan button to swap in the scan animation
 * fragment, and sizes the shield image after its first layout. Once the activity exists, it embeds
 * a terms and privacy child fragment and sends the drawer a lock request.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

public class FragmentV4_OnBoardingScanDevice extends BaseFragment {

    public static FragmentV4_OnBoardingScanDevice newInstance() {
        FragmentV4_OnBoardingScanDevice fragment = new FragmentV4_OnBoardingScanDevice();
        Bundle bundle = new Bundle();
        // Attaches an empty bundle, so getArguments returns a bundle rather than null for this
        // fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    public FragmentV4_OnBoardingScanDevice() {
        super(R.layout.v4_fragment__onboarding_scan_device, "/v4/PM/ScanNow");
    }


    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Looked up on the activity because the toolbar is outside this fragment's layout.
        getActivity().findViewById(R.id.app_toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.scan_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the content of RootFrame with the fragment from
                // FragmentV4_ScanDeviceAnim.newInstance(), using a fade.
                getActivityFragmentController().replaceFragment(FragmentV4_ScanDeviceAnim.newInstance(), R.id.RootFrame, false, AnimationType.FADE);
            }
        });
        final View shield = view.findViewById(R.id.shield);
        shield.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs once; setLayoutParams causes another layout
                // pass that would otherwise call this again.
                shield.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)shield.getLayoutParams();
                // Height is 31% of screen height and width is 0.983 of that height, so a
                // 1920-pixel-tall screen gives 595 by 584.
                params.height = (int) (Tools.getScreenSize(getApplicationContext()).y * 0.31);
                params.width = (int) (params.height * 0.983);
                shield.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child gets the scan button text, true and RootFrame, and goes into this fragment's
        // Fragment_TermsAndPrivacy container.
        FragmentV4_TermsAndPrivacy termsAndPrivacy = FragmentV4_TermsAndPrivacy.newInstance(R.string.V4_ScanYourDevice_SCAN_NOW, true, R.id.RootFrame);
        getChildFragmentController().replaceFragment(termsAndPrivacy, R.id.Fragment_TermsAndPrivacy, false, null);

        // The processor is dispatched to the DrawerAPI handler, which is told to lock the drawer.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI drawerAPI) {
                drawerAPI.lockDrawer();
            }
        });
    }
}
