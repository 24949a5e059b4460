/*
 * Base fragment for the connected screen: subclasses call inflateView from onCreateView to inflate
 * their layout, show the current server's location, run an elapsed-connection counter and wire the
 * disconnect button. The counter is a self-reposting Runnable on UiHandler that ticks once a
 * second. Each connection-time emission removes the previous Runnable before posting a new one,
 * and onDestroyView removes it so it stops touching the discarded view.
 */
package com.aldefen.core.views.activities.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.aldefen.core.viewmodel.VpnViewModel;

public class VpnBaseConnectedFragment extends Fragment {
    private static final String SERVER_LOCATION = "server_location";
    protected VpnViewModel mVpnViewModel;
    /**
     * Read once per inflateView from the view model; null leaves the location text as in the
     * layout.
     */
    private VpnServerDetails mCurrentServer;
    private String serverLocation;
    /**
     * The currently scheduled tick, kept so it can be removed before it is replaced and when the
     * view goes away.
     */
    private Runnable updateTimerThread;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVpnViewModel = new ViewModelProvider(this).get(VpnViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment still has a location when the view model has no current
        // server.
        outState.putString(SERVER_LOCATION, serverLocation);
    }

    @Override
    public void onDestroyView() {
        // Without this the tick would keep reposting itself and writing into the destroyed view's
        // TextView.
        if (updateTimerThread != null) {
            UiHandler.get().removeCallbacks(updateTimerThread);
            updateTimerThread = null;
        }
        super.onDestroyView();
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        serverLocation = savedInstanceState.getString(SERVER_LOCATION);
    }

    protected View inflateView(int layout, LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(layout, container, false);

        mCurrentServer = mVpnViewModel.getCurrentServerDetails();

        // A restored location is overwritten below whenever a current server and a locationName
        // view both exist.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        TextView locationTV = v.findViewById(R.id.locationName);
        if (mCurrentServer != null && locationTV != null) {
            serverLocation = mCurrentServer.getServerLocation();
            // An empty location leaves the layout's own text in place.
            if (!TextUtils.isEmpty(serverLocation)) {
                locationTV.setText(serverLocation);
            }
        }

        TextView timeTV = v.findViewById(R.id.connectedTime);
        mVpnViewModel.getConnectionTimeObservable().observe(getViewLifecycleOwner(), time -> {
            MPRLog.d("RenlaTecVpn", "VpnBaseConnectedFragment: inflateView(): time = " + time);
            // time is the connection start in epoch milliseconds; 0 means not connected, so the
            // counter is hidden, cleared and stopped.
            if (time == 0) {
                timeTV.setVisibility(View.INVISIBLE);
                timeTV.setText("");
                if (updateTimerThread != null) {
                    UiHandler.get().removeCallbacks(updateTimerThread);
                }
            } else {
                timeTV.setVisibility(View.VISIBLE);
                if (updateTimerThread != null) {
                    UiHandler.get().removeCallbacks(updateTimerThread);
                }
                updateTimerThread = new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is recomputed from the clock on every tick, e.g. a start
                        // 90,000 ms ago gives convertMillisecondToTime(90000), so a late tick does
                        // not drift.
                        String displayTime = TimeUtils.convertMillisecondToTime(System.currentTimeMillis() - time);
                        timeTV.setText(displayTime);
                        // Reposts itself every 1000 ms until removed.
                        UiHandler.get().postDelayed(this, 1000L);
                    }
                };
                // post runs the first tick straight away instead of after a one-second delay.
                UiHandler.get().post(updateTimerThread);
            }
        });

        TextView disconnectBtn = v.findViewById(R.id.disconnectBtn);
        if (disconnectBtn != null) {


            disconnectBtn.setOnClickListener(view -> {
                MPRLog.i("RenlaTecVpn", "VpnBaseConnectedFragment: inflateView(): disconnect button clicked");
                // With auto connection on, the user must confirm in the force-disconnect dialog
                // first; the cast needs the host to be an AppCompatActivity.
                if(mVpnViewModel.checkAutoConnection()){
                    VpnUiHelper.getInstance().displayForceDisconnectingDialog((AppCompatActivity) getActivity());
                }else{
                    mVpnViewModel.stopVpn();
                }
            });
        }
        return v;
    }
}
