/*
 * Base fragment for the not-connected screen: subclasses call inflateView to inflate their layout
 * and fill currentLocation with a display name for the device's location. The name is saved across
 * recreation, so a restored fragment shows it directly instead of waiting on the view model's IP
 * geo data.
 */
package com.aldefen.core.views.activities.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.aldefen.core.R;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.aldefen.core.viewmodel.VpnViewModel;

public class VpnBaseNotConnectedFragment extends Fragment {
    protected VpnViewModel mVpnViewModel;

    protected TextView button;
    private String geoLocation;
    private static final String GEO_LOCATION_NAME = "geo_location_name";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVpnViewModel = new ViewModelProvider(this).get(VpnViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(GEO_LOCATION_NAME, geoLocation);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        geoLocation = savedInstanceState.getString(GEO_LOCATION_NAME);
    }

    protected View inflateView(int layoutId, LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(layoutId, container, false);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        // Only when no name was restored does it observe the IP geo data; each emission recomputes
        // the name, stores it for saving and shows it.
        if(TextUtils.isEmpty(geoLocation)) {
            mVpnViewModel.getDeviceIPGeoInfo().observe(getViewLifecycleOwner(), ipGeoData -> {
                geoLocation = VpnUiHelper.getInstance().getCurrentGeoLocationDisplayName(ipGeoData);
                setGeoLocation(v, geoLocation);
            });
        } else {
            setGeoLocation(v, geoLocation);
        }
        return v;
    }

    private void setGeoLocation(View v, String geoLocation) {
        TextView locationTV = v.findViewById(R.id.currentLocation);
        // An empty name leaves the view's current text untouched; the layout must contain
        // currentLocation.
        if (!TextUtils.isEmpty(geoLocation)) {
            locationTV.setText((geoLocation));
            locationTV.invalidate();
        }
    }
}
