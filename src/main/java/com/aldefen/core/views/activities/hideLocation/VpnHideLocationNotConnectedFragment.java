/*
 * Reuses the shared not-connected layout, labels its button for hiding location, and forwards
 * clicks to a VpnConnectionBtnClickedListener. VpnHideLocationActivity supplies that listener on
 * attach as a lambda that starts the paid-feature flow.
 */
package com.aldefen.core.views.activities.hideLocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnConnectionBtnClickedListener;
import com.aldefen.core.views.activities.base.VpnBaseNotConnectedFragment;

public class VpnHideLocationNotConnectedFragment extends VpnBaseNotConnectedFragment {
    /**
     * Stays null until initListener is called; until then, clicks are only logged.
     */
    private VpnConnectionBtnClickedListener mListener;

    public void initListener(VpnConnectionBtnClickedListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflateView(R.layout.aldefen_not_connected_layout, inflater, container, savedInstanceState);

        TextView hideLocationBtn = view.findViewById(R.id.button);
        hideLocationBtn.setText(getString(R.string.aldefen_hide_location_button));
        hideLocationBtn.setOnClickListener(v -> {
            MPRLog.i("RenlaTecVpn", "VpnHideLocationNotConnectedFragment: onCreateView(): hide location button clicked");
            if(mListener != null)
            {
                mListener.onConnectionBtnClicked();
            }
        });
        return view;
    }
}
