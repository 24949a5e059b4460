/*
 * Shows the shared not-connected layout with its button relabelled for choosing a fake location.
 * Clicks are forwarded to the VpnChangeLocationBtnClickedListener that the hosting activity sets
 * when the fragment attaches.
 */
package com.aldefen.core.views.activities.changeLocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnChangeLocationBtnClickedListener;
import com.aldefen.core.views.activities.base.VpnBaseNotConnectedFragment;

public class VpnChangeLocationNotConnectedFragment extends VpnBaseNotConnectedFragment {
    private VpnChangeLocationBtnClickedListener mListener;

    public void initListener(VpnChangeLocationBtnClickedListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflateView(R.layout.aldefen_not_connected_layout, inflater, container, savedInstanceState);

        // R.id.button comes from aldefen_not_connected_layout, the same layout the hide-location
        // fragment inflates with another label.
        TextView chooseLocationBtn = view.findViewById(R.id.button);
        chooseLocationBtn.setText(getString(R.string.aldefen_choose_fake_location_button));
        chooseLocationBtn.setOnClickListener(v -> {
            MPRLog.i("RenlaTecVpn", "VpnChangeLocationNotConnectedFragment: onCreateView(): choose fake location button clicked");
            // Without a listener, the click is only logged.
            if(mListener != null)
            {
                mListener.onChangeLocationBtnClicked();
            }
        });
        return view;
    }
}
