/*
 * Keeps the last country the device was reported to be in, stored as a JSON preference. After data
 * loads it runs a script through ScriptManager, and the bridge callback of that script writes the
 * received country into the preference.
 */
package com.renlatec.old.mypermissions.managers.ipmanager;

import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.Country;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseManager;

public class IPManager extends BaseManager implements DataLoader.OnDataLoadedListener {

    private PreferencesManager.PreferenceJson<Country> lastKnownCountryDeviceIsIn;
    private ScriptManager scriptManager;

    @Override
    protected void init() {
        V4_PreferencesManager preferencesManager = getManager(V4_PreferencesManager.class);
        // init has to run before onDataLoaded, which uses both this preference and scriptManager.
        lastKnownCountryDeviceIsIn = preferencesManager.new PreferenceJson<>("Key-lastKnownCountryDeviceIsIn", Country.class, V4_PreferencesManager.PreferencesType.Permissions);
        scriptManager = getManager(ScriptManager.class);
    }

    @Override
    public void onDataLoaded() {
        String countryScript = "\n\nScript.init(); IPCountry.whatCountry()";
        final BridgeListenerImpl listener = new BridgeListenerImpl() {
            @Override
            public void onCountryReceived(Integer requestId, Country country) {
                // Each callback overwrites the stored value, and getCountry reads it without
                // waiting for a script that is still running.
                lastKnownCountryDeviceIsIn.set(country);
            }
        };
        scriptManager.executeScript(countryScript, listener);
    }

    public Country getCountry() {
        return lastKnownCountryDeviceIsIn.get();
    }
}
