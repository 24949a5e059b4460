/*
 * Shows a button to connect to the last change-location server and a container for choosing
 * another location, both reporting through VpnChangeLocationLastConnectionListener. The server
 * details come from the view model on every onCreateView. The country flag resource ID is looked
 * up on first creation and then carried across re-creation in the saved state.
 */
package com.aldefen.core.views.activities.changeLocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.views.activities.base.VpnBaseNotConnectedFragment;

public class VpnChangeLocationLastConnectionFragment extends VpnBaseNotConnectedFragment {

    private VpnServerDetails mLastServerConnection;
    private VpnChangeLocationLastConnectionListener mListener;

    /**
     * Bundle key under which onSaveInstanceState stores flagResID and onCreateView reads it back.
     */
    private static final String FLAG_RESOURCE_ID = "flag_res_id";

    /**
     * Resource ID of the country flag; 0 means no flag, which hides the flag container.
     */
    private int flagResID;

    public void initListener(VpnChangeLocationLastConnectionListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FLAG_RESOURCE_ID, flagResID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflateView(R.layout.aldefen_last_connection_layout, inflater, container, savedInstanceState);

        // The activity displays this fragment only after isChangeLocationLastServerConnectionExist
        // is true, and the lines below read from this object without a null check.
        mLastServerConnection = mVpnViewModel.getChangeLocationLastServerConnection();

        TextView connectButton = view.findViewById(R.id.lastConnectionBtn);
        // The server location fills the placeholder in the aldefen_connect_to string.
        connectButton.setText(getString(R.string.aldefen_connect_to, mLastServerConnection.getServerLocation()));
        connectButton.setOnClickListener(v -> {
            MPRLog.i("RenlaTecVpn", "VpnChangeLocationLastConnectionFragment: onCreateView(): last server connection button clicked");
            if(mListener != null)
            {
                mListener.onConnectionButtonClicked();
            }
        });

        ImageView flagIcon = view.findViewById(R.id.flag);
        // On re-creation the saved ID is reused instead of asking the view model again. getInt
        // returns 0 if the key is absent, which leads to the hidden-flag branch below.
        if(savedInstanceState != null){
            flagResID = savedInstanceState.getInt(FLAG_RESOURCE_ID);
        }else{
            flagResID = mVpnViewModel.getServerCountryFlagResID(mLastServerConnection.getServerCountryCode());
        }
        if(flagResID !=0) {
            flagIcon.setImageResource(flagResID);
        }else{
            // With no flag, the whole container is removed from the layout rather than showing an
            // empty image.
            view.findViewById(R.id.flagContainer).setVisibility(View.GONE);
        }

        LinearLayout chooseLocationBtn = view.findViewById(R.id.chooseLocationContainer);
        chooseLocationBtn.setOnClickListener(v -> {
            MPRLog.i("RenlaTecVpn", "VpnChangeLocationLastConnectionFragment: onCreateView(): choose different location button clicked");
            if(mListener != null)
            {
                mListener.onChangeLocationButtonClicked();
            }
        });
        return view;
    }

    /**
     * Needed because this screen has two buttons with different actions; the activity supplies an
     * anonymous implementation on attach.
     */
    public interface VpnChangeLocationLastConnectionListener
    {
        void onConnectionButtonClicked();
        void onChangeLocationButtonClicked();
    }
}
